package standin;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in (not the product's code): the gateway's storage plug-in (com.huawei.smartgateway.nas)
 * on HomeGateway, with one USB disc whose files are a folder on this machine. Gateway paths
 * ("/mnt/usb1_1/...") map to that folder. Commands: GET_DISC_INF, RENAME_DISC, GET_FILE_NUM, LIST,
 * CREATE_FOLDER, RENAME, REMOVE.
 */
public final class NasCommands {
    public static final String MOUNT = "/mnt/usb1_1";

    /** mount path -> disc name */
    public static final Map<String, String> DISCS = new LinkedHashMap<String, String>();

    private NasCommands() {
    }

    /** Adds the storage commands to the gateway, its disc kept in root. */
    public static void register(HomeGateway gateway, final File root) {
        DISCS.put(MOUNT, "USB_DISK");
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
            String[] names = file(root, p.optString("FolderName")).list();
            return names == null ? HomeGateway.status("1") : HomeGateway.status("0").put("FileNum", names.length);
        });
        gateway.add("LIST", (g, p) -> {
            String folder = p.optString("FolderName");
            File[] files = file(root, folder).listFiles();
            if (files == null) {
                return HomeGateway.status("1");
            }
            Arrays.sort(files);
            JSONArray list = new JSONArray();
            int end = Math.min(files.length - 1, p.optInt("EndIndex", files.length - 1));
            for (int i = Math.max(0, p.optInt("StartIndex")); i <= end; i++) {
                File f = files[i];
                list.put(new JSONObject().put("FileName", f.getName())
                    .put("PhysicalFolderName", folder.replaceAll("/$", "") + "/" + f.getName())
                    .put("IsFolder", f.isDirectory() ? "1" : "0").put("FileSize", String.valueOf(f.length()))
                    .put("ModifiedTime", String.valueOf(f.lastModified() / 1000)));
            }
            return HomeGateway.status("0").put("FileList", list);
        });
        gateway.add("CREATE_FOLDER", (g, p) -> HomeGateway.status(file(root, p.optString("FolderName")).mkdir() ? "0" : "1"));
        gateway.add("RENAME", (g, p) -> {
            File to = file(root, p.optString("NewFileName"));
            return HomeGateway.status(!to.exists() && file(root, p.optString("CurrFileName")).renameTo(to) ? "0" : "1");
        });
        gateway.add("REMOVE", (g, p) -> HomeGateway.status(remove(file(root, p.optString("FileName"))) ? "0" : "1"));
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
