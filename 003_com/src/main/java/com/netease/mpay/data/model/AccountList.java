package com.netease.mpay.data.model;

import java.util.ArrayList;

/**
 * The saved accounts that the login panel lists, the last one used first.
 */
public class AccountList {
    public ArrayList<AccountRecord> accounts = new ArrayList<>();
    public String lastAccountId;
}
