package com.netease.ntunisdk.unifix_hotfix_library;

import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;

/**
 * The class loader that holds the patch's classes. Stand-in for the runtime part: the patch dex is
 * not put into ART's class path here (see DexPatcher), so this is the app's own class loader.
 */
public final class SystemClassLoaderAdder {
    private static volatile ClassLoader mCLoader;

    private SystemClassLoaderAdder() {
    }

    static void setmCLoader(ClassLoader loader) {
        mCLoader = loader;
    }

    public static ClassLoader getmCLoader() {
        return mCLoader != null ? mCLoader : SystemClassLoaderAdder.class.getClassLoader();
    }

    /** Takes the patch dex out of the loader's class path again (nothing was put in here). */
    public static void uninstallPatchDex(ClassLoader loader) throws Throwable {
        LogUtil.w("SystemClassLoaderAdder", "uninstallPatchDex from " + loader);
        mCLoader = null;
    }
}
