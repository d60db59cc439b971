package com.netease.epay.sdk.base.ui;

/** A dialog of the pay flow. */
public interface IPayDialogFragment {
}
