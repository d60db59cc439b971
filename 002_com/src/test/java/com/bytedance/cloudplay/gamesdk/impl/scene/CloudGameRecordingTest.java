/*
 * Tests live recording and highlight publishing through the `CloudGameHostAccess` rule. The class
 * sits in the scene implementation's package, where `RecordingSceneImpl` resolves without an
 * import. `recording()` inits the host and turns each recording callback into a string such as
 * "start 0" or "state 6>7 code"; `next()` takes these in arrival order. The tests walk a record
 * through start, pause, stop, publish and cancel, and check the frames that go to the stub server.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import static com.bytedance.cloudplay.gamesdk.CloudGameHostAccess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.bytedance.cloudplay.gamesdk.CloudGameHostAccess;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.scene.HighlightScene;
import com.bytedance.cloudplay.gamesdk.api.scene.Record;
import com.bytedance.cloudplay.gamesdk.api.scene.RecordingScene;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.pod.CloudPod;

@RunWith(RobolectricTestRunner.class)
public class CloudGameRecordingTest {
    @Rule
    public final CloudGameHostAccess host = new CloudGameHostAccess();

    private final List<String> results = new CopyOnWriteArrayList<>();

    private String next() {
        await(() -> !results.isEmpty());
        return results.remove(0);
    }

    /**
     * The scene must be fetched after `host.init()`. The listener is set before any request, so no
     * result is missed.
     */
    private RecordingScene recording() {
        host.init();
        RecordingScene scene = CloudGameHostAccess.scene(RecordingScene.class);
        scene.setSceneListener(new RecordingScene.SceneListener() {
            @Override
            public void onRecordStateChange(Record record, int oldState, Result result) {
                // A state change is written as old state, then the record's current state, then
                // the result code.
                results.add("state " + oldState + ">" + record.getRecordState() + " " + result.code);
            }

            @Override
            public void onRequestStartResult(Record record, Result result) {
                results.add("start " + result.code);
            }

            @Override
            public void onRequestStopResult(Record record, Result result) {
                results.add("stop " + result.code);
            }

            @Override
            public void onRequestPauseResult(Record record, Result result) {
                results.add("pause " + result.code);
            }

            @Override
            public void onRequestPublishResult(Record record, Result result) {
                results.add("publish " + result.code);
            }

            @Override
            public void onCancelPublishResult(Record record, Result result) {
                results.add("cancel " + result.code);
            }
        });
        return scene;
    }

    // S2-J15: start, pause, stop, the generated highlight, and its publishing
    @Test
    public void recordAndPublish() {
        Record record = recording().newRecording();
        // `requestStart` returns true once the request is taken; its result arrives later through
        // `onRequestStartResult`.
        assertTrue(record.requestStart("boss"));
        assertEquals("start 0", next());
        // The start frame's extra carries the stream's frame width and the game event passed to
        // `requestStart`.
        JSONObject start = host.frame("cloud_live_record_start").optJSONObject("extra");
        assertEquals(1280, start.optInt("frame_width"));
        assertEquals("boss", start.optString("game_event"));
        assertTrue(record.requestPause("menu"));
        assertEquals("pause 0", next());
        assertTrue(record.requestStop("end"));
        assertEquals("stop 0", next());
        // After the stop, the record changes from state 6 to state 7 and reports
        // RECORD_HIGHLIGHT_FINISH, which is the point where it can be published.
        assertEquals("state 6>7 " + Result.RECORD_HIGHLIGHT_FINISH.code, next());
        assertTrue(record.requestPublish(true));
        assertEquals("publish 0", next());
        // The highlight confirm frame names the record by its session id in `comm_param`.
        assertEquals(record.getSessionId(),
                host.frame("cloud_live_record_highlight_confirm").optJSONObject("comm_param").optString("session_id"));
        assertTrue(record.cancelRecordPublish());
        assertEquals("cancel 0", next());
    }

    // S2-J15: a recording collected while recording is stopped under its session_id
    @Test
    public void collectedRecordingIsStopped() {
        RecordingScene scene = recording();
        Record record = scene.newRecording();
        // A null game event is accepted; the start still answers 0.
        record.requestStart(null);
        assertEquals("start 0", next());
        ((RecordingSceneImpl) scene).onRecordFinalize(record.getSessionId(), record.getRecordState());
        // The stop frame goes out asynchronously, so the test waits for it before reading it.
        await(() -> !host.frames("cloud_live_record_stop").isEmpty());
        assertEquals(record.getSessionId(),
                host.frames("cloud_live_record_stop").get(0).optJSONObject("comm_param").optString("session_id"));
    }

    // S2-J16: a highlight's cover and pictures go to the storage the rules name, then are published; a cover that
    // is no picture, or a client too old, is refused
    @Test
    public void publishHighlight() throws Exception {
        host.init();
        // Writes a real 64x36 PNG into the cache dir, so the cover and the picture are files that
        // decode as images.
        File cover = new File(host.app().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HighlightScene highlight = CloudGameHostAccess.scene(HighlightScene.class);
        // The listener adds the enum constant's name, so results read "SUCCESS",
        // "RULES_CHECK_FAIL" and so on.
        highlight.setSceneListener((HighlightScene.SceneListener) (code, extra) -> results.add(code.name()));
        HighlightScene.HighlightTextInfo text = new HighlightScene.HighlightTextInfo("boss down", Arrays.asList("race"));
        highlight.publishHighlight(cover.getPath(), new String[]{cover.getPath()}, null, text, null);
        assertEquals("SUCCESS", next());
        // A path to a file that was never written is refused with RULES_CHECK_FAIL.
        highlight.publishHighlight(new File(host.app().getCacheDir(), "none.png").getPath(), null, null, text, null);
        assertEquals("RULES_CHECK_FAIL", next());
        // The client's `app_version` is lowered in the open info and init runs again. The same
        // highlight scene object then refuses the publish with VERSION_NOT_SUPPORTED.
        CloudPod.openInfo().put("app_version", "1.9.0");
        host.init();
        highlight.publishHighlight(cover.getPath(), null, null, text, null);
        assertEquals("VERSION_NOT_SUPPORTED", next());
    }
}
