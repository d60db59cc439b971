/*
 * Queries the upgrade guide's texts each time the activity is created and stores them in
 * upgradeBaseInfo. Only after that does it show PasswdFreePayUpgradeGuideFragment;
 * getUpgradeBaseInfo exposes the stored texts. A failed query ends the upgrade business with the
 * server's code and message through the passwdFreePayUpgrade controller.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.model.UpgradeBaseInfo;

/** Hosts the quota upgrade guide once its texts came (query_passwd_free_upgrade_info.htm). */
public class PasswdFreePayUpgradeGuideActivity extends FragmentDialogActivity {
    private UpgradeBaseInfo upgradeBaseInfo;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        // No savedInstanceState check here, so the query runs on every creation, recreation
        // included.
        HttpClient.startRequest("query_passwd_free_upgrade_info.htm", new JsonBuilder().addBizType().build(), false, this,
                new NetCallback<UpgradeBaseInfo>() {
                    @Override
                    public void success(FragmentActivity activity, UpgradeBaseInfo info) {
                        // The info is stored before the fragment is added, so within this creation
                        // it is set by the time the fragment exists.
                        upgradeBaseInfo = info;
                        LogicUtil.showFragmentInActivity(PasswdFreePayUpgradeGuideFragment.getInstance(), activity);
                    }

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse response) {
                        // If no controller is registered, nothing ends, yet true still reports the
                        // failure as handled.
                        BaseController controller = ControllerRouter.getController("passwdFreePayUpgrade");
                        if (controller != null) {
                            controller.deal(new BaseEvent(response.retcode, response.retdesc, PasswdFreePayUpgradeGuideActivity.this));
                        }
                        return true;
                    }
                });
    }

    /**
     * Null until the query has succeeded.
     */
    public UpgradeBaseInfo getUpgradeBaseInfo() {
        return upgradeBaseInfo;
    }
}
