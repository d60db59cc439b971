/*
 * Builds the body of a help dialog shown when a verification code does not arrive, picking the
 * text from a type code or from caller-supplied content. Callers create it through one of the two
 * factory methods, which store arguments that onCreateView reads to choose a text variant. Some
 * variants get clickable spans that route to the modify-phone or face-verification flows through
 * ControllerRouter. A static callback, set by setCallback, fires once on dismissal and is then
 * cleared.
 */
package com.netease.epay.sdk.base.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.EpayClickableSpan;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * Every dialog button and text link is handled inside this fragment; the confirm button only
 * dismisses it.
 */
public class NoSmsFragment extends SdkFragment implements View.OnClickListener {
    public static final int TYPE_EPAYSEND = 1;
    public static final int TYPE_BANKSEND = 2;
    public static final int TYPE_URSSMS = 3;
    /**
     * Public and static, unlike the other help texts; the URS branch in onCreateView places its
     * link span at fixed character offsets into this string.
     */
    public static final String URSSMS_TEXT_PATTERN = "1.请确认当前是否在使用该手机号\n" +
            "2.请检查短信是否被手机安全软件拦截\n" +
            "3.若手机号已停用，请进入网易账号中信更换手机号，前往更换";
    public static final int TYPE_EPAYSEND_WITHOUT_MODFIY_PHONE = 4;
    private static final String MODIFY_RIGHT_NOW = "前往修改";
    public static final int TYPE_NEW_PHONE_NUM = 5;
    public static final int TYPE_DCEP = 6;
    public static final int TYEP_VOICE_MOBLIE = 7;
    public static final int TYEP_VOICE_QP = 8;

    /**
     * The help texts are instance fields, so BaseData.getSerivcePhone() is read again each time a
     * fragment is constructed, and the number shown is the one current at that moment.
     */
    private final String BANK_SEND_TEXT = "1.请确认当前是否为银行预留手机号\n" +
            "2.请检查短信是否被手机安全软件拦截\n" +
            "3.若预留手机已停用，请联系银行客服\n" +
            "4.若您已联系银行更换手机号码，请重新绑定该银行卡再使用\n" +
            "5.获取更多帮助，请拨打客服电话\n" + BaseData.getSerivcePhone();
    /**
     * The %s is filled by getModifyTip with MODIFY_RIGHT_NOW, which then becomes the clickable
     * part.
     */
    private final String NOT_BANK_SEND_TEXT_PATTERN_NO_MODIFY_PHONE = "1.请检查短信是否被手机安全软件拦截\n" +
            "2.若手机已停用，请%s\n" +
            "3.获取更多帮助，请拨打客服电话\n" + BaseData.getSerivcePhone();
    private final String CBG_SE_MOBILE_TEXT_PATTERN = "1.请检查短信是否被手机安全软件拦截\n" +
            "2.若手机已停用，请至当前藏宝阁APP-我的钱包-安全设置中修改安全手机号即可更换为最新的手机号码\n" +
            "3.获取更多帮助，请拨打客服电话\n"+BaseData.getSerivcePhone();
    private final String THIRD_PARTY_SE_MOBILE_TEXT_PATTERN = "1.请检查短信是否被手机安全软件拦截\n" +
            "2.若手机已停用，请至网易藏宝阁APP-我的-我的钱包-支付管理-修改安全手机号，更换为最新的手机号码\n" +
            "3.获取更多帮助，请拨打客服电话\n"+BaseData.getSerivcePhone();
    private final String MARKET_SE_MOBILE_TEXT_PATTERN = "1.请检查短信是否被手机安全软件拦截\n" +
            "2.若手机已停用，请至网易藏宝阁APP-游好铺-我的-我的游好铺钱包-支付管理-修改安全手机号即可更换为最新的手机号码\n" +
            "3.获取更多帮助，请拨打客服电话\n"+BaseData.getSerivcePhone();
    private final String POPO_SE_MOBILE_TEXT_PATTERN = "1.请检查短信是否被手机安全软件拦截\n" +
            "2.若手机已停用，请至网易popo-我的-我的钱包-安全设置-修改安全手机号即可更换为最新的手机号码\n" +
            "3.获取更多帮助，请拨打客服电话\n"+BaseData.getSerivcePhone();
    private final String OUTER_SE_MOBILE_TEXT_PATTERN =  "1.请检查短信是否被手机安全软件拦截\n" +
            "2.获取更多帮助，请拨打客服电话\n"+BaseData.getSerivcePhone();
    private final String NEW_PHONE_WARMING = "1.请检查短信是否被手机安全软件拦截\n" +
            "2.请确保手机未欠费\n" +
            "3.若该手机号验证短信获取不到，请重新绑定手机号";
    private final String DCEP_SMS_HELP = "因运营商网络拥堵，可能存在短信延迟，建议稍后再试\n" +
            "1、因安装了第三方软件将短信拦截，建议暂时关闭或卸载第三方拦截软件后重试；\n" +
            "2、若双卡双待手机，请检查副卡短信情况；\n" +
            "3、若使用银行卡支付，请确认银行预留手机号是否为当前手机号，若已停用或变更，请联系银行客服处理；\n" +
            "4、若使用数字人民币支付，请确认%s绑定手机号是否为当前手机号。";
    /**
     * The %s is filled by getModifyTip, and the VERIFY_FACE_RIGHT_NOW text is then made clickable
     * by getVoiceVerifyTip, so this text ends up with two links.
     */
    private final String VOICE_MOBILE_TEXT = "网易免费电话已拨打至你的手机号\n" +
            "1、请检查电话是否被手机安全软件拦截\n" +
            "2、若手机已停用，请%s\n" +
            "3、切换为人脸验证。立即人脸验证\n" +
            "4、获取更多帮助，请拨打客服电话"+BaseData.getSerivcePhone();

    private final String VOICE_QP_TEXT = "网易免费电话已拨打至你的银行预留手机号\n" +
            "1、请确认当前是否为银行预留手机号\n" +
            "2、请检查电话是否被手机安全软件拦截\n" +
            "3、若预留手机已停用，请联系银行客服\n" +
            "4、若您已联系银行更换手机号码，请重新绑定该银行卡再使用\n" +
            "5、切换为人脸验证。立即人脸验证\n" +
            "6、获取更多帮助，请拨打客服电话"+BaseData.getSerivcePhone();

    private final String VERIFY_FACE_RIGHT_NOW = "立即人脸验证";

    /**
     * Overwritten in onCreateView from the arguments; Bundle.getInt returns 0 when no "type" was
     * stored, so a fragment made with the content factory ends up with type 0.
     */
    private int type = TYPE_EPAYSEND;
    /**
     * Static, so it is shared by every instance: setCallback on any fragment replaces the listener
     * for all of them.
     */
    private static FragmentCallback callback;
    private String phoneNum;

    /**
     * The stored content takes priority in onCreateView over any type-based text.
     */
    public static NoSmsFragment getInstance(String content) {
        NoSmsFragment fragment = new NoSmsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static NoSmsFragment getInstance(int type, String phoneNum) {
        NoSmsFragment fragment = new NoSmsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("phoneNum", phoneNum);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Substitutes MODIFY_RIGHT_NOW into the pattern and makes those four characters a link. For a
     * pattern with "请%s\n", the span runs from the index of the inserted text to start+4.
     */
    private CharSequence getModifyTip(String pattern) {
        String text = String.format(pattern, MODIFY_RIGHT_NOW);
        int start = text.indexOf(MODIFY_RIGHT_NOW);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new EpayClickableSpan(false,getResources().getColor(R.color.epaysdk_v2_text_link)) {
            @Override
            public void onClick(View widget) {
                JSONObject params = new JSONObject();
                // Falls back to the account mobile when no number was passed, and writes the
                // fallback into the field for later clicks.
                if (TextUtils.isEmpty(phoneNum)) {
                    phoneNum = BaseData.accountMobile;
                }
                LogicUtil.jsonPut(params, "verifyPhone", phoneNum);
                // Starts the modify-phone flow with the number as "verifyPhone"; the flow's result
                // is ignored here.
                ControllerRouter.route("modifyPhone", getContext(), params, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {

                    }
                });
            }
        }, start, start + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Reuses the SpannableString passed in, so a link already added by getModifyTip is kept. The
     * span covers the first match of VERIFY_FACE_RIGHT_NOW and runs start+6, its six characters.
     */
    private CharSequence getVoiceVerifyTip(CharSequence charSequence) {
        int start = charSequence.toString().indexOf(VERIFY_FACE_RIGHT_NOW);
        SpannableString spannableString;
        if (charSequence instanceof SpannableString) {
            spannableString = (SpannableString) charSequence;
        } else {
            spannableString = new SpannableString(charSequence);
        }
        spannableString.setSpan(new EpayClickableSpan(false,getResources().getColor(R.color.epaysdk_v2_text_link)) {
            @Override
            public void onClick(View widget) {
                JSONObject params = new JSONObject();
                LogicUtil.jsonPut(params, "bizType", "risk");
                // Runs face verification with bizType "risk", then hands the outcome to the "risk"
                // controller as a BaseEvent carrying the result code and message.
                ControllerRouter.route("face", getContext(), params, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        BaseController riskController = (BaseController) ControllerRouter.getController("risk");
                        if (riskController != null) {
                            BaseEvent event = new BaseEvent(result.code, result.msg);
                            // Only a successful face result records which verify item was
                            // replaced: the bank-card voice type maps to "sms_qp_vvc", the mobile
                            // voice type to "sms_mobile_vvc", and both switch to "faceDetect".
                            if (result.isSuccess) {
                                JSONObject params = new JSONObject();
                                if (type == TYEP_VOICE_QP) {
                                    LogicUtil.jsonPut(params, "beforeSwitchVerifyItem", "sms_qp_vvc");
                                } else if (type == TYEP_VOICE_MOBLIE) {
                                    LogicUtil.jsonPut(params, "beforeSwitchVerifyItem", "sms_mobile_vvc");
                                }
                                LogicUtil.jsonPut(params, "afterSwitchVerifyItem", "faceDetect");
                                event.obj = params;
                            }
                            riskController.deal(event);
                        }
                    }
                });
            }
        }, start, start + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Changes the title only for the voice and DCEP types; all other types keep the layout's own
     * title.
     */
    private void setupTitle(TextView tvTitle, int type) {
        switch (type) {
            case TYEP_VOICE_MOBLIE:
            case TYEP_VOICE_QP:
                tvTitle.setText("收不到语音验证码");
                break;
            case TYPE_DCEP:
                tvTitle.setText("支付帮助");
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_no_sms, null);
        TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
        String content = null;
        // The content factory stores no type or phone number, and the typed factory stores no
        // content, so one of the two sources is always empty here.
        if (getArguments() != null) {
            content = getArguments().getString("content");
            type = getArguments().getInt("type");
            phoneNum = getArguments().getString("phoneNum");
        }
        if (!TextUtils.isEmpty(content))
            tvContent.setText(content);
        else {
            // The bank-send variant also reveals the tvHint view, which stays hidden for every
            // other type.
            if (type == TYPE_BANKSEND) {
                view.findViewById(R.id.tvHint).setVisibility(View.VISIBLE);
                tvContent.setText(BANK_SEND_TEXT);
            } else if (type == TYPE_EPAYSEND || type == TYPE_EPAYSEND_WITHOUT_MODFIY_PHONE) {
                BaseController controller = (BaseController) ControllerRouter.getController("modifyPhone");
                boolean hasModifyPhone = controller != null;
                // The channel-wallet login always gets plain text, whether or not the modify-phone
                // controller exists.
                if (BaseData.getBus() != null && BaseData.getBus().getUserLoginType() == UserCredentialsInternal.LoginType.CHANNELWALLET) {
                    tvContent.setText(CBG_SE_MOBILE_TEXT_PATTERN);
                } else if (BaseData.getBus() != null && BaseData.getBus().getUserLoginType() == UserCredentialsInternal.LoginType.THIRD_PARTY) {
                    // With a modify-phone controller present, the login-specific plain text is
                    // shown; without one, the generic text with a clickable modify link is shown
                    // instead.
                    tvContent.setText(hasModifyPhone ? THIRD_PARTY_SE_MOBILE_TEXT_PATTERN : getModifyTip(NOT_BANK_SEND_TEXT_PATTERN_NO_MODIFY_PHONE));
                } else if (BaseData.getBus() != null && BaseData.getBus().getUserLoginType() == UserCredentialsInternal.LoginType.MARKET) {
                    tvContent.setText(hasModifyPhone ? MARKET_SE_MOBILE_TEXT_PATTERN : getModifyTip(NOT_BANK_SEND_TEXT_PATTERN_NO_MODIFY_PHONE));
                } else if (BaseData.getBus() != null && BaseData.getBus().getUserLoginType() == UserCredentialsInternal.LoginType.POPO) {
                    tvContent.setText(hasModifyPhone ? POPO_SE_MOBILE_TEXT_PATTERN : getModifyTip(NOT_BANK_SEND_TEXT_PATTERN_NO_MODIFY_PHONE));
                } else if (BaseData.getBus() != null && BaseData.getBus().getUserLoginType() == UserCredentialsInternal.LoginType.ACCOUNT) {
                    tvContent.setText(hasModifyPhone ? OUTER_SE_MOBILE_TEXT_PATTERN : getModifyTip(NOT_BANK_SEND_TEXT_PATTERN_NO_MODIFY_PHONE));
                } else {
                    tvContent.setText(getModifyTip(NOT_BANK_SEND_TEXT_PATTERN_NO_MODIFY_PHONE));
                }
            } else if (type == TYPE_URSSMS) {
                SpannableString spannableString = new SpannableString(URSSMS_TEXT_PATTERN);
                // the span covers the trailing "前往更换" link text
                spannableString.setSpan(new EpayClickableSpan(false,getResources().getColor(R.color.epaysdk_text_link)) {
                    @Override
                    public void onClick(View widget) {
                        WebViewActivity.launch(getContext(), "https://account.example");
                    }
                }, 61, 65, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                tvContent.setText(spannableString);
            } else if (type == TYPE_NEW_PHONE_NUM) {
                tvContent.setText(NEW_PHONE_WARMING);
            } else if (type == TYPE_DCEP) {
                // The app name fills the single %s of the DCEP help text.
                tvContent.setText(String.format(DCEP_SMS_HELP, BaseData.appNameFromSelf));
            }else if (type == TYEP_VOICE_QP) {
                tvContent.setText(getVoiceVerifyTip(VOICE_QP_TEXT));
            }else if (type == TYEP_VOICE_MOBLIE){
                // The modify link is added first, then the face-verification link on the same
                // spannable.
                tvContent.setText(getVoiceVerifyTip(getModifyTip(VOICE_MOBILE_TEXT)));
            }
        }

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        setupTitle(tvTitle, type);
        // LinkMovementMethod is what lets the ClickableSpans receive taps; without it the linked
        // text would not respond.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        UiUtil.optimizeTextViewLinkify(tvContent, getResources().getColor(R.color.epaysdk_text_link));
        view.findViewById(R.id.btn_nosms_confirm_c).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_nosms_confirm_c) {
            // Dismissing triggers onDismiss, which delivers the static callback.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After the first delivery the callback is cleared, so later dismissals of this or any
        // other instance do not call it again unless setCallback runs again.
        if (callback != null) {
            callback.onDismiss();
            callback = null;//以后再show不应该再回调
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only when the fragment is shown as a dialog. It is given a fixed width
        // of 300dp, and its height follows the content.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 300), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Writes the static field, so the last fragment to call this decides the listener for all
     * instances.
     */
    public void setCallback(FragmentCallback callback) {
        NoSmsFragment.callback = callback;
    }

    public interface FragmentCallback {
        void onDismiss();
    }

}
