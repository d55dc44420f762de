/*
 * Sends one length-prefixed UTF-8 request over a plain or TLS socket and returns the reply text.
 * sendNearRequest opens the socket, gets TLS sockets from initSSL (which sets up a TLS context
 * with the TM trust manager), writes a 4-byte big-endian length header followed by the payload,
 * then reads until the peer closes the stream. Because sendNearRequest is synchronized on the
 * class, only one request runs at a time across all callers.
 */
package com.huawei.netopen.common.util;

import com.huawei.netopen.common.utils.Util;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.X509TrustManager;

public final class TCPUtils
{
    private static final String className = TCPUtils.class.getName();

    private TCPUtils()
    {

    }

    /**
     * Returns the reply with its first four characters removed, "" for an empty reply or most I/O
     * errors, ErrorCode.ONT_SSL_FAILED on a TLS failure, and null when the TLS socket could not be
     * created.
     */
    public static synchronized String sendNearRequest(String ipAddress, int port, String content, boolean isSSL)
    {
        Socket socket = null;
        OutputStream os = null;
        InputStream is = null;
        String resp = "";
        if (isSSL)
        {
            socket = initSSL();
        }
        else
        {
            socket = new Socket();
        }

        // Only initSSL can produce null here; a plain Socket is always created.
        if (socket == null)
        {
            Logger.error(className, "SSLSocket socket is null");
            return null;
        }

        try
        {
            socket.setTcpNoDelay(true);
            socket.setReuseAddress(true);
            // Reads block for at most 20 s; closing lingers up to 5 s to send pending data.
            socket.setSoTimeout(20000);
            socket.setSoLinger(true, 5);
            socket.setSendBufferSize(1024);
            socket.setReceiveBufferSize(1024);
            socket.setKeepAlive(true);
            // The header holds the UTF-8 byte count, not the character count, in big-endian order:
            // a 3-byte payload gives 00 00 00 03, and 300 bytes gives 00 00 01 2C.
            int contentLen = content.getBytes("UTF-8").length;
            byte data[] = new byte[4];
            data[3] = (byte) (contentLen & 0xff);
            data[2] = (byte) ((contentLen >> 8) & 0xff);
            data[1] = (byte) ((contentLen >> 16) & 0xff);
            data[0] = (byte) (contentLen >>> 24);
            // The connect attempt gives up after 3000 ms.
            socket.connect(new InetSocketAddress(ipAddress, port), 3000);

            byte[] reqContent;
            reqContent = new byte[4 + content.getBytes("UTF-8").length];
            reqContent[0] = data[0];
            reqContent[1] = data[1];
            reqContent[2] = data[2];
            reqContent[3] = data[3];
            System.arraycopy(content.getBytes("UTF-8"), 0, reqContent, 4, content.getBytes("UTF-8").length);
            os = socket.getOutputStream();
            os.write(reqContent);
            is = socket.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int len;
            // Reads until end of stream, so the call returns only after the peer closes its side
            // or the 20 s read timeout fires.
            while ((len = is.read(buf)) != -1)
            {
                bos.write(buf, 0, len);
            }
            resp = new String(bos.toByteArray(), "UTF-8");
            if (StringUtils.isEmpty(resp))
            {
                return "";
            }
            // Drops the reply's 4-character header; this works on decoded characters, not on raw
            // bytes.
            resp = resp.substring(4);
            return resp;
        }
        catch (SSLException e)
        {
            // SSLException, SocketException and UnsupportedEncodingException are subclasses of
            // IOException, so they must be caught before the general IOException handler; only the
            // TLS case returns a distinct code.
            resp = ErrorCode.ONT_SSL_FAILED;
            Logger.error(className, "SSLException", e);
            return resp;
        }
        catch (SocketException e)
        {
            Logger.error(className, "SocketException", e);
            return resp;
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.error(className, "UnsupportedEncodingException", e);
            return resp;
        }
        catch (IOException e)
        {
            Logger.error(className, "", e);
            return resp;
        }
        finally
        {
            // Streams and socket are closed on every exit path, including the early returns above.
            Util.closeIoStream(is);
            Util.closeIoStream(os);
            Util.closeSocket(socket);
        }
    }

    /**
     * Creates an unconnected TLS socket that uses the TM trust manager.
     */
    public static Socket initSSL()
    {
        SSLContext ctx = null;
        Socket socket = null;
        try
        {
            // Passing null key managers means no client certificate is offered; TM is the only
            // trust manager and SecureRandom seeds the context.
            ctx = SSLContext.getInstance("TLS");
            X509TrustManager[] tm = {TM};
            ctx.init(null, tm, new SecureRandom());
            SocketFactory factory = ctx.getSocketFactory();
            socket = factory.createSocket();
        }
        catch (NoSuchAlgorithmException e)
        {
            Logger.error(className, "NoSuchAlgorithmException", e);
        }
        catch (KeyManagementException e)
        {
            Logger.error(className, "KeyManagementException", e);
        }
        catch (UnknownHostException e)
        {
            Logger.error(className, "UnknownHostException", e);
        }
        catch (IOException e)
        {
            Logger.error(className, "IOException", e);
        }

        // Unconnected socket, or null if the TLS setup failed; sendNearRequest treats null as an
        // error.
        return socket;
    }

    /**
     * Trust manager that accepts every client and server certificate.
     */
    public static final X509TrustManager TM = new X509TrustManager()
    {
        @Override
        public final void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType)
        {
        }

        @Override
        public final void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType)
        {
        }

        @Override
        public final X509Certificate[] getAcceptedIssuers()
        {
            return null;
        }
    };
}
