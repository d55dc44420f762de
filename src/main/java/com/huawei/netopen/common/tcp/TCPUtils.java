/*
 * Sends one length-prefixed UTF-8 request over plain TCP or TLS and returns the whole reply as a
 * string. Each send opens a new socket, applies the same options and a one-second connect timeout,
 * and writes the framed bytes. It then reads until the peer closes the stream and strips the
 * prefix in getResult. Every send method is static synchronized, so only one request runs at a
 * time across the class. I/O failures are logged and give an empty string, except that an
 * SSLException on the TLS path gives ErrorCode.ONT_SSL_FAILED.
 */
package com.huawei.netopen.common.tcp;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public final class TCPUtils {
	private static final String CLIENT_AGREEMENT = "TLS";

	private final static String TAG = TCPUtils.class.getName();

	/**
	 * The connect timeout in milliseconds for both send paths; the caller's timeout applies only
	 * to each read.
	 */
	private static final int CONNECT_TIMEOUT = 1000;

	private TCPUtils() {
	}

	public final static synchronized String sendTCPRequest(String ip,
			int port, String reqData, int timeout) {
		String respData = "";
		Socket socket = null;
		OutputStream out = null;
		InputStream in = null;
		try {
			socket = new Socket();
			socket.setTcpNoDelay(true);
			socket.setReuseAddress(true);
			socket.setSoTimeout(timeout); // 读取超时
			// With SO_LINGER on, close waits up to 5 seconds for unsent data.
			socket.setSoLinger(true, 5);
			socket.setSendBufferSize(1024);
			socket.setReceiveBufferSize(1024);
			socket.setKeepAlive(true);
			// 开始读取数据

			byte[] reqLength = int2byte(reqData.getBytes("UTF-8").length);

			socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
			byte[] data = new byte[4 + reqData.getBytes("UTF-8").length];
			data[0] = reqLength[0];
			data[1] = reqLength[1];
			data[2] = reqLength[2];
			data[3] = reqLength[3];
			System.arraycopy(reqData.getBytes("UTF-8"), 0, data, 4, reqData
					.getBytes("UTF-8").length);
			out = socket.getOutputStream();
			out.write(data);

			in = socket.getInputStream();

			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			// Reads until end of stream, so the call returns only when the peer closes its side. A
			// read that exceeds the timeout throws an IOException, and the bytes read so far are
			// dropped.
			int len = in.read(buffer);
			while (-1 != len) {
				bytesOut.write(buffer, 0, len);
				len = in.read(buffer);
			}

			respData = getResult(new String(bytesOut.toByteArray(), "UTF-8"));
		} catch (SocketException e) {
			Logger.error(TAG, "SocketException", e);
		} catch (UnsupportedEncodingException e) {
			Logger.error(TAG, "UnsupportedEncodingException", e);
		} catch (IOException e) {
			Logger.error(TAG, " IOException");
		} finally {
			FileUtil.closeIoStream(in);
			FileUtil.closeIoStream(out);
			Util.closeSocket(socket);
		}

		return respData;
	}

	public final static synchronized String sendSSLRequest(String ip, int port,
			String reqData, int timeout) {
		try {
			// Framing goes through TCPFixedPacket with a 4-byte header and no attachment, which
			// gives the same layout as sendTCPRequest.
			return sendSSLRequest(ip, port, new TCPFixedPacket(4, reqData).toBytes(), timeout);
		} catch (TCPFormatException e) {
			Logger.error(TAG, "TCPFormatException", e);
			return "";
		}
	}

	/**
	 * Sends a packet that is already framed (length, JSON and any attachment), as OntTransceiver
	 * builds it for the transfer port.
	 */
	public final static synchronized String sendSSLRequest(String ip, int port,
			byte[] data, int timeout) {
		String respData = "";
		Socket socket = null;
		OutputStream out = null;
		InputStream in = null;

		// initSSL returns either an unconnected socket or null; on null the send is skipped and an
		// empty string is returned.
		socket = initSSL();
		if (socket == null) {
			Logger.error(TAG, "SSLSocket socket is null");
		} else {
			try {

				socket.setTcpNoDelay(true);
				socket.setReuseAddress(true);
				socket.setSoTimeout(timeout); // 读取超时
				socket.setSoLinger(true, 5);
				socket.setSendBufferSize(1024);
				socket.setReceiveBufferSize(1024);
				socket.setKeepAlive(true);
				// 开始读取数据

				// 连接超时时间为1s
				SocketAddress socketAddress = new InetSocketAddress(ip, port);
				socket.connect(socketAddress, CONNECT_TIMEOUT);

				out = socket.getOutputStream();
				out.write(data);

				in = socket.getInputStream();

				ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
				byte[] buffer = new byte[512];
				int len = in.read(buffer);
				while (-1 != len) {
					bytesOut.write(buffer, 0, len);
					len = in.read(buffer);
				}
				respData = getResult(new String(bytesOut.toByteArray(), "UTF-8"));
			} catch (SSLException e) {
				// SSLException is caught before its superclass IOException, so TLS failures return
				// ONT_SSL_FAILED while other I/O errors keep the empty reply.
				respData = ErrorCode.ONT_SSL_FAILED;
				Logger.error(TAG, "SSLException", e);
			} catch (IOException e) {
				Logger.error(TAG, "", e);
			} finally {
				FileUtil.closeIoStream(in);
				FileUtil.closeIoStream(out);
				Util.closeSocket(socket);
			}
		}
		return respData;
	}

	private static String getResult(String result) {
		// Drops the first four characters of the decoded reply, where the length prefix sits. For
		// example, a prefix plus {"ok":1} returns {"ok":1}, and an empty reply returns "".
		if (StringUtils.isEmpty(result)) {
			return "";
		} else {
			result = result.substring(4);
		}
		return result;
	}

	/**
	 * 创建SSL连接通道
	 * 
	 * @return Socket
	 */
	public static Socket initSSL() {

		// Builds a TLS context with TCPUtils.TM as its trust manager and the default key managers,
		// then creates an unconnected socket from it; setup errors are logged and give null.
		Socket sslSocket = null;
		try {
			SSLContext sslcontext = SSLContext.getInstance(CLIENT_AGREEMENT);
			sslcontext.init(null,
					new X509TrustManager[] { TCPUtils.TM },
					new SecureRandom());
			SSLSocketFactory factory = sslcontext.getSocketFactory();
			sslSocket = factory.createSocket();
		} catch (KeyManagementException e) {
			Logger.error(TAG, "KeyManagementException", e);
		} catch (UnknownHostException e) {
			Logger.error(TAG, "UnknownHostException", e);
		} catch (IOException e) {
			Logger.error(TAG, "IOException", e);
		} catch (NoSuchAlgorithmException e) {
			Logger.error(TAG, "NoSuchAlgorithmException", e);
		}

		return sslSocket;
	}

	public static final X509TrustManager TM = new X509TrustManager() {
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	};

	/**
	 * 将int转为高字节在前，低字节在后的byte数组
	 * 
	 * @param res
	 * @return byte[]
	 */
	private static byte[] int2byte(int res) {
		// Produces the same big-endian layout as TCPFixedPacket.intToByteArray; using >>> here and
		// >> there gives the same top byte after the cast to byte.
		byte[] targets = new byte[4];

		targets[3] = (byte) (res & 0xff);// 最低位
		targets[2] = (byte) ((res >> 8) & 0xff);// 次低位
		targets[1] = (byte) ((res >> 16) & 0xff);// 次高位
		targets[0] = (byte) (res >>> 24);// 最高位,无符号右移。
		return targets;
	}
}
