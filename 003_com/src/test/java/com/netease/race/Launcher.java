package com.netease.race;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bytedance.sdk.open.douyin.DouYinOpenApiImpl;
import com.bytedance.ttgame.tob.common.host.api.GBCommonApi;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.netease.ntunisdk.unifix.Share;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowProcess;

import jaldalix.common.host.GBCommonCore;
import stubs.device.Phone;
import stubs.server.UniFixServer;

/**
 * Starts the launcher with game calls, as the app starts, and reads its screen. run() also plays the
 * device: it delivers other apps' answers ({"intent":{...}}) to the app's activities, the user's touches
 * ({"type":...}, {"tap":...}, {"back":true}) to the top screen, runs the app's
 * screens that a call starts (printing their text and handing their result back to the activity that
 * started them), and prints the Intents for other packages.
 */
final class Launcher {
    private Launcher() {
    }

    static ActivityController<MainActivity> start(String... calls) {
        AppProviders.create();
        AppServices.bind();
        // the app is installed signed with the project's certificate
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(UniFixServer.CERTIFICATE)};
        Intent intent = new Intent(app, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_CALLS, calls);
        // the resumed launcher's window has the focus
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup()
                .windowFocusChanged(true);
        settle();
        return controller;
    }

    /** Runs the main looper until the work that channels post from other threads has come in. */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String screen(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.replies)).getText().toString();
    }

    /**
     * Installs a partner app: its entry activity takes the launcher Intent and the actions that the
     * open-SDK replacement sends.
     */
    static void install(String pkg) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.targetSdkVersion = 30;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName entry = new ComponentName(pkg, pkg + ".EntryActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(entry);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(entry, main);
        for (String action : new String[]{DouYinOpenApiImpl.ACTION_SHARE, DouYinOpenApiImpl.ACTION_SHARE_MIX,
                DouYinOpenApiImpl.ACTION_SHARE_TO_CONTACT, DouYinOpenApiImpl.ACTION_OPEN_RECORD,
                DouYinOpenApiImpl.ACTION_AUTHORIZE}) {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(entry, new IntentFilter(action));
        }
        // and links: the UU booster's deep link, a store's market:// page, a web page
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : new String[]{"uu-mobile", "market", "https"}) {
            view.addDataScheme(scheme);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(entry, view);
    }

    /** Starts the app and makes the calls in order; answers what the launcher and the device showed. */
    static String run(String... calls) throws Exception {
        device = new Device();
        return device.run(calls);
    }

    private static Device device;

    /** Makes more calls on the device of the last run; answers what they showed. */
    static String more(String... calls) throws Exception {
        int from = device.out.length();
        device.calls(calls);
        return device.out.substring(from);
    }

    /** The device: the activities of the app that run (the launcher first) and what it prints. */
    static final class Device {
        final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        final List<Activity> starters = new ArrayList<>();
        final List<Intent> requests = new ArrayList<>();
        final StringBuilder out = new StringBuilder();
        private int shown;
        /** The texts that the phone received and showed, and the last one. */
        private int texts = Phone.received(0).size();
        private String sms;
        private int toasts = ShadowToast.shownToastCount();
        private Dialog dialog;
        /** The activities that another one covers, paused as the device pauses them, with the text they showed. */
        private final Map<Activity, String> covered = new HashMap<>();
        /** ids of the widgets that the home screen places (its pin requests take theirs from 1) */
        private int widgetIds = 1000;

        String run(String... calls) throws Exception {
            // the home screen accepts the app's pin requests
            shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).setRequestPinAppWidgetSupported(true);
            stack.add(start());
            starters.add(null);
            requests.add(null);
            step();
            calls(calls);
            return out.toString();
        }

        /** Makes the calls in order, each once the one before has settled. */
        void calls(String... calls) throws Exception {
            for (String call : calls) {
                JSONObject obj = new JSONObject(call);
                if (obj.has("intent")) {
                    deliver(intent(obj.getJSONObject("intent")));
                } else if (!obj.has("call") && !obj.has("methodId")
                        && (obj.optJSONObject("type") != null || obj.has("tap") || obj.has("press") || obj.has("back"))) {
                    touch(obj);
                    continue;
                } else if (obj.has("crash")) {
                    crash(obj.getString("crash"));
                } else if (obj.has("files")) {
                    // the device's file list of a folder in the app's data directory
                    String[] names = new File(RuntimeEnvironment.getApplication().getDataDir(), obj.getString("files")).list();
                    out.append("[files] ").append(obj.getString("files")).append(": ")
                            .append(names == null ? "" : String.join(" ", new TreeSet<>(Arrays.asList(names)))).append('\n');
                } else if (obj.has("widget")) {
                    widget(obj.getString("widget"));
                } else if (obj.optBoolean("recreate")) {
                    // the device makes the top screen again, as on a configuration change that it does not handle
                    stack.get(stack.size() - 1).recreate();
                } else {
                    stack.get(0).newIntent(new Intent().putExtra(MainActivity.EXTRA_CALLS, new String[]{call}));
                }
                step();
            }
        }

        /** Lets the work of a step come in, then runs what it started and ends what finished. */
        private void step() throws Exception {
            settle();
            String screen = screen((MainActivity) stack.get(0).get());
            out.append(screen.substring(Math.min(shown, screen.length())));
            shown = screen.length();
            for (String[] text : Phone.received(texts)) {
                texts++;
                sms = text[1];
                out.append("[sms] ").append(text[0]).append(": ").append(text[1]).append('\n');
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                out.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            }
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest != dialog && latest.isShowing()) {
                dialog = latest;
                out.append("[dialog]\n");
                text(latest.getWindow().getDecorView());
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                Activity starter = stack.get(stack.size() - 1).get();
                ComponentName own = own(next);
                if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
                    restart(next);
                } else if (own == null) {
                    out.append("[intent] ").append(describe(next)).append('\n');
                } else {
                    launch(own, next, starter);
                }
                step();
                return;
            }
            for (int i = stack.size() - 1; i > 0; i--) {
                Activity activity = stack.get(i).get();
                if (activity.isFinishing()) {
                    ActivityController<? extends Activity> done = stack.remove(i);
                    Activity starter = starters.remove(i);
                    Intent request = requests.remove(i);
                    end(done);
                    out.append("[finished] ").append(activity.getClass().getName()).append(" result ")
                            .append(shadowOf(activity).getResultCode()).append('\n');
                    try {
                        shadowOf(starter).receiveResult(request, shadowOf(activity).getResultCode(),
                                shadowOf(activity).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started without a request code: no result goes back
                    }
                    if (i == stack.size()) {
                        uncover(stack.get(i - 1));
                    }
                    step();
                    return;
                }
            }
        }

        /**
         * The user's touch on the screen on top (its dialog, when one shows, the last shown of those
         * still showing): {"type":{"<hint>":"<text>"}} fills the fields with those hints ("#<id>": the field of that id), replacing their text, {"tap":"<text>"} taps the view that shows the text (a
         * clickable one first, else the clickable view around it; "#<id>" the view of that id, which may
         * show none), {"press":...} presses it long, {"back":true} presses the back key (on the screen's dialog when it shows one). A screen whose
         * text the touch changed is printed again.
         */
        private void touch(JSONObject obj) throws Exception {
            Activity top = stack.get(stack.size() - 1).get();
            View screen = top.getWindow().getDecorView();
            Dialog dialog = null;
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                // a finished screen's dialogs went with it
                if (shown.isShowing() && (owner(shown) == null || !owner(shown).isFinishing())) {
                    screen = shown.getWindow().getDecorView();
                    dialog = shown;
                }
            }
            String before = shown(top.getWindow().getDecorView());
            JSONObject fields = obj.optJSONObject("type");
            for (Iterator<String> hints = fields == null ? new ArrayList<String>().iterator() : fields.keys(); hints.hasNext(); ) {
                String hint = hints.next();
                TextView field = hint.startsWith("#") ? field(screen, top.getWindow().getDecorView(), hint) : find(screen, hint, true);
                if (field == null) {
                    out.append("[no field] ").append(hint).append('\n');
                } else if ("$sms".equals(fields.getString(hint))) {
                    // the code of the last text received, as the keyboard offers it
                    Matcher code = Pattern.compile("\\d{4,8}").matcher(sms == null ? "" : sms);
                    field.setText(code.find() ? code.group() : "");
                } else {
                    field.setText(fields.getString(hint));
                }
            }
            if (obj.has("tap") || obj.has("press")) {
                tap(screen, top.getWindow().getDecorView(), obj.optString("tap", obj.optString("press")), obj.has("press"));
            }
            if (obj.optBoolean("back") && dialog != null && owner(dialog) == top) {
                dialog.onBackPressed();
            } else if (obj.optBoolean("back")) {
                top.onBackPressed();
            }
            step();
            if (stack.get(stack.size() - 1).get() == top && !top.isFinishing()) {
                String after = shown(top.getWindow().getDecorView());
                if (!after.equals(before)) {
                    out.append("[screen] ").append(top.getClass().getName()).append('\n').append(after);
                }
            }
        }

        /** The screen a dialog shows over. */
        private static Activity owner(Dialog dialog) {
            Context context = dialog.getOwnerActivity() != null ? dialog.getOwnerActivity() : dialog.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            return context instanceof Activity ? (Activity) context : null;
        }

        /** The field of "#<id>": the view of that id, or the first field in it (a password grid's). */
        private TextView field(View screen, View page, String hint) {
            int id = page.getResources().getIdentifier(hint.substring(1), "id", page.getContext().getPackageName());
            View view = id == 0 ? null : screen.findViewById(id) != null ? screen.findViewById(id) : page.findViewById(id);
            while (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
                view = ((ViewGroup) view).getChildAt(0);
            }
            return view instanceof TextView ? (TextView) view : null;
        }

        /**
         * Taps the view that shows the text: a clickable one first, else the clickable view around it;
         * in a list's row that is not clickable itself, the touch is the list's item click. A row not
         * laid out yet is scrolled to first, as the user scrolls the list.
         */
        private void tap(View screen, View page, String text, boolean longPress) throws Exception {
            int id = text.startsWith("#") ? page.getResources().getIdentifier(text.substring(1), "id", page.getContext().getPackageName()) : 0;
            View view = id != 0 ? screen.findViewById(id) : find(screen, text, false);
            if (view == null && id != 0) {
                view = page.findViewById(id);
            } else if (view == null) {
                view = find(page, text, false);
            }
            if (view == null && scrollTo(screen, text)) {
                view = find(screen, text, false);
            }
            while (view != null && !view.isClickable() && view.getParent() instanceof View
                    && !(view.getParent() instanceof AdapterView)) {
                view = (View) view.getParent();
            }
            if (view == null) {
                if (!submit(screen, text)) {
                    out.append("[not tapped] ").append(text).append('\n');
                }
            } else if (!view.isClickable() && view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else if (longPress) {
                view.performLongClick();
            } else {
                view.performClick();
            }
        }

        /**
         * A tap on a button of the page that a shown web view loaded: the web view sends the button's
         * form (no fields) by its method to its action, else to the page's address, and shows the
         * answer when it is another page.
         */
        private boolean submit(View screen, String text) throws Exception {
            for (View view : shownViews(screen, new ArrayList<>())) {
                if (!(view instanceof WebView) || ((WebView) view).getUrl() == null) {
                    continue;
                }
                URL page = new URL(((WebView) view).getUrl());
                Matcher form = Pattern.compile("(?is)<form([^>]*)>(.*?)</form>").matcher(read(page, "GET"));
                while (form.find()) {
                    if (form.group(2).contains(">" + text + "<")) {
                        Matcher action = Pattern.compile("(?i)action=\"([^\"]*)\"").matcher(form.group(1));
                        URL target = action.find() ? new URL(page, action.group(1)) : page;
                        read(target, form.group(1).toLowerCase().contains("\"post\"") ? "POST" : "GET");
                        if (!target.toString().equals(page.toString())) {
                            ((WebView) view).loadUrl(target.toString());
                        }
                        return true;
                    }
                }
            }
            return false;
        }

        private static String read(URL url, String method) throws Exception {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        /** Scrolls a shown list to its first row that shows the text; false when no list has one. */
        private boolean scrollTo(View screen, String text) {
            for (View view : shownViews(screen, new ArrayList<>())) {
                if (!(view instanceof AbsListView) || ((AbsListView) view).getAdapter() == null) {
                    continue;
                }
                AbsListView list = (AbsListView) view;
                for (int i = 0; i < list.getCount(); i++) {
                    if (shows(list.getAdapter().getView(i, null, list), text)) {
                        list.setSelection(i);
                        shadowOf(Looper.getMainLooper()).idle();
                        return true;
                    }
                }
            }
            return false;
        }

        /** Whether a row made for the list shows the text. */
        private static boolean shows(View view, String text) {
            if (view.getVisibility() != View.VISIBLE) {
                return false;
            }
            if (view instanceof TextView) {
                return text.equals(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
            return false;
        }

        /** The shown view whose text (or hint) is the text, a clickable one first. */
        private TextView find(View screen, String text, boolean hint) {
            List<TextView> found = new ArrayList<>();
            for (View view : shownViews(screen, new ArrayList<>())) {
                CharSequence value = !(view instanceof TextView) ? null : hint ? ((TextView) view).getHint() : ((TextView) view).getText();
                if (value != null && text.equals(value.toString())) {
                    found.add((TextView) view);
                }
            }
            for (TextView match : found) {
                if (match.isClickable()) {
                    return match;
                }
            }
            return found.isEmpty() ? null : found.get(0);
        }

        /** The shown views from the view down (itself first), in the order the screen lists them. */
        private static List<View> shownViews(View view, List<View> into) {
            if (view.isShown()) {
                into.add(view);
                for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                    shownViews(((ViewGroup) view).getChildAt(i), into);
                }
            }
            return into;
        }

        private String shown(View view) {
            int start = out.length();
            text(view);
            String text = out.substring(start);
            out.setLength(start);
            return text;
        }

        /**
         * The app ended its process and started itself anew: its activities go, the process's state
         * (the hot update's properties, the host's start) starts empty, the Application's hooks run again and the
         * launcher starts with the Intent it gave, with the focus.
         */
        private void restart(Intent intent) throws Exception {
            ShadowProcess.clearKilledProcesses();
            for (int i = stack.size() - 1; i >= 0; i--) {
                end(stack.get(i));
            }
            stack.clear();
            starters.clear();
            requests.clear();
            out.append("[restart]\n");
            Field props = Share.ShareFunc.class.getDeclaredField("props");
            props.setAccessible(true);
            ((Map<?, ?>) props.get(null)).clear();
            // and the host framework, which starts once per process, starts again
            Field created = GBCommonCore.class.getDeclaredField("createdFor");
            created.setAccessible(true);
            created.set(ServiceManager.getService(GBCommonApi.class), null);
            RaceApplication app = new RaceApplication();
            app.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
            app.onCreate();
            stack.add(Robolectric.buildActivity(MainActivity.class, intent).setup().windowFocusChanged(true));
            starters.add(null);
            requests.add(null);
            shown = 0;
            settle();
        }

        /**
         * The game crashes on its main thread with a Throwable of that class: the app's crash handlers
         * take it, its process ends, and the user starts the app again.
         */
        private void crash(String type) throws Exception {
            out.append("[crash] ").append(type).append('\n');
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(),
                    Class.forName(type).asSubclass(Throwable.class).getConstructor(String.class).newInstance("crash"));
            restart(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        }

        /** An answer of another app: started as the device starts the activity it names. */
        private void deliver(Intent intent) throws Exception {
            ComponentName own = own(intent);
            if (own == null) {
                out.append("[not delivered] ").append(describe(intent)).append('\n');
                return;
            }
            launch(own, intent, stack.get(stack.size() - 1).get());
        }

        /**
         * Starts an activity of the app as the device does: the running one of its class takes the
         * Intent as a new Intent when its launch mode (singleTask, singleInstance, singleTop on top) or
         * the Intent's flags (SINGLE_TOP on top, or with CLEAR_TOP) say so, and the activities above it
         * finish; else a new one is run.
         */
        private void launch(ComponentName own, Intent intent, Activity starter) throws Exception {
            int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(own, 0).launchMode;
            boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            boolean clearTop = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    || singleTop && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity running = stack.get(i).get();
                if (running.getClass().getName().equals(own.getClassName()) && !running.isFinishing()
                        && (clearTop || singleTop && i == stack.size() - 1)) {
                    for (int above = i + 1; above < stack.size(); above++) {
                        stack.get(above).get().finish();
                    }
                    stack.get(i).newIntent(intent);
                    return;
                }
            }
            open(own, intent, starter);
        }

        /** The top activity, which a new one covers, is paused; the text it shows is kept. */
        private void cover(ActivityController<? extends Activity> controller) {
            Activity activity = controller.get();
            if (!covered.containsKey(activity) && !activity.isFinishing()) {
                covered.put(activity, shown(activity.getWindow().getDecorView()));
                controller.pause();
            }
        }

        /**
         * The activity under a finished one comes back: it is resumed, and printed again when its text
         * changed (the launcher's lines are printed as they come).
         */
        private void uncover(ActivityController<? extends Activity> controller) {
            Activity activity = controller.get();
            if (activity.isFinishing() || !covered.containsKey(activity)) {
                return;
            }
            String before = covered.remove(activity);
            controller.resume();
            settle();
            String after = shown(activity.getWindow().getDecorView());
            if (stack.indexOf(controller) > 0 && !after.equals(before)) {
                out.append("[screen] ").append(activity.getClass().getName()).append('\n').append(after);
            }
        }

        /** Ends an activity: paused (unless a covered one, paused already), stopped and destroyed. */
        private void end(ActivityController<? extends Activity> controller) {
            if (covered.remove(controller.get()) == null) {
                controller.pause();
            }
            controller.stop().destroy();
        }

        /**
         * The home screen places a widget of the app's provider, as its widget host does: binds a
         * new id and sends the provider the update; prints what the widget draws.
         */
        private void widget(String provider) {
            Application app = RuntimeEnvironment.getApplication();
            ComponentName component = new ComponentName(app, provider);
            ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
            int id = ++widgetIds;
            widgets.bindAppWidgetId(id, component);
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
            settle();
            out.append("[widget] ").append(provider).append('\n');
            drawn(widgets.getViewFor(id));
        }

        private void drawn(View view) {
            if (view instanceof TextView) {
                out.append("  ").append(((TextView) view).getText()).append('\n');
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    drawn(((ViewGroup) view).getChildAt(i));
                }
            }
        }

        private void open(ComponentName component, Intent intent, Activity starter) throws Exception {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            cover(stack.get(stack.size() - 1));
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.add(controller);
            starters.add(starter);
            requests.add(intent);
            settle();
            out.append("[screen] ").append(component.getClassName()).append('\n');
            text(controller.get().getWindow().getDecorView());
        }

        private void text(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append("  ").append(((TextView) view).getText()).append('\n');
            } else if (view instanceof WebView && ((WebView) view).getUrl() != null) {
                out.append("  web: ").append(((WebView) view).getUrl()).append('\n');
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    text(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }

    /** The app's activity that an Intent starts, or null when it is for another package. */
    static ComponentName own(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            component = info == null ? null
                    : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return component != null && component.getPackageName().equals(app.getPackageName()) ? component : null;
    }

    /** An Intent from its JSON form: component (a class of the app), action, data, extras. */
    static Intent intent(JSONObject json) throws Exception {
        Intent intent = new Intent();
        String component = json.optString("component");
        if (!component.isEmpty()) {
            intent.setComponent(component.contains("/") ? ComponentName.unflattenFromString(component)
                    : new ComponentName(RuntimeEnvironment.getApplication(), component));
        }
        if (json.has("action")) {
            intent.setAction(json.getString("action"));
        }
        if (json.has("data")) {
            intent.setData(Uri.parse(json.getString("data")));
        }
        JSONArray flags = json.optJSONArray("flags");
        for (int i = 0; flags != null && i < flags.length(); i++) {
            intent.addFlags(Intent.class.getField(flags.getString(i)).getInt(null));
        }
        if (json.has("extras")) {
            intent.putExtras(bundle(json.getJSONObject("extras")));
        }
        return intent;
    }

    private static Bundle bundle(JSONObject json) throws Exception {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof JSONObject && ((JSONObject) value).has("receiver")) {
                bundle.putParcelable(key, receiver(((JSONObject) value).getString("receiver")));
            } else if (value instanceof JSONObject) {
                bundle.putBundle(key, bundle((JSONObject) value));
            } else if (value instanceof JSONArray) {
                String[] items = new String[((JSONArray) value).length()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = ((JSONArray) value).getString(i);
                }
                bundle.putStringArray(key, items);
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }

    /**
     * The caller's callback that an Intent carries ({"receiver":"<name>"}): what it receives is
     * printed as "[<name>] <code> {extras}".
     */
    private static ResultReceiver receiver(final String name) {
        return new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                device.out.append('[').append(name).append("] ").append(resultCode).append(' ')
                        .append(describe(resultData)).append('\n');
            }
        };
    }

    /** An Intent as the device hands it on: action, package, data, extras. */
    static String describe(Intent intent) {
        String pkg = intent.getPackage() != null ? intent.getPackage()
                : intent.getComponent() != null ? intent.getComponent().flattenToShortString() : null;
        return "action=" + intent.getAction() + " package=" + pkg + " data=" + intent.getData()
                + " extras=" + describe(intent.getExtras());
    }

    private static String describe(Bundle bundle) {
        if (bundle == null) {
            return "{}";
        }
        StringBuilder text = new StringBuilder("{");
        for (String key : new TreeSet<>(bundle.keySet())) {
            Object value = bundle.get(key);
            text.append(text.length() > 1 ? ", " : "").append(key).append('=')
                    .append(value instanceof Bundle ? describe((Bundle) value) : String.valueOf(value));
        }
        return text.append('}').toString();
    }
}
