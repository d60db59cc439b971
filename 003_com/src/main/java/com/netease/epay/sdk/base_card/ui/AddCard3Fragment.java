/*
 * SMS code verification step of card binding, shown full screen inside a MockDialogFragmentLayout.
 * When the view is created, the title bar gets a close action that opens a stay-or-leave dialog,
 * and a right icon that opens NoSmsFragment. Focus and the keyboard go to the code field, and a
 * completed code is passed to the clickDone hook, which is empty here. Leaving through the
 * dialog's left button or the back key dismisses the fragment and finishes the host activity.
 * trackData tags every event with the order number, real-name status and bind-card business type.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.NoSmsFragment;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.SmsAuthCodeEditText;
import com.netease.epay.sdk.base_card.R;

import java.util.HashMap;
import java.util.Map;

public class AddCard3Fragment extends SdkFragment implements IFullScreenDialogFragment {
    /**
     * The key constants are declared for use by code that passes arguments to this fragment.
     */
    public static final String KEY_PAY_SCHEMA_ID = "paySchemaId";
    public static final String KEY_RESEND_SMS_JSON = "reSendSmsJsonString";
    public static final String BIZ_MODE = "AddCard3SmsActivity_biz_mode";
    public static final int BIZ_MODE_ADDCARD_PAY = 1;//绑卡支付
    public static final int BIZ_MODE_ADDCARD = 2;//普通绑卡
    public static final int BIZ_MODE_FORGET_PWD_HAS_CARD = 3;//忘记密码且已有绑卡
    private ActivityTitleBar titleBar;
    private SmsAuthCodeEditText etInputSms;

    /**
     * Default phone is null; it is passed to NoSmsFragment when the user reports that no SMS
     * arrived.
     */
    protected String getPhone() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = view.findViewById(R.id.atb);
        titleBar.setTitle("验证银行预留手机号");
        titleBar.setCloseListener(v -> {
            trackData("topNavigationBar", "back", "click", null);
            onCloseClick();
        });
        titleBar.setRightIconClickListener(v -> {
            NoSmsFragment noSmsFragment = NoSmsFragment.getInstance(BIZ_MODE_ADDCARD, getPhone());
            // The help dialog needs a FragmentActivity's fragment manager; with any other context
            // the click does nothing.
            if (getContext() instanceof FragmentActivity) {
                // 未收到验证码 点击
                trackData("codeInput", "notReceived", "click", null);
                noSmsFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "noSmsFragment");
                // When the help dialog reports back, the keyboard is forced open on the code field
                // again.
                noSmsFragment.setCallback(() -> forceShowKeyboard(etInputSms));
            }
        });

        etInputSms = view.findViewById(R.id.et_input_sms);
        etInputSms.requestFocus();
        etInputSms.setOnTextInputListener(new SmsAuthCodeEditText.OnTextInputListener() {
            @Override
            public void onTextInputChanged(String text, int lenth) {
                // A length of 1 marks the first digit, so each code entry is tracked once.
                if (lenth == 1) {
                    trackData("codeInput", "codeInput", "input", null);
                }
            }

            @Override
            public void onTextInputCompleted(String text) {
                // A full code goes straight to clickDone with no separate confirm button.
                clickDone(text);
            }
        });

        // Focus is requested before the keyboard is forced open, so typing goes into the code
        // field.
        forceShowKeyboard(etInputSms);
        updateViews(view);
    }


    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_actv_addcard_sms, null);
        return new MockDialogFragmentLayout(getContext(), view);
    }

    /**
     * Returns true so the back press is treated as handled after the dialog is dismissed and the
     * activity is finished.
     */
    @Override
    public boolean onDialogBackPressed() {
        this.dismissAllowingStateLoss();
        getActivity().finish();
        return true;
    }

    protected void clickDone(String text) {
    }

    public void trackData(String event, String element, String action) {
        trackData(event, element, action, null);
    }

    /**
     * Changes the caller's map when one is given; every event is sent under the "cardBind"
     * category and the "codeInput" page.
     */
    public void trackData(String event, String element, String action, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("bizNo", BaseData.getBus().orderId);
        params.put("isRealName", String.valueOf(BaseData.isRealName()));
        params.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        EpayDaTrackUtil.trackEvent("cardBind", "codeInput", event, element, action, params);
    }

    /**
     * The left button leaves through the same path as the back key; the right button keeps the
     * user on this step and reopens the keyboard.
     */
    private void onCloseClick() {
        TwoButtonMessageFragment instance = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public void leftClick() {
                trackData("cancelCodeInputPop", "reSelectBank", "click");
                onDialogBackPressed();
            }

            @Override
            public void rightClick() {
                trackData("cancelCodeInputPop", "continueCodeInput", "click");
                forceShowKeyboard(etInputSms);
            }

            @Override
            public String getLeft() {
                return "重新选择银行";
            }

            @Override
            public String getMsg() {
                return "请耐心等待，部分银行短信发送会有延迟，1分钟后可点击重新获取。";
            }

            @Override
            public String getRight() {
                return "继续验证";
            }

            @Override
            public String getTitle() {
                return "收不到验证码？";
            }
        });

        LogicUtil.showFragmentKeepAll(instance, "RetainDialogFragment", getActivity());
    }

    /**
     * Empties the code field and reopens the keyboard so a new code can be typed.
     */
    public void clearInput() {
        etInputSms.setText("");
        forceShowKeyboard(etInputSms);
    }
}
