// Stand-in for the hot-patch proxy (Robust): the redirect a patch would install on a class. No patch is ever
// installed here, so every class's changeQuickRedirect stays null.
package com.meituan.robust;

public interface ChangeQuickRedirect {
}
