package com.netease.epay.sdk;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SuggestActionFragment;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.ToastUtil;

import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * The answer of one request, on the main thread. A success ("000000") goes to success with the
 * envelope's "result" parsed into T; a failure goes to parseFailureBySelf first, then to the hook
 * its code names, then to onUnhandledFail.
 */
public abstract class NetCallback<T> {
    /** Id of the request, for the data points. */
    public String clientRequestId;

    public abstract void success(FragmentActivity activity, T response);

    /** True when the failure is handled here and the defaults must not run. */
    public boolean parseFailureBySelf(NewBaseResponse response) {
        return false;
    }

    /**
     * The default for a failure: the server's suggested actions, an alert that ends the business,
     * or a toast.
     */
    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
        if (activity == null || activity.isFinishing()) {
            LogUtil.e("request failed: " + response.retcode + " " + response.retdesc);
            return;
        }
        if (response.suggestActions != null && !response.suggestActions.isEmpty()) {
            LogicUtil.showFragmentInActivity(SuggestActionFragment.newInstance(null, response.suggestActions,
                    response.retcode, response.retdesc, false), activity);
        } else if (ErrorConstant.alertErrorList.contains(response.retcode)) {
            LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(response.retcode, response.retdesc,
                    Constants.EXIT_CALLBACK), activity);
        } else if (!TextUtils.isEmpty(response.retdesc)) {
            ToastUtil.show(activity, response.retdesc);
        }
    }

    public void onRiskBlock(FragmentActivity activity, NewBaseResponse response) {
        onUnhandledFail(activity, response);
    }

    public void onLaterDeal(FragmentActivity activity, NewBaseResponse response) {
        onUnhandledFail(activity, response);
    }

    public void onUIChanged(FragmentActivity activity, NewBaseResponse response) {
        onUnhandledFail(activity, response);
    }

    /** Runs first for every answer, success or failure. */
    public void onResponseArrived() {
    }

    /** The envelope's "result" parsed into T; null when it has none. */
    public T onBodyJson(String body) {
        try {
            JSONObject json = new JSONObject(body);
            Object result = json.opt("result");
            if (result == null || result == JSONObject.NULL) {
                return null;
            }
            return SdkGson.getGson().fromJson(result.toString(), getResponseType());
        } catch (Exception e) {
            LogUtil.d(e, "parse " + body);
            return null;
        }
    }

    /** Hands an answer (or the failure in its place) to the hooks. */
    public void dispatch(FragmentActivity activity, NewBaseResponse envelope, String body) {
        onResponseArrived();
        if (ErrorConstant.SUCCESS.equals(envelope.retcode)) {
            success(activity, onBodyJson(body));
        } else if (!parseFailureBySelf(envelope)) {
            if (ErrorConstant.RISK_BLOCK.equals(envelope.retcode)) {
                onRiskBlock(activity, envelope);
            } else if (ErrorConstant.LATER_DEAL.equals(envelope.retcode)) {
                onLaterDeal(activity, envelope);
            } else if (ErrorConstant.UI_CHANGED.equals(envelope.retcode)) {
                onUIChanged(activity, envelope);
            } else {
                onUnhandledFail(activity, envelope);
            }
        }
    }

    /** T as the subclass binds it; Object for a raw callback. */
    private Type getResponseType() {
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        Class<?> cls = getClass();
        while (cls != null && cls != NetCallback.class) {
            Type sup = cls.getGenericSuperclass();
            Class<?> raw = cls.getSuperclass();
            if (sup instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) sup).getActualTypeArguments();
                TypeVariable<?>[] vars = raw.getTypeParameters();
                for (int i = 0; i < vars.length; i++) {
                    Type arg = args[i];
                    bound.put(vars[i], arg instanceof TypeVariable && bound.containsKey(arg) ? bound.get(arg) : arg);
                }
            }
            cls = raw;
        }
        Type t = bound.get(NetCallback.class.getTypeParameters()[0]);
        return t == null || t instanceof TypeVariable ? Object.class : t;
    }
}
