/*
 * Routes the "register" controller from a launcher activity, captures the activity it starts and
 * sets that page up, then waits for the controller's result callback. The tests cover a successful
 * registration, an empty request and a back press while the server request is held open. A
 * successful registration fills the customer data bus with the session, cookie and order id. An
 * empty request ends with the server's error code. The tear-down clears the router and
 * re-registers the default server handlers because one test replaces the register handler.
 */
package com.netease.epay.sdk.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.netease.epay.sdk.EpayTestSupport;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.race.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.EpayServer;
import stubs.server.LocalServer;

/** S4-J8: the device registration, routed on the launcher as the SDK's callers route it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * A one-slot array lets the result lambda assign to it. The slot stays null until the
     * controller reports.
     */
    private final ControllerResult[] result = new ControllerResult[1];
    private CustomerDataBus bus;

    @After
    public void tearDown() {
        ControllerRouter.clear();
        EpayServer.register();
    }

    private ActivityController<RegisterActivity> route(String params) throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ControllerRouter.route("register", launcher, new JSONObject(params), r -> result[0] = r);
        // Fetched right after routing so the assertions can read what the registration writes into
        // the bus for the "register" key.
        bus = ControllerRouter.getBusByCtrlKey("register");
        // The router starts the registration page through an intent on the launcher. Robolectric
        // records the intent instead of starting the page, so the test builds the page itself from
        // that intent.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, started).setup();
    }

    @Test
    public void registerStoresTheSessionTheServerAnswers() throws Exception {
        ActivityController<RegisterActivity> page = route(
                "{\"orderId\":\"o1\",\"userCredentials\":{\"cookieType\":\"sess\",\"cookie\":\"abc\"},\"isMustCookie\":true}");
        EpayTestSupport.settleUntil(() -> result[0] != null);

        assertTrue(String.valueOf(result[0]), result[0].isSuccess);
        assertNotNull(bus.sessionId);
        assertTrue(bus.epayCookie.startsWith("EPAYSID_"));
        assertEquals("o1", bus.payOrderId);
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void registerWithoutCredentialsEndsWithTheServersCode() throws Exception {
        route("{}");
        EpayTestSupport.settleUntil(() -> result[0] != null);

        assertFalse(result[0].isSuccess);
        assertEquals("070001", result[0].code);
    }

    @Test
    public void backWhileRegisteringEndsWithUserAbort() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // The handler blocks the server thread for up to five seconds on the latch, so the back
        // press arrives while the request is still pending.
        LocalServer.handle(EpayServer.PREFIX + "register_device.htm", (method, query, body) -> {
            release.await(5, TimeUnit.SECONDS);
            return EpayServer.fail("070001", "late");
        });
        ActivityController<RegisterActivity> page = route("{\"userCredentials\":{\"cookie\":\"abc\"}}");
        page.get().onBackPressed();
        release.countDown();

        // The abort code must be set before any settling. It must still be the reported code after
        // the late server failure comes in during the 500 ms wait.
        assertEquals("FC0000", result[0].code);
        assertTrue(page.get().isFinishing());
        EpayTestSupport.settleFor(500);
        assertEquals("FC0000", result[0].code);
    }
}
