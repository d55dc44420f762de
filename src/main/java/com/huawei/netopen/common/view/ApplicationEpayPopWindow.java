/*
 * Shows a popup list of charge policies, one radio-button row per policy string, with a close
 * image that dismisses the popup. The constructor turns each policy string into a text map through
 * Util.matchChargePolicy and hands those maps to PopWindowAdapter. A click on a row or on its
 * radio button marks that position as the only checked one in the adapter's checkMap and redraws
 * the list. While a row is bound, its holder copies a checked row's position into the outer
 * checkedItem, which callers read through getCheckedItem.
 */
package com.huawei.netopen.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("ViewConstructor")
public class ApplicationEpayPopWindow extends PopupWindow {

    /**
     * Kept so the adapter can inflate its rows with the same context.
     */
    private Context mContext;

    private ImageView mImageView;

    private ListView mListView;

    /**
     * Stays -1 until a row marked checked is bound, then holds that row's position.
     */
    private int checkedItem = -1;

    private List<String> appinfoList;

    /**
     * width and height go straight to PopupWindow; the content view is set only after the list and
     * the close button are wired.
     */
    public ApplicationEpayPopWindow(Context mContext, List<String> appinfoList, int width, int height) {
        super(width, height);
        this.appinfoList = appinfoList;
        this.mContext = mContext;
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.epay_popdialog, null);
        mImageView = (ImageView) view.findViewById(R.id.delete_btn);
        mListView = (ListView) view.findViewById(R.id.epay_dialoglv);
        // Rows come from the converted maps, so adapter position i matches appinfoList entry i.
        PopWindowAdapter adapter = new PopWindowAdapter(chargePolicyToText(appinfoList));
        mListView.setAdapter(adapter);
        mImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
    }

    public List<String> getAppinfoList() {
        return appinfoList;
    }

    public void setAppinfoList(List<String> appinfoList) {
        this.appinfoList = appinfoList;
    }

    public int getCheckedItem() {
        return checkedItem;
    }

    /**
     * Builds one map per input string, in the same order; an empty list gives an empty result, and
     * a null list throws when its iterator is requested.
     */
    public List<Map<String, String>> chargePolicyToText(List<String> mList) {
        List<Map<String, String>> textList = new ArrayList<Map<String, String>>();
        Iterator<String> mIterator = mList.iterator();
        while (mIterator.hasNext()) {
            String chargePolicy = mIterator.next();
            textList.add(Util.matchChargePolicy(chargePolicy));
        }
        return textList;
    }

    class PopWindowAdapter extends BaseAdapter {

        private List<Map<String, String>> mList;

        /**
         * Maps position to IS_CHECK or NOT_CHECK; it is empty until the first click, so get
         * returns null and the row binds as unchecked.
         */
        private Map<Integer, String> checkMap;

        private static final String IS_CHECK = "YES";

        private static final String NOT_CHECK = "NO";

        @SuppressLint("UseSparseArrays")
        public PopWindowAdapter(List<Map<String, String>> mList) {
            this.mList = mList;
            checkMap = new HashMap<Integer, String>();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Map<String, String> getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Map<String, String> map = mList.get(position);
            MyViewHolder myViewHolder;
            // A new row is inflated and wired only when no recycled view is offered.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_popwindow, null);
                TextView mPolicy = (TextView) convertView.findViewById(R.id.chargePolicy);
                TextView myPrice = (TextView) convertView.findViewById(R.id.chargeprice);
                RadioButton myRadioButton = (RadioButton) convertView.findViewById(R.id.myRadioButton);
                // The click handlers read v.getId() as the row position, so both ids are set to
                // the position when the row is first inflated and again each time it is reused.
                myRadioButton.setId(position);
                convertView.setId(position);
                // Every position is reset to NOT_CHECK before the clicked one is set, so exactly
                // one YES remains; with 3 rows, tapping row 2 gives {0:NO, 1:NO, 2:YES}.
                myRadioButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < getCount(); i++) {
                            checkMap.put(i, NOT_CHECK);
                        }
                        checkMap.put(v.getId(), IS_CHECK);
                        // Rebinds the visible rows so the previously checked radio button turns
                        // off.
                        notifyDataSetChanged();
                    }
                });
                // Gives the whole row the same single-choice behaviour as its radio button.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < getCount(); i++) {
                            checkMap.put(i, NOT_CHECK);
                        }
                        checkMap.put(v.getId(), IS_CHECK);
                        notifyDataSetChanged();
                    }
                });
                myViewHolder = new MyViewHolder(myRadioButton, mPolicy, myPrice);
                // The holder is stored on the view so a recycled row skips the findViewById
                // lookups.
                convertView.setTag(myViewHolder);
            } else {
                myViewHolder = (MyViewHolder) convertView.getTag();
                myViewHolder.myRadioButton.setId(position);
                convertView.setId(position);
            }
            // A null from checkMap, as before any click, leaves the radio button unchecked.
            myViewHolder.setIsCheck(checkMap.get(position));
            // The "danwei" entry goes to the policy text and "value" to the price text.
            myViewHolder.perFormart.setText(map.get("danwei"));
            myViewHolder.price.setText(map.get("value"));
            return convertView;
        }

        class MyViewHolder {

            public RadioButton myRadioButton;

            public TextView perFormart;

            public TextView price;

            public MyViewHolder(RadioButton myRadioButton, TextView perFormart, TextView price) {
                this.myRadioButton = myRadioButton;
                this.perFormart = perFormart;
                this.price = price;
            }

            /**
             * Besides setting the radio state, a checked row writes its id, which equals its
             * position, into the outer checkedItem.
             */
            public void setIsCheck(String isCheck) {
                if (IS_CHECK.equals(isCheck)) {
                    myRadioButton.setChecked(true);
                    checkedItem = myRadioButton.getId();
                } else {
                    myRadioButton.setChecked(false);
                }
            }

        }
    }
}
