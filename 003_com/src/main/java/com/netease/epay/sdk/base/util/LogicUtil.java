package com.netease.epay.sdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.reflect.TypeToken;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base0.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogicUtil {
    private static final Pattern PHONE = Pattern.compile("1\\d{10}|400[-\\d]{7,9}|95\\d{3,4}");

    public static void jsonPut(JSONObject json, String key, Object value) {
        if (json == null || key == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP0201");
        }
    }

    /** Copies every key of from into to. */
    public static void jsonPutAll(JSONObject to, JSONObject from) {
        if (to == null || from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            jsonPut(to, key, from.opt(key));
        }
    }

    /** The JSON array as a list of T; empty for empty or bad JSON. */
    public static <T> ArrayList<T> json2Array(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            ArrayList<T> list = SdkGson.getGson().fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
            return list == null ? new ArrayList<>() : list;
        } catch (RuntimeException e) {
            ExceptionUtil.handleException(e, "EP0202");
            return new ArrayList<>();
        }
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken()
                    : activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static void showSoftInput(View view) {
        showSoftInput(view, false);
    }

    /** Focuses the view and shows the keyboard for it; delayed waits until the view is laid out. */
    public static void showSoftInput(final View view, boolean delayed) {
        if (view == null) {
            return;
        }
        Runnable show = () -> {
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        };
        if (delayed) {
            view.postDelayed(show, 200);
        } else {
            show.run();
        }
    }

    public static boolean isSoftInputActive(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.isActive();
    }

    /** True (with a toast) when the phone number is not 11 digits starting with 1. */
    public static boolean checkPhoneInvalid(Activity activity, String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            ToastUtil.show(activity, "请输入正确的手机号");
            return true;
        }
        return false;
    }

    /** The first phone number (mobile, 400 or 95 service number) in the text, or null. */
    public static String catchPhoneNum(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = PHONE.matcher(text);
        return m.find() ? m.group() : null;
    }

    /** The amount of the text; 0 for empty or bad text. */
    public static BigDecimal getBigDecimalFromString(String text) {
        try {
            return TextUtils.isEmpty(text) ? BigDecimal.ZERO : new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** The number with its integer part in thousands groups: "1234567.8" is "1,234,567.8". */
    public static String getSplitNum(String num) {
        if (TextUtils.isEmpty(num)) {
            return num;
        }
        int dot = num.indexOf('.');
        String integer = dot < 0 ? num : num.substring(0, dot);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < integer.length(); i++) {
            if (i > 0 && (integer.length() - i) % 3 == 0 && Character.isDigit(integer.charAt(i - 1))) {
                sb.append(',');
            }
            sb.append(integer.charAt(i));
        }
        return dot < 0 ? sb.toString() : sb + num.substring(dot);
    }

    /** The session's short-password encode factor, as JSON; null when it has none. */
    public static JSONObject getFactor(CustomerDataBus bus) {
        if (bus == null || bus.shortPwdEncodeFactor == null) {
            return null;
        }
        try {
            return new JSONObject(SdkGson.getGson().toJson(bus.shortPwdEncodeFactor));
        } catch (JSONException e) {
            return null;
        }
    }

    /** The short password as it travels: the MD5 of its digits with the session's encode factor. */
    public static String encodeShortPwd(String pwd, CustomerDataBus bus) {
        String factor = bus == null || bus.shortPwdEncodeFactor == null ? "" : bus.shortPwdEncodeFactor.encodeFactor;
        return DigestUtil.getMD5(pwd + factor);
    }

    /** The user agreed to the privacy terms of this version (the provider checked the stored consent). */
    public static boolean canExecuteCode(Context context) {
        return !TextUtils.isEmpty(BaseData.privacyPermissions);
    }

    /** The payment ended: the cashier's data goes. */
    public static void finishPay() {
        PayData.clear();
        BaseData.payType = null;
        BaseData.payAdditionalInfo = null;
        BaseData.invokeByH5 = false;
        BaseData.needValidateFree = false;
        BaseData.orderAmount = null;
        BaseData.originalAmount = null;
        BaseData.orderCouponDesc = null;
    }

    /** The device has a fingerprint sensor with a finger enrolled. */
    public static boolean isSupportFingerPrint(Context context) {
        return new FingerPrintHelper(context).isUsable();
    }

    /** Fingerprint pay may be offered: below 0 not here (or not to show), 0 a sensor with no finger enrolled, above 0 usable. */
    public static int isShowOpenFinger(boolean isCanShowOpen, Context context) {
        return isCanShowOpen ? new FingerPrintHelper(context).getFingerprintFlag() : -1;
    }

    public static void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Shows the fragment in place of the SDK dialogs the activity shows. */
    public static void showFragmentInActivity(Fragment fragment, FragmentActivity activity) {
        show(fragment, fragment.getClass().getSimpleName(), activity, false, true, false);
    }

    /** Shows the dialog over the ones the activity shows. */
    public static void showFragmentKeepAll(Fragment fragment, String tag, FragmentActivity activity) {
        show(fragment, tag, activity, true, true, false);
    }

    /** Hides the dialogs the activity shows and shows this one over them. */
    public static void showFragmentWithHide(DialogFragment fragment, FragmentActivity activity, boolean allowStateLoss) {
        show(fragment, fragment.getClass().getSimpleName(), activity, true, allowStateLoss, true);
    }

    /** Shows the dialog over the ones the activity shows, or with them hidden. */
    public static void showFragmentWithConfig(DialogFragment fragment, String tag, FragmentActivity activity,
                                              boolean hideOthers, boolean allowStateLoss) {
        show(fragment, tag, activity, true, allowStateLoss, hideOthers);
    }

    /** A page of a pay flow (the cashier's pay, verify and list pages) in an activity that shows its pages in R.id.fragment_content. */
    private static boolean isPage(Fragment fragment, FragmentActivity activity) {
        return activity instanceof FragmentDialogActivity
                && (fragment instanceof IPayDialogFragment || fragment instanceof IFullScreenDialogFragment);
    }

    private static void show(Fragment fragment, String tag, FragmentActivity activity, boolean keepOthers,
                             boolean allowStateLoss, boolean hideOthers) {
        if (fragment == null || activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment f : fm.getFragments()) {
            boolean isDialog = f instanceof DialogFragment && f.getId() == 0 && ((DialogFragment) f).getShowsDialog();
            if (f == fragment || !isDialog) {
                continue;
            }
            if (hideOthers) {
                ft.hide(f);
            } else if (!keepOthers) {
                ft.remove(f);
            }
        }
        if (isPage(fragment, activity) && !keepOthers && !hideOthers) {
            // a page of the flow: in place of the one the activity shows
            ft.replace(R.id.fragment_content, fragment, tag);
        } else if (fragment instanceof DialogFragment) {
            ft.add(fragment, tag);
        } else {
            ft.add(android.R.id.content, fragment, tag);
        }
        if (allowStateLoss) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
    }
}
