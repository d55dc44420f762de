/*
 * Stand-in (not the product's code): the smart-home methods of the cloud-platform stand-in.
 * rest/deviceChannel relays a family's plug-in command (Base64 Parameter with a CmdType) to the
 * smart-home kernel of its gateway; here the kernel's answers are computed from the family's
 * devices, rooms and scenes in {@link CloudState.Family}. The reply goes back Base64 in
 * return_Parameter with its own Status ("0" done, "2002" no such room, "2003" no such device,
 * "80013001" more rooms than the kernel keeps, "1" refused). Running a scene runs its actions as device
 * actions; the kernel's DataService keeps each plug-in's data by key. The platform's proxy (ProxyService.*)
 * opens the same join window, lists the kernel's devices flat and its scenes in the proxy's form, and keeps
 * the family's security mode and each mode's detail. A scene is named by its id (the app) or its hex name
 * (the SDK). rest/queryFamilyDevice lists the family's placed devices by room. rest/getSmartHome and
 * rest/getSmartHomeImage serve the platform's shop of smart-home products ({@link #addProduct}) and their
 * pictures, read from their files.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SmartHomeMethods {
    /** The most rooms a family's kernel keeps. */
    public static final int MAX_ROOMS = 20;

    interface Command {
        JSONObject answer(CloudState.Family f, JSONObject p) throws JSONException;
    }

    static final Map<String, Command> COMMANDS = new HashMap<String, Command>();

    /** Devices in pairing mode per family, waiting for the kernel's join window (waitToJoin). */
    private static final Map<CloudState.Family, List<JSONObject>> JOINING =
        new WeakHashMap<CloudState.Family, List<JSONObject>>();

    /** The security mode per family (ProxyService.getCurrentMode, setCurrentMode). */
    private static final Map<CloudState.Family, String> MODES = new WeakHashMap<CloudState.Family, String>();

    /** Each mode's detail per family, as the page set it (ProxyService.getModeDetail, setModeDetail). */
    private static final Map<CloudState.Family, Map<String, JSONObject>> DETAILS =
        new WeakHashMap<CloudState.Family, Map<String, JSONObject>>();

    /** The DataService store per family: plug-in (symbolicName) to its data by key. */
    private static final Map<CloudState.Family, Map<String, Map<String, String>>> DATA =
        new WeakHashMap<CloudState.Family, Map<String, Map<String, String>>>();

    private SmartHomeMethods() {
    }

    public static void register(CloudPlatform platform) {
        platform.add("deviceChannel", SmartHomeMethods::deviceChannel);
        platform.add("queryFamilyDevice", r -> {
            CloudState.Family f = family(r);
            return f == null ? CloudPlatform.code("016")
                : CloudPlatform.code("0").put("familyDeviceInfoList", familyDevices(f).toString());
        });
        platform.add("getSmartHome", r -> {
            if (r.account() == null) {
                return CloudPlatform.code("012");
            }
            Shop shop = shop(r.state);
            String updated = String.valueOf(shop.updated);
            // a client whose cache is as new as the shop hears that nothing changed
            if (updated.equals(r.param("clientCacheDataTime"))) {
                return CloudPlatform.code("0").put("isChanged", "NO").put("lastUpdateTime", updated);
            }
            JSONArray list = new JSONArray();
            for (JSONObject product : products(shop, r.param("identityNames"))) {
                // the abstract of the picture, by which a client knows it again
                byte[] image = image(shop, product.getString("identityName"));
                list.put(new JSONObject(product.toString()).put("iconAbstract",
                    UUID.nameUUIDFromBytes(image).toString()));
            }
            return CloudPlatform.code("0").put("isChanged", "YES").put("lastUpdateTime", updated)
                .put("smartHomeList", list.toString());
        });
        platform.add("getSmartHomeImage", r -> {
            if (r.account() == null) {
                return CloudPlatform.code("012");
            }
            Shop shop = shop(r.state);
            JSONArray list = new JSONArray();
            for (JSONObject product : products(shop, r.param("identityNames"))) {
                String name = product.getString("identityName");
                list.put(new JSONObject().put("identityName", name)
                    .put("icon", Base64.getEncoder().encodeToString(image(shop, name))));
            }
            return CloudPlatform.code("0").put("imageList", list.toString());
        });
    }

    /** The smart-home products the platform's shop offers, each with its picture (a file). */
    static final class Shop {
        final List<JSONObject> products = new ArrayList<JSONObject>();
        final Map<String, File> images = new HashMap<String, File>();
        long updated = System.currentTimeMillis();
    }

    private static final Map<CloudState, Shop> SHOPS = new WeakHashMap<CloudState, Shop>();

    private static synchronized Shop shop(CloudState s) {
        Shop shop = SHOPS.get(s);
        if (shop == null) {
            shop = new Shop();
            SHOPS.put(s, shop);
        }
        return shop;
    }

    /** Puts a product into the shop, with its picture and the address of its shop page. */
    public static synchronized JSONObject addProduct(CloudState s, String identityName, String displayName,
        String manufacturer, String productType, String suggestUrl, File image) throws JSONException {
        Shop shop = shop(s);
        JSONObject product = new JSONObject().put("identityName", identityName).put("displayName", displayName)
            .put("manufacturer", manufacturer).put("productType", productType).put("suggestUrl", suggestUrl);
        shop.products.add(product);
        shop.images.put(identityName, image);
        shop.updated = Math.max(System.currentTimeMillis(), shop.updated + 1);
        return product;
    }

    /** The product's picture as its file holds it now; none when the file can't be read. */
    private static byte[] image(Shop shop, String identityName) {
        try {
            return Files.readAllBytes(shop.images.get(identityName).toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /** The shop's products that the identityNames list names, or all of them for an empty list. */
    private static List<JSONObject> products(Shop shop, String identityNames) throws JSONException {
        JSONArray names = new JSONArray(identityNames.isEmpty() ? "[]" : identityNames);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject product : shop.products) {
            boolean named = names.length() == 0;
            for (int i = 0; i < names.length() && !named; i++) {
                named = names.getString(i).equals(product.getString("identityName"));
            }
            if (named) {
                list.add(product);
            }
        }
        return list;
    }

    /** The gateway kernel's commands, which the near route (SmartHomeCommands) runs as well. */
    static {
        COMMANDS.put("deviceManager.getDeviceList", (f, p) -> ok().put("deviceList", new JSONArray(f.devices)));
        COMMANDS.put("deviceManager.getDeviceBySnList", (f, p) -> {
            JSONArray list = new JSONArray();
            JSONArray sns = p.optJSONArray("snList");
            for (int i = 0; sns != null && i < sns.length(); i++) {
                JSONObject d = device(f, sns.optString(i));
                if (d != null) {
                    list.put(d);
                }
            }
            return ok().put("deviceList", list);
        });
        COMMANDS.put("deviceManager.doAction", (f, p) -> act(f, p.optString("sn"), p.optString("deviceClass"),
            p.optString("action"), p.optJSONObject("parameter")));
        COMMANDS.put("deviceManager.addDevice", (f, p) -> updateDevice(f, p));
        COMMANDS.put("deviceManager.updateDevice", (f, p) -> updateDevice(f, p));
        COMMANDS.put("deviceManager.deleteDevice", (f, p) -> {
            JSONObject d = device(f, p.optString("sn"));
            return d != null && f.devices.remove(d) ? ok() : status("2003");
        });
        // the join window: the brand's devices that wait to join come in, found and not yet placed
        COMMANDS.put("deviceManager.enableDeviceInclude", (f, p) -> {
            synchronized (JOINING) {
                List<JSONObject> waiting = JOINING.get(f);
                for (int i = 0; waiting != null && i < waiting.size(); i++) {
                    JSONObject basic = waiting.get(i).getJSONObject("basic");
                    if (p.optString("brand").isEmpty() || p.optString("brand").equalsIgnoreCase(basic.optString("brand"))) {
                        f.devices.add(waiting.remove(i--));
                    }
                }
            }
            return ok();
        });
        // the platform's proxy of the kernel: its join switch opens the join window for every brand, and its
        // device list gives each device flat, its product as its name and its classes' properties as capabilities
        COMMANDS.put("ProxyService.setJoinNetworkSwitch", (f, p) -> "on".equals(p.optString("switch"))
            ? COMMANDS.get("deviceManager.enableDeviceInclude").answer(f, new JSONObject()) : ok());
        COMMANDS.put("ProxyService.getSmartDeviceList", (f, p) -> {
            JSONArray list = new JSONArray();
            for (JSONObject d : f.devices) {
                JSONObject basic = d.getJSONObject("basic");
                JSONArray capabilities = new JSONArray();
                for (Iterator<String> it = d.keys(); it.hasNext();) {
                    String name = it.next();
                    JSONObject values = d.optJSONObject(name);
                    JSONArray properties = new JSONArray();
                    for (Iterator<String> k = values == null ? new JSONObject().keys() : values.keys(); k.hasNext();) {
                        String property = k.next();
                        properties.put(new JSONObject().put("name", property).put("value", values.get(property).toString()));
                    }
                    if (!"basic".equals(name)) {
                        capabilities.put(new JSONObject().put("name", name).put("properties", properties));
                    }
                }
                list.put(new JSONObject().put("sn", basic.optString("sn")).put("name", basic.optString("productName"))
                    .put("brand", basic.optString("brand")).put("status", basic.optString("status"))
                    .put("capabilities", capabilities));
            }
            return ok().put("deviceList", list);
        });
        COMMANDS.put("deviceManager.getRoomList", (f, p) -> ok().put("roomList", rooms(f)));
        COMMANDS.put("deviceManager.addRoom", (f, p) -> {
            String name = p.optString("name");
            if (f.rooms.contains(name)) {
                return status("1");
            }
            if (f.rooms.size() >= MAX_ROOMS) {
                return status("80013001");
            }
            f.rooms.add(name);
            return ok().put("roomList", rooms(f));
        });
        COMMANDS.put("deviceManager.updateRoom", (f, p) -> {
            String name = p.optString("name");
            String newName = p.optString("newName");
            int i = f.rooms.indexOf(name);
            if (i < 0) {
                return status("2002");
            }
            if (f.rooms.contains(newName)) {
                return status("1");
            }
            f.rooms.set(i, newName);
            for (JSONObject d : f.devices) {
                JSONObject basic = d.getJSONObject("basic");
                if (name.equals(basic.optString("roomName"))) {
                    place(basic, newName);
                }
            }
            return ok().put("roomList", rooms(f));
        });
        COMMANDS.put("deviceManager.deleteRoom", (f, p) -> {
            if (!f.rooms.remove(p.optString("name"))) {
                return status("2002");
            }
            for (JSONObject d : f.devices) {
                JSONObject basic = d.getJSONObject("basic");
                if (p.optString("name").equals(basic.optString("roomName"))) {
                    place(basic, "");
                }
            }
            return ok().put("roomList", rooms(f));
        });
        COMMANDS.put("deviceManager.getSceneList", (f, p) -> ok().put("sceneList", new JSONArray(f.scenes)));
        COMMANDS.put("deviceManager.createScene", (f, p) -> {
            JSONObject scene = p.getJSONObject("scene");
            int id = 0;
            for (JSONObject s : f.scenes) {
                id = Math.max(id, s.getInt("id"));
            }
            scene.put("id", String.valueOf(id + 1));
            f.scenes.add(scene);
            return ok().put("id", scene.getString("id"));
        });
        COMMANDS.put("deviceManager.modifyScene", (f, p) -> {
            JSONObject scene = scene(f, p);
            if (scene == null) {
                return status("1");
            }
            JSONObject changed = p.getJSONObject("scene").put("id", scene.getString("id"));
            f.scenes.set(f.scenes.indexOf(scene), changed);
            return ok();
        });
        COMMANDS.put("deviceManager.deleteScene", (f, p) -> {
            JSONObject scene = scene(f, p);
            return scene != null && f.scenes.remove(scene) ? ok() : status("1");
        });
        COMMANDS.put("deviceManager.executeScene", (f, p) -> {
            JSONObject scene = scene(f, p);
            if (scene == null) {
                return status("1");
            }
            // a scene's actions act on their devices as deviceManager.doAction does
            JSONArray actions = scene.optJSONArray("actionList");
            for (int i = 0; actions != null && i < actions.length(); i++) {
                JSONObject a = actions.getJSONObject(i);
                act(f, a.optString("device"), a.optString("deviceClass"), a.optString("name"), a.optJSONObject("parameter"));
            }
            return ok();
        });
        // the platform's proxy lists the kernel's scenes in its own form, their hex names and descriptions as text
        COMMANDS.put("ProxyService.getSceneList", (f, p) -> {
            JSONArray list = new JSONArray();
            for (JSONObject s : f.scenes) {
                JSONArray events = s.optJSONArray("eventList");
                JSONObject e = events == null || events.length() == 0 ? new JSONObject() : events.getJSONObject(0);
                JSONArray actions = new JSONArray();
                JSONArray kernelActions = s.optJSONArray("actionList");
                for (int i = 0; kernelActions != null && i < kernelActions.length(); i++) {
                    JSONObject a = kernelActions.getJSONObject(i);
                    actions.put(new JSONObject().put("device", a.optString("device"))
                        .put("description", text(a.optString("description"))));
                }
                JSONObject event = new JSONObject().put("description", text(e.optString("description")))
                    .put("deviceList", e.has("deviceList") ? e.getJSONArray("deviceList") : new JSONArray())
                    .put("parameter", e.has("parameter") ? e.getJSONObject("parameter") : new JSONObject());
                list.put(new JSONObject().put("id", s.optString("id")).put("name", text(s.optString("name")))
                    .put("enable", "true".equals(s.optString("enable"))).put("event", event).put("actionList", actions));
            }
            return ok().put("sceneList", list);
        });
        // the security mode that the proxy keeps for the family ("home" until one is set)
        COMMANDS.put("ProxyService.getCurrentMode", (f, p) -> {
            synchronized (MODES) {
                return ok().put("mode", MODES.containsKey(f) ? MODES.get(f) : "home");
            }
        });
        COMMANDS.put("ProxyService.setCurrentMode", (f, p) -> {
            if (p.optString("mode").isEmpty()) {
                return status("1");
            }
            synchronized (MODES) {
                MODES.put(f, p.getString("mode"));
            }
            return ok();
        });
        // a mode's detail: the content that the page set for it, which names its mode (an empty one until set)
        COMMANDS.put("ProxyService.getModeDetail", (f, p) -> {
            synchronized (DETAILS) {
                JSONObject detail = DETAILS.getOrDefault(f, new HashMap<String, JSONObject>()).get(p.optString("mode"));
                return ok().put("detail", detail == null ? new JSONObject() : detail);
            }
        });
        COMMANDS.put("ProxyService.setModeDetail", (f, p) -> {
            JSONObject content = p.optJSONObject("content");
            if (content == null || content.optString("mode").isEmpty()) {
                return status("1");
            }
            synchronized (DETAILS) {
                DETAILS.computeIfAbsent(f, k -> new HashMap<String, JSONObject>()).put(content.getString("mode"), content);
            }
            return ok();
        });
        // the kernel's DataService: each plug-in (symbolicName) keeps its data by key
        COMMANDS.put("DataService.put", (f, p) -> {
            if (p.optString("key").isEmpty()) {
                return status("1");
            }
            synchronized (DATA) {
                data(f, p).put(p.getString("key"), p.optString("data"));
            }
            return ok();
        });
        COMMANDS.put("DataService.remove", (f, p) -> {
            synchronized (DATA) {
                data(f, p).remove(p.optString("key"));
            }
            return ok();
        });
        COMMANDS.put("DataService.clear", (f, p) -> {
            synchronized (DATA) {
                data(f, p).clear();
            }
            return ok();
        });
        COMMANDS.put("DataService.list", (f, p) -> {
            synchronized (DATA) {
                return ok().put("dataList", new JSONObject(data(f, p)));
            }
        });
    }

    /**
     * A device action: the device's class keeps its properties, the parameters set them, and a switch's
     * turnOn/turnOff sets its state.
     */
    private static JSONObject act(CloudState.Family f, String sn, String deviceClass, String action, JSONObject parameter)
        throws JSONException {
        JSONObject d = device(f, sn);
        if (d == null) {
            return status("2003");
        }
        if (!"online".equalsIgnoreCase(d.getJSONObject("basic").optString("status"))) {
            return status("1");
        }
        if (deviceClass.isEmpty() || "basic".equals(deviceClass)) {
            return status("1");
        }
        JSONObject properties = d.optJSONObject(deviceClass);
        if (properties == null) {
            properties = new JSONObject();
            d.put(deviceClass, properties);
        }
        for (Iterator<String> it = parameter == null ? new JSONObject().keys() : parameter.keys(); it.hasNext();) {
            String name = it.next();
            properties.put(name, parameter.get(name));
        }
        if ("turnOn".equals(action) || "turnOff".equals(action)) {
            properties.put("state", "turnOn".equals(action) ? "on" : "off");
        }
        return ok().put(deviceClass, properties);
    }

    /** The data of the plug-in that the DataService command names (callers hold DATA's lock). */
    private static Map<String, String> data(CloudState.Family f, JSONObject p) {
        return DATA.computeIfAbsent(f, k -> new HashMap<String, Map<String, String>>())
            .computeIfAbsent(p.optString("symbolicName"), k -> new LinkedHashMap<String, String>());
    }

    /** Text that the kernel keeps hex-encoded (UTF-8, as the app sends it); other text as it is. */
    private static String text(String hex) {
        try {
            return new String(HexFormat.of().parseHex(hex), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return hex;
        }
    }

    /** The family's placed devices by room, as the platform records them (deviceInfo is a JSON array in a string). */
    private static JSONArray familyDevices(CloudState.Family f) throws JSONException {
        JSONArray list = new JSONArray();
        for (String room : f.rooms) {
            JSONArray devices = new JSONArray();
            for (JSONObject d : f.devices) {
                JSONObject basic = d.getJSONObject("basic");
                if (room.equals(basic.optString("roomName"))) {
                    devices.put(new JSONObject().put("deviceName", basic.optString("name"))
                        .put("deviceMatchIdentity", basic.optString("sn")).put("brandName", basic.optString("brand"))
                        .put("deviceTypeName", basic.optString("productName")));
                }
            }
            list.put(new JSONObject().put("familyRoomID", room).put("familyRoomName", room)
                .put("deviceInfo", devices.toString()));
        }
        return list;
    }

    /** The signed-in member's family, from the MAC of its gateway or else its familyID. */
    private static CloudState.Family family(CloudPlatform.Request r) {
        CloudState.Account a = r.account();
        if (a == null) {
            return null;
        }
        CloudState.Gateway g = r.state.gateways.get(r.param("MAC"));
        CloudState.Family f = r.state.families.get(g != null ? g.familyId : r.param("familyID"));
        return f != null && f.members.contains(a.id) ? f : null;
    }

    private static JSONObject deviceChannel(CloudPlatform.Request r) throws JSONException {
        if (r.account() == null) {
            return CloudPlatform.code("012");
        }
        CloudState.Family f = family(r);
        if (f == null) {
            return CloudPlatform.code("016");
        }
        JSONObject p = new JSONObject(new String(Base64.getMimeDecoder().decode(r.param("Parameter")),
            StandardCharsets.UTF_8));
        JSONObject reply = kernel(f, p);
        reply.put("CmdType", p.optString("CmdType")).put("SequenceId", p.optString("SequenceId"));
        return CloudPlatform.code("0").put("return_Parameter",
            Base64.getEncoder().encodeToString(reply.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** Answers a command of the family gateway's smart-home kernel. */
    static JSONObject kernel(CloudState.Family f, JSONObject p) throws JSONException {
        Command c = COMMANDS.get(p.optString("CmdType"));
        return c == null ? status("-1").put("FailReason", "UNKNOWN_CMD") : c.answer(f, p);
    }

    /** The CmdTypes the kernel answers. */
    static Set<String> kernelCommands() {
        return COMMANDS.keySet();
    }

    /** addDevice names and places a found device; updateDevice renames or moves a device. */
    private static JSONObject updateDevice(CloudState.Family f, JSONObject p) throws JSONException {
        JSONObject d = device(f, p.optString("sn"));
        if (d == null) {
            return status("2003");
        }
        String room = p.optString("roomName");
        if (!room.isEmpty() && !f.rooms.contains(room)) {
            return status("2002");
        }
        place(d.getJSONObject("basic").put("name", p.optString("name")), room);
        return ok();
    }

    /** A device in pairing mode: it joins the family's kernel when the kernel opens its join window for the brand. */
    public static JSONObject waitToJoin(CloudState.Family f, String sn, String brand, String product)
        throws JSONException {
        JSONObject d = addDevice(f, sn, product, "", brand, product);
        f.devices.remove(d);
        synchronized (JOINING) {
            JOINING.computeIfAbsent(f, k -> new ArrayList<JSONObject>()).add(d);
        }
        return d;
    }

    /** Adds a device as the gateway's kernel finds it: online, in the room given ("" for a found, unplaced one). */
    public static JSONObject addDevice(CloudState.Family f, String sn, String name, String room, String brand,
        String product) throws JSONException {
        JSONObject d = new JSONObject().put("basic", place(new JSONObject().put("sn", sn).put("name", name), room)
            .put("status", "online").put("brand", brand).put("productName", product).put("mac", ""));
        f.devices.add(d);
        return d;
    }

    /** Puts a device in a room: the kernel names a room's id by the room's name ("" for none). */
    private static JSONObject place(JSONObject basic, String room) throws JSONException {
        return basic.put("roomName", room).put("roomId", room);
    }

    static JSONObject device(CloudState.Family f, String sn) {
        for (JSONObject d : f.devices) {
            if (sn.equals(d.optJSONObject("basic").optString("sn"))) {
                return d;
            }
        }
        return null;
    }

    /** The scene a command names: the app names it by its "id", the SDK by its hex name ("originalName" when renaming it). */
    private static JSONObject scene(CloudState.Family f, JSONObject p) {
        String name = p.optString("originalName", p.optString("name"));
        for (JSONObject s : f.scenes) {
            if (p.has("id") ? p.optString("id").equals(s.optString("id")) : !name.isEmpty() && name.equalsIgnoreCase(s.optString("name"))) {
                return s;
            }
        }
        return null;
    }

    private static JSONArray rooms(CloudState.Family f) throws JSONException {
        JSONArray list = new JSONArray();
        for (String name : f.rooms) {
            list.put(new JSONObject().put("name", name));
        }
        return list;
    }

    private static JSONObject ok() throws JSONException {
        return status("0");
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("Status", status);
    }
}
