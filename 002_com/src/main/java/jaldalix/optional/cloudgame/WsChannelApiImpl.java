/*
 * Turns app lifecycle and data calls into Android Message objects and hands them to the
 * WsChannelClient singleton for the context. Each method first passes its context through
 * ZeusTransformUtils.wrapperContextForParams with the cloud-game plugin id. Parcelable data goes
 * through sendMessage, which copies a ChannelMessage's code, key and payload into a pooled
 * Message. Foreground and background go through dispatchAppState, which puts the state in arg1
 * instead. The what codes used are 0 app info, 1 app state, 2 foreground or background, 4 app
 * update and 5 payload.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public class WsChannelApiImpl implements WsChannelApi {

  @Override
  public void onAppForeground(Context context) {
    Context cloudGameCtx = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
    // Foreground is state 1, so it passes the 1..3 range check below.
    dispatchAppState(cloudGameCtx, 1);
  }

  // Only app states 1..3 are forwarded, and only while the channel is enabled.
  private void dispatchAppState(Context context, int appState) {
    Context cloudGameCtx = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
    // A null wrapped context ends the call with nothing sent.
    if (cloudGameCtx == null) {
      return;
    }
    if (appState <= 0 || appState > 3) {
      return;
    }
    if (Logger.debug()) {
      Logger.d("WsChannelSdk", "sendAppState appState = " + appState);
    }
    // The enabled check comes after logging, so states sent while the channel is disabled are
    // still logged in debug builds.
    if (!WsChannelConfig.getInstance(cloudGameCtx).isEnabled()) {
      return;
    }
    Message message = new Message();
    // Code 2 carries the state in arg1 rather than in the data bundle; background, for example,
    // sends what 2 with arg1 2.
    message.what = 2;
    message.arg1 = appState;
    WsChannelClient.getInstance(cloudGameCtx).handleMsg(message);
  }

  @Override
  public void onAppBackground(Context context) {
    Context cloudGameCtx = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
    // Background is state 2.
    dispatchAppState(cloudGameCtx, 2);
  }

  @Override
  public void sendPayload(Context context, Payload payload) {
    Context cloudGameCtx = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
    ChannelMessage message = new ChannelMessage();
    message.key = "payload";
    message.payload = payload;
    // Payloads use their own bundle key, payload, with code 5.
    message.what = 5;
    sendMessage(cloudGameCtx, message);
  }

  @Override
  public void setFlags(Context context, boolean background, boolean shutdownEnable) {
    Context cloudGameCtx = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
  }

  @Override
  public void sendAppInfo(Context context, WsAppInfo appInfo) {
    Context cloudGameCtx = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
    ChannelMessage message = new ChannelMessage();
    message.key = "ws_app";
    message.payload = appInfo;
    message.what = 0;
    sendMessage(cloudGameCtx, message);
  }

  private void sendMessage(Context context, ChannelMessage message) {
    Context cloudGameCtx = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
    // Message.obtain takes a Message from the pool, and getData creates its Bundle on first use.
    // The payload is stored under the ChannelMessage key so the receiver can look it up.
    Message msg = Message.obtain();
    msg.what = message.what;
    msg.getData().putParcelable(message.key, message.payload);
    WsChannelClient.getInstance(cloudGameCtx).handleMsg(msg);
  }

  @Override
  public void sendAppState(Context context, int state) {
    Context cloudGameCtx = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
    ChannelMessage message = new ChannelMessage();
    message.key = "ws_app";
    // Unlike dispatchAppState, this path does not range-check the state or check WsChannelConfig.
    // The int is wrapped in a WsAppState parcelable under the ws_app key.
    message.payload = new WsAppState(state);
    message.what = 1;
    sendMessage(cloudGameCtx, message);
  }

  @Override
  public void setActive(Context context, boolean active) {
    Context cloudGameCtx = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
  }

  @Override
  public void updateWsApp(Context context, WsAppInfo appInfo) {
    Context cloudGameCtx = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
    // Updates are dropped while the channel is disabled, whereas sendAppInfo sends code 0 without
    // this check.
    if (!WsChannelConfig.getInstance(cloudGameCtx).isEnabled()) {
      return;
    }
    ChannelMessage message = new ChannelMessage();
    message.key = "ws_app";
    message.payload = appInfo;
    message.what = 4;
    sendMessage(cloudGameCtx, message);
  }

}
