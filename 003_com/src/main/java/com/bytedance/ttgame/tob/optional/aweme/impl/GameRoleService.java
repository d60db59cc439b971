/*
 * Reports a game role to the platform in two asynchronous steps. First it gets the video-app auth
 * info from DouYinAuthInfoHolder, which may ask the game's delegate or start a new authorization.
 * Then it posts the role together with that account's open id and access token. Failures from
 * either step reach the result with the code and message they carried, and success reaches it only
 * after the post succeeds.
 */
package com.bytedance.ttgame.tob.optional.aweme.impl;

import com.bytedance.ttgame.tob.common.host.base.api.service.AbsOptionalService;
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.common.host.framework.network.PlatformApi;
import com.bytedance.ttgame.tob.optional.aweme.api.GameAccountRole;
import com.bytedance.ttgame.tob.optional.aweme.api.IGameRoleService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.DouYinAuthInfo;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IGameRoleReportResult;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IGetDouYinAuthCallback;
import com.google.gson.JsonObject;

/**
 * Reports a game role to the video app's platform (PlatformApi "tob/game_role/report") with the
 * video-app account of the plug-in's auth info; the platform binds the role to that account.
 */
public class GameRoleService extends AbsOptionalService implements IGameRoleService {
    private static final String TAG = "GameRoleService";

    @Override
    public void reportGameRole(final String openId, final GameAccountRole role, final IGameRoleReportResult result) {
        // Nothing is posted until auth info arrives. A missing delegate or a declined
        // authorization ends the report here, through onFailed below.
        DouYinAuthInfoHolder.getInstance().getAuthInfo(new IGetDouYinAuthCallback() {
            @Override
            public void onSuccess(DouYinAuthInfo info) {
                JsonObject body = new JsonObject();
                // account_id is the game-side account id the caller passed, while open_id is the
                // video-app account taken from the auth info.
                body.addProperty("account_id", openId);
                body.addProperty("open_id", info.getDouYinOpenId());
                body.addProperty("access_token", info.getDouYinAccessToken());
                body.addProperty("role_id", role.roleId);
                body.addProperty("role_name", role.roleName);
                body.addProperty("role_level", role.roleLevel);
                body.addProperty("server_id", role.serverId);
                body.addProperty("server_name", role.serverName);
                body.addProperty("avatar_url", role.avatarUrl);
                // A role without extra sends extra as JSON null, because Gson's addProperty turns
                // a null string into JsonNull; otherwise the toString text of extra is sent.
                body.addProperty("extra", role.extra == null ? null : role.extra.toString());
                PlatformApi.post("tob/game_role/report", body, new PlatformApi.Callback() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        ALogger.i(TAG, "role " + role.roleId + " reported for " + info.getDouYinOpenId());
                        result.onSuccess();
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        result.onFailed(code, msg);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                result.onFailed(code, msg);
            }
        });
    }
}
