/*
 * Stand-in (not the product's code) for the WoCloud family storage that WoConnector talks to
 * (its /sapi calls): plain HTTP on 127.0.0.1:9014, which the app's "WOCLOUD_URL" setting names.
 * It keeps one tree of folders and files per family in memory; folder "-1" is the root. Access
 * tokens are handed out by the cloud stand-in (rest/app/1.0/storage/query, see StorageMethods);
 * any other token is refused with 401.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WoCloud {
    public static final int PORT = 9014;

    /** The space of each family, in bytes. */
    public static final long QUOTA = 1L << 30;

    static final class Item {
        String id;
        String name;
        String parentId;
        /** bfolder, bpicture, bvideo, bmusic or bfile */
        String sourceUri;
        long creationdate = System.currentTimeMillis();
        long size;
        byte[] data = new byte[0];
    }

    /** token -> family id */
    private final Map<String, String> tokens = new HashMap<String, String>();

    /** family id -> (item id -> item) */
    private final Map<String, Map<String, Item>> families = new HashMap<String, Map<String, Item>>();

    private int nextId = 1;

    private HttpServer server;

    /** A new access token for the family's storage. */
    public synchronized String issueToken(String familyId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, familyId);
        return token;
    }

    /** Empties the store, as a new run of the service starts (the tests' runs share one process). */
    public synchronized void clear() {
        families.clear();
    }

    /** Used bytes of the family's storage. */
    public synchronized long used(String familyId) {
        return used(tree(familyId));
    }

    private static long used(Map<String, Item> tree) {
        long used = 0;
        for (Item i : tree.values()) {
            used += i.size;
        }
        return used;
    }

    /** Stores a file in the family's folder as another client would (a camera its snapshot); returns its id. */
    public synchronized String put(String familyId, String parentId, String name, String sourceUri, byte[] data) {
        Item i = add(tree(familyId), name, parentId, sourceUri);
        i.size = data.length;
        i.data = data;
        return i.id;
    }

    public synchronized WoCloud start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/sapi/", this::handle);
            server.start();
        }
        return this;
    }

    private Map<String, Item> tree(String familyId) {
        Map<String, Item> tree = families.get(familyId);
        if (tree == null) {
            tree = new LinkedHashMap<String, Item>();
            families.put(familyId, tree);
        }
        return tree;
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] out;
        int status = 200;
        synchronized (this) {
            String familyId = tokens.get(ex.getRequestHeaders().getFirst("access-token"));
            if (familyId == null) {
                status = 401;
                out = new byte[0];
            } else {
                try {
                    out = answer(ex, tree(familyId));
                } catch (JSONException | RuntimeException e) {
                    status = 400;
                    out = ("{\"error\":{\"cause\":" + JSONObject.quote(String.valueOf(e)) + "}}")
                        .getBytes(StandardCharsets.UTF_8);
                }
                if (out == null) {
                    status = 308;
                    out = new byte[0];
                }
            }
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The answer's body; null for a 308 (upload incomplete, the Range header set). */
    private byte[] answer(HttpExchange ex, Map<String, Item> tree) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String action = q.containsKey("action") ? q.get("action") : "";
        String type = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = read(ex.getRequestBody());
        String text = new String(body, StandardCharsets.UTF_8);
        JSONObject data = text.trim().startsWith("{") ? new JSONObject(text).optJSONObject("data") : null;
        if (path.startsWith("/sapi/upload/")) {
            return upload(ex, tree, type, action, data, body);
        }
        if ("/sapi/newmedia/file".equals(path)) {
            // a file's details by id, with the address that downloads it
            JSONArray found = new JSONArray();
            Item i = tree.get(q.get("ids"));
            if (i != null) {
                found.put(new JSONObject().put("id", i.id).put("name", i.name).put("type", i.sourceUri)
                    .put("url", "/sapi/media/" + i.sourceUri + "?action=download&id=" + i.id));
            }
            return json(new JSONObject().put("data", found));
        }
        if ("download".equals(action)) {
            Item i = tree.get(q.get("id"));
            if (i == null) {
                throw new IllegalArgumentException("no file " + q.get("id"));
            }
            return i.data;
        }
        if ("get-storage-space".equals(action)) {
            long used = used(tree);
            return json(new JSONObject().put("data", new JSONObject().put("usedSpace", used)
                .put("freeSpace", QUOTA - used).put("quota", QUOTA)));
        }
        Map<String, String> f = form(text);
        if ("pageitem".equals(type)) {
            List<Item> items = new ArrayList<Item>();
            collect(tree, f.get("parentid"), f.containsKey("search") ? f.get("search") : "", items);
            return json(new JSONObject().put("data", new JSONObject().put("backupfiles", page(items, f))));
        }
        if ("get".equals(action)) {
            List<Item> items = new ArrayList<Item>();
            for (Item i : tree.values()) {
                if (i.sourceUri.equals(type)) {
                    items.add(i);
                }
            }
            return json(new JSONObject().put("data", new JSONObject().put(type + "s", page(items, f))));
        }
        if ("save".equals(action) && "bfolder".equals(type)) {
            String parent = data.get("parentId").toString();
            if (exists(tree, parent, data.getString("name"))) {
                return json(new JSONObject().put("error", new JSONObject().put("cause", "folder exists")));
            }
            Item folder = add(tree, data.getString("name"), parent, "bfolder");
            return json(new JSONObject().put("id", folder.id));
        }
        if ("rename".equals(action)) {
            Item i = tree.get(data.getString("id"));
            if (i == null || exists(tree, i.parentId, data.getString("name"))) {
                return json(new JSONObject().put("error", new JSONObject().put("cause", "cannot rename")));
            }
            i.name = data.getString("name");
            return json(new JSONObject().put("id", i.id));
        }
        if ("delete".equals(action)) {
            JSONArray ids = new JSONObject(f.get("id")).getJSONArray("ids");
            for (int k = 0; k < ids.length(); k++) {
                remove(tree, ids.getString(k));
            }
            return new byte[0];
        }
        if ("move".equals(action) || "duplicate".equals(action)) {
            JSONArray ids = data.getJSONArray("ids");
            String folder = data.getString("folderid");
            for (int k = 0; k < ids.length(); k++) {
                Item i = tree.get(ids.getString(k));
                if (i == null || exists(tree, folder, i.name) || inside(tree, folder, i.id)) {
                    return json(new JSONObject().put("results", "1"));
                }
                if ("move".equals(action)) {
                    i.parentId = folder;
                } else {
                    copy(tree, i, folder);
                }
            }
            return json(new JSONObject().put("results", "0"));
        }
        throw new IllegalArgumentException("unknown call " + path + "?" + action);
    }

    private byte[] upload(HttpExchange ex, Map<String, Item> tree, String type, String action, JSONObject data,
        byte[] body) throws JSONException {
        if ("save-metadata".equals(action)) {
            Item i = add(tree, data.getString("name"), data.get("folderId").toString(), type);
            i.size = data.getLong("size");
            i.data = new byte[0];
            return json(new JSONObject().put("id", i.id));
        }
        Item i = tree.get(ex.getRequestHeaders().getFirst("x-wocloud-id"));
        if (i == null) {
            throw new IllegalArgumentException("no upload " + ex.getRequestHeaders().getFirst("x-wocloud-id"));
        }
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        if (range == null) {
            i.data = body;
        } else if (range.startsWith("bytes */")) {
            ex.getResponseHeaders().set("Range", "0-" + Math.max(0, i.data.length - 1));
            return null;
        } else {
            long start = Long.parseLong(range.substring(6, range.indexOf('-')));
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            all.write(i.data, 0, (int) Math.min(start, i.data.length));
            all.write(body, 0, body.length);
            i.data = all.toByteArray();
        }
        return json(new JSONObject().put("id", i.id));
    }

    private Item add(Map<String, Item> tree, String name, String parentId, String sourceUri) {
        Item i = new Item();
        i.id = String.valueOf(nextId++);
        i.name = name;
        i.parentId = parentId;
        i.sourceUri = sourceUri;
        tree.put(i.id, i);
        return i;
    }

    private void copy(Map<String, Item> tree, Item from, String parentId) {
        Item c = add(tree, from.name, parentId, from.sourceUri);
        c.size = from.size;
        c.data = from.data;
        for (Item child : new ArrayList<Item>(tree.values())) {
            if (from.id.equals(child.parentId) && child != c) {
                copy(tree, child, c.id);
            }
        }
    }

    private void remove(Map<String, Item> tree, String id) {
        tree.remove(id);
        for (Item child : new ArrayList<Item>(tree.values())) {
            if (id.equals(child.parentId)) {
                remove(tree, child.id);
            }
        }
    }

    private static boolean exists(Map<String, Item> tree, String parentId, String name) {
        for (Item i : tree.values()) {
            if (i.parentId.equals(parentId) && i.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Whether folder lies in (or is) the item's own subtree. */
    private static boolean inside(Map<String, Item> tree, String folder, String itemId) {
        for (String f = folder; f != null; f = tree.containsKey(f) ? tree.get(f).parentId : null) {
            if (f.equals(itemId)) {
                return true;
            }
        }
        return false;
    }

    /** The folder's children; with a search text, every item below it whose name holds the text. */
    private static void collect(Map<String, Item> tree, String parentId, String search, List<Item> into) {
        for (Item i : tree.values()) {
            if (i.parentId.equals(parentId)) {
                if (search.isEmpty() || i.name.contains(search)) {
                    into.add(i);
                }
                if (!search.isEmpty() && "bfolder".equals(i.sourceUri)) {
                    collect(tree, i.id, search, into);
                }
            }
        }
    }

    private static JSONArray page(List<Item> items, Map<String, String> f) throws JSONException {
        long offset = f.containsKey("offset") ? Long.parseLong(f.get("offset")) : 0;
        long limit = f.containsKey("limit") ? Long.parseLong(f.get("limit")) : Integer.MAX_VALUE;
        JSONArray a = new JSONArray();
        for (int k = (int) Math.min(offset, items.size()); k < items.size() && a.length() < limit; k++) {
            Item i = items.get(k);
            a.put(new JSONObject().put("id", i.id).put("name", i.name).put("size", i.size)
                .put("parentId", Integer.parseInt(i.parentId)).put("folderId", i.parentId)
                .put("sourceUri", i.sourceUri).put("ftype", "bfolder".equals(i.sourceUri) ? "D" : "F")
                .put("creationdate", i.creationdate).put("date", i.creationdate));
        }
        return a;
    }

    private static byte[] json(JSONObject o) {
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> into = new HashMap<String, String>();
        if (text != null && !text.trim().startsWith("{")) {
            CloudPlatform.parseForm(text, into);
        }
        return into;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0;) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }
}
