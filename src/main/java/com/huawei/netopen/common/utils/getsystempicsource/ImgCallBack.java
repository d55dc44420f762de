/*
 * Receives a loaded bitmap with its target ImageView, on the main thread.
 */
package com.huawei.netopen.common.utils.getsystempicsource;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * imageview异步加载的回调函数
 */
public interface ImgCallBack {
    
    void resultImgCall(ImageView img, Bitmap bitmap);
    
}
