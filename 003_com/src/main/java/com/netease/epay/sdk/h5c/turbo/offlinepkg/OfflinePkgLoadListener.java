package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import java.util.List;

/** Takes the offline packages that are ready to serve (OfflinePkgUpdateUtil.update). */
public interface OfflinePkgLoadListener {
    /** The installed packages that the server's list keeps as they are. */
    void loadPackages(List<OfflinePkgInfo> pkgInfoList);

    /** A package just downloaded and installed. */
    void loadPackage(OfflinePkgInfo info);
}
