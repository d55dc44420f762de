/*
 * Replaces the shared JavaScript file inside an unpacked plugin directory with the copy bundled in
 * the app's assets. replacePublicjs walks the directory tree until it reaches a META-INF
 * directory. It reads each XML file there through getPublicJsPath to get the root element's
 * public-js-path attribute. It resolves that path against META-INF's parent and passes the result
 * through isInsideDir. Only then does copyPublicJs overwrite the file, using the application
 * context from BaseApplication.getInstance() to reach the assets.
 */
package com.huawei.netopen.common.plugin;

import android.content.Context;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * 插件工具类
 */
public final class PluginUtils {
    
    private static final String TAG = PluginUtils.class.getName();
    
    /**
     * Asset path inside the app's own assets; the file at this path is copied byte for byte over
     * each plugin's target file.
     */
    private static final String JS_FILE_PATH = "www/public_js/hw_plugin_public.js";
    
    /**
     * Compared case-insensitively, so "meta-inf" also matches.
     */
    private static final String XML_PATH = "META-INF";
    
    /**
     * 替换插件包中的 hw_plugin_public.js 文件
     * 
     * @param pluginPath 插件路径
     */
    public static void replacePublicjs(String pluginPath){
        // A null or empty path, or one that is not an existing directory, ends the call with
        // nothing changed.
        if (StringUtils.isEmpty(pluginPath)) {
            return;
        }
        File pluginFile = new File(pluginPath);
        if (!pluginFile.exists() || !pluginFile.isDirectory()) {
            return;
        }
        File[] files = pluginFile.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                // The first META-INF found ends the scan of this level through the break below.
                // Directories listed before it have already been searched recursively; those after
                // it are never visited.
                if (XML_PATH.equalsIgnoreCase(file.getName())) {
                    File[] tmpFiles = file.listFiles();
                    for (File tmpfile : tmpFiles) {
                        // endsWith is case-sensitive, so a file named "plugin.XML" is not read.
                        if (tmpfile.getName().endsWith(".xml")) {
                            String relativePublicJsPath = getPublicJsPath(tmpfile.getAbsolutePath());
                            if (!StringUtils.isEmpty(relativePublicJsPath)) {
                                // The attribute is relative to META-INF's parent. For example,
                                // META-INF at /p/a/META-INF with "www/x.js" gives /p/a/www/x.js.
                                String tmpPublicJsPath = file.getParent() + File.separator + relativePublicJsPath;
                                Logger.info("tmpPublicJsPath", tmpPublicJsPath);
                                // The canonical-path check refuses values such as "../../x.js"
                                // that resolve above the plugin directory.
                                if (isInsideDir(file.getParent(), tmpPublicJsPath)) {
                                    copyPublicJs(tmpPublicJsPath);
                                } else {
                                    Logger.error(TAG, "public-js-path is outside the plugin directory");
                                }
                            }
                        }
                    }
                    break;
                } else {
                    // Any other directory is searched recursively, so META-INF can sit at any
                    // depth below pluginPath.
                    replacePublicjs(file.getAbsolutePath());
                }
            }
        }
    }
    
    /**
     * 判断路径是否位于指定目录之内
     * 
     * @param baseDir 目录
     * @param path 路径
     * @return 是否位于目录之内
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String basePath = new File(baseDir).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            // The appended separator keeps a sibling such as /p/ab from matching base /p/a. It
            // also means the base directory itself does not count as inside.
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            // If a path cannot be resolved, it is treated as outside.
            Logger.error(TAG, "isInsideDir IOException");
            return false;
        }
    }
    
    /**
     * 解析XML获取public.js文件路径
     * 
     * @param xmlPath xml路径
     * @return public.js文件路径
     */
    private static String getPublicJsPath(String xmlPath){
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        
        // Stays null if reading or parsing fails. DOM getAttribute gives an empty string for a
        // missing attribute, so the caller's isEmpty check skips both cases.
        String publicJsPath = null;
        
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(xmlPath);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(inputStream);
            Element root = doc.getDocumentElement();
            publicJsPath = root.getAttribute("public-js-path");
        } catch (FileNotFoundException e) {
            Logger.error(TAG, "getPublicJsPath FileNotFoundException");
        } catch (ParserConfigurationException e) {
            Logger.error(TAG, "getPublicJsPath ParserConfigurationException");
        } catch (SAXException e) {
            Logger.error(TAG, "getPublicJsPath SAXException");
        } catch (IOException e) {
            Logger.error(TAG, "getPublicJsPath IOException");
        } finally {
            // Runs on every path, including after a parse failure.
            FileUtil.closeIoStream(inputStream);
        }
        return publicJsPath;
    }
    
    /**
     * 复制public.js到插件包里面
     * 
     * @param desPath public.js目标路径
     */
    public static void copyPublicJs(String desPath){
        File tmpFile = new File(desPath);
        // Any existing target is deleted first, and the delete result is only logged. The stream
        // below also opens with append set to false, so old contents are not kept.
        if(tmpFile.exists()){
            Logger.info(TAG, "delete exist file : " + tmpFile.delete());
        }
        Context context = BaseApplication.getInstance();
        InputStream  input = null;
        FileOutputStream output = null;
        try {
            // The asset is copied in 1024-byte chunks until read returns -1 at end of stream.
            input = context.getAssets().open(JS_FILE_PATH);
            output = new FileOutputStream(desPath, false);
            byte[] buffer = new byte[1024];
            int tmpLength = 0;
            while ((tmpLength = input.read(buffer)) != -1) {
                output.write(buffer, 0, tmpLength);
            }
            output.flush();
            output.close();
            input.close();
        } catch (IOException e) {
            // Failures are only logged; the caller gets no signal that the copy did not complete.
            Logger.error(TAG, "copyPublicJs IOException");
        } finally {
            FileUtil.closeIoStream(output);
            FileUtil.closeIoStream(input);
        }
    }
}
