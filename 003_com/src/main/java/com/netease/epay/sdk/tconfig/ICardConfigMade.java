package com.netease.epay.sdk.tconfig;

/** The add-card activity: the settings of its business. */
public interface ICardConfigMade {
    AddCardConfig getConfig();
}
