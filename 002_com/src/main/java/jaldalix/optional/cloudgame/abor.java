/*
 * Opens one channel as a WebSocket and carries its traffic both ways. connect() builds the socket
 * url from the aboz fields, reports CONNECTING, and turns OkHttp's socket callbacks into abpk
 * connection events and decoded messages; a(...) encodes an abro as a JSON text frame and sends
 * it. Sends only go out after onOpen has set connected, so until the socket opens every send
 * reports false. socket and connected are volatile because OkHttp's callback threads write them
 * while callers of a(...), hx() and isConnected() read them.
 */
package jaldalix.optional.cloudgame;

import android.net.Uri;
import android.util.Base64;

import com.bytedance.common.wschannel.event.ConnectionState;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * One frontier channel over a WebSocket. The socket's url carries the channel's identity (fpid, aid,
 * access_key, device_id, iid, version_code, channel_id and the extras); each message is a text frame
 * {channel, service, method, seqid, logid, payload_type, payload_encoding, headers, payload (base64)}.
 */
public class abor {
    /**
     * Shared by every channel, so all sockets use this one client's connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final aboz info;
    private final abpk listener;
    private volatile WebSocket socket;
    private volatile boolean connected;
    /**
     * Set once by connect() before the first event is built, so every event's JSON can report the
     * address that was used.
     */
    private String url;

    abor(aboz info, abpk listener) {
        this.info = info;
        this.listener = listener;
    }

    void connect() {
        // Only the first address of info.urls is used. An empty list makes get(0) throw
        // IndexOutOfBoundsException before any event is reported.
        Uri.Builder uri = Uri.parse(info.urls.get(0)).buildUpon()
                .appendQueryParameter("fpid", String.valueOf(info.fpid))
                .appendQueryParameter("aid", String.valueOf(info.aid))
                .appendQueryParameter("access_key", info.appKey)
                .appendQueryParameter("device_id", info.deviceId)
                .appendQueryParameter("iid", info.installId)
                .appendQueryParameter("version_code", String.valueOf(info.appVersion))
                .appendQueryParameter("channel_id", String.valueOf(info.channelId));
        // Extras with a null value are skipped: {"region": "cn", "debug": null} adds only
        // region=cn, after the fixed parameters and in the map's iteration order.
        if (info.extra != null) {
            for (Map.Entry<String, String> extra : info.extra.entrySet()) {
                if (extra.getValue() != null) {
                    uri.appendQueryParameter(extra.getKey(), extra.getValue());
                }
            }
        }
        url = uri.build().toString();
        Request.Builder request = new Request.Builder().url(url);
        // addHeader keeps repeated names instead of replacing them, so each map entry becomes one
        // request header.
        if (info.headers != null) {
            for (Map.Entry<String, String> header : info.headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        // Reported before newWebSocket is called, so the listener hears CONNECTING before any
        // CONNECTED, closed or failed event from OkHttp's threads.
        listener.onReceiveConnectEvent(new absp(ConnectionState.CONNECTING), event(0, null));
        // newWebSocket returns at once; the handshake runs in the background and the callbacks
        // below arrive on OkHttp's threads.
        socket = CLIENT.newWebSocket(request.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                connected = true;
                listener.onReceiveConnectEvent(new absp(ConnectionState.CONNECTED), event(0, null));
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // decode returns null for a frame that is not valid JSON or has bad base64, and
                // such frames are dropped without any event.
                abro msg = decode(text);
                if (msg != null) {
                    listener.onReceiveMsg(msg);
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                connected = false;
                listener.onReceiveConnectEvent(new absp(ConnectionState.CONNECT_CLOSED), event(code, reason));
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answering the peer's close with the same code and reason completes the close
                // handshake, after which onClosed reports CONNECT_CLOSED.
                webSocket.close(code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // The state before the failure picks the event: a failure after onOpen is
                // CONNECT_CLOSED, one during the handshake is CONNECT_FAILED. A refused handshake
                // answered with HTTP 403 gives error_code 403; a failure with no response at all
                // gives -1.
                boolean wasConnected = connected;
                connected = false;
                int code = response == null ? -1 : response.code();
                listener.onReceiveConnectEvent(new absp(wasConnected ? ConnectionState.CONNECT_CLOSED
                        : ConnectionState.CONNECT_FAILED), event(code, String.valueOf(t)));
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Closes the channel.
     */
    public void hx() {
        // Read once into a local so the null check and the close act on the same socket.
        WebSocket current = socket;
        if (current != null) {
            // 1000 is the normal-closure code; the listener hears CONNECT_CLOSED only when
            // onClosed runs after the peer answers.
            current.close(1000, "release");
        }
    }

    /**
     * Sends the message; the listener learns whether it was taken for sending.
     */
    public void a(abro msg, abox sendListener) {
        WebSocket current = socket;
        // Short-circuiting means encode runs only for an existing, open socket. OkHttp's send also
        // returns false when the socket is closing or its outgoing queue is full.
        boolean sent = current != null && connected && current.send(encode(msg));
        if (sendListener != null) {
            sendListener.onSendResult(msg, sent);
        }
    }

    /**
     * Error code 0 with no "error" key marks CONNECTING and CONNECTED; closes carry the close code
     * and reason, failures the HTTP code or -1 and the throwable's text.
     */
    private JSONObject event(int errorCode, String error) {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("error_code", errorCode);
            if (error != null) {
                json.put("error", error);
            }
        } catch (JSONException ignore) {
            // string and int values only
        }
        return json;
    }

    /**
     * Headers become one JSON object, so a repeated key keeps only its last value. The payload is
     * base64 without line breaks and a null payload is sent as "". A JSONException here surfaces
     * as IllegalArgumentException to the caller of a(...).
     */
    static String encode(abro msg) {
        try {
            JSONObject headers = new JSONObject();
            for (abro.ac header : msg.headers) {
                headers.put(header.getKey(), header.getValue());
            }
            return new JSONObject()
                    .put("channel", msg.channelId)
                    .put("service", msg.service)
                    .put("method", msg.method)
                    .put("seqid", msg.seqId)
                    .put("logid", msg.logId)
                    .put("payload_type", msg.payloadType)
                    .put("payload_encoding", msg.payloadEncoding)
                    .put("headers", headers)
                    .put("payload", msg.payload == null ? "" : Base64.encodeToString(msg.payload, Base64.NO_WRAP))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Fields missing from the frame fall back to optInt/optLong 0 and optString "", so a frame
     * without "payload" decodes to an empty byte array. Header values go through optString, so
     * non-string values arrive as their text. replyTo is never set here.
     */
    static abro decode(String text) {
        try {
            JSONObject json = new JSONObject(text);
            abro.ab builder = abro.ab.ap(json.optInt("channel"))
                    .aq(json.optInt("service"))
                    .ar(json.optInt("method"))
                    .J(json.optLong("seqid"))
                    .I(json.optLong("logid"))
                    .cv(json.optString("payload_type"))
                    .cw(json.optString("payload_encoding"))
                    .j(Base64.decode(json.optString("payload"), Base64.NO_WRAP));
            JSONObject headers = json.optJSONObject("headers");
            if (headers != null) {
                for (java.util.Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    builder.S(key, headers.optString(key));
                }
            }
            return builder.jB();
        } catch (JSONException | IllegalArgumentException e) {
            // Base64.decode throws IllegalArgumentException on malformed input, so bad base64 ends
            // here as well as bad JSON.
            return null;
        }
    }
}
