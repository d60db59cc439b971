package com.bytedance.cloudplay.gamesdk.api.scene;

/**
 * A feature of the SDK, fetched with ByteCloudGameSdk.inst().getScene, that reports to its listener.
 */
public interface Scene<L extends Scene.Listener> {

    String getSceneName();

    void setSceneListener(L listener);

    interface Listener {
    }

    interface CallBack<T> {
        void onResult(T result);
    }

    /**
     * Names of the host functions a client may support (GameScene.checkSupportList).
     */
    class Function {
        public static final String LOGIN = "login";
        public static final String PAYMENT = "payment";
        public static final String EXIT = "exit";
        public static final String SHARE = "share";
        public static final String AD = "ad";
        public static final String CUSTOM_MESSAGE = "custom";
        public static final String DOWNLOAD = "download";
        public static final String GROUP = "group";
        public static final String ROOM_INVITE = "room_invite";
        public static final String RECORD = "record";
    }
}
