/*
 * Sends JSON commands to the device and returns its reply. The two simple senders look up the host
 * from the current Wi-Fi connection and send the bare JSON text. The two attach variants take an
 * explicit host and port and frame the JSON, with optional attachment bytes, in a TCPFixedPacket
 * before sending. sendCommandReceiveAttach also splits the reply into its JSON text and trailing
 * attachment bytes, which it writes to a file. Each method reports a failure by returning null
 * rather than throwing, and the class keeps no state between calls.
 */
package com.huawei.netopen.common.network;

import android.content.Context;

import com.huawei.netopen.common.entity.parameter.NetworkUtilsParameter;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.tcp.TCPFixedPacket;
import com.huawei.netopen.common.tcp.TCPFormatException;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class OntTransceiver
{
    private static final String TAG = "OntTansceiver";
    
    /**
     * 发送命令到设备
     * @param mContext context
     * @param req JSONRequest
     * @return String
     */
    public String sendSimpleCommandReturnString(Context mContext, JSONObject req)
    {
        // Null when no Wi-Fi host is found; otherwise whatever NetworkUtils.sendMessage returns
        // for the JSON text, unparsed.
        String result = null;
        String host = NetworkUtils.getWifiHost(mContext);
        if (host == null)
        {
            // no wifi
            Logger.debug(TAG + "--" + "56", "NOT get host, maybe no WIFI");
        }
        else
        {
            result = NetworkUtils.sendMessage(host, req.toString());
        }
        
        return result;
    }
    
    /**
     * 发送命令到设备
     * @param mContext context
     * @param req JSONRequest
     * @return OntResponse object
     */
    
    public OntResponse sendSimpleCommand(Context mContext, JSONObject req)
    {
        // Null means no host was found; a reply that fails to parse still returns an OntResponse,
        // with hasError() true.
        OntResponse cmdResponse = null;
        
        String host = NetworkUtils.getWifiHost(mContext);
        
        if (host == null)
        {
            // no wifi
            Logger.debug(TAG + "--" + "115", "NO host, maybe NO WIFI");
        }
        else
        {
            String resp = NetworkUtils.sendMessage(host, req.toString());
            
            cmdResponse = new OntResponse(resp);
        }
        
        return cmdResponse;
    }
    
    /**
     * 发送请求命令
     * @param ontHost - 终端地址
     * @param alonePort - 发送与接收的端口
     * @param req - 请求命令
     * @param attachment - 传送的对像
     * @return OntResponse - 终端返回的结果 return value use OntResponse.getStatus() get status [return 0 is
     *         succes]
     */
    
    public OntResponse sendCommandWithAttach(String ontHost, int alonePort, JSONObject req, byte[] attachment)
    {
        // Null for a null host, for a port outside 0 to 65535, or when TCPFixedPacket throws
        // TCPFormatException; otherwise an OntResponse built from the reply.
        OntResponse cmdResponse = null;
        
        if (ontHost == null)
        {
            // no wifi
            Logger.debug(TAG + "--" + "152", "NO host, maybe NO WIFI");
        }
        else if (!(alonePort >= 0 && alonePort <= 65535))
        {
            Logger.debug(TAG + "--" + "158", "LocalPort is out of scope[0-65535]: alonePort = " + alonePort);
        }
        else
        {
            try
            {
                // start protocol communication
                TCPFixedPacket tcpPacket;
                // The packet carries the fixed head tag, the JSON text and the attachment bytes; a
                // TCPFormatException from building or serialising it goes to the catch below.
                tcpPacket = new TCPFixedPacket(Constants.LENGTH.TCP_HEAD_TAG, req.toString(), attachment);
                
                // Filled with a 10 s connect timeout, a 30 s transfer timeout, the packet bytes
                // and a single attempt.
                NetworkUtilsParameter networkUtilsParameter = new NetworkUtilsParameter();
                networkUtilsParameter.setDstName(ontHost);
                networkUtilsParameter.setDstPort(alonePort);
                networkUtilsParameter.setConnectTimeoutMills(10 * 1000);
                networkUtilsParameter.setTrnasTimeoutMills(30 * 1000);
                networkUtilsParameter.setSendPacket(tcpPacket.toBytes());
                networkUtilsParameter.setRepeatedTimes(1);
                
                // Host, port, JSON text and framed packet bytes are passed straight to
                // sendMessage.
                String resp = NetworkUtils.sendMessage(ontHost, alonePort, req.toString(), tcpPacket.toBytes());
                
                cmdResponse = new OntResponse(resp);
                
            }
            catch (TCPFormatException e)
            {
                Logger.error(TAG + "--" + "178", "ERROR happened when sendSimpleCommand(,)", e);
            }
        }
        return cmdResponse;
    }
    
    /**
     * 发送请求命令
     * @param isContinue - 是否续传
     * @param ontHost - 终端地址
     * @param alonePort - 发送与接收的端口
     * @param req - 请求命令
     * @param local - 附件的存储文件
     * @return String - 终端返回的结果
     */
    public String sendCommandReceiveAttach(boolean isContinue, String ontHost, int alonePort, JSONObject req,
        File local)
    {
        // Null under the same host and port rules as sendCommandWithAttach, and also on an empty
        // reply or an IOException anywhere in the block.
        String cmdResponse = null;
        
        if (ontHost == null)
        {
            // no wifi
            Logger.debug(TAG + "--" + "188", "NO host, maybe NO WIFI");
        }
        else if (!(alonePort >= 0 && alonePort <= 65535))
        {
            Logger.debug(TAG + "--" + "194", "LocalPort is out of scope[0-65535]: alonePort = " + alonePort);
        }
        else
        {
            try
            {
                // start protocol communication
                TCPFixedPacket tcpPacket;
                tcpPacket = new TCPFixedPacket(Constants.LENGTH.TCP_HEAD_TAG, req.toString());
                
                NetworkUtilsParameter networkUtilsParameter = new NetworkUtilsParameter();
                networkUtilsParameter.setDstName(ontHost);
                networkUtilsParameter.setDstPort(alonePort);
                networkUtilsParameter.setConnectTimeoutMills(10 * 1000);
                networkUtilsParameter.setTrnasTimeoutMills(30 * 1000);
                networkUtilsParameter.setSendPacket(tcpPacket.toBytes());
                networkUtilsParameter.setRepeatedTimes(1);
                
                String resp = NetworkUtils.sendMessage(ontHost, alonePort, req.toString(), tcpPacket.toBytes());
                
                // An empty or null reply leaves cmdResponse null and writes nothing to local.
                if (StringUtils.isEmpty(resp))
                {
                    Logger.debug(TAG + "--" + "206", "response byte[] = null");
                }
                else
                {
                    byte[] rbytes = resp.getBytes("UTF-8"); // get the byte[] of the response
                    
                    // The JSON part is taken to end where a "}" is followed by a blank line (CR LF
                    // CR LF); the bytes after this 5-byte marker are the attachment.
                    byte[] split = "}\r\n\r\n".getBytes("UTF-8"); // split to rtnstr & atbytes
                    
                    // The result is treated as the offset of the marker's "}", or as not found
                    // when it is -1.
                    int apos = Util.search(rbytes, 0, split);
                    
                    Logger.debug(TAG + "--" + "221", "apos = ");
                    
                    if (apos > -1)
                    {
                        // 处理传进来的文件，以追加的形式
                        int atlenth = rbytes.length - apos - split.length;
                        Logger.debug(TAG + "--" + "230", "attachment byte[] length = ");
                        
                        byte[] fileCache = new byte[atlenth];
                        
                        System.arraycopy(rbytes, apos + split.length, fileCache, 0, fileCache.length);
                        
                        Logger.debug(TAG + "--" + "236", "attachment byte[] = ");
                        
                        boolean bool;
                        // A resumed download appends to local; a fresh one replaces its content.
                        if (isContinue)
                        {
                            bool = FileUtil.writeFile(local, fileCache, true);
                            // The resume branch logs the write result under its own tag, before
                            // the shared success or failure log below.
                            if (bool)
                            {
                                Logger.debug("writeResult", "succeed");
                            }
                            else
                            {
                                Logger.debug("writeResult", "fail");
                            }
                            
                        }
                        else
                        {
                            bool = FileUtil.writeFile(local, fileCache, false);
                        }
                        if (bool)
                        {
                            Logger.debug(TAG + "--" + "240", "attachment saved successfully");
                        }
                        else
                        {
                            Logger.debug(TAG + "--" + "244", "attachment saved failed");
                        }
                        
                        // Copying apos + 1 bytes keeps the JSON's closing "}"; with apos 40, bytes
                        // 0 to 40 (41 bytes) are returned. The returned text does not depend on
                        // whether the file write succeeded.
                        byte[] nrbytes = new byte[apos + 1];
                        System.arraycopy(rbytes, 0, nrbytes, 0, nrbytes.length);
                        
                        cmdResponse = Util.byte2String(nrbytes);
                    }
                    else
                    {
                        // With no marker the whole reply is returned as text, and local is not
                        // written.
                        cmdResponse = Util.byte2String(rbytes);
                    }
                }
                
            }
            catch (TCPFormatException e)
            {
                Logger.error(TAG + "--" + "265", "ERROR happened when sendCommandReceiveAttach(,,,)", e);
            }
            catch (IOException e)
            {
                Logger.error(TAG + "--" + "269", "ERROR happened when sendCommandReceiveAttach(,,,)", e);
            }
        }
        return cmdResponse;
    }
}
