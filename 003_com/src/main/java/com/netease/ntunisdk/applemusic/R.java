package com.netease.ntunisdk.applemusic;

public final class R {
    private R() {} // 阻止实例化
}
