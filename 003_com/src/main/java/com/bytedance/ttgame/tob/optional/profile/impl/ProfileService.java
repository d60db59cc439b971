/*
 * Serves two kinds of profile calls. Card, video list, show mode and cover each get a ticket
 * through withTicket, build a body with the ticket and the target open id, post it to one platform
 * path, and turn the answer into the caller's result through Answer or Done. The two jumps start
 * the video app's page with an intent and park the callback in the static pendingJump until
 * onJumpResult delivers the app's answer. pendingJump holds a single callback, so only one jump
 * can wait at a time.
 */
package com.bytedance.ttgame.tob.optional.profile.impl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.base.api.service.AbsOptionalService;
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.common.host.framework.network.PlatformApi;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.optional.profile.api.IProfileService;
import com.bytedance.ttgame.tob.optional.profile.api.ProfileResultCallback;
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileContext;
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileModel;
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileVideoInfo;
import com.bytedance.ttgame.tob.optional.profile.impl.activity.DouYinEntryActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The profile plug-in ("jaldalix.plugin.profile"): the video-app card of a game account. The card,
 * its videos, its show mode and cover go to the video app's platform with a ticket (TicketService):
 * the game's ticket to view a card, the user's own for the user's card and its settings. The jumps
 * open the video app's page (ACTION_PROFILE, ACTION_VIDEO_MANAGER); the video app answers to
 * DouYinEntryActivity, which the host forwards to the plug-in (callback.ProfileEntryActivity), and
 * that answer ends the jump.
 */
public class ProfileService extends AbsOptionalService implements IProfileService {
    private static final String TAG = "ProfileService";
    /**
     * jump sets one of these actions together with the partner package, so the intent is handled
     * only by that app.
     */
    public static final String ACTION_PROFILE = "com.bytedance.sdk.open.action.PROFILE";
    public static final String ACTION_VIDEO_MANAGER = "com.bytedance.sdk.open.action.VIDEO_MANAGER";
    /**
     * Extra names shared with the video app. KEY_CALLER_LOCAL_ENTRY names the activity the answer
     * comes back to, and the error keys carry that answer's code and message to onJumpResult.
     */
    public static final String KEY_CALLER_PACKAGE = "open_sdk.caller_package";
    public static final String KEY_CALLER_LOCAL_ENTRY = "open_sdk.caller_local_entry";
    public static final String KEY_TARGET_OPEN_ID = "open_sdk.profile.target_open_id";
    public static final String KEY_TICKET = "open_sdk.profile.ticket";
    public static final String KEY_ERROR_CODE = "open_sdk.error_code";
    public static final String KEY_ERROR_MSG = "open_sdk.error_msg";
    /** The video app's packages, the first installed is used. */
    private static final String[] PARTNER_PACKAGES = {"com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite"};
    /**
     * Used both when no listed package is installed and when the chosen package has no activity
     * for the action.
     */
    public static final int ERR_NOT_INSTALLED = -2;

    private static final Gson GSON = new Gson();
    /**
     * Callback of the jump waiting for an answer, or null. It is static so the entry activity can
     * reach it through onJumpResult, and it is guarded by the class lock because jump sets it and
     * onJumpResult takes it.
     */
    private static ProfileResultCallback<Boolean> pendingJump;

    @Override
    public void fetchDouYinCard(final ProfileContext context, final ProfileResultCallback<ProfileModel> callback) {
        // context.isHost chooses the user's ticket (true) or the game's (false), and the same flag
        // is sent as is_host.
        withTicket(context.isHost, callback, new Request() {
            @Override
            void run(JsonObject ticket) {
                JsonObject body = body(ticket, context);
                body.addProperty("is_host", context.isHost);
                PlatformApi.post("tob/profile/card", body, new Answer<ProfileModel>(callback) {
                    @Override
                    ProfileModel parse(JsonObject data) {
                        return GSON.fromJson(data, ProfileModel.class);
                    }
                });
            }
        });
    }

    @Override
    public void getVideoUrlList(final ProfileContext context, final List<String> videoList,
                                final ProfileResultCallback<List<ProfileVideoInfo>> callback) {
        withTicket(context.isHost, callback, new Request() {
            @Override
            void run(JsonObject ticket) {
                JsonObject body = body(ticket, context);
                body.add("video_ids", GSON.toJsonTree(videoList, new TypeToken<List<String>>() {
                }.getType()));
                PlatformApi.post("tob/profile/videos", body, new Answer<List<ProfileVideoInfo>>(callback) {
                    @Override
                    List<ProfileVideoInfo> parse(JsonObject data) {
                        // A missing videoLists array yields an empty list instead of null, so
                        // callers can iterate the result without a null check.
                        JsonArray videos = data.getAsJsonArray("videoLists");
                        return GSON.fromJson(videos == null ? new JsonArray() : videos,
                                new TypeToken<List<ProfileVideoInfo>>() {
                                }.getType());
                    }
                });
            }
        });
    }

    @Override
    public void switchCardShowMode(final ProfileContext context, final String showType,
                                   final ProfileResultCallback<Boolean> callback) {
        // Changing settings always uses the user's ticket, whatever the context holds; the cover
        // update and the video-manager jump do the same.
        withTicket(true, callback, new Request() {
            @Override
            void run(JsonObject ticket) {
                JsonObject body = body(ticket, context);
                body.addProperty("show_type", showType);
                // Done reports true on any platform success and never reads the answer's data.
                PlatformApi.post("tob/profile/show_mode", body, new Done(callback));
            }
        });
    }

    @Override
    public void updateCoverVideo(final ProfileContext context, final String videoId,
                                 final ProfileResultCallback<Boolean> result) {
        withTicket(true, result, new Request() {
            @Override
            void run(JsonObject ticket) {
                JsonObject body = body(ticket, context);
                body.addProperty("video_id", videoId);
                PlatformApi.post("tob/profile/cover", body, new Done(result));
            }
        });
    }

    @Override
    public void jumpVideoManager(final ProfileContext context, final ProfileResultCallback<Boolean> callback) {
        withTicket(true, callback, new Request() {
            @Override
            void run(JsonObject ticket) {
                // The open id and ticket come from the ticket answer, not from the context.
                jump(ACTION_VIDEO_MANAGER, ticket.get("open_id").getAsString(), ticket.get("ticket").getAsString(),
                        callback);
            }
        });
    }

    @Override
    public void jumpUserProfile(ProfileContext context, ProfileResultCallback<Boolean> callback) {
        // No ticket is fetched here: the page opens for context.targetOpenId and the ticket extra
        // is null.
        jump(ACTION_PROFILE, context.targetOpenId, null, callback);
    }

    /** Starts the video app's page; the callback waits for the video app's answer (onJumpResult). */
    private static void jump(String action, String targetOpenId, String ticket, ProfileResultCallback<Boolean> callback) {
        // Because this is the application context, the intent needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity from outside an activity.
        Context app = ServiceManager.getService(ICoreDataService.class).getAppContext();
        String partner = partner(app);
        // When no partner app is installed, no callback is parked and the caller fails at once.
        if (partner == null) {
            callback.onFail(ERR_NOT_INSTALLED, "video app not installed");
            return;
        }
        Intent intent = new Intent(action).setPackage(partner).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(KEY_CALLER_PACKAGE, app.getPackageName())
                .putExtra(KEY_CALLER_LOCAL_ENTRY, DouYinEntryActivity.class.getName())
                .putExtra(KEY_TARGET_OPEN_ID, targetOpenId)
                .putExtra(KEY_TICKET, ticket);
        // The callback is parked before startActivity so that an answer, or the failure path
        // below, finds it. A second jump before the first is answered replaces the earlier
        // callback, which then gets no answer.
        synchronized (ProfileService.class) {
            pendingJump = callback;
        }
        try {
            app.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // An installed package with no activity for this action ends the jump the same way an
            // answer would, failing the parked callback with ERR_NOT_INSTALLED.
            onJumpResult(ERR_NOT_INSTALLED, partner + " takes no " + action);
        }
    }

    /** The video app's answer to the last jump (0 is success); a jump is answered once. */
    public static void onJumpResult(int errorCode, String errorMsg) {
        ProfileResultCallback<Boolean> callback;
        synchronized (ProfileService.class) {
            // Taking and clearing under the lock means a second answer finds null and is only
            // logged, so each parked callback is called at most once.
            callback = pendingJump;
            pendingJump = null;
        }
        ALogger.i(TAG, "jump result " + errorCode + " " + errorMsg + (callback == null ? ", no jump waits" : ""));
        if (callback == null) {
            return;
        }
        // Any nonzero code is passed through as a failure. An answer without an error code reads
        // as 0 in ProfileEntryActivity and so counts as success.
        if (errorCode == 0) {
            callback.onSuccess(true);
        } else {
            callback.onFail(errorCode, errorMsg);
        }
    }

    private static String partner(Context app) {
        // Packages are tried in listed order, and the first one the package manager knows wins;
        // getPackageInfo throws NameNotFoundException for an absent package. Example: if only the
        // second is installed, its name is returned.
        for (String pkg : PARTNER_PACKAGES) {
            try {
                app.getPackageManager().getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException e) {
                // try the next one
            }
        }
        return null;
    }

    /**
     * Copies only the ticket from the ticket answer and adds the target open id; callers then add
     * their own fields.
     */
    private static JsonObject body(JsonObject ticket, ProfileContext context) {
        JsonObject body = new JsonObject();
        body.add("ticket", ticket.get("ticket"));
        body.addProperty("target_open_id", context.targetOpenId);
        return body;
    }

    /**
     * A ticket failure goes straight to the caller's callback and the request never runs. On
     * success the request receives the ticket answer, which holds ticket and open_id.
     */
    private static void withTicket(boolean withUser, final ProfileResultCallback<?> callback, final Request request) {
        TicketService.get().getTicket(withUser, new PlatformApi.Callback() {
            @Override
            public void onSuccess(JsonObject data) {
                request.run(data);
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    private abstract static class Request {
        abstract void run(JsonObject ticket);
    }

    /** A platform answer to a callback: the parsed data, or the platform's code and message. */
    private abstract static class Answer<T> implements PlatformApi.Callback {
        private final ProfileResultCallback<T> callback;

        Answer(ProfileResultCallback<T> callback) {
            this.callback = callback;
        }

        abstract T parse(JsonObject data);

        @Override
        public void onSuccess(JsonObject data) {
            // parse runs only on success; a failure skips it and passes the platform's code and
            // message through unchanged.
            callback.onSuccess(parse(data));
        }

        @Override
        public void onFailed(int code, String msg) {
            callback.onFail(code, msg);
        }
    }

    private static final class Done extends Answer<Boolean> {
        Done(ProfileResultCallback<Boolean> callback) {
            super(callback);
        }

        @Override
        Boolean parse(JsonObject data) {
            return true;
        }
    }
}
