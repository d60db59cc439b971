package com.netease.epay.sdk.h5c;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.model.H5cRoute;

import org.json.JSONObject;

/**
 * Maps a business onto its H5C page: the page the session's H5C routes give for urlKey, and the
 * business's parameters as the page takes them.
 */
public class ControllerUrlMapping {
    private final String urlKey;

    public ControllerUrlMapping(String urlKey) {
        this.urlKey = urlKey;
    }

    /** The parameters as the page takes them. */
    public JSONObject convert(JSONObject data) {
        return data;
    }

    /** The page of urlKey in the H5C routes of the current session; null when it has none. */
    public String getH5cUrl(JSONObject data) {
        CustomerDataBus bus = BaseData.getBus();
        if (bus == null || bus.h5cRoutes == null) {
            return null;
        }
        for (H5cRoute route : bus.h5cRoutes) {
            if (route != null && TextUtils.equals(urlKey, route.key) && !TextUtils.isEmpty(route.url)) {
                return route.url;
            }
        }
        return null;
    }

    /** The page's scene name. */
    public String getUrlMappingKey() {
        return urlKey;
    }
}
