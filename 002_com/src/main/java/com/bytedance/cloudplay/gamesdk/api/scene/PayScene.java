package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.PayOrder;

/**
 * Paying an order: the order request, then the client's payment outcome.
 */
public interface PayScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "PayScene";

    void sendPayOrder(PayOrder order);

    interface SceneListener extends Listener {
        void onSendPayOrderResult(Result result, String orderId);

        void onClientPayResult(Result result, String orderId);
    }
}
