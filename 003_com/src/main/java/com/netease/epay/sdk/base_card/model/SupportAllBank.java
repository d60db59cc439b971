package com.netease.epay.sdk.base_card.model;

import com.google.gson.annotations.SerializedName;

/** A bank of the letter-indexed list; index "#" is the group added without the card number. */
public class SupportAllBank extends SupportAddBank {
    @SerializedName("index")
    public String index;
}
