/*
 * Backs a room list view with one row per RoomInfo plus a trailing "add" row. getCount reports one
 * extra position, and getItem builds a RoomInfo labelled with the add-button text for that
 * position. getView uses the same position >= size test to draw the add icon and hide the delete
 * icon. On real rooms the delete icon follows isShowDelete, which setIsShowDelete changes before
 * refreshing the list.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.sc.R;

import java.util.List;

/**
 * @ClassName: com.huawei.netopen.smarthome.smartdevice.SmartHomeRoomListAdapter
 * @Description: 智能家居 房间列表
 */
public class SmartHomeRoomListAdapter extends BaseAdapter {
    
    /**
     * 点击删除按钮
     */
    public static final int CLICK_DELETE = 0;
    
    /**
     * 点击编辑按钮
     */
    public static final int CLICK_EDIT = 1;
    
    /**
     * Click-type code for the add entry, next to the delete (0) and edit (1) codes above.
     */
    public static final int CLICK_ADD = 2;
    
    /**
     * Kept by reference, not copied, so rooms the caller adds to this list show up after
     * notifyDataSetChanged.
     */
    private List<RoomInfo> roomList;
    
    private Context context;
    
    // 默认隐藏删除按钮
    private boolean isShowDelete;
    
    /**
     * SmartHomeRoomListAdaper的构造函数
     */
    public SmartHomeRoomListAdapter(Context context, List<RoomInfo> roomList) {
        this.context = context;
        this.roomList = roomList;
    }
    
    public void setIsShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
        // Refresh so every visible row redraws its delete icon with the new flag.
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        // The extra position is the add row, so an empty list still gives 1 row; 3 rooms give
        // rooms at 0-2 and the add row at 3.
        return roomList.size() + 1;
    }
    
    /* (non-Javadoc)
        @see android.widget.Adapter#getItem(int)
    */
    
    @Override
    public RoomInfo getItem(int position) {
        // 最后一项为添加按钮
        // The add entry is a new RoomInfo built on each call, so it never matches a stored room.
        return position < roomList.size() ? roomList.get(position)
                : new RoomInfo(context.getResources().getString(R.string.add_button_text));
    }
    
    /* (non-Javadoc)
        * @see android.widget.Adapter#getItemId(int)
        */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id; the add row gets id roomList.size().
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        RoomInfo room = getItem(position);

        // Inflate only when no recycled row is offered; a recycled row is reused as is.
        if (view == null) {
            // 加载房间列表项布局
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.smart_home_room_list_item_content, null);
        }
        ImageView roomImage = view.findViewById(R.id.roomImage);
        TextView textView = view.findViewById(R.id.roomNameClass);
        textView.setText(room.getRoomName());
        //根据情况编辑 删除按钮状态
        ImageView delRoomImage = view.findViewById(R.id.delRoomImage);
        // Both branches set the image and the delete-icon visibility, because a recycled row may
        // still carry the other kind of row's state.
        if (position >= roomList.size()) {
            roomImage.setBackgroundResource(R.drawable.smart_home_room_add);
            delRoomImage.setVisibility(View.GONE);
        }
        else {
            roomImage.setBackgroundResource(R.drawable.smart_home_room_cicle);
            delRoomImage.setBackgroundResource(R.drawable.iconclear_default);
            delRoomImage.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
        }
        return view;
    }
}
