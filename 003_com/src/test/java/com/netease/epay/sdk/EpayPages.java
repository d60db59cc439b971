package com.netease.epay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.provider.EpayInitProvider;
import com.netease.epay.sdk.register.RegisterActivity;
import com.netease.race.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Routes a payment business on the launcher, as the host does, and runs the pages it starts as the
 * device does (the registration first): each opened page is created and resumed.
 */
public final class EpayPages {
    /** The results the route's callback got. */
    public final List<ControllerResult> results = new ArrayList<>();
    public final MainActivity launcher;

    /** Starts the app: the SDK's start-up provider, then the launcher. */
    public EpayPages() {
        Robolectric.buildContentProvider(EpayInitProvider.class).create();
        launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Routes the business with the credentials of a user of its own. */
    public EpayPages route(String key, String params) throws Exception {
        JSONObject json = new JSONObject(params);
        json.put("userCredentials", new JSONObject().put("loginType", "ACCOUNT").put("cookieType", "NTES_SESS").put("cookie", "c0ffee-" + UUID.randomUUID()));
        ControllerRouter.route(key, launcher, json, results::add);
        open(RegisterActivity.class);
        return this;
    }

    /** Runs the page that was started next, once its start comes (about 5 s at most). */
    public static <T extends Activity> ActivityController<T> open(Class<T> type) {
        Intent[] started = new Intent[1];
        EpayTestSupport.settleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull("no page started, expected " + type.getSimpleName(), started[0]);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup();
    }
}
