/*
 * Receives each incoming message while registered with the cloud-game service.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

public interface MessageHandler {
    void handleMessage(GameCustomMessage message);
}
