// Stand-in for the hot-patch proxy (Robust). No patch is installed, so proxy(...) answers null for every
// method and each caller runs its own body.
package com.meituan.robust;

public final class PatchProxy {
    private PatchProxy() {
    }

    /**
     * Asks whether a patch replaces the method named by methodId.
     *
     * @return the patch's result, or null when the method's own body must run (always, as no patch is installed)
     */
    public static PatchProxyResult proxy(Object[] args, Object thiz, ChangeQuickRedirect redirect, boolean isStatic,
                                         String methodId) {
        return null;
    }
}
