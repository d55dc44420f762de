/*
 * Shows one page of store commodities in a grid, each cell holding an icon and a name. The
 * constructor copies only that page's slice of the given list, APP_PAGE_SIZE items per page, so
 * positions in this adapter are relative to the page. Each cell's icon is the cache-directory file
 * named by the commodity's identity name when that file exists; otherwise it is the commodity's
 * own icon, and failing that a default drawable.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.entity.CommodityInfo;
import com.huawei.netopen.common.utils.BitmapUtil;
import com.huawei.netopen.common.utils.FileCache;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceStoreItemGridAdapter extends BaseAdapter {
    private Context context; // 运行上下文
    private List<CommodityInfo> showList;
    /**
     * Three section labels, read from resources at construction.
     */
    private List<String> keyValue = new ArrayList<String>();
    /**
     * Positions reported as the title type by getItemViewType; every other position is the main
     * type.
     */
    private List<Integer> mSeparatorsSet = new ArrayList<Integer>();
    private int title = 0;
    private int main = 1;
    private FileCache fileCache;
    /**
     * Items per page, with page numbers starting at 0.
     */
    public static final int APP_PAGE_SIZE = 4;
    public List<View> viewList = new ArrayList<View>();

    public DeviceStoreItemGridAdapter(Context context, List<CommodityInfo> list, int page) {
        this.context = context;
        keyValue.add(context.getString(R.string.telecom_free_plugins));
        keyValue.add(context.getString(R.string.telecom_pay_plugins));
        keyValue.add(context.getString(R.string.telecom_taocan));
        fileCache = new FileCache(context);
        showList = new ArrayList<CommodityInfo>();
        // Page 2 covers indexes 8 to 11, cut short at the end of the list, so a page past the end
        // gives an empty adapter.
        for (int i = page * APP_PAGE_SIZE; i < list.size() && i < (page + 1) * APP_PAGE_SIZE; i++) {
            showList.add(list.get(i));
        }
    }

    /***
     * 
     * @return window width
     */
    public int getWindowWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Looks for a cached file with the given name directly under the cache directory.
     */
    private boolean isFileExists(String fileName) {
        return new File(fileCache.getCacheDirPath() + File.separator + fileName).exists();
    }

    @Override
    public int getCount() {
        return showList.size();
    }

    @Override
    public CommodityInfo getItem(int location) {
        return showList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        return mSeparatorsSet.contains(position) ? title : main;
    }

    public int getViewTypeCount() {
        // Two view types, matching the title and main values above.
        return 2;
    }

    public List<View> getViewList() {
        return viewList;
    }

    public void setViewList(List<View> viewList) {
        this.viewList = viewList;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ViewHolder holder = null;
        CommodityInfo commodity = showList.get(position);
        View view = v;
        if (view == null) {
            holder = new ViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.item_for_appstore_gridview, null);
            holder.mImageView = (ImageView)view.findViewById(R.id.item_payfragment_img);
            holder.mPluginName = (TextView)view.findViewById(R.id.item_payfragment_name);
            ViewGroup.LayoutParams para = holder.mImageView.getLayoutParams();
            // The cell image is a square a quarter of the screen width minus 30dp. If Util.dip2px
            // turns 30dp into 90 pixels, a 1080-pixel screen gives 270 - 90 = 180 pixels. The size
            // is set only when the view is inflated, and recycled views keep it.
            para.width = (Util.getScreenWidth(context)) / 4 - Util.dip2px(context, 30);
            para.height = (Util.getScreenWidth(context)) / 4 - Util.dip2px(context, 30);
            holder.mImageView.setLayoutParams(para);
            holder.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        if (isFileExists(commodity.getIdentityName())) {
            // The cached file is decoded at full size on every bind. A file that fails to decode
            // gives a null bitmap and an empty image.
            Bitmap bt = BitmapFactory.decodeFile(fileCache.getCacheDirPath() + File.separator + commodity.getIdentityName());
            holder.mImageView.setImageBitmap(bt);
        } else if (commodity.getIcon() == null) {
            Bitmap bmp = BitmapUtil.readBitmap(context, R.drawable.default_plugincion);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 2;
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            holder.mImageView.setImageBitmap(bmp);
        } else {
            holder.mImageView.setImageBitmap(commodity.getIcon());
        }

        holder.mPluginName.setText(commodity.getCommodityName());

        return view;
    }

    public static final class ViewHolder {
        public ImageView mImageView;
        public TextView mPluginName;

    }
}
