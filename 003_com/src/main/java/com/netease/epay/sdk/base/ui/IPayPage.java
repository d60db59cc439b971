package com.netease.epay.sdk.base.ui;

/** An activity of the pay flow: its results go to the pay controller. */
public interface IPayPage {
}
