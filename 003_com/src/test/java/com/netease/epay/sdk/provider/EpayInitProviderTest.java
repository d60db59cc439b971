/*
 * Creates the start-up content provider under Robolectric twice. The first run has a stored
 * privacy consent for another version, the second one for this version. The first run must leave
 * the consent unset, blank the stored entry and keep the fingerprint client unregistered. The
 * second keeps the consent and registers that client once the main thread goes idle.
 */
package com.netease.epay.sdk.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.netease.epay.brick.dfs.DFSClient;
import com.netease.epay.sdk.EpayTestSupport;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S4-J9: the start-up provider, made as the manifest declares it, with and without the privacy consent. */
@RunWith(RobolectricTestRunner.class)
public class EpayInitProviderTest {
    /**
     * The provider and the preferences helper both use this application context, so values written
     * through it are what the provider reads at start-up.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Without this version's consent nothing more runs; with it the fingerprint client registers when idle. */
    @Test
    public void onlyThisVersionsConsentRegistersTheFingerprintClient() {
        SharedPreferencesUtil.writeString(app, "epaysdk_privacy_permissions", "0.9.0|agreed");
        Robolectric.buildContentProvider(EpayInitProvider.class).create();
        EpayTestSupport.settleFor(300);

        assertEquals("com.netease.race", BaseData.appId);
        assertNull(BaseData.privacyPermissions);
        // The mismatched entry is overwritten with an empty string rather than removed, so a read
        // with a null default still returns "".
        assertEquals("", SharedPreferencesUtil.readString(app, "epaysdk_privacy_permissions", null));
        assertFalse(DFSClient.isRegistered());

        SharedPreferencesUtil.writeString(app, "epaysdk_privacy_permissions", "1.0.0|agreed");
        Robolectric.buildContentProvider(EpayInitProvider.class).create();
        EpayTestSupport.settleUntil(DFSClient::isRegistered);

        assertEquals("1.0.0|agreed", BaseData.privacyPermissions);
        assertTrue(DFSClient.isRegistered());
    }
}
