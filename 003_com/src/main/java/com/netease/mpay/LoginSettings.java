package com.netease.mpay;

import com.netease.mpay.data.platform.Platforms;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Login rules that hold for every page.
 */
public final class LoginSettings {
    /** The platforms a user ticket can be had for. */
    public static final Set<Integer> USER_TICKET_PLATFORMS =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList(Platforms.ACCOUNT, Platforms.MOBILE)));
    /** The platforms that can confirm a QR code login on another device. */
    public static final Set<Integer> SCAN_CODE_PLATFORMS =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList(Platforms.ACCOUNT, Platforms.MOBILE, Platforms.MOBILE2)));

    private LoginSettings() {
    }

    /** A token that another login of the game shares: its state goes onto the account that logs in. */
    public static final class TokenReuse {
        private static boolean active;
        private static int tokenState;

        private TokenReuse() {
        }

        public static boolean isActive() {
            return active;
        }

        public static int getTokenState() {
            return tokenState;
        }
    }
}
