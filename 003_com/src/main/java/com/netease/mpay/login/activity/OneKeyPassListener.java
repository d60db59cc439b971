/*
 * Receives the one-key token result. The activity's one-key flag is set first, even when the rest
 * fails. The host is then looked up in the stored token hosts. A host not found there, or an empty
 * token or host, shows a message to pick another login and leaves the panel as it is. Otherwise
 * the panel shows the token with the host's operator name and URL.
 */
package com.netease.mpay.login.activity;

import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResString;
import com.netease.mpay.data.dao.TokenHostDao;
import com.netease.mpay.data.model.TokenHosts;
import com.netease.mpay.task.OneKeyTokenTask;

class OneKeyPassListener implements OneKeyTokenTask.Callback {

    final LoginPanelListener panelListener;

    OneKeyPassListener(final LoginPanelListener listener) {
        panelListener = listener;
    }

    @Override
    public void onToken(boolean isOneKeyLogin, String token, String inCompleteHost) {
        panelListener.loginActivity.isOneKeyLogin = isOneKeyLogin;
        final TokenHosts.Entry tokenInfo = new TokenHostDao(panelListener.loginActivity.activity).load().find(inCompleteHost);
        if (tokenInfo == null || TextUtils.isEmpty(token) || TextUtils.isEmpty(inCompleteHost)) {
            panelListener.loginActivity.toast(ResString.get(panelListener.loginActivity.activity, R.string.netease_mpay__one_pass_login_fail_switch_other_login));
            return;
        }

        panelListener.loginActivity.loginPanel.showOneKeyToken(token, tokenInfo.operator, tokenInfo.operatorUrl);
    }
}
