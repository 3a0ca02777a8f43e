package jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The outcome of an invoke: the result JSON, or the exception raised by the side that ran the function (its class
 * name, message, stack trace and toString() text, as nothing else of it can cross the process boundary).
 */
public class InvokeResult implements Parcelable {
    public String resultJSON;
    public String exceptionClassName;
    public String exceptionMessage;
    public String exceptionStackTrace;
    public String exceptionToString;

    public InvokeResult(String resultJSON) {
        this.resultJSON = resultJSON;
    }

    public InvokeResult(Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        this.exceptionClassName = exception.getClass().getName();
        this.exceptionMessage = exception.getMessage();
        this.exceptionStackTrace = stackTrace.toString();
        this.exceptionToString = exception.toString();
    }

    protected InvokeResult(Parcel in) {
        resultJSON = in.readString();
        exceptionClassName = in.readString();
        exceptionMessage = in.readString();
        exceptionStackTrace = in.readString();
        exceptionToString = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resultJSON);
        dest.writeString(exceptionClassName);
        dest.writeString(exceptionMessage);
        dest.writeString(exceptionStackTrace);
        dest.writeString(exceptionToString);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InvokeResult> CREATOR = new Creator<InvokeResult>() {
        @Override
        public InvokeResult createFromParcel(Parcel in) {
            return new InvokeResult(in);
        }

        @Override
        public InvokeResult[] newArray(int size) {
            return new InvokeResult[size];
        }
    };
}
