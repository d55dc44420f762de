/*
 * Runs scanTask on the activity's Handler while the activity is resumed; each run takes one camera
 * preview frame and tries to decode a barcode in it with ZXing. A miss, including no frame being
 * ready, reposts the task after SCAN_INTERVAL milliseconds, while a hit sets RESULT_OK and
 * finishes, which ends the loop. onPause removes any pending run, and the cancel button finishes
 * with RESULT_CANCELED.
 */
package com.huawei.netopen.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.netopen.sc.R;

/**
 * 二维码扫描：不断从摄像头取预览帧并解码，识别成功后返回 "result"（内容）和 "format"（码制）。
 */
public class MyCaptureActivity extends Activity
{
    private static final long SCAN_INTERVAL = 500L;
    
    private final Handler handler = new Handler();
    
    private final MultiFormatReader reader = new MultiFormatReader();
    
    private CaptureCamera camera;
    
    private final Runnable scanTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (!decodeFrame())
            {
                // Only a miss reposts, so the loop stops once a code is found.
                handler.postDelayed(this, SCAN_INTERVAL);
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        camera = new CaptureCamera(this);
        findViewById(R.id.capture_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Posted rather than called, so the first attempt runs after onResume returns.
        handler.post(scanTask);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        handler.removeCallbacks(scanTask);
    }
    
    private boolean decodeFrame()
    {
        byte[] frame = camera.takePreviewFrame();
        if (frame == null)
        {
            return false;
        }
        int width = camera.getWidth();
        int height = camera.getHeight();
        // The whole frame is read as luminance from its first width × height bytes, with no crop
        // and no horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height,
            false);
        try
        {
            // decodeWithState throws NotFoundException when the frame holds no readable code.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            Intent intent = new Intent();
            intent.putExtra("result", result.getText());
            intent.putExtra("format", result.getBarcodeFormat().toString());
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        catch (NotFoundException e)
        {
            return false;
        }
        finally
        {
            // Reset after every attempt, hit or miss, so each frame is decoded from a clean reader
            // state.
            reader.reset();
        }
    }
}
