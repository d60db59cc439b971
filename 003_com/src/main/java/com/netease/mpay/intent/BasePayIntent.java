package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.netease.mpay.data.model.GameConfig;

/**
 * The input of a pay page: the game, its login channel (whose signed-in account pays) and the
 * game's pay callback (a ResultReceiver in the Intent, extra pay_callback), which hears of the
 * pay's outcome as the page ends: code, and order_id, result, message.
 */
public abstract class BasePayIntent extends IntentData {
    private final String gameId;
    private final String channel;
    private final ResultReceiver payCallback;
    private GameConfig config;

    protected BasePayIntent(String gameId, String channel, ResultReceiver payCallback) {
        this.gameId = gameId;
        this.channel = channel;
        this.payCallback = payCallback;
    }

    protected BasePayIntent(Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        gameId = extras.getString("game_id");
        channel = extras.getString("channel");
        payCallback = extras.getParcelable("pay_callback");
    }

    /** A page that this page opens pays for the same game and tells the same callback. */
    protected BasePayIntent(BasePayIntent from) {
        this(from.gameId, from.channel, from.payCallback);
        config = from.config;
    }

    @Override
    protected void writeTo(Bundle extras) {
        extras.putString("game_id", gameId);
        extras.putString("channel", channel);
        if (payCallback != null) {
            extras.putParcelable("pay_callback", payCallback);
        }
    }

    public String getGameId() {
        return gameId;
    }

    public String getChannel() {
        return channel;
    }

    public ResultReceiver getPayCallback() {
        return payCallback;
    }

    /** The SDK config, which the pay page sets when it opens. */
    public GameConfig getConfig() {
        return config;
    }

    public void setConfig(GameConfig config) {
        this.config = config;
    }
}
