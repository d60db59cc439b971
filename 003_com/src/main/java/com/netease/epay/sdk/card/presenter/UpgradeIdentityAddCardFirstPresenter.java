package com.netease.epay.sdk.card.presenter;

import com.netease.epay.sdk.base_card.ui.IAddCardView;

/**
 * The number step of upgrading the identity with a card: even a real-named user types the holder
 * on the next page, where the card's holder is checked.
 */
public class UpgradeIdentityAddCardFirstPresenter extends AddCardFirstPresenter {

    public UpgradeIdentityAddCardFirstPresenter(IAddCardView host) {
        super(host);
    }

    @Override
    public boolean isIdentified() {
        return false;
    }
}
