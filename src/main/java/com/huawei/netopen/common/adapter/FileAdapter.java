/*
 * Shows camera files as rows with a name and, in edit mode, a selection marker. The adapter keeps
 * its own copy of the given list, made in the constructor and again by setList. The caller's list
 * can therefore change without affecting the rows until it is passed in again. setEditState only
 * records the flag, and rows change the next time getView runs.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.entity.CameraFileBean;
import com.huawei.netopen.common.utils.FileCache;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends BaseAdapter
{
    private List<CameraFileBean> showList;
    
    public List<View> viewList = new ArrayList<View>();
    
    private boolean isEdit;
    
    private Context context;
    
    /**
     * Replaces the shown items with a copy of the list. It does not notify the view, so rows
     * update only after notifyDataSetChanged.
     */
    public void setList(List<CameraFileBean> list)
    {
        getShowList(list);
        
    }
    
    public void setEditState(boolean isEdit)
    {
        this.isEdit = isEdit;
    }
    
    public FileAdapter(Context context, List<CameraFileBean> list)
    {
        this.context = context;
        new FileCache(context);
        getShowList(list);
    }
    
    /**
     * Builds a fresh ArrayList and copies every entry into it; a null argument throws
     * NullPointerException from addAll.
     */
    private void getShowList(List<CameraFileBean> list)
    {
        showList = new ArrayList<CameraFileBean>();
        showList.addAll(list);
    }
    
    public int getCount()
    {
        return showList.size();
    }
    
    public CameraFileBean getItem(int location)
    {
        return showList.get(location);
    }
    
    public long getItemId(int position)
    {
        return position;
    }
    
    public List<View> getViewList()
    {
        return viewList;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder mViewHolder = new ViewHolder();
        View view = convertView;
        
        // Child lookups run only for a newly inflated row; a recycled row gets its holder back
        // from the tag.
        if (view == null)
        {
            view =
                LayoutInflater.from(context).inflate(R.layout.item_camera_file_memory, null);
            mViewHolder.mCameraName = (TextView) view.findViewById(R.id.tv_camera_name);
            mViewHolder.ivSelect = (ImageView) view.findViewById(R.id.iv_select);
            view.setTag(mViewHolder);
        }
        else
        {
            mViewHolder = (ViewHolder) view.getTag();
        }
        CameraFileBean mCameraFileBean = showList.get(position);
        // Null entries are skipped, so the row keeps whatever text and marker it showed before.
        if (mCameraFileBean != null)
        {
            mViewHolder.mCameraName.setText(mCameraFileBean.getFileName());
            // In edit mode the marker is shown with the pressed or unpressed background, chosen by
            // the bean's select flag. Outside edit mode the marker is removed from the layout.
            if (isEdit)
            {
                mViewHolder.ivSelect.setVisibility(View.VISIBLE);
                if (mCameraFileBean.isSelect())
                {
                    mViewHolder.ivSelect.setBackgroundResource(R.drawable.net_mode_pressed);
                }
                else
                {
                    mViewHolder.ivSelect.setBackgroundResource(R.drawable.net_mode_unpressed);
                }
            }
            else
            {
                mViewHolder.ivSelect.setVisibility(View.GONE);
            }
        }
        return view;
    }
    
    public static final class ViewHolder
    {
        
        public TextView mCameraName;
        
        public ImageView ivSelect;
    }
}
