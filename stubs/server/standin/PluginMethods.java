/*
 * Stand-in (not the product's code): the cloud's phone plug-ins. Each folder under stubs/plugin/ is a
 * plug-in package, served as a zip built from the folder when the app downloads it
 * (rest/downloadPlugin?symbolicName=&lt;folder&gt;&amp;familyID=..&amp;version=..); its symbolic name is the
 * folder's name, its version the version of its META-INF/apps.xml, its size that of the zip.
 * A plug-in that an app of the store sells (the app's symbolicName, see {@link #sell}) reaches a family
 * through the store (queryApp lists it with its download address, SettingsMethods) and is served only
 * to a family that has bought or installed that app. The others are the platform's plug-ins for every
 * family: queryPlugin lists them beside the gateway's bundles (GatewayMethods), for the app to
 * download at its start.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PluginMethods {
    /** The plug-in packages, relative to the project directory. */
    public static final String DIR = "stubs/plugin";

    private PluginMethods() {
    }

    static void register(CloudPlatform p) {
        p.add("downloadPlugin", r -> {
            String name = r.param("symbolicName");
            if (!folders().contains(name) || !allowed(r.state, r.param("familyID"), name)) {
                // answered with HTTP 400, so the app's download fails
                throw new IllegalArgumentException("no plug-in " + name + " for family " + r.param("familyID"));
            }
            return new JSONObject().put("file", zip(name));
        });
    }

    /** Puts the store's app that sells the plug-in (a folder of stubs/plugin) into the store. */
    public static SettingsMethods.App sell(CloudState s, String id, String name, String chargeMode, String plugin,
        String... policies) {
        SettingsMethods.App a = SettingsMethods.addApp(s, id, name, chargeMode, policies);
        a.symbolicName = plugin;
        a.version = version(plugin);
        a.fileSize = String.valueOf(zip(plugin).length);
        return a;
    }

    /** Adds the family's plug-ins of the platform (those that no store app sells) to queryPlugin's list. */
    static void addFamilyPlugins(CloudState s, JSONArray list, String familyId) throws JSONException {
        for (String name : folders()) {
            if (seller(s, name) == null) {
                list.put(entry(name).put("pluginName", name).put("pluginType", "3").put("type", "other")
                    .put("pluginStatus", "1").put("status", "0").put("downLoadUrl", url(name, familyId)));
            }
        }
    }

    /** The store app's plug-in as queryApp lists it: a phone plug-in (nativeType 2) with its address when it is a folder here. */
    static JSONObject storePlugin(SettingsMethods.App a, String familyId) throws JSONException {
        if (!folders().contains(a.symbolicName)) {
            return new JSONObject().put("symbolicName", a.symbolicName).put("version", a.version).put("nativeType", "0");
        }
        return entry(a.symbolicName).put("downloadUrl", url(a.symbolicName, familyId));
    }

    private static JSONObject entry(String name) throws JSONException {
        return new JSONObject().put("symbolicName", name).put("version", version(name)).put("nativeType", "2")
            .put("phonePluginSize", String.valueOf((zip(name).length + 1023) / 1024));
    }

    /** The plug-in's download address for the family, as the platform lists it. */
    public static String url(String name, String familyId) {
        return "https://127.0.0.1:" + CloudPlatform.PORT + "/rest/downloadPlugin?symbolicName=" + name + "&familyID="
            + familyId + "&version=" + version(name);
    }

    /** A sold plug-in only for a family that bought or installed an app selling it; the platform's own for any. */
    private static boolean allowed(CloudState s, String familyId, String name) throws JSONException {
        CloudState.Family f = s.families.get(familyId);
        boolean sold = false;
        for (SettingsMethods.App a : SettingsMethods.of(s).apps.values()) {
            if (name.equals(a.symbolicName)) {
                sold = true;
                if (f != null && (SettingsMethods.of(s).installed.containsKey(f.id + "/" + a.id) || SettingsMethods.paid(s, f, a))) {
                    return true;
                }
            }
        }
        return !sold;
    }

    private static SettingsMethods.App seller(CloudState s, String name) {
        for (SettingsMethods.App a : SettingsMethods.of(s).apps.values()) {
            if (name.equals(a.symbolicName)) {
                return a;
            }
        }
        return null;
    }

    private static List<String> folders() {
        try (Stream<Path> list = Files.list(Paths.get(DIR))) {
            return list.filter(d -> Files.isRegularFile(d.resolve("META-INF/apps.xml")))
                .map(d -> d.getFileName().toString()).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String version(String name) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(DIR, name + "/META-INF/apps.xml")).getDocumentElement().getAttribute("version");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The folder as a zip, its paths relative to the folder. */
    private static byte[] zip(String name) {
        Path root = Paths.get(DIR, name);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buf); Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return buf.toByteArray();
    }
}
