/*
 * Holds this app's custom permission name as a nested string constant.
 */
package com.netease.race;

public final class Manifest {
    public static final class permission {
        public static final String ngpush = "com.netease.race.permission.ngpush";
    }
}
