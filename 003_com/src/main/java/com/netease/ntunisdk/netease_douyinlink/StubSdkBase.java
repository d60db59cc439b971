/*
 * A concrete SdkBase whose overridden lifecycle, login, order and manager methods do nothing. Its
 * channel, session and uid getters return null, so only SdkBase's own behavior and its
 * Context-taking constructor take effect.
 */
package com.netease.ntunisdk.netease_douyinlink;

import android.content.Context;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;

public class StubSdkBase extends SdkBase {
    public StubSdkBase(Context context) {
        super(context);
    }

    /**
     * The listener is never called, so no completion callback fires.
     */
    @Override
    public void init(OnFinishInitListener onFinishInitListener) {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public String getLoginUid() {
        return null;
    }
}
