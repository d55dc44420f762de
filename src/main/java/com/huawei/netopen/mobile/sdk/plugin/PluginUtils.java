/*
 * Walks an installed plugin tree and overwrites each file named by a META-INF descriptor's
 * public-js-path with the bundled hw_plugin_public.js asset. readPublicJsPath extracts the
 * attribute from each XML root element. isInsideFolder rejects targets that resolve outside the
 * plugin's folder, and copyPublicJs performs the overwrite. Failures are logged and that file is
 * skipped; nothing is thrown to the caller.
 */
package com.huawei.netopen.mobile.sdk.plugin;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;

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
 * 插件相关工具类
 */
public final class PluginUtils {

    /**
     * TAG
     */
    private static final String tag = PluginUtils.class.getName();

    private PluginUtils() {

    }

    /**
     * 更新插件中public.js链接
     *
     * @param pluginDir 插件目录
     */
    public static void replacePublicjs(String pluginDir) {
        if (StringUtils.isEmpty(pluginDir)) {
            return;
        }

        File pluginFolder = new File(pluginDir);
        // Missing paths and plain files are ignored.
        if (pluginFolder.exists() && pluginFolder.isDirectory()) {

            File[] pluginFolderNames = pluginFolder.listFiles();
            if (pluginFolderNames == null) {
                return;
            }
            for (File fPlugin : pluginFolderNames) {
                if (!fPlugin.isDirectory()) {
                    continue;
                }

                // A META-INF directory marks a plugin root; its parent is the folder that
                // public-js-path is resolved against and confined to.
                if ("META-INF".equalsIgnoreCase(fPlugin.getName())) {
                    File[] fileItems = fPlugin.listFiles();
                    if (fileItems == null) {
                        continue;
                    }
                    for (File fileItem : fileItems) {
                        // Every .xml file in META-INF is checked, so several descriptors may each
                        // name a target.
                        if (fileItem.getName().endsWith(".xml")) {
                            String publicjsRefPath = readPublicJsPath(fileItem.getAbsolutePath());
                            if (StringUtils.isEmpty(publicjsRefPath)) {
                                continue;
                            }
                            // Resolved relative to the plugin folder. For example, "js/public.js"
                            // found under /p/demo/META-INF gives /p/demo/js/public.js.
                            String tmpPublicJsPath = fPlugin.getParent() + File.separator + publicjsRefPath;
                            Logger.info("tmpPublicJsPath", tmpPublicJsPath);
                            if (!isInsideFolder(fPlugin.getParentFile(), new File(tmpPublicJsPath))) {
                                Logger.error(tag, "public-js-path outside plugin folder");
                                continue;
                            }
                            copyPublicJs(tmpPublicJsPath);
                        }
                    }
                    // Ends the scan of this directory once META-INF is handled, so sibling folders
                    // listed after it are not descended into.
                    break;
                } else {
                    // Other directories are searched recursively, so plugin roots can sit at any
                    // depth below pluginDir.
                    replacePublicjs(fPlugin.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparison. The appended separator
     * means /p/demoX is not inside /p/demo, and the folder itself does not count. Example:
     * "../x.js" from /p/demo resolves to /p/x.js and is rejected.
     */
    private static boolean isInsideFolder(File folder, File file) {
        if (folder == null) {
            return false;
        }
        try {
            String basePath = folder.getCanonicalPath();
            String targetPath = file.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            Logger.error(tag, "isInsideFolder IOException");
            return false;
        }
    }

    private static String readPublicJsPath(String xmlPath) {
        Document doc;
        String publicJsPath = null;
        Element element;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        InputStream inStream = null;
        try {
            // Entity expansion and external entities are turned off before parsing. Each feature
            // call has its own catch, so a parser lacking one feature still parses.
            dbf.setExpandEntityReferences(false);
            dbf.setIgnoringComments(true);
            dbf.setNamespaceAware(false);
            // 禁止解析外部实体，解析器不支持时忽略
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            } catch (ParserConfigurationException e) {
                Logger.error(tag, "external-general-entities not supported");
            }
            try {
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                Logger.error(tag, "external-parameter-entities not supported");
            }
            DocumentBuilder db;
            inStream = new FileInputStream(xmlPath);
            db = dbf.newDocumentBuilder();
            doc = db.parse(inStream);
            element = doc.getDocumentElement();
            // getAttribute returns an empty string when the attribute is absent, which the caller
            // treats the same as the null returned on failure.
            publicJsPath = element.getAttribute("public-js-path");
        } catch (FileNotFoundException e) {
            Logger.error(tag, "getPublicJsPath FileNotFoundException");
        } catch (ParserConfigurationException e) {
            Logger.error(tag, "getPublicJsPath ParserConfigurationException");
        } catch (SAXException e) {
            Logger.error(tag, "getPublicJsPath SAXException");
        } catch (IOException e) {
            Logger.error(tag, "getPublicJsPath IOException");
        } finally {
            Util.closeIoStream(inStream);
        }
        return publicJsPath;
    }

    private static void copyPublicJs(String targetFile) {
        File copyTo = new File(targetFile);
        // The copy goes ahead even if deletion fails, because the output stream opens with append
        // set to false.
        if (copyTo.exists()) {
            boolean isDelete = copyTo.delete();
            Logger.info(tag, "delete exist file : " + isDelete);
        }

        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = MobileSDKInitalCache.getInstance().getCtx().getAssets()
                    .open("www/public_js/hw_plugin_public.js");
            // Throws, and the error is logged, if the target's parent directory does not exist.
            os = new FileOutputStream(targetFile, false);
            byte[] buffer = new byte[1024];

            // Copies in 1 KB chunks until read returns -1 at end of the asset.
            while (true) {
                int read = is.read(buffer);
                if (read == -1) {
                    break;
                }
                os.write(buffer, 0, read);
            }
            os.flush();
            os.close();
            is.close();

        } catch (IOException e) {
            Logger.error(tag, "copyPublicJs IOException");
        } finally {
            Util.closeIoStream(os);
            Util.closeIoStream(is);
        }
    }
}
