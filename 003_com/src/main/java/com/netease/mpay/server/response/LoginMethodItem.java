package com.netease.mpay.server.response;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.data.platform.Platforms;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A login method of the game's config: its platform, name and group on the panel.
 */
public class LoginMethodItem {
    public final int platform;
    public final String name;
    public final int group;
    public final boolean mobileOnly;
    private final boolean enabled;

    /** A method the game does not have. */
    LoginMethodItem(int platform) {
        this.platform = platform;
        this.name = "";
        this.group = 0;
        this.mobileOnly = false;
        this.enabled = false;
    }

    LoginMethodItem(JSONObject json) {
        platform = json.optInt("platform");
        name = json.optString("name");
        group = json.optInt("group");
        mobileOnly = json.optBoolean("mobile_only");
        enabled = json.optBoolean("enabled", true);
    }

    public boolean isAvailable() {
        return enabled;
    }

    public boolean isUsable(Context context) {
        return enabled;
    }

    /** The platform's mark: a plain colour for each platform. */
    public void loadIcon(Context context, String gameId, View view) {
        int color;
        switch (platform) {
            case Platforms.ACCOUNT: color = R.color.netease_mpay__platform_account; break;
            case Platforms.GUEST: color = R.color.netease_mpay__platform_guest; break;
            case Platforms.MOBILE:
            case Platforms.MOBILE2: color = R.color.netease_mpay__platform_mobile; break;
            case Platforms.DOUYIN:
            case Platforms.BRIDGE: color = R.color.netease_mpay__platform_douyin; break;
            default: color = R.color.netease_mpay__platform_other;
        }
        view.setBackgroundColor(context.getResources().getColor(color, null));
    }

    /** A small entry: the name. */
    public void renderCompact(Activity activity, String gameId, View itemView, TextView messageView) {
        messageView.setText(name);
    }

    /** A full entry: "<name>登录". */
    public void renderFull(Activity activity, String gameId, View itemView, TextView messageView) {
        messageView.setText(activity.getString(R.string.netease_mpay__login_with, name));
    }

    public static class Group {
        public final ArrayList<LoginMethodItem> items = new ArrayList<>();
    }

    /** The methods in the panel's groups; collapsed: the panel opens on the first group only. */
    public static class Groups {
        public final boolean collapsed;
        public final List<Group> groups = new ArrayList<>();

        public Groups(boolean collapsed) {
            this.collapsed = collapsed;
        }

        public boolean isEmpty() {
            return groups.isEmpty();
        }
    }
}
