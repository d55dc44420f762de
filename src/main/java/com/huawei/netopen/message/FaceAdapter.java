/*
 * Adapter for one page of a face-image grid. The constructor builds FaceUtils, loads its map and
 * copies the map's values into faceList in iteration order. getView then maps each cell to
 * faceList by page offset, and the final cell always shows a delete icon.
 */
package com.huawei.netopen.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表情的适配器
 */
public class FaceAdapter extends BaseAdapter {
    private int currentPage = 0;

    private List<Integer> faceList = new ArrayList<Integer>();

    private LayoutInflater mInflater;

    private Map<String, Integer> faceMap;

    private FaceUtils mFaceUtils;

    private Context context;

    public FaceAdapter(Context context, int currentPage) {
        this.currentPage = currentPage;
        mInflater = LayoutInflater.from(context);
        this.context = context;
        initData();
    }

    /**
     * 功能: 初始化表情数据<br>
     */
    private void initData() {
        mFaceUtils = new FaceUtils(this.context);
        mFaceUtils.initFaceMap();
        faceMap = mFaceUtils.getFaceMap();
      

        for (Map.Entry<String, Integer> entry : faceMap.entrySet()) {
            faceList.add(entry.getValue());
        }
    }

    @Override
    public int getCount() {
        // Always 21 cells: positions 0 to 19 are faces and position 20 is the delete key.
        return 21;
    }

    @Override
    public Object getItem(int position) {
        return faceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

   

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh view on every call; convertView is never reused.
        View view = mInflater.inflate(R.layout.grid_item_face, null);
        ImageView mImageView = (ImageView) view.findViewById(R.id.face_iv);
        if (position == 20) {
            mImageView.setImageResource(R.drawable.emotion_del_down);
        } else {
            // Example: page 2, position 5 gives index 45; an index of 101 or more gets no image,
            // so later pages may end in blank cells.
            int index = currentPage * 20 + position;
            if (index < 101) {
                mImageView.setImageResource(faceList.get(index));
            } else {
                mImageView.setImageDrawable(null);
            }
        }

        return view;
    }
}
