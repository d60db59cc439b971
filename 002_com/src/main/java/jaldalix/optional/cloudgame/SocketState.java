/*
 * Describes the state of one socket connection as public fields: type and state codes, URL,
 * channel id and type, plus an error text and code. It converts to and from JSON under the keys
 * channel_id, type, state, url, channel_type, error and error_code, and to and from an Android
 * Parcel. getChannelType turns the stored int into a ChannelType through ChannelType.fromValue.
 */
package jaldalix.optional.cloudgame;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketState implements Parcelable {

    /**
     * 连接类型
     */
    public int connectionType;

    public int connectionState;
    public String connectionUrl;
    public int channelId;
    public int channelType;

    public String error;

    @Deprecated
    public int errorCode;

    /**
     * Missing keys get defaults that differ from real zeros. channel_id becomes Integer.MIN_VALUE,
     * type and state become -1, and url and error become "". channel_type and error_code fall back
     * to 0.
     */
    public static  SocketState  fromJson(JSONObject object) {
        SocketState socketState = new SocketState();

        socketState.channelId = object.optInt("channel_id", Integer.MIN_VALUE);
        socketState.connectionType = object.optInt("type", -1);
        socketState.connectionState = object.optInt("state", -1);
        socketState.connectionUrl = object.optString("url", "");
        socketState.channelType = object.optInt("channel_type");
        socketState.error = object.optString("error", "");
        socketState.errorCode = object.optInt("error_code");
        return socketState;
    }

    /**
     * errorCode is left out of this text.
     */
    @Override
    public String toString() {
        return "SocketState{" +
                "connectionType=" + connectionType +
                ", connectionState=" + connectionState +
                ", connectionUrl='" + connectionUrl + '\'' +
                ", channelId=" + channelId +
                ", channelType=" + channelType +
                ", error='" + error + '\'' +
                '}';
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    public String getConnectionUrl() {
        return connectionUrl;
    }

    public void setConnectionUrl(String connectionUrl) {
        this.connectionUrl = connectionUrl;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    /**
     * Catches JSONException itself and returns whatever was added before the failure. A null url
     * or error drops that key, and fromJson then reads it back as "".
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel_id", channelId);
            jsonObject.put("type", connectionType);
            jsonObject.put("state", connectionState);
            jsonObject.put("url", connectionUrl);
            jsonObject.put("channel_type", channelType);
            jsonObject.put("error", error);
            jsonObject.put("error_code", errorCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * The raw int is what JSON and the Parcel carry. Only this getter maps it to a ChannelType,
     * and no setter exists for it, so the public field is written directly.
     */
    public ChannelType getChannelType() {
        return ChannelType.fromValue(channelType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads the same seven values in this same order, so any change here
     * must be mirrored there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.connectionType);
        dest.writeInt(this.connectionState);
        dest.writeString(this.connectionUrl);
        dest.writeInt(this.channelId);
        dest.writeInt(this.channelType);
        dest.writeString(this.error);
        dest.writeInt(this.errorCode);
    }

    public SocketState() {
    }

    public SocketState(Parcel in) {
        this.connectionType = in.readInt();
        this.connectionState = in.readInt();
        this.connectionUrl = in.readString();
        this.channelId = in.readInt();
        this.channelType = in.readInt();
        this.error = in.readString();
        this.errorCode = in.readInt();
    }

    public static final Creator<SocketState> CREATOR = new Creator<SocketState>() {
        @Override
        public SocketState createFromParcel(Parcel source) {
            return new SocketState(source);
        }

        @Override
        public SocketState[] newArray(int size) {
            return new SocketState[size];
        }
    };
}
