/*
 * Stand-in for the phone's camera (a device): it hands the QR scanner one preview frame, the Y
 * (luminance) plane that a real camera's preview callback delivers. The frame is read from a
 * grey-scale PGM file (P5: "P5 <width> <height> 255" then width*height bytes) at
 * <files dir>/camera/preview.pgm; with no file there the camera shows nothing.
 */
package com.huawei.netopen.main;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CaptureCamera
{
    private final File frameFile;
    
    private int width;
    
    private int height;
    
    public CaptureCamera(Context context)
    {
        frameFile = new File(new File(context.getFilesDir(), "camera"), "preview.pgm");
    }
    
    /**
     * @return the Y plane of the current frame (width*height bytes), or null if the camera shows nothing
     */
    public byte[] takePreviewFrame()
    {
        if (!frameFile.isFile())
        {
            return null;
        }
        try (InputStream in = new FileInputStream(frameFile))
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;)
            {
                out.write(buf, 0, n);
            }
            return parsePgm(out.toByteArray());
        }
        catch (IOException e)
        {
            return null;
        }
    }
    
    private byte[] parsePgm(byte[] data)
    {
        // header: four white-space separated tokens "P5", width, height, maxval, then one white space
        String[] tokens = new String[4];
        int pos = 0;
        for (int t = 0; t < 4; t++)
        {
            while (pos < data.length && Character.isWhitespace(data[pos]))
            {
                pos++;
            }
            int start = pos;
            while (pos < data.length && !Character.isWhitespace(data[pos]))
            {
                pos++;
            }
            tokens[t] = new String(data, start, pos - start);
        }
        pos++;
        if (!"P5".equals(tokens[0]))
        {
            return null;
        }
        width = Integer.parseInt(tokens[1]);
        height = Integer.parseInt(tokens[2]);
        if (data.length - pos < width * height)
        {
            return null;
        }
        byte[] frame = new byte[width * height];
        System.arraycopy(data, pos, frame, 0, frame.length);
        return frame;
    }
    
    public int getWidth()
    {
        return width;
    }
    
    public int getHeight()
    {
        return height;
    }
}
