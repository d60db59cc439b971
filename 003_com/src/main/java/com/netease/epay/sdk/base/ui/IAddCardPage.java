package com.netease.epay.sdk.base.ui;

/** An activity of the add-card flow. */
public interface IAddCardPage {
}
