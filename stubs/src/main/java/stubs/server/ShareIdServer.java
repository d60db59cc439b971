// Stand-in for the share-id server of the video-app share channel (AuthApi, DOUYIN_SHARE_ID_URL), on
// LocalServer: /video-share/douyin/login/code exchanges the video app's auth code for the account's open
// id (the open id stands for the code it was issued for), /video-share/douyin/login/shared_id issues the
// share id of a role ("sid-<aid>-<role_id>") to an open id that this server issued or to a login sign;
// an open id it never issued answers 1001 (sign in again).
package stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ShareIdServer {
    private static final Set<String> openIds = ConcurrentHashMap.newKeySet();

    private ShareIdServer() {
    }

    public static void register() {
        LocalServer.handle("/video-share/douyin/login/code", (method, query, body) -> code(new JSONObject(body)));
        LocalServer.handle("/video-share/douyin/login/shared_id", (method, query, body) -> sharedId(new JSONObject(body)));
    }

    private static String code(JSONObject request) throws JSONException {
        String code = request.optString("code");
        if (code.isEmpty()) {
            return answer(10, "code is empty").toString();
        }
        String openId = "open_" + code;
        openIds.add(openId);
        return answer(0, "success").put("open_id", openId).put("access_token", "at_" + code).toString();
    }

    private static String sharedId(JSONObject request) throws JSONException {
        String aid = request.optString("aid");
        String roleId = request.optString("role_id");
        String openId = request.optString("openid");
        if (aid.isEmpty() || roleId.isEmpty() || (openId.isEmpty() && request.optString("jf_sign").isEmpty())) {
            return answer(10, "required parameters is empty").toString();
        }
        if (!openId.isEmpty() && !openIds.contains(openId)) {
            return answer(1001, "open id expired").toString();
        }
        return answer(0, "success").put("share_id", "sid-" + aid + "-" + roleId).toString();
    }

    private static JSONObject answer(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }
}
