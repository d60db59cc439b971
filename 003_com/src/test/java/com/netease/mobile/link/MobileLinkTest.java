package com.netease.mobile.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.LocalServer;
import stubs.server.MobileLinkServer;

/** The phone binding as the account SDK opens it: MobileLinkActivity.open(activity, scene, callback). */
@RunWith(RobolectricTestRunner.class)
public class MobileLinkTest {
    /**
     * The pages show a bound mobile masked to its first three and last four digits, so this number
     * shows as 138****1234 and NEW_MOBILE as 139****5678.
     */
    private static final String MOBILE = "13800001234";
    private static final String NEW_MOBILE = "13900005678";

    /**
     * Filled in call order; tests that open the activity twice read results.get(1) for the second
     * run's outcome.
     */
    private final List<String> results = new ArrayList<>();
    private final LinkCallback callback = new LinkCallback() {
        @Override
        public void onFinish(int bizStatusCode) {
            results.add("finish " + bizStatusCode);
        }

        @Override
        public void onClose() {
            results.add("close");
        }

        @Override
        public void onCancel() {
            results.add("cancel");
        }

        @Override
        public void onMessage(String remark) {
            results.add("message " + remark);
        }
    };
    private String server;

    /**
     * LinkSession is a single shared instance, so every field a test relies on is set here rather
     * than left from an earlier test.
     */
    @Before
    public void signIn() throws Exception {
        server = LocalServer.start();
        MobileLinkServer.reset();
        LinkSession session = LinkSession.getInstance();
        session.gameId = "race";
        session.configLoaded = false;
        session.loggedIn = false;
        session.cancelled = false;
        session.account = new LinkAccount();
        session.account.uid = "u1";
        // This token is what the bridge hands to the page (setSdkToken("t1")); an empty token is
        // how the refused-status test gets code 102.
        session.account.token = "t1";
    }

    /** S6-J24 Verify: a wrong code keeps the page; the texted code ends with a verified mobile (0). */
    @Test
    public void verifyEndsWithTheLinkResultOnceTheTextedCodeIsRight() {
        MobileLinkServer.bind("u1", MOBILE, true, false);
        MobileLinkActivity activity = open(1);
        Fragment page = waitForPage(activity, VerifyPageFragment.class);
        assertEquals("验证已绑定的手机：138****1234", text(page, R.id.mobile_link__mobile));
        sendCode(page, MOBILE);
        // Picks a code that cannot match: if the server texted "000000" the page gets "000001",
        // otherwise "000000".
        submit(page, "000000".equals(MobileLinkServer.smsTo(MOBILE)) ? "000001" : "000000");
        settle(() -> toasts(activity).contains("验证码错误"));
        assertTrue(toasts(activity).toString(), toasts(activity).contains("验证码错误"));
        // A wrong code must not end the flow, so no callback may have fired yet.
        assertTrue(results.isEmpty());
        submit(page, MobileLinkServer.smsTo(MOBILE));
        assertEquals("finish 0", waitForResult());
    }

    /** S6-J24 Update: the bound mobile is verified, then the new one bound with the update ticket. */
    @Test
    public void updateVerifiesTheOldMobileThenBindsTheNewOne() {
        MobileLinkServer.bind("u1", MOBILE, false, false);
        MobileLinkActivity activity = open(2);
        Fragment verify = waitForPage(activity, VerifyPageFragment.class);
        sendCode(verify, MOBILE);
        submit(verify, MobileLinkServer.smsTo(MOBILE));
        Fragment bind = waitForPage(activity, BindPageFragment.class);
        bindMobile(bind, NEW_MOBILE);
        assertEquals("finish 0", waitForResult());
        // After an update the account keeps the old masked mobile as history and the new one as
        // the link mobile.
        assertEquals("139****5678", LinkSession.getInstance().account.linkMobile);
        assertEquals("138****1234", LinkSession.getInstance().account.historyMobile);
    }

    /** S6-J24 ForceUpdate: the new mobile is bound at once, and the page offers no close. */
    @Test
    public void forceUpdateBindsTheNewMobileWithoutVerifyingTheOld() {
        MobileLinkServer.bind("u1", MOBILE, false, true);
        MobileLinkActivity activity = open(4);
        Fragment bind = waitForPage(activity, BindPageFragment.class);
        // In this scene the bind page hides its close button, so the user cannot leave without
        // binding.
        assertEquals(View.GONE, bind.requireView().findViewById(R.id.mobile_link__close).getVisibility());
        bindMobile(bind, NEW_MOBILE);
        assertEquals("finish 0", waitForResult());
    }

    /** S6-J24 Status: the page shows the bound mobile; closing it counts as finishing with the link result. */
    @Test
    public void statusShowsTheBoundMobileAndItsCloseFinishesWithTheLinkResult() {
        MobileLinkServer.bind("u1", MOBILE, false, false);
        MobileLinkActivity activity = open(3);
        Fragment page = waitForPage(activity, StatusPageFragment.class);
        assertEquals("已绑定手机：138****1234", text(page, R.id.mobile_link__status));
        page.requireView().findViewById(R.id.mobile_link__close).performClick();
        assertEquals("finish 0", waitForResult());
        assertTrue(activity.isFinishing());
    }

    /** A page that the device made again still answers the caller. */
    @Test
    public void aPageMadeAgainStillAnswersTheCaller() {
        MobileLinkServer.bind("u1", MOBILE, false, false);
        // Rather than going through open(), the controller is kept so the activity can be
        // recreated as the device would after a configuration change.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MobileLinkActivity.open(game, 3, callback);
        ActivityController<MobileLinkActivity> controller =
                Robolectric.buildActivity(MobileLinkActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        waitForPage(controller.get(), StatusPageFragment.class);
        // The recreated activity gets a new StatusPageFragment; tapping its close must still reach
        // the callback given to the first instance.
        controller.recreate();
        waitForPage(controller.get(), StatusPageFragment.class).requireView().findViewById(R.id.mobile_link__close).performClick();
        assertEquals("finish 0", waitForResult());
    }

    /** With no bound mobile a close stays a close, or a cancel when the caller flagged one. */
    @Test
    public void closeWithoutABoundMobileIsACloseOrTheFlaggedCancel() {
        waitForPage(open(7), StatusPageFragment.class).requireView().findViewById(R.id.mobile_link__close).performClick();
        assertEquals("close", waitForResult());
        LinkSession.getInstance().cancelled = true;
        // The second open sees the cancelled flag, so the same close tap now reports "cancel" as
        // the second entry.
        waitForPage(open(7), StatusPageFragment.class).requireView().findViewById(R.id.mobile_link__close).performClick();
        settle(() -> results.size() > 1);
        assertEquals("cancel", results.get(1));
    }

    /** S6-J24 GuideInLogin: an unbound account is guided to bind (no one-tap on this device). */
    @Test
    public void guideInLoginBindsAMobileForAnUnboundAccount() {
        MobileLinkActivity activity = open(11);
        Fragment bind = waitForPage(activity, BindPageFragment.class);
        bindMobile(bind, NEW_MOBILE);
        assertEquals("finish 0", waitForResult());
    }

    @Test
    public void guideInLoginSkipsAnAccountThatHasAMobile() {
        // A masked link mobile on the account is enough for scene 11 to finish at once without
        // showing any page.
        LinkSession.getInstance().account.linkMobile = "138****1234";
        open(11);
        assertEquals("finish 0", waitForResult());
    }

    @Test
    public void missingSceneFinishesWith101() {
        // An unknown scene ends the activity during setup, so the result is already there without
        // settling.
        assertTrue(open(-1).isFinishing());
        assertEquals("finish 101", results.get(0));
    }

    /** Config code 3 (closed) finishes with 103; a refused status (no sign-in) with 102. */
    @Test
    public void failedRequestsFinishWithTheirCodes() {
        MobileLinkServer.closed = true;
        open(1);
        assertEquals("finish 103", waitForResult());
        MobileLinkServer.closed = false;
        LinkSession.getInstance().account.token = "";
        open(1);
        settle(() -> results.size() > 1);
        assertEquals("finish 102", results.get(1));
    }

    /** S6-J25: config code 4006 opens its page; the page's alert(JSON) reaches JsBridge.handle. */
    @Test
    public void noticePageCallsTheSdkThroughAlert() {
        MobileLinkServer.noticeUrl = server + "/notice";
        WebView web = noticePage();
        assertEquals(server + "/notice", web.getUrl());
        MpayWebChromeClient chrome = (MpayWebChromeClient) shadowOf(web).getWebChromeClient();
        JsResult unknown = jsResult();
        // An alert whose method the bridge does not know is left unhandled (false), so the WebView
        // would show it as a normal alert.
        assertFalse(chrome.onJsAlert(web, web.getUrl(), "{\"method\":\"noSuchMethod\"}", unknown));
        chrome.onJsAlert(web, web.getUrl(), "{\"method\":\"getSDKToken\"}", jsResult());
        // getSDKToken answers by evaluating a call back into the page with the session token as a
        // JSON string.
        assertEquals("NMOJSBridgeCommon.prototype.setSdkToken(\"t1\");", shadowOf(web).getLastEvaluatedJavascript());
        assertTrue(chrome.onJsAlert(web, web.getUrl(), "{\"method\":\"finish\",\"arg1\":\"0\"}", jsResult()));
        assertEquals("finish 0", results.get(0));
    }

    /** S6-J25: the bridge script has the sdk config, and the token functions on the server's host only. */
    @Test
    public void bridgeScriptOffersTheTokenOnlyOnTheServersHost() {
        MobileLinkServer.noticeUrl = server + "/notice";
        WebView trusted = noticePage();
        // Progress 100 is when the bridge script is injected; the last evaluated script is that
        // injection.
        shadowOf(trusted).getWebChromeClient().onProgressChanged(trusted, 100);
        String script = shadowOf(trusted).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("sdkConfig = {\"game_id\":\"race\""));
        assertTrue(script, script.contains("getSDKToken = function"));

        // A host other than the local server's gets a script without the token functions but still
        // with close.
        MobileLinkServer.noticeUrl = "https://other.example/notice";
        // Reset so the second open loads the config again and picks up the changed noticeUrl.
        LinkSession.getInstance().configLoaded = false;
        WebView other = noticePage();
        shadowOf(other).getWebChromeClient().onProgressChanged(other, 100);
        script = shadowOf(other).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("NMOJSBridgeCommon.prototype.close"));
        assertFalse(script, script.contains("getSDKToken"));
    }

    private WebView noticePage() {
        Fragment page = waitForPage(open(1), WebPageFragment.class);
        return ((WebPageFragment) page).webView;
    }

    /**
     * Mimics the account SDK: a plain game activity calls open, and Robolectric does not launch
     * the started Intent itself, so the activity is built from that Intent.
     */
    private MobileLinkActivity open(int scene) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MobileLinkActivity.open(game, scene, callback);
        return Robolectric.buildActivity(MobileLinkActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
    }

    private Fragment waitForPage(MobileLinkActivity activity, Class<?> type) {
        // The assertion message includes results, so a flow that finished early instead of showing
        // the page is easy to spot.
        settle(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.mobile_link__container)));
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.mobile_link__container);
        assertTrue(String.valueOf(page) + " " + results, type.isInstance(page));
        return page;
    }

    private void sendCode(Fragment page, String mobile) {
        TextView send = page.requireView().findViewById(R.id.mobile_link__send);
        send.performClick();
        // the page has the server's answer once its countdown runs ("60s")
        settle(() -> send.getText().toString().endsWith("s"));
        // The server records the texted code per number; tests read it back to submit the right
        // code.
        assertNotNull(MobileLinkServer.smsTo(mobile));
    }

    /**
     * Does not wait; callers settle or waitForResult afterwards.
     */
    private void submit(Fragment page, String code) {
        ((TextView) page.requireView().findViewById(R.id.mobile_link__code)).setText(code);
        page.requireView().findViewById(R.id.mobile_link__submit).performClick();
    }

    private void bindMobile(Fragment page, String mobile) {
        ((TextView) page.requireView().findViewById(R.id.mobile_link__mobile_input)).setText(mobile);
        sendCode(page, mobile);
        submit(page, MobileLinkServer.smsTo(mobile));
    }

    /** The toast's message and those waiting after it. */
    private static List<String> toasts(Activity activity) {
        List<String> messages = new ArrayList<>();
        // Toasts are cached per activity hashCode behind a SoftReference; a missing or cleared
        // entry means no toast and an empty list.
        SoftReference<ToastView> shown = ToastView.cache.get(activity.hashCode());
        ToastView toast = shown == null ? null : shown.get();
        if (toast == null) {
            return messages;
        }
        messages.add(toast.view.getText().toString());
        for (ToastView.Entry entry : toast.queue) {
            messages.add(entry.message);
        }
        return messages;
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.requireView().findViewById(id)).getText().toString();
    }

    private String waitForResult() {
        settle(() -> !results.isEmpty());
        // Exactly one callback is expected; a second answer to the same open fails here.
        assertEquals(results.toString(), 1, results.size());
        return results.get(0);
    }

    private static JsResult jsResult() {
        // An anonymous subclass whose receiver ignores the outcome, only to satisfy onJsAlert's
        // parameter.
        return new JsResult(result -> { }) {
        };
    }

    /** Runs the main looper until the condition holds or the server's answers had time to come in. */
    private static void settle(BooleanSupplier done) {
        // At most 500 rounds of 20 ms, about 10 s, before giving up and letting the caller's
        // assertion report the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // One last idle runs whatever was posted when the condition first held or the time ran
        // out.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
