package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

/**
 * A message between the game and the cloud: its type and its data (text).
 */
public class GameCustomMessage {
    public String type;
    public String data;

    public GameCustomMessage(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
