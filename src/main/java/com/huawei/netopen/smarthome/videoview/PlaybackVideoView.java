/*
 * Plays a stream in a SurfaceView by passing a url to native player methods and drawing decoded
 * frames from a shared bitmap, scaled to the screen size. surfaceCreated or play sets the playing
 * flag and runs InitPlayerTask on a background thread. That task initialises the native player
 * with up to three attempts and then calls videoPlayer with frameBitmap and a RenderTask.
 * RenderTask letterboxes the current bitmap onto the surface, or paints black once playing is
 * false. Failures are reported through displayCallback.playHandle(2). stopPlay tears down the
 * native player, the audio track and the bitmap.
 */
package com.huawei.netopen.smarthome.videoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.utils.ThreadUtils;

@SuppressLint("ViewConstructor")
public class PlaybackVideoView extends SurfaceView implements SurfaceHolder.Callback
{
    private static final String TAG = PlaybackVideoView.class.getName();
    
    public static final String CURRENT_PLAY_TIME = "currentTime";
    
    public static final String TOTAL_PLAY_TIME = "totalTime";
    
    /**
     * Filled from the default display in the constructor; RenderTask scales frames to the screen,
     * not to this view's own size.
     */
    private int screenWidth = 0;
    
    private int screenHeight = 0;
    
    private AudioTrack audioTrack;
    
    private SurfaceHolder surfaceHolder = getHolder();
    
    /**
     * Frame buffer handed to videoPlayer and drawn by RenderTask. It starts at 384x288, is
     * replaced by setBitmapSize, and becomes null after stopPlay.
     */
    private Bitmap frameBitmap;
    
    private String url;
    
    private VideoDisplayCallback displayCallback;
    
    /**
     * Reused for every frame and reset before each draw.
     */
    private Matrix drawMatrix;
    
    //是否开始播放
    private boolean playing;
    
    //获取当前url
    public String getUrl()
    {
        return url;
    }
    
    public void setUrl(String url)
    {
        this.url = url;
    }
    
    //设置回调函数并初始化音频
    public PlaybackVideoView(Context context, VideoDisplayCallback videoDisplayCallback, String url)
    {
        super(context);
        surfaceHolder.addCallback(this);
        displayCallback = videoDisplayCallback;
        drawMatrix = new Matrix();
        frameBitmap = Bitmap.createBitmap(384, 288, Bitmap.Config.ARGB_8888);
        setUrl(url);
        // 初始化audio
        int bufferSize = AudioTrack.getMinBufferSize(44100,
            AudioFormat.CHANNEL_CONFIGURATION_STEREO,
            AudioFormat.ENCODING_PCM_16BIT);
        // Streaming track for 44.1 kHz stereo 16-bit PCM with twice the minimum buffer. It is
        // started at once and released only in stopPlay.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
            44100,
            AudioFormat.CHANNEL_CONFIGURATION_STEREO,
            AudioFormat.ENCODING_PCM_16BIT,
            bufferSize * 2,
            AudioTrack.MODE_STREAM);
        audioTrack.play();
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        this.screenWidth = width;
        this.screenHeight = height;
    }
    
    //判断系统性能是否支持
    static
    {
        // Runs once when the class loads, before any instance exists, and loads one pair of
        // libraries or the other depending on the isNeon result. If a library is missing, the
        // UnsatisfiedLinkError propagates and the class fails to initialise.
        NativeTester nativeTester = new NativeTester();
        if (nativeTester.isNeon())
        {
            Logger.info(TAG, "loadLibrary neon");
            System.loadLibrary("ffmpeg_neon");
            System.loadLibrary("rtspclient_neon");
        }
        else
        {
            Logger.info(TAG, "loadLibrary ffmpeg");
            System.loadLibrary("ffmpeg");
            System.loadLibrary("rtspclient");
        }
    }
    
    //视频播放初始化
    public native int initialPlayer(String url);
    
    public native void videoPlayer(Bitmap frameBitmap, Runnable task);
    
    //暂停
    public native void setPlayPause(boolean isPause);
    
    //设置播放速率
    public native void setPlayRate(int playRate, long decodeFrames);
    
    //设置播放时间
    public native void setPlayTime(long currentTime);
    
    //销毁
    public native void destoryPlayer();
    
    //返回字符串
    public native String getFileName();
    
    @Override
    //pixformat改变
    public void surfaceChanged(SurfaceHolder holder, int pixformat, int width, int height)
    {
        Logger.info(TAG, "holder=" + holder + "; format:" + pixformat);
        Logger.info(TAG, "width=" + width + "; height:" + height);
    }
    
    @Override
    //holder创建
    public void surfaceCreated(SurfaceHolder holder)
    {
        Logger.info(TAG, "surfaceCreated");
        // The flag is set before the task is queued, so InitPlayerTask sees true when it checks
        // it.
        this.playing = true;
        ThreadUtils.execute(new InitPlayerTask());
    }
    
    @Override
    //holder销毁
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Only clears the flag: later RenderTask runs paint black, and an InitPlayerTask that has
        // not yet reached videoPlayer reports failure instead.
        this.playing = false;
    }
    
    //开始播放
    public void play()
    {
        // Duplicate calls while playing is true are ignored, so only one InitPlayerTask is started
        // per play session.
        if (!this.playing)
        {
            Logger.info(TAG, "play has stop, start play!");
            this.playing = true;
            ThreadUtils.execute(new InitPlayerTask());
        }
    }
    
    //停止播放
    public void stopPlay()
    {
        Logger.error(TAG, "stop play is call");
        this.destoryPlayer();
        this.playing = false;
        if (null != audioTrack)
        {
            audioTrack.release();
        }
        // Setting the field to null makes later RenderTask runs only log, and makes a later
        // InitPlayerTask report code 2 unless setBitmapSize is called first.
        if (null != frameBitmap && !frameBitmap.isRecycled())
        {
            Logger.info(TAG, "free bitmap");
            frameBitmap.recycle();
            frameBitmap = null;
        }
    }
    
    //设置bitmap尺寸
    public void setBitmapSize(int capWidth, int capHeight)
    {
        // Rejects a zero dimension and keeps the previous bitmap.
        if (capWidth != 0 && capHeight != 0)
        {
            frameBitmap = Bitmap.createBitmap(capWidth, capHeight, Bitmap.Config.ARGB_8888);
        }
        else
        {
            Logger.error(TAG, "error:width == 0 || height == 0");
        }
    }
    
    final class InitPlayerTask implements Runnable
    {
        
        @SuppressLint("NewApi")
        @Override
        public final void run()
        {
            // Allows three initialPlayer calls in all: if all three fail, try_time ends at 3 and
            // returnCode is still negative.
            int try_time = 1;
            //返回的是初始化播放值
            int returnCode = initialPlayer(url);
            while (returnCode < 0 && try_time < 3)
            {
                Logger.info(TAG, "initialWithUrl, returnCode error:" + returnCode + ", try_time = " + try_time);
                returnCode = initialPlayer(url);
                try_time++;
            }
            if (returnCode >= 0)
            {
                // Playback also fails with code 2 if the bitmap was freed or playing was cleared
                // while initialisation was running.
                if (null != frameBitmap && playing)
                {
                    videoPlayer(frameBitmap, new RenderTask());
                }
                else
                {
                    Logger.error("bitmap ", " null!");
                    playing = false;
                    if (null != displayCallback)
                    {
                        displayCallback.playHandle(2);
                    }
                }
            }
            else
            {
                playing = false;
                if (null != displayCallback)
                {
                    displayCallback.playHandle(2);
                }
            }
        }
    }
    
    private final class RenderTask implements Runnable
    {
        
        @Override
        public final void run()
        {
            if (null != frameBitmap)
            {
                // Locks the whole surface; the result is null when no surface is available.
                Canvas cavas = surfaceHolder.lockCanvas(null);
                if (cavas != null)
                {
                    // Once playback has stopped, the frame is replaced by a black fill and posted
                    // immediately.
                    if (!playing)
                    {
                        cavas.drawColor(Color.BLACK);
                        surfaceHolder.unlockCanvasAndPost(cavas);
                        return;
                    }
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setStyle(Style.FILL);
                    float scale = 1f;
                    
                    float toX = 0;
                    
                    float toY = 0f;
                    int bitmapW = frameBitmap.getWidth();
                    int bitmapH = frameBitmap.getHeight();
                    
                    drawMatrix.reset();
                    
                    // Compares aspect ratios by cross-multiplying instead of dividing. For a
                    // 1080x1920 screen and a 384x288 frame, 737280 > 311040, so the frame fits the
                    // width: scale 2.8125, height 810, toY (1920 - 810) / 2 = 555.
                    if (screenHeight * bitmapW > screenWidth * bitmapH)
                    {
                        // 适应宽度, 填充上下
                        scale = (float) screenWidth / bitmapW;
                        toY = (screenHeight - (float) screenWidth * bitmapH / bitmapW) / 2;
                        drawMatrix.postScale(scale, scale);
                        drawMatrix.postTranslate(toX, toY);
                        
                    }
                    else
                    {
                        // 适应长度, 填充两侧
                        scale = (float) screenHeight / bitmapH;
                        // For a 1920x1080 screen the frame fits the height: scale 1080/288 = 3.75,
                        // width 1440, toX (1920 - 1440) / 2 = 240.
                        toX = (screenWidth - (float) screenHeight * bitmapW / bitmapH) / 2;
                        drawMatrix.postScale(scale, scale);
                        drawMatrix.postTranslate(toX, toY);
                        
                    }
                    cavas.drawBitmap(frameBitmap, drawMatrix, paint);
                }
                else
                {
                    Logger.info(TAG, "play over?! cavas is null!");
                }
                
                // Posts only a canvas that was actually locked.
                if (cavas != null)
                {
                    surfaceHolder.unlockCanvasAndPost(cavas);
                }
            }
            else
            {
                Logger.info(TAG, "play over,bitmap is null,cloase thread!");
            }
        }
    }
    
}
