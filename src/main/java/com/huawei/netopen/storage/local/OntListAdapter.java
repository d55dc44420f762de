/*
 * Binds a list of ONT file items to item_storage rows showing icon, name, time and, for files, a
 * formatted size. Each row has a check area whose taps flip the item's fileChecked flag and notify
 * onRightClickListener. clearSelectState, selectAll and getSelectedCount work on those same flags.
 * Selection lives on the items, not the views, so it survives view recycling. The list is held by
 * reference, so callers change it in place and then call notifyDataSetChanged.
 */
package com.huawei.netopen.storage.local;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.entity.OntFileItem;
import com.huawei.netopen.common.utils.BitmapUtil;
import com.huawei.netopen.common.utils.FileSizeUtil;
import com.huawei.netopen.sc.R;

import java.util.List;

public class OntListAdapter extends BaseAdapter
{
    private Context context;
    
    private List<OntFileItem> dataList;
    
    /**
     * Read by callers; OntChooseFolderActivity ignores folder taps while it is true.
     */
    public boolean isSelectState = false;
    
    /**
     * When true, the check area is hidden on every row.
     */
    public boolean isInSelectFolderState = false;
    
    public OnRightClickListener onRightClickListener;
    
    public OntListAdapter(Context context, List<OntFileItem> dataList)
    {
        this.context = context;
        this.dataList = dataList;
    }
    
    @Override
    public int getCount()
    {
        return dataList.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return dataList.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder viewHolder;
        // A recycled view carries its ViewHolder as a tag, set in the ViewHolder constructor, so
        // the id lookups run once per inflated view.
        if (null == convertView)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_storage, null);
            viewHolder = new ViewHolder(convertView);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        
        int resourceId = OntUtil.getInstance().getImgIdByFileInfo(dataList.get(position).getIsFolder(),
            dataList.get(position).getFileName());
        ImageView imageView = viewHolder.imageView;
        imageView.setImageResource(resourceId);
        
        // The type icon is set first, and picture and video items are also passed to
        // BitmapUtil.display with this ImageView.
        if ((resourceId == R.drawable.storage_photo) || (resourceId == R.drawable.storage_vedio))
        {
            BitmapUtil.display(context,
                dataList.get(position),
                viewHolder.imageView);
        }
        
        viewHolder.textView.setText(dataList.get(position).getFileName());
        viewHolder.textViewTime.setText(dataList.get(position).getCreatetime());
        
        String isFolder = dataList.get(position).isFolder;
        // A null isFolder skips both branches, so the size view keeps whatever visibility the
        // recycled row had.
        if (null != isFolder)
        {
            if ("1".equals(dataList.get(position).isFolder))
            {
                viewHolder.textViewSize.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.textViewSize.setVisibility(View.VISIBLE);
                long fileSizeInt;
                // An empty size string counts as 0. Any other value must parse as a long, e.g.
                // "2048", before FileSizeUtil formats it.
                if ("".equals(dataList.get(position).getFileSize()))
                {
                    fileSizeInt = 0;
                }
                else
                {
                    fileSizeInt = Long.parseLong(dataList.get(position).getFileSize());
                }
                String fileSize = FileSizeUtil.formetFileSize(fileSizeInt, context);
                viewHolder.textViewSize.setText(fileSize);
            }
        }
        
        viewHolder.checkBlock.setVisibility(isInSelectFolderState ? View.GONE : View.VISIBLE);
        
        // Reset from the item on every bind, because a recycled row may still show another item's
        // check state.
        viewHolder.cb.setChecked(dataList.get(position).fileChecked);
        // A new listener on every bind captures this row's position and holder, so a tap toggles
        // the item the row currently shows.
        viewHolder.checkBlock.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dataList.get(position).fileChecked = !(dataList.get(position).fileChecked);
                viewHolder.cb.setChecked(dataList.get(position).fileChecked);
                if (null != onRightClickListener)
                {
                    onRightClickListener.onRadioButtonClick();
                }
            }
        });
        
        return convertView;
    }
    
    public void clearSelectState()
    {
        for (int i = 0; i < dataList.size(); i++)
        {
            dataList.get(i).fileChecked = false;
        }
    }
    
    public void selectAll()
    {
        for (int i = 0; i < dataList.size(); i++)
        {
            dataList.get(i).fileChecked = true;
        }
    }
    
    private static final class ViewHolder
    {
        public ImageView imageView;
        
        public TextView textView;
        
        public TextView textViewTime;
        
        public TextView textViewSize;
        
        View checkBlock;
        
        CheckBox cb;
        
        public ViewHolder(View convertView)
        {
            imageView = (ImageView)convertView.findViewById(R.id.img_item_storage);
            textView = (TextView)convertView.findViewById(R.id.tv_item_storage_name);
            textViewTime = (TextView)convertView.findViewById(R.id.tv_item_storage_time);
            textViewSize = (TextView)convertView.findViewById(R.id.tv_item_storage_size);
            checkBlock = convertView.findViewById(R.id.fl_check_block_storage_item);
            cb = (CheckBox)convertView.findViewById(R.id.cb_check_block_storage_item);
            convertView.setTag(this);
        }
    }
    
    /**
     * Counts items with fileChecked set; returns 0 for an empty list.
     */
    public int getSelectedCount()
    {
        int count = 0;
        for (int i = 0; i < dataList.size(); i++)
        {
            if (dataList.get(i).fileChecked)
            {
                count++;
            }
        }
        return count;
    }
    
    /**
     * onRadioButtonClick runs after each check-area tap, once the item's flag has been flipped.
     */
    public interface OnRightClickListener
    {
        public void onRadioButtonClick();
        
        public void onSmallImgClick();
    }
}
