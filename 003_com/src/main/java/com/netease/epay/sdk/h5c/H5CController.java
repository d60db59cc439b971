package com.netease.epay.sdk.h5c;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.h5c.mapper.AddCardControllerUrlMapper;
import com.netease.epay.sdk.h5c.ui.H5CWebViewActivity;
import com.netease.epay.sdk.h5c.ui.H5cPageConfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A business served by an H5C page instead of its native pages: ControllerRouter routes a key here
 * when the session's H5C routes (h5cRoute of the device registration) give a page for it. The
 * page gets the business's parameters, as its mapping converts them, in its init data; the
 * business ends with the page's result, or when its last page closes (the user left).
 */
public class H5CController extends BaseController {
    /** Router key to the mapping of its parameters onto the H5C page. */
    private static final Map<String, ControllerUrlMapping> MAPPINGS = new HashMap<>();
    /** Running H5C businesses by id, with the number of their open pages. */
    private static final Map<String, H5CController> RUNNING = new HashMap<>();
    private static final Map<String, Integer> OPEN_PAGES = new HashMap<>();

    static {
        MAPPINGS.put("card", new AddCardControllerUrlMapper("card.add"));
    }

    private final String id = UUID.randomUUID().toString();
    private final ControllerUrlMapping mapping;

    public H5CController(JSONObject params, ControllerCallback callback, ControllerUrlMapping mapping) {
        super(params, callback);
        this.mapping = mapping;
    }

    /** The mapping of the key when the session has an H5C page for these parameters; else null. */
    public static ControllerUrlMapping getMapping(String key, JSONObject params) {
        ControllerUrlMapping mapping = MAPPINGS.get(key);
        return mapping != null && !TextUtils.isEmpty(mapping.getH5cUrl(params)) ? mapping : null;
    }

    @Override
    public void start(Context context) {
        String url = mapping.getH5cUrl(params);
        H5cPageConfig config = new H5cPageConfig();
        config.showClose = true;
        config.pageInitDta = mapping.convert(params).toString();
        synchronized (RUNNING) {
            RUNNING.put(id, this);
        }
        H5CWebViewActivity.launch(id, context, url, config);
    }

    /** A result for the business (an event of its page): the page closes and the business ends. */
    @Override
    public void deal(BaseEvent event) {
        JSONObject other = event.obj instanceof JSONObject ? (JSONObject) event.obj : null;
        dealResult(new ControllerResult(event.code, event.msg, other, event.activity));
    }

    /** The page's result: its page (result.activity) closes and its business ends with it. */
    public static void dealResult(ControllerResult result) {
        FragmentActivity activity = result.activity;
        String id = activity instanceof H5CWebViewActivity ? ((H5CWebViewActivity) activity).getControllerId() : null;
        H5CController controller;
        synchronized (RUNNING) {
            controller = id == null ? null : RUNNING.remove(id);
        }
        LogicUtil.finishActivity(activity);
        if (controller != null) {
            controller.exitByCallBack(result);
        }
    }

    public static void onPageOpened(String id) {
        if (id != null) {
            synchronized (RUNNING) {
                OPEN_PAGES.put(id, OPEN_PAGES.containsKey(id) ? OPEN_PAGES.get(id) + 1 : 1);
            }
        }
    }

    /** The last page of a business that has no result yet closed: the user left it. */
    public static void onPageClosed(String id, int finishReason, FragmentActivity activity) {
        if (id == null) {
            return;
        }
        H5CController controller = null;
        synchronized (RUNNING) {
            int open = OPEN_PAGES.containsKey(id) ? OPEN_PAGES.get(id) - 1 : 0;
            if (open > 0) {
                OPEN_PAGES.put(id, open);
            } else {
                OPEN_PAGES.remove(id);
                controller = RUNNING.remove(id);
            }
        }
        if (controller != null && finishReason == Constants.ActivityFinishReason.USER_CLOSE) {
            controller.exitByCallBack(new ControllerResult(ErrorConstant.CUSTOM_CODE.USER_ABORT.code,
                    ErrorConstant.CUSTOM_CODE.USER_ABORT.msg, null, activity));
        }
    }
}
