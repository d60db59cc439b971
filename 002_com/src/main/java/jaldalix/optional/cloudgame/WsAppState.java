/*
 * Carries one int app state across a Parcel with a single writeInt and readInt, which must stay
 * paired.
 */
package jaldalix.optional.cloudgame;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The app's state (1 foreground, 2 background) as a Parcelable.
 */
public class WsAppState implements Parcelable {
    /**
     * WsChannel passes this value unchanged into the appState field of a TYPE_APP_STATE event.
     */
    private final int state;

    public WsAppState(int state) {
        this.state = state;
    }

    protected WsAppState(Parcel in) {
        this.state = in.readInt();
    }

    public int getState() {
        return state;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WsAppState> CREATOR = new Creator<WsAppState>() {
        @Override
        public WsAppState createFromParcel(Parcel in) {
            return new WsAppState(in);
        }

        @Override
        public WsAppState[] newArray(int size) {
            return new WsAppState[size];
        }
    };
}
