package com.netease.epay.sdk.base.model;

/** A pay-method entry that can show its description line. */
public interface IPayChooserExpand {
    boolean showDesc();
}
