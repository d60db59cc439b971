// Stand-in for the cloud pod that hosts the game in the cloud (a device): the environment check, the session
// config that the player's client launched the game with, the room info, and the command and data channel between
// the game and the pod (co-play rooms and their users). The setting "race.cloud" (a system property, "true")
// makes it report that the app runs in the cloud. The device side (tests, the app's start) pushes the pod's
// commands and users' messages with pushCommand and pushMessage.
package stubs.pod;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class CloudPod {
    public static final String CLOUD_PROPERTY = "race.cloud";
    /** The setting (a system property, "true") with which the pod starts the game ahead of its player. */
    public static final String PRESTART_PROPERTY = "race.cloud.prestart";
    public static final String CORE_INFO = "cloud-pod 1.0 (stand-in)";

    /** The app's end of the pod channel. */
    public interface Connection {
        void onCommand(String cmd, String data);

        void onMessage(String userId, String mid, String message);

        void onSendResult(int code, String mid, String userId);
    }

    /** Code of a data-channel message to a user who is in no room. */
    public static final int USER_NOT_IN_ROOM = 4020;

    private static Connection connection;
    private static String identifyId;
    private static JSONObject openInfo = defaultOpenInfo();
    private static JSONObject config = defaultConfig();
    private static JSONObject roomInfo = defaultRoomInfo();
    private static final Set<String> users = Collections.synchronizedSet(new LinkedHashSet<String>());
    private static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    private CloudPod() {
    }

    public static boolean isRunningCloud() {
        return Boolean.parseBoolean(System.getProperty(CLOUD_PROPERTY));
    }

    public static boolean isPreStarted() {
        return isRunningCloud() && Boolean.parseBoolean(System.getProperty(PRESTART_PROPERTY));
    }

    /** Puts back the session of a fresh pod: default config and open info, no users, nothing sent. */
    public static synchronized void reset() {
        openInfo = defaultOpenInfo();
        config = defaultConfig();
        roomInfo = defaultRoomInfo();
        users.clear();
        sent.clear();
    }

    public static synchronized void attach(String id, Connection app) {
        identifyId = id;
        connection = app;
    }

    public static synchronized void detach(Connection app) {
        if (connection == app) {
            connection = null;
        }
    }

    public static synchronized String identifyId() {
        return identifyId;
    }

    /** The session's open info (who plays which game from which client); change it before the game asks. */
    public static synchronized JSONObject openInfo() {
        return openInfo;
    }

    /** The launch config; its cloud_game_open_info is filled from openInfo() when asked for. */
    public static synchronized JSONObject config() {
        return config;
    }

    /** The launch config as the game reads it, with the open info as a JSON string. */
    public static synchronized String queryConfig() {
        try {
            JSONObject copy = new JSONObject(config.toString());
            if (!copy.has("cloud_game_open_info")) {
                copy.put("cloud_game_open_info", openInfo.toString());
            }
            return copy.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized String roomInfo() {
        return roomInfo.toString();
    }

    /** A command from the game to the pod (e.g. enable_video, pod_quit); the pod keeps a log of them. */
    public static void sendCommand(String cmd, String data) {
        sent.add(cmd + " " + data);
        if ("pod_quit".equals(cmd)) {
            users.clear();
        }
    }

    /** The message the game sends to the player's client. */
    public static void sendToClient(String message) {
        sent.add("client " + message);
    }

    /** The commands and client messages the game sent, in order. */
    public static List<String> sent() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    /** Sends a message to a user in a room; the result follows, failing for a user in no room. */
    public static String sendDataChannel(String data, String userId) {
        String mid = UUID.randomUUID().toString();
        sent.add("data " + userId + " " + data);
        Connection app = connection();
        if (app != null) {
            app.onSendResult(users.contains(userId) ? 0 : USER_NOT_IN_ROOM, mid, userId);
        }
        return mid;
    }

    /** The pod's command to the game (game_start, enter_room, leave_room, user_opt), payload {"data": ...}. */
    public static void pushCommand(String cmd, JSONObject data) {
        try {
            JSONObject info = data.optJSONObject("data");
            if ("enter_room".equals(cmd) && info != null) {
                users.add(info.getString("userId"));
            } else if ("leave_room".equals(cmd) && info != null) {
                users.remove(info.getString("userId"));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Connection app = connection();
        if (app != null) {
            app.onCommand(cmd, data.toString());
        }
    }

    /** A user's message to the game over the data channel. */
    public static void pushMessage(String userId, String message) {
        Connection app = connection();
        if (app != null) {
            app.onMessage(userId, UUID.randomUUID().toString(), message);
        }
    }

    private static synchronized Connection connection() {
        return connection;
    }

    private static JSONObject defaultOpenInfo() {
        try {
            return new JSONObject()
                    .put("game_id", "race")
                    .put("token", "pod-session-token")
                    .put("sub_channel", "cloud")
                    .put("client_device_platform", "android")
                    .put("cloud_device_id", "7300000000000001")
                    .put("xplay_sdk_version", "1.3.15")
                    .put("app_version", "2.4.4")
                    .put("app_id", "1128")
                    .put("plugin_version", "2.4.4.0")
                    .put("log_id", "pod-log-1")
                    .put("live_room_id", "")
                    .put("link_room_id", "")
                    .put("env", "prod")
                    .put("debug_flag", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject defaultConfig() {
        try {
            return new JSONObject()
                    .put("orientation", 0)
                    .put("room_id", "")
                    .put("room_extra", "")
                    .put("device_info", new JSONObject().put("click_id", "").put("click_id_nature", "").toString())
                    // the launch params of the player's client (resolution, network, device) and the game's extras
                    .put("res", "1280x720")
                    .put("ip", "")
                    .put("ua", "")
                    .put("app_version", "")
                    .put("device_model", "")
                    .put("device_type", "")
                    .put("action_id", "")
                    .put("non_privacy_common_extra", "")
                    .put("risk_control_info", new JSONObject().put("cloud_device_id", "7300000000000001")
                            .put("client_device_platform", "android").toString())
                    .put("cp_extra", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject defaultRoomInfo() {
        try {
            return new JSONObject()
                    .put("frame_width", 1280)
                    .put("frame_height", 720)
                    .put("game_width", 1920)
                    .put("game_height", 1080)
                    .put("rotation", 0)
                    .put("rtc_app_id", "pod-rtc-app")
                    .put("rtc_room_id", "pod-rtc-room")
                    .put("pod_user_id", "pod-user");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
