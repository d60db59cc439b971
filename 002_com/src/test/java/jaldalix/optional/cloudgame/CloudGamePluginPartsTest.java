/*
 * Robolectric tests that drive the cloud-game plug-in's pieces directly: its dismissable popup,
 * the channel API and sdk over a stub socket server, the retry policy, config serialisation, the
 * game entry's stop, and the page launcher. Callbacks write into the shared events list, and the
 * test thread waits on it with await. Callbacks that are posted to the main looper run only when
 * await or the test idles that looper. Each test builds its own objects, and the socket tests
 * start the local server first.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;

import com.bytedance.common.wschannel.event.ConnectionState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.CloudGameServer;
import stubs.server.LocalServer;

/** The plug-in's parts that nothing in the app reaches yet (S3-J12, J14, J15, J16). */
@RunWith(RobolectricTestRunner.class)
public class CloudGamePluginPartsTest {
    /**
     * Callbacks may append from threads other than the test's, so a copy-on-write list lets await
     * read it while they add to it. Each test instance gets a fresh list, so the size checks count
     * only that test's events.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Polls the condition until it holds and fails with "timed out" once 10,000 ms have passed.
     * Each miss drains the paused main looper, because posted callbacks run only then, and sleeps
     * 5 ms so socket threads can make progress. An interrupt is turned into an AssertionError
     * rather than being swallowed.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Every field is fixed except the channel id, so each test can use its own channel (7, 9, 3).
     * The single URL is the stub server's address, read from its system property, with "/ws/v2"
     * appended.
     */
    private static ChannelConfig frontierChannel(int channelId) {
        return new ChannelConfig.Builder().setChannelId(channelId).setAppId(520810).setFpid(1031).setAppKey("key")
                .setDeviceId("7300000000000001").setInstallId("1").setAppVersion(1).setPlatform(0)
                .setExtra("{\"sdk\":\"race\"}")
                .setHeaders(Collections.singletonMap("x-app", "race"))
                .setUrls(Collections.singletonList(System.getProperty(CloudGameServer.WS_SERVER_PROPERTY) + "/ws/v2"))
                .build();
    }

    // S3-J12: the mini-APK tips popup closes by its close button or Back only
    @Test
    public void miniApkTipsPopupClosesByButtonOrBack() {
        // setup() drives the activity through create, start and resume, so it has a window to show
        // the popup on.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DismissablePopup popup = new DismissablePopup(activity, "com.ss.android.ugc.aweme");
        popup.show(activity);
        assertTrue(popup.isShowing());
        // Closing by the close image, the first of the two allowed ways.
        popup.getContentView().findViewById(jaldalix.plugin.cloudgame.R.id.miniapk_tips_img_close).performClick();
        assertFalse(popup.isShowing());
        popup.show(activity);
        // Lets the second show settle; the content view must then take focus, or the Back key
        // below would reach no view.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.getContentView().requestFocus());
        popup.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(popup.isShowing());
    }

    // S3-J14: the app's channel over the frontier: opened by its app info, a payload out, the answer to its client
    @Test
    public void wsChannelApiSendsOverTheFrontierAndDispatchesByChannel() throws Exception {
        // The frontier URL in frontierChannel points at this local server, so it must be running
        // before any connect.
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The client for channel 7 is registered before connecting, so it sees the state changes
        // and the answer. A message records its channel and whether the payload contains
        // "inst":"ack", so "message 7 true" means an ack came back on channel 7.
        ChannelManager.register(7, new StreamClient() {
            @Override
            public void onReceiveMessage(WsMessage message) {
                events.add("message " + message.getChannelId() + " "
                        + new String(message.getPayload(), StandardCharsets.UTF_8).contains("\"inst\":\"ack\""));
            }

            @Override
            public void onReceiveConnectEvent(ConnectEvent connectEvent, JSONObject extra) {
            }

            @Override
            public void onConnectionStateChanged(ConnectionState connectionState) {
                events.add(connectionState.name());
            }

            @Override
            public void onMessageSendResult(WsMessage message, boolean success) {
                events.add("sent " + success);
            }
        });
        WsChannelApi api = new WsChannelApiImpl();
        // Sending the app info is what opens the connection; the test waits for CONNECTED before
        // sending anything.
        api.sendAppInfo(app, new WsAppInfo(frontierChannel(7)));
        await(() -> events.contains("CONNECTED"));
        String frame = new JSONObject().put("event", "open").put("inst", "check_token").put("seq", "w-1")
                .put("comm_param", new JSONObject().put("token", "pod-session-token")).toString();
        // The payload names channel 7, the id the client above is registered under, which is how
        // the answer is expected to reach it.
        api.sendPayload(app, new Payload(7, 20261, 1, "json", frame.getBytes(StandardCharsets.UTF_8)));
        await(() -> events.contains("message 7 true"));
        // the send's result comes on its own post, not necessarily before the answer
        await(() -> events.contains("sent true"));
    }

    // S3-J14: the sdk's delegate follows its socket: connected, idle once closed, and a message reconnects it
    @Test
    public void wsChannelSdkSwitchesDelegatesAndReconnects() throws Exception {
        LocalServer.start();
        // Collects each state the sdk reports through its host; the test expects CONNECTED exactly
        // once, as the state it leaves on onStop.
        List<ChannelState> left = new CopyOnWriteArrayList<>();
        WsChannelSdk sdk = new WsChannelSdk(new ChannelHost() {
            @Override
            public ChannelInfo getChannelInfo() {
                return frontierChannel(9);
            }

            @Override
            public void reportState(ChannelState state) {
                left.add(state);
            }
        });
        sdk.connect(new ConnectCallback() {
            @Override
            public void onSuccess() {
                events.add("connected");
            }

            @Override
            public void onFailure() {
                events.add("failed");
            }
        }, new Handler(Looper.getMainLooper()));
        await(() -> events.contains("connected"));
        assertEquals(ChannelState.CONNECTED, sdk.getState());
        sdk.onStop();
        await(() -> sdk.getState() == ChannelState.IDLE);
        assertEquals(Collections.singletonList(ChannelState.CONNECTED), left);
        // A message while idle is expected to reconnect. idleFor advances the looper clock by
        // BASE_DELAY so the first retry delay elapses, and a second "connected" makes events hold
        // two entries.
        sdk.onMessage(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DefaultRetryPolicy.BASE_DELAY));
        await(() -> events.size() == 2);
        assertEquals(ChannelState.CONNECTED, sdk.getState());
        // Stops again so the socket does not outlive the test.
        sdk.onStop();
    }

    // S3-J14: at most four retries, with a doubling delay, until a reset
    @Test
    public void retryTimesPolicyStopsAfterFourRetries() {
        // Five calls in a row: the delay starts at 1000 and doubles (1000, 2000, 4000, 8000), and
        // the fifth call returns -1 to signal no further retry.
        RetryTimesPolicy policy = new RetryTimesPolicy(RuntimeEnvironment.getApplication());
        long[] delays = new long[5];
        for (int i = 0; i < delays.length; i++) {
            delays[i] = policy.nextDelay(null);
        }
        assertEquals("[1000, 2000, 4000, 8000, -1]", java.util.Arrays.toString(delays));
        // After reset the first delay is 1000 again.
        policy.reset();
        assertEquals(1000, policy.nextRetryDelay());
    }

    // S3-J14: a channel config keeps its fields through JSON and through a Parcel
    @Test
    public void channelConfigRoundTrips() throws Exception {
        ChannelConfig config = frontierChannel(3);
        // Equality here relies on ChannelConfig's equals, so a field dropped by toJson or fromJson
        // fails the test.
        assertEquals(config, new ChannelConfig.Builder().fromJson(config.toJson()));
        Parcel parcel = Parcel.obtain();
        new WsAppInfo(config).writeToParcel(parcel, 0);
        // Rewinds to the start; without this the read would begin where the write ended.
        parcel.setDataPosition(0);
        assertEquals(config, WsAppInfo.CREATOR.createFromParcel(parcel).getConfig());
        parcel.recycle();
    }

    // S3-J15: abort ends the game's process and removes its cache and file; stop(false) only ends the process
    @Test
    public void cloudGameEntryAbortRemovesItsFiles() throws Exception {
        // Builds a temp tree: cache/sub/c.bin, which is nested so removal must be recursive, and
        // game.apk beside it.
        File dir = Files.createTempDirectory("cloudgame").toFile();
        File cache = new File(dir, "cache/sub");
        assertTrue(cache.mkdirs());
        assertTrue(new File(cache, "c.bin").createNewFile());
        File game = new File(dir, "game.apk");
        assertTrue(game.createNewFile());
        // The shutdown runnable records each time the game's process is ended. The cache path
        // given is dir/cache, the parent of sub.
        CloudGameEntry entry = new CloudGameEntry(new CloudGameConfig(), () -> events.add("shutdown"), "race", "k",
                new File(dir, "cache").getPath(), false, game.getPath());
        entry.stop(false);
        assertTrue(game.exists() && cache.exists());
        entry.stop(true);
        // Two events show that both stop calls ran the shutdown, while only stop(true) deleted the
        // cache tree and the game file.
        assertEquals(2, events.size());
        assertFalse(new File(dir, "cache").exists());
        assertFalse(game.exists());
    }

    // S3-J16: the plug-in launcher opens the plug-in page with its extras; an unknown page is dropped
    @Test
    public void pluginLauncherOpensThePage() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle();
        extras.putString("url", "https://example.org/agreement");
        // The launcher is expected to start exactly the named class with the given extras copied
        // onto the intent.
        PluginLauncher.start(app, "com.bytedance.cloudplay.gamesdk.impl.dialog.WebViewActivity", extras);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.bytedance.cloudplay.gamesdk.impl.dialog.WebViewActivity", started.getComponent().getClassName());
        assertEquals("https://example.org/agreement", started.getStringExtra("url"));
        // A class name that does not exist must start nothing, so no further started activity is
        // queued.
        PluginLauncher.start(app, "jaldalix.optional.cloudgame.NoSuchPage", extras);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
