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
import android.os.Looper;

import com.netease.ntunisdk.ApplicationUniFix;
import com.netease.ntunisdk.unifix.Share;
import com.netease.ntunisdk.unifix.UniFixPatchActivity;
import com.netease.ntunisdk.unifix.util.HttpUtils;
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
import java.util.function.BooleanSupplier;

import stubs.server.LocalServer;
import stubs.server.UniFixServer;

/** The hot update's jobs (S7-J1..J11) from the app's start, with the UniFix server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UniFixStartTest {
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
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("unifix.release");
        LocalServer.start();
    }

    private JSONObject publish() throws Exception {
        return UniFixServer.publish(Files.readAllBytes(new File(app.getPackageResourcePath()).toPath()), 2, "1.0.1",
                UniFixServer.digest("MD5", UniFixServer.CERTIFICATE), UniFixServer.digest("SHA-1", UniFixServer.CERTIFICATE));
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
        File newApk = new File(new File(ufDir, UniFixServer.digest("MD5", release.getString("new_apk_md5").getBytes())),
                release.getString("new_apk_name"));
        assertEquals(release.getString("new_apk_md5"), UniFixServer.digest("MD5", readBytes(newApk)));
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

    /**
     * S7-J9 and S7-J1: the launch after the update's restart loads the published release: its dex,
     * resources, manifest and so files; the game hears of the version change and runs the new version.
     */
    @Test
    public void nextLaunchLoadsTheAppliedPatch() throws Exception {
        System.setProperty("unifix.release", "2:1.0.1");
        // the stand-in publishes the setting's release at its first query, before the app starts
        HttpUtils.post(LocalServer.start() + UniFixServer.QUERY_PATH, "{}");
        String out = Launcher.run(INIT_FINISH, "{\"channel\":\"channel_unifix\",\"methodId\":\"unifixVersionInfo\"}");
        String relaunch = out.substring(out.indexOf("[restart]"));
        assertTrue(out, relaunch.contains("\"changeCode\":1,\"lastTimeVerCode\":1,\"presentVerCode\":2}"));
        assertTrue(out, relaunch.contains("{\"unifix_sdk_version\":\"1.4.6\",\"is_unifix\":1,\"version_code\":2,\"version_name\":\"1.0.1\""));
        assertEquals(1, new JSONObject(read("unifixApkConfig.info")).getInt("is_unifix"));
        JSONObject found = new JSONObject(read("unifixApplication.info"));
        assertTrue(found.toString(), found.getString("unifix_native_library_dir").endsWith("lib/" + android.os.Build.SUPPORTED_ABIS[0]));
        assertEquals(0, found.getInt("application_match_failed"));
    }

    /**
     * S7-J9 gates: a patch signed with another certificate, made for another installed version, or
     * without its config, is not loaded.
     */
    @Test
    public void loaderRefusesAMismatchedOrMissingConfig() throws Exception {
        update();
        JSONObject config = new JSONObject(read("unifixApkConfig.info"));
        String signed = config.getString("sign_md5");
        config.put("sign_md5", UniFixServer.digest("MD5", "another certificate".getBytes(StandardCharsets.UTF_8)));
        Files.write(new File(ufDir, "unifixApkConfig.info").toPath(), config.toString().getBytes());
        nextLaunch();
        assertEquals(1, new JSONObject(read("unifixApplication.info")).getInt("application_match_failed"));

        config.put("sign_md5", signed);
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

    /** S7-J8: the game's tip dialog is shown on the current screen, then its progress dialog with its first progress. */
    @Test
    public void tipDialogIsShown() throws Exception {
        String out = Launcher.run("{\"channel\":\"channel_unifix\",\"methodId\":\"showTipDialog4UniFix\",\"title\":\"Tip\",\"content\":\"Update ready\"}",
                "{\"channel\":\"channel_unifix\",\"methodId\":\"showProgressDialog4UniFix\",\"title\":\"Update\",\"content\":\"Downloading\",\"progress\":42}");
        assertTrue(out, out.contains("[dialog]\n  Tip\n  Update ready\n"));
        assertTrue(out, out.contains("[dialog]\n  Update\n  Downloading\n  42%\n"));
    }

    /**
     * S7-J10: the so-only update downloads the so fix and restarts once; the next launch loads it, and
     * at the launcher's first window focus the running so fix's version is written for the engine.
     */
    @Test
    public void windowFocusRecordsTheRunningSoVersion() throws Exception {
        System.setProperty("unifix.release", "3:1.1.0:so");
        String out = Launcher.run(INIT_FINISH);
        assertEquals(out, out.indexOf("[restart]"), out.lastIndexOf("[restart]"));
        assertTrue(out, out.contains("[screen] com.netease.ntunisdk.unifix.UniFixPatchActivity\n  Update complete, restarting…"));
        JSONObject loaded = new JSONObject(new String(readBytes(new File(app.getDir("so_uf", 0), "unifixApplication.info"))));
        assertTrue(loaded.toString(), loaded.getString("unifix_native_library_dir").endsWith("lib/" + android.os.Build.SUPPORTED_ABIS[0]));
        String record = new String(Files.readAllBytes(new File(app.getDir("uf_data", 0), "unity_project.info").toPath()));
        assertTrue(record, new JSONObject(record).getString("unifix_unity_project_running_version").equals("3"));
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
