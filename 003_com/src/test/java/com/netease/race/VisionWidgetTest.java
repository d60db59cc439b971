/*
 * Robolectric tests drive the vision widget channel through Launcher.run. Launcher.run takes JSON
 * messages built by call and widget and returns the text the app printed. The tests then check
 * that text, the shadowed widget host, the package manager's component states, the preferences and
 * the DRPF lines logged under the UniSDK SdkMgr tag. Answers echo the request fields, then
 * errorCode and errorMsg, then code and msg or result depending on the method. In the role tests
 * SET_LOGIN runs first, so role r1 on server s1 is the logged-in role that isAdded and click
 * reports refer to.
 */
package com.netease.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

/** The vision widget channel and the home-screen widgets, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class VisionWidgetTest {
    /**
     * Four provider components. The digits at the end of each class name are the app ids the
     * channel reports and matches, as the click report and the isAddedWithAppId calls below show.
     */
    private static final String[] PROVIDERS = {"com.netease.race.WidgetProvider2574896947",
            "com.netease.race.WidgetProvider2574897046", "com.netease.race.WidgetProvider2574897047",
            "com.netease.race.WidgetProvider3267042782"};
    /**
     * A setLogin message for role r1 on server s1 with an empty extra. Being one constant, it
     * sends the same login in every test that uses it.
     */
    private static final String SET_LOGIN = call("setLogin", ",\"roleId\":\"r1\",\"server\":\"s1\",\"extra\":\"\"");
    /**
     * Robolectric's application. Every lookup of preferences, the package manager and the widget
     * manager goes through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * fields is pasted right after the methodId, so it must be empty or start with a comma. For
     * example, call("setEnv", ",\"env\":\"test\"") gives
     * {"channel":"visionwidget","methodId":"setEnv","env":"test"}.
     */
    private static String call(String methodId, String fields) {
        return "{\"channel\":\"visionwidget\",\"methodId\":\"" + methodId + "\"" + fields + "}";
    }

    /**
     * Passed to Launcher.run, it leaves a widget id bound to the provider and a "[widget]
     * <provider>" block with the drawn text in the output, as the tests below rely on.
     */
    private static String widget(String provider) {
        return "{\"widget\":\"" + provider + "\"}";
    }

    /**
     * Joins, in log order, each UniSDK SdkMgr message that starts with "DRPF: ", each one ending
     * in a newline. With no such message it returns the empty string, so an equality check also
     * proves that no extra report was logged.
     */
    private static String drpf() {
        StringBuilder reports = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UniSDK SdkMgr")) {
            if (item.msg.startsWith("DRPF: ")) {
                reports.append(item.msg).append('\n');
            }
        }
        return reports.toString();
    }

    /**
     * Reads the package manager's setting for the provider, which stays
     * COMPONENT_ENABLED_STATE_DEFAULT until something sets it. The checks below therefore prove
     * that DISABLED or ENABLED was set explicitly.
     */
    private int enabled(String provider) {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, provider));
    }

    /** S7-J19: init sends the click report cached while the game was not running, and allows the widgets. */
    @Test
    public void initReplaysACachedClickAndAllowsTheWidgets() throws Exception {
        // Seeds the click cache as if a click had been stored while the game was not running, and
        // disables one provider so that its re-enabling at start can be seen.
        SharedPreferences cache = app.getSharedPreferences("visionwidget_drpf_cache", Context.MODE_PRIVATE);
        cache.edit().putString("drpf_cache_key", "{\"appId\":\"2574896947\",\"event\":\"widget_click\"}").apply();
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, PROVIDERS[1]),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        Launcher.run();
        // This uses equality rather than contains, so startup must log exactly this one report,
        // carrying the cached JSON unchanged.
        assertEquals("DRPF: {\"appId\":\"2574896947\",\"event\":\"widget_click\"}\n", drpf());
        assertFalse(cache.contains("drpf_cache_key"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, enabled(PROVIDERS[1]));
    }

    /** S7-J20, S7-J21: after setUp and setLogin a click on a widget reports the role and the widget. */
    @Test
    public void aClickReportsTheRoleOfSetLogin() throws Exception {
        // setUp carries both domain and gameId. Without gameId the answer is a parameter error, as
        // missingParamsAndUnknownMethods shows.
        String out = Launcher.run(call("setUp", ",\"domain\":\"widget.example\",\"gameId\":\"race\""),
                SET_LOGIN, widget(PROVIDERS[0]));
        assertTrue(out, out.contains("\"methodId\":\"setUp\",\"domain\":\"widget.example\",\"gameId\":\"race\","
                + "\"errorCode\":0,\"errorMsg\":\"success\",\"code\":0,\"msg\":\"success\"}"));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Takes the one widget id that widget(PROVIDERS[0]) bound and clicks the view with id
        // android.R.id.background in its drawn layout.
        widgets.getViewFor(AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, PROVIDERS[0]))[0])
                .findViewById(android.R.id.background).performClick();
        // The click goes through the main looper, so idling it lets the report be logged before
        // drpf() reads the log.
        shadowOf(Looper.getMainLooper()).idle();
        String report = drpf();
        // The report joins the role from setLogin with the widget's own data. Its appId matches
        // the digits of PROVIDERS[0].
        assertTrue(report, report.contains("\"role_id\":\"r1\",\"server\":\"s1\""));
        assertTrue(report, report.contains("\"source\":\"netease_p1\""));
        assertTrue(report, report.contains("\"type\":\"widget\",\"appId\":\"2574896947\",\"event\":\"widget_click\"}"));
    }

    /** S7-J22 */
    @Test
    public void setEnvReachesTheWidgetSdk() throws Exception {
        String out = Launcher.run(call("setEnv", ",\"env\":\"test\""));
        assertTrue(out, out.contains("\"env\":\"test\",\"errorCode\":0,\"errorMsg\":\"success\""));
        // setEnv is also kept in the gux_widget preferences under the key env.
        assertEquals("test", app.getSharedPreferences("gux_widget", Context.MODE_PRIVATE).getString("env", null));
    }

    /** S7-J23: added for the logged-in role only, and by app id. */
    @Test
    public void isAddedAnswersForTheRoleAndTheAppId() throws Exception {
        // Only PROVIDERS[0] is placed, so its app id answers true and 2574897047 (the digits of
        // PROVIDERS[2]) answers false. Role r2 never logged in and answers false.
        String out = Launcher.run(SET_LOGIN, widget(PROVIDERS[0]),
                call("isAdded", ",\"roleId\":\"r1\",\"server\":\"s1\""),
                call("isAdded", ",\"roleId\":\"r2\",\"server\":\"s1\""),
                call("isAddedWithAppId", ",\"roleId\":\"r1\",\"server\":\"s1\",\"appId\":\"2574896947\""),
                call("isAddedWithAppId", ",\"roleId\":\"r1\",\"server\":\"s1\",\"appId\":\"2574897047\""));
        assertTrue(out, out.contains("\"roleId\":\"r1\",\"server\":\"s1\",\"errorCode\":0,\"errorMsg\":\"success\",\"result\":true"));
        assertTrue(out, out.contains("\"roleId\":\"r2\",\"server\":\"s1\",\"errorCode\":0,\"errorMsg\":\"success\",\"result\":false"));
        assertTrue(out, out.contains("\"appId\":\"2574896947\",\"errorCode\":0,\"errorMsg\":\"success\",\"result\":true"));
        assertTrue(out, out.contains("\"appId\":\"2574897047\",\"errorCode\":0,\"errorMsg\":\"success\",\"result\":false"));
    }

    /** S7-J24: the home screen pins the widget of the app id. */
    @Test
    public void addWidget2DesktopPinsTheWidget() throws Exception {
        // addWidget2Desktop pins a widget for 2574897047 without any widget() message, so the
        // isAddedWithAppId that follows answers true.
        String out = Launcher.run(SET_LOGIN, call("addWidget2Desktop", ",\"appId\":\"2574897047\",\"size\":\"large\""),
                call("isAddedWithAppId", ",\"roleId\":\"r1\",\"server\":\"s1\",\"appId\":\"2574897047\""));
        assertTrue(out, out.contains("\"size\":\"large\",\"errorCode\":0,\"errorMsg\":\"success\",\"code\":0"));
        assertTrue(out, out.contains("\"appId\":\"2574897047\",\"errorCode\":0,\"errorMsg\":\"success\",\"result\":true"));
    }

    /** S7-J25: refresh draws the widgets that the home screen holds. */
    @Test
    public void refreshDrawsEveryWidget() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Binds id 7 straight on the shadow, outside Launcher.run, so only refresh can have drawn
        // it.
        widgets.bindAppWidgetId(7, new ComponentName(app, PROVIDERS[2]));
        Launcher.run(call("refresh", ""));
        // The first child of the drawn root holds the title. PROVIDERS[2] draws "Race (large)",
        // the same text that eachProviderDrawsItsLayout expects.
        assertEquals("Race (large)", ((TextView) ((ViewGroup) widgets.getViewFor(7)).getChildAt(0)).getText().toString());
    }

    /** S7-J26: ban and allow disable and enable every widget of the asset's list. */
    @Test
    public void banAndAllowEveryListedWidget() throws Exception {
        String out = Launcher.run(call("banWidget", ""));
        assertTrue(out, out.contains("\"methodId\":\"banWidget\",\"errorCode\":0,\"errorMsg\":\"success\",\"code\":0"));
        for (String provider : PROVIDERS) {
            assertEquals(provider, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, enabled(provider));
        }
        // allowWidget must leave all four providers explicitly ENABLED, not back at the default
        // state.
        Launcher.run(call("allowWidget", ""));
        for (String provider : PROVIDERS) {
            assertEquals(provider, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, enabled(provider));
        }
    }

    /** A call that lacks a parameter gets PARAM_ERROR; an unknown one NO_EXIST_METHOD. */
    @Test
    public void missingParamsAndUnknownMethods() throws Exception {
        // setUp lacks gameId here. errorCode is 1 for both failures; only code and msg tell a
        // missing parameter (1) from an unknown method (2).
        String out = Launcher.run(call("setUp", ",\"domain\":\"d\""), call("noSuch", ""));
        assertTrue(out, out.contains("\"domain\":\"d\",\"errorCode\":1,"));
        assertTrue(out, out.contains("\"code\":1,\"msg\":\"param error\"}"));
        assertTrue(out, out.contains("\"methodId\":\"noSuch\",\"errorCode\":1,"));
        assertTrue(out, out.contains("\"code\":2,\"msg\":\"methodId not exist\"}"));
    }

    /** S7-J27: the home screen's update reaches each provider, which draws its own layout. */
    @Test
    public void eachProviderDrawsItsLayout() throws Exception {
        // Providers print in the order of the messages. PROVIDERS[0] and PROVIDERS[3] both draw
        // the medium layout.
        String out = Launcher.run(widget(PROVIDERS[0]), widget(PROVIDERS[1]), widget(PROVIDERS[2]), widget(PROVIDERS[3]));
        assertTrue(out, out.contains("[widget] " + PROVIDERS[0] + "\n  Race (medium)\n"
                + "[widget] " + PROVIDERS[1] + "\n  Race (small)\n"
                + "[widget] " + PROVIDERS[2] + "\n  Race (large)\n"
                + "[widget] " + PROVIDERS[3] + "\n  Race (medium)\n"));
    }
}
