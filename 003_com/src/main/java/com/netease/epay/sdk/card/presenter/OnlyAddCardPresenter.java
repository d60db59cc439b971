/*
 * The first-page presenter of the add-card business, reading the "card" controller from
 * ControllerRouter. The bank-list request takes the common card fields and, for type 12, the
 * controller's bankId. Type 4 also gets an upgrade tip on the page. With no controller, neither
 * extra applies.
 */
package com.netease.epay.sdk.card.presenter;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.presenter.AddCardPresenter;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.ui.OnlyAddCardFragment;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/** The first page of the add-card business: a one-bank business (type 12) lists only its bank. */
public class OnlyAddCardPresenter extends AddCardPresenter {

    public OnlyAddCardPresenter(OnlyAddCardFragment host) {
        super(host);
    }

    @Override
    protected JSONObject getBankListRequest() {
        JSONObject json = AddOrVerifyCardController.getJsonForCard().build();
        AddOrVerifyCardController controller = ControllerRouter.getController("card");
        if (controller != null && controller.config.type == 12) {
            LogicUtil.jsonPut(json, "bankId", controller.bankId);
        }
        return json;
    }

    @Override
    public void initView() {
        super.initView();
        AddOrVerifyCardController controller = ControllerRouter.getController("card");
        // The cast below holds because the only constructor passes an OnlyAddCardFragment as host.
        if (controller != null && controller.config.type == 4) {
            ((OnlyAddCardFragment) host).setUpgradeTip("添加本人银行卡，完成身份升级", "身份升级");
        }
    }
}
