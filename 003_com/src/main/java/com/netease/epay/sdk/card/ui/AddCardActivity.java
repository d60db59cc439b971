package com.netease.epay.sdk.card.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.IAddCardPage;
import com.netease.epay.sdk.base.ui.WebViewDialogActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.biz.IShortPwdConfig;
import com.netease.epay.sdk.base_card.model.QueryRetentionInfos;
import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.base_card.ui.AddCardDialogActivity;
import com.netease.epay.sdk.base_card.ui.AddCardFragment;
import com.netease.epay.sdk.base_card.ui.CardRetainDialogFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import org.json.JSONObject;

/**
 * The pages of the add-card business ("card"): the bank list and card number (OnlyAddCardFragment;
 * a re-sign business starts on the number page), then the holder and phone, the SMS step and the
 * banks' own sign pages over it. Leaving from the first page may first offer the retention offers
 * (query_retention_info.htm); a bound card ends the business with its quickPayId.
 */
public class AddCardActivity extends FragmentLayoutActivity implements ICardConfigMade, IShortPwdConfig, IAddCardPage {
    private AddCardConfig config;
    private QueryRetentionInfos retentionInfos;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_full_fragment);
        AddOrVerifyCardController controller = ControllerRouter.getController("card");
        config = controller != null ? controller.config : new AddCardConfig();
        setContentFragment(getFirstFragment());
        queryRetentionInfo();
    }

    @Override
    public AddCardConfig getConfig() {
        return config;
    }

    @Override
    public Fragment getFirstFragment() {
        return config.type == 8 ? new OnlyAddCard1Fragment() : new OnlyAddCardFragment();
    }

    private void queryRetentionInfo() {
        JSONObject json = AddOrVerifyCardController.getJsonForCard().build();
        HttpClient.startRequest("query_retention_info.htm", json, false, this, new NetCallback<QueryRetentionInfos>() {
            @Override
            public void success(FragmentActivity activity, QueryRetentionInfos infos) {
                retentionInfos = infos;
            }
        }, false);
    }

    /** Leaving the bank list may first show the retention offers; the number page leaves at once. */
    @Override
    public void interceptExit() {
        final Fragment fragment = getCurrentFragment();
        if (retentionInfos == null || retentionInfos.retentionInfos == null || retentionInfos.retentionInfos.isEmpty()
                || !(fragment instanceof AddCardFragment)) {
            super.interceptExit();
            return;
        }
        AddCardDialogActivity.startActivity(this, CardRetainDialogFragment.newInstance(new CardRetainDialogFragment.Callback() {
            @Override
            public void onExit() {
                // after the dialog's own data point, which reads the business's data
                getWindow().getDecorView().post(AddCardActivity.this::realExit);
            }

            @Override
            public void onOneKeyBind() {
                ((AddCardFragment) fragment).jumpToOneKeyAddCardBankList();
            }

            @Override
            public void onQueryCard() {
                if (!TextUtils.isEmpty(BaseData.queryCardGuideUrl)) {
                    WebViewDialogActivity.startActivity(AddCardActivity.this, BaseData.queryCardGuideUrl);
                }
            }

            @Override
            public void onAddCard() {
                // the user stays to add a card
            }
        }, retentionInfos.toString()));
    }

    @Override
    public void exitNotify(ErrorConstant.CUSTOM_CODE errCode) {
        AddOrVerifyCardController controller = ControllerRouter.getController("card");
        if (controller != null) {
            controller.deal(new BaseEvent(errCode, this));
        }
    }

    /** The card is bound: the business ends with it. */
    @Override
    public void setShortPwd(String quickPayId) {
        AddOrVerifyCardController controller = ControllerRouter.getController("card");
        if (controller == null) {
            finish();
            return;
        }
        BaseEvent event = new BaseEvent(ErrorConstant.SUCCESS, null, this);
        JSONObject result = new JSONObject();
        LogicUtil.jsonPut(result, "quickPayId", quickPayId);
        event.obj = result;
        controller.deal(event);
    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        return false;
    }
}
