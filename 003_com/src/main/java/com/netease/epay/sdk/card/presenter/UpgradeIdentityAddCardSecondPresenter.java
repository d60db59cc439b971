package com.netease.epay.sdk.card.presenter;

import com.netease.epay.sdk.base.view.bankinput.InputLayout;
import com.netease.epay.sdk.card.ui.OnlyAddCard2Fragment;

/** The holder step of upgrading the identity: the holder typed here is the one checked. */
public class UpgradeIdentityAddCardSecondPresenter extends OnlyAddCardSecondPresenter {

    public UpgradeIdentityAddCardSecondPresenter(OnlyAddCard2Fragment host) {
        super(host);
    }

    @Override
    protected String getCardAccountName() {
        return host.getInputLayout().getContent(InputLayout.TYPE_NAME);
    }
}
