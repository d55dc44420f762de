/*
 * Backs a GridView of pictures to choose for upload, in which each cell shows a thumbnail, the
 * file's path and a check mark when the item is checked. Rows are inflated once per position and
 * kept in listview. When scrolling stops, loadBitmaps reads their holders from there to start
 * thumbnail loads, and cancel stops that work when scrolling resumes. Loaded bitmaps come back
 * through ImgClallBackLisner, which caches them by path in mMemoryCache and sets them on the view,
 * so getView can redraw cached thumbnails directly.
 */
package com.huawei.netopen.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.entity.FileInfo;
import com.huawei.netopen.common.utils.getsystempicsource.GetSystemPicsUtil;
import com.huawei.netopen.common.utils.getsystempicsource.ImgCallBack;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传图片到观察适配器类
 */
public class SelectUploadPicSimpleAdapter extends BaseAdapter implements AbsListView.OnScrollListener
{
    private Context mContext;
    
    /**
     * Captured by onScroll and used by onScrollStateChanged when the grid becomes idle.
     */
    private int mFirstVisibleItem;
    
    private int mVisibleItemCount;
    
    private LruCache<String, Bitmap> mMemoryCache;
    
    private LayoutInflater mInflater;
    
    private List<FileInfo> list;
    
    /**
     * Built rows by position; null slots are positions that have not been inflated yet.
     */
    private List<View> listview;
    
    GetSystemPicsUtil getpicUtil;
    
    private Bitmap defaultMap;
    
    private int index = -1;
    
    private SelectUploadPicHolder selecUploadPicHolder = null;
    
    private boolean isFirstEnter = true;
    
    /**
     * Size the cache is trimmed to before each new insert, three quarters of its limit, which
     * leaves room for the incoming bitmap.
     */
    private int clearSize = 0;
    
    /**
     * gridview
     */
    private GridView gridView;
    
    
    @SuppressLint("NewApi")
    public SelectUploadPicSimpleAdapter(Context context, List<FileInfo> list, int width, Bitmap bitmap,
        GridView gridview)
    {
        this.mContext = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
        // The thumbnail size is a quarter of the width minus 20; for example, a width of 1080
        // gives 1080 / 4 - 20 = 250.
        getpicUtil = new GetSystemPicsUtil(context, (width / 4) - 20);
        listview = new ArrayList<View>();
        defaultMap = bitmap;
        long maxMemory = Runtime.getRuntime().maxMemory();
        // Each bitmap counts by its size in bytes. For a 256 MB heap the limit is
        // 33554432 bytes and clearSize is 25165824.
        int cacheSize = (int) (maxMemory / 8);
        this.clearSize = cacheSize * 3 / 4;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize)
        {
            @Override
            protected int sizeOf(String key, Bitmap value)
            {
                // Bytes per row times the number of rows gives the bitmap's pixel memory; for
                // example, a 250x250 ARGB_8888 bitmap counts 1000 * 250 = 250000 bytes.
                return value.getRowBytes() * value.getHeight();
            }
        };
        this.gridView = gridview;
        gridView.setOnScrollListener(this);
    }

    
    @Override
    public int getCount()
    {
        return this.list.size();
    }
    
    
    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }
    
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    
    @Override
    public View getView(int position, View curView, ViewGroup parent)
    {
        View convertView = null;
        // A row is inflated the first time a position is requested. Later requests reuse the
        // stored row for that position and ignore curView.
        if (position >= listview.size() || listview.get(position) == null)
        {
            index = position;
            selecUploadPicHolder = new SelectUploadPicHolder();
            convertView = mInflater.inflate(R.layout.item_select_upload_pic, null);
            selecUploadPicHolder.selectUploadCheckBox =
                (CheckBox) convertView.findViewById(R.id.item_select_upload_checkbox);
            selecUploadPicHolder.selectUploadImage =
                (ImageView) convertView.findViewById(R.id.item_select_upload_image);
            selecUploadPicHolder.path = (TextView) convertView.findViewById(R.id.item_select_upload_pic_path);
            selecUploadPicHolder.selectUploadCheckImg =
                (ImageView) convertView.findViewById(R.id.item_select_upload_checkimg);
            // The check mark view is tagged with this row's path only when the row is first built,
            // and the tag is not updated later.
            selecUploadPicHolder.selectUploadCheckImg.setTag(this.list.get(position).getPath());
            if (defaultMap != null)
            {
                selecUploadPicHolder.selectUploadImage.setImageBitmap(defaultMap);
            }
            convertView.setTag(selecUploadPicHolder);
            // Pads the list with null slots up to this position, so rows requested out of order
            // can still be stored at their index.
            while (listview.size() <= position)
            {
                listview.add(null);
            }
            listview.set(position, convertView);
        }
        else
        {
            selecUploadPicHolder = (SelectUploadPicHolder) listview.get(position).getTag();
            convertView = listview.get(position);
        }
        
        // Only cached thumbnails are drawn here; uncached ones keep the default bitmap, if one was
        // given, until loadBitmaps fills them.
        Bitmap bm = getBitmapFromMemoryCache(list.get(position).getPath());
        if (bm != null)
        {
            selecUploadPicHolder.selectUploadImage.setImageDrawable(getImageDrawable(bm));
        }
        
        selecUploadPicHolder.path.setText(list.get(position).getPath());
        selecUploadPicHolder.selectUploadCheckBox.setChecked(this.list.get(position).isChecked());
        // For checked items the check mark is shown with the selected drawable; otherwise it is
        // removed from the layout.
        if (this.list.get(position).isChecked())
        {
            selecUploadPicHolder.selectUploadCheckImg.setVisibility(View.VISIBLE);
            selecUploadPicHolder.selectUploadCheckImg.setImageResource(R.drawable.selectroom_radiobut_selected);
        }
        else
        {
            selecUploadPicHolder.selectUploadCheckImg.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    
    public void cancel()
    {
        if(getpicUtil != null)
        {
            getpicUtil.cancelTask();
        }
    }
    
    
    /**
     * 内部类
     */
    private static class SelectUploadPicHolder
    {
        public ImageView selectUploadImage = null;
        
        public ImageView selectUploadCheckImg;
        
        public CheckBox selectUploadCheckBox;
        
        public TextView path;
    }
    
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if(scrollState == SCROLL_STATE_IDLE)
        {
            loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
        }
        else
        {
            cancel();
        }
    }
    
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        // The first callback that has visible rows starts the initial load, because rows can be on
        // screen before any scroll-state change is reported.
        if(isFirstEnter && visibleItemCount > 0)
        {
            loadBitmaps(firstVisibleItem, visibleItemCount);
            isFirstEnter = false;
        }
    }
    
    
    @SuppressLint("NewApi")
    public synchronized void addBitmapToMemoryCache(String key, Bitmap bitmap)
    {
        // If a bitmap is already cached for the path, it is kept and the new one is ignored.
        // Otherwise least recently used entries are evicted down to clearSize before the insert;
        // for example, a 16 MB limit is trimmed to 12 MB.
        if(getBitmapFromMemoryCache(key) == null)
        {
            mMemoryCache.trimToSize(clearSize);
            mMemoryCache.put(key, bitmap);
        }
    }
    
    
    @SuppressLint("NewApi")
    public synchronized Bitmap getBitmapFromMemoryCache(String key)
    {
        return mMemoryCache.get(key);
    }
    
    
    /**
     * Walks the visible range and relies on getView having built each row. It sets CENTER_CROP on
     * each thumbnail, then either shows the cached bitmap or starts a load that reports back for
     * position i.
     */
    private void loadBitmaps(int firstVisibleItem, int visibleItemCount)
    {
        for(int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++)
        {
            String imageUrl = list.get(i).getPath();
            selecUploadPicHolder = (SelectUploadPicHolder) listview.get(i).getTag();
            ImageView imageView = selecUploadPicHolder.selectUploadImage;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Bitmap bitmap = getBitmapFromMemoryCache(imageUrl);
            if(bitmap == null)
            {
                getpicUtil.imgExcute1(imageView, new ImgClallBackLisner(i), list.get(i).getPath());
            }
            else
            {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
    
    /**
     * 内部类
     *
     */
    public class ImgClallBackLisner implements ImgCallBack
    {
        /**
         * Position the request was made for; its path becomes the cache key when the bitmap
         * arrives.
         */
        int position;

        public ImgClallBackLisner(int position)
        {
            super();
            this.position = position;
        }
        
        @Override
        public void resultImgCall(ImageView imageView, Bitmap bitmap)
        {
            addBitmapToMemoryCache(list.get(position).getPath(), bitmap);
            imageView.setImageBitmap(bitmap);
        }

    }
    
    /**
     * 将bitmap转为drawable
     * @param bitmap
     * @return drawable
     */
    private Drawable getImageDrawable(Bitmap bitmap)
    {
        // Passing the context's resources gives the drawable the screen's density for scaling.
        return new BitmapDrawable(mContext.getResources(), bitmap);
    }
    
}
