/*
 * Stand-in (not the product's code) for the S3-style object store ("oceanstor_s3") that the app's
 * S3StorageClient (com.huawei.amazon.s3) and the OBS client stand-in talk to: path-style REST on
 * 127.0.0.1:9015, objects kept in memory per bucket. It answers list (prefix, delimiter, marker,
 * max-keys), get, put, copy (x-amz-copy-source), delete, multi-delete and multipart uploads.
 * Requests must carry "Authorization: AWS key:signature" with an access key that the cloud stand-in
 * handed out (StorageMethods); the signature itself is not checked.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class S3Store {
    public static final int PORT = 9015;

    /** The space of each family's cloud in the store. */
    public static final long QUOTA = 1L << 30;

    static final class Obj {
        byte[] data;
        Date modified = new Date();
        String etag;
    }

    private final Set<String> accessKeys = new HashSet<String>();

    private final Map<String, TreeMap<String, Obj>> buckets = new HashMap<String, TreeMap<String, Obj>>();

    /** uploadId -> part number -> bytes */
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new HashMap<String, TreeMap<Integer, byte[]>>();

    private HttpServer server;

    public synchronized void allow(String accessKey) {
        accessKeys.add(accessKey);
    }

    /** The bytes that the bucket's objects under the prefix take. */
    public synchronized long used(String bucketName, String prefix) {
        long used = 0;
        for (Map.Entry<String, Obj> e : bucket(bucketName).entrySet()) {
            used += e.getKey().startsWith(prefix) ? e.getValue().data.length : 0;
        }
        return used;
    }

    public synchronized S3Store start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", this::handle);
            server.start();
        }
        return this;
    }

    /**
     * Any bucket name is created on first use, so a request never gets NoSuchBucket, unlike Amazon
     * S3, which answers 404 for a bucket that was not created.
     */
    private TreeMap<String, Obj> bucket(String name) {
        TreeMap<String, Obj> b = buckets.get(name);
        if (b == null) {
            b = new TreeMap<String, Obj>();
            buckets.put(name, b);
        }
        return b;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int slash = path.indexOf('/', 1);
        String bucketName = slash < 0 ? path.substring(1) : path.substring(1, slash);
        String key = slash < 0 ? "" : path.substring(slash + 1);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body = WoCloud.read(ex.getRequestBody());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        int status = 200;
        byte[] out = new byte[0];
        synchronized (this) {
            TreeMap<String, Obj> bucket = bucket(bucketName);
            String method = ex.getRequestMethod();
            if (auth == null || !auth.startsWith("AWS ") || auth.indexOf(':') < 0
                || !accessKeys.contains(auth.substring(4, auth.indexOf(':')))) {
                status = 403;
                out = error("InvalidAccessKeyId", "unknown access key");
            } else if ("GET".equals(method) && key.isEmpty()) {
                out = list(bucketName, bucket, q);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                Obj o = bucket.get(key);
                if (o == null) {
                    status = 404;
                    out = error("NoSuchKey", key);
                } else {
                    out = "HEAD".equals(method) ? new byte[0] : o.data;
                    ex.getResponseHeaders().set("ETag", o.etag);
                    ex.getResponseHeaders().set("Last-Modified", httpDate(o.modified));
                    ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                }
            } else if ("PUT".equals(method) && q.containsKey("uploadId")) {
                TreeMap<Integer, byte[]> parts = uploads.get(q.get("uploadId"));
                if (parts == null) {
                    status = 404;
                    out = error("NoSuchUpload", q.get("uploadId"));
                } else {
                    parts.put(Integer.valueOf(q.get("partNumber")), body);
                    ex.getResponseHeaders().set("ETag", etag(body));
                }
            } else if ("PUT".equals(method)) {
                String source = ex.getRequestHeaders().getFirst("x-amz-copy-source");
                if (source != null) {
                    source = URLDecoder.decode(source, StandardCharsets.UTF_8);
                    int s = source.indexOf('/', 1);
                    Obj from = bucket(source.substring(1, s)).get(source.substring(s + 1));
                    if (from == null) {
                        status = 404;
                        out = error("NoSuchKey", source);
                    } else {
                        Obj o = put(bucket, key, from.data);
                        ex.getResponseHeaders().set("ETag", o.etag);
                        out = xml("CopyObjectResult", "<LastModified>" + isoDate(o.modified) + "</LastModified><ETag>"
                            + o.etag + "</ETag>");
                    }
                } else {
                    ex.getResponseHeaders().set("ETag", put(bucket, key, body).etag);
                }
            } else if ("POST".equals(method) && q.containsKey("delete")) {
                StringBuilder deleted = new StringBuilder();
                Matcher m = Pattern.compile("<Key>(.*?)</Key>").matcher(new String(body, StandardCharsets.UTF_8));
                while (m.find()) {
                    String k = m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
                    bucket.remove(k);
                    deleted.append("<Deleted><Key>").append(escape(k)).append("</Key></Deleted>");
                }
                out = xml("DeleteResult", deleted.toString());
            } else if ("POST".equals(method) && q.containsKey("uploads")) {
                String id = UUID.randomUUID().toString();
                uploads.put(id, new TreeMap<Integer, byte[]>());
                out = xml("InitiateMultipartUploadResult", "<Bucket>" + escape(bucketName) + "</Bucket><Key>"
                    + escape(key) + "</Key><UploadId>" + id + "</UploadId>");
            } else if ("POST".equals(method) && q.containsKey("uploadId")) {
                TreeMap<Integer, byte[]> parts = uploads.remove(q.get("uploadId"));
                if (parts == null) {
                    status = 404;
                    out = error("NoSuchUpload", q.get("uploadId"));
                } else {
                    // The completion request's body is ignored: every uploaded part is joined in
                    // part-number order, while Amazon S3 joins only the parts listed in the body
                    // and checks their ETags.
                    ByteArrayOutputStream all = new ByteArrayOutputStream();
                    for (byte[] part : parts.values()) {
                        all.write(part, 0, part.length);
                    }
                    // The completed object's ETag is the plain MD5 of all its bytes, whereas
                    // Amazon S3 gives a multipart object an ETag with a part-count suffix that is
                    // not the MD5 of its data.
                    Obj o = put(bucket, key, all.toByteArray());
                    out = xml("CompleteMultipartUploadResult", "<Bucket>" + escape(bucketName) + "</Bucket><Key>"
                        + escape(key) + "</Key><ETag>" + o.etag + "</ETag>");
                }
            } else if ("DELETE".equals(method)) {
                if (q.containsKey("uploadId")) {
                    // An unknown upload id is answered with 204 here; Amazon S3 answers 404
                    // NoSuchUpload.
                    uploads.remove(q.get("uploadId"));
                } else {
                    bucket.remove(key);
                }
                status = 204;
            } else {
                status = 400;
                out = error("InvalidRequest", method + " " + path);
            }
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Obj put(TreeMap<String, Obj> bucket, String key, byte[] data) {
        Obj o = new Obj();
        o.data = data;
        o.etag = etag(data);
        bucket.put(key, o);
        return o;
    }

    /** ListBucketResult: keys after marker under prefix; with a delimiter, deeper keys fold into CommonPrefixes. */
    private static byte[] list(String name, TreeMap<String, Obj> bucket, Map<String, String> q) {
        String prefix = q.containsKey("prefix") ? q.get("prefix") : "";
        String delimiter = q.containsKey("delimiter") ? q.get("delimiter") : "";
        String marker = q.containsKey("marker") ? q.get("marker") : "";
        // max-keys is used as given, so one page can hold more than 1000 keys, unlike Amazon S3,
        // which returns at most 1000 whatever is asked.
        int max = q.containsKey("max-keys") ? Integer.parseInt(q.get("max-keys")) : 1000;
        StringBuilder contents = new StringBuilder();
        Set<String> prefixes = new TreeSet<String>();
        int count = 0;
        String last = null;
        boolean truncated = false;
        for (Map.Entry<String, Obj> e : bucket.tailMap(marker, false).entrySet()) {
            String k = e.getKey();
            if (!k.startsWith(prefix) || !delimiter.isEmpty() && marker.endsWith(delimiter) && k.startsWith(marker)) {
                continue;
            }
            int d = delimiter.isEmpty() ? -1 : k.indexOf(delimiter, prefix.length());
            String common = d < 0 ? null : k.substring(0, d + delimiter.length());
            if (common != null && prefixes.contains(common)) {
                continue;
            }
            if (count == max) {
                truncated = true;
                break;
            }
            count++;
            last = k;
            if (common != null) {
                prefixes.add(common);
            } else {
                Obj o = e.getValue();
                contents.append("<Contents><Key>").append(escape(k)).append("</Key><LastModified>")
                    .append(isoDate(o.modified)).append("</LastModified><ETag>").append(o.etag)
                    .append("</ETag><Size>").append(o.data.length).append("</Size></Contents>");
            }
        }
        StringBuilder sb = new StringBuilder("<Name>" + escape(name) + "</Name><Prefix>" + escape(prefix)
            + "</Prefix><Marker>" + escape(marker) + "</Marker><MaxKeys>" + max + "</MaxKeys><IsTruncated>"
            + truncated + "</IsTruncated>");
        if (truncated) {
            sb.append("<NextMarker>").append(escape(last)).append("</NextMarker>");
        }
        sb.append(contents);
        for (String p : prefixes) {
            sb.append("<CommonPrefixes><Prefix>").append(escape(p)).append("</Prefix></CommonPrefixes>");
        }
        return xml("ListBucketResult", sb.toString());
    }

    private static byte[] xml(String root, String inner) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">" + inner + "</" + root + ">")
            .getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] error(String code, String message) {
        return xml("Error", "<Code>" + code + "</Code><Message>" + escape(message) + "</Message>");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String etag(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String isoDate(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private static String httpDate(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(d);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        CloudPlatform.parseForm(raw, q);
        return q;
    }
}
