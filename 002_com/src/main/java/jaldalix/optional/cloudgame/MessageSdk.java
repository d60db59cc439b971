/*
 * Connects the game to the cloud pod's message channel through one shared instance. init checks
 * whether the game runs in the cloud; if so it attaches to the pod and runs the requests queued so
 * far. Send and query calls go through whenAttached, which queues them until the pod is attached.
 * The pod's callbacks are posted to the main thread and routed by command name to cmdListeners, or
 * to the single MessageSdkListener. destroy detaches and drops everything, so later requests queue
 * again until the next init.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.pod.CloudPod;

/**
 * The game's end of the cloud pod's message channel. Requests made before init are kept and sent once
 * init finds the cloud; everything the pod reports is handed on on the main thread.
 */
public class MessageSdk implements IMessageSdk {
    private static final String TAG = "MessageSdk";
    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance is the only
     * way to reach it.
     */
    private static final MessageSdk INSTANCE = new MessageSdk();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A concurrent map, because registerCmd and unregisterCmd may run on any thread while
     * onCommand reads it on the main thread. Each command holds one listener, so registering the
     * same name again replaces the earlier one.
     */
    private final Map<String, Listener<String>> cmdListeners = new ConcurrentHashMap<>();
    /**
     * Requests made while not attached. The list's own monitor also guards attached, so checking
     * the flag and queueing happen as one step.
     */
    private final List<Runnable> pending = new ArrayList<>();
    /**
     * Volatile because init and destroy write it on the caller's thread, while the posted
     * callbacks read it on the main thread.
     */
    private volatile MessageSdkListener listener;
    private boolean attached;

    private final CloudPod.Connection connection = new CloudPod.Connection() {
        @Override
        public void onCommand(final String cmd, final String data) {
            // Pod callbacks may arrive on any thread; posting makes every listener run on the main
            // thread, in the order the pod delivered them.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Listener<String> cmdListener = cmdListeners.get(cmd);
                    if (cmdListener != null) {
                        cmdListener.receive(data);
                    } else {
                        // A command that nobody has registered for is only logged and then
                        // dropped; it is not kept for a listener registered later.
                        LogUtils.w(TAG, "no listener for pod cmd " + cmd);
                    }
                }
            });
        }

        @Override
        public void onMessage(final String userId, final String mid, final String message) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Read once into a local, so that a destroy between the null check and the
                    // call cannot make the call hit null.
                    MessageSdkListener current = listener;
                    if (current != null) {
                        current.onReceive(userId, new ImMessage(mid, message));
                    }
                }
            });
        }

        @Override
        public void onSendResult(final int code, final String mid, final String userId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MessageSdkListener current = listener;
                    if (current != null) {
                        current.onSendResult(code, mid, userId);
                    }
                }
            });
        }
    };

    private MessageSdk() {
    }

    public static MessageSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Finds the environment and reports it to the listener: in the cloud the app joins the pod under
     * identifyId, and the requests made so far go out.
     */
    public void init(Context context, String identifyId, MessageSdkListener sdkListener) {
        this.listener = sdkListener;
        final boolean cloud = isRunningCloud();
        List<Runnable> waiting;
        // Attaching, setting the flag and draining the queue happen under one lock. A whenAttached
        // racing with init therefore either lands in the copied list or sees attached true and
        // runs at once, so no request is lost.
        synchronized (pending) {
            if (cloud) {
                CloudPod.attach(identifyId, connection);
                attached = true;
            }
            waiting = new ArrayList<>(pending);
            pending.clear();
        }
        LogUtils.i(TAG, "init: cloud=" + cloud + ", identifyId=" + identifyId);
        // Posted, so the listener learns the environment on the main thread after init returns,
        // even when init itself runs on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cloud) {
                    sdkListener.onCloudEnv();
                } else {
                    sdkListener.onLocalEnv();
                }
            }
        });
        // The queued requests run on init's thread, in the order they were made, and outside the
        // lock. Off the cloud they are discarded, because the copy is only run here.
        if (cloud) {
            for (Runnable request : waiting) {
                request.run();
            }
        }
    }

    public boolean isRunningCloud() {
        return CloudPod.isRunningCloud();
    }

    /** Whether the pod started the game ahead of its player (pre-start). */
    public boolean isPreStarted() {
        return CloudPod.isPreStarted();
    }

    public String getCoreInfo() {
        return CloudPod.CORE_INFO;
    }

    public void sendMessage(String message) {
        whenAttached(() -> CloudPod.sendToClient(message));
    }

    @Override
    public void requestRoomInfo(final Receiver<String> receiver) {
        whenAttached(() -> {
            final String roomInfo = CloudPod.roomInfo();
            // The room info is fetched on the thread that runs the request: init's thread if it
            // was queued, the caller's otherwise. Only the delivery to the receiver is moved to
            // the main thread.
            mainHandler.post(() -> receiver.receive(roomInfo));
        });
    }

    @Override
    public void queryConfig(final Receiver<String> receiver) {
        whenAttached(() -> {
            final String config = CloudPod.queryConfig();
            mainHandler.post(() -> receiver.receive(config));
        });
    }

    @Override
    public void registerCmd(String cmd, Listener<String> cmdListener) {
        cmdListeners.put(cmd, cmdListener);
    }

    @Override
    public void unregisterCmd(String cmd) {
        cmdListeners.remove(cmd);
    }

    @Override
    public void sendCmd(final String cmd, final String data, Object callback) {
        // The callback argument is not used; the command goes out through whenAttached like the
        // other requests.
        whenAttached(() -> CloudPod.sendCommand(cmd, data));
    }

    @Override
    public ImMessage sendDataChannelMsg(String data, String userId) {
        // Unlike the other sends, this one is never queued: before attach it returns null at once,
        // so callers must handle a null result.
        synchronized (pending) {
            if (!attached) {
                return null;
            }
        }
        return new ImMessage(CloudPod.sendDataChannel(data, userId), data);
    }

    /**
     * After this, attached is false, so new requests queue up until init is called again;
     * registered commands and the listener have to be supplied again.
     */
    public void destroy() {
        synchronized (pending) {
            CloudPod.detach(connection);
            attached = false;
            pending.clear();
        }
        cmdListeners.clear();
        listener = null;
    }

    /**
     * Runs the request now when joined to the pod, keeps it for init otherwise.
     */
    private void whenAttached(Runnable request) {
        // Only the check and the queueing are done under the lock; the request itself runs outside
        // it, so a slow pod call does not block other threads that want to queue.
        synchronized (pending) {
            if (!attached) {
                pending.add(request);
                return;
            }
        }
        request.run();
    }
}
