/*
 * Loads the game's login methods from the stored SDK config and answers questions about them. Two
 * lists are kept: all holds every method of the config, while methods starts with the same items
 * and is narrowed by restrictTo for one page. getMethod, isSupported and buildGroups read the
 * narrowed list, and findMethod reads the full one. Looking up an absent platform gives a disabled
 * placeholder instead of null, so callers need no null check.
 */
package com.netease.mpay.server.response;

import android.content.Context;

import com.netease.mpay.data.LoginDataStore;
import com.netease.mpay.server.config.ServerSettings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The game's login methods (the SDK config's "login_methods") and the rules that go with them.
 */
public class LoginMethods {
    /**
     * Every method of the config, in its order; nothing removes from it after load.
     */
    private final List<LoginMethodItem> all = new ArrayList<>();
    /**
     * The page's methods; restrictTo removes from this list only.
     */
    private final List<LoginMethodItem> methods = new ArrayList<>();
    private boolean collapsed;
    public int ticketMode;
    public boolean destroyUnusedToken;
    public JSONObject extraOptions = new JSONObject();
    public ServerSettings serverSettings;

    public LoginMethods() {
    }

    public static LoginMethods load(Context context, String gameId) {
        LoginMethods loaded = new LoginMethods();
        // With no "login_methods" object, the result has no methods, is not collapsed and has
        // ticketMode 0.
        JSONObject json = LoginDataStore.readConfig(context).optJSONObject("login_methods");
        if (json == null) {
            return loaded;
        }
        loaded.collapsed = json.optBoolean("collapsed");
        loaded.ticketMode = json.optInt("ticket_mode");
        loaded.destroyUnusedToken = json.optBoolean("destroy_unused_token");
        // Keeps the empty default when the key is missing or not an object, so extraOptions is
        // never null after load.
        if (json.optJSONObject("extra_options") != null) {
            loaded.extraOptions = json.optJSONObject("extra_options");
        }
        JSONArray list = json.optJSONArray("methods");
        for (int i = 0; list != null && i < list.length(); i++) {
            loaded.all.add(new LoginMethodItem(list.optJSONObject(i)));
        }
        loaded.methods.addAll(loaded.all);
        return loaded;
    }

    /**
     * The lists are new, so restrictTo on the copy leaves this object as it is, but the items and
     * the extraOptions object are the same instances.
     */
    public LoginMethods copy() {
        LoginMethods copy = new LoginMethods();
        copy.all.addAll(all);
        copy.methods.addAll(methods);
        copy.collapsed = collapsed;
        copy.ticketMode = ticketMode;
        copy.destroyUnusedToken = destroyUnusedToken;
        copy.extraOptions = extraOptions;
        copy.serverSettings = serverSettings;
        return copy;
    }

    /** Keeps only the methods of these platforms. */
    public void restrictTo(Set<Integer> platforms) {
        // Walks from the end so that a removal does not shift the indices still to visit.
        for (int i = methods.size() - 1; i >= 0; i--) {
            if (!platforms.contains(methods.get(i).platform)) {
                methods.remove(i);
            }
        }
    }

    /** The usable methods by their group, in the config's order. */
    public LoginMethodItem.Groups buildGroups(Context context) {
        LoginMethodItem.Groups groups = new LoginMethodItem.Groups(collapsed);
        List<Integer> ids = new ArrayList<>();
        for (LoginMethodItem item : methods) {
            if (!item.isUsable(context)) {
                continue;
            }
            // Groups come in the order their id first appears: items with groups 2, 1, 2 give ids
            // [2, 1], and the first group holds the first and third items.
            int index = ids.indexOf(item.group);
            if (index < 0) {
                ids.add(item.group);
                groups.groups.add(new LoginMethodItem.Group());
                index = ids.size() - 1;
            }
            groups.groups.get(index).items.add(item);
        }
        return groups;
    }

    public boolean isSupported(Context context, int platform) {
        // False for a platform missing from the page's methods, because getMethod then gives a
        // disabled placeholder.
        return getMethod(platform).isUsable(context);
    }

    /** The method of the platform among this page's methods; one that is not available if none. */
    public LoginMethodItem getMethod(int platform) {
        return find(methods, platform);
    }

    /** The method of the platform in the game's config, restricted or not. */
    public LoginMethodItem findMethod(int platform) {
        return find(all, platform);
    }

    /**
     * The first item of the platform wins, and a new placeholder is made on each miss.
     */
    private static LoginMethodItem find(List<LoginMethodItem> list, int platform) {
        for (LoginMethodItem item : list) {
            if (item.platform == platform) {
                return item;
            }
        }
        return new LoginMethodItem(platform);
    }
}
