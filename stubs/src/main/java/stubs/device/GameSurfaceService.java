// Stand-in for the cloud device's surface service (package device.gameservice, another app on the pod): for each
// co-play room the game connects, it makes a Surface of the asked size (the device would stream the room's video
// into it) and hands it back with onAddSurface; disConnect releases it and answers onRemoveSurface. Tests bind it
// in place of the device's service (ShadowApplication.setComponentNameAndServiceForBindService with COMPONENT).
package stubs.device;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Surface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import device.gameservice.ISurfaceCallback;
import device.gameservice.ISurfaceInterface;

public class GameSurfaceService extends Service {
    public static final ComponentName COMPONENT = new ComponentName("device.gameservice",
            "com.bytedance.clouddevice.ScreenCaptureManager.Bytedance.GameSurfaceService");

    private final Map<String, Surface> surfaces = new ConcurrentHashMap<>();
    private final Map<String, ISurfaceCallback> callbacks = new ConcurrentHashMap<>();

    private final ISurfaceInterface.Stub binder = new ISurfaceInterface.Stub() {
        @Override
        public void connect(String roomId, ISurfaceCallback callback, int pid, int uid) throws RemoteException {
            connectWithOptions(roomId, callback, "{}");
        }

        @Override
        public void connectWithOptions(String roomId, ISurfaceCallback callback, String options) throws RemoteException {
            int width = 1280;
            int height = 720;
            try {
                JSONObject json = new JSONObject(options);
                width = json.optInt("resolution_width", width);
                height = json.optInt("resolution_height", height);
            } catch (JSONException ignore) {
                // default size
            }
            SurfaceTexture texture = new SurfaceTexture(0);
            texture.setDefaultBufferSize(width, height);
            Surface surface = new Surface(texture);
            surfaces.put(roomId, surface);
            callbacks.put(roomId, callback);
            callback.onAddSurface(roomId, surface);
        }

        @Override
        public void disConnect(String roomId) throws RemoteException {
            Surface surface = surfaces.remove(roomId);
            ISurfaceCallback callback = callbacks.remove(roomId);
            if (surface != null) {
                surface.release();
            }
            if (callback != null) {
                callback.onRemoveSurface(roomId);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The rooms with a surface now. */
    public boolean hasSurface(String roomId) {
        return surfaces.containsKey(roomId);
    }
}
