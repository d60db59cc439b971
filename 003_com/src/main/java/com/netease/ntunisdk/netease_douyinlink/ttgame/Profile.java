/*
 * Bridges JSON method calls from the game to the Douyin profile SDK. extendFunc parses parameters
 * per method id. Each handler then builds a ProfileContext, calls IProfileService, and converts
 * the result to a JSONObject delivered through a WrapperCallback built from the method id and the
 * caller's callback. init registers a ticket delegate through which the SDK asks for client and
 * access codes; these are fetched via ProfileCode, using AuthDelegate's open id and access token
 * for the access code. getProfileOpenIds instead maps account ids to open ids through a
 * ProfileCode server call. The nested ModelHelper turns SDK profile and video models into JSON,
 * substituting empty objects or arrays for null parts.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame;

import android.text.TextUtils;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.ITicketCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.ticket.ITicketDelegate;
import com.bytedance.ttgame.tob.optional.aweme.api.ticket.ITicketService;
import com.bytedance.ttgame.tob.optional.profile.api.IProfileService;
import com.bytedance.ttgame.tob.optional.profile.api.ProfileResultCallback;
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileBaseInfo;
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileContext;
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileModel;
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileVideoInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.task.ServerApiCallback;
import com.netease.ntunisdk.netease_douyinlink.task.resp.OpenIdsResp;
import com.netease.ntunisdk.netease_douyinlink.ttgame.auth.AuthDelegate;
import com.netease.ntunisdk.netease_douyinlink.ttgame.auth.ProfileCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile {

    private static final String TAG = "UniSDK NeteaseDouyinLink";
    private static final String LOG_PREFIX = "[Profile] ";

    private static volatile Profile sInst;

    /**
     * Method ids that extendFunc dispatches. isSupportMethodId checks membership here, so this
     * list and the extendFunc branches must stay in step.
     */
    private static final String[] METHODS = {
            "getProfileOpenIds",
            "fetchDouYinCard",
            "getVideoUrlList",
            "switchCardShowMode",
            "updateCoverVideo",
            "jumpVideoManager",
            "jumpUserProfile"
    };

    private Profile() {

    }

    /**
     * Lazy singleton using the same double-checked locking as the volatile sInst field requires.
     */
    public static Profile getInst() {
        if (sInst == null) {
            synchronized (Profile.class) {
                if (sInst == null) {
                    sInst = new Profile();
                }
            }
        }
        return sInst;
    }

    /**
     * The only setup step: it registers the ticket delegate with the SDK ticket service so the SDK
     * can request codes later.
     */
    public void init() {
        setTicketDelegate();
    }

    private void setTicketDelegate() {
        ITicketService iTicketService = GBCommonSDK.getService(ITicketService.class);
        iTicketService.setTicketDelegate(new ITicketDelegate() {
            @Override
            public void getClientCode(ITicketCallback<String> ticketCallback) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "obtainClientCodeFromServer");
                ProfileCode.getInst().getClientCode("", new ProfileCode.CodeRespCallback() {
                    @Override
                    public void onSuccess(String code) {
                        ticketCallback.onSuccess(code);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        ticketCallback.onFail(errorCode, errorMsg);
                    }
                });
            }

            @Override
            public void getAccessCode(ITicketCallback<String> ticketCallback) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "obtainAccessCodeFromServer");
                // The open id and access token are read from AuthDelegate when the SDK asks, not
                // when init runs, so credentials obtained after init are used.
                ProfileCode.getInst().getAccessCode(AuthDelegate.getInst().getOpenId(),
                        AuthDelegate.getInst().getAccessToken(),
                        new ProfileCode.CodeRespCallback() {
                            @Override
                            public void onSuccess(String code) {
                                ticketCallback.onSuccess(code);
                            }

                            @Override
                            public void onFailed(int errorCode, String errorMsg) {
                                ticketCallback.onFail(errorCode, errorMsg);
                            }
                        });
            }
        });
    }

    /**
     * Fetches the Douyin card for the player's own profile or for a target open id. The success
     * payload has "baseInfo" and "videoLists" keys built by ModelHelper.
     */
    private void fetchDouYinCard(boolean isHost, String openId, WrapperCallback callback) {
        IProfileService service = GBCommonSDK.getService(IProfileService.class);
        ProfileContext context = getProfileContext(isHost, openId);
        service.fetchDouYinCard(context, new ProfileResultCallback<ProfileModel>() {
            @Override
            public void onSuccess(ProfileModel profileModel) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "fetchDouYinCard onSuccess: " + profileModel);
                JSONObject rslt = ModelHelper.profileModelToJson(profileModel);
                callback.onSuccess(rslt);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "fetchDouYinCard onFail: " + errorCode + ", " + errorMsg);
                retOnFail(errorCode, errorMsg, callback);
            }
        });

    }

    /**
     * Falls back to the player's own open id only for host requests with no target. For example,
     * isHost=true with "" becomes AuthDelegate's open id, while isHost=false with "" stays "", and
     * any non-empty target is kept as given.
     */
    private static ProfileContext getProfileContext(boolean isHost, String targetOpenId) {
        ProfileContext context = new ProfileContext();
        context.isHost = isHost;
        context.targetOpenId =
                (isHost && TextUtils.isEmpty(targetOpenId))
                        ? AuthDelegate.getInst().getOpenId()
                        : targetOpenId;

        UniSdkUtils.d(TAG, LOG_PREFIX + "getProfileContext: " + context);

        return context;
    }

    /**
     * The requested video ids are passed through unchanged. The SDK's list is wrapped as
     * {"videoLists":[...]}.
     */
    private void getVideoUrlList(boolean isHost, String targetOpenId, List<String> ids,
                                 WrapperCallback callback) {
        IProfileService service = GBCommonSDK.getService(IProfileService.class);
        ProfileContext context = getProfileContext(isHost, targetOpenId);
        service.getVideoUrlList(context, ids, new ProfileResultCallback<List<ProfileVideoInfo>>() {
            @Override
            public void onSuccess(List<ProfileVideoInfo> profileVideoInfos) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "getVideoUrlList onSuccess: " + profileVideoInfos);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("videoLists", ModelHelper.videoInfosToJson(profileVideoInfos));
                } catch (JSONException e) {
                    UniSdkUtils.e(TAG, LOG_PREFIX + "getVideoUrlList" + e.getMessage());
                }
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "getVideoUrlList onFail: " + errorCode + ", " + errorMsg);
                retOnFail(errorCode, errorMsg, callback);
            }
        });
    }

    /**
     * Always acts on the player's own card. isHost is true and the open id is "", so
     * getProfileContext substitutes AuthDelegate's open id. updateCoverVideo and jumpVideoManager
     * below build their context the same way.
     */
    private void switchCardShowMode(String mode, WrapperCallback callback) {
        IProfileService service = GBCommonSDK.getService(IProfileService.class);
        ProfileContext context = getProfileContext(true, "");
        service.switchCardShowMode(context, mode, new ProfileResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "switchCardShowMode onSuccess: " + aBoolean);
                retOnSuccess(aBoolean, "switchCardShowMode", callback);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "switchCardShowMode onFail: " + errorCode + ", " + errorMsg);
                retOnFail(errorCode, errorMsg, callback);
            }
        });
    }

    private void updateCoverVideo(String videoId, WrapperCallback callback) {
        IProfileService service = GBCommonSDK.getService(IProfileService.class);
        ProfileContext context = getProfileContext(true, "");
        service.updateCoverVideo(context, videoId, new ProfileResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "updateCoverVideo onSuccess: " + aBoolean);
                retOnSuccess(aBoolean, "updateCoverVideo", callback);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "updateCoverVideo onFail: " + errorCode + ", " + errorMsg);
                retOnFail(errorCode, errorMsg, callback);
            }
        });
    }

    private void jumpVideoManager(WrapperCallback callback) {
        IProfileService service = GBCommonSDK.getService(IProfileService.class);
        ProfileContext context = getProfileContext(true, "");
        service.jumpVideoManager(context, new ProfileResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "jumpVideoManager onSuccess: " + aBoolean);
                retOnSuccess(aBoolean, "jumpVideoManager", callback);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "jumpVideoManager onFail: " + errorCode + ", " + errorMsg);
                retOnFail(errorCode, errorMsg, callback);
            }
        });

    }

    /**
     * Unlike the other jump, this one honours the caller's isHost and target open id, so it can
     * open another user's profile.
     */
    private void jumpUserProfile(boolean isHost, String targetOpenId, WrapperCallback callback) {
        IProfileService service = GBCommonSDK.getService(IProfileService.class);
        ProfileContext context = getProfileContext(isHost, targetOpenId);
        service.jumpUserProfile(context, new ProfileResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "jumpUserProfile onSuccess: " + aBoolean);
                retOnSuccess(aBoolean, "jumpUserProfile", callback);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "jumpUserProfile onFail: " + errorCode + ", " + errorMsg);
                retOnFail(errorCode, errorMsg, callback);
            }
        });
    }

    /**
     * Wraps the SDK boolean as {"success":value}. A false result is still delivered through
     * onSuccess. A null value makes org.json's put drop the key, leaving {}.
     */
    private static void retOnSuccess(Boolean aBoolean, String methodName, WrapperCallback callback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("success", aBoolean);
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, LOG_PREFIX + methodName +  " json error: " + e.getMessage());
        }
        callback.onSuccess(obj);
    }

    /**
     * Passes the SDK or server error code and message through unchanged.
     */
    private static void retOnFail(int errorCode, String errorMsg, WrapperCallback callback) {
        callback.onFailure(errorCode, errorMsg);
    }

    /**
     * isHost defaults to true and openId to "" when absent. Each branch reads only the keys its
     * method needs, and an unknown method id does nothing and never calls the callback.
     */
    public void extendFunc(String methodId, JSONObject param, Callback callback) {
        WrapperCallback wrapperCallback = new WrapperCallback(methodId, callback);

        boolean isHost = param.optBoolean("isHost", true);
        String targetOpenId = param.optString("openId");

        if ("getProfileOpenIds".equals(methodId)) {
            JSONArray accountListJArr = param.optJSONArray("accountIds");
            List<String> accountIds = new ArrayList<>();
            // The null check sits in the loop condition, so an absent or non-array "accountIds"
            // yields an empty list. Each element is converted with optString.
            for (int i = 0; accountListJArr != null && i < accountListJArr.length(); i++) {
                accountIds.add(accountListJArr.optString(i));
            }
            getProfileOpenIds(accountIds, wrapperCallback);

        } else if ("fetchDouYinCard".equals(methodId)) {
            fetchDouYinCard(isHost, targetOpenId, wrapperCallback);

        } else if ("getVideoUrlList".equals(methodId)) {
            JSONArray videoListJArr = param.optJSONArray("videoIds");
            List<String> videoIds = new ArrayList<>();
            for (int i = 0; videoListJArr != null && i < videoListJArr.length(); i++) {
                videoIds.add(videoListJArr.optString(i));
            }
            getVideoUrlList(isHost, targetOpenId, videoIds, wrapperCallback);

        } else if ("switchCardShowMode".equals(methodId)) {
            String mode = param.optString("mode");
            switchCardShowMode(mode, wrapperCallback);

        } else if ("updateCoverVideo".equals(methodId)) {
            String videoId = param.optString("videoId");
            updateCoverVideo(videoId, wrapperCallback);

        } else if ("jumpVideoManager".equals(methodId)) {
            jumpVideoManager(wrapperCallback);

        } else if ("jumpUserProfile".equals(methodId)) {
            jumpUserProfile(isHost, targetOpenId, wrapperCallback);

        }
    }

    /**
     * An empty or null list returns at once without calling either callback method, so the caller
     * gets no reply for such a request.
     */
    private void getProfileOpenIds(List<String> accountIds, WrapperCallback callback) {
        if (accountIds == null || accountIds.isEmpty()) {
            return;
        }

        ProfileCode.getInst().getOpenIdsByAccountIds(accountIds, new ServerApiCallback<OpenIdsResp>() {
            @Override
            public void onSuccess(OpenIdsResp resp) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "getProfileOpenIds onSuccess: " + resp);
                JSONObject obj = new JSONObject();
                try {
                    JSONArray accountInfos = new JSONArray();
                    // Each server entry becomes {"openId":...,"accountId":...}, and the array is
                    // returned under "accountInfos".
                    for (OpenIdsResp.AccountInfo info : resp.accountInfos) {
                        JSONObject accountInfo = new JSONObject();
                        accountInfo.put("openId", info.openId);
                        accountInfo.put("accountId", info.accountId);
                        accountInfos.put(accountInfo);
                    }
                    obj.put("accountInfos", accountInfos);
                } catch (JSONException e) {
                    // A JSON error is only logged. onSuccess still fires with whatever was built,
                    // which may be an empty object.
                    UniSdkUtils.e(TAG, LOG_PREFIX + "getProfileOpenIds" + e.getMessage());

                }

                callback.onSuccess(obj);
            }

            @Override
            public void onFailure(int failedCode, String failedMsg) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "getProfileOpenIds onFailure: " + failedCode + ", " + failedMsg);

                retOnFail(failedCode, failedMsg, callback);
            }
        });
    }

    /**
     * Linear scan of METHODS. Matching is exact and case-sensitive, and a null id returns false.
     */
    public boolean isSupportMethodId(String methodId) {
        for (String x : METHODS) {
            if (x.equals(methodId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts SDK profile models to JSON, copying SDK field names as keys. Each converter logs a
     * JSONException and returns whatever it had built so far rather than failing.
     */
    private static class ModelHelper {

        /**
         * A null base info gives {}. Fields whose value is null are left out, because org.json's
         * put removes the key for a null value.
         */
        private static JSONObject baseInfoToJson(ProfileBaseInfo baseInfo) {
            JSONObject result = new JSONObject();
            if (baseInfo == null) {
                return result;
            }
            try {
                result.put("nickName", baseInfo.nickName);
                result.put("avatar", baseInfo.avatar);
                result.put("gender", baseInfo.gender);
                result.put("birthday", baseInfo.birthday);
                result.put("location", baseInfo.location);
                result.put("city", baseInfo.city);
                result.put("province", baseInfo.province);
                result.put("country", baseInfo.country);
                result.put("school", baseInfo.school);
                result.put("uniqueId", baseInfo.uniqueId);
                result.put("signature", baseInfo.signature);
                result.put("fanCount", baseInfo.fanCount);
                result.put("videoDiggCount", baseInfo.videoDiggCount);
                result.put("isSecret", baseInfo.isSecret);
                result.put("hasSetCustomVideo", baseInfo.hasSetCustomVideo);
                result.put("authCardVideo", baseInfo.authCardVideo);
                result.put("isViewMore", baseInfo.isViewMore);
                result.put("followTarget", baseInfo.followTarget);
                result.put("authFollowStatus", baseInfo.authFollowStatus);
                result.put("targetAuthFollowStatus", baseInfo.targetAuthFollowStatus);
                result.put("clientName", baseInfo.clientName);
                result.put("showType", baseInfo.showType);
                result.put("customVideoCount", baseInfo.customVideoCount);

            } catch (JSONException e) {
                UniSdkUtils.e(TAG, LOG_PREFIX + "baseInfoToJson error: " + e.getMessage());
            }
            return result;
        }

        /**
         * Null cover or video URL lists become empty arrays, so both keys are always present. Null
         * scalar fields such as the title are omitted.
         */
        private static JSONObject videoInfoToJson(ProfileVideoInfo videoInfo) {
            JSONObject result = new JSONObject();

            try {
                result.put("videoIndex", videoInfo.videoIndex);
                result.put("videoId", videoInfo.videoId);
                result.put("title", videoInfo.title);
                result.put("videoWidth", videoInfo.videoWidth);
                result.put("videoHeight", videoInfo.videoHeight);
                result.put("diggCount", videoInfo.diggCount);
                result.put("collectCount", videoInfo.collectCount);
                result.put("commentCount", videoInfo.commentCount);
                result.put("isClientTop", videoInfo.isClientTop);
                result.put("isTop", videoInfo.isTop);

                JSONArray coverUrlListJArr = new JSONArray();
                if (videoInfo.coverUrlList != null) {
                    for (String url : videoInfo.coverUrlList) {
                        coverUrlListJArr.put(url);
                    }
                }
                result.put("coverUrlList", coverUrlListJArr);

                JSONArray videoUrlListJArr = new JSONArray();
                if (videoInfo.videoUrlList != null) {
                    for (String url : videoInfo.videoUrlList) {
                        videoUrlListJArr.put(url);
                    }
                }
                result.put("videoUrlList", videoUrlListJArr);

            } catch (JSONException e) {
                UniSdkUtils.e(TAG, LOG_PREFIX + "videoInfoToJson error: " + e.getMessage());
            }

            return result;
        }

        /**
         * A null list gives []. Null entries are skipped, so output positions can differ from
         * input; the videoIndex field keeps the SDK's own index.
         */
        private static JSONArray videoInfosToJson(List<ProfileVideoInfo> videoInfos) {
            JSONArray result = new JSONArray();
            if (videoInfos == null) {
                return result;
            }
            for (ProfileVideoInfo videoInfo : videoInfos) {
                if (videoInfo == null) {
                    continue;
                }
                result.put(videoInfoToJson(videoInfo));
            }

            return result;
        }

        /**
         * Combines both parts. "baseInfo" is {} when the SDK base info is null, and "videoLists"
         * is [] when the video list is null.
         */
        private static JSONObject profileModelToJson(ProfileModel profileModel) {
            JSONObject result = new JSONObject();
            try {
                result.put("baseInfo", baseInfoToJson(profileModel.baseInfo));
                result.put("videoLists", videoInfosToJson(profileModel.videoLists));
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, LOG_PREFIX + "profileModelToJson error: " + e.getMessage());
            }
            return result;
        }

    }
}
