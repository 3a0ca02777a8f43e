package jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event the service posts to its client at any time.
 */
public class EventInfo implements Parcelable {
    public String eventName;
    public String eventTarget;
    public String eventParamJSON;

    protected EventInfo(Parcel in) {
        eventName = in.readString();
        eventTarget = in.readString();
        eventParamJSON = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventName);
        dest.writeString(eventTarget);
        dest.writeString(eventParamJSON);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EventInfo> CREATOR = new Creator<EventInfo>() {
        @Override
        public EventInfo createFromParcel(Parcel in) {
            return new EventInfo(in);
        }

        @Override
        public EventInfo[] newArray(int size) {
            return new EventInfo[size];
        }
    };
}
