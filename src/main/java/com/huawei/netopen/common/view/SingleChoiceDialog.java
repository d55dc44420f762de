/*
 * A single-choice dialog that lists SmartScenceEvent rows through a SingleChoicAdapter and returns
 * the typed value of the selected row. The constructor builds the views at once and preselects the
 * first row flagged as selected. Confirming reads the selected row's text box, checks it against
 * the first event's type and min/max, and only then dismisses and notifies the listener. Callers
 * read the result through getSelectItem and getSelectText, so these must be called while the list
 * rows are still laid out.
 */
package com.huawei.netopen.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.netopen.common.adapter.SingleChoicAdapter;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;

import java.text.DecimalFormat;
import java.util.List;

public class SingleChoiceDialog extends Dialog implements android.view.View.OnClickListener {

    protected TextView mTVTitle;

    protected ListView mListView;

    protected Button mButtonCancel;

    /**
     * Holds the selected position, which getSelectItem and getSelectText both read.
     */
    private SingleChoicAdapter<SmartScenceEvent> mSingleChoicAdapter;

    /**
     * Read in initView and onButtonOK without a null check, so the constructor needs a non-null
     * list; onButtonOK also needs at least one element.
     */
    private List<SmartScenceEvent> mList = null;

    private Context context = null;

    /**
     * Stays null until setOnOKButtonListener is called; onButtonOK then just dismisses.
     */
    private OnClickListener mOkClickListener = null;

    public SingleChoiceDialog(Context context, List<SmartScenceEvent> list) {
        super(context);
        this.context = context;
        this.mList = list;
        initView(this.context);
    }

    /**
     *【功能描述】onClick函数，用于实现OK或取消按钮的回调函数<br>
     * void [返回类型说明]
     */
    @Override
    public void onClick(View v) {
        // The view with id negative_btn, stored as mButtonCancel, runs the validating confirm
        // path, while positive_btn only dismisses.
        if (R.id.negative_btn == v.getId()) {
            onButtonOK();
        }
        else if (R.id.positive_btn == v.getId()) {
            dismiss();
        }
    }

    /**
     * 【功能描述】设置对话框的标题<br>
     * 
     * @return void [返回类型说明]
     */
    public void setTitle(String title) {
        // Writes to the layout's own title view, since initView removes the window title bar.
        mTVTitle.setText(title);
    }

    /**
     * 【功能描述】设置对话框确定按钮的回调函数<br>
     * 
     * @param onClickListener
     * @return void [返回类型说明]
     */
    public void setOnOKButtonListener(android.content.DialogInterface.OnClickListener onClickListener) {
        mOkClickListener = onClickListener;
    }

    /**
     * 【功能描述】初始化对话框<br>
     * 
     * @return void [返回类型说明]
     */
    protected void initView(Context context) {
        // Must run before setContentView, or requesting the window feature fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.single_choice_dialog_layout);
        mTVTitle = (TextView) findViewById(R.id.dialog_title);
        mButtonCancel = (Button) findViewById(R.id.negative_btn);
        mButtonCancel.setOnClickListener(this);
        Button mButtonOk = (Button) findViewById(R.id.positive_btn);
        mButtonOk.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.listView);
        mSingleChoicAdapter = new SingleChoicAdapter<SmartScenceEvent>(context, mList);
        // Stops at the first event flagged as selected; if none is flagged, the adapter keeps
        // whatever selection it starts with.
        for (int i = 0; i < mList.size(); i++) {
            SmartScenceEvent sse = mList.get(i);
            if (sse.isSelected()) {
                mSingleChoicAdapter.setSelectItem(i);
                break;
            }
        }
        mListView.setAdapter(mSingleChoicAdapter);
        // The adapter is also the click listener, so tapping a row changes the selection that
        // getSelectItem reports.
        mListView.setOnItemClickListener(mSingleChoicAdapter);
        Window dialogWindow = getWindow();
        // The alpha byte of this ARGB value is zero, so the window background is fully transparent
        // and only the layout's own drawing shows.
        ColorDrawable dw = new ColorDrawable(0x00FF00);
        dialogWindow.setBackgroundDrawable(dw);
    }

    /**
     * 【功能描述】实现基类对话框的确定按钮<br>
     * 
     * @return void [返回类型说明]
     */
    protected void onButtonOK() {
        // The first event's type and limits are used to validate whatever row is selected.
        SmartScenceEvent sse = mList.get(0);
        String type = sse.getPropertyType();
        // Only numeric types are checked; for any other type the dialog closes and notifies
        // straight away.
        if ("float".equals(type) || "int".equals(type)) {
            String input = getSelectText();
            if (Util.isEmpty(input)) {
                ToastUtil.show(context, R.string.temple_title_tip);
                return;
            }
            try {
                Double.parseDouble(input);
            }
            catch (NumberFormatException e) {
                ToastUtil.show(context, R.string.temple_title_tip);
                return;
            }

            try {
                // Any parse failure in this block skips the range check and falls through to
                // dismiss, e.g. a min or max that is not a number.
                double max = Double.parseDouble(String.valueOf(sse.getMax()));
                double min = Double.parseDouble(String.valueOf(sse.getMin()));
                double value = Double.parseDouble(input);
                // Example: with min 16, max 30 and input "35", the toast shows the error text with
                // 16 and 30 filled in, and the dialog stays open.
                if (value > max || value < min) {
                    ToastUtil.show(context, StringUtils.getI18nString(
                            context.getString(R.string.number_err_tip),
                            new String[] { sse.getMin() + "", sse.getMax() + "" }));
                    return;
                }
            }
            catch (NumberFormatException e) {
                Logger.info("SingleChoiceDialog", "fomat number err");
            }

        }
        // The dialog is dismissed before the listener runs, and the listener gets this dialog with
        // which set to 0.
        dismiss();
        if (mOkClickListener != null) {
            mOkClickListener.onClick(this, 0);
        }
    }

    /**
     * 【功能描述】实现基类对话框的取消按钮<br>
     * 
     * @return void [返回类型说明]
     */
    protected void onButtonCancel() {
        dismiss();
    }

    /**
     * 【功能描述】获得当前选中项的位置<br>
     *
     **/
    public int getSelectItem() {
        return mSingleChoicAdapter.getSelectItem();
    }

    /**
     * 【功能描述】获得所选视图输入框的值<br>
     *
     **/
    public String getSelectText() {
        // getChildAt counts laid-out row views, so the selected adapter position is offset by the
        // first visible position to get the child index.
        EditText editText = (EditText) mListView.getChildAt(getSelectItem() - mListView.getFirstVisiblePosition())
                .findViewById(R.id.edit_threshold_value);
        String selectText = editText.getText().toString();
        try {
            double numTxt = Double.parseDouble(selectText);
            // A whole number loses its fraction, so "25.0" gives "25"; any other number is shown
            // with two decimals, so "25.5" gives "25.50".
            if (numTxt % 1 == 0) {
                DecimalFormat myformat = new DecimalFormat("#");
                selectText = myformat.format(numTxt);
            } else {
                DecimalFormat myformat = new DecimalFormat("#.00");
                selectText = myformat.format(numTxt);
            }
        }catch (NumberFormatException e){
            // not a number: return the raw text
        }
        return selectText;
    }

    /**
     * 设置单位
     * @param unit
     */
    public void setUnit(String unit) {
        // The adapter is created in the constructor, so after construction this check always
        // passes.
        if (mSingleChoicAdapter != null){
            mSingleChoicAdapter.setUnit(unit);
        }
    }
}
