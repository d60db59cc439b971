package com.netease.epay.sdk.base.core;

import com.netease.epay.sdk.base0.R;

public class BaseConstants {
    /** View tag key of the risk label; a resource id, as View.setTag(int, Object) needs. */
    public static final int VIEW_TAG_KEY_RISK_LABEL = R.id.epaysdk_tag_risk_label;
}
