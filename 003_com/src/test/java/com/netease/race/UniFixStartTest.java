package com.netease.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import com.netease.ntunisdk.ApplicationUniFix;
import com.netease.ntunisdk.unifix.Share;
import com.netease.ntunisdk.unifix.UniFixPatchActivity;
import com.netease.ntunisdk.unifix.util.SoFixStatus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import stubs.server.LocalServer;
import stubs.server.UniFixServer;

/** The hot update's jobs (S7-J1..J11) from the app's start, with the UniFix server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UniFixStartTest {
    private static final byte[] CERT = "race release certificate".getBytes(StandardCharsets.UTF_8);
    private static final String INIT_FINISH = "{\"methodId\":\"sdkInitFinish\"}";
    private Application app;
    private File ufDir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ufDir = app.getDir("uf", 0);
        UniFixServer.release = null;
        UniFixServer.reports.clear();
        ShadowProcess.clearKilledProcesses();
        // a new process: no update running from an earlier test
        Share.ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
        SoFixStatus.setFixing(false);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(CERT)};
    }

    @After
    public void tearDown() throws Exception {
        LocalServer.start();
    }

    private static String hex(String algorithm, byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private JSONObject publish() throws Exception {
        return UniFixServer.publish(Files.readAllBytes(new File(app.getPackageResourcePath()).toPath()), 2, "1.0.1",
                hex("MD5", CERT), hex("SHA-1", CERT));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    private String read(String name) {
        return new String(readBytes(new File(ufDir, name)), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** Starts the launcher with the calls and runs the patch screen it opens, as the device does. */
    private UniFixPatchActivity runPatchScreen(MainActivity[] launcher, String... calls) throws Exception {
        launcher[0] = Launcher.start(calls).get();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(UniFixPatchActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(UniFixPatchActivity.class, started[0]).setup().get();
    }

    /** S7-J1: the default update finds the new version, merges its diff, checks and splits it, restarts. */
    private MainActivity update() throws Exception {
        JSONObject release = publish();
        MainActivity[] launcher = new MainActivity[1];
        runPatchScreen(launcher, INIT_FINISH);
        waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
        Launcher.settle();
        File newApk = new File(new File(ufDir, hex("MD5", release.getString("new_apk_md5").getBytes())),
                release.getString("new_apk_name"));
        assertEquals(release.getString("new_apk_md5"), hex("MD5", readBytes(newApk)));
        return launcher[0];
    }

    /** The next launch of the app: the Application's attach hook, which runs the hotfix loader. */
    private void nextLaunch() {
        new ApplicationUniFix(app).handleOnApplicationAttachBaseContext(app, app);
    }

    @Test
    public void defaultUpdateAppliesTheNewVersionAndTellsTheGameInOrder() throws Exception {
        String screen = Launcher.screen(update());
        int start = screen.indexOf("\"methodId\":\"unifix_state_callback\",\"code\":0");
        int success = screen.indexOf("\"methodId\":\"unifix_state_callback\",\"code\":2");
        assertTrue(screen, start > 0 && success > start);
        assertTrue(screen, screen.contains("\"methodId\":\"unifixPatchEvent\",\"result\":true"));
        assertEquals(1, new JSONObject(read("unifixOther.info")).getInt("unifix_status"));
        assertEquals(2, new JSONObject(read("unifixApkConfig.info")).getInt("new_apk_version_code"));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        boolean patchedReported = false;
        for (String[] report : UniFixServer.reports) {
            patchedReported |= report[1].contains("\"unifix_status\":1");
        }
        assertTrue(patchedReported);
    }

    /** S7-J9: the next launch loads the applied patch: its dex, resources, manifest and so files. */
    @Test
    public void nextLaunchLoadsTheAppliedPatch() throws Exception {
        update();
        nextLaunch();
        assertEquals(1, new JSONObject(read("unifixApkConfig.info")).getInt("is_unifix"));
        JSONObject found = new JSONObject(read("unifixApplication.info"));
        assertTrue(found.toString(), found.getString("unifix_native_library_dir").endsWith("lib/" + android.os.Build.SUPPORTED_ABIS[0]));
        assertEquals(0, found.getInt("application_match_failed"));
    }

    /** S7-J9 gates: a patch made for another installed version, or without its config, is not loaded. */
    @Test
    public void loaderRefusesAMismatchedOrMissingConfig() throws Exception {
        update();
        JSONObject config = new JSONObject(read("unifixApkConfig.info"));
        config.put("old_apk_version_code", 7);
        Files.write(new File(ufDir, "unifixApkConfig.info").toPath(), config.toString().getBytes());
        nextLaunch();
        JSONObject found = new JSONObject(read("unifixApplication.info"));
        assertEquals(1, found.getInt("application_match_failed"));
        assertFalse(found.has("unifix_native_library_dir"));

        new File(ufDir, "unifixOther.info").delete();
        config.put("old_apk_version_code", 1);
        Files.write(new File(ufDir, "unifixApkConfig.info").toPath(), config.toString().getBytes());
        nextLaunch();
        assertFalse(new JSONObject(read("unifixApplication.info")).has("unifix_native_library_dir"));
    }

    /**
     * S7-J9 crash guard and S7-J5: after three short launches since the patch, the next launch
     * disables it and records the launch crash, which the game can read.
     */
    @Test
    public void crashGuardDisablesAPatchAfterThreeShortLaunches() throws Exception {
        update();
        File data = app.getDir("uf_data", 0);
        Files.write(new File(data, "launch_time.info").toPath(), String.valueOf(System.currentTimeMillis() + 1000).getBytes());
        File times = new File(app.getFilesDir(), "atr/survive_times");
        times.getParentFile().mkdirs();
        Files.write(times.toPath(), "1200,800,2500".getBytes());
        nextLaunch();
        assertEquals(0, new JSONObject(read("unifixApkConfig.info")).getInt("allow_unifix"));
        assertEquals(3, new JSONObject(read("unifixApplication.info")).getInt("application_match_failed"));

        String screen = Launcher.screen(Launcher.start("{\"channel\":\"channel_unifix\",\"methodId\":\"unifixLaunchCrashInfo\"}").get());
        assertTrue(screen, screen.contains("\"apkCrashInfo\":\"{") && screen.contains("[1200, 800, 2500]"));
    }

    /** S7-J6: the reset marks the rollback; the next launch runs the app's own version and deletes the patch. */
    @Test
    public void resetRollsTheUpdateBackAtTheNextLaunch() throws Exception {
        update();
        String screen = Launcher.screen(Launcher.start("{\"channel\":\"channel_unifix\",\"methodId\":\"unifixReset\"}").get());
        assertTrue(screen, screen.contains("\"methodId\":\"unifixReset\",\"result\":true"));
        nextLaunch();
        waitFor(() -> !new File(ufDir, "unifixApkConfig.info").exists());
    }

    /** S7-J7: the test reset keeps the loader from loading the patch. */
    @Test
    public void testResetStopsTheLoader() throws Exception {
        update();
        String screen = Launcher.screen(Launcher.start("{\"channel\":\"channel_unifix\",\"methodId\":\"unifixReset4Test\"}").get());
        assertTrue(screen, screen.contains("\"methodId\":\"unifixReset4Test\",\"result\":true"));
        nextLaunch();
        assertFalse(new JSONObject(read("unifixApplication.info")).has("unifix_native_library_dir"));
    }

    /** The diff's md5 does not match: both reports go out and the player may retry or skip. */
    @Test
    public void damagedDiffOffersRetryAndSkipEndsTheUpdate() throws Exception {
        publish().put("diff_md5", "00000000000000000000000000000000");
        MainActivity[] launcher = new MainActivity[1];
        UniFixPatchActivity patch = runPatchScreen(launcher, INIT_FINISH);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Launcher.settle();
        assertTrue(patch.isFinishing());
        String screen = Launcher.screen(launcher[0]);
        assertTrue(screen, screen.contains("\"methodId\":\"unifix_state_callback\",\"code\":1"));
        String reports = UniFixServer.reports.toString();
        boolean four = false;
        boolean seven = false;
        for (String[] report : UniFixServer.reports) {
            four |= report[1].contains("\"unifix_status\":4");
            seven |= report[1].contains("\"unifix_status\":7");
        }
        assertTrue(reports, four && seven);
        assertFalse(new File(ufDir, "unifixApkConfig.info").exists());
    }

    /** Server down: the default update ends with its error, and nothing opens. */
    @Test
    public void serverDownEndsTheDefaultUpdate() throws Exception {
        System.setProperty(LocalServer.SERVER_PROPERTY, "http://127.0.0.1:1");
        MainActivity launcher = Launcher.start(INIT_FINISH).get();
        waitFor(() -> Launcher.screen(launcher).contains("unifix_state_callback"));
        assertTrue(Launcher.screen(launcher), Launcher.screen(launcher).contains("\"code\":1,\"errMsg\":\"query update failed\""));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /**
     * S7-J2 and S7-J3: the game switches to custom update through its prop, reads the prop back,
     * and a failed custom update comes back with its tag.
     */
    @Test
    public void customUpdateAnswersWithItsTag() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Launcher.start(INIT_FINISH,
                "{\"channel\":\"channel_unifix\",\"methodId\":\"unifixSetProp\",\"unifix_key\":\"is_unifix_default_update\",\"unifix_val\":0}",
                "{\"channel\":\"channel_unifix\",\"methodId\":\"unifixGetProp\",\"unifix_key\":\"is_unifix_default_update\"}",
                "{\"channel\":\"channel_unifix\",\"methodId\":\"unifixGetProp\"}");
        MainActivity launcher = controller.get();
        waitFor(() -> Launcher.screen(launcher).contains("unifix_state_callback"));
        String screen = Launcher.screen(launcher);
        assertTrue(screen, screen.contains("\"unifix_key\":\"is_unifix_default_update\",\"unifix_val\":0}"));
        assertTrue(screen, screen.contains("\"errMsg\":\"unifix_key is null\""));
        System.setProperty(LocalServer.SERVER_PROPERTY, "http://127.0.0.1:1");
        controller.newIntent(new Intent().putExtra(MainActivity.EXTRA_CALLS, new String[]{
                "{\"channel\":\"channel_unifix\",\"methodId\":\"unifixCustomUpdate\",\"tag\":\"t1\"}"}));
        waitFor(() -> Launcher.screen(launcher).contains("\"code\":3"));
        assertTrue(Launcher.screen(launcher), Launcher.screen(launcher).contains("\"code\":3,\"tag\":\"t1\",\"errMsg\":\"query update failed\""));
    }

    /** S7-J4: the game reads the running version. */
    @Test
    public void versionInfoTellsTheRunningVersion() throws Exception {
        String screen = Launcher.screen(Launcher.start("{\"channel\":\"channel_unifix\",\"methodId\":\"unifixVersionInfo\"}").get());
        assertTrue(screen, screen.contains("\"unifix_version_info_json\":{\"unifix_sdk_version\":\"1.4.6\",\"is_unifix\":0,"
                + "\"version_code\":1,\"version_name\":\"1.0.0\""));
    }

    /** S7-J8: the game's tip dialog is shown on the current screen. */
    @Test
    public void tipDialogIsShown() throws Exception {
        String out = Launcher.run("{\"channel\":\"channel_unifix\",\"methodId\":\"showTipDialog4UniFix\",\"title\":\"Tip\",\"content\":\"Update ready\"}");
        assertTrue(out, out.contains("[dialog]\n  Tip\n  Update ready\n"));
    }

    /** S7-J10: at the first window focus the running so fix's version is written for the engine. */
    @Test
    public void windowFocusRecordsTheRunningSoVersion() throws Exception {
        File soInfo = new File(app.getDir("so_uf", 0), "unifixSoConfig.info");
        Files.write(soInfo.toPath(), "{\"so_fix_flag\":1,\"so_version_code\":5}".getBytes());
        Launcher.start().windowFocusChanged(true);
        String record = new String(Files.readAllBytes(new File(app.getDir("uf_data", 0), "unity_project.info").toPath()));
        assertTrue(record, new JSONObject(record).getString("unifix_unity_project_running_version").equals("5"));
    }

    /** S7-J11: the launch report goes out once; answered 200, it is not sent again within a day. */
    @Test
    public void launchReportIsSentOncePerDay() throws Exception {
        Launcher.start();
        waitFor(() -> new File(ufDir, "reported").exists());
        Launcher.start();
        Launcher.settle();
        int launchReports = 0;
        for (String[] report : UniFixServer.reports) {
            launchReports += report[0].equals(UniFixServer.REPORT_PATH) ? 1 : 0;
        }
        assertEquals(1, launchReports);
        assertNotNull(new JSONObject(read("reported")).getJSONObject("reported_content"));
    }
}
