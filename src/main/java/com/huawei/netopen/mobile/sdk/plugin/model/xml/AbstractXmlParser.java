/*
 * Parses an XML input stream into a DOM once, in the constructor, and keeps the document element
 * for subclasses to read through getRoot. The constructor always closes the stream it is given.
 * Parse, I/O and configuration failures are only logged and leave the root null, so callers must
 * check getRoot for null. clear drops the stored root.
 */
package com.huawei.netopen.mobile.sdk.plugin.model.xml;

import com.huawei.netopen.common.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 
 * <p>
 * 文件描述: 此类作为一个工具类，用来读取协议文件
 * </p>
 */
public abstract class AbstractXmlParser
{
    
    private static final String TAG = AbstractXmlParser.class.getName();
    
    private Element root;
    
    /**
     * 
     * <p>
     * 描述: 构造函数
     * </p>
     * 
     * @param fileInputStream
     */
    public AbstractXmlParser(InputStream fileInputStream)
    {
        // A null stream fails fast before any parser is built, while every later failure is logged
        // rather than thrown.
        if (fileInputStream == null)
        {
            throw new NullPointerException("the fileInputStream can no be null");
        }
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try
        {
            // Entity references stay as nodes instead of being expanded, and comments are left out
            // of the tree. Because namespace awareness is off, element names are matched as plain
            // qualified names.
            builderFactory.setExpandEntityReferences(false);
            builderFactory.setIgnoringComments(true);
            builderFactory.setNamespaceAware(false);
            DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
            // External DTDs and entities resolve to empty content and are never loaded.
            documentBuilder.setEntityResolver(new EntityResolver()
            {
                @Override
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    return new InputSource(new StringReader(""));
                }
            });
            Document document = documentBuilder.parse(fileInputStream);
            // root is assigned only here, so it stays null whenever parsing fails.
            root = document.getDocumentElement();
        }
        catch (SAXException e)
        {
            Logger.error(TAG, "pares has SAX Exception");
        }
        catch (IOException e)
        {
            Logger.error(TAG, "pares has IO Exception", e);
        }
        catch (ParserConfigurationException e)
        {
            Logger.error(TAG, "pares has ParserConfiguration Exception", e);
        }
        finally
        {
            // This runs on success and on failure, so the caller's stream is always closed by the
            // constructor and cannot be reused afterwards.
            try
            {
                fileInputStream.close();
            }
            catch (IOException e)
            {
                Logger.error(TAG, "Close xml inputstream failed.", e);
            }
        }
        
    }
    
    public Element getRoot()
    {
        return root;
    }
    
    /**
     * After clear, getRoot returns null, so a later subclass parse treats the document as missing.
     */
    public void clear()
    {
        if (null != root)
        {
            root = null;
        }
    }
}
