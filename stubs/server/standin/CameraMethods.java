/*
 * Stand-in (not the product's code): the camera methods of the cloud-platform stand-in, computed from
 * the family's devices (a camera is a device with an "ipCamera" object: supportedMove,
 * supportedAudioTalk, audioCodec, its recording config and PTZ position).
 * - rest/app/1.0/tunserver/query: the signed-in member's TURN credentials for the relay
 *   ({@link CameraRelay}): account, password (issued once per account) and realm.
 * - rest/deviceChannel commands: RtspProxy.connectRtspServer hands a descriptor to the family's gateway,
 *   which takes the relay's offer (Status 1 when no offer waits under it);
 *   ProxyService./webcamDeviceService.getCameraCapabilityConfig and setCameraCapabilityConfig read and
 *   write the camera's auto-recording config; webcamDeviceService.handlePTZrequest moves the camera
 *   (PAN adds X and Y to its position, PILOT and STOP start and end a patrol);
 *   webcamDeviceService.savePassword checks the password of a found camera (by the uuid of its
 *   "capabilities") against its own ("ipCamera.password"): result 0 with its brand and sn, else 1;
 *   WebcamDeviceService.setPassword changes that password when the old one is given (result 0, else 1);
 *   webcamDeviceService.cameraSystemSetting reboots the camera (bootTime) or also resets its recording
 *   config (factoryDefault).
 *   An unknown camera is Status 2003, an offline one Status 1.
 */
package standin;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class CameraMethods {
    public static final String REALM = "standin";

    private CameraMethods() {
    }

    public static void register(CloudPlatform platform) {
        platform.add("app/1.0/tunserver/query", r -> {
            CloudState.Account a = r.account();
            CameraRelay relay = CameraRelay.running();
            if (a == null) {
                return CloudPlatform.code("012");
            }
            if (relay == null) {
                return CloudPlatform.code("-1");
            }
            String password = relay.turnPasswords.computeIfAbsent(a.id, k -> UUID.randomUUID().toString());
            return CloudPlatform.code("0").put("account", "turn-" + a.id).put("password", password)
                .put("realm", REALM);
        });
        SmartHomeMethods.COMMANDS.put("RtspProxy.connectRtspServer", (f, p) -> {
            CameraRelay relay = CameraRelay.running();
            return relay != null && relay.take(f, p.optString("clientDescriptor")) ? status("0")
                : status("1").put("FailReason", "NO_OFFER");
        });
        SmartHomeMethods.Command get = (f, p) -> {
            JSONObject camera = camera(f, p.optJSONObject("parameter"));
            return camera == null ? status("2003") : status("0").put("config", config(camera));
        };
        SmartHomeMethods.Command set = (f, p) -> {
            JSONObject param = p.optJSONObject("parameter");
            JSONObject camera = camera(f, param);
            if (camera == null) {
                return status("2003");
            }
            if (!online(f, param.optString("sn"))) {
                return status("1");
            }
            camera.put("recordConfig", param.getJSONObject("config"));
            return status("0");
        };
        for (String service : new String[] {"ProxyService.", "webcamDeviceService."}) {
            SmartHomeMethods.COMMANDS.put(service + "getCameraCapabilityConfig", get);
            SmartHomeMethods.COMMANDS.put(service + "setCameraCapabilityConfig", set);
        }
        SmartHomeMethods.COMMANDS.put("webcamDeviceService.savePassword", (f, p) -> {
            for (JSONObject d : f.devices) {
                JSONObject caps = d.optJSONObject("capabilities");
                JSONObject camera = d.optJSONObject("ipCamera");
                if (caps != null && camera != null && caps.optString("uuid").equals(p.optString("uuid"))) {
                    if (!camera.optString("password").equals(p.optString("password"))) {
                        return status("0").put("result", "1");
                    }
                    caps.put("passwordValid", "true");
                    JSONObject basic = d.getJSONObject("basic");
                    return status("0").put("result", "0").put("brand", basic.optString("brand"))
                        .put("sn", basic.optString("sn"));
                }
            }
            return status("2003");
        });
        // the camera's system commands: a reboot restarts it, a factory default also drops its recording config
        SmartHomeMethods.COMMANDS.put("webcamDeviceService.cameraSystemSetting", (f, p) -> {
            JSONObject param = p.optJSONObject("parameter");
            JSONObject camera = camera(f, param);
            if (camera == null) {
                return status("2003");
            }
            String action = param.optString("action");
            if (!online(f, param.optString("sn")) || !"reboot".equals(action) && !"factoryDefault".equals(action)) {
                return status("1");
            }
            if ("factoryDefault".equals(action)) {
                camera.remove("recordConfig");
            }
            camera.put("bootTime", System.currentTimeMillis());
            return status("0");
        });
        // a camera's own password changes when the old one is given: result 0, else 1
        SmartHomeMethods.COMMANDS.put("WebcamDeviceService.setPassword", (f, p) -> {
            JSONObject camera = camera(f, p);
            if (camera == null) {
                return status("2003");
            }
            if (!camera.optString("password").equals(p.optString("password"))) {
                return status("0").put("result", "1");
            }
            camera.put("password", p.optString("newPassword"));
            return status("0").put("result", "0");
        });
        SmartHomeMethods.COMMANDS.put("webcamDeviceService.handlePTZrequest", (f, p) -> {
            String sn = p.optString("device");
            JSONObject camera = camera(f, new JSONObject().put("sn", sn));
            if (camera == null) {
                return status("2003");
            }
            if (!online(f, sn)) {
                return status("1");
            }
            JSONObject ptz = new JSONObject(p.optString("parameter", "{}"));
            String action = ptz.optString("ACTION");
            if ("PAN".equals(action)) {
                camera.put("x", camera.optDouble("x", 0) + ptz.optDouble("X", 0))
                    .put("y", camera.optDouble("y", 0) + ptz.optDouble("Y", 0));
            } else if ("PILOT".equals(action) || "STOP".equals(action)) {
                camera.put("piloting", "PILOT".equals(action));
            } else {
                return status("1");
            }
            return status("0");
        });
    }

    /** Adds a camera (product WebCamera) to the family as its gateway finds one: online, with pan and talk-back, PCMU audio. */
    public static JSONObject addCamera(CloudState.Family f, String sn, String name, String room) throws JSONException {
        JSONObject d = SmartHomeMethods.addDevice(f, sn, name, room, "huawei", "WebCamera");
        d.put("ipCamera", new JSONObject().put("supportedMove", true).put("supportedAudioTalk", true)
            .put("audioCodec", "PCMU"));
        return d;
    }

    private static JSONObject camera(CloudState.Family f, JSONObject param) {
        JSONObject d = param == null ? null : SmartHomeMethods.device(f, param.optString("sn"));
        return d == null ? null : d.optJSONObject("ipCamera");
    }

    private static boolean online(CloudState.Family f, String sn) {
        return "online".equalsIgnoreCase(SmartHomeMethods.device(f, sn).optJSONObject("basic").optString("status"));
    }

    /** The camera's recording config; until one is set, recording is off, all day and every day. */
    private static JSONObject config(JSONObject camera) throws JSONException {
        JSONObject c = camera.optJSONObject("recordConfig");
        return c != null ? c : new JSONObject().put("enable", "false").put("message", "false").put("trigger", "")
            .put("action", "").put("time", new JSONObject().put("begin", "00:00").put("end", "23:59")
                .put("week", "Monday,Tuesday,Wednesday,Thursday,Friday,Saturday,Sunday"));
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("Status", status);
    }
}
