/*
 * Builds the JSON request objects that the client sends as RPC calls, one static builder per
 * command. Most builders start from one of two header builders, jsonHead or jsonHeadEx, which
 * differ only in the Plugin_Name they write. Each builder then fills a separate command object
 * with CmdType, SequenceId and usually Token, and stores it in the header's "Parameter" field as
 * Base64 of its UTF-8 JSON text. checkPasswdByMobile is the exception: it builds its own header
 * and nests Parameter as a plain JSON object. No state is shared between calls; every call creates
 * fresh objects and draws a new ID and sequence ID, so the builders can be called in any order.
 */
package com.huawei.netopen.common.dao;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.storage.tycloud.FileMD5;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.Util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static builders, and the private constructor keeps it from being instantiated. Every
 * returned object belongs to the caller, and later calls do not touch it.
 */
public final class OntWrapper
{
    /**
     * Tag for error and info log lines. parentControl and setTemplate also log the finished
     * command under their own method names.
     */
    private static final String TAG = OntWrapper.class.getName();

    private OntWrapper()
    {
    }

    /**
     * Header for the file and storage commands: RPCMethod "Post1", a new ID from Util.createID on
     * each call, and version "1.0". If a put throws, the error is logged and the partly filled
     * object is still returned, so callers never receive null from here.
     */
    private static JSONObject jsonHead()
    {
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("RPCMethod", "Post1");
            jsonObj.put("ID", Util.createID());
            jsonObj.put("Plugin_Name", "com.huawei.smartgateway.nas");
            jsonObj.put("Version", "1.0");
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "JSONException");
        }
        return jsonObj;
    }

    /**
     * Same header as jsonHead except for Plugin_Name. Bind search, password checks and all the
     * device, Wi-Fi and parental-control builders use this one.
     */
    private static JSONObject jsonHeadEx()
    {
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("RPCMethod", "Post1");
            jsonObj.put("ID", Util.createID());
            jsonObj.put("Plugin_Name", "plugin_manage_huawei_ont");
            jsonObj.put("Version", "1.0");
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "JSONException");
        }
        return jsonObj;
    }

    /**
     * Shows the pattern every Base64 builder follows: serialise the command object, encode the
     * UTF-8 bytes as Base64, and put the result under "Parameter". On either caught exception the
     * header is returned without "Parameter", so a receiver gets an envelope with no command
     * rather than an exception.
     */
    public static JSONObject getBindSearchPacket()
    {
        JSONObject jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("CmdType", "BIND_SEARCH");
            obj.put("SequenceId", Util.createSequenceID());
            // The command must be encoded after all its keys are set; a key added after this line
            // would not reach the encoded text.
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "JSONException");
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "UnsupportedEncodingException", e);
        }
        return jsonObj;
    }

    /**
     * Unlike the bind search, this query goes through jsonHead, so it is addressed to the storage
     * plugin name and carries the caller's token.
     */
    public static JSONObject getDiscInfPacket(String token)
    {
        JSONObject jsonObj = jsonHead();
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("CmdType", "GET_DISC_INF");
            obj.put("SequenceId", Util.createSequenceID());
            obj.put("Token", token);
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "JSONException");
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * Token-based variant of the password check; it shares its CmdType with the user-name overload
     * below and differs only in the credential fields it sends.
     */
    public static JSONObject checkPasswdParamPacket(String token)
    {
        JSONObject jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("CmdType", "CHECK_PASSWD_PARAM");
            obj.put("SequenceId", Util.createSequenceID());
            obj.put("Token", token);
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "JSONException");
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * Sends the user name and password under the keys "USER" and "PassWD" inside the Base64
     * parameter. A null argument is not rejected here; it is left to JSONObject.put.
     */
    public static JSONObject checkPasswdParamPacket(String userName, String pwd)
    {
        JSONObject jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("CmdType", "CHECK_PASSWD_PARAM");
            obj.put("SequenceId", Util.createSequenceID());
            obj.put("USER", userName);
            obj.put("PassWD", pwd);
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "JSONException");
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }
    
    /**
     * Uses a different wire shape from the other builders: RPCMethod "Get", no Plugin_Name or
     * Version, CmdType and SequenceId at the top level, and Parameter as a nested JSON object
     * instead of a Base64 string. The password key here is "PASSWORD", not "PassWD".
     */
    public static JSONObject checkPasswdByMobile(String userName, String pwd)
    {
        JSONObject jsonObj = new JSONObject();
        JSONObject obj = new JSONObject();
        try
        {
            jsonObj.put("RPCMethod", "Get");
            jsonObj.put("ID", Util.createID());
            jsonObj.put("CmdType", "GET_HG_BIND_INFO");
            jsonObj.put("SequenceId", Util.createSequenceID());
            obj.put("USER", userName);
            obj.put("PASSWORD", pwd);
            jsonObj.put("Parameter", obj);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "JSONException");
        }
        return jsonObj;
    }
    
    /**
     * The folder is sent under "FolderName", the same key listPacket and createFolderPacket use,
     * so callers pass the same path form to all three.
     */
    public static JSONObject getFileNumPacket(String token, String path)
    {
        JSONObject jsonObj = jsonHead();
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("CmdType", "GET_FILE_NUM");
            obj.put("SequenceId", Util.createSequenceID());
            obj.put("FolderName", path);
            obj.put("Token", token);
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "JSONException");
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * JSONException from building the command propagates to the caller; only the encoding failure
     * is caught. The indexes are sent as decimal strings, so start 0 and end 49 become "0" and
     * "49". No check is made that start is at most end, and the order is fixed to "Name".
     */
    public static JSONObject listPacket(String token, String path, int start, int end)
            throws JSONException
    {
        JSONObject jsonObj = jsonHead();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "LIST");
        obj.put("SequenceId", Util.createSequenceID());
        obj.put("FolderName", path);
        obj.put("StartIndex", String.valueOf(start));
        obj.put("EndIndex", String.valueOf(end));
        obj.put("OrderType", "Name");
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * Like listPacket, a JSONException propagates to the caller; only the encoding failure is
     * logged and swallowed.
     */
    public static JSONObject createFolderPacket(String token, String path)
            throws JSONException
    {
        JSONObject jsonObj = jsonHead();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "CREATE_FOLDER");
        obj.put("SequenceId", Util.createSequenceID());
        obj.put("FolderName", path);
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * The target goes under "FileName", not "FolderName", so the same call shape serves whatever
     * path the caller passes.
     */
    public static JSONObject removePacket(String token, String path)
            throws JSONException
    {
        JSONObject jsonObj = jsonHead();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "REMOVE");
        obj.put("SequenceId", Util.createSequenceID());
        obj.put("FileName", path);
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * Needs a readable local file, because the MD5 is taken from it before the packet is built.
     * File.length() returns 0 for a file that does not exist, so the length alone does not prove
     * the file is there. Every failure propagates: UnsupportedEncodingException is a subclass of
     * IOException, so the declared throws clause covers the encoding step without a catch.
     */
    public static JSONObject uploadFilePacket(String token, String ontFileName,
            File localFile)
            throws JSONException, IOException
    {
        JSONObject jsonObj = jsonHead();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "UPLOAD_FILE");
        obj.put("SequenceId", Util.createSequenceID());
        obj.put("FilePathName", ontFileName);
        obj.put("FileMD5", FileMD5.getFileMD5String(localFile));
        // The length goes in as a long, so it serialises as a JSON number; uploadFileAlonePacket
        // sends it as a string instead.
        obj.put("FileLength", localFile.length());
        obj.put("Token", token);
        jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        return jsonObj;
    }

    /**
     * Builds the same fields as uploadFilePacket, including MD5 and length taken from the local
     * file, and differs only in CmdType. It propagates the same exceptions.
     */
    public static JSONObject creteUploadFilePacket(String token,
            String ontFileName, File localFile)
            throws JSONException, IOException
    {
        JSONObject jsonObj = jsonHead();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "CREAT_UPLOAD_FILE");
        obj.put("SequenceId", Util.createSequenceID());
        obj.put("FilePathName", ontFileName);
        obj.put("FileMD5", FileMD5.getFileMD5String(localFile));
        obj.put("FileLength", localFile.length());
        obj.put("Token", token);
        jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        return jsonObj;
    }

    /**
     * Range and taskID are passed through as the caller gives them, with no parsing or bounds
     * check. The returned packet is also what uploadFileSectionAlonePacket hands back.
     */
    public static JSONObject uploadFileSectionPacket(String token, String taskID,
            String range)
            throws JSONException
    {
        JSONObject jsonObj = jsonHead();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "UPLOAD_FILE_SECTION");
        obj.put("SequenceId", Util.createSequenceID());
        obj.put("TaskID", taskID);
        obj.put("Range", range);
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * Carries only the command header and token, with no further parameters.
     */
    public static JSONObject creatLocalTransPacket(String token)
            throws JSONException
    {
        JSONObject jsonObj = jsonHead();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "CREAT_LOCAL_TRANS");
        obj.put("SequenceId", Util.createSequenceID());
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * Takes the MD5 and length as ready-made strings, so no local file is opened. A length given
     * as "1024" therefore serialises as the string "1024", not the number 1024.
     */
    public static JSONObject uploadFileAlonePacket(String token, String ontFileName,
            String fileMD5, String fileLength)
            throws JSONException
    {
        JSONObject jsonObj = jsonHead();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "UPLOAD_FILE");
        obj.put("SequenceId", Util.createSequenceID());
        obj.put("FilePathName", ontFileName);
        obj.put("FileMD5", fileMD5);
        obj.put("FileLength", fileLength);
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * Produces exactly the same packet as uploadFileSectionPacket, including a fresh sequence ID
     * per call.
     */
    public static JSONObject uploadFileSectionAlonePacket(String token, String taskID,
            String range)
            throws JSONException
    {
        return uploadFileSectionPacket(token, taskID, range);
    }

    /**
     * Requests a whole file by path. The section variant below adds a Range for partial transfers.
     */
    public static JSONObject downloadFileAlonePacket(String token, String ontFileName)
            throws JSONException
    {
        JSONObject jsonObj = jsonHead();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "DOWNLOAD_FILE");
        obj.put("SequenceId", Util.createSequenceID());
        obj.put("FilePathName", ontFileName);
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * The thumbnail size is fixed to "small"; callers cannot choose another size through this
     * builder.
     */
    public static JSONObject downloadFileThumbnail(String token, String ontFileName)
            throws JSONException
    {
        JSONObject jsonObj = jsonHead();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "DOWNLOAD_THUMBNAIL");
        obj.put("Type", "small");
        obj.put("SequenceId", Util.createSequenceID());
        obj.put("FilePathName", ontFileName);
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }

        return jsonObj;
    }

    /**
     * The range string is copied as given, so its format is whatever the caller and the receiver
     * agree on.
     */
    public static JSONObject downloadFileSectionAlonePacket(String token,
            String ontFileName, String range)
            throws JSONException
    {
        JSONObject jsonObj = jsonHead();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "DOWNLOAD_FILE_SECTION");
        obj.put("SequenceId", Util.createSequenceID());
        obj.put("FilePathName", ontFileName);
        obj.put("Range", range);
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * Carries the same fields as downloadFileAlonePacket under a status CmdType.
     */
    public static JSONObject downloadFileStatusPacket(String token, String ontFileName)
            throws JSONException
    {
        JSONObject jsonObj = jsonHead();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "DOWNLOAD_FILE_STATUS");
        obj.put("SequenceId", Util.createSequenceID());
        obj.put("FilePathName", ontFileName);
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * From this builder on, sequence IDs come from SecurityUtils.getSequenceId instead of
     * Util.createSequenceID. The LED value is sent as a string, unchecked.
     */
    public static JSONObject controlOntLED(String token, String value)
            throws JSONException
    {
        JSONObject jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "SET_LED_STATUS");
        obj.put("SequenceId", SecurityUtils.getSequenceId());
        obj.put("LEDStatus", value);
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * The power level is sent as the caller's string without range checking.
     */
    public static JSONObject setWifiPower(String token, String value)
            throws JSONException
    {
        JSONObject jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "SET_WIFI_TRANSMITPOWER_LEVEL");
        obj.put("SequenceId", SecurityUtils.getSequenceId());
        obj.put("TransmitPowerLevel", value);
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * Read counterpart of setWifiPower: the same header and CmdType family, without a level field.
     */
    public static JSONObject getWifiPower(String token)
            throws JSONException
    {
        JSONObject jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "GET_WIFI_TRANSMITPOWER_LEVEL");
        obj.put("SequenceId", SecurityUtils.getSequenceId());
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    // value is "MAC,InternetAccessRight"; returns null if fewer fields are given
    public static JSONObject setDiviceBlack(String token, String value)
            throws JSONException
    {
        // Stays null unless the input splits into at least two fields, so callers must check for
        // null before sending.
        JSONObject jsonObj = null;
        // String.split drops trailing empty fields. "AA:BB," therefore yields one part and returns
        // null, while "AA:BB,1,x" yields three parts and sends MAC "AA:BB" with right "1",
        // ignoring the extra. A null value throws NullPointerException here.
        String[] parts = value.split(",");
        if (parts.length < 2)
        {
            return jsonObj;
        }
        jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "SET_ATTACH_DEVICE_RIGHT");
        obj.put("SequenceId", SecurityUtils.getSequenceId());
        obj.put("MAC", parts[0]);
        obj.put("InternetAccessRight", parts[1]);
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * Reuses a caller-supplied JSON command: the client-side keys clientId, token and Duration are
     * removed and DeviceMAC is renamed to MAC. The input must contain DeviceMAC, because obj.get
     * throws JSONException when the key is absent, and that exception propagates.
     */
    public static JSONObject parentControl(String token, String json)
            throws JSONException
    {
        JSONObject jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject(json);
        obj.remove("clientId");
        obj.remove("token");
        obj.remove("Duration");
        // MAC has to be copied before DeviceMAC is removed; the other order would lose the value
        // and make get throw.
        obj.put("MAC", obj.get("DeviceMAC"));
        obj.remove("DeviceMAC");
        obj.put("CmdType", "SET_ATTCH_PARENTAL_CTRL");
        obj.put("SequenceId", SecurityUtils.getSequenceId());
        // The command is logged before Token is added, so the log line does not contain the token.
        Logger.error("parentControl", obj.toString());
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }
    
    //SET_PARENTAL_CTRL_TEMPLATE
    public static JSONObject setTemplate(String token, String json)
            throws JSONException
    {
        // Strips the device and naming keys from the caller's JSON and renames TemplateName to
        // Name. TemplateName is required, because get throws JSONException when it is missing.
        JSONObject jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject(json);
        obj.remove("MAC");
        obj.remove("clientId");
        obj.remove("token");
        obj.remove("DeviceMAC");
        obj.remove("CtrlName");
        // Copying before the remove keeps the value; the remove also means the sent object carries
        // only "Name", not both keys.
        obj.put("Name", obj.get("TemplateName"));
        obj.remove("TemplateName");
        obj.put("CmdType", "SET_PARENTAL_CTRL_TEMPLATE");
        obj.put("SequenceId", SecurityUtils.getSequenceId());
        Logger.error("setTemplate", obj.toString());
        // As in parentControl, the log line above is written before the token is added.
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    // value is "StartTime,EndTime,Enable"; returns null otherwise
    public static JSONObject setWifiTimerStatus(String token, String value)
            throws JSONException
    {
        JSONObject jsonObj = null;
        // Exactly three fields are accepted. "08:00,22:00,1" sends StartTime "08:00", EndTime
        // "22:00" and Enable "1". "08:00,22:00," splits to two parts because trailing empties are
        // dropped, so it returns null, as does any input with a fourth field.
        String[] parts = value.split(",");
        if (parts.length != 3)
        {
            return jsonObj;
        }
        jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "SET_HG_WIFI_TIMER");
        obj.put("SequenceId", SecurityUtils.getSequenceId());
        obj.put("StartTime", parts[0]);
        obj.put("EndTime", parts[1]);
        // The cycle is fixed to "DAY"; callers cannot set another cycle here.
        obj.put("ControlCycle", "DAY");
        obj.put("Enable", parts[2]);
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * A single GET_SERVICE query, whose reply the caller reads for both the LED and the Wi-Fi
     * timer state.
     */
    public static JSONObject getLEDAndWifiTimerStatus(String token)
            throws JSONException
    {
        JSONObject jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "GET_SERVICE");
        obj.put("SequenceId", SecurityUtils.getSequenceId());
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * A read command with only header fields and the token.
     */
    public static JSONObject getSleepStatus(String token)
            throws JSONException
    {
        JSONObject jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "GET_SLEEP_MODE");
        obj.put("SequenceId", SecurityUtils.getSequenceId());
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * A read command with only header fields and the token.
     */
    public static JSONObject getWifiCheckStatus(String token)
            throws JSONException
    {
        JSONObject jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "GET_WLAN_INTF_INFO");
        obj.put("SequenceId", SecurityUtils.getSequenceId());
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * A read command with only header fields and the token.
     */
    public static JSONObject getExtApInfo(String token)
            throws JSONException
    {
        JSONObject jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "GET_EXTAP_INFO");
        obj.put("SequenceId", SecurityUtils.getSequenceId());
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * MAC is sent as an empty JSON array rather than being left out of the command.
     */
    public static JSONObject getStaTraffic(String token)
            throws JSONException
    {
        JSONObject jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "GET_STA_TRAFFIC");
        obj.put("SequenceId", SecurityUtils.getSequenceId());
        obj.put("Token", token);
        obj.put("MAC", new JSONArray());
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * Same shape as getStaTraffic: token plus an empty MAC array.
     */
    public static JSONObject getDevice(String token)
            throws JSONException
    {
        JSONObject jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "GET_LAN_NET_INFO_EX");
        obj.put("SequenceId", SecurityUtils.getSequenceId());
        obj.put("Token", token);
        obj.put("MAC", new JSONArray());
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * Extends getDevice's fields with QueryType fixed to "ALL".
     */
    public static JSONObject getDeviceEX(String token)
            throws JSONException
    {
        JSONObject jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "GET_LAN_NET_INFO_EX2");
        obj.put("SequenceId", SecurityUtils.getSequenceId());
        obj.put("Token", token);
        obj.put("QueryType", "ALL");
        obj.put("MAC", new JSONArray());
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    public static JSONObject getDeviceNames(String token, String value)
            throws JSONException
    {
        JSONObject jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "GET_ATTCH_NAME");
        obj.put("SequenceId", SecurityUtils.getSequenceId());
        obj.put("Token", token);
        // MACAttachList is sent as the two-character string "[]", not as an array, while MAC below
        // is a real empty JSON array.
        obj.put("MACAttachList", new JSONArray().toString());
        obj.put("MAC", new JSONArray());
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    // value is "Name,MAC"; returns null otherwise
    public static JSONObject setDeviceName(String token, String value)
            throws JSONException
    {
        JSONObject jsonObj = null;
        // The order is Name then MAC: "TV,AA:BB" sends Name "TV" and MAC "AA:BB". A name
        // containing a comma yields three parts and returns null.
        String[] parts = value.split(",");
        if (parts.length != 2)
        {
            return jsonObj;
        }
        jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "SET_ATTCH_NAME");
        obj.put("SequenceId", SecurityUtils.getSequenceId());
        obj.put("Token", token);
        obj.put("MAC", parts[1]);
        obj.put("Name", parts[0]);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * Besides the empty MAC array, InternetAccessRight is sent as an empty JSON object.
     */
    public static JSONObject getBlackList(String token)
            throws JSONException
    {
        JSONObject jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "GET_ATTACH_DEVICE_RIGHT");
        obj.put("SequenceId", SecurityUtils.getSequenceId());
        obj.put("Token", token);
        obj.put("MAC", new JSONArray());
        obj.put("InternetAccessRight", new JSONObject());
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * A read command with only header fields and the token.
     */
    public static JSONObject getSSID(String token)
            throws JSONException
    {
        JSONObject jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "GET_GUEST_SSID");
        obj.put("SequenceId", SecurityUtils.getSequenceId());
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }
    
    /**
     * Generic passthrough: the caller's JSON must already hold CmdType and SequenceId, and only
     * Token is set, replacing any Token already there. Malformed JSON is caught and logged, and
     * the header is returned without "Parameter".
     */
    public static JSONObject getParams(String token, String json)
    {
        JSONObject jsonObj = jsonHeadEx();
        try
        {
            JSONObject obj = new JSONObject(json);
            obj.put("Token", token);
            jsonObj.put("Parameter",
                    Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "JSONException");
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * Same as getParams, except that a parse error or failed put propagates as JSONException
     * instead of being swallowed.
     */
    public static JSONObject getParamsONT(String token, String json)
            throws JSONException
    {
        JSONObject jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject(json);
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * The flag is passed through as the caller's string under "EnableUserAgent".
     */
    public static JSONObject setUserAgentState(String token, String value)
            throws JSONException
    {
        JSONObject jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "SET_NETINFO_ACQUISITION_ENABLE");
        obj.put("SequenceId", SecurityUtils.getSequenceId());
        obj.put("EnableUserAgent", value);
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }

    // value must hold four comma-separated fields; only the MAC (first) and
    // the downstream bandwidth (second) are sent
    public static JSONObject setDevBandwidth(String token, String value)
            throws JSONException
    {
        JSONObject jsonObj = null;
        // "AA:BB,2048,x,y" sends MAC "AA:BB" and DsBandwidth "2048", while the upstream and both
        // guarantee fields are always "0". A trailing empty field is dropped by split, so
        // "AA:BB,2048,x," has three parts and returns null.
        String[] parts = value.split(",");
        if (parts.length != 4)
        {
            return jsonObj;
        }
        jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject();
        obj.put("CmdType", "SET_ATTACH_DEVICE_BANDWIDTH");
        obj.put("SequenceId", SecurityUtils.getSequenceId());
        obj.put("MAC", parts[0]);
        obj.put("UsGuaranteeBandwidth", "0");
        obj.put("DsGuaranteeBandwidth", "0");
        obj.put("UsBandwidth", "0");
        obj.put("DsBandwidth", parts[1]);
        obj.put("Token", token);
        try
        {
            jsonObj.put("Parameter", Base64.encode(obj.toString().getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.info(TAG, "", e);
        }
        return jsonObj;
    }
    
    /**
     * The key for the flag is lowercase "enable", unlike the capitalised keys elsewhere. A
     * JSONException is logged and the partly built header is returned.
     */
    public static JSONObject setLandevstatsStatus(String token, String enableValue)
    {
        JSONObject jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject();
        try
        {
           obj.put("CmdType", "SET_LANDEVSTATS_STATUS");
           
           obj.put("SequenceId", SecurityUtils.getSequenceId());
           
           obj.put("Token", token);
           
           obj.put("enable", enableValue);
            
           // Replaces the string Plugin_Name set by jsonHeadEx with an empty JSON array, so this
           // packet carries no plugin name string.
           jsonObj.put("Plugin_Name", new JSONArray());
           jsonObj.put("Parameter",
                 Base64.encode(obj.toString().getBytes("UTF-8")));
         }
         catch (JSONException e)
         {
             Logger.error(TAG, "JSONException");
         }
         catch (UnsupportedEncodingException e)
         {
             Logger.info(TAG, "", e);
         }
         return jsonObj;
    }
    
    /**
     * Like setLandevstatsStatus, it sends only the header, sequence ID and token, and blanks
     * Plugin_Name to an empty array.
     */
    public static JSONObject queryCorePlugin(String token)
    {
        JSONObject jsonObj = jsonHeadEx();
        JSONObject obj = new JSONObject();
        try
        {
           obj.put("CmdType", "OSGI_QUERY_BUNDLE_STATE");
           
           obj.put("SequenceId", SecurityUtils.getSequenceId());
           
           obj.put("Token", token);
            
           jsonObj.put("Plugin_Name", new JSONArray());
           jsonObj.put("Parameter",
                 Base64.encode(obj.toString().getBytes("UTF-8")));
         }
         catch (JSONException e)
         {
             Logger.error(TAG, "JSONException");
         }
         catch (UnsupportedEncodingException e)
         {
             Logger.info(TAG, "", e);
         }
         return jsonObj;
    }
}
