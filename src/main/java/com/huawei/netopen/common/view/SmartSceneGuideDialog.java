/*
 * A full-width guide dialog with a close icon and an action button. The constructor sets the
 * layout, makes the window background transparent and resizes the container to the screen width
 * and to the height below the visible frame's top edge. setOnOKButtonListener may be called only
 * after construction; it wires the action button to run the caller's listener and then close.
 */
package com.huawei.netopen.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.huawei.netopen.sc.R;

public class SmartSceneGuideDialog extends Dialog {

    private Context context = null;

    private RelativeLayout container;

    public SmartSceneGuideDialog(Context context) {
        super(context);
        this.context = context;
        initView(this.context);
    }

    /**
     * 【功能描述】设置对话框确定按钮的回调函数<br>
     *
     * @param onOKClickListener
     * @return void [返回类型说明]
     */
    public void setOnOKButtonListener(final android.view.View.OnClickListener onOKClickListener) {
        // The listener must not be null: it runs on click before the dialog closes.
        findViewById(R.id.add_smart_scene_but).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onOKClickListener.onClick(v);
                dismiss();
            }
        });
    }

    /**
     * 【功能描述】初始化对话框<br>
     *
     * @return void [返回类型说明]
     */
    protected void initView(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.smart_scene_guide_dialog_layout);
        Window dialogWindow = getWindow();
        // The alpha byte is zero, so the window background is transparent behind the container.
        ColorDrawable dw = new ColorDrawable(0x00FF00);
        dialogWindow.setBackgroundDrawable(dw);
        container = (RelativeLayout) findViewById(R.id.dialog_container);

        findViewById(R.id.close_img_but).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The cast requires the container's parent in the layout to be a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        setParams(lp);
        container.setLayoutParams(lp);
    }

    private void setParams(FrameLayout.LayoutParams lay) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        Rect rect = new Rect();
        View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        // Subtracts the top of the visible frame from the screen height, e.g. 1920 pixels tall
        // with a top of 72 gives a height of 1848.
        lay.height = dm.heightPixels - rect.top;
        lay.width = dm.widthPixels;
    }

}
