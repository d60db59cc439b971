package com.netease.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.apple.android.music.ntunisdk.api.AppleMusicManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.TimeZone;

/** The music channel (applemusic) from the app's start: its jobs (S8-J20 ... J26). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceMediaSessions.LiveMediaController.class)
public class MusicChannelTest {
    private static final String INIT = music("\"methodId\":\"initAppleMusic\",\"authToken\":\"dev-token\"");
    private static final String INFO = music("\"methodId\":\"musicCurrentInfo\"");
    private static final String PLAY = control("play", ",\"items\":[\"1001\",\"1002\"]");

    private static String music(String fields) {
        return "{\"channel\":\"applemusic\"," + fields + "}";
    }

    private static String control(String control, String fields) {
        return music("\"methodId\":\"playerControl\",\"control\":\"" + control + "\"" + fields);
    }

    /** The first line after the line holding marker that holds what; as JSON. */
    private static JSONObject after(String out, String marker, String what) throws Exception {
        int from = out.indexOf(marker);
        assertTrue(out, from >= 0);
        int at = out.indexOf(what, out.indexOf('\n', from));
        assertTrue(out, at >= 0);
        int start = out.lastIndexOf('\n', at) + 1;
        return new JSONObject(out.substring(start, out.indexOf('\n', at)));
    }

    /** The manager is the process's singleton: each run starts with a new one, as a new process does. */
    @Before
    public void newManager() throws Exception {
        Field instance = AppleMusicManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** S8-J20: the channel is made from the config and inits; after a stop and a restart it plays. */
    @Test
    public void channelStartsAndComesBackAfterAStop() throws Exception {
        ActivityController<MainActivity> launcher = Launcher.start(INIT, music("\"methodId\":\"noSuchMethod\""));
        launcher.pause().stop().restart().start().resume();
        launcher.newIntent(new Intent().putExtra(MainActivity.EXTRA_CALLS, new String[]{PLAY}));
        Launcher.settle();
        String out = Launcher.screen(launcher.get());
        assertTrue(out, out.contains("\"methodId\":\"noSuchMethod\",\"errorCode\":1,\"errorMsg\":\"methodId not exist\","
                + "\"respCode\":1,\"respMsg\":\"methodId not exist\""));
        assertEquals(out, 1, out.split("\"state\":\"playing\"", -1).length - 1);
    }

    /** S8-J21: the developer token is taken and the player connected; without one, param error. */
    @Test
    public void initTakesTheDeveloperTokenAndConnects() throws Exception {
        String out = Launcher.run(music("\"methodId\":\"initAppleMusic\""), INIT, INFO);
        assertEquals(2, after(out, "host init finished", "initAppleMusic").getInt("respCode"));
        assertEquals(0, after(out, "\"respCode\":2", "initAppleMusic").getInt("respCode"));
        assertEquals("stopped", after(out, "\"authToken\":\"dev-token\"", "musicCurrentInfo").getString("state"));
    }

    /** S8-J22: the sign-in screen returns the Music-User-Token; without a developer token it fails. */
    @Test
    public void linkSignsInOnTheSignInScreen() throws Exception {
        String link = music("\"methodId\":\"linkToAppleMusic\"");
        String out = Launcher.run(link, INIT, link);
        assertTrue(out, out.contains("[screen] com.apple.android.sdk.authentication.SignInActivity"));
        JSONObject failed = after(out, "host init finished", "linkToAppleMusic");
        assertEquals(1, failed.getInt("errorCode"));
        assertEquals("Error getting token: DEVELOPER_TOKEN_MISSING", failed.getString("errorMsg"));
        JSONObject linked = after(out, "\"authToken\":\"dev-token\",\"errorCode\":0", "linkToAppleMusic");
        assertEquals(0, linked.getInt("errorCode"));
        assertEquals("dev-token", linked.getString("authToken"));
        assertFalse(linked.getString("musicToken").isEmpty());
    }

    /** S8-J23: play two items, next, seek, pause, set the mode: each shows in musicCurrentInfo. */
    @Test
    public void playerControlIsReflectedInCurrentInfo() throws Exception {
        String out = Launcher.run(INIT, PLAY, control("next", ""), INFO,
                control("seek", ",\"time\":20000"), INFO, control("pause", ""), INFO, control("setMode", ",\"mode\":\"shuffle\""), INFO);
        JSONObject first = after(out, "\"items\":[\"1001\",\"1002\"]", "musicCurrentInfo");
        assertEquals("1001", first.getString("itemID"));
        assertEquals("playing", first.getString("state"));
        assertEquals("1002", after(out, "\"control\":\"next\"", "musicCurrentInfo").getString("itemID"));
        assertEquals("00:20", after(out, "\"control\":\"seek\"", "musicCurrentInfo").getString("timeFormat"));
        JSONObject paused = after(out, "\"control\":\"pause\"", "musicCurrentInfo");
        assertEquals("paused", paused.getString("state"));
        assertEquals(0, paused.getInt("rate"));
        assertEquals("shuffle", after(out, "\"mode\":\"shuffle\",\"errorCode\"", "musicCurrentInfo").getString("mode"));
    }

    /** S8-J23: while it plays, the player shows its notification, with the music bridge's resources. */
    @Test
    public void playingShowsTheNotification() throws Exception {
        Launcher.run(INIT, PLAY);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Morning Lap", shadowOf(notification).getContentTitle().toString());
        assertEquals(com.apple.android.music.ntunisdk.R.drawable.ic_notification_status, notification.getSmallIcon().getResId());
        assertEquals("Pause", notification.actions[1].title.toString());
        assertEquals("Music playback", manager.getNotificationChannel(notification.getChannelId()).getName().toString());
    }

    /** S8-J23: "next" puts the items after the current one, "append" at the end of the queue. */
    @Test
    public void playModesInsertIntoTheQueue() throws Exception {
        String out = Launcher.run(INIT, PLAY, control("play", ",\"items\":[\"1003\"],\"playMode\":\"next\""),
                control("play", ",\"items\":[\"1004\"],\"playMode\":\"append\""), music("\"methodId\":\"musicQueueItems\""));
        String queue = after(out, "\"playMode\":\"append\"", "queueItems").getJSONArray("queueItems").toString();
        assertTrue(queue, queue.matches(".*1001.*1003.*1002.*1004.*"));
    }

    /** S8-J24: a web API call reaches the music service with the tokens and replies what it served. */
    @Test
    public void requestRepliesTheServiceJson() throws Exception {
        String get = music("\"methodId\":\"request\",\"type\":\"GET\",\"url\":\"https://api.music.example/v1/catalog/us/songs?ids=1001\"");
        String out = Launcher.run(get, INIT, get, music("\"methodId\":\"request\",\"type\":\"GET\""));
        assertEquals(1, after(out, "host init finished", "\"methodId\":\"request\"").getInt("errorCode"));
        JSONObject reply = after(out, "\"authToken\":\"dev-token\"", "\"methodId\":\"request\"");
        assertEquals(0, reply.getInt("errorCode"));
        assertEquals("Morning Lap", reply.getJSONObject("result").getJSONArray("data").getJSONObject(0)
                .getJSONObject("attributes").getString("name"));
        assertEquals(2, after(out, "\"result\":{\"data\"", "\"methodId\":\"request\"").getInt("respCode"));
    }

    /** S8-J25: now playing (elapsed mm:ss in any zone), the queue, and a playback error as an event. */
    @Test
    public void currentInfoQueueAndPlaybackError() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        String out;
        try {
            out = Launcher.run(INIT, PLAY, music("\"methodId\":\"musicQueueItems\""), control("play", ",\"items\":[\"9999\"]"));
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals("03:05", after(out, "\"items\":[\"1001\",\"1002\"]", "musicCurrentInfo").getString("durationFormat"));
        JSONObject queue = after(out, "\"items\":[\"1001\",\"1002\"]", "queueItems");
        assertEquals(2, queue.getJSONArray("queueItems").length());
        assertEquals("03:32", queue.getJSONArray("queueItems").getJSONObject(1).getString("durationFormat"));
        JSONObject error = after(out, "\"items\":[\"9999\"]", "onPlaybackError");
        assertEquals(1, error.getInt("errorCode"));
        assertTrue(error.getString("errorMsg"), error.getString("errorMsg").contains("FileNotFoundException"));
    }

    /** S8-J25: after the game's activity is destroyed and made again, a playback error still reaches the game. */
    @Test
    public void playbackErrorAfterTheActivityIsMadeAgain() throws Exception {
        Launcher.start(INIT).pause().stop().destroy();
        String out = Launcher.run(INIT, control("play", ",\"items\":[\"9999\"]"));
        assertEquals(1, after(out, "\"items\":[\"9999\"]", "onPlaybackError").getInt("errorCode"));
    }

    /** S8-J26: the licence session gives this device no token, so only an item's preview plays. */
    @Test
    public void unlicensedItemsPlayTheirPreviewOnly() throws Exception {
        String out = Launcher.run(INIT, PLAY, control("seek", ",\"time\":60000"), INFO);
        JSONObject info = after(out, "\"control\":\"seek\"", "musicCurrentInfo");
        assertEquals("1002", info.getString("itemID"));
        assertEquals("00:00", info.getString("timeFormat"));
    }
}
