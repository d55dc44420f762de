/*
 * Shows the start conditions of a smart scene. The event flag picks one of three kinds: 0 for a
 * manual click start, 1 for a timed start, and any other value for a device condition. A row with
 * a null description shows only the alternate frame. A timed row appends a weekday list decoded by
 * initTimeWeekDis from the event's JSON, which also shows a repeat marker when the JSON marks the
 * schedule as looping. In edit mode each row shows a delete button that passes its position to the
 * OnSceneEventDelete callback.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartdevice.SmartSceneActivity;
import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OperateConditionSimpleAdapter extends BaseAdapter {


    public static final class ViewHolder {
        public ImageView leftImg;
        public ImageView rightImg;
        public ImageView transeImg;
        public TextView description;
        public TextView content;
        public LinearLayout frame1;
        public RelativeLayout frame2;
    }


    private List<SmartScenceEvent> mListData;

    private Context context;

    private boolean editFlag = false;

    private SmartSceneActivity.OnSceneEventDelete onSceneEventDelete;


    public OperateConditionSimpleAdapter(Context context, List<SmartScenceEvent> itemList,
                                         SmartSceneActivity.OnSceneEventDelete onSceneEventDelete) {
        this.mListData = itemList;
        this.context = context;
        this.onSceneEventDelete = onSceneEventDelete;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public SmartScenceEvent getItem(int location) {
        return mListData.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        ViewHolder holder = null;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = LayoutInflater.from(context).inflate(R.layout.item_smart_scence_edit_condition, null);
            holder.frame1 = (LinearLayout) contentView.findViewById(R.id.frame0);
            holder.leftImg = (ImageView) contentView.findViewById(R.id.left_item_img);
            holder.rightImg = (ImageView) contentView.findViewById(R.id.delete_but);
            holder.transeImg = (ImageView) contentView.findViewById(R.id.transe_img);
            holder.description = (TextView) contentView.findViewById(R.id.center_text_descript);
            holder.content = (TextView) contentView.findViewById(R.id.masterdate);
            holder.frame2 = (RelativeLayout) contentView.findViewById(R.id.frame2);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        // The listener is attached again on each bind so it reports the current position; the
        // button is visible only in edit mode, and a GONE view takes no clicks.
        holder.rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSceneEventDelete.update(position);
            }
        });
        if (editFlag) {
            holder.rightImg.setVisibility(View.VISIBLE);
        } else {
            holder.rightImg.setVisibility(View.GONE);
        }

        // A null description shows the second frame and skips the kind-specific binding below.
        if (mListData.get(position).getDescription() == null) {
            holder.frame1.setVisibility(View.GONE);
            holder.frame2.setVisibility(View.VISIBLE);
        } else {
            holder.frame1.setVisibility(View.VISIBLE);
            holder.frame2.setVisibility(View.GONE);
            // The content text and repeat marker start hidden on each bind, and only the timed and
            // device cases turn them back on, so a recycled row never keeps them from an earlier
            // event.
            holder.content.setVisibility(View.GONE);
            holder.transeImg.setVisibility(View.GONE);
            holder.description.setVisibility(View.VISIBLE);
            switch (mListData.get(position).getEventFlag()) {
                case 0:
                    holder.leftImg.setImageResource(R.drawable.smart_scence_click);
                    holder.description.setText(R.string.my_scence_click_start);
                    break;
                case 1:
                    holder.leftImg.setImageResource(R.drawable.smart_scence_clock);
                    holder.description.setText(R.string.my_scence_time_start);
                    holder.content.setVisibility(View.VISIBLE);
                    // With weekDays "1,5" the text is the description, one space, then a space and
                    // the mon string, a space and the fri string, so two spaces come before the
                    // first day name.
                    String contentStr = StringUtils.getValue(mListData.get(position).getDescription())
                        + " " + initTimeWeekDis(mListData.get(position), holder.transeImg);
                    holder.content.setText(contentStr);
                    break;

                // A device condition uses the icon file when its path names an existing file, and
                // the default device icon otherwise.
                default:
                    if (mListData.get(position).getIconPath() != null
                        && new File(mListData.get(position).getIconPath()).exists()) {
                        holder.leftImg.setImageBitmap(BitmapFactory.decodeFile(mListData.get(position).getIconPath()));
                    } else {
                        holder.leftImg.setImageResource(R.drawable.smart_scence_device);
                    }
                    String desc = StringUtils.getValue(mListData.get(position).getDeviceName());
                    holder.description.setText(StringUtils.getValue(mListData.get(position).getDeviceName()));
                    holder.description.setVisibility(Util.isEmpty(desc) ? View.GONE : View.VISIBLE);

                    // When the description is empty the content stays hidden from the reset above.
                    if (!StringUtils.isEmpty(mListData.get(position).getDescription())) {
                        holder.content.setVisibility(View.VISIBLE);
                        holder.content.setText(mListData.get(position).getDescription());
                    }

            }
        }
        return contentView;
    }

    /**
     * 设置编辑状态标识
     *
     * @param editFlag
     */
    public void setEditFlag(boolean editFlag) {
        this.editFlag = editFlag;
    }

    /**
     * Builds the weekday suffix for a timed condition and, as a side effect, sets the repeat
     * marker's visibility. When the event JSON is empty it returns an empty string and leaves the
     * marker as the caller set it.
     */
    private String initTimeWeekDis(SmartScenceEvent startCondition, ImageView transImg) {
        // Index 0 is Sunday and index 6 is Saturday, matching the day numbers stored in weekDays.
        final String[] weekShort = {context.getResources().getString(R.string.sun),
            context.getResources().getString(R.string.mon), context.getResources().getString(R.string.tue),
            context.getResources().getString(R.string.wed), context.getResources().getString(R.string.thu),
            context.getResources().getString(R.string.fri), context.getResources().getString(R.string.sat)};
        String evntStr = startCondition.getEventJson();
        if (Util.isEmpty(evntStr)) {
            return "";
        }
        StringBuffer str = new StringBuffer("");
        try {
            final JSONObject envJsb = new JSONObject(evntStr);
            String weekDays = JsonUtil.getParameter(envJsb, "weekDays");
            if (!Util.isEmpty(weekDays)) {
                // Each comma-separated day is written with a leading space; weekDays "0,3,7"
                // yields the sun, wed and sun strings, since 7 maps to index 0.
                String[] weekArr = weekDays.split(",");
                for (final String week : weekArr) {
                    str.append(' ');
                    int day = Integer.valueOf(week);
                    // values above 6 wrap around to Sunday
                    if (day > 6) {
                        day = 0;
                    }
                    str.append(weekShort[day]);
                }
            }

            // The marker shows only when the isLoop parameter is exactly the string true.
            boolean isLoop = JsonUtil.getParameter(envJsb, "isLoop").equals("true");
            transImg.setVisibility(isLoop ? View.VISIBLE : View.GONE);

        } catch (JSONException e) {
            Logger.error("", "initDateData json err", e);
        }
        return str.toString();
    }
}
