/*
 * Runs a TCP server on the port held in the plugin auto-upload context, letting an allowed client
 * either clear a plugin folder or write one file under the plugin directory. start() opens the
 * ServerSocket and launches a single accept loop, which hands each connection to a fixed pool of
 * ten UploadThread workers. stop() clears the running flag and closes the socket, which ends that
 * loop. Each worker checks the peer address against the context's client list and reads a
 * 1024-byte header of semicolon-separated key=value pairs. It then performs the action, writes a
 * short text result back and closes its input stream.
 */
package com.huawei.netopen.morefind.appdebug;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.plugin.PluginUtils;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.utils.SafeText;
import com.huawei.netopen.common.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件上传服务
 * 
 */
// CHECKSTYLE:OFF
public class FileUploadServer
{
    // CHECKSTYLE:ON
    private static final String TAG = FileUploadServer.class.getName();
    
    /**
     * Fixed length of the request header. The worker reads exactly this many bytes before parsing,
     * and any file body follows directly after them.
     */
    public static final int HEAD_SIZE = 1024;
    
    private ServerSocket ss;
    
    /**
     * Read by the accept loop on its own thread. stop() sets it false so the loop ends after the
     * next accept() returns or throws.
     */
    private boolean running = true;
    
    public boolean isRunning()
    {
        // Counts as running only while a socket exists, the flag is set and the socket is still
        // open.
        return this.ss != null && this.running && !this.ss.isClosed() && !this.ss.isClosed();
    }
    
    // 启动服务
    public void start()
    {
        // At most ten uploads run at once; connections accepted beyond that wait in the pool's
        // queue.
        final ExecutorService threadpool = Executors.newFixedThreadPool(10);
        try
        {
            // Binds to the port stored in the shared context, so the manager must set the port
            // before this call.
            this.ss = new ServerSocket(PluginAutoUploadManager.getInstance().getPluginContext().getAppPort());
            this.running = true;
            Logger.info(TAG, "FileUPloadServer \t ServerSocket started");
        }
        catch (IOException e1)
        {
            Logger.error(TAG, "FileUPloadServer \t new ServerSocket() \t ioexception");
            // 端口被占用等情况下没有可接受连接的ServerSocket，不启动接收线程
            return;
        }
        // The accept loop runs on its own thread so that start() returns at once.
        new Thread()
        {
            public void run()
            {
                Logger.info(TAG, "FileUPloadServer \t ss.accept");
                while (FileUploadServer.this.running)
                {
                    try
                    {
                        // accept() blocks until a client connects. After stop() closes the socket
                        // it throws; the error is logged, and the loop then sees running as false
                        // and exits.
                        threadpool.execute(new UploadThread(FileUploadServer.this.ss.accept()));
                    }
                    catch (IOException e)
                    {
                        Logger.error(TAG, "FileUPloadServer \t ss.accept \t ioexception");
                    }
                    
                }
            }
        }.start();
    }
    
    /**
     * Closing the socket is what unblocks the pending accept() in the loop thread.
     */
    public void stop()
    {
        this.running = false;
        if (this.ss != null)
        {
            try
            {
                this.ss.close();
            }
            catch (IOException e)
            {
                Logger.error(TAG, "");
            }
        }
        
    }
    
    // 负责处理文件上传的线程
    private static class UploadThread implements Runnable
    {
        private Socket socket;
        
        UploadThread(Socket socket)
        {
            this.socket = socket;
        }
        
        /**
         * Splits a header like "action=upload;appDir=a;fileName=b;size=10" first on ';' and then
         * on '='. Pieces without '=' are dropped, text after a second '=' is lost, and a repeated
         * key keeps its last value.
         */
        private Map<String, String> parser(String info)
        {
            Logger.info(TAG, "FileUPloadServer \t parser(info = " + info + ")");
            Map<String, String> value = new HashMap<String, String>();
            String[] tems = info.split(";");
            for (String s : tems)
            {
                String[] kv = s.split("=");
                if (2 <= kv.length)
                {
                    value.put(kv[0], kv[1]);
                }
            }
            return value;
        }
        
        public void run()
        {
            InetSocketAddress isa = (InetSocketAddress)this.socket.getRemoteSocketAddress();
            Logger.info(TAG, "FileUPloadServer \t UploadThread.run() \t .getPluginContext().getClientIPs() = " + PluginAutoUploadManager.getInstance()
                    .getPluginContext()
                    .getClientIPs());
            Logger.info(TAG, "FileUPloadServer \t UploadThread.run() \t isa.getAddress().getHostAddress() = " + isa.getAddress().getHostAddress());
            // A request is handled only if the peer's textual host address exactly matches an
            // entry in the context's client list. Any other peer gets an error reply and none of
            // its bytes are read.
            if (PluginAutoUploadManager.getInstance().getPluginContext().getClientIPs().contains(isa.getAddress().getHostAddress()))
            {
                // Defaults to failure. Every early return below still passes through the finally
                // block, which sends whatever this holds.
                String result = "failed";
                BufferedInputStream bis = null;
                try
                {
                    bis = new BufferedInputStream(this.socket.getInputStream());
                    byte[] info = new byte[HEAD_SIZE];
                    
                    int head_left = HEAD_SIZE;
                    int readed = 0;
                    // read may return fewer bytes than asked, so the buffer is filled at offset
                    // HEAD_SIZE - head_left until all 1024 bytes arrive. Example: reads of 600 and
                    // then 424 bytes take head_left from 424 to 0.
                    while ((readed = bis.read(info, HEAD_SIZE - head_left, head_left)) != -1)
                    {
                        head_left -= readed;
                        if (head_left == 0)
                        {
                            break;
                        }
                    }
                    // 报文头未读完整时连接已结束
                    if (readed == -1)
                    {
                        result = "failed,unkown action.";
                        return;
                    }
                    // Unfilled header bytes are zero, and trim() strips them because it removes
                    // every char up to and including space.
                    String cmdInfo = new String(info, "UTF-8").trim();
                    Map<String, String> value = parser(cmdInfo);
                    
                    String action = value.get("action");
                    if ("clear".equals(action))
                    {
                        result = this.clear(value.get("appDir"));
                    }
                    else if ("upload".equals(action))
                    {
                        // appDir and fileName come directly from the header; a missing key turns
                        // into the text "null" in the path.
                        String filePath = PluginManager.getPluginDir() + File.separator + value.get("appDir") + File.separator + value.get("fileName");
                        String desPath = SafeText.safePath(filePath);
                        File file = new File(desPath);
                        // Canonical paths resolve ".." and links, so the write goes ahead only
                        // when the target stays inside the plugin directory.
                        if (!isInsidePluginDir(file))
                        {
                            result = "failed";
                            return;
                        }
                        // An existing file is deleted so the new content replaces it; otherwise
                        // any missing parent folders are created.
                        if (file.exists())
                        {
                            
                            Logger.info(TAG, "FileUPloadServer \t delete file{" + value.get("fileName") + "} = " + file.delete());
                        }
                        else
                        {
                            File parent = file.getParentFile();
                            if (parent != null && !parent.exists())
                            {
                                Logger.info(TAG, "FileUPloadServer \t UploadThread.run() \t parent{" + value.get("fileName") + "}.mkdirs() = "
                                        + parent.mkdirs());
                            }
                        }
                        
                        // A size of zero or less creates an empty file and reads no body. The
                        // result is success only if createNewFile reports that it made the file.
                        long size = Integer.parseInt((value.get("size")));
                        if (size <= 0)
                        {
                            if (file.createNewFile())
                            {
                                result = "success";
                            }
                            return;
                        }
                        
                        BufferedOutputStream bos = null;
                        FileOutputStream fos = null;
                        boolean complete = false;
                        try
                        {
                            try
                            {
                                fos = new FileOutputStream(file);
                                bos = new BufferedOutputStream(fos);
                                byte[] buf = new byte[1024];
                                long csize = 0;
                                // Copies the body in 1024-byte chunks until the declared size is
                                // reached or the peer closes. Example: for size 1500, chunks of
                                // 1024 and then 476 bring csize to 1500 and the loop stops.
                                while (-1 != (readed = bis.read(buf)))
                                {
                                    bos.write(buf, 0, readed);
                                    bos.flush();
                                    csize += readed;
                                    if (csize >= size)
                                    {
                                        Logger.debug(TAG, "size:" + (csize == size));
                                        break;
                                    }
                                }
                                
                                bos.flush();
                                // Any file name containing hw_plugin_public.js is also passed to
                                // PluginUtils.copyPublicJs with its written path.
                                if (!StringUtils.isEmpty(value.get("fileName")) && value.get("fileName").contains("hw_plugin_public.js"))
                                {
                                    PluginUtils.copyPublicJs(desPath);
                                }
                                // Stays false if the peer closed before the declared size arrived
                                // or if a write threw.
                                complete = csize >= size;
                            }
                            catch (IOException e)
                            {
                                Logger.error(TAG, "");
                            }
                        }
                        finally
                        {
                            // The buffered stream is closed before the file stream it wraps.
                            FileUtil.closeIoStream(bos);
                            FileUtil.closeIoStream(fos);
                        }
                        
                        // 写入出错或连接在声明的大小收完之前结束时，上传失败
                        if (complete && file.exists())
                        {
                            result = "success";
                        }
                    }
                    else
                    {
                        result = "failed,unkown action.";
                    }
                    
                }
                catch (IOException e)
                {
                    Logger.error(TAG, "");
                }
                finally
                {
                    // Runs on every path through the try, including early returns and I/O errors,
                    // so each handled request gets one reply attempt before the stream closes.
                    sendResonse(result);
                    if (bis != null)
                    {
                        try
                        {
                            bis.close();
                        }
                        catch (IOException e)
                        {
                            Logger.error(TAG, "");
                        }
                    }
                }
            }
            else
            {
                try
                {
                    sendResonse("failed, Invalid request ip address.");
                }
                catch (Exception e)
                {
                    Logger.error(TAG, "", e);
                }
                
            }
            
        }
        
        /**
         * Compares canonical paths and adds a trailing separator to the base, so a sibling such as
         * "plugins2" does not count as inside "plugins". The base directory itself does count as
         * inside.
         */
        private static boolean isInsidePluginDir(File file) throws IOException
        {
            String base = new File(PluginManager.getPluginDir()).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        }
        
        /**
         * Writes the UTF-8 bytes of the result with no length prefix or line end. Nothing is sent
         * if the socket is not connected, and failures are only logged.
         */
        private void sendResonse(String result)
        {
            try
            {
                if (this.socket != null && socket.isConnected())
                {
                    socket.getOutputStream().write(result.getBytes("UTF-8"));
                    socket.getOutputStream().flush();
                }
                
            }
            catch (UnsupportedEncodingException e)
            {
                Logger.error(TAG, "", e);
            }
            catch (IOException e)
            {
                Logger.error(TAG, "");
            }
        }
        
        /**
         * Deletes the named folder under the plugin directory after the same inside check used for
         * uploads, then reports success only when no entries remain.
         */
        public String clear(String pluginDir)
        {
            String filePath = PluginManager.getPluginDir() + File.separator + pluginDir;
            File file = new File(SafeText.safePath(filePath));
            try
            {
                if (!isInsidePluginDir(file))
                {
                    return "failed";
                }
            }
            catch (IOException e)
            {
                Logger.error(TAG, "");
                return "failed";
            }
            if (file.exists())
            {
                FileUtil.deleteFile(file);
            }
            
            // listFiles gives null when the path is gone or is not a directory, and that counts as
            // success. Any remaining entry means the delete did not finish.
            File[] sub = file.listFiles();
            
            if (sub != null && 0 != sub.length)
            {
                return "failed";
            }
            else
            {
                return "success";
            }
            
        }
    }
}
