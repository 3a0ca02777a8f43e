package jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Greeting sent by a client when it binds the external service: who it is, the protocol versions it speaks and
 * the parameters it connects with.
 */
public class HelloRequest implements Parcelable {
    public String clientPackageName;
    public int minProtocolVersion;
    public int maxProtocolVersion;
    public String paramsJSON;

    public HelloRequest(Context context, int minProtocolVersion, int maxProtocolVersion, String paramsJSON) {
        this.clientPackageName = context.getPackageName();
        this.minProtocolVersion = minProtocolVersion;
        this.maxProtocolVersion = maxProtocolVersion;
        this.paramsJSON = paramsJSON;
    }

    protected HelloRequest(Parcel in) {
        clientPackageName = in.readString();
        minProtocolVersion = in.readInt();
        maxProtocolVersion = in.readInt();
        paramsJSON = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientPackageName);
        dest.writeInt(minProtocolVersion);
        dest.writeInt(maxProtocolVersion);
        dest.writeString(paramsJSON);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HelloRequest> CREATOR = new Creator<HelloRequest>() {
        @Override
        public HelloRequest createFromParcel(Parcel in) {
            return new HelloRequest(in);
        }

        @Override
        public HelloRequest[] newArray(int size) {
            return new HelloRequest[size];
        }
    };
}
