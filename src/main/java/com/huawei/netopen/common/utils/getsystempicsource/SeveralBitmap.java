/*
 * Holds a list of bitmaps that starts empty; the field is public, and the setter stores the
 * caller's list itself.
 */
package com.huawei.netopen.common.utils.getsystempicsource;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class SeveralBitmap {
    // 定义一个用于封装bitmap的容器
    public List<Bitmap> bitList;
    
    public SeveralBitmap() {
        bitList = new ArrayList<Bitmap>();
    }
    
    public List<Bitmap> getBitList() {
        return bitList;
    }
    
    public void setBitList(List<Bitmap> _bitList) {
        this.bitList = _bitList;
    }
    
}
