package com.bytedance.cloudplay.gamesdk.api.scene;

import java.util.List;

/**
 * Publishing a highlight (a cover, pictures and videos of the game) to the video app.
 */
public interface HighlightScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "HighlightScene";

    /**
     * @param cover    path of the cover picture
     * @param pictures paths of the pictures, may be null
     * @param videos   paths of the videos, may be null
     */
    void publishHighlight(String cover, String[] pictures, String[] videos, HighlightTextInfo textInfo,
                          HighlightAnchor anchor);

    interface SceneListener extends Listener {
        void onPublishResult(PublishResultCode code, Object extra);
    }

    enum PublishResultCode {
        SUCCESS,
        NO_AUTH,
        VERSION_NOT_SUPPORTED,
        RULES_CHECK_FAIL,
        UPLOAD_FAIL,
        PUBLISH_FAIL
    }

    /**
     * The title and hashtags that go with the highlight.
     */
    class HighlightTextInfo {
        public String title;
        public List<String> hashtags;

        public HighlightTextInfo(String title, List<String> hashtags) {
            this.title = title;
            this.hashtags = hashtags;
        }
    }

    /**
     * The link back to the game shown on the highlight.
     */
    class HighlightAnchor {
        public String title;
        public String extra;

        public HighlightAnchor(String title, String extra) {
            this.title = title;
            this.extra = extra;
        }
    }
}
