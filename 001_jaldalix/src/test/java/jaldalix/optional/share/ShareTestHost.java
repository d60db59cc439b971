/*
 * Serves as a JUnit rule that sets up, for each test, the host the share plug-in runs in. before()
 * starts the host SDK, re-inits the core data for this application and wraps it in a proxy. The
 * proxy answers isRunningCloud from the cloud flag and records each sendLog call before forwarding
 * to the real core data. after() re-registers the real service. installPartner fakes the partner
 * app in the shadow package manager, and model builds share models whose callback appends to
 * results. Tests then read results and events through event().
 */
package jaldalix.optional.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.bytedance.sdk.open.douyin.DouYinOpenApiImpl;
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.optional.share.api.IShareService;
import com.bytedance.ttgame.tob.optional.share.api.TTShareContentType;
import com.bytedance.ttgame.tob.optional.share.api.TTShareItemType;
import com.bytedance.ttgame.tob.optional.share.api.TTShareModel;
import com.bytedance.ttgame.tob.optional.share.api.TTShareResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host as the share channel sees it: the app started through GBCommonSDK (which loads the share
 * plug-in), a game activity, and the core data service with a recorder of the events it logs and a
 * cloud-game flag. The partner app is installed through the shadow package manager.
 */
public final class ShareTestHost extends ExternalResource {
    /**
     * The first of the partner packages; installPartner installs under this name, and launch tests
     * compare the Intent's package to it.
     */
    static final String PARTNER = DouYinOpenApiImpl.PARTNER_PACKAGES[0];

    /**
     * Set in before() and used by every test as context and share target.
     */
    Application app;
    Activity activity;
    /**
     * Each callback call from a model built by model() is appended here, in order.
     */
    final List<TTShareResult> results = new ArrayList<>();
    /**
     * Each sendLog call is kept as its last two arguments joined by a space, e.g. "share_request
     * {...}".
     */
    final List<String> events = new ArrayList<>();
    /**
     * Returned by the proxy's isRunningCloud; false unless a test sets it.
     */
    boolean cloud;

    /**
     * The order matters: the SDK must start before the core data is re-inited, and the proxy is
     * registered last so it wraps the config just read.
     */
    @Override
    protected void before() {
        app = RuntimeEnvironment.getApplication();
        GBCommonSDK.onCreate(app);
        // The host is created once per test run; it reads its config again for this test's application.
        CommonCoreData.getInstance().init(app);
        CommonCoreData core = CommonCoreData.getInstance();
        ServiceManager.registerService(ICoreDataService.class, (ICoreDataService) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ICoreDataService.class}, (proxy, method, args) -> {
                    // Answers from the flag without calling the real core data.
                    if (method.getName().equals("isRunningCloud")) {
                        return cloud;
                    }
                    if (method.getName().equals("sendLog")) {
                        // Recording happens before the call is forwarded, so the event is kept
                        // even if the real sendLog throws.
                        events.add(args[args.length - 2] + " " + args[args.length - 1]);
                    }
                    try {
                        // Forwards every call, sendLog included, to the real core data.
                        return method.invoke(core, args);
                    } catch (InvocationTargetException e) {
                        // Throws what the core data threw, not the reflective wrapper around it.
                        throw e.getCause();
                    }
                }));
        // setup() takes the activity through create, start and resume, so it can start the
        // partner's activities.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Puts back the host's own core data service and config. */
    @Override
    protected void after() {
        // Without this the next test would start with this test's proxy and cloud flag still
        // registered.
        ServiceManager.registerService(ICoreDataService.class, CommonCoreData.getInstance());
        CommonCoreData.getInstance().init(app);
    }

    IShareService service() {
        // Looks the service up afresh on each call rather than holding it.
        return GBCommonSDK.getService(IShareService.class);
    }

    /** Installs the partner app, targeting targetSdk, with an activity that takes the given actions. */
    void installPartner(int targetSdk, String... actions) {
        // Sets the given targetSdk on the package's ApplicationInfo. The share tests pass 30 or
        // 23, which decides between content URIs and raw paths.
        PackageInfo info = new PackageInfo();
        info.packageName = PARTNER;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PARTNER;
        info.applicationInfo.targetSdkVersion = targetSdk;
        shadowOf(app.getPackageManager()).installPackage(info);
        // One fake entry activity takes all the actions; with no actions the package is installed
        // without any filter.
        ComponentName entry = new ComponentName(PARTNER, PARTNER + ".OpenEntryActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(entry);
        for (String action : actions) {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(entry, new IntentFilter(action));
        }
    }

    TTShareModel model(TTShareItemType type, TTShareContentType contentType, String... paths) {
        // One list serves as the image, video and mixed list; no paths gives empty lists.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(paths));
        return new TTShareModel.Builder()
                .setShareType(type)
                .setShareContentType(contentType)
                .setTitle("title")
                .setText("text")
                .setImageList(list)
                .setVideoList(list)
                .setImageVideoList(list)
                .setState("share-1")
                .setGameExtra(new JSONObject())
                .setEventCallBack(results::add)
                .build();
    }

    /**
     * Returns the first recorded event whose name is followed by a space, so "share_request" does
     * not match a longer name that starts with it; null if none was logged.
     */
    String event(String name) {
        for (String e : events) {
            if (e.startsWith(name + " ")) {
                return e;
            }
        }
        return null;
    }
}
