/*
 * Runs the launcher with JSON calls on the "uusdk" channel and checks its printed output for the
 * launch marker prop, boosting through UU's deep link, asking UU's content provider which gid it
 * boosts, the install check and the store pages. Tests that need UU present install its package
 * first with Launcher.install. The provider test also registers Games under UU's authority, so the
 * app's query is answered by it.
 */
package com.netease.race;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The UU booster channel (uusdk) from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class UuBoosterTest {
    /**
     * UU's package name: installed by the tests that need UU present, and expected as the package
     * of the VIEW intent and as the id in the store links.
     */
    private static final String UU = "com.netease.uu";

    /**
     * Builds one uusdk call; fields must be empty or start with a comma, e.g. call("boost",
     * ",\"gid\":\"42\"") gives {"channel":"uusdk","methodId":"boost","gid":"42"}.
     */
    private static String call(String methodId, String fields) {
        return "{\"channel\":\"uusdk\",\"methodId\":\"" + methodId + "\"" + fields + "}";
    }

    /** S7-J14: a launch Intent with UU's marker sets IS_LAUNCHED_FROM_UU; one without leaves it 0. */
    @Test
    public void launchFromUuIsRecorded() throws Exception {
        // The same prop read runs before, between and after the two launches, so the output shows
        // the value at each step: 0, still 0 after the plain launch, 1 after the marked one.
        String prop = "{\"call\":\"getPropInt\",\"key\":\"IS_LAUNCHED_FROM_UU\"}";
        String out = Launcher.run(prop, "{\"intent\":{\"component\":\"com.netease.race.MainActivity\"}}", prop,
                "{\"intent\":{\"component\":\"com.netease.race.MainActivity\","
                        + "\"extras\":{\"000000eab0c000a0cebad00e0000000d\":1}}}", prop);
        // The first expected line leaves out its "getPropInt " prefix, so the match holds whatever
        // text precedes it.
        assertTrue(out, out.contains("IS_LAUNCHED_FROM_UU: 0\ngetPropInt IS_LAUNCHED_FROM_UU: 0\n"
                + "getPropInt IS_LAUNCHED_FROM_UU: 1\n"));
    }

    /** S7-J15: with UU installed, boost opens UU's deep link for the gid; without a gid, respCode 2. */
    @Test
    public void boostOpensUuForTheGid() throws Exception {
        Launcher.install(UU);
        // The second boost has no gid, so its answer is expected to be respCode 2.
        String out = Launcher.run(call("boost", ",\"gid\":\"42\""), call("boost", ""));
        assertTrue(out, out.contains("\"boost\":true}\n[intent] action=android.intent.action.VIEW package=com.netease.uu"
                + " data=uu-mobile://accelerate/game?gid=42"));
        assertTrue(out, out.contains("{\"channel\":\"uusdk\",\"methodId\":\"boost\",\"respCode\":2,\"respMsg\":\"gid required\"}"));
    }

    /** S7-J16: UU's content provider tells which gid it boosts. */
    @Test
    public void checkBoostingAsksUusProvider() throws Exception {
        Launcher.install(UU);
        // Registers the provider in the package manager under UU's package and authority, then
        // creates the Games instance that answers queries for it.
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.netease.uu.sdk.provider";
        info.packageName = UU;
        info.name = Games.class.getName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(info);
        Robolectric.buildContentProvider(Games.class).create(info);
        String out = Launcher.run(call("checkBoosting", ",\"gid\":\"42\""), call("checkBoosting", ",\"gid\":\"7\""));
        // Games lists gid 42 as "boosting" and gid 7 as "idle"; the expected checkResult is 0 for
        // the first and 1 for the second.
        assertTrue(out, out.contains("\"gid\":\"42\",\"respCode\":0,\"respMsg\":\"succ\",\"checkResult\":0}"));
        assertTrue(out, out.contains("\"gid\":\"7\",\"respCode\":0,\"respMsg\":\"succ\",\"checkResult\":1}"));
    }

    /** S7-J17 */
    @Test
    public void isUuInstalledAsksThePackageManager() throws Exception {
        Launcher.install(UU);
        String out = Launcher.run(call("isUUInstalled", ""));
        assertTrue(out, out.contains("\"isUUInstalled\":true}"));
    }

    /** S7-J18: Google Play's page of UU (scene 2), or any store's (scene 1). */
    @Test
    public void navigateDownloadUuOpensTheStore() throws Exception {
        // Only the Play Store package is installed: scene 2's intent names it, while scene 1's
        // expected intent has no package and is left to any store.
        Launcher.install("com.android.vending");
        String out = Launcher.run(call("navigateDownloadUU", ",\"scene\":2"), call("navigateDownloadUU", ",\"scene\":1"));
        assertTrue(out, out.contains("[intent] action=android.intent.action.VIEW package=com.android.vending"
                + " data=https://play.google.com/store/apps/details?id=com.netease.uu"));
        assertTrue(out, out.contains("[intent] action=android.intent.action.VIEW package=null"
                + " data=market://details?id=com.netease.uu"));
    }

    /** UU's games table: it boosts gid 42 and not gid 7. */
    public static class Games extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"name", "gid", "pkg", "state"});
            cursor.addRow(new Object[]{"other", "7", "com.example.other", "idle"});
            cursor.addRow(new Object[]{"race", "42", "com.netease.race", "boosting"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * No writes are kept: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
