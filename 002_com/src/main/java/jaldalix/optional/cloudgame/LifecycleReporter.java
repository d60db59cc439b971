/*
 * Static helpers that report component init, app resume and app pause as analytics events through
 * MonitorHelper.sendEvent, which posts them on its worker thread. Only the init event carries a
 * value, the component name under "name". The other two send an empty map.
 */
package jaldalix.optional.cloudgame;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.HashMap;
import java.util.Map;

public class LifecycleReporter {

    private static final String KEY_NAME = "name";

    private static final String TAG = "abnv";

    private static final String EVENT_COMPONENT_INIT = "cl_g_component_init";
    private static final String EVENT_APP_RESUME = "cl_g_app_resume";
    private static final String EVENT_APP_PAUSE = "cl_g_app_pause";

    /**
     * Every public reporter funnels here, so the map goes through
     * ZeusTransformUtils.wrapperContextForParams once before MonitorHelper gets it.
     */
    private static void report(String eventName, Map<String, Object> params) {
        Map<String, Object> params2 = (Map<String, Object>)ZeusTransformUtils.wrapperContextForParams(params, Map.class, "jaldalix.plugin.cloudgame");
        MonitorHelper.getInstance().sendEvent(eventName, params2);
    }

    // 初始化 event_component_init
    public static void reportComponentInit(String componentName){
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_NAME, componentName);
        report(EVENT_COMPONENT_INIT, map);
    }

    // onResume event_app_resume
    public static void reportAppResume(){
        Map<String, Object> map = new HashMap<>();
        report(EVENT_APP_RESUME, map);
    }

    // onPause event_app_pause
    public static void reportAppPause(){
        Map<String, Object> map = new HashMap<>();
        report(EVENT_APP_PAUSE, map);
    }
}
