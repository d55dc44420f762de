/*
 * Stand-in (not the product's code): the gateway's storage plug-in (com.huawei.smartgateway.nas)
 * on HomeGateway, with one USB disc whose files are a folder on this machine. Gateway paths
 * ("/mnt/usb1_1/...") map to that folder. Commands: GET_DISC_INF, RENAME_DISC, GET_FILE_NUM, LIST
 * (entries StartIndex..EndIndex, counted from 1; the logical folders _CT_Logic_picture_, _video_, _audio_ and
 * _file_ hold every file of their kind), CREATE_FOLDER, RENAME, REMOVE, MOVE, COPY, SEARCH_FILE_NUM and
 * LIST_SEARCH (a name pattern with '*' over all discs), CREAT_LOCAL_TRANS. The last opens the transfer port
 * (TLS, a free port that the reply names, with an AcessToken): one command per connection, the request's
 * attachment after "}\r\n\r\n" (UPLOAD_FILE, CREAT_UPLOAD_FILE then UPLOAD_FILE_SECTION with a Range) and the
 * answer's attachment after the wrapped reply (DOWNLOAD_FILE, DOWNLOAD_FILE_SECTION, DOWNLOAD_THUMBNAIL, which
 * hands the picture itself as its small form).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NasCommands {
    public static final String MOUNT = "/mnt/usb1_1";

    private static final String LOGIC = "_CT_Logic_";

    /** mount path -> disc name */
    public static final Map<String, String> DISCS = new LinkedHashMap<String, String>();

    /** upload task id -> {path, MD5, length} */
    private static final Map<String, String[]> UPLOADS = new HashMap<String, String[]>();

    private static final List<String> TRANSFER_TOKENS = new ArrayList<String>();

    private static ServerSocket transfer;

    /** The gateway and folder that the transfer port serves: the last registered. */
    private static HomeGateway transferGateway;

    private static File transferRoot;

    private NasCommands() {
    }

    /** Adds the storage commands to the gateway, its disc kept in root. */
    public static void register(HomeGateway gateway, final File root) {
        DISCS.put(MOUNT, "USB_DISK");
        synchronized (NasCommands.class) {
            transferGateway = gateway;
            transferRoot = root;
        }
        gateway.add("GET_DISC_INF", (g, p) -> {
            JSONArray discs = new JSONArray();
            for (Map.Entry<String, String> d : DISCS.entrySet()) {
                long used = size(file(root, d.getKey()));
                discs.put(new JSONObject().put("DiscName", d.getValue()).put("MountPath", d.getKey())
                    .put("TotalSize", root.getTotalSpace()).put("FreeSize", root.getUsableSpace()).put("UsedSize", used));
            }
            return HomeGateway.status("0").put("DiscList", discs);
        });
        gateway.add("RENAME_DISC", (g, p) -> {
            if (!p.optString("CurrentDiscName").equals(DISCS.get(p.optString("DiscMountPath")))) {
                return HomeGateway.status("1");
            }
            DISCS.put(p.optString("DiscMountPath"), p.optString("NewDiscName"));
            return HomeGateway.status("0");
        });
        gateway.add("GET_FILE_NUM", (g, p) -> {
            List<String> names = entries(root, p.optString("FolderName"));
            return names == null ? HomeGateway.status("1").put("FailReason", "Query path does not exist")
                : HomeGateway.status("0").put("FileNum", names.size());
        });
        gateway.add("LIST", (g, p) -> {
            List<String> names = entries(root, p.optString("FolderName"));
            if (names == null) {
                return HomeGateway.status("1").put("FailReason", "Query path does not exist");
            }
            // in the OrderType's order (Name, ModifyDate; "Desc" after it for the reverse), then sliced
            java.util.Comparator<String> order = p.optString("OrderType").startsWith("ModifyDate")
                ? java.util.Comparator.comparingLong(path -> file(root, path).lastModified())
                : java.util.Comparator.comparing(path -> path.substring(path.lastIndexOf('/') + 1));
            names.sort(p.optString("OrderType").endsWith("Desc") ? order.reversed() : order);
            JSONArray list = new JSONArray();
            int end = Math.min(names.size(), p.optInt("EndIndex", names.size()));
            for (int i = Math.max(1, p.optInt("StartIndex", 1)); i <= end; i++) {
                list.put(entry(file(root, names.get(i - 1)), names.get(i - 1)));
            }
            return HomeGateway.status("0").put("FileList", list);
        });
        gateway.add("CREATE_FOLDER", (g, p) -> HomeGateway.status(file(root, p.optString("FolderName")).mkdir() ? "0" : "1"));
        gateway.add("RENAME", (g, p) -> {
            File to = file(root, p.optString("NewFileName"));
            return HomeGateway.status(!to.exists() && file(root, p.optString("CurrFileName")).renameTo(to) ? "0" : "1");
        });
        gateway.add("REMOVE", (g, p) -> HomeGateway.status(remove(file(root, p.optString("FileName"))) ? "0" : "1"));
        gateway.add("MOVE", (g, p) -> {
            File from = file(root, p.optString("FileName"));
            File to = new File(file(root, p.optString("NewFolderName")), from.getName());
            return HomeGateway.status(to.getParentFile().isDirectory() && !p.optString("NewFolderName").isEmpty()
                && !to.exists() && from.renameTo(to) ? "0" : "1");
        });
        gateway.add("COPY", (g, p) -> {
            File from = file(root, p.optString("FileName"));
            File to = new File(file(root, p.optString("NewFolderName")), from.getName());
            return HomeGateway.status(to.getParentFile().isDirectory() && !p.optString("NewFolderName").isEmpty()
                && from.exists() && !to.exists() && copy(from, to) ? "0" : "1");
        });
        gateway.add("SEARCH_FILE_NUM", (g, p) -> HomeGateway.status("0").put("FileNum", search(root, p).size()));
        gateway.add("LIST_SEARCH", (g, p) -> {
            List<String> found = search(root, p);
            JSONArray list = new JSONArray();
            int end = Math.min(found.size(), p.optInt("EndIndex", found.size()));
            for (int i = Math.max(1, p.optInt("StartIndex", 1)); i <= end; i++) {
                list.put(entry(file(root, found.get(i - 1)), found.get(i - 1)));
            }
            return HomeGateway.status("0").put("FileList", list);
        });
        gateway.add("CREAT_LOCAL_TRANS", (g, p) -> {
            String accessToken = UUID.randomUUID().toString().replace("-", "");
            synchronized (TRANSFER_TOKENS) {
                TRANSFER_TOKENS.add(accessToken);
            }
            try {
                return HomeGateway.status("0").put("AcessToken", accessToken).put("LocalPort", String.valueOf(transferPort()));
            } catch (IOException e) {
                return HomeGateway.status("1").put("FailReason", e.getMessage());
            }
        });
    }

    private static JSONObject entry(File f, String path) throws JSONException {
        return new JSONObject().put("FileName", f.getName()).put("PhysicalFolderName", path)
            .put("IsFolder", f.isDirectory() ? "1" : "0").put("FileSize", String.valueOf(f.length()))
            .put("ModifiedTime", String.valueOf(f.lastModified() / 1000));
    }

    /** The gateway paths on all discs whose names match the pattern in Key ('*' for any run of characters). */
    private static List<String> search(File root, JSONObject p) {
        Pattern regex = Pattern.compile(("\\Q" + p.optString("Key") + "\\E").replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE);
        return collect(root, f -> regex.matcher(f.getName()).matches());
    }

    /**
     * The gateway paths that a folder lists: its entries, or for a logical folder (_CT_Logic_picture_, _video_,
     * _audio_, _file_) every file of that kind on the discs; null when the folder does not exist.
     */
    private static List<String> entries(File root, String folder) {
        if (folder.startsWith(LOGIC)) {
            String kind = folder.substring(LOGIC.length()).replace("_", "");
            return collect(root, f -> f.isFile() && kind.equals(kindOf(f.getName())));
        }
        String[] names = file(root, folder).list();
        if (names == null) {
            return null;
        }
        Arrays.sort(names);
        List<String> paths = new ArrayList<String>();
        for (String name : names) {
            paths.add(folder.replaceAll("/$", "") + "/" + name);
        }
        return paths;
    }

    private static String kindOf(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return ext.matches("jpe?g|png|gif|bmp") ? "picture" : ext.matches("mp4|3gp|avi|mkv|mov|wmv|flv|rmvb") ? "video"
            : ext.matches("mp3|wav|aac|flac|wma|m4a|ogg|amr") ? "audio" : "file";
    }

    /** The gateway paths of everything on the discs that the filter takes, folder by folder in name order. */
    private static List<String> collect(File root, Predicate<File> filter) {
        List<String> found = new ArrayList<String>();
        for (String mount : DISCS.keySet()) {
            collect(file(root, mount), mount, filter, found);
        }
        return found;
    }

    private static void collect(File folder, String path, Predicate<File> filter, List<String> found) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            if (filter.test(f)) {
                found.add(path + "/" + f.getName());
            }
            collect(f, path + "/" + f.getName(), filter, found);
        }
    }

    private static synchronized int transferPort() throws IOException {
        if (transfer == null || transfer.isClosed()) {
            transfer = CloudPlatform.sslContext().getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            final ServerSocket server = transfer;
            Thread t = new Thread(() -> {
                while (!server.isClosed()) {
                    try (Socket s = server.accept()) {
                        s.setSoTimeout(5000);
                        s.getOutputStream().write(transfer(new DataInputStream(s.getInputStream())));
                    } catch (IOException | JSONException | RuntimeException e) {
                        // a failed or closed connection; the next one is served
                    }
                }
            }, "gateway-transfer");
            t.setDaemon(true);
            t.start();
        }
        return transfer.getLocalPort();
    }

    /** Serves one command on the transfer port: 4-byte length, then the request and its attachment; the answer framed as on the main port. */
    private static byte[] transfer(DataInputStream in) throws IOException, JSONException {
        HomeGateway g;
        File root;
        synchronized (NasCommands.class) {
            g = transferGateway;
            root = transferRoot;
        }
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        int split = indexOf(body, "}\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        byte[] data = split < 0 ? new byte[0] : Arrays.copyOfRange(body, split + 5, body.length);
        JSONObject request = new JSONObject(new String(body, 0, split < 0 ? body.length : split + 1, StandardCharsets.UTF_8));
        JSONObject p = new JSONObject(new String(Base64.getMimeDecoder().decode(request.optString("Parameter")), StandardCharsets.UTF_8));
        ByteArrayOutputStream attach = new ByteArrayOutputStream();
        JSONObject reply;
        synchronized (TRANSFER_TOKENS) {
            reply = !TRANSFER_TOKENS.contains(p.optString("Token")) && !g.token.equals(p.optString("Token"))
                ? HomeGateway.status("1").put("FailReason", "AUTH_FAILED") : transferCommand(root, p, data, attach);
        }
        reply.put("CmdType", p.optString("CmdType")).put("SequenceId", p.optString("SequenceId"));
        String inner = encode(reply.toString().getBytes(StandardCharsets.UTF_8));
        if (attach.size() > 0) {
            // a download: the reply travels inside the answer, followed by the file's bytes
            ByteArrayOutputStream both = new ByteArrayOutputStream();
            both.write(new JSONObject().put("return_Parameter", inner).toString().getBytes(StandardCharsets.UTF_8));
            both.write("\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            attach.writeTo(both);
            inner = encode(both.toByteArray());
        }
        byte[] out = new JSONObject().put("return_Parameter", inner).toString().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(new byte[] {(byte) (out.length >>> 24), (byte) (out.length >> 16), (byte) (out.length >> 8), (byte) out.length});
        frame.write(out);
        return frame.toByteArray();
    }

    private static JSONObject transferCommand(File root, JSONObject p, byte[] data, ByteArrayOutputStream attach) throws IOException, JSONException {
        String cmd = p.optString("CmdType");
        File f = file(root, p.optString("FilePathName"));
        if ("CREAT_UPLOAD_FILE".equals(cmd)) {
            String id = UUID.randomUUID().toString();
            UPLOADS.put(id, new String[] {p.optString("FilePathName"), p.optString("FileMD5"), p.optString("FileLength")});
            f.delete();
            return HomeGateway.status("0").put("TaskID", id);
        }
        if ("UPLOAD_FILE".equals(cmd) || "UPLOAD_FILE_SECTION".equals(cmd)) {
            String[] task = "UPLOAD_FILE".equals(cmd) ? new String[] {p.optString("FilePathName"), p.optString("FileMD5"),
                p.optString("FileLength")} : UPLOADS.get(p.optString("TaskID"));
            if (task == null) {
                return HomeGateway.status("1").put("FailReason", "NO_TASK");
            }
            f = file(root, task[0]);
            long start = "UPLOAD_FILE".equals(cmd) ? 0 : Long.parseLong(p.optString("Range").split("-")[0]);
            try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
                out.seek(start);
                out.write(data);
            }
            if (f.length() >= Long.parseLong(task[2]) && !md5(Files.readAllBytes(f.toPath())).equalsIgnoreCase(task[1])) {
                f.delete();
                return HomeGateway.status("1").put("FailReason", "MD5_MISMATCH");
            }
            return HomeGateway.status("0");
        }
        if (!f.isFile()) {
            return HomeGateway.status("1").put("FailReason", "Query path does not exist");
        }
        byte[] content = Files.readAllBytes(f.toPath());
        if ("DOWNLOAD_FILE_SECTION".equals(cmd)) {
            String[] range = p.optString("Range").split("-");
            int end = Math.min(content.length - 1, Integer.parseInt(range[1]));
            attach.write(content, Integer.parseInt(range[0]), end - Integer.parseInt(range[0]) + 1);
        } else if ("DOWNLOAD_FILE".equals(cmd) || "DOWNLOAD_THUMBNAIL".equals(cmd)) {
            attach.write(content);
        } else {
            return HomeGateway.status("-1").put("FailReason", "UNKNOWN_CMD");
        }
        return HomeGateway.status("0").put("FileMD5", md5(content));
    }

    private static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static int indexOf(byte[] body, byte[] what) {
        for (int i = 0; i + what.length <= body.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(body, i, i + what.length), what)) {
                return i;
            }
        }
        return -1;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean copy(File from, File to) {
        try {
            if (from.isDirectory()) {
                boolean ok = to.mkdir();
                for (File child : from.listFiles()) {
                    ok &= copy(child, new File(to, child.getName()));
                }
                return ok;
            }
            Files.copy(from.toPath(), to.toPath());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static File file(File root, String path) {
        return new File(root, path);
    }

    private static long size(File f) {
        File[] children = f.listFiles();
        long size = children == null ? f.length() : 0;
        for (int i = 0; children != null && i < children.length; i++) {
            size += size(children[i]);
        }
        return size;
    }

    private static boolean remove(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            remove(children[i]);
        }
        return f.delete();
    }
}
