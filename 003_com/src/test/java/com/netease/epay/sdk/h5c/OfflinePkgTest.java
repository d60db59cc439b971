/*
 * Tests that the offline packages for H5C pages are downloaded, checked, unpacked and upgraded
 * when the wallet registers, under Robolectric. Stub servers supply the package check answer and
 * the package bytes. Each test then waits until files appear under the app's files directory in
 * the "nep_ofps" tree. The helper serve replaces the check answer with one package, and md5 gives
 * the digest that answer must quote. The tests share the stub servers, so tearDown clears the
 * router and runs EpayWalletServer.register() again after any serve.
 */
package com.netease.epay.sdk.h5c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.epay.sdk.EpayPages;
import com.netease.epay.sdk.EpayTestSupport;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.turbo.offlinepkg.OfflinePkgInfo;
import com.netease.epay.sdk.wallet.ui.WalletBankCardHomeActivity;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import io.sigpipe.jbsdiff.Diff;
import stubs.server.EpayServer;
import stubs.server.EpayWalletServer;
import stubs.server.LocalServer;

/** S6-J2: the offline packages of the H5C pages, checked and installed when the device registers. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePkgTest {
    /**
     * Root of the install tree; installed() resolves every checked path below it, under
     * "nep_ofps".
     */
    private final File files = RuntimeEnvironment.getApplication().getFilesDir();
    /**
     * Counts requests for the bad package URL. JUnit makes a fresh instance for each test, so it
     * starts at 0 every time.
     */
    private int downloads;

    @After
    public void tearDown() {
        ControllerRouter.clear();
        EpayWalletServer.register();
    }

    /**
     * Lowercase hex MD5 with two digits per byte through "%02x", so the 16 digest bytes give 32
     * characters. It must match what the client computes on the patch, or the patch is refused.
     */
    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The server's check answers this one package. */
    private static void serve(JSONObject pkg) {
        // The answer nests "result" as a JSON string built with toString, not as an object. Its
        // packageList holds only the given package, so no other package is offered while this
        // handler is set.
        EpayServer.handle("offline_package_check_update.htm", request -> new JSONObject().put("retcode", "000000")
                .put("result", new JSONObject().put("enableSwitch", "Y").put("packageList", new JSONArray().put(pkg)).toString())
                .toString());
    }

    private File installed(String path) {
        return new File(files, "nep_ofps/" + path);
    }

    @Test
    public void registrationDownloadsThePackageAndRefusesItsSignature() throws Exception {
        new EpayPages().route("wallet", "{\"channel\":2}");
        // The test waits on the unpacked file rather than a fixed time, because the download
        // finishes only while the test settles.
        EpayTestSupport.settleUntil(installed("sources/card/index.html")::exists);
        assertTrue(installed("sources/card/manifest.json").exists());
        // The download stays in "origin" as a tar named by package name and version ("card" and
        // 1), and no zip is left there.
        assertTrue(installed("origin/card_1.tar").exists());
        assertFalse(installed("origin/card_1.zip").exists());

        EpayPages.open(WalletBankCardHomeActivity.class);
        // Settling gives the opened page time to run its own package work before the state is
        // checked.
        EpayTestSupport.settleFor(300);
        assertTrue(BaseData.sCfgData.h5cOfflinePkgConfig.gray);
        assertTrue(OfflinePkgInfo.queryAll().isEmpty());
        assertNull(BaseData.h5cWebTurbo.interceptRequest("card", "https://wallet.example/card/"));
    }

    @Test
    public void packageWhoseMd5DiffersIsTriedTwiceThenSkipped() throws Exception {
        // The body can never hash to the quoted md5 "00", so every download fails the check. Each
        // request is counted.
        LocalServer.handle("/h5c/pkg/bad_1.zip", (method, query, body) -> {
            downloads++;
            return "not the package";
        });
        // Version 1 of a package named "bad", served from the local server at the path handled
        // above.
        serve(new JSONObject().put("enableSwitch", "Y").put("packageId", "h5c_bad").put("packageName", "bad")
                .put("version", 1).put("url", System.getProperty(LocalServer.SERVER_PROPERTY) + "/h5c/pkg/bad_1.zip").put("md5", "00"));
        new EpayPages().route("wallet", "{\"channel\":2}");
        // The test waits for the second try, then settles another 300 ms so a third request would
        // show in the count.
        EpayTestSupport.settleUntil(() -> downloads == 2);
        EpayTestSupport.settleFor(300);
        assertEquals(2, downloads);
        // A package that fails the check is never unpacked.
        assertFalse(installed("sources/bad").exists());
    }

    @Test
    public void newVersionComesAsABsdiffPatchOfTheKeptPackage() throws Exception {
        new EpayPages().route("wallet", "{\"channel\":2}");
        EpayTestSupport.settleUntil(installed("sources/card/index.html")::exists);
        WalletBankCardHomeActivity home = EpayPages.open(WalletBankCardHomeActivity.class).get();
        EpayTestSupport.settleFor(300);
        String server = System.getProperty(LocalServer.SERVER_PROPERTY);
        // Stores version 1 as the installed record. The version-2 answer is then an upgrade over
        // the kept card_1.tar.
        OfflinePkgInfo v1 = new OfflinePkgInfo();
        v1.id = "h5c_card";
        v1.name = "card";
        v1.version = 1;
        v1.url = server + EpayWalletServer.PACKAGE_PATH;
        v1.md5 = "kept";
        OfflinePkgInfo.save(v1);

        ByteArrayOutputStream tar = new ByteArrayOutputStream();
        byte[] page = "<html>v2</html>".getBytes(StandardCharsets.UTF_8);
        // try-with-resources closes the stream, which finishes the archive before the test reads
        // tar.toByteArray().
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(tar)) {
            TarArchiveEntry entry = new TarArchiveEntry("index.html");
            // A tar entry's size must be set before its bytes are written. closeArchiveEntry fails
            // if the bytes written differ from the size.
            entry.setSize(page.length);
            out.putArchiveEntry(entry);
            out.write(page);
            out.closeArchiveEntry();
        }
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // The patch turns the kept version-1 tar into the new tar, which holds index.html and no
        // other entry.
        Diff.diff(Files.readAllBytes(installed("origin/card_1.tar").toPath()), tar.toByteArray(), patch);
        LocalServer.file("/h5c/pkg/card_2.patch", patch.toByteArray());
        serve(new JSONObject().put("enableSwitch", "Y").put("packageId", "h5c_card").put("packageName", "card")
                .put("version", 2).put("url", server + "/h5c/pkg/card_2.zip").put("md5", "unused")
                .put("patchUrl", server + "/h5c/pkg/card_2.patch").put("patchMd5", md5(patch.toByteArray())));

        // Starts the package check again from the open page, so the new answer is fetched.
        BaseData.h5cWebTurbo.initOfflinePkg(home);
        EpayTestSupport.settleUntil(installed("origin/card_2.tar")::exists);
        // The new tar may exist before unpacking and cleanup end, so the test settles another 200
        // ms.
        EpayTestSupport.settleFor(200);
        assertEquals("<html>v2</html>", new String(Files.readAllBytes(installed("sources/card/index.html").toPath()), StandardCharsets.UTF_8));
        // The new tar has no manifest.json, so the stale file is removed from sources. The old tar
        // goes as well.
        assertFalse(installed("sources/card/manifest.json").exists());
        assertFalse(installed("origin/card_1.tar").exists());
    }
}
