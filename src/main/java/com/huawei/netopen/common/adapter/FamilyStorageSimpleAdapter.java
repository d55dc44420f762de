/*
 * Shows family storage entries from a caller-supplied list, drawing each one as either a plain
 * header line or a storage row. getView reads the bean at the position. A header bean becomes a
 * styled TextView built in code. Any other bean inflates the item layout and fills a holder with
 * its name, a connection-state label, size text (free of total) and a usage bar. The list is
 * stored by reference, not copied, so the caller's later changes show once the adapter is told the
 * data changed.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.entity.FamilyStorageBean;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.FormatSize;
import com.huawei.netopen.sc.R;

import java.util.List;

public class FamilyStorageSimpleAdapter extends BaseAdapter
{
    /**
     * Must not be null, because getCount calls size on it without a check.
     */
    private List<FamilyStorageBean> mListData;
    
    private Context context;
    
    public FamilyStorageSimpleAdapter(Context context, List<FamilyStorageBean> itemList)
    {
        this.mListData = itemList;
        this.context = context;
    }
    
    public int getCount()
    {
        return mListData.size();
    }
    
    /**
     * Returns the bean at the position; an index outside 0..size-1 throws
     * IndexOutOfBoundsException from the list.
     */
    public FamilyStorageBean getItem(int location)
    {
        return mListData.get(location);
    }
    
    public long getItemId(int position)
    {
        // Ids are simply positions, so an item's id changes when the list is reordered.
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // section header row
        if (mListData.get(position).beanType == 102002)
        {
            // The header text is fixed. Its size is applied in raw pixels taken from the dimension
            // resource, and its right padding is zero.
            TextView familyEcloudSave = new TextView(context);
            familyEcloudSave.setText(context.getString(R.string.family_ecloud_save));
            familyEcloudSave.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.family_storage_type_font_size));
            familyEcloudSave.setTextColor(context.getResources().getColor(R.color.storage_type_gray));
            familyEcloudSave.setPadding(
                context.getResources().getDimensionPixelSize(R.dimen.family_storage_type_left_padding),
                context.getResources().getDimensionPixelSize(R.dimen.family_storage_type_top_padding),
                0,
                context.getResources().getDimensionPixelSize(R.dimen.family_storage_type_bottom_padding));
            return familyEcloudSave;
        }
        
        // A new holder and layout are made on each call, and convertView is overwritten rather
        // than read. Header views built above carry no holder tag.
        ViewHolder viewHolder = new ViewHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.item_family_storage, null);
        viewHolder.storageName = (TextView) convertView.findViewById(R.id.family_storage_name);
        viewHolder.connectState = (TextView) convertView.findViewById(R.id.family_storage_connect_state);
        viewHolder.storageSize = (TextView) convertView.findViewById(R.id.family_storage_size);
        viewHolder.storageImage = (ImageView) convertView.findViewById(R.id.family_storage_left_img);
        viewHolder.progressbar =
            (ProgressBar) convertView.findViewById(R.id.family_storage_item_progressbar);
        convertView.setTag(viewHolder);
        // Only CONNECTED hides the state label. Each other listed state shows the label with its
        // own message, and an unlisted state leaves the label as the layout inflated it.
        switch (mListData.get(position).connectState)
        {
            case Constants.STORAGE_CONNECT_STATE.CONNECTED:
                viewHolder.connectState.setVisibility(View.GONE);
                break;
            case Constants.STORAGE_CONNECT_STATE.CONNECTING:
                viewHolder.connectState.setVisibility(View.VISIBLE);
                viewHolder.connectState.setText(context.getResources().getString(R.string.connecting));
                break;
            case Constants.STORAGE_CONNECT_STATE.UN_INSTALL:
                viewHolder.connectState.setVisibility(View.VISIBLE);
                viewHolder.connectState.setText(context.getResources().getString(R.string.connect_no_install));
                break;
            case Constants.STORAGE_CONNECT_STATE.NO_LOGIN:
                viewHolder.connectState.setVisibility(View.VISIBLE);
                viewHolder.connectState.setText(context.getResources().getString(R.string.connect_no_login));
                break;
            case Constants.STORAGE_CONNECT_STATE.NOPASSWORD:
                viewHolder.connectState.setVisibility(View.VISIBLE);
                viewHolder.connectState.setText(context.getResources().getString(R.string.connect_no_password));
                break;
            case Constants.STORAGE_CONNECT_STATE.LOGIN_FAMILY_NO_REGIST:
                viewHolder.connectState.setVisibility(View.VISIBLE);
                viewHolder.connectState.setText(context.getResources()
                    .getString(R.string.connect_no_regist_tyy_cloud));
                break;
            case Constants.STORAGE_CONNECT_STATE.UNCONNECTED:
                viewHolder.connectState.setVisibility(View.VISIBLE);
                viewHolder.connectState.setText(context.getResources().getString(R.string.connect_failed));
                break;
            case Constants.STORAGE_CONNECT_STATE.LOGIN_NO_FAMILY:
                viewHolder.connectState.setVisibility(View.VISIBLE);
                viewHolder.connectState.setText(context.getResources()
                    .getString(R.string.connect_login_no_family));
                break;
            default:
                break;
        }
        FamilyStorageBean storageBean = mListData.get(position);
        // A flag of 1 picks the first icon and any other value picks the second. Both branches
        // write the same name and the same size text: free size, then the available-label string,
        // then total size.
        if (mListData.get(position).getStorageFlag() == 1)
        {
            viewHolder.storageImage.setImageResource(R.drawable.family_storage_ecloud_default);
            viewHolder.storageName.setText(storageBean.getName());
            viewHolder.storageSize.setText(FormatSize.formatStorageSize(storageBean.getFreeSize())
                + context.getApplicationContext().getString(R.string.percent_available)
                + FormatSize.formatStorageSize(storageBean.getTotalSize()));
        }
        else
        {
            viewHolder.storageImage.setImageResource(R.drawable.family_storage_ont_default);
            viewHolder.progressbar.setProgress(30);
            viewHolder.storageName.setText(storageBean.getName());
            viewHolder.storageSize.setText(FormatSize.formatStorageSize(storageBean.getFreeSize())
                + context.getApplicationContext().getString(R.string.percent_available)
                + FormatSize.formatStorageSize(storageBean.getTotalSize()));
        }
        // Usage percent is used*100/total plus one, computed in long arithmetic through the 100l
        // literal so the product cannot overflow int. Example: used 50 and total 200 give 5000/200
        // = 25, then 26; used 0 gives 1. A total of zero or less sets 0 and skips the division.
        if (storageBean.getTotalSize() > 0)
        {
            viewHolder.progressbar.setProgress((int) (storageBean.getUsedSize() * 100l / storageBean.getTotalSize() + 1));
        }
        else
        {
            viewHolder.progressbar.setProgress(0);
        }
        return convertView;
    }
    
    /**
     * Holds the row's child views; it is set as the row tag right after inflation.
     */
    public static final class ViewHolder
    {
        public TextView storageName;
        
        public TextView storageSize;
        
        public TextView connectState;
        
        public ProgressBar progressbar;
        
        public ImageView storageImage;
    }
    
}
