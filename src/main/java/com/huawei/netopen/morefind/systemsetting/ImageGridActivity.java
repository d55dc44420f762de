/*
 * Shows the images passed in the intent extra "imagelist" as a grid with checkboxes. Tapping a
 * cell toggles that ImageItem's isSelected flag, and the finish button appends the ticked paths to
 * the shared FeedbackImageCache list. The adapter, the limit check and selected() all read the
 * same dataList, so the flags are the only record of the user's choice. Thumbnails load through a
 * BitmapCache whose callback sets a bitmap only if the ImageView's tag still matches.
 */
package com.huawei.netopen.morefind.systemsetting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.entity.ImageItem;
import com.huawei.netopen.common.utils.FeedbackImageCache;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Images of one album bucket. Ticked images are added to the feedback pictures (5 at most), and
 * FeedBackActivity shows them when it comes back.
 */
public class ImageGridActivity extends UIActivity {
    /**
     * The limit counts pictures already held in FeedbackImageCache plus those ticked on this
     * screen, not only this screen's ticks.
     */
    private static final int MAX_PICTURES = 5;

    /**
     * Shared with the adapter, the click listener and selected(), and each item's isSelected flag
     * is the only record of a tick.
     */
    private List<ImageItem> dataList;

    private BitmapCache cache;

    /**
     * Kept as a field so the item click listener can call notifyDataSetChanged after a toggle.
     */
    private ImageGridAdapter adapter;

    /**
     * The extra comes back as a plain Serializable, so the cast to List<ImageItem> cannot be
     * checked at runtime.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        dataList = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");
        // The extra may be missing, and an empty list then gives an empty grid instead of a null
        // that getCount would dereference.
        if (dataList == null) {
            dataList = new ArrayList<ImageItem>();
        }
        // Created before the adapter, whose getView uses it for every cell.
        cache = new BitmapCache();

        View top = findViewById(R.id.activity_image_grid_includ);
        ((TextView) top.findViewById(R.id.topdefault_centertitle)).setText(R.string.scene_icon);
        // Hides the right title button because this screen confirms with its own finish button.
        top.findViewById(R.id.topdefault_rightbutton).setVisibility(View.GONE);
        top.findViewById(R.id.topdefault_leftbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves without touching FeedbackImageCache, so any ticks made here are
                // dropped.
                finish();
            }
        });

        GridView gridView = (GridView) findViewById(R.id.gridview);
        adapter = new ImageGridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes dataList directly because getCount and getItem use the same
                // list.
                ImageItem item = dataList.get(position);
                // Only new selections are limited, and unticking always passes. For example, with
                // 3 cached pictures and 2 ticked here, 3 + 2 = 5 reaches MAX_PICTURES, so another
                // tick is refused with a toast and no flag changes.
                if (!item.isSelected && FeedbackImageCache.getInstance().getDrr().size() + selected().size() >= MAX_PICTURES) {
                    ToastUtil.show(ImageGridActivity.this, R.string.feedback_picture_max);
                    return;
                }
                item.isSelected = !item.isSelected;
                // Redraws the grid so the toggled cell's checkbox follows the new flag, because
                // getView sets the checkbox from isSelected.
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.bt_image_grid_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends rather than replaces, so pictures chosen earlier stay. The click check
                // above held the cache size plus the ticks here to MAX_PICTURES or fewer.
                FeedbackImageCache.getInstance().getDrr().addAll(selected());
                finish();
            }
        });
    }

    /**
     * Collects the imagePath of every ticked item in list order. It is rebuilt on each call,
     * including every grid click, so its cost grows with dataList.
     */
    private List<String> selected() {
        List<String> paths = new ArrayList<String>();
        for (ImageItem item : dataList) {
            if (item.isSelected) {
                paths.add(item.imagePath);
            }
        }
        return paths;
    }

    private class ImageGridAdapter extends BaseAdapter {
        /**
         * One callback is shared by all cells, and it tells them apart by comparing params[0] with
         * the view's tag, which getView sets to the image path.
         */
        private final BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
            @Override
            public void imageLoad(ImageView iv, Bitmap bImage, Object... params) {
                // A recycled cell may show another image by now.
                if (params.length > 0 && params[0] != null && params[0].equals(iv.getTag())) {
                    iv.setImageBitmap(bImage);
                }
            }
        };

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, and hasStableIds is not overridden, so it keeps its
            // default of false.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused and only a null convertView is inflated, so every value
            // shown below must be set again for each position.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
            }
            ImageItem item = dataList.get(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.iv_image_grid);
            // The tag is set before displayBmp so the callback can check it when a bitmap arrives
            // for this cell.
            image.setTag(item.imagePath);
            cache.displayBmp(image, item.thumbnailPath, item.imagePath, callback);
            ((CheckBox) convertView.findViewById(R.id.cb_image_grid)).setChecked(item.isSelected);
            return convertView;
        }
    }
}
