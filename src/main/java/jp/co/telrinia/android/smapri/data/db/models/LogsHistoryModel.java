package jp.co.telrinia.android.smapri.data.db.models;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One row of the logs_history table.
 */
public class LogsHistoryModel {
    private String mTag;
    private String mLogLevel;
    private long mTime;
    private String mProcessId;
    private String mThreadId;
    private String mMessage;

    public LogsHistoryModel() {
    }

    public LogsHistoryModel(String tag, String logLevel, long time, String processId, String threadId, String message) {
        mTag = tag;
        mLogLevel = logLevel;
        mTime = time;
        mProcessId = processId;
        mThreadId = threadId;
        mMessage = message;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public String getLogLevel() {
        return mLogLevel;
    }

    public void setLogLevel(String logLevel) {
        mLogLevel = logLevel;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    /** The time as "yyyy/MM/dd HH:mm:ss.SSS". */
    public String getTimeCastOfSimpleDateFormat() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date(mTime));
    }

    public String getProcessId() {
        return mProcessId;
    }

    public void setProcessId(String processId) {
        mProcessId = processId;
    }

    public String getThreadId() {
        return mThreadId;
    }

    public void setThreadId(String threadId) {
        mThreadId = threadId;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}
