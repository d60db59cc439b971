package com.netease.mpay.intent;

/**
 * The account server offers to migrate the account: MigrateCenter holds what it offered.
 */
public class MigrateEvent extends LoginEvent {
    public static final int RESULT_MIGRATE = 4;

    @Override
    public int resultCode() {
        return RESULT_MIGRATE;
    }
}
