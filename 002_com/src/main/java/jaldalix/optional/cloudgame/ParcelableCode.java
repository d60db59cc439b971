/*
 * Carries a single int code across Android Parcel boundaries; the Parcel constructor reads back
 * exactly the one int that writeToParcel writes, so both must keep the same order and type.
 */
package jaldalix.optional.cloudgame;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableCode implements Parcelable {
    /**
     * Required by the Parcelable contract; Android uses it to rebuild single instances and arrays
     * when unparcelling.
     */
    public static final Creator<ParcelableCode> CREATOR = new Creator<ParcelableCode>() {
        @Override
        public ParcelableCode createFromParcel(Parcel parcel) {
            return new ParcelableCode(parcel);
        }

        @Override
        public ParcelableCode[] newArray(int i) {
            return new ParcelableCode[i];
        }
    };
    private final int code;

    public ParcelableCode(int i) {
        this.code = i;
    }

    @Override
    public int describeContents() {
        // Zero because only a plain int is written, with no file descriptors.
        return 0;
    }

    public int getCode() {
        return this.code;
    }

    public ParcelableCode(Parcel parcel) {
        this.code = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.code);
    }
}
