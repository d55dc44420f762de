package com.huawei.netopen.message;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class FaceUtils {
    private Context context;
    /**
     * 表情名称与图片id的映射
     */
    Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();

    public FaceUtils(Context context) {
        this.context = context;
    }

    /**
     * 返回表情名称与图片id的映射
     */
    public Map<String, Integer> getFaceMap() {
        // Returns the live map, so changes made by callers show up here.
        return mFaceMap;
    }
}
