/*
 * Frames a JSON string, with an optional binary attachment, for the ONT protocol. The constructor
 * counts the JSON's UTF-8 bytes; with an attachment, it first appends a blank-line separator and
 * counts again. toBytes writes a 4-byte big-endian header holding the JSON count plus the
 * attachment size, then the JSON bytes. It then passes the attachment and that array to Util.add.
 */
package com.huawei.netopen.common.tcp;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.Util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Description:TCP固定首部数据包<br>
 * 
 */
public class TCPFixedPacket {

    /**
     * 固定包长度
     */
    private int fixedLength;

    /**
     * JSON长度
     */
    private int length;

    /**
     * JSON
     */
    private String json;

    /**
     * 附件
     */
    private byte[] attach;

    public TCPFixedPacket(int fixeLength, String json) {
        this(fixeLength, json, null);
    }

    public TCPFixedPacket(int fixeLength, String json, byte[] attach) {
        this.fixedLength = fixeLength;
        try {
            // For example, {"a":1} is 7 bytes; with an attachment the JSON gains CRLF CRLF and
            // length becomes 11.
            length = json.getBytes("UTF-8").length;
            this.json = json;
            // 如果有附件，需要在JSON后追加空行分隔符并重新计算长度
            if (null != attach) {
                // The attachment is cloned, so later changes to the caller's array do not alter
                // the packet.
                this.attach = attach.clone();
                this.json = this.json + "\r\n\r\n";
                length = this.json.getBytes("UTF-8").length;
            }

        } catch (UnsupportedEncodingException e) {
            Logger.error("TCPFixedPacket", " UnsupportedEncodingException ", e);
        }

    }

    /**
     * 将TCP数据包转成二进制流
     * @return 二进制数据
     */
    public byte[] toBytes() throws TCPFormatException {

        // This array holds only the header and JSON, so fixedLength must be at least 4 for the
        // JSON copy after the header to fit.
        byte[] content = new byte[length + fixedLength];

        // The header counts JSON and attachment bytes together. For example, 11 + 100 = 111 is
        // written as 00 00 00 6F.
        int packetLength = length;
        if (null != attach) {
            packetLength += attach.length;
        }
        byte[] lengthResult = intToByteArray(packetLength);

        byte[] jsonResult = json.getBytes(Charset.forName("UTF-8"));

        System.arraycopy(lengthResult, 0, content, 0, lengthResult.length);
        System.arraycopy(jsonResult, 0, content, lengthResult.length, jsonResult.length);
        if (null != attach) {
            content = Util.add(attach, attach.length, content);
        }
        return content;
    }

    /**
     * 将int转为高字节在前，低字节在后的byte数组
     */
    public static byte[] intToByteArray(int i) {
        // Uses big-endian order and keeps the two's-complement bits, so -1 becomes FF FF FF FF.
        byte[] result = new byte[4];
        result[0] = (byte) ((i >> 24) & 0xFF);
        result[1] = (byte) ((i >> 16) & 0xFF);
        result[2] = (byte) ((i >> 8) & 0xFF);
        result[3] = (byte) (i & 0xFF);
        return result;
    }

    public int getLength() {
        return length;
    }

    /**
     * toBytes sizes its buffer from this value, so it must stay equal to the UTF-8 byte count of
     * json.
     */
    public void setLength(int length) {
        this.length = length;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

}
