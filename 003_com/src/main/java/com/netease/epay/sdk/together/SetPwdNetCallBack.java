package com.netease.epay.sdk.together;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;

/** The answer of setting the pay password: the flow goes on either way, told whether it was set. */
public abstract class SetPwdNetCallBack extends NetCallback<Object> {
    protected final FragmentActivity activity;

    public SetPwdNetCallBack(FragmentActivity activity) {
        this.activity = activity;
    }

    protected abstract void goNextStep(boolean success);

    @Override
    public void success(FragmentActivity activity, Object response) {
        goNextStep(true);
    }

    @Override
    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
        super.onUnhandledFail(activity, response);
        goNextStep(false);
    }
}
