/*
 * Builds an ordered map from face tokens to drawable ids looked up by name at runtime. initFaceMap
 * must run before getFaceMap returns any entries, and a drawable name with no resource maps to 0.
 */
package com.huawei.netopen.message;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Locale;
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
     * 表情个数：表情页每页 20 个，共 101 个
     */
    private static final int FACE_COUNT = 101;

    /**
     * 填充表情映射：名称 "[f000]" 至 "[f100]" 对应图片 face000 至 face100
     */
    public void initFaceMap() {
        for (int i = 0; i < FACE_COUNT; i++) {
            // Pads the index to three digits: 7 gives "[f007]" and "face007".
            String index = String.format(Locale.ENGLISH, "%03d", i);
            mFaceMap.put("[f" + index + "]", context.getResources().getIdentifier("face" + index, "drawable",
                    context.getPackageName()));
        }
    }

    /**
     * 返回表情名称与图片id的映射
     */
    public Map<String, Integer> getFaceMap() {
        return mFaceMap;
    }
}
