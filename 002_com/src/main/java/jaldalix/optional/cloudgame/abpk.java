package jaldalix.optional.cloudgame;

import org.json.JSONObject;

/**
 * What the frontier channel reports: connection events and received messages.
 */
public interface abpk {
    void onReceiveConnectEvent(absp state, JSONObject extraInfo);

    void onReceiveMsg(abro msg);
}
