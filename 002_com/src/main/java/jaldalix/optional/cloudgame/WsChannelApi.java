/*
 * Declares the calls the app uses to report its info, foreground and background changes, state and
 * payloads to the Ws channel, each taking an Android Context.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.os.Parcelable;

public interface WsChannelApi {

  void sendAppInfo(Context context, WsAppInfo appInfo);

  void onAppForeground(Context context);

  void onAppBackground(Context context);

  void updateWsApp(Context context, WsAppInfo extra);

  void sendAppState(Context context, int state);

  void sendPayload(Context context, Payload payload);

  void setFlags(Context context, boolean background, boolean shutdownEnable);

  void setActive(Context context, boolean active);


  /**
   * Holds a message code, a bundle key and the Parcelable to send under that key.
   */
  class ChannelMessage {
    int what;
    String key;
    Parcelable payload;
  }

}
