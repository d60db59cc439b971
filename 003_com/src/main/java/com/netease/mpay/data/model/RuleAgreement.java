package com.netease.mpay.data.model;

/**
 * The user's answer to the service rules: 0 not asked, 1 agreed, 2 disagreed.
 */
public class RuleAgreement {
    public int state;
}
