/*
 * Backs a GridView of image folders in which each cell shows a folder's name, the size of its file
 * list, its folder path, its checked state and up to four thumbnails. Rows are built once per
 * position and kept in listview, and loadBitmaps later reads each row's holder from there to fill
 * the thumbnails. Thumbnails load when the grid stops scrolling, or on the first scroll callback
 * that has visible rows, and pending work is cancelled as soon as scrolling resumes. Each loaded
 * bitmap arrives through ImgClallBackLisner, which shows it and adds it to the folder's entry in
 * memoryCache, so getView can redraw it without loading it again.
 */
package com.huawei.netopen.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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

import com.huawei.netopen.common.entity.FileViewHolder;
import com.huawei.netopen.common.utils.getsystempicsource.FileTraversal;
import com.huawei.netopen.common.utils.getsystempicsource.GetSystemPicsUtil;
import com.huawei.netopen.common.utils.getsystempicsource.ImgCallBack;
import com.huawei.netopen.common.utils.getsystempicsource.SeveralBitmap;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件目录适配器
 */
public class SelectFileAdapter extends BaseAdapter implements AbsListView.OnScrollListener
{
    /**
     * Last range reported by onScroll, which onScrollStateChanged reads when scrolling stops to
     * know which rows to load.
     */
    private int mFirstVisibleItem;

    private int mVisibleItemCount;

    /**
     * Keyed by folder name, and each value holds up to four thumbnails. sizeOf counts the bytes of
     * an entry's thumbnails, so the limit below is a number of bytes.
     */
    private LruCache<String, SeveralBitmap> memoryCache;

    private LayoutInflater mInflater;

    private List<FileTraversal> list;

    /**
     * Built rows, indexed by adapter position; a null slot means that position has not been
     * inflated yet. loadBitmaps relies on every visible position having a row here.
     */
    private List<View> listview = null;

    GetSystemPicsUtil getpicUtil;

    private Bitmap defaultBitmap = null;

    private int index = -1;

    /**
     * Allows onScroll to start the first load exactly once, because rows can be on screen before
     * any scroll-state change is reported.
     */
    private boolean isFirstEnter = true;

    /**
     * Written by both getView and loadBitmaps with the holder of whichever row they are working
     * on, so its value has no meaning between calls.
     */
    private FileViewHolder fileHolder = null;

    private GridView gridView;


    public SelectFileAdapter(Context context, List<FileTraversal> list, int width, Bitmap defaultBp, GridView gridview)
    {
        this.list = list;
        mInflater = LayoutInflater.from(context);
        // The thumbnail size is a quarter of the width after subtracting 100; for example, a width
        // of 1080 gives (1080 - 100) / 4 = 245.
        getpicUtil = new GetSystemPicsUtil(context, (width - 100) / 4);
        defaultBitmap = defaultBp;
        listview = new ArrayList<View>();
        long maxMemory = Runtime.getRuntime().maxMemory();
        // The limit is one sixth of the heap; for example, a 201326592-byte heap gives a limit of
        // 33554432 bytes.
        int cacheSize = (int) (maxMemory / 6);
        memoryCache = new LruCache<String, SeveralBitmap>(cacheSize)
        {
            @Override
            protected int sizeOf(String key, SeveralBitmap bitmaps)
            {
                // measure entries in bytes so the limit above applies
                int size = 0;
                for(Bitmap bitmap : bitmaps.bitList)
                {
                    size += bitmap.getByteCount();
                }
                return size;
            }
        };
        gridView = gridview;
        // Registering here lets the grid's scroll events drive thumbnail loading.
        gridView.setOnScrollListener(this);
    }


    @Override
    public int getCount()
    {
        return list.size();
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


    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View curView, ViewGroup parent)
    {
        View convertView = null;
        // A row is inflated the first time a position is requested. Later requests reuse the
        // stored row for that position and ignore curView.
        if(position >= listview.size() || listview.get(position) == null)
        {
            index = position;
            fileHolder = new FileViewHolder();
            convertView = mInflater.inflate(R.layout.item_select_autocopy_dir, null);
            fileHolder.name = (TextView) convertView.findViewById(R.id.file_name);
            fileHolder.fileNum = (TextView) convertView.findViewById(R.id.file_num);
            fileHolder.checkBox = (CheckBox) convertView.findViewById(R.id.file_checkbox);
            fileHolder.path = (TextView) convertView.findViewById(R.id.file_path);
            fileHolder.checkImage = (ImageView) convertView.findViewById(R.id.checkImage);
            fileHolder.firstImage = (ImageView) convertView.findViewById(R.id.first_pic_thumb);
            fileHolder.secondImage = (ImageView) convertView.findViewById(R.id.second_pic_thumb);
            fileHolder.thirdImage = (ImageView) convertView.findViewById(R.id.third_pic_thumb);
            fileHolder.forthImage = (ImageView) convertView.findViewById(R.id.forth_pic_thumb);
            if(defaultBitmap != null)
            {
                fileHolder.firstImage.setImageBitmap(defaultBitmap);
                fileHolder.secondImage.setImageBitmap(defaultBitmap);
                fileHolder.thirdImage.setImageBitmap(defaultBitmap);
                fileHolder.forthImage.setImageBitmap(defaultBitmap);
            }
            convertView.setTag(fileHolder);
            // Pads the list with nulls so positions can be stored out of order; for example,
            // asking for position 5 while only 2 rows exist adds slots 2 through 5.
            while(listview.size() <= position)
            {
                listview.add(null);
            }
            listview.set(position, convertView);
        }
        else
        {
            convertView = listview.get(position);
            fileHolder = (FileViewHolder) convertView.getTag();
        }

        // Cached thumbnails for this folder are drawn at once. When nothing is cached, the slots
        // keep what they already show (on a new row, the default bitmap if one was given) until
        // loadBitmaps runs.
        if(getBitmapFromMemoryCache(list.get(position).getFileNames()) != null)
        {
            
            int length = getBitmapFromMemoryCache(list.get(position).getFileNames()).bitList.size();
            if(length > 0)
            {
                fileHolder.firstImage.setImageBitmap(getBitmapFromMemoryCache(list.get(position).getFileNames()).bitList
                    .get(0));
            }
            if(length > 1)
            {
                fileHolder.secondImage.setImageBitmap(getBitmapFromMemoryCache(list.get(position).getFileNames()).bitList
                    .get(1));
            }
            if(length > 2)
            {
                fileHolder.thirdImage.setImageBitmap(getBitmapFromMemoryCache(list.get(position).getFileNames()).bitList
                    .get(2));
            }
            if(length > 3)
            {
                fileHolder.forthImage.setImageBitmap(getBitmapFromMemoryCache(list.get(position).getFileNames()).bitList
                    .get(3));
            }

        }
        fileHolder.name.setText(list.get(position).getFileNames());
        // Shows the size of the folder's file list as its count.
        fileHolder.fileNum.setText("" + list.get(position).getFilecontent().size());
        fileHolder.path.setText(list.get(position).getFileFolder());
        fileHolder.checkBox.setChecked(list.get(position).isChecked());
        // checkImage is the visible selection mark and follows the same checked flag as the
        // checkbox.
        if(list.get(position).isChecked())
        {
            fileHolder.checkImage.setVisibility(View.VISIBLE);
        }
        else
        {
            fileHolder.checkImage.setVisibility(View.GONE);
        }

        return convertView;
    }


    /**
     * Asks the loader to cancel its pending work; onScrollStateChanged calls this whenever the
     * grid leaves the idle state.
     */
    public void cancel()
    {
        if(getpicUtil != null)
        {
            getpicUtil.cancelTask();
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Loading waits until scrolling settles and uses the range from the last onScroll; any
        // other state cancels outstanding loads.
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
        // visibleItemCount is 0 until the grid has rows on screen, so the first load waits for a
        // callback that has some.
        if(isFirstEnter && visibleItemCount > 0)
        {
            loadBitmaps(firstVisibleItem, visibleItemCount);
            isFirstEnter = false;
        }
    }


    /**
     * Holds the position a request was made for, so the result is cached under that position's
     * folder name when it arrives.
     */
    public class ImgClallBackLisner implements ImgCallBack
    {

        int position;


        public ImgClallBackLisner(int position)
        {
            super();
            this.position = position;
        }


        @Override
        public void resultImgCall(ImageView imageView, Bitmap bitmap)
        {
            // The bitmap is cached first and then set on the ImageView the request was made for,
            // which is the slot the loader was given.
            addBitmapToMemoryCache(list.get(position).getFileNames(), bitmap);
            imageView.setImageBitmap(bitmap);
        }

    }


    /**
     * The first bitmap for a key creates the entry. Later ones are appended in arrival order, up
     * to four, and any extras are dropped. An entry is taken out while it grows and put back, so
     * the cache measures it again.
     */
    public synchronized void addBitmapToMemoryCache(String key, Bitmap bitmap)
    {
        if(getBitmapFromMemoryCache(key) != null)
        {
            if(memoryCache.get(key).bitList.size() < 4)
            {
                SeveralBitmap bitmaps = memoryCache.remove(key);
                bitmaps.bitList.add(bitmap);
                memoryCache.put(key, bitmaps);
            }
        }
        else
        {
            SeveralBitmap bitmaps = new SeveralBitmap();
            bitmaps.bitList.add(bitmap);
            memoryCache.put(key, bitmaps);
        }

    }


    /**
     * Synchronized together with addBitmapToMemoryCache, so a read cannot interleave with an entry
     * being removed and put back.
     */
    public synchronized SeveralBitmap getBitmapFromMemoryCache(String key)
    {
        return memoryCache.get(key);
    }


    /**
     * Fills thumbnails for positions firstVisibleItem through firstVisibleItem + visibleItemCount
     * - 1 and reads each row's holder from listview, so getView must already have built those
     * rows.
     */
    private void loadBitmaps(int firstVisibleItem, int visibleItemCount)
    {
        for(int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++)
        {

            List<String> pathList = list.get(i).getFilecontent();
            fileHolder = (FileViewHolder) listview.get(i).getTag();
            String key = list.get(i).getFileNames();
            SeveralBitmap bitmaps = getBitmapFromMemoryCache(key);
            // With nothing cached, one load is started per thumbnail slot to fill, and each load
            // reports back through a listener for position i.
            if(bitmaps == null)
            {
                int length = pathList.size();
                // Four or more paths load only the first four. Fewer paths fill only that many
                // slots; for example, 2 paths fill the first and second slots and leave the others
                // unchanged.
                if(length >= 4)
                {
                    getpicUtil.imgExcute1(fileHolder.firstImage, new ImgClallBackLisner(i), pathList.get(0));
                    getpicUtil.imgExcute1(fileHolder.secondImage, new ImgClallBackLisner(i), pathList.get(1));
                    getpicUtil.imgExcute1(fileHolder.thirdImage, new ImgClallBackLisner(i), pathList.get(2));
                    getpicUtil.imgExcute1(fileHolder.forthImage, new ImgClallBackLisner(i), pathList.get(3));
                }
                else
                {
                    if(length > 0)
                    {
                        getpicUtil.imgExcute1(fileHolder.firstImage, new ImgClallBackLisner(i), pathList.get(0));
                    }
                    if(length > 1)
                    {
                        getpicUtil.imgExcute1(fileHolder.secondImage, new ImgClallBackLisner(i), pathList.get(1));
                    }
                    if(length > 2)
                    {
                        getpicUtil.imgExcute1(fileHolder.thirdImage, new ImgClallBackLisner(i), pathList.get(2));
                    }

                }

            }
            else
            {
                // A cached entry may hold fewer than four bitmaps, so only the slots up to its
                // size are set; for example, a size of 2 sets the first and second slots.
                int length = bitmaps.bitList.size();
                if(length > 0 && fileHolder.firstImage != null)
                {
                    fileHolder.firstImage.setImageBitmap(bitmaps.bitList.get(0));
                }
                if(length > 1 && fileHolder.secondImage != null)
                {
                    fileHolder.secondImage.setImageBitmap(bitmaps.bitList.get(1));
                }
                if(length > 2 && fileHolder.thirdImage != null)
                {
                    fileHolder.thirdImage.setImageBitmap(bitmaps.bitList.get(2));
                }
                if(length > 3 && fileHolder.forthImage != null)
                {
                    fileHolder.forthImage.setImageBitmap(bitmaps.bitList.get(3));
                }

            }

        }
    }
}
