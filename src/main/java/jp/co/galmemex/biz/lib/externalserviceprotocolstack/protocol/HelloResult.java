package jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The service's answer to hello (an out parameter): the protocol version both sides use from now on, 0 when they
 * share none.
 */
public class HelloResult implements Parcelable {
    public int usingProtocolVersion;

    public HelloResult() {
    }

    protected HelloResult(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        usingProtocolVersion = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(usingProtocolVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HelloResult> CREATOR = new Creator<HelloResult>() {
        @Override
        public HelloResult createFromParcel(Parcel in) {
            return new HelloResult(in);
        }

        @Override
        public HelloResult[] newArray(int size) {
            return new HelloResult[size];
        }
    };
}
