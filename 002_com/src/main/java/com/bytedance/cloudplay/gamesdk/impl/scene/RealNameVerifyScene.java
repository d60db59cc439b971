/*
 * Runs the real-name and guardian verification flow over a websocket channel, with dialogs that
 * collect the player's input. Requests go out on the Open router through checkRealName, auth and
 * guardianConfirm. Replies come back as acks to handleMessageAck, which routes them by the
 * original request's instruction to handlers that open, update or close dialogs. A force_offline
 * command, or an ack that carries a title and content, shows the addiction tips dialog, and that
 * is answered on the Health router. Each path ends in the verify listener, so setSceneListener has
 * to be called before any reply arrives, because the handlers use verifyListener without a null
 * check.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.scene.GameScene;
import com.bytedance.cloudplay.gamesdk.api.scene.Scene;
import com.bytedance.cloudplay.gamesdk.impl.dialog.WebViewActivity;
import com.bytedance.cloudplay.gamesdk.impl.utils.AppLifecycle;
import com.bytedance.cloudplay.gamesdk.impl.utils.CustomToast;
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;
import com.bytedance.cloudplay.gamesdk.impl.utils.StringUtil;
import com.bytedance.cloudplay.gamesdk.impl.ws.Ack;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelCmd;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelListener;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelRouter;
import com.bytedance.common.wschannel.event.ConnectionState;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.optional.cloudgame.MonitorHelper;
import jaldalix.optional.cloudgame.DialogParams;
import jaldalix.optional.cloudgame.VerifyDialogHelper;
import jaldalix.optional.cloudgame.VerifyInputView;
import jaldalix.optional.cloudgame.ViewDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**实名认证
 */
public class RealNameVerifyScene implements Scene, WsChannelListener {

    /**
     * Real-name input dialog. It stays non-null after the dialog is hidden by other means, because
     * only closeVerifyDialog clears it.
     */
    private ViewDialog<VerifyInputView> verifyDialog;
    /**
     * Content view of verifyDialog, cast once after the dialog is shown. The button callbacks read
     * the inputs from it and switch its loading state, and handlerRealNameResult resets that state
     * on failure.
     */
    private VerifyInputView verifyDialogView;
    private ViewDialog<VerifyInputView> guardianDialog;
    private VerifyInputView guardianDialogView;

    public static final String TAG = RealNameVerifyScene.class.getSimpleName();
    public static final String SCENE_NAME = RealNameVerifyScene.class.getSimpleName();

    public static final String CMD_CHECK_REAL_NAME_AUTH = "check_real_name_auth";
    public static final String CMD_REAL_NAME_AUTH = "real_name_auth";
    public static final String CMD_FORCE_OFFLINE = "force_offline";
    public static final String CMD_GUARDIAN_CONFIRM = "guardian_confirm";
    public static final String CMD_FORCE_OFFLINE_RESULT = "force_offline_result";

    public static final String KEY_ADULT = "is_adult";
    public static final int AUTH_TYPE_REAL_NAME = 1;
    public static final int AUTH_TYPE_GUARDIAN = 2;
    /**
     * Static, so it is shared by every instance. It is overwritten by any ack whose extra map
     * contains is_adult, whatever the request was.
     */
    public static boolean adult; // 是否是成人
    /**
     * Player id captured when the real-name dialog is submitted. guardianConfirm later sends this
     * value, and the success dialog shows it masked.
     */
    public String currentVerifyId = "";
    private String currentVerifyName = "";
    private String currentGuardianId = "";
    private String currentGuardianName = "";
    /**
     * Records the agreement checkbox state at the last real-name submit, whether or not it was
     * ticked.
     */
    private boolean checked = false;
    private Dialog cancelRealNameDialog;
    private Dialog cancelGuardianDialog;
    private Dialog guardianConfirmDialog;
    private Dialog sucDialog;
    private Dialog failDialog;
    private Dialog addictionDialog;

    /**
     * Default agreement links. They are mutable statics, replaced for every instance when a check
     * reply reports the player as already verified.
     */
    public static String PRIVATE_PROTOCOL ="https://www.agreements.example/agreement/user_privacy_agreement.html";
    public static String USER_PROTOCOL ="https://www.agreements.example/agreement/user_service_agreement.html";
    public static String IDENTIFICATION_PROTOCOL="https://www.agreements.example/agreement/cloudgame_identification.html";
    public static String CHILD_PROTOCOL ="https://www.agreements.example/agreement/cloudgame_privacy_agreement_for_children.html";

    /**
     * Receives the end result of the flow: SUCCESS, CANCEL, FAIL, or a server code and message
     * when the initial check fails.
     */
    public interface VerifyListener extends Scene.Listener {
        void verifyResult(Result result, Map<String, Object> extra);
    }

    private VerifyListener verifyListener;


    /**
     * Registration happens at construction, so acks and commands for the listened routers can
     * reach this instance from then on.
     */
    public RealNameVerifyScene() {
        //监听ws消息
        WsChannelManager.inst().registerWsChannelListener(this);
    }

    @Override
    public String getSceneName() {
        return SCENE_NAME;
    }

    @Override
    public void setSceneListener(Scene.Listener listener) {
        // The listener is first wrapped for the plugin context. It is kept only if it implements
        // VerifyListener; otherwise a fallback that only logs the result code and message is used,
        // so results are not delivered to the caller.
        listener = (Scene.Listener)ZeusTransformUtils.wrapperContextForParams(listener, Scene.Listener.class, "jaldalix.plugin.cloudgame");
        if (ZeusTransformUtils.instanceOf(listener,VerifyListener.class)) {
            this.verifyListener = (VerifyListener) ZeusTransformUtils.preCheckCast(listener, VerifyListener.class, "jaldalix.plugin.cloudgame");
        }else{
            this.verifyListener = new VerifyListener() {
                @Override
                public void verifyResult(Result result, Map<String, Object> extra) {
                    extra = (Map)ZeusTransformUtils.wrapperContextForParams(extra, Map.class, "jaldalix.plugin.cloudgame");
                    LogUtils.d(TAG," verifyListener " + result.code + "  " + result.message);
                }
            };
        }
    }

    /**
     * Asks the server whether the player is verified. The reply is handled by
     * handlerCheckRealName, through handleMessageAck.
     */
    public void checkRealName() {
        LogUtils.d(TAG, "checkRealName");
        WsChannelRouter router = WsChannelRouter.Open;
        WsChannelCmd cmd = WsChannelCmd.create(router.name, CMD_CHECK_REAL_NAME_AUTH);
        cmd.putComm(SceneUtils.getCommonParams(ByteCloudGameSdk.inst().getSdkConfig()));
        WsChannelManager.inst().sendMsg(router,cmd);
    }

    /**
     * Sends a name, id and auth type (1 for the player, 2 for the guardian). The auth_type extra
     * is read back from the original request when the ack arrives, to choose the result handler.
     */
    public void auth(String name, String id, int type) {
        LogUtils.d(TAG, "auth");
        WsChannelRouter router = WsChannelRouter.Open;
        WsChannelCmd cmd = WsChannelCmd.create(router.name, CMD_REAL_NAME_AUTH);
        cmd.putComm(SceneUtils.getCommonParams(ByteCloudGameSdk.inst().getSdkConfig()));
        cmd.putExtra("identity_name", name);
        cmd.putExtra("identity_number", id);
        cmd.putExtra("auth_type", type);
        WsChannelManager.inst().sendMsg(router,cmd);
    }


    /**
     * Sends only an identity number, with no name. Its ack is handled by handlerGuardianConfirm.
     */
    public void guardianConfirm(String id) {
        LogUtils.d(TAG, "guardianConfirm");
        WsChannelRouter router = WsChannelRouter.Open;
        WsChannelCmd cmd = WsChannelCmd.create(router.name, CMD_GUARDIAN_CONFIRM);
        cmd.putComm(SceneUtils.getCommonParams(ByteCloudGameSdk.inst().getSdkConfig()));
        cmd.putExtra("identity_number", id);
        WsChannelManager.inst().sendMsg(router,cmd);
    }


    /**
     * Goes out on the Health router rather than Open. It is sent each time showAddictionDialog
     * shows or reuses its dialog.
     */
    private void sendAddictionResult() {
        LogUtils.d(TAG, "sendAddictionResult");
        WsChannelRouter router = WsChannelRouter.Health;
        WsChannelCmd cmd = WsChannelCmd.create(router.name, CMD_FORCE_OFFLINE_RESULT);
        cmd.putComm(SceneUtils.getCommonParams(ByteCloudGameSdk.inst().getSdkConfig()));
        WsChannelManager.inst().sendMsg(router,cmd);
    }

    /**
     * Connection state changes are ignored, so a request lost to a disconnect leaves its dialog in
     * the loading state.
     */
    @Override
    public void onWsChannelStateChange(ConnectionState state, int oldState, ConnectionState newState) {

    }

    @Override
    public void onMessageReceiveCmd(WsChannelCmd cmd) {
        handleMessageCmd(cmd);

    }


    private void handleMessageCmd(WsChannelCmd cmd) {
        LogUtils.i(TAG, "handleMessageCmd:" + cmd.toJson());
        // Of the incoming commands, only force_offline is acted on. It uses the same
        // title-and-content check as the acks.
        if (CMD_FORCE_OFFLINE.equals(cmd.getInst())) {
            showAddictionDialog(cmd);
        }
    }


    @Override
    public boolean replyAckBySelf(WsChannelCmd req) {
        // Returning false leaves replying to incoming commands to the channel layer.
        return false;
    }

    @Override
    public void onMessageReceiveAck(Ack ack) {
        handleMessageAck(ack);
    }


    private void handleMessageAck(Ack ack) {
        LogUtils.i(TAG, "handleMessageAck:" + ack.toJson());
        WsChannelCmd req = ack.getReq();
        // Dispatch is by the instruction of the request that produced this ack, not by any field
        // of the ack itself.
        if (CMD_CHECK_REAL_NAME_AUTH.equals(req.getInst())) {  // 查询实名认证信息请求

            handlerCheckRealName(ack);
        } else if (CMD_REAL_NAME_AUTH.equals(req.getInst())) { // 实名认证请求
            // For example, a submit from the guardian dialog sent auth_type 2, so its ack goes to
            // handlerGuardianResult. A missing value defaults to -1 and matches neither branch, so
            // nothing is shown.
            int authType = req.getExtraInt("auth_type", -1); // 认证类型
            // The code arrives as a double and is truncated to int. A missing code becomes -1,
            // which every handler treats as failure.
            int code = (int) ack.getExtraDouble("code", -1);
            String msg = ack.getExtraString("message");
            if (AUTH_TYPE_REAL_NAME == authType) {
                handlerRealNameResult(code, ack,msg);
            } else if (AUTH_TYPE_GUARDIAN == authType) {
                handlerGuardianResult(code, msg, ack);
            }
        } else if (CMD_GUARDIAN_CONFIRM.equals(req.getInst())) { //监护人确认请求
            handlerGuardianConfirm(ack);
        }


        // Runs after the dispatch for every ack, including ones whose instruction matched no
        // branch. A null extra map skips the is_adult update.
        Map<String, Object> extraMap = ack.getExtraMap();
        if (extraMap == null) {
            return;
        }

        if (extraMap.containsKey(KEY_ADULT)) {
            adult = ack.getExtraBoolean(KEY_ADULT);
        }
    }


    private void handlerCheckRealName(Ack ack) {
        int code = (int) ack.getExtraDouble("code", -1);
        String msg = ack.getExtraString("message"); //错误信息
        // Only code 0 counts as a successful query. Any other code goes straight to the listener
        // with the server's code and message.
        if (code == 0) {
            boolean isVerified = ack.getExtraBoolean("is_verified");//是否已实名认证
            if (isVerified) {
                // The agreement links are replaced only for an already verified player. An
                // unverified player's dialog keeps the current static values.
                USER_PROTOCOL = ack.getExtraString("user_agreement");
                PRIVATE_PROTOCOL = ack.getExtraString("privacy_agreement");
                IDENTIFICATION_PROTOCOL = ack.getExtraString("auth_agreement");
                CHILD_PROTOCOL = ack.getExtraString("children_agreement");

                // An addiction notice in the same reply takes priority. SUCCESS is reported only
                // when no tips dialog was shown.
                if (!showAddictionDialog(ack)) {
                    verifyListener.verifyResult(Result.SUCCESS, ack.getExtraObj());
                }
            } else {//未实名认证
                showRealNameDialog(ack);
            }
        } else {
            LogUtils.d(TAG, "查询实名认证异常:" + code + " " + msg);
            verifyListener.verifyResult(Result.create(code, msg), ack.getExtraObj());
        }
    }

    /**
     * Returns true only when both title and content are non-empty. One dialog instance is reused:
     * if it exists but is hidden, it is shown again as it was built, without this ack's title and
     * content.
     */
    private boolean showAddictionDialog(Ack ack) {
        String title = ack.getExtraString("title");
        String content = ack.getExtraString("content");
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
            MonitorHelper.VerifyMonitor.reportOfflineWarningShow(ack.getSeq(), String.valueOf(System.currentTimeMillis()),
                    title + ":" + content);
            if (addictionDialog == null) {

                DialogParams.TipsParams params = new DialogParams.TipsParams() {
                    @Override
                    public void onTipsBtnClick() {
                        // Exit scene 5 tags the quit as coming from the addiction tips dialog in
                        // the monitor report.
                        sendExitGameMsg(ack.getSeq(), 5);
                    }
                };

                params.titleRes = title;
                params.contentRes = content;
                addictionDialog = VerifyDialogHelper.showAddictionTipsDialog((Activity) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(AppLifecycle.getCurrentAt(),"jaldalix.plugin.cloudgame"), Activity.class, "jaldalix.plugin.cloudgame"), params);
            } else if (!addictionDialog.isShowing()) {
                addictionDialog.show();
            }
            // Sent on every call that passes the title and content check, including when the
            // dialog was already showing.
            sendAddictionResult();
            return true;
        }
        return false;
    }

    private void showRealNameDialog(Ack ack) {
        // Prevents a second real-name dialog while one is visible. A hidden but non-null dialog
        // does not block a new one.
        if (verifyDialog != null && verifyDialog.isShowing()) {
            return;
        }
        DialogParams.VerifyParams verifyParams = new DialogParams.VerifyParams() {
            @Override
            public void onLinkClicked(View widget, String url) {
                startAt(url);

            }

            @Override
            public void onBtnClick(DialogParams.VerifyParams params) {
                LogUtils.i(TAG, "start real name");
                checked = params.isChecked;
                if (params.isChecked) { // 勾选提交 请求实名认证
                    MonitorHelper.VerifyMonitor.reportRealNameSubmit(ack.getSeq());
                    // Puts the button into a loading state and locks the inputs until the ack
                    // arrives. The failure branch of handlerRealNameResult undoes both.
                    verifyDialogView.setSubmitButton(str(ZeusTransformUtils.mapRes(jaldalix.plugin.cloudgame.R.string.verify_real_name_info_ing, "string", "verify_real_name_info_ing")), false, ZeusTransformUtils.mapRes(jaldalix.plugin.cloudgame.R.drawable.dg_btn_loading, "drawable", "dg_btn_loading"));
                    verifyDialogView.setEditEnable(false);
                    currentVerifyName = verifyDialogView.getEdTopContent();
                    currentVerifyId = verifyDialogView.getEdBottomContent();
                    LogUtils.i(TAG, " real name: " + StringUtil.getProtectNameStr(currentVerifyName) + " id:"+ StringUtil.getProtectIdStr(currentVerifyId));
                    auth(currentVerifyName, currentVerifyId, AUTH_TYPE_REAL_NAME);

                } else {
                    // Without the agreement checkbox ticked, no request is sent; only a toast asks
                    // the player to read the agreement.
                    CustomToast.makeText((Activity) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(AppLifecycle.getCurrentAt(),"jaldalix.plugin.cloudgame"), Activity.class, "jaldalix.plugin.cloudgame"),str(ZeusTransformUtils.mapRes(jaldalix.plugin.cloudgame.R.string.read_the_protocol, "string", "read_the_protocol")), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onCloseBtnClick() {
                LogUtils.i(TAG, "onCloseBtnClick  close realName" );
                // Closing asks for confirmation. The left button quits the cloud game with exit
                // scene 1; the right button only dismisses the confirmation, so the verify dialog
                // stays open.
                cancelRealNameDialog = VerifyDialogHelper.showCancelRealNameDialog((Activity) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(AppLifecycle.getCurrentAt(),"jaldalix.plugin.cloudgame"), Activity.class, "jaldalix.plugin.cloudgame"), new DialogParams.CancelParams() {
                        @Override
                        public void onLeftBtnClick() {
                            sendExitGameMsg(ack.getSeq(), 1);
                        }

                        @Override
                        public void onRightBtnClick() {
                            closeCancelVerifyDialog();

                        }
                    });
            }
        };

        verifyDialog = VerifyDialogHelper.showRealNameVerifyDialog((Activity) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(AppLifecycle.getCurrentAt(),"jaldalix.plugin.cloudgame"), Activity.class, "jaldalix.plugin.cloudgame"), verifyParams);
        verifyDialogView = (VerifyInputView) ZeusTransformUtils.preCheckCast(verifyDialog.contentView, VerifyInputView.class, "jaldalix.plugin.cloudgame");
    }

    /**
     * Handles the ack of an auth request with type 1. Code 0 closes the input dialog and continues
     * either to the guardian step or to the final result; any other code re-enables the input so
     * the player can retry.
     */
    private void handlerRealNameResult(int code, Ack ack, String msg) {
        if (code == 0) {
            MonitorHelper.VerifyMonitor.reportRealNameResult(ack.getSeq(), "success", 0, "");
            closeVerifyDialog();
            // A server flag decides whether a guardian must also be verified before the flow can
            // finish.
            if (ack.getExtraBoolean("need_guardian")) {
                showGuardianDialog(ack);
            } else {
                if (!showAddictionDialog(ack)) {
                    verifyListener.verifyResult(Result.SUCCESS, ack.getExtraObj());
                }
            }

            // The success toast is shown in both branches, including when the guardian dialog
            // opens next.
            CustomToast.makeText((Activity) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(AppLifecycle.getCurrentAt(),"jaldalix.plugin.cloudgame"), Activity.class, "jaldalix.plugin.cloudgame"),
                    str(ZeusTransformUtils.mapRes(jaldalix.plugin.cloudgame.R.string.verify_real_name_info_suc, "string", "verify_real_name_info_suc")), Toast.LENGTH_SHORT).show();

        } else {
            // The button is restored with no drawable (0) and made clickable again, and the
            // server's message is shown as is.
            verifyDialogView.setEditEnable(true);
            verifyDialogView.setSubmitButton(str(ZeusTransformUtils.mapRes(jaldalix.plugin.cloudgame.R.string.verify_now, "string", "verify_now")), true, 0);
            CustomToast.makeText((Activity) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(AppLifecycle.getCurrentAt(),"jaldalix.plugin.cloudgame"), Activity.class, "jaldalix.plugin.cloudgame"),
                    msg, Toast.LENGTH_SHORT).show();
            MonitorHelper.VerifyMonitor.reportRealNameResult(ack.getSeq(), "fail", code,msg);
        }
    }


    /**
     * Opens the guardian input dialog. Its submit sends auth type 2, and its close button leads to
     * a cancel confirmation that can quit with exit scene 2.
     */
    private void showGuardianDialog(Ack ack) {

        MonitorHelper.VerifyMonitor.reportGuardianVerifyShow(ack.getSeq());
        guardianDialog = VerifyDialogHelper.showGuardianVerifyDialog((Activity) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(AppLifecycle.getCurrentAt(),"jaldalix.plugin.cloudgame"), Activity.class, "jaldalix.plugin.cloudgame"), new DialogParams.VerifyParams() {

            @Override
            public void onBtnClick(DialogParams.VerifyParams params) {
                // Unlike the real-name dialog, there is no checkbox check here; every click
                // submits.
                guardianDialogView.setSubmitButton(str(ZeusTransformUtils.mapRes(jaldalix.plugin.cloudgame.R.string.verify_real_name_info_ing, "string", "verify_real_name_info_ing")), false, ZeusTransformUtils.mapRes(jaldalix.plugin.cloudgame.R.drawable.dg_btn_loading, "drawable", "dg_btn_loading"));
                guardianDialogView.setEditEnable(false);
                currentGuardianName = guardianDialogView.getEdTopContent();
                currentGuardianId = guardianDialogView.getEdBottomContent();
                auth(currentGuardianName, currentGuardianId, AUTH_TYPE_GUARDIAN);

            }

            @Override
            public void onCloseBtnClick() {
                LogUtils.i(TAG, "onCloseBtnClick  close realName" );
                cancelGuardianDialog = VerifyDialogHelper.showCancelGuardianDialog((Activity) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(AppLifecycle.getCurrentAt(),"jaldalix.plugin.cloudgame"), Activity.class, "jaldalix.plugin.cloudgame"), new DialogParams.CancelParams() {
                    @Override
                    public void onLeftBtnClick() {
                        sendExitGameMsg(ack.getSeq(), 2);
                    }

                    @Override
                    public void onRightBtnClick() {
                        closeCancelGuardianDialog();
                    }
                });
            }


        });
        // Cast after the dialog is shown. handlerGuardianResult uses this view to re-enable input
        // on failure.
        guardianDialogView = (VerifyInputView) ZeusTransformUtils.preCheckCast(guardianDialog.contentView, VerifyInputView.class, "jaldalix.plugin.cloudgame");
    }

    /**
     * Handles the ack of an auth request with type 2. On success it replaces the guardian input
     * dialog with a confirmation dialog; on failure it unlocks the input and picks a toast by
     * code.
     */
    private void handlerGuardianResult(int code, String msg, Ack ack) {
        if (code == 0) {
            closeGuardianDialog();

            // In the confirmation dialog, the left button declines and opens a failure dialog
            // whose back action reopens the real-name dialog and whose main button quits with
            // scene 3. The right button confirms, but only with its checkbox ticked.
            guardianConfirmDialog = VerifyDialogHelper.showGuardianConfirmDialog((Activity) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(AppLifecycle.getCurrentAt(),"jaldalix.plugin.cloudgame"), Activity.class, "jaldalix.plugin.cloudgame"), new DialogParams.ConfirmParams() {
                @Override
                public void onLeftBtnClick(DialogParams.ConfirmParams params) {
                    closeGuardianConfirmDialog();

                    DialogParams.TipsParams tipsParams = new DialogParams.TipsParams() {
                        @Override
                        public void onTipsBackClick() {
                            closeFailDialog();
                            showRealNameDialog(ack);
                        }

                        @Override
                        public void onTipsBtnClick() {
                            sendExitGameMsg(ack.getSeq(), 3);
                        }
                    };

                    tipsParams.contentRes = str(ZeusTransformUtils.mapRes(jaldalix.plugin.cloudgame.R.string.delete_guardian_info, "string", "delete_guardian_info"));
                    failDialog = VerifyDialogHelper.showVerifyFailDialog((Activity) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(AppLifecycle.getCurrentAt(),"jaldalix.plugin.cloudgame"), Activity.class, "jaldalix.plugin.cloudgame"), tipsParams);
                    MonitorHelper.VerifyMonitor.reportGuardianVerifyResult(ack.getSeq(), "disagree", code,msg);
                }

                @Override
                public void onRightBtnClick(DialogParams.ConfirmParams params) {
                    if (params.isChecked) {
                        LogUtils.d(TAG, "currentId: " + StringUtil.getProtectIdStr(currentVerifyId));
                        // Sends the player's id captured at the real-name step, not the guardian
                        // id typed in the guardian dialog.
                        guardianConfirm(currentVerifyId);
                    } else {
                        CustomToast.makeText((Activity) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(AppLifecycle.getCurrentAt(),"jaldalix.plugin.cloudgame"), Activity.class, "jaldalix.plugin.cloudgame"),str(ZeusTransformUtils.mapRes(jaldalix.plugin.cloudgame.R.string.read_the_child_protocol, "string", "read_the_child_protocol")), Toast.LENGTH_SHORT).show();

                    }
                }
                @Override
                public void onLinkClicked(View widget, String url) {
                    startAt(url);

                }
            });
            CustomToast.makeText((Activity) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(AppLifecycle.getCurrentAt(),"jaldalix.plugin.cloudgame"), Activity.class, "jaldalix.plugin.cloudgame"),
                    str(ZeusTransformUtils.mapRes(jaldalix.plugin.cloudgame.R.string.verify_real_name_info_suc, "string", "verify_real_name_info_suc")), Toast.LENGTH_SHORT).show();
        } else {
            guardianDialogView.setEditEnable(true);
            guardianDialogView.setSubmitButton(str(ZeusTransformUtils.mapRes(jaldalix.plugin.cloudgame.R.string.verify_now, "string", "verify_now")), true, 0);
            // Codes 4046 and 4047 each select their own toast text, with 4047 shown for longer.
            // Any other nonzero code shows the generic failure text.
            if (code == 4046) {
                CustomToast.makeText((Activity) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(AppLifecycle.getCurrentAt(),"jaldalix.plugin.cloudgame"), Activity.class, "jaldalix.plugin.cloudgame"),
                        str(ZeusTransformUtils.mapRes(jaldalix.plugin.cloudgame.R.string.guardian_is_minor, "string", "guardian_is_minor")), Toast.LENGTH_SHORT).show();
            } else if (code == 4047) {
                CustomToast.makeText((Activity) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(AppLifecycle.getCurrentAt(),"jaldalix.plugin.cloudgame"), Activity.class, "jaldalix.plugin.cloudgame"),
                        str(ZeusTransformUtils.mapRes(jaldalix.plugin.cloudgame.R.string.guardian_need_change, "string", "guardian_need_change")), Toast.LENGTH_LONG).show();
            } else {
                CustomToast.makeText((Activity) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(AppLifecycle.getCurrentAt(),"jaldalix.plugin.cloudgame"), Activity.class, "jaldalix.plugin.cloudgame"),
                        str(ZeusTransformUtils.mapRes(jaldalix.plugin.cloudgame.R.string.verify_real_name_info_fail, "string", "verify_real_name_info_fail")), Toast.LENGTH_SHORT).show();
            }
            // Every failure code is reported with the result label quit.
            MonitorHelper.VerifyMonitor.reportGuardianVerifyResult(ack.getSeq(), "quit", code,msg);

        }
    }

    /**
     * Handles the guardian confirmation ack. Code 0 shows a success dialog whose button finishes
     * the flow; any other code shows a failure dialog with the choice to go back to real-name
     * entry or to quit.
     */
    private void handlerGuardianConfirm(Ack ack) {
        int code = (int) ack.getExtraDouble("code", -1);
        String msg = ack.getExtraString("message");
        // The confirmation dialog is closed before the code is checked, so it is gone in both
        // outcomes.
        closeGuardianConfirmDialog();
        if (code == 0) {
            DialogParams.TipsParams params = new DialogParams.TipsParams() {
                @Override
                public void onTipsBtnClick() {
                    // The success is reported when the player presses the button, not when the ack
                    // arrives, so dismissing the dialog another way sends no report.
                    MonitorHelper.VerifyMonitor.reportGuardianVerifyResult(ack.getSeq(), "success", code,msg);
                    closeSucDialog();
                    if (!showAddictionDialog(ack)) {
                        verifyListener.verifyResult(Result.SUCCESS, ack.getExtraObj());

                    }
                }
            };

            String content = str(ZeusTransformUtils.mapRes(jaldalix.plugin.cloudgame.R.string.verify_complete_content, "string", "verify_complete_content"));
            // The resource text is expected to take three string placeholders, in this order:
            // masked player name, masked player id, masked guardian name. Those values come from
            // the fields captured at each submit.
            content = String.format(content, StringUtil.getProtectNameStr(currentVerifyName), StringUtil.getProtectIdStr(currentVerifyId), StringUtil.getProtectNameStr(currentGuardianName));

            params.contentRes = content;
            sucDialog = VerifyDialogHelper.showVerifySuccessDialog((Activity) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(AppLifecycle.getCurrentAt(),"jaldalix.plugin.cloudgame"), Activity.class, "jaldalix.plugin.cloudgame"), params);
        } else {
            DialogParams.TipsParams params = new DialogParams.TipsParams() {
                @Override
                public void onTipsBackClick() {
                    closeFailDialog();
                    // Reopens real-name entry using this confirmation ack, so its seq is what
                    // later reports from that dialog carry.
                    showRealNameDialog(ack);
                }

                @Override
                public void onTipsBtnClick() {
                    sendExitGameMsg(ack.getSeq(), 4);
                }
            };
            params.contentRes = str(ZeusTransformUtils.mapRes(jaldalix.plugin.cloudgame.R.string.delete_guardian_info, "string", "delete_guardian_info"));
            failDialog = VerifyDialogHelper.showVerifyFailDialog((Activity) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(AppLifecycle.getCurrentAt(),"jaldalix.plugin.cloudgame"), Activity.class, "jaldalix.plugin.cloudgame"), params);
            MonitorHelper.VerifyMonitor.reportGuardianVerifyResult(ack.getSeq(), "fail", code,msg);
        }
    }

    @Override
    public boolean wantReceiveInst(String inst) {
        // Accepts exactly the five instructions declared above. A new instruction must be added
        // here, or the channel will not deliver it.
        return Arrays.asList(CMD_CHECK_REAL_NAME_AUTH, CMD_FORCE_OFFLINE, CMD_GUARDIAN_CONFIRM, CMD_FORCE_OFFLINE_RESULT, CMD_REAL_NAME_AUTH).contains(inst);
    }

    @Override
    public List<String> listenEvents() {
        // Subscribes to both routers: Open for verification replies, Health for force_offline.
        return Arrays.asList(WsChannelRouter.Open.name, WsChannelRouter.Health.name );
    }

    /**
     * Resolves a string id against the plugin's resources through the current activity. An empty
     * lookup result is returned as an empty string.
     */
    private String str(int id) {
        Resources resources = ZeusTransformUtils.getResources((Activity) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(AppLifecycle.getCurrentAt(),"jaldalix.plugin.cloudgame"), Activity.class, "jaldalix.plugin.cloudgame"), "jaldalix.plugin.cloudgame");
        String result = resources.getString(id);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return "";
    }

    /**
     * Opens the in-app web view with the link under key_url. Nothing opens when there is no
     * current activity, and the log line runs in both cases.
     */
    private void startAt(String url) {
        Activity current = (Activity) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(AppLifecycle.getCurrentAt(),"jaldalix.plugin.cloudgame"), Activity.class, "jaldalix.plugin.cloudgame");
        if (current != null) {
            Intent intent = new Intent(current, WebViewActivity.class);
            intent.putExtra("key_url", url);
            ZeusTransformUtils.startActivity(current, intent, "jaldalix.plugin.cloudgame");
        }
        LogUtils.d(TAG, "current " + current);
    }


    /**
     * exitScene records which dialog led to the quit: 1 real-name cancel, 2 guardian cancel, 3
     * guardian declined, 4 guardian confirmation failed, 5 addiction tips.
     */
    private void sendExitGameMsg(String seqId, int exitScene) {
        GameScene gameScene = (GameScene) ZeusTransformUtils.preCheckCast(SceneUtils.getScene(GameScene.class), GameScene.class, "jaldalix.plugin.cloudgame");
        gameScene.exitCloud(new Scene.CallBack() {
            // Forwards the untyped callback to the Result overload
            @Override
            public void onResult(Object o) {
                // The untyped callback is cast to Result and forwarded to the overload below.
                onResult((Result) ZeusTransformUtils.preCheckCast(o, Result.class, "jaldalix.plugin.cloudgame"));
            }

            public void onResult(Result result) {
                result.isSuccess();
                // A successful exit reports CANCEL to the verify listener with an empty map, then
                // logs the quit under real-name for scene 1 or under guardian for scenes 2 to 5.
                if (result.isSuccess()) {
                    verifyListener.verifyResult(Result.CANCEL, new HashMap<String, Object>());
                    if (exitScene == 1) {
                        MonitorHelper.VerifyMonitor.reportRealNameResult(seqId, "quit", exitScene, "quit");
                    } else if (exitScene == 2 || exitScene == 3 || exitScene == 4 || exitScene == 5) {
                        MonitorHelper.VerifyMonitor.reportGuardianVerifyResult(seqId, "quit", exitScene, "quit");
                    }
                } else if (Result.APP_VERSION_NOT_SUPPORT.code != result.code){
                    verifyListener.verifyResult(Result.FAIL, new HashMap<String, Object>());
                }

            }
        });
    }

    /**
     * Each close helper dismisses only a showing dialog and only then clears the field. A dialog
     * that is already hidden keeps its reference.
     */
    private void closeVerifyDialog() {
        if (verifyDialog != null && verifyDialog.isShowing()) {
            verifyDialog.dismiss();
            verifyDialog = null;

        }
    }

    private void closeCancelVerifyDialog() {
        if (cancelRealNameDialog != null && cancelRealNameDialog.isShowing()) {
            cancelRealNameDialog.dismiss();
            cancelRealNameDialog = null;
        }
    }

    private void closeGuardianDialog() {
        if (guardianDialog != null && guardianDialog.isShowing()) {
            guardianDialog.dismiss();
            guardianDialog = null;
        }
    }
    private void closeCancelGuardianDialog() {
        if (cancelGuardianDialog != null && cancelGuardianDialog.isShowing()) {
            cancelGuardianDialog.dismiss();
            cancelGuardianDialog = null;
        }
    }

    private void closeGuardianConfirmDialog() {
        if (guardianConfirmDialog != null && guardianConfirmDialog.isShowing()) {
            guardianConfirmDialog.dismiss();
            guardianConfirmDialog = null;
        }
    }

    private void closeSucDialog() {
        if (sucDialog != null && sucDialog.isShowing()) {
            sucDialog.dismiss();
            sucDialog = null;
        }
    }

    private void closeFailDialog() {
        if (failDialog != null && failDialog.isShowing()) {
            failDialog.dismiss();
            failDialog = null;
        }
    }

}
