/*
 * Stand-in for the OBS object storage client (com.obs, not served by a registry here): the members
 * that OceanStorageServiceImpl calls, speaking path-style S3 REST with v2 signatures to the
 * endpoint that the cloud parameters name (the storage stand-in on this machine).
 */
package com.obs.services.s3;

import com.obs.ClientConfiguration;
import com.obs.ObsClientException;
import com.obs.Protocol;
import com.obs.auth.BasicOBSCredentials;
import com.obs.services.s3.model.GetObjectRequest;
import com.obs.services.s3.model.ListObjectsRequest;
import com.obs.services.s3.model.ObjectListing;
import com.obs.services.s3.model.ObjectMetadata;
import com.obs.services.s3.model.S3Object;
import com.obs.services.s3.model.S3ObjectSummary;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

public class ObsClient
{
    private final BasicOBSCredentials credentials;
    
    private final ClientConfiguration config;
    
    private String endpoint;
    
    public ObsClient(BasicOBSCredentials credentials, ClientConfiguration config)
    {
        this.credentials = credentials;
        this.config = config;
    }
    
    public void setEndpoint(String endpoint)
    {
        this.endpoint = endpoint;
    }
    
    public ObjectListing listObjects(String bucketName, String prefix)
    {
        ListObjectsRequest request = new ListObjectsRequest();
        request.setBucketName(bucketName);
        request.setPrefix(prefix);
        return listObjects(request);
    }
    
    public ObjectListing listObjects(ListObjectsRequest request)
    {
        StringBuilder query = new StringBuilder("?");
        appendParam(query, "prefix", request.getPrefix());
        appendParam(query, "delimiter", request.getDelimiter());
        appendParam(query, "marker", request.getMarker());
        if (request.getMaxKeys() > 0)
        {
            appendParam(query, "max-keys", String.valueOf(request.getMaxKeys()));
        }
        Response response = send("GET", request.getBucketName(), "", query.toString(), null, null);
        List<S3ObjectSummary> summaries = new ArrayList<S3ObjectSummary>();
        try
        {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(response.body));
            // Only the Contents entries are read, and IsTruncated, NextMarker and CommonPrefixes
            // are dropped. Unlike a listing from the OBS SDK, a caller therefore cannot tell that
            // max-keys cut the result short, nor see the folder prefixes a delimiter groups.
            NodeList contents = doc.getElementsByTagName("Contents");
            for (int i = 0; i < contents.getLength(); i++)
            {
                Element item = (Element) contents.item(i);
                summaries.add(new S3ObjectSummary(text(item, "Key"), Long.parseLong(text(item, "Size")),
                    parseIsoDate(text(item, "LastModified"))));
            }
        }
        catch (Exception e)
        {
            throw new ObsClientException("MalformedXML", e);
        }
        return new ObjectListing(summaries);
    }
    
    /**
     * @return the ETag of the stored object
     */
    public String putObject(String bucketName, String key, File file)
    {
        try (InputStream in = new FileInputStream(file))
        {
            // The whole file is read into memory and sent as one fixed-length body, where the SDK
            // streams the file.
            return send("PUT", bucketName, key, "", readAll(in), null).etag;
        }
        catch (IOException e)
        {
            throw new ObsClientException(e.getMessage(), e);
        }
    }
    
    /**
     * @return the ETag of the copy
     */
    public String copyObject(String srcBucket, String srcKey, String destBucket, String destKey)
    {
        return send("PUT", destBucket, destKey, "", new byte[0], "/" + srcBucket + "/" + encodeKey(srcKey)).etag;
    }
    
    public void deleteObject(String bucketName, String key)
    {
        send("DELETE", bucketName, key, "", null, null);
    }
    
    public S3Object getObject(GetObjectRequest request)
    {
        Response response = send("GET", request.getBucketName(), request.getKey(), "", null, null);
        // send has already read the body whole, so the returned content is an in-memory copy
        // rather than the open connection stream that the SDK hands out.
        return new S3Object(request.getKey(), new ByteArrayInputStream(response.body),
            new ObjectMetadata(response.lastModified));
    }
    
    private static final class Response
    {
        byte[] body;
        
        String etag;
        
        Date lastModified;
    }
    
    private Response send(String method, String bucket, String key, String query, byte[] body, String copySource)
    {
        String resource = "/" + bucket + "/" + encodeKey(key);
        String base = endpoint.contains("://") ? endpoint
            : (config.getProtocol() == Protocol.HTTP ? "http://" : "https://") + endpoint;
        try
        {
            HttpURLConnection conn = (HttpURLConnection) new URL(base + resource + (query.length() > 1 ? query : ""))
                .openConnection();
            conn.setRequestMethod(method);
            String date = httpDate(new Date());
            String amzHeaders = "";
            conn.setRequestProperty("Date", date);
            if (copySource != null)
            {
                conn.setRequestProperty("x-amz-copy-source", copySource);
                amzHeaders = "x-amz-copy-source:" + copySource + "\n";
            }
            String contentType = body != null ? "application/octet-stream" : "";
            if (body != null)
            {
                conn.setRequestProperty("Content-Type", contentType);
            }
            String toSign = method + "\n\n" + contentType + "\n" + date + "\n" + amzHeaders + resource;
            conn.setRequestProperty("Authorization", "AWS " + credentials.getAccessKey() + ":" + sign(toSign));
            if (body != null)
            {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream())
                {
                    out.write(body);
                }
            }
            int status = conn.getResponseCode();
            InputStream in = status < 300 ? conn.getInputStream() : conn.getErrorStream();
            Response response = new Response();
            response.body = in == null ? new byte[0] : readAll(in);
            if (status >= 300)
            {
                String text = new String(response.body, StandardCharsets.UTF_8);
                int start = text.indexOf("<Code>");
                int end = text.indexOf("</Code>");
                throw new ObsClientException((start >= 0 && end > start ? text.substring(start + 6, end) : "HTTP")
                    + " (" + status + ")");
            }
            response.etag = conn.getHeaderField("ETag") == null ? "" : conn.getHeaderField("ETag");
            long modified = conn.getLastModified();
            response.lastModified = new Date(modified == 0 ? System.currentTimeMillis() : modified);
            return response;
        }
        catch (IOException e)
        {
            throw new ObsClientException(e.getMessage(), e);
        }
    }
    
    private String sign(String toSign)
    {
        try
        {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(credentials.getSecretKey().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
        }
        catch (Exception e)
        {
            throw new ObsClientException("SignatureDoesNotMatch", e);
        }
    }
    
    private static String encodeKey(String key)
    {
        StringBuilder sb = new StringBuilder();
        String[] parts = key.split("/", -1);
        for (int i = 0; i < parts.length; i++)
        {
            sb.append(i > 0 ? "/" : "").append(encode(parts[i]));
        }
        return sb.toString();
    }
    
    private static String encode(String value)
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
    
    private static void appendParam(StringBuilder query, String name, String value)
    {
        if (value != null && !value.isEmpty())
        {
            query.append(query.length() > 1 ? "&" : "").append(name).append('=').append(encode(value));
        }
    }
    
    private static String text(Element parent, String tag)
    {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }
    
    private static String httpDate(Date date)
    {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
    
    private static Date parseIsoDate(String value) throws ParseException
    {
        SimpleDateFormat format = new SimpleDateFormat(value.contains(".") ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
            : "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(value);
    }
    
    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;)
        {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
