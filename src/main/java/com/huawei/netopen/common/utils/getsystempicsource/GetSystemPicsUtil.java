/*
 * Reads image paths from the external media store and turns them into flat lists, per-folder
 * groups or album maps. It also decodes files or content URIs into downsampled, square-cropped and
 * resized bitmaps. listAlldir is the single source of paths, and each grouping method calls it
 * again, so every call runs a fresh query. Decoding takes two passes: a bounds-only pass fills the
 * size fields, then a real decode uses a sample size picked from them. Thumbnails are made off the
 * main thread by the inner task, which uses the constructor's width and hands the bitmap to an
 * ImgCallBack; tasks started through imgExcute1 are kept so cancelTask can stop them.
 */
package com.huawei.netopen.common.utils.getsystempicsource;

import com.huawei.netopen.common.entity.FileInfo;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.BitmapUtil;
import com.huawei.netopen.common.utils.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 其次就是加載圖片時要以線程的方式進行，不能够阻塞線程，否則影響到用戶體驗
 * 开一个异步的加载图片資源
 * 先获得设备sd卡內的所有路徑
 */
public class GetSystemPicsUtil {
    
    private static final String TAG = GetSystemPicsUtil.class.getName();
    
    /**
     * Gives access to the content resolver for the media store query in listAlldir and for the Uri
     * decode.
     */
    Context context;
    /**
     * Target side in pixels for thumbnails made by LoadBitAsynk, read on the background thread
     * when it calls getPathBitmap1.
     */
    int width;
    
    /**
     * Holds the tasks started by imgExcute1 so cancelTask can cancel them; nothing in this class
     * removes entries, so the list grows with each call.
     */
    private List<LoadBitAsynk> listTask;
    
    public GetSystemPicsUtil(Context _context, int _width) {
        this.context = _context;
        this.width = _width;
        listTask = new ArrayList<LoadBitAsynk>();
    }
    
    /**
     * 得到系統圖片《包含所以文件夾裡的圖片》
     *
     */
    public List<String> listAlldir() {
        // The intent is built only to read back EXTERNAL_CONTENT_URI as its data; it is never
        // started.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Uri uri = intent.getData();
        List<String> list = new ArrayList<String>();
        String[] proj = {MediaStore.Images.Media.DATA};
        // Only the DATA column is requested, so column 0 below is the file path; a null cursor
        // yields an empty list.
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        
        if (cursor != null) {
            boolean hasNext = cursor.moveToFirst();
            while (hasNext) {
                String path = cursor.getString(0);
                File file = new File(path);
                // Rows whose file no longer exists on disk are skipped, so the result can be
                // shorter than the media store row count.
                if (file.exists()) {
                    list.add(file.getAbsolutePath());
                }
                hasNext = cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }
    
    /**
     * 系统中全部图片，均未选中
     */
    public List<FileInfo> localImgFileList() {
        List<FileInfo> data = new ArrayList<FileInfo>();
        for (String path : listAlldir()) {
            // Each entry starts unselected and takes the file's last path segment as its name.
            data.add(new FileInfo(new File(path).getName(), path, false));
        }
        return data;
    }
    
    /**
     * 获得系統資料夾路徑和資料夾圖片
     */
    public List<FileTraversal> imgFileList() {
        List<FileTraversal> data = new ArrayList<FileTraversal>();
        
        List<String> allimglist = listAlldir();
        
        // The HashSet drops duplicate folder names, so folder order in the result is unspecified.
        // Images from different directories that share a parent name, such as two folders called
        // Camera, end up in one entry.
        Set<String> parentFolderSet = new HashSet<String>();
        
        for (int i = 0; i < allimglist.size(); i++) {
            String imagePath = allimglist.get(i);
            parentFolderSet.add(getfileinfo(imagePath));
            
        }
        Iterator<String> iter = parentFolderSet.iterator();
        while (iter.hasNext()) {
            FileTraversal ftl = new FileTraversal();
            ftl.setFileNames(iter.next());
            data.add(ftl);
        }
        
        //将每个资料夾下的图片路径放在每个资料夾中
        
        for (int i = 0; i < data.size(); i++) {
            for (int j = 0; j < allimglist.size(); j++) {
                
                // Every path is compared against every folder, so the cost is folders times
                // images; each path joins the folder whose name equals its parent name.
                if (data.get(i).getFileNames().equals(getfileinfo(allimglist.get(j)))) {
                    data.get(i).getFilecontent().add(allimglist.get(j));
                }
            }
        }
        
        return data;
        
    }
    
    // Bitmap scale之后返回
    public static Bitmap getPathBitmap1(String imageFilePath, int dw) throws FileNotFoundException {
        
        // Yields a top-left square of the downsampled image, or null when the file has no readable
        // size or decoding fails.
        Bitmap pic = getPathBitmapScaleStart(imageFilePath, dw, dw);
        if (pic == null) {
            return null;
        }
        
        int width = pic.getWidth();
        int height = pic.getHeight();
        // These factors stretch the square to exactly dw by dw; for example, a 375 pixel square
        // with dw 200 gives 200/375, about 0.533, on both axes.
        float widScale = (float) dw / width;
        float heightScale = (float) dw / height;
        
        Matrix matrix = new Matrix();
        matrix.postScale(widScale, heightScale);
        
        Bitmap cp = Bitmap.createBitmap(pic, 0, 0, width, height, matrix, true);
        return BitmapUtil.compressBitmap(cp);
    }
    
    // Bitmap scale之后返回
    public static Bitmap getPathBitmap2(String imageFilePath, int dw, int dh) throws FileNotFoundException {
        
        // dw serves as both target sides for downsampling, and the decoded bitmap is then
        // stretched to dw by dh regardless of its aspect ratio.
        Bitmap pic = getPathBitmap(imageFilePath, dw, dw);
        if (pic == null) {
            return null;
        }
        
        int width = pic.getWidth();
        int height = pic.getHeight();
        Logger.debug("width", Integer.toString(width));
        Logger.debug("height", Integer.toString(height));
        
        float widScale = (float) dw / width;
        float heightScale = (float) dh / height;
        
        Matrix matrix = new Matrix();
        matrix.postScale(widScale, heightScale);
        
        Bitmap bit = Bitmap.createBitmap(pic, 0, 0, width, height, matrix, true);
        
        return BitmapUtil.compressBitmap(bit);
    }
    
    // Bitmap scale之后返回
    public Bitmap getPathBitmap3(Bitmap pic, int dw) throws FileNotFoundException {
        
        // pic must be non-null; it is stretched to dw by dw without cropping, so a non-square
        // bitmap changes its proportions.
        int width = pic.getWidth();
        int height = pic.getHeight();
        Logger.debug("width", Integer.toString(width));
        Logger.debug("height", Integer.toString(height));
        
        float widScale = (float) dw / width;
        float heightScale = (float) dw / height;
        
        Matrix matrix = new Matrix();
        matrix.postScale(widScale, heightScale);
        
        Bitmap bit = Bitmap.createBitmap(pic, 0, 0, width, height, matrix, true);
        
        return BitmapUtil.compressBitmap(bit);
    }
    
    /**
     * 开始从uri转换bitmap
     *
     * @throws FileNotFoundException
     */
    public Bitmap getPathBitmap(Uri imageFilePath, int dw, int dh) throws FileNotFoundException {
        
        // 属性设置inJustDecodeBounds允许你在不为bitmap分配内存的情况下读取bitmap的维度信息和类型信息；
        // false为符合条件的位图为其像素数组分配内存
        // 加载的时候先读取bitmap对象的宽高，然后在根据他的宽度去适配要显示的大小
        BitmapFactory.Options op = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        op.inJustDecodeBounds = true;
        
        // The stream is opened twice because the bounds pass consumes it; a missing resource
        // throws FileNotFoundException here.
        InputStream in = context.getContentResolver().openInputStream(imageFilePath);
        try {
            BitmapFactory.decodeStream(in, null, op);
        } finally {
            closeQuietly(in);
        }
        
        // Ratios of source size to target size, rounded up; for example, 4000 by 3000 into 200 by
        // 200 gives 20 and 15.
        int w2 = (int) Math.ceil((float) op.outWidth / dw);
        
        int h2 = (int) Math.ceil((float) op.outHeight / dh);
        
        // 通过计算来控制编码的大小
        if (w2 > 1 && h2 > 1) {
            
            // Sampling happens only when both ratios exceed 1, and the larger one wins. In the
            // example that is 20, which the decoder rounds down to the power of two 16, about 250
            // pixels wide. With 300 by 100 into 200 by 200 the height ratio is 1, so the full
            // image is decoded.
            if (w2 > h2) {
                op.inSampleSize = w2;
            } else {
                op.inSampleSize = h2;
            }
        }
        // The second pass decodes pixels with the chosen sample size; it returns null if the
        // stream is not a decodable image.
        op.inJustDecodeBounds = false;
        in = context.getContentResolver().openInputStream(imageFilePath);
        try {
            return BitmapFactory.decodeStream(in, null, op);
        } finally {
            closeQuietly(in);
        }
        
    }
    
    /**
     * Logs an IOException instead of rethrowing it, so a close failure cannot replace the result
     * or exception of the caller's try block.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                Logger.error(TAG, "", e);
            }
        }
    }
    
    /**
     * 开始从绝对路徑转换bitmap
     *
     * @throws FileNotFoundException
     */
    public static Bitmap getPathBitmap(String imageFilePath, int dw, int dh) throws FileNotFoundException {
        
        // 属性设置inJustDecodeBounds允许你在不为bitmap分配内存的情况下读取bitmap的维度信息和类型信息；
        // false为符合条件的位图为其像素数组分配内存
        
        
        // 产生缩略图，有效的減少不必要的图片像素，效果不怎么好
        BitmapFactory.Options op = new BitmapFactory.Options();
        // Uses the same two-pass scheme and sample-size rule as the Uri overload, but reads the
        // file path directly.
        op.inJustDecodeBounds = true;
        
        // 加载的时候先读取bitmap对象的宽高，然后在根据他的宽度去适配要显示的大小
        BitmapFactory.decodeFile(imageFilePath, op);
        
        int w2 = (int) Math.ceil((float) op.outWidth / dw);
        
        int h2 = (int) Math.ceil((float) op.outHeight / dh);
        
        // 通过计算来控制编码的大小
        if (w2 > 1 && h2 > 1) {
            
            if (w2 > h2) {
                op.inSampleSize = w2;
            } else {
                op.inSampleSize = h2;
            }
        }
        op.inJustDecodeBounds = false;
        // pathPic 要解码的资源路徑；op控制位图最终应该如何解码的选项.
        return BitmapFactory.decodeFile(imageFilePath, op);
    }
    
    /**
     * 开始从绝对路徑转换bitmap 功能包含 decode、按比例采样解码
     */
    public static Bitmap getPathBitmapScaleStart(String imageFilePath, int dw, int dh) throws FileNotFoundException {

        // Returns a top-left square crop of a downsampled decode, or null when the bounds pass
        // finds no valid size or the decode fails.
        Bitmap ret = null;

        // 属性设置inJustDecodeBounds允许你在不为bitmap分配内存的情况下读取bitmap的维度信息和类型信息；
        // false为符合条件的位图为其像素数组分配内存

        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imageFilePath, op);

        // Check for valid dimensions
        if (op.outWidth <= 0 || op.outHeight <= 0) {
            // Non-positive bounds mean the file could not be read as an image.
            return ret;
        }

        // height not smaller than width
        if (op.outWidth <= op.outHeight) {
            // For a portrait or square source the sample size comes from the width ratio; 3000 by
            // 4000 into 200 by 200 gives ratios 15 and 20, so the sample size is 15.
            int w2 = (int) Math.ceil((float) op.outWidth / dw);

            int h2 = (int) Math.ceil((float) op.outHeight / dh);

            if (w2 > 1 && h2 > 1) {

                op.inSampleSize = w2;
            }

            op.inJustDecodeBounds = false;
            
            // After a full decode the out sizes hold the decoded bitmap's size. Sample size 15 is
            // rounded down to 8, giving 375 by 500, which is cropped to 375 by 375.
            ret = BitmapFactory.decodeFile(imageFilePath, op);
            if ((ret != null) && (op.outWidth >= 0) && (op.outHeight >= 0)) {
                // Height >= width: crop a square of the width's size from the top
                ret = Bitmap.createBitmap(ret, 0, 0, op.outWidth, op.outWidth);
            } else {
                ret = null; // set ret back to null
            }
        } else {
            
            // For a landscape source the height ratio is used instead; 4000 by 3000 picks 15,
            // decodes at 500 by 375 and crops a 375 square from the left.
            int w2 = (int) Math.ceil((float) op.outWidth / dw);

            int h2 = (int) Math.ceil((float) op.outHeight / dh);

            if (w2 > 1 && h2 > 1) {

                op.inSampleSize = h2;
            }

            op.inJustDecodeBounds = false;
            ret = BitmapFactory.decodeFile(imageFilePath, op);

            if ((ret != null) && (op.outWidth >= 0) && (op.outHeight >= 0)) {
                // Width > height: crop a square of the height's size from the left
                int cropDim = op.outHeight;

                // Keeps the crop side at least 1, since createBitmap rejects a zero size.
                if (op.outHeight < 1) {
                    cropDim = 1;
                }
                ret = Bitmap.createBitmap(ret, 0, 0, cropDim, cropDim);
            } else {
                ret = null; // set ret back to null
            }
        }

        return ret;

    }
    
    /**
     * Returns the second-to-last slash-separated segment: "/sdcard/DCIM/a.jpg" splits into "",
     * "sdcard", "DCIM", "a.jpg" and gives "DCIM", while a path with no slash gives null.
     */
    public String getfileinfo(String data) {
    
        String[] filename = data.split("/");
        if (filename.length >= 2) {
            return filename[filename.length - 2];
        }
        return null;
        
    }
    
    /**
     * 异步加载图片，结果通过回调返回
     */
    public void imgExcute(ImageView imageView, ImgCallBack icb, String... params) {
        
        // This task is not recorded, so cancelTask cannot stop it.
        LoadBitAsynk loadBitAsynk = new LoadBitAsynk(imageView, icb);
        
        loadBitAsynk.execute(params);
        
    }
    
    /**
     * 异步加载图片并记录任务，以便之后取消
     */
    public void imgExcute1(ImageView imageView, ImgCallBack icb, String... params) {
        
        LoadBitAsynk loadBitAsynk = new LoadBitAsynk(imageView, icb);
        
        // Recorded before execute so that cancelTask can reach it while it runs.
        listTask.add(loadBitAsynk);
        
        loadBitAsynk.execute(params);
        
    }
    
    /**
     * 取消已记录的加载任务
     */
    public void cancelTask() {
        
        if (!listTask.isEmpty()) {
            for (LoadBitAsynk item : listTask) {
                // cancel(true) may interrupt the worker thread, and a cancelled task skips
                // onPostExecute, so its callback never fires; tasks that already finished are
                // unaffected.
                item.cancel(true);
            }
        }
    }
    
    /**
     * 构造相册集合的map数据结构
     */
    private Map<String, FileTraversal> albumMap() {
        // Groups paths by FileUtil.getDeepestPathName. The first path for each key sets the
        // entry's folder through FileUtil.getParentPath, and later paths with that key are
        // appended in media store order.
        Map<String, FileTraversal> ret = new HashMap<String, FileTraversal>();
        
        List<String> allimglist = listAlldir();
        for (int i = 0; i < allimglist.size(); i++) {
            String fullName = allimglist.get(i);
            String fileFolderName = FileUtil.getDeepestPathName(fullName);
            FileTraversal aft = null;
            if (ret.containsKey(fileFolderName)) {
                aft = ret.get(fileFolderName);
            } else {
                aft = new FileTraversal();
                aft.setFileNames(fileFolderName);
                aft.setFileFolder(FileUtil.getParentPath(fullName));
                ret.put(fileFolderName, aft);
            }
            aft.getFilecontent().add(fullName);
        }
        return ret;
    }
    
    public List<String> getAlbumPictureList(String albumName) {
        // Rebuilds the whole map, re-querying the media store, on every call; returns null for an
        // unknown album, otherwise that entry's content list.
        Map<String, FileTraversal> map = albumMap();
        List<String> ret = null;
        if (map.containsKey(albumName)) {
            FileTraversal aft = map.get(albumName);
            ret = aft.getFilecontent();
        }
        return ret;
    }
    
    /**
     * 异步的加载图片的異步方法
     *
     */
    public class LoadBitAsynk extends AsyncTask<String, Integer, Bitmap> {
        
        /**
         * Held weakly so a pending task does not keep the view alive; it may be cleared by the
         * time the result arrives.
         */
        final WeakReference<ImageView> imgReference;
        
        ImgCallBack icb;
        
        public LoadBitAsynk(ImageView imageView, ImgCallBack _icb) {
            this.icb = _icb;
            imgReference = new WeakReference<ImageView>(imageView);
        }
        
        @Override
        protected Bitmap doInBackground(final String... params) {
            Bitmap bitmap = null;
            
            if (params != null) {
                try {
                    // Each path is decoded in turn, but only the last bitmap is kept and returned.
                    // If a FileNotFoundException is thrown, the loop ends and the previous path's
                    // bitmap, if any, is returned.
                    for (int i = 0; i < params.length; i++) {
                        // Reads the outer instance's width, so every task uses the size given to
                        // the constructor.
                        bitmap = getPathBitmap1(params[i], width);
                    }
                } catch (FileNotFoundException e) {
                    Logger.error(TAG, "", e);
                }
                
            }
            
            return bitmap;
        }
        
        // Called once the background activity has completed
        @Override
        protected void onPostExecute(Bitmap result) {
            // Here we are back in the main thread
            
            // 取得imageview的引用
            ImageView imageview = imgReference.get();
            
            // The callback runs on the main thread only for a non-null result, and the view passed
            // to it may be null if it was collected.
            if (result != null) {
                icb.resultImgCall(imageview, result);

            }
        }
        
    }
}
