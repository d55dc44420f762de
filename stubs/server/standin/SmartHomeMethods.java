package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in (not the product's code): the smart-home methods of the cloud-platform stand-in.
 * rest/deviceChannel relays a family's plug-in command (Base64 Parameter with a CmdType) to the
 * smart-home kernel of its gateway; here the kernel's answers are computed from the family's
 * devices, rooms and scenes in {@link CloudState.Family}. The reply goes back Base64 in
 * return_Parameter with its own Status ("0" done, "2002" no such room, "2003" no such device,
 * "80013001" more rooms than the kernel keeps, "1" refused). rest/queryFamilyDevice lists the
 * family's devices directly.
 */
public final class SmartHomeMethods {
    /** The most rooms a family's kernel keeps. */
    public static final int MAX_ROOMS = 20;

    interface Command {
        JSONObject answer(CloudState.Family f, JSONObject p) throws JSONException;
    }

    private static final Map<String, Command> COMMANDS = new HashMap<String, Command>();

    private SmartHomeMethods() {
    }

    public static void register(CloudPlatform platform) {
        platform.add("deviceChannel", SmartHomeMethods::deviceChannel);
        platform.add("queryFamilyDevice", r -> {
            CloudState.Family f = family(r);
            return f == null ? CloudPlatform.code("016")
                : CloudPlatform.code("0").put("familyDeviceInfoList", new JSONArray(f.devices).toString());
        });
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
        COMMANDS.put("deviceManager.doAction", (f, p) -> {
            JSONObject d = device(f, p.optString("sn"));
            if (d == null) {
                return status("2003");
            }
            if (!"online".equalsIgnoreCase(d.getJSONObject("basic").optString("status"))) {
                return status("1");
            }
            JSONObject state = d.optJSONObject("state");
            if (state == null) {
                state = new JSONObject();
                d.put("state", state);
            }
            state.put("lastAction", p.optString("action"));
            return ok();
        });
        COMMANDS.put("deviceManager.addDevice", (f, p) -> updateDevice(f, p));
        COMMANDS.put("deviceManager.updateDevice", (f, p) -> updateDevice(f, p));
        COMMANDS.put("deviceManager.deleteDevice", (f, p) -> {
            JSONObject d = device(f, p.optString("sn"));
            return d != null && f.devices.remove(d) ? ok() : status("2003");
        });
        COMMANDS.put("deviceManager.enableDeviceInclude", (f, p) -> ok());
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
                    basic.put("roomName", newName);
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
                    basic.put("roomName", "");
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
            JSONObject scene = scene(f, p.optString("id"));
            if (scene == null) {
                return status("1");
            }
            JSONObject changed = p.getJSONObject("scene").put("id", scene.getString("id"));
            f.scenes.set(f.scenes.indexOf(scene), changed);
            return ok();
        });
        COMMANDS.put("deviceManager.deleteScene", (f, p) -> {
            JSONObject scene = scene(f, p.optString("id"));
            return scene != null && f.scenes.remove(scene) ? ok() : status("1");
        });
        COMMANDS.put("deviceManager.executeScene", (f, p) -> {
            JSONObject scene = scene(f, p.optString("id"));
            if (scene == null) {
                return status("1");
            }
            scene.put("lastExecuted", String.valueOf(System.currentTimeMillis()));
            return ok();
        });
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
        Command c = COMMANDS.get(p.optString("CmdType"));
        JSONObject reply = c == null ? status("-1").put("FailReason", "UNKNOWN_CMD") : c.answer(f, p);
        reply.put("CmdType", p.optString("CmdType")).put("SequenceId", p.optString("SequenceId"));
        return CloudPlatform.code("0").put("return_Parameter",
            Base64.getEncoder().encodeToString(reply.toString().getBytes(StandardCharsets.UTF_8)));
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
        d.getJSONObject("basic").put("name", p.optString("name")).put("roomName", room);
        return ok();
    }

    /** Adds a device as the gateway's kernel finds it: online, in the room given ("" for a found, unplaced one). */
    public static JSONObject addDevice(CloudState.Family f, String sn, String name, String room, String brand,
        String product) throws JSONException {
        JSONObject d = new JSONObject().put("basic", new JSONObject().put("sn", sn).put("name", name)
            .put("roomName", room).put("status", "online").put("brand", brand).put("productName", product)
            .put("mac", ""));
        f.devices.add(d);
        return d;
    }

    private static JSONObject device(CloudState.Family f, String sn) {
        for (JSONObject d : f.devices) {
            if (sn.equals(d.optJSONObject("basic").optString("sn"))) {
                return d;
            }
        }
        return null;
    }

    private static JSONObject scene(CloudState.Family f, String id) {
        for (JSONObject s : f.scenes) {
            if (id.equals(s.optString("id"))) {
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
