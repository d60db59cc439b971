package com.netease.mpay;

import android.content.Context;

/**
 * The account name's format: a mail address, or a phone number.
 */
public final class AccountFormat {
    private AccountFormat() {
    }

    public static boolean isValid(String account) {
        return account != null && (account.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}") || account.matches("1\\d{10}"));
    }

    /** The template's message for the kind of name (type 1: account, 2: mobile). */
    public static String formatError(Context context, String gameId, int templateRes, int type) {
        String kind = context.getString(type == 2 ? R.string.netease_mpay__kind_mobile : R.string.netease_mpay__kind_account);
        return context.getString(templateRes, kind);
    }
}
