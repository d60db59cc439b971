/*
 * Robolectric tests start the host the way the app does: GBCommonSDK.onCreate with the
 * application, then init with an activity. They check the jobs that start brings up: the switch
 * fetch with its cache and its wait for the network, the crash monitor's report file, the
 * launch-safe strategies, the Luffy store and its remote updates, local patches, the service
 * factories, plug-in stub activities and the Retrofit service. Servers are local: a JDK HttpServer
 * on a free port, or LocalServer serving the JSON put in its settings property. Each property is
 * cleared in finally or tearDown. waitFor awaits background work while draining the main looper,
 * and nextLaunch mimics a later process over the same files.
 */
package jaldalix.common.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bytedance.ttgame.library.luffy.Luffy;
import com.bytedance.ttgame.library.luffy.core.RemoteConfigListener;
import com.bytedance.ttgame.tob.common.host.api.GBCommonApi;
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginContext;
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse;
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService;
import com.bytedance.ttgame.tob.common.host.framework.network.settings.NetworkSettingsConfig;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.optional.profile.impl.activity.DouYinEntryActivity;
import com.bytedance.ttgame.tob.packer.cloudgame.StubActivity;
import com.sun.net.httpserver.HttpServer;
import com.volcengine.zeus.Zeus;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.LocalServer;

/** The host's jobs, each started the way the app starts the host: GBCommonSDK.onCreate / init. */
@RunWith(RobolectricTestRunner.class)
public class HostStartTest {
    /**
     * The Luffy repo that holds the fetched remote settings. Waits check it for a key to know that
     * a fetch has landed.
     */
    private static final String REMOTE_REPO = "_gsdk_remote_config_repo";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // switchServer points the host at a local server through this property. Clearing it keeps
        // the next test off a port that is already stopped.
        System.clearProperty(NetworkSettingsConfig.SERVER_PROPERTY);
    }

    /**
     * Polls about every 10 ms for up to 20 s. Each pass idles the main looper so results posted
     * there can land, and the test fails once the deadline has passed.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** A later process of the same app: its own application context over the same files. */
    private Context nextLaunch() {
        // Returning itself as the application context makes it a context distinct from app. Files
        // and preferences still resolve through app, because ContextWrapper delegates to it.
        return new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
    }

    private HttpServer switchServer(List<String> forms) throws Exception {
        // Port 0 takes a free port. The chosen port is put into SERVER_PROPERTY below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/osdk/gamecp/account/v1/get_sdk_init_params/", exchange -> {
            // Records every request body, so forms.size() counts the switch requests the host
            // made.
            forms.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Answers status_code 0 with share_switch false, the value the tests then read from
            // ICoreDataService.
            byte[] body = "{\"status_code\":0,\"data\":{\"share_switch\":false}}".getBytes(StandardCharsets.UTF_8);
            // The length has to be sent before the body, and closing the stream ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty(NetworkSettingsConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    // S1-J15: init fetches the switches from the server; when the server is down they come from the cache.
    @Test
    public void initFetchesSwitchesThenFallsBackToCache() throws Exception {
        List<String> forms = new ArrayList<>();
        HttpServer server = switchServer(forms);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One counter for each init call, so each caller's onSuccess is counted separately.
        int[] successes = new int[2];
        try {
            GBCommonSDK.onCreate(app);
            // two channels init at once: each is called back
            GBCommonSDK.init(activity, callback(successes, 0));
            GBCommonSDK.init(activity, callback(successes, 1));
            waitFor(GBCommonSDK::isInited);
        } finally {
            server.stop(0);
        }
        assertEquals(1, successes[0]);
        assertEquals(1, successes[1]);
        // Two init calls, yet only one request reached the server. That form carries app_id=100001
        // and the URL-encoded modules list.
        assertEquals(1, forms.size());
        assertTrue(forms.get(0), forms.get(0).contains("app_id=100001"));
        assertTrue(forms.get(0), forms.get(0).contains("modules=%5B1%2C2%2C3%2C5%2C8%5D"));
        ICoreDataService coreData = GBCommonSDK.getService(ICoreDataService.class);
        assertFalse(coreData.getShareSwitch());

        boolean[] done = new boolean[1];
        // The server was stopped in the finally above, so this start cannot fetch anything. The
        // lambda marks completion and must return Unit, because it is a Kotlin function type.
        DataLinkSwitchManager.Companion.getInstance().start(app, () -> {
            done[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        waitFor(() -> done[0]);
        // the defaults would turn sharing on: the switch came from the cache
        assertFalse(coreData.getShareSwitch());
    }

    // Offline at init: the switch request waits for the network, then init completes.
    @Test
    public void initWaitsForNetwork() throws Exception {
        List<String> forms = new ArrayList<>();
        HttpServer server = switchServer(forms);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An offline Wi-Fi network is made the active one before init.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            GBCommonSDK.onCreate(app);
            GBCommonSDK.init(activity, callback(new int[1], 0));
            // After idling, init is still pending and the server has seen no request.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(GBCommonSDK.isInited());
            assertTrue(forms.isEmpty());

            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // The CONNECTIVITY_ACTION broadcast reports that the network is now connected. After
            // it exactly one request is made and init completes.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor(GBCommonSDK::isInited);
        } finally {
            server.stop(0);
        }
        assertEquals(1, forms.size());
    }

    /**
     * Counts successes in successes[index]. Any failure fails the test with its code and message.
     */
    private static InitCallback callback(int[] successes, int index) {
        return new InitCallback() {
            @Override
            public void onSuccess() {
                successes[index]++;
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                fail(errCode + " " + errMsg);
            }
        };
    }

    // S1-J16: the host's start sets up the crash monitor with the host's version and config tags.
    @Test
    public void crashMonitorReportsWithHostData() throws Exception {
        GBCommonSDK.onCreate(app);
        // The tag added here has to appear in the report's tags, beside the host's page_view_tags.
        ApmCrashMonitor.INSTANCE.addOrReplaceTag("scene", "test");
        ApmCrashMonitor.INSTANCE.reportCustomError("broken", "custom", new IllegalStateException("x"));

        // reports.log holds one JSON report per line. The last line is the custom error just
        // reported.
        List<String> lines = Files.readAllLines(new File(app.getFilesDir(), "apm_insight/reports.log").toPath());
        JSONObject report = new JSONObject(lines.get(lines.size() - 1));
        assertEquals("custom_err", report.getString("event"));
        assertEquals("2.4.4.0", report.getString("version_name"));
        assertEquals("test", report.getJSONObject("tags").getString("scene"));
        JSONObject tags = report.getJSONObject("page_view_tags");
        assertEquals("100001", tags.getString("appid"));
        assertEquals("prod", tags.getString("osdk_env"));
        assertEquals("24400", tags.getString("common_host_code"));
    }

    // S1-J17: the strategies come with the remote settings that init fetches; a strategy whose crash count is
    // reached runs its handler at the next start.
    @Test
    public void launchSafeStrategyRunsAfterCrashLoop() throws Exception {
        File cache = new File(app.getFilesDir(), "bad.cache");
        assertTrue(cache.createNewFile());
        // The settings set a crash count of 1 and two strategies. del_file names bad.cache under
        // the app's files directory. handle_plugin carries its own JSON as an escaped string with
        // the plug-in name, the version and isAllow false.
        System.setProperty(LocalServer.SETTINGS_PROPERTY, "{\"launch_safe_config\":{\"maxCrashCount\":1,\"launchStrategies\":["
                + "{\"strategyType\":\"del_file\",\"param\":\"files/bad.cache\"},{\"strategyType\":\"handle_plugin\",\"param\":"
                + "\"{\\\"pluginPackageName\\\":\\\"jaldalix.plugin.cloudgame\\\",\\\"version\\\":24400,\\\"isAllow\\\":false}\"}]}}");
        try {
            LocalServer.start();
            GBCommonSDK.onCreate(app);
            GBCommonSDK.init(Robolectric.buildActivity(Activity.class).setup().get(), callback(new int[1], 0));
            // Init fetches these settings from LocalServer. The wait ends once launch_safe_config
            // is stored in the remote repo.
            waitFor(() -> Luffy.getInstance().contains(REMOTE_REPO, "launch_safe_config"));
        } finally {
            System.clearProperty(LocalServer.SETTINGS_PROPERTY);
        }

        // The second start runs with the stored config. The crash handed to the default handler
        // counts towards maxCrashCount.
        GBCommonSDK.onCreate(nextLaunch());
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new RuntimeException("crash at launch"));
        } catch (RuntimeException ignored) {
            // the handlers after the launch guard may rethrow
        }
        // Reaching the count changes nothing at once: the file and the plug-in permission stay as
        // they were during this start.
        assertTrue(cache.exists());
        assertTrue(Zeus.isAllowDownloadPlugin("jaldalix.plugin.cloudgame", 24400));

        // The third start runs the strategies: del_file removes the file and handle_plugin forbids
        // that plug-in version.
        GBCommonSDK.onCreate(nextLaunch());
        assertFalse(cache.exists());
        assertFalse(Zeus.isAllowDownloadPlugin("jaldalix.plugin.cloudgame", 24400));
    }

    // S1-J18: the store keeps typed values per repo; the remote settings that update fetches reach listeners and
    // opt* readers.
    @Test
    public void luffyStoresValuesAndTellsRemoteUpdates() throws Exception {
        GBCommonSDK.onCreate(app);
        Luffy luffy = Luffy.getInstance();
        // Values are kept per repo and key. After clear the default -1 comes back, which shows
        // that the key is gone.
        luffy.putInt("game", "level", 7);
        assertEquals(7, luffy.getInt("game", "level", 0));
        assertTrue(luffy.contains("game", "level"));
        luffy.clear("game");
        assertEquals(-1, luffy.getInt("game", "level", -1));

        List<String> updates = new ArrayList<>();
        // Listens only for the feature key. ratio also arrives but is not reported to this
        // listener.
        luffy.addRemoteUpdateListener("feature", new RemoteConfigListener() {
            @Override
            public void onUpdate(String key, String value) {
                updates.add(key + "=" + value);
            }
        }, true);
        // ratio is 0.5x, which is not a number, so optDouble below falls back to its default.
        System.setProperty(LocalServer.SETTINGS_PROPERTY, "{\"feature\":{\"on\":true},\"ratio\":\"0.5x\"}");
        try {
            LocalServer.start();
            luffy.update();
            // Waits until the listener has fired and ratio is stored in the remote repo.
            waitFor(() -> !updates.isEmpty() && luffy.contains(REMOTE_REPO, "ratio"));
        } finally {
            System.clearProperty(LocalServer.SETTINGS_PROPERTY);
        }
        // The listener got exactly one call, with the value as JSON text.
        assertEquals("[feature={\"on\":true}]", updates.toString());
        assertTrue(luffy.optJsonObject("feature").optBoolean("on"));
        // For 0.5x optDouble returns the default 1.5.
        assertEquals(1.5, luffy.optDouble("ratio", 1.5), 0);
        // optJsonArray on a key that holds an object returns an empty array of length 0 rather
        // than null.
        assertEquals(0, luffy.optJsonArray("feature").length());
    }

    // S1-J19: the host's start hands the patch delegate the local patches of the main process.
    @Test
    public void patchDelegateLoadsLocalPatches() throws Exception {
        // Local patches are read from frankie_patch under the files directory.
        File dir = new File(app.getFilesDir(), "frankie_patch");
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, "fix1.jar").createNewFile());
        // Started through nextLaunch. The loader logs the names of the files it loads, in
        // brackets, under gsdk-PatchLoader.
        GBCommonSDK.onCreate(nextLaunch());
        boolean loaded = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("gsdk-PatchLoader")) {
            // Any matching line is enough; |= keeps the value true once one is seen.
            loaded |= item.msg.contains("[fix1.jar]");
        }
        assertTrue(loaded);
    }

    // S1-J20: both factories hand out the one host core, which is the GBCommonSDK behind the facade.
    @Test
    public void factoriesHandOutTheHostCore() {
        GBCommonSDK.onCreate(app);
        // onCreate alone registers the core with ServiceManager. The same object serves both
        // interfaces and both factories, while isInited stays false because init is never called.
        GBCommonApi api = ServiceManager.getService(GBCommonApi.class);
        assertNotNull(api);
        assertSame(api, ServiceManager.getService(IPluginContext.class));
        assertSame(api, new GBCommonApiFactory().getCommonApi());
        assertSame(api, new PluginContextFactory().getPluginContext());
        assertFalse(GBCommonSDK.isInited());
    }

    // S1-J12: a plug-in's stub activity starts the plug-in activity registered for it, then closes.
    @Test
    public void stubActivityStartsItsPluginActivity() {
        GBCommonSDK.onCreate(app);
        String target = "jaldalix.optional.cloudgame.CloudGameActivity";
        // Maps the stub class to one target activity in the named plug-in, the link the stub reads
        // when it is created.
        ZeusTransformUtils.registerZeusActivityStub(StubActivity.Activity.class.getName(), new String[]{target},
                "jaldalix.plugin.cloudgame");
        // The scene extra is given so the test can check that the stub forwards its intent extras.
        ActivityController<StubActivity.Activity> stub = Robolectric.buildActivity(StubActivity.Activity.class,
                new Intent().putExtra("scene", "pay")).setup();
        assertEquals("jaldalix.plugin.cloudgame", stub.get().getPluginPkgName());
        // The stub starts the target with scene=pay and then finishes itself.
        Intent started = shadowOf(stub.get()).getNextStartedActivity();
        assertEquals(target, started.getComponent().getClassName());
        assertEquals("pay", started.getStringExtra("scene"));
        assertTrue(stub.get().isFinishing());
    }

    /**
     * A Retrofit interface whose GET echo resolves against the base URL. Its return type relies on
     * the host's Retrofit adapting calls to LiveData of ApiResponse.
     */
    interface EchoApi {
        @retrofit2.http.GET("echo")
        androidx.lifecycle.LiveData<ApiResponse<Map<String, String>>> echo();
    }

    // The host's HTTP client: interceptors run on each request; a body or the HTTP error reaches the LiveData.
    @Test
    public void retrofitServiceAnswersThroughLiveData() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The server answers 200 only when X-Tag is plugin and 403 otherwise. Without the header,
        // getFirst returns null, so the body then holds the text null.
        server.createContext("/echo", exchange -> {
            String tag = exchange.getRequestHeaders().getFirst("X-Tag");
            byte[] body = ("{\"tag\":\"" + tag + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders("plugin".equals(tag) ? 200 : 403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        GBCommonSDK.onCreate(app);
        IRetrofitService retrofit = GBCommonSDK.getService(IRetrofitService.class);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        List<ApiResponse<Map<String, String>>> answers = new ArrayList<>();
        try {
            // observeForever needs no lifecycle owner. Values arrive on the main thread, which
            // waitFor idles.
            retrofit.getRetrofit(base).create(EchoApi.class).echo().observeForever(answers::add);
            waitFor(() -> answers.size() == 1);
            // The interceptor comes from a factory lambda that sets X-Tag to plugin. The second
            // getRetrofit call is made after it, and its request carries the header.
            retrofit.addInterceptor(() -> chain -> chain.proceed(chain.request().newBuilder().header("X-Tag", "plugin").build()));
            retrofit.getRetrofit(base).create(EchoApi.class).echo().observeForever(answers::add);
            waitFor(() -> answers.size() == 2);
        } finally {
            server.stop(0);
        }
        // A failed status keeps the status code and leaves the body null, even though the server
        // sent one.
        assertFalse(answers.get(0).isSuccessful());
        assertEquals(403, answers.get(0).getHttpStatusCode());
        assertNull(answers.get(0).getBody());
        assertTrue(answers.get(1).isSuccessful());
        assertEquals("plugin", answers.get(1).getBody().get("tag"));
    }

    // A plug-in activity forwarded to a plug-in that is not in the app is dropped.
    @Test
    public void forwardToMissingPluginIsDropped() {
        GBCommonSDK.onCreate(app);
        // An empty plug-in list loads no plug-in, so the entry activity has nowhere to forward to.
        PluginLoader.INSTANCE.load(app, new java.util.ArrayList<>());
        DouYinEntryActivity entry = Robolectric.buildActivity(DouYinEntryActivity.class).setup().get();
        // The entry activity finishes without starting any activity.
        assertTrue(entry.isFinishing());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }
}
