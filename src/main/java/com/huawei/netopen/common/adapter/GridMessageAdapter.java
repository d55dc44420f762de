/*
 * Backs a grid of message thumbnails, with an optional edit mode for checking items. Items come
 * either from a message's content, which is parsed into thumbnail URLs and typed as video or
 * image, or from a URL list whose type is given. At most nine cells are shown, and when there are
 * more items the ninth cell carries a more overlay. Check state lives on each VideoMessageModel.
 * Changes made through setCheckAll or a cell tap are reported to the MsgOperateListener as a count
 * of checked items.
 */
package com.huawei.netopen.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.entity.MessageModel;
import com.huawei.netopen.common.utils.AsyncBitmapLoader;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.message.MsgOperateListener;
import com.huawei.netopen.message.VideoMessageModel;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.List;

public class GridMessageAdapter extends BaseAdapter
{
    /**
     * Cap on visible cells. With more items than this, getCount returns this value and the last
     * visible cell, index 8, shows the more overlay.
     */
    public static final int IMG_MAX_SHOW = 9;
    
    private List<VideoMessageModel> data;
    
    private boolean ifEdit;
    
    private boolean isCheckAll;
    
    private boolean isVideo;
    
    /**
     * True when there are more than IMG_MAX_SHOW items. Both constructors and setData set it, and
     * setHaveMore can override it.
     */
    private boolean isHaveMore;
    
    private MsgOperateListener listener;
    
    /**
     * switch edit mode on or off
     * 
     * @param edit
     */
    public void setEdit(boolean edit)
    {
        for (VideoMessageModel model : data)
        {
            model.setChecked(false);
        }
        isCheckAll = false;
        this.ifEdit = edit;
        // Makes the grid redraw every cell in the new mode, with all checks cleared.
        notifyDataSetInvalidated();
    }
    
    /**
     * check or uncheck all items
     * 
     * @param flag
     */
    public void setCheckAll(boolean flag)
    {
        for (VideoMessageModel model : data)
        {
            model.setChecked(flag);
        }
        
        isCheckAll = flag;
        notifyDataSetInvalidated();
        if (listener != null)
        {
            // The reported count is data.size(), which includes items beyond the nine shown;
            // unchecking reports 0.
            listener.onCheckedNum(flag ? data.size() : 0);
        }
    }
    
    public boolean isEdit()
    {
        return ifEdit;
    }
    
    public boolean isCheckAll()
    {
        return isCheckAll;
    }
    
    /**
     * Counts checked models across all data, hidden items included. Each cell tap reports this
     * count.
     */
    public int compute()
    {
        int num = 0;
        for (VideoMessageModel model : data)
        {
            if (model.isChecked())
            {
                num++;
            }
        }
        return num;
    }
    
    public List<VideoMessageModel> getData()
    {
        return data;
    }
    
    public void setHaveMore(boolean flag)
    {
        this.isHaveMore = flag;
    }
    
    /**
     * grid view adapter
     * 
     * @param msg
     */
    public GridMessageAdapter(MessageModel msg)
    {
        setData(msg);
    }
    
    /**
     * Grid of these thumbnails, all of one kind (video or image).
     */
    public GridMessageAdapter(List<String> imgUrls, boolean isVideo)
    {
        // Each URL becomes an unchecked model. Example: 12 URLs set isHaveMore to true, so 9 cells
        // show; exactly 9 URLs set it to false and no overlay appears.
        data = new ArrayList<VideoMessageModel>();
        for (String url : imgUrls)
        {
            data.add(new VideoMessageModel(url, false));
        }
        this.isVideo = isVideo;
        isHaveMore = data.size() > IMG_MAX_SHOW;
    }
    
    public void setData(MessageModel msg)
    {
        // Reloading reuses the existing list, so a reference taken from getData sees the new
        // items.
        if (data == null)
        {
            data = new ArrayList<VideoMessageModel>();
        }
        else
        {
            data.clear();
        }
        String content = msg.getContent();
        // MessageDao pulls the thumbnail URLs out of the content. The content must be non-null,
        // since contains is called on it below.
        List<String> thumbUrls = MessageDao.getInstance().getImgUrls(content, 100);
        for (String url : thumbUrls)
        {
            VideoMessageModel item = new VideoMessageModel(url, false);
            data.add(item);
        }
        
        // Only content with an image tag and no video tag counts as images; content with both
        // tags, or with neither, is treated as video.
        if (content.contains("<image") && !content.contains("<video"))
        {
            isVideo = false;
        }
        else
        {
            isVideo = true;
        }
        
        // isHaveMore is recomputed here on each reload from the new item count.
        if (null != data && data.size() > IMG_MAX_SHOW)
        {
            isHaveMore = true;
        }
        else
        {
            isHaveMore = false;
        }
    }
    
    @Override
    public int getCount()
    {
        // A null list gives 0. Otherwise the count is the size, capped at IMG_MAX_SHOW when
        // isHaveMore is set.
        int num = 0;
        if (data != null)
        {
            num = data.size();
            if (isHaveMore)
            {
                num = IMG_MAX_SHOW;
            }
        }
        return num;
    }
    
    @Override
    public Object getItem(int position)
    {
        // getItem and getItemId carry no data: they return null and 0 for every position.
        return null;
    }
    
    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder viewHolder;
        // The model is final so the click listener below toggles the model bound during this draw.
        final VideoMessageModel model = data.get(position);
        String url = model.getUrl();
        if (convertView == null)
        {
            convertView = LayoutInflater.from(BaseApplication.getInstance())
                .inflate(R.layout.gv_item_message, null);
            viewHolder = new ViewHolder();
            viewHolder.thumbImg =
                (ImageView) convertView.findViewById(R.id.iv_gv_message_img);
            viewHolder.play = (ImageView) convertView.findViewById(R.id.iv_gv_message_play);
            viewHolder.rlMore = (RelativeLayout) convertView.findViewById(R.id.rl_gv_message_more);
            viewHolder.cb = (CheckBox) convertView.findViewById(R.id.cb_msg_gv_message_item);
            viewHolder.checkBlock = convertView.findViewById(R.id.fl_msg_gv_message_check_block);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        if (ifEdit)
        {
            viewHolder.checkBlock.setVisibility(View.VISIBLE);
            viewHolder.cb.setChecked(model.isChecked());
            // The listener is replaced on each draw, so a recycled cell always toggles its current
            // model and then reports the new total.
            viewHolder.checkBlock.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    model.setChecked(!model.isChecked());
                    viewHolder.cb.setChecked(model.isChecked());
                    if (listener != null)
                    {
                        listener.onCheckedNum(compute());
                    }
                }
            });
        }
        else
        {
            viewHolder.checkBlock.setVisibility(View.GONE);
            viewHolder.checkBlock.setOnClickListener(null);
            viewHolder.cb.setOnCheckedChangeListener(null);
            // setEdit has cleared every model's flag; a cell drawn outside edit mode clears its
            // model's flag too.
            model.setChecked(false);
            
        }
        // Empty URLs skip loading, so a recycled cell keeps its previous bitmap.
        if (!StringUtils.isEmpty(url))
        {
            AsyncBitmapLoader.loadImage(url, viewHolder.thumbImg);
        }
        viewHolder.play.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        // The play icon follows isVideo, except on the overlay cell, where it is hidden. Example:
        // with 12 video items, position 8 shows the more overlay without a play icon.
        if (isHaveMore && IMG_MAX_SHOW - 1 == position)
        {
            viewHolder.rlMore.setVisibility(View.VISIBLE);
            if (isVideo)
            {
                viewHolder.play.setVisibility(View.GONE);
            }
        }
        else
        {
            viewHolder.rlMore.setVisibility(View.GONE);
        }
        
        return convertView;
    }
    
    public static class ViewHolder
    {
        ImageView thumbImg;
        
        ImageView play;
        
        RelativeLayout rlMore;
        
        CheckBox cb;
        
        View checkBlock;
    }
    
    /**
     * A null listener turns off the count reports.
     */
    public void setMsgOperateListener(MsgOperateListener listener)
    {
        
        this.listener = listener;
    }
}
