package com.netease.mpay.intent;

import android.os.Bundle;

/**
 * What every page that a login page opens carries on: the game, its channel and the client info;
 * the whole input of a page that needs no more.
 */
public class LaunchData extends IntentData {
    public final String gameId;
    public final String channel;
    public final String clientInfo;

    public LaunchData(String gameId, String channel, String clientInfo) {
        this.gameId = gameId;
        this.channel = channel;
        this.clientInfo = clientInfo;
    }

    public LaunchData(Bundle extras) {
        this(extras.getString("game_id"), extras.getString("channel"), extras.getString("client_info"));
    }

    @Override
    public void writeTo(Bundle extras) {
        extras.putString("game_id", gameId);
        extras.putString("channel", channel);
        extras.putString("client_info", clientInfo);
    }
}
