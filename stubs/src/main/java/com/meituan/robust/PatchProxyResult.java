// Stand-in for the hot-patch proxy (Robust): the value a patched method returns in place of its own body.
package com.meituan.robust;

public class PatchProxyResult {
    public Object result;
}
