/*
 * Shared request parameters passed to each IProfileService call: whether the profile is the
 * caller's own, the target's open id and free-form extras. toString renders all three for logging.
 */
package com.bytedance.ttgame.tob.optional.profile.api.data;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 多个接口共有公用参数，请求个人名片或者拉去视频管理列表时，需做参数传递
 */
public class ProfileContext {
    public static ChangeQuickRedirect changeQuickRedirect;

    //自己的主页
    public boolean isHost = false;
    //主播拉去别人主页或者拉起视频管理列表
    public String targetOpenId;
    //自定义字段透传
    public HashMap<String, Object> extras = new HashMap<>();

    @Override
    public String toString() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "60fa0b6010f4cc8d6eb3a65deb899596");
        if (result != null) {
            return (String) result.result;
        }
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("ProfileContext{");
        sBuilder.append(" isHost:");
        sBuilder.append(isHost);
        sBuilder.append(",");
        sBuilder.append(" targetOpenId:");
        sBuilder.append(targetOpenId);
        sBuilder.append(",");
        sBuilder.append(" extras:");
        sBuilder.append("(");
        // Each entry ends with a newline and HashMap order is unspecified. For example, isHost
        // false, targetOpenId "a" and extras {k=1} give "ProfileContext{ isHost:false,
        // targetOpenId:a, extras:( Key: k, Value: 1\n )}".
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            sBuilder.append(" Key: ").append(entry.getKey()).append(", Value: ").append(entry.getValue()).append("\n");
        }
        sBuilder.append(" )}");
        return sBuilder.toString();
    }
}
