// Stand-in for two servers of the video-app link channel, on LocalServer, each answer made from its request:
// - the game's link server (netease_douyinlink Consts.SERVER_URL, paths /api/douyin/*): the cloud login's game
//   code, the consent (game_auth) and the role's bind will and status with the bind manager's page
//   (/douyin/bind_manager, an in-game web page), the profile's client and access codes, the video-app user of an
//   auth code, and the video-app open ids of game accounts;
// - the video app's open platform (PlatformApi, paths /tob/*): tickets made from those codes, the role report
//   that binds a role to a video-app account, and each account's card (base info, three videos, show mode,
//   cover).
// Answers are {"code":0,"data":{...}} or {"code":n,"msg":...}.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class VideoLinkServer {
    private static final List<String> SHOW_TYPES = Arrays.asList("custom", "hottest", "latest");

    private static final Map<String, Boolean> agreed = new HashMap<>();
    private static final Set<String> boundRoles = new HashSet<>();
    private static final Set<String> clientCodes = new HashSet<>();
    private static final Map<String, String> accessCodes = new HashMap<>();
    private static final Map<String, String> accountOpenIds = new HashMap<>();
    private static final Map<String, String> tickets = new HashMap<>();
    private static final Map<String, String> showTypes = new HashMap<>();
    private static final Map<String, String> covers = new HashMap<>();
    private static int counter;

    private VideoLinkServer() {
    }

    public static void register() {
        LocalServer.handle("/api/douyin/get_cloud_game_code", (method, query, body) -> cloudGameCode(new JSONObject(body)));
        LocalServer.handle("/api/douyin/game_auth", (method, query, body) -> gameAuth(new JSONObject(body)));
        LocalServer.handle("/api/douyin/query_role_auth_result", (method, query, body) -> bindWill(params(query)));
        LocalServer.handle("/api/douyin/query_role_bind_status", (method, query, body) -> bindStatus(params(query)));
        LocalServer.handle("/douyin/bind_manager", (method, query, body) -> bindManagerPage(params(query)));
        LocalServer.handle("/api/douyin/get_client_code", (method, query, body) -> clientCode());
        LocalServer.handle("/api/douyin/get_access_code", (method, query, body) -> accessCode(params(query)));
        LocalServer.handle("/api/douyin/get_user_info", (method, query, body) -> userInfo(new JSONObject(body)));
        LocalServer.handle("/api/douyin/get_profile_open_id_list", (method, query, body) -> openIds(new JSONObject(body)));
        LocalServer.handle("/tob/ticket", (method, query, body) -> ticket(new JSONObject(body)));
        LocalServer.handle("/tob/game_role/report", (method, query, body) -> reportRole(new JSONObject(body)));
        LocalServer.handle("/tob/profile/card", (method, query, body) -> card(new JSONObject(body)));
        LocalServer.handle("/tob/profile/videos", (method, query, body) -> videos(new JSONObject(body)));
        LocalServer.handle("/tob/profile/show_mode", (method, query, body) -> showMode(new JSONObject(body)));
        LocalServer.handle("/tob/profile/cover", (method, query, body) -> cover(new JSONObject(body)));
    }

    /** Links a game account (account_type:account_id) to a video-app open id, as an earlier access code did. */
    public static synchronized void link(String accountType, String accountId, String openId) {
        accountOpenIds.put(accountType + ":" + accountId, openId);
    }

    /** Records the user's consent (is_agree) to bind roles, as the consent alert's game_auth does. */
    public static synchronized void agree(String openId, boolean isAgree) {
        agreed.put(openId, isAgree);
    }

    /** The user's last recorded consent, or null. */
    public static synchronized Boolean agreed(String openId) {
        return agreed.get(openId);
    }

    public static synchronized boolean isBound(String roleId, String openId) {
        return boundRoles.contains(roleId + "/" + openId);
    }

    private static String answer(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("data", data == null ? new JSONObject() : data).toString();
    }

    private static String fail(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).toString();
    }

    private static Map<String, String> params(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** The cloud device's video-app open id (from its udid and risk info) and a new game code for it. */
    private static synchronized String cloudGameCode(JSONObject req) throws JSONException {
        String openId = "cloud-" + Integer.toHexString((req.optString("udid") + "/" + req.optString("risk_info")).hashCode());
        return answer(new JSONObject().put("open_id", openId).put("game_code", "gc-" + (++counter)));
    }

    /** The user's choice in the consent alert; extra_json names the video-app user (open_id). */
    private static synchronized String gameAuth(JSONObject req) throws JSONException {
        JSONObject extra;
        try {
            extra = new JSONObject(req.optString("extra_json"));
        } catch (JSONException e) {
            return fail(2, "bad extra_json");
        }
        if (!empty(extra.optString("open_id"))) {
            agreed.put(extra.optString("open_id"), req.optBoolean("is_agree"));
        }
        return answer(null);
    }

    private static synchronized String bindWill(Map<String, String> req) throws JSONException {
        if (empty(req.get("open_id"))) {
            return fail(1, "no open_id");
        }
        return answer(new JSONObject().put("is_agree", Boolean.TRUE.equals(agreed.get(req.get("open_id")))));
    }

    private static synchronized String bindStatus(Map<String, String> req) throws JSONException, UnsupportedEncodingException {
        String roleId = req.get("role_id");
        String openId = req.get("open_id");
        if (empty(roleId) || empty(openId)) {
            return fail(1, "no role_id or open_id");
        }
        String managerUrl = System.getProperty(LocalServer.SERVER_PROPERTY) + "/douyin/bind_manager?role_id="
                + URLEncoder.encode(roleId, "UTF-8") + "&open_id=" + URLEncoder.encode(openId, "UTF-8");
        return answer(new JSONObject().put("has_bound", isBound(roleId, openId)).put("manager_url", managerUrl));
    }

    /** The bind manager's page: its button asks the game (NGWebView) to bind the role; the answer is shown. */
    private static synchronized String bindManagerPage(Map<String, String> req) {
        String role = String.valueOf(req.get("role_id")).replaceAll("[<>&\"']", "");
        return "<html><body><p>Role " + role + ": " + (isBound(req.get("role_id"), req.get("open_id")) ? "bound" : "not bound")
                + "</p><button onclick=\"NGWebView.notifyNative('bind','{&quot;methodId&quot;:&quot;DouyinBindRole&quot;}')\">"
                + "Bind</button><p id=\"r\"></p><script>function NGWebViewCallback(r){"
                + "document.getElementById('r').textContent='code '+r.code;}</script></body></html>";
    }

    private static synchronized String clientCode() throws JSONException {
        String code = "client-" + (++counter);
        clientCodes.add(code);
        return answer(new JSONObject().put("client_code", code));
    }

    /** An access code for the signed-in video-app user; it links the game account to that user. */
    private static synchronized String accessCode(Map<String, String> req) throws JSONException {
        String openId = req.get("open_id");
        if (empty(openId) || empty(req.get("access_token"))) {
            return fail(1, "video-app user not authorized");
        }
        String code = "access-" + (++counter);
        accessCodes.put(code, openId);
        if (!empty(req.get("account_id"))) {
            link(req.get("account_type"), req.get("account_id"), openId);
        }
        return answer(new JSONObject().put("access_code", code));
    }

    /** The video-app user that an auth code (from the video app's authorization) stands for. */
    private static String userInfo(JSONObject req) throws JSONException {
        String code = req.optString("code");
        if (empty(code)) {
            return fail(1, "no code");
        }
        return answer(new JSONObject().put("open_id", "open-" + code).put("union_id", "union-" + code)
                .put("access_token", "token-" + code));
    }

    /** The open ids of the linked accounts among those asked for. */
    private static synchronized String openIds(JSONObject req) throws JSONException {
        JSONArray ids = req.optJSONArray("account_ids");
        JSONArray found = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            String openId = accountOpenIds.get(req.optString("account_type") + ":" + ids.optString(i));
            if (openId != null) {
                found.put(new JSONObject().put("open_id", openId).put("account_id", ids.optString(i)));
            }
        }
        return answer(new JSONObject().put("account_ids", found));
    }

    private static synchronized String ticket(JSONObject req) throws JSONException {
        if (!clientCodes.contains(req.optString("client_code"))) {
            return fail(10001, "invalid client code");
        }
        String openId = "";
        if (req.has("access_code")) {
            openId = accessCodes.get(req.optString("access_code"));
            if (openId == null) {
                return fail(10002, "invalid access code");
            }
        }
        String ticket = "ticket-" + (++counter);
        tickets.put(ticket, openId);
        return answer(new JSONObject().put("ticket", ticket).put("open_id", openId));
    }

    private static synchronized String reportRole(JSONObject req) throws JSONException {
        if (empty(req.optString("open_id")) || empty(req.optString("access_token"))) {
            return fail(10003, "access token invalid");
        }
        if (empty(req.optString("role_id"))) {
            return fail(10004, "no role");
        }
        boundRoles.add(req.optString("role_id") + "/" + req.optString("open_id"));
        return answer(null);
    }

    /** The ticket's user, or null (with the failure in out[0]) when the ticket is invalid or, if needed, has none. */
    private static String user(JSONObject req, boolean needUser, String[] out) throws JSONException {
        String openId = tickets.get(req.optString("ticket"));
        if (openId == null) {
            out[0] = fail(10005, "invalid ticket");
        } else if (needUser && openId.isEmpty()) {
            out[0] = fail(10008, "needs the user's ticket");
            return null;
        }
        return openId;
    }

    private static synchronized String card(JSONObject req) throws JSONException {
        String[] failure = new String[1];
        String user = user(req, req.optBoolean("is_host"), failure);
        if (user == null) {
            return failure[0];
        }
        String target = empty(req.optString("target_open_id")) ? user : req.optString("target_open_id");
        if (target.isEmpty()) {
            return fail(10006, "no card to show");
        }
        if (req.optBoolean("is_host") && !target.equals(user)) {
            return fail(10007, "not the user's card");
        }
        String showType = showTypes.containsKey(target) ? showTypes.get(target) : "latest";
        JSONObject baseInfo = new JSONObject().put("uniqueId", target).put("nickName", "player " + target)
                .put("avatar", "https://open-platform.example/avatar/" + target + ".png").put("showType", showType)
                .put("hasSetCustomVideo", covers.containsKey(target)).put("customVideoCount", covers.containsKey(target) ? 1 : 0)
                .put("fanCount", 1000).put("videoDiggCount", 600).put("followTarget", 0);
        JSONArray videos = new JSONArray();
        int[] order = "hottest".equals(showType) ? new int[]{1, 2, 3} : new int[]{3, 2, 1};
        String cover = covers.get(target);
        if ("custom".equals(showType) && cover != null) {
            videos.put(video(target, cover.substring(cover.lastIndexOf('v') + 1), cover));
        }
        for (int i : order) {
            if (!("custom".equals(showType) && (target + "-v" + i).equals(cover))) {
                videos.put(video(target, String.valueOf(i), cover));
            }
        }
        return answer(new JSONObject().put("baseInfo", baseInfo).put("videoLists", videos));
    }

    /** One of the user's three videos; video n has (4 - n) * 100 likes. */
    private static JSONObject video(String openId, String n, String cover) throws JSONException {
        String id = openId + "-v" + n;
        return new JSONObject().put("videoId", id).put("videoIndex", n).put("title", "video " + n)
                .put("videoWidth", 720).put("videoHeight", 1280).put("diggCount", (4 - Integer.parseInt(n)) * 100)
                .put("commentCount", 10).put("collectCount", 5).put("isTop", "1".equals(n)).put("isClientTop", id.equals(cover))
                .put("coverUrlList", new JSONArray().put("https://open-platform.example/cover/" + id + ".jpg"))
                .put("videoUrlList", new JSONArray().put("https://open-platform.example/video/" + id + ".mp4"));
    }

    private static boolean isVideoOf(String openId, String videoId) {
        return videoId.matches(java.util.regex.Pattern.quote(openId) + "-v[123]");
    }

    private static synchronized String videos(JSONObject req) throws JSONException {
        String[] failure = new String[1];
        String user = user(req, false, failure);
        if (user == null) {
            return failure[0];
        }
        String target = empty(req.optString("target_open_id")) ? user : req.optString("target_open_id");
        JSONArray ids = req.optJSONArray("video_ids");
        JSONArray videos = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            String id = ids.optString(i);
            if (isVideoOf(target, id)) {
                videos.put(video(target, id.substring(id.length() - 1), covers.get(target)));
            }
        }
        return answer(new JSONObject().put("videoLists", videos));
    }

    private static synchronized String showMode(JSONObject req) throws JSONException {
        String[] failure = new String[1];
        String user = user(req, true, failure);
        if (user == null) {
            return failure[0];
        }
        if (!SHOW_TYPES.contains(req.optString("show_type"))) {
            return fail(10009, "bad show type");
        }
        showTypes.put(user, req.optString("show_type"));
        return answer(null);
    }

    private static synchronized String cover(JSONObject req) throws JSONException {
        String[] failure = new String[1];
        String user = user(req, true, failure);
        if (user == null) {
            return failure[0];
        }
        if (!isVideoOf(user, req.optString("video_id"))) {
            return fail(10010, "not the user's video");
        }
        covers.put(user, req.optString("video_id"));
        return answer(null);
    }
}
