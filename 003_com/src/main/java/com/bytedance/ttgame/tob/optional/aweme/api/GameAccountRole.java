package com.bytedance.ttgame.tob.optional.aweme.api;

import org.json.JSONObject;

/**
 * A game role, as reported to the video app's platform. Fields are kept as given (null allowed).
 */
public class GameAccountRole {
    public final String roleId;
    public final String roleName;
    public final String roleLevel;
    public final String serverId;
    public final String serverName;
    public final String avatarUrl;
    public final JSONObject extra;

    public GameAccountRole(String roleId, String roleName, String roleLevel, String serverId,
                           String serverName, String avatarUrl, JSONObject extra) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.avatarUrl = avatarUrl;
        this.extra = extra;
    }
}
