/*
 * Holds one process-wide migrate offer and its token; set replaces both together, and clear goes
 * back to an empty MigrateInfo with no token.
 */
package com.netease.mpay.login;

import com.netease.mpay.server.migrate.MigrateInfo;

/**
 * The account server's last offer to migrate an account, and the token that takes it.
 */
public final class MigrateCenter {
    private static final MigrateCenter INSTANCE = new MigrateCenter();
    private MigrateInfo migrateInfo = new MigrateInfo();
    private String migrateToken;

    private MigrateCenter() {
    }

    public static MigrateCenter getInstance() {
        return INSTANCE;
    }

    /**
     * Both fields are written under the object's lock, the same lock that the getters and clear
     * take.
     */
    public synchronized void set(MigrateInfo info, String token) {
        migrateInfo = info;
        migrateToken = token;
    }

    public synchronized MigrateInfo getMigrateInfo() {
        return migrateInfo;
    }

    public synchronized String getMigrateToken() {
        return migrateToken;
    }

    /**
     * set is called while this lock is already held; Java locks are reentrant, so this does not
     * block.
     */
    public synchronized void clear() {
        set(new MigrateInfo(), null);
    }
}
