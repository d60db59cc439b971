/*
 * Holds a pair of integer codes, service and method, and converts them to and from a two-key
 * JSONObject and an Android Parcel.
 */
package jaldalix.optional.cloudgame;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceMethod implements Parcelable {

    /**
     * These fields are package-private, so CREATOR assigns them directly instead of going through
     * the setters.
     */
    int service;

    int method;

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("service", service);
        jsonObject.put("method", method);
        return jsonObject;
    }

    /**
     * A null object leaves both fields unchanged. A missing key sets that field to 0 through
     * optInt.
     */
    public void fromJson(JSONObject object) {
        if (object == null) {
            return;
        }
        this.service = object.optInt("service");
        this.method = object.optInt("method");
    }

    /**
     * Writes service and then method. CREATOR reads them back in the same order, so both sides
     * must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.service);
        dest.writeInt(this.method);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ServiceMethod> CREATOR = new Creator<ServiceMethod>() {
        @Override
        public ServiceMethod createFromParcel(Parcel source) {
            ServiceMethod request = new ServiceMethod();
            request.service = source.readInt();
            request.method = source.readInt();
            return request;
        }

        @Override
        public ServiceMethod[] newArray(int size) {
            return new ServiceMethod[size];
        }
    };
}
