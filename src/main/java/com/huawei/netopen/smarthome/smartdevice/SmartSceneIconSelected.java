/*
 * Shows every bitmap in the assets folder www/smart_home/scene_icon in a grid and returns the
 * tapped one to the caller. onCreate decodes the files into preIcons, the list the adapter reads
 * for its count and images. A tap puts the chosen bitmap as the parcelable "data" extra of the
 * result intent and finishes; onDestroy recycles the decoded bitmaps.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.sc.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SmartSceneIconSelected extends UIActivity {
    private static final String TAG = SmartSceneIconSelected.class.getName();
    private GridView sceneIconList;
    /**
     * Filled in onCreate after the adapter is attached, but before onCreate returns, so the grid
     * sees the icons on its first layout.
     */
    private List<Bitmap> preIcons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_scene_icon_selected);

        TextView sceneName = (TextView) findViewById(R.id.topdefault_centertitle);
        sceneName.setText(R.string.scene_icon);

        ImageView back = (ImageView) findViewById(R.id.topdefault_leftbutton);
        /* 返回 */
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        preIcons = new ArrayList<Bitmap>();

        sceneIconList = (GridView) findViewById(R.id.scene_icon_list);
        SceneIconListAdapter adapter = new SceneIconListAdapter(this);
        sceneIconList.setAdapter(adapter);

        sceneIconList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The position indexes preIcons directly, since the adapter shows them in the same
                // order.
                bundle.putParcelable("data", preIcons.get(position));
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }

        });

        // Icons appear in the order AssetManager.list returns the names; an IOException stops
        // loading but keeps the bitmaps already decoded.
        try {
            String[] paths = getAssets().list("www/smart_home/scene_icon");
            for (String path : paths) {
                InputStream is = getAssets().open(
                        "www/smart_home/scene_icon/" + path);
                try {
                    // The stream is closed in finally whether or not decoding throws.
                    preIcons.add(BitmapFactory.decodeStream(is));
                } finally {
                    is.close();
                }
            }
        } catch (IOException e) {
            Logger.error(TAG, "", e);
        }
    }

    @Override
    protected void onDestroy() {
        // Recycling frees each bitmap's pixel memory; the isRecycled check keeps a bitmap from
        // being recycled twice.
        if ((preIcons != null) && (!preIcons.isEmpty())) {
            for (Bitmap icon : preIcons) {
                if (!icon.isRecycled()) {
                    icon.recycle();
                }
            }
        }

        super.onDestroy();
    }

    private class SceneIconListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public SceneIconListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return preIcons.size();
        }

        @Override
        public Object getItem(int position) {
            return preIcons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View newConvertView;
            // A new item view is inflated on every call, with convertView not used.
            newConvertView = inflater.inflate(R.layout.pre_scene_icon_item,
                    null);
            ImageView iv = (ImageView) newConvertView
                    .findViewById(R.id.scene_icon_item);
            iv.setImageBitmap(preIcons.get(position));
            return newConvertView;
        }

    }
}
