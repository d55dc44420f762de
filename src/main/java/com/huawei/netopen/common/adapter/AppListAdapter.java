/*
 * List adapter that shows each AppItem as a row with an icon, a name and one action button. Button
 * taps are not handled here; they are forwarded to a BaseHandler as message 4, carrying the item
 * under key app. The list passed in is held by reference, so the caller's later edits appear after
 * notifyDataSetChanged. showDialog shows a simple two-button dialog whose buttons only close it.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.entity.AppItem;
import com.huawei.netopen.common.utils.BitmapUtil;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 插件中心我的插件适配器
 */
public class AppListAdapter extends BaseAdapter {

    public List<View> viewList = new ArrayList<View>();

    private List<AppItem> showList;

    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;

    private Context context;

    /**
     * The handler receives every row's button message, so it must be able to handle what 4.
     */
    public AppListAdapter(Context context, List<AppItem> dataList, BaseHandler<BaseHandler.BaseHandlerCallBack> handler) {
        this.context = context;
        this.handler = handler;
        this.showList = dataList;
    }

    @Override
    public int getCount() {
        return showList.size();
    }

    @Override
    public AppItem getItem(int location) {
        return showList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<View> getViewList() {
        return viewList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is filled only when a row is inflated. A recycled row reuses the holder
        // stored in its tag, and the tag is set at the end of every call.
        ViewHolder holder = new ViewHolder();
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_pay_fragment_new, null);
            holder.mImageView = (ImageView) view.findViewById(R.id.item_payfragment_img);
            holder.mPluginName = (TextView) view.findViewById(R.id.item_payfragment_name);
            holder.mButton = (TextView) view.findViewById(R.id.item_rightbtn);
            holder.updateButton = (TextView) view.findViewById(R.id.item_updatebtn);
            holder.dividerTitle = (TextView) view.findViewById(R.id.divideTitle);
            holder.content = (LinearLayout) view.findViewById(R.id.item_content);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The divider and content visibility are reset on every bind, whether the row is new or
        // recycled.
        holder.dividerTitle.setVisibility(View.GONE);
        holder.content.setVisibility(View.VISIBLE);

        final AppItem app = showList.get(position);
        // Items without an icon get the default plugin bitmap, read again on each bind.
        if (app.getAppIcon() == null) {
            Bitmap bmp = BitmapUtil.readBitmap(context, R.drawable.default_plugincion);
            holder.mImageView.setImageBitmap(bmp);
        }else {
            holder.mImageView.setImageBitmap(app.getAppIcon());
        }
        holder.mPluginName.setText(app.getAppName());
        // status 3: app still has to be bought
        if (3 == app.getAppStatus()) {
            holder.mButton.setText(R.string.app_status_buy);
        } else {
            // Every other status value, including unexpected ones, gets the open label.
            holder.mButton.setText(R.string.app_status_open);
        }
        holder.updateButton.setVisibility(View.GONE);
        // A new listener is set on each bind, so a recycled row's button sends the item it
        // currently shows, not the one it was created for.
        holder.mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // obtainMessage ties the message to this handler; the code 4 and the key app must
                // match what the handler callback reads.
                Message msg = handler.obtainMessage();
                msg.what = 4;
                Bundle bundle = new Bundle();
                bundle.putParcelable("app", app);
                msg.setData(bundle);
                handler.sendMessage(msg);

            }
        });
        view.setTag(holder);
        return view;
    }

    /**
     * Both buttons only dismiss the dialog, so it informs the user without starting any action.
     */
    public void showDialog(String title, String msg, String strYes, String strNo) {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(context, false);
        builder.setMessage(msg);
        builder.setTitle(title);
        PositionBtnClickListener positionClickListener = new PositionBtnClickListener();
        builder.setPositiveButton(strYes, positionClickListener);
        NegativeBtnClickListener negativeClickListener = new NegativeBtnClickListener();
        builder.setNegativeButton(strNo, negativeClickListener);
        builder.create().show();
    }

    /**
     * Shared by both buttons' behavior: each listener simply closes the dialog passed to it.
     */
    private static class PositionBtnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    private static class NegativeBtnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Row views cached in the row's tag so findViewById runs only when a row is inflated.
     */
    public static final class ViewHolder {
        public ImageView mImageView;
        public TextView mPluginName;
        public TextView mButton;
        public TextView updateButton;
        public TextView dividerTitle;
        public LinearLayout content;
    }

}
