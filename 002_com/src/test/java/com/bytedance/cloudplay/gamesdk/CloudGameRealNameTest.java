/*
 * Runs the real-name verification scene through its Robolectric dialogs. Each test inits the host,
 * takes the scene, and collects every result the scene's verify listener reports, which `await`
 * then polls for. `submit` and `dialogWith` find the newest showing dialog, so each form must be
 * up with the expected title before its fields are filled. The tests then check the result codes,
 * the scene's static `adult` flag and the frames the stub server received.
 */
package com.bytedance.cloudplay.gamesdk;

import static com.bytedance.cloudplay.gamesdk.CloudGameHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.impl.scene.RealNameVerifyScene;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jaldalix.plugin.cloudgame.R;
import stubs.server.CloudGameServer;

@RunWith(RobolectricTestRunner.class)
public class CloudGameRealNameTest {
    @Rule
    public final CloudGameHost host = new CloudGameHost();

    /**
     * A copy-on-write list lets the listener add results while the test reads or removes them,
     * without a ConcurrentModificationException.
     */
    private final List<Result> results = new CopyOnWriteArrayList<>();

    /**
     * The host must be inited before the scene is looked up. The cast gives the lambda its
     * listener type, and every verify result goes into `results` in arrival order.
     */
    private RealNameVerifyScene start() {
        host.init();
        RealNameVerifyScene scene = CloudGameHost.scene(RealNameVerifyScene.class);
        scene.setSceneListener((RealNameVerifyScene.VerifyListener) (result, extra) -> results.add(result));
        return scene;
    }

    /**
     * Waits until the newest dialog is showing and holds the view with this id, then returns that
     * dialog. A dialog is told apart by which view it holds, as with the consent and success
     * dialogs.
     */
    private static Dialog dialogWith(int viewId) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Fills the form with the title and submits it with the agreements accepted. */
    private static void submit(String title, String name, String id) {
        // The first form and the guardian form use the same view ids, so only the title text shows
        // which form is up. Waiting on it keeps the fields of a closing form from being filled.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.verify_title) != null
                && title.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.verify_title)).getText().toString()));
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.verify_top)).setText(name);
        ((EditText) form.findViewById(R.id.verify_bottom)).setText(id);
        ((CheckBox) form.findViewById(R.id.verify_check)).setChecked(true);
        // The check box is set before the click, because the form is only sent with the agreements
        // accepted.
        form.findViewById(R.id.verify_submit).performClick();
    }

    // S2-J18: an adult's real name is verified through the form; a second check finds it verified
    @Test
    public void adultIsVerified() {
        RealNameVerifyScene scene = start();
        scene.checkRealName();
        // Ages 30 and 12 are passed to the host's ID-number helper, one for the adult case and one
        // for the minor case.
        submit("实名认证", "张三", CloudGameHost.idNumber(30));
        await(() -> !results.isEmpty());
        // The first result is removed, so the second check's result is found at index 0.
        assertEquals(Result.SUCCESS.code, results.remove(0).code);
        assertTrue(RealNameVerifyScene.adult);
        // No form is filled this time; the scene answers from the verification it already holds.
        scene.checkRealName();
        await(() -> !results.isEmpty());
        assertTrue(results.get(0).isSuccess());
        assertTrue(RealNameVerifyScene.USER_PROTOCOL.endsWith("/agreement/user_service_agreement.html"));
    }

    // S2-J18: a minor needs a guardian: an adult guardian's form, the guardian's consent, then success
    @Test
    public void minorNeedsGuardian() {
        RealNameVerifyScene scene = start();
        scene.checkRealName();
        String minor = CloudGameHost.idNumber(12);
        submit("实名认证", "李小明", minor);
        // the guardian must not be the minor
        submit("监护人认证", "李小明", minor);
        // Two `real_name_auth` frames means the minor's form and the guardian attempt with the
        // minor's own ID were both sent. The next submit waits again for the guardian title, so
        // that form is still showing.
        await(() -> host.frames("real_name_auth").size() == 2);
        submit("监护人认证", "李大明", CloudGameHost.idNumber(40));
        // The consent dialog is the one that holds `dialog_check`. Its box must be checked before
        // the right button confirms.
        Dialog consent = dialogWith(R.id.dialog_check);
        ((CheckBox) consent.findViewById(R.id.dialog_check)).setChecked(true);
        consent.findViewById(R.id.dialog_right).performClick();
        // The `guardian_confirm` frame carries the minor's ID number, not the guardian's.
        assertEquals(minor, host.frame("guardian_confirm").optJSONObject("extra").optString("identity_number"));
        Dialog success = dialogWith(R.id.dialog_content);
        // The success text shows a masked name: its first character is kept and the rest are shown
        // as asterisks.
        await(() -> ((TextView) success.findViewById(R.id.dialog_content)).getText().toString().contains("李**"));
        success.findViewById(R.id.dialog_right).performClick();
        await(() -> !results.isEmpty());
        assertTrue(results.get(0).isSuccess());
        // The verification succeeds, but the static `adult` flag stays false for a minor.
        assertFalse(RealNameVerifyScene.adult);
    }

    // S2-J18: the platform's force_offline shows the anti-addiction tip; its button leaves the game
    @Test
    public void forceOfflineEndsTheGame() throws Exception {
        start();
        // Waits for the first `cloud_info_transmit` frame, so the channel is up before the server
        // pushes `force_offline`.
        host.frame("cloud_info_transmit");
        assertTrue(CloudGameServer.forceOffline(CloudGameHost.TOKEN, "防沉迷提示", "今日游戏时间已用完"));
        Dialog tip = dialogWith(R.id.dialog_content);
        assertEquals("今日游戏时间已用完", ((TextView) tip.findViewById(R.id.dialog_content)).getText().toString());
        // The SDK answers the push with a `force_offline_result` frame before the player touches
        // the tip.
        host.frame("force_offline_result");
        tip.findViewById(R.id.dialog_right).performClick();
        // Leaving the game goes out as a `cloud_info_transmit` frame with the function `exit`.
        host.frame("cloud_info_transmit", "exit");
        await(() -> !results.isEmpty());
        // Leaving through the tip reaches the verify listener as CANCEL.
        assertEquals(Result.CANCEL.code, results.get(0).code);
    }
}
