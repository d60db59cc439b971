package com.netease.epay.sdk.tconfig;

/**
 * The add-card business's settings: its type (3 add, 4 upgrade the identity, 5/6/7 no scan, 8 re-sign,
 * 12 one bank only, 13 may be skipped), the first page's title and whether it shows the holder's name.
 */
public class AddCardConfig {
    public int type = 3;
    public String titleFirstPage = "添加银行卡";
    public boolean isShowNameFirstPage = true;
}
