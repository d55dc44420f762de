/*
 * Parses an XML stream into a DOM tree once, in the constructor, and keeps only the document's
 * root element for subclasses to read through getRoot. External entity handling is switched off
 * where the factory supports it. Parse failures are logged rather than thrown, so root stays null
 * and callers must check for that. The stream is closed whether parsing succeeds or fails.
 */
package com.huawei.netopen.common.plugin.model.xml;

import com.huawei.netopen.common.log.Logger;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public abstract class AbstractXmlParser {

    private static final String TAG = AbstractXmlParser.class.getName();

    private Element root;

    /**
     * The stream must be non-null or a NullPointerException is thrown before any parsing; after
     * that the constructor owns the stream and closes it.
     */
    public AbstractXmlParser(InputStream fileInputStream) {
        if (null == fileInputStream) {
            throw new NullPointerException("the fileInputStream can no be null");
        }
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // keep external entities from being resolved while parsing
        builderFactory.setExpandEntityReferences(false);
        // If the factory rejects either feature, only an error is logged and parsing continues
        // with the factory's defaults.
        try {
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            Logger.error(TAG, "external entity features not supported");
        }
        try {
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            Document document = builder.parse(fileInputStream);
            this.root = document.getDocumentElement();
        } catch (SAXException e) {
            Logger.error(TAG, "pares has SAX Exception");
        } catch (IOException e) {
            Logger.error(TAG, "pares has IO Exception");
        } catch (ParserConfigurationException e) {
            Logger.error(TAG, "pares has ParserConfiguration Exception");
        } finally {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                Logger.error(TAG, "Close xml inputstream failed.", e);
            }
        }
    }

    public Element getRoot() {
        return root;
    }

    /**
     * Drops the root reference so later getRoot calls return null; calling it again does nothing
     * further.
     */
    public void clear() {
        if (root != null) {
            root = null;
        }
    }

}
