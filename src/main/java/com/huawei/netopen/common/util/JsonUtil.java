/*
 * Wraps org.json with static helpers. They build URL-encoded query strings from maps, flatten JSON
 * objects into string maps, and fetch members with empty defaults. They also read a text file and
 * copy one object's members into another. When a key is missing or has the wrong type, lookups log
 * the problem and return an empty string, array or object instead of throwing. Callers therefore
 * need no JSONException handling, but cannot tell a missing member from an empty one.
 */
package com.huawei.netopen.common.util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json工具
 *
 */
public final class JsonUtil {
    private static final String logTag = JsonUtil.class.getName();

    private JsonUtil() {
    }

    /**
     * 将字符串key,value对解析为字符串的URL请求参数
     *
     * @param params  请求参数
     * @param charset 编码方法
     *
     * @return 编码后的请求参数字符串
     */
    public static String encodeParameters(Map<String, String> params, String charset)
            throws UnsupportedEncodingException {
        // Each pair is appended as the encoded key, '=', the encoded value and '&', and the
        // trailing '&' is cut off at the end. Example: {a:"1 2", b:"x"} with UTF-8 gives
        // a=1+2&b=x, in the map's iteration order; an empty map gives "".
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), charset));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), charset));
                encodedParams.append('&');
            }
            String encode = encodedParams.toString();
            return encode.length() > 0 ? encode.substring(0, encode.length() - 1) : encode;
        } catch (UnsupportedEncodingException uee) {
            Logger.error(logTag, "", uee);
            throw uee;
        }
    }

    /**
     * JSON字符串转为Map
     *
     * @param jsonString json串
     *
     * @return 解析JSON字符串形成的KEY,VALUE对
     */
    public static Map<String, String> jsonToMap(String jsonString) {
        JSONObject json;
        try {
            // Invalid JSON is logged and replaced by null, which the JSONObject overload turns
            // into an empty map.
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            Logger.error(logTag, "JSONException ", e);
            json = null;
        }
        return jsonToMap(json);
    }

    /**
     * JSONObject对象转为Map
     *
     * @param json JSONObject
     *
     * @return 封装的Map, json为null时为空Map
     */

    public static Map<String, String> jsonToMap(JSONObject json) {
        Map<String, String> resultMap = new HashMap<String, String>();
        if (null != json) {
            Iterator<String> keyList = json.keys();
            String key;
            String value;
            while (keyList.hasNext()) {
                // Every value becomes text through String.valueOf. Nested objects and arrays
                // become their JSON text, and JSONObject.NULL becomes "null". A failed read leaves
                // "" for that key.
                key = String.valueOf(keyList.next());
                value = "";
                try {
                    value = String.valueOf(json.get(key));
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                } catch (ClassCastException e) {
                    Logger.error(logTag, "ClassCastException ", e);
                }
                resultMap.put(key, value);
            }
        }
        return resultMap;
    }

    /**
     * 获取字符串类型json的键值
     *
     * @param body json
     * @param key  key值
     *
     * @return key的值
     */
    public static String getParameter(JSONObject body, String key) {
        String value = "";
        try {
            // An absent key returns "", and a value that getString rejects is logged and also
            // gives "".
            if (body.has(key)) {
                value = body.getString(key);
            }
        } catch (JSONException e) {
            Logger.error(logTag, "", e);
        }
        return value;
    }

    /**
     * 通过key获取json的数组
     *
     * @param body json串
     * @param key  key
     *
     * @return  key的数组
     */
    public static JSONArray getArrayParameter(JSONObject body, String key) {
        JSONArray value = new JSONArray();
        try {
            // A missing key, or a member that is not an array, leaves the new empty array in
            // place, so the result is never null.
            if (body.has(key)) {
                value = body.getJSONArray(key);
            }
        } catch (JSONException e) {
            Logger.error(logTag, "", e);
        }
        return value;
    }

    /**
     * JsonObject.Job section参数提取
     *
     * @param jsonObject 需要解析JsonObject
     * @param key        characteristic
     *
     * @return 解析后的JsonObject
     */
    public static JSONObject getJobParam(JSONObject jsonObject, String key) {
        JSONObject value = new JSONObject();
        try {
            // Works like getArrayParameter: a missing key or a non-object member yields the new
            // empty JSONObject.
            if (jsonObject.has(key)) {
                value = jsonObject.getJSONObject(key);
            }
        } catch (JSONException e) {
            Logger.error(logTag, "", e);
        }

        return value;
    }

    /**
     * 读取文件的全部文本（UTF-8），读不到时为空串
     *
     * @param path 文件路径
     *
     * @return 文件内容
     */
    public static String readJson(String path) {
        try {
            // Reads the whole file at once as UTF-8. Any IOException, including a missing file,
            // gives "".
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error(logTag, "readJson IOException", e);
            return "";
        }
    }

    /**
     * 将源JSON对象的所有键值合并到目标JSON对象
     *
     * @param objSource param source obj
     * @param objPatch  param patch
     *
     * @return 合并之后json
     */
    public static JSONObject mergeAll(JSONObject objSource, JSONObject objPatch) {
        // objPatch itself is modified and returned, not a copy, and for a key found in both
        // objects the value from objSource wins. Example: source {a:1} and patch {a:2,b:3} leave
        // the patch object as {a:1,b:3}.
        JSONObject objTag = objPatch;
        Iterator<String> keyIter = objSource.keys();
        String key;
        Object value;
        while (keyIter.hasNext()) {
            key = keyIter.next();
            try {
                value = objSource.get(key);
                objTag.put(key, value);
            } catch (JSONException ex) {
                Logger.error(logTag, "mergeAll JSONException", ex);
            }
        }
        return objTag;
    }
}
