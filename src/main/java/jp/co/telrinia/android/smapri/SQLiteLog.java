/*
 * Writes the library's log records into a SQLite table through one shared LogsHistoryAdapter, and
 * reads them back as formatted strings. Each level method (e, w, i, d, v) takes the calling
 * process and thread ids, makes sure the adapter exists through writeLogToSqlite, and then hands
 * the row to setLog. Each database access opens the adapter and closes it again inside a
 * synchronized static method, so the class lock serializes reads, writes and the purge.
 * CheckDeleteHistory compares today's date with the date it last saw and purges old rows when the
 * two differ.
 */
package jp.co.telrinia.android.smapri;

import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.telrinia.android.smapri.data.db.adapters.LogsHistoryAdapter;
import jp.co.telrinia.android.smapri.data.db.models.LogsHistoryModel;

/**
 * Class for SmaPri Android Library
 *
 */
public class SQLiteLog {
    /** Tag stored with each log record */
    private static final String LOG_TAG = "SATO_SmaPri_Driver";

    /**
     * Single adapter shared by all methods. It is built from the first Context passed in and kept
     * for the life of the process, so later Context arguments have no effect once it exists.
     */
    private static LogsHistoryAdapter mDbAdapter;

    /**
     * Day, as yyyy/MM/dd, on which CheckDeleteHistory last ran the purge. It holds no date at
     * first, so the first check in a process always purges.
     */
    private static String mStrDate = "";

    /** Get the log from DB. */
    public synchronized static List<String> getLogsSqlite(Context context, int logCounts) {
        // Ensures the adapter exists before it is opened below; despite its name, the call only
        // creates the adapter and writes nothing.
        writeLogToSqlite(context);

        mDbAdapter.open();
        List<String> logs = new ArrayList<>();
        try {
            // A logCounts of 0 returns every row; any other value returns only the last logCounts
            // rows, as worked out in LogsHistoryAdapter.getLogsHistoryRecord.
            List<LogsHistoryModel> list = mDbAdapter.getLogsHistoryRecord(logCounts);
            for (LogsHistoryModel model : list) {
                // Each entry is a header with the message on the next line, for example "[ <time>
                // 1234: 1240 E/SATO_SmaPri_Driver ]\n<message>"; the model formats the time text.
                logs.add("[ " + model.getTimeCastOfSimpleDateFormat() + " " +  model.getProcessId() + ": "  + model.getThreadId() + " "  + model.getLogLevel() + "/" + model.getTag() + " ]\n" + model.getMessage());
            }
        } finally {
            // Closing in finally keeps the database from staying open if the query throws; the
            // result list is already built in memory by then.
            mDbAdapter.close();
        }

        return logs;
    }

    /** Create the DB adapter on first use. */
    private static synchronized void writeLogToSqlite(Context context) {
        if (mDbAdapter == null) {
            mDbAdapter = new LogsHistoryAdapter(context);
        }
    }

    /** Error: [e] (low) Method to output the message of the extent parameter to the log. */
    public static void eSqlite(String msg, Context context){
        // The ids are read on the logging thread itself, so a record names the thread that logged
        // it, not the thread that later reads the log.
        String processId = String.valueOf(android.os.Process.myPid());
        String threadId = String.valueOf(android.os.Process.myTid());
        writeLogToSqlite(context);
        setLog(msg, "E", processId, threadId);
    }

    /** Error: [e] (Priority is high) */
    public static void eSqlite(String msg, Throwable tr, Context context){
        String processId = String.valueOf(android.os.Process.myPid());
        String threadId = String.valueOf(android.os.Process.myTid());
        // The stack trace is appended after a line break, so the stored message holds both the
        // text and the full trace.
        msg = msg + "\n" + Log.getStackTraceString(tr);
        writeLogToSqlite(context);
        setLog(msg, "E", processId, threadId);
    }

    /** Warning: [w] (order of priority is low) */
    public static void wSqlite(String msg, Context context){
        String processId = String.valueOf(android.os.Process.myPid());
        String threadId = String.valueOf(android.os.Process.myTid());
        writeLogToSqlite(context);
        setLog(msg, "W", processId, threadId);
    }

    /** Warning: [w] (priority is high) */
    public static void wSqlite(Throwable tr, Context context){
        String processId = String.valueOf(android.os.Process.myPid());
        String threadId = String.valueOf(android.os.Process.myTid());
        // With no message given, the tag constant becomes the first line above the trace.
        String stacktrace = LOG_TAG + "\n" + Log.getStackTraceString(tr);
        writeLogToSqlite(context);
        setLog(stacktrace, "W", processId, threadId);
    }

    /** Warning: [w] (priority is high) */
    public static void wSqlite(String msg, Throwable tr, Context context){
        String processId = String.valueOf(android.os.Process.myPid());
        String threadId = String.valueOf(android.os.Process.myTid());
        msg = msg + "\n" + Log.getStackTraceString(tr);
        writeLogToSqlite(context);
        setLog(msg, "W", processId, threadId);
    }

    /** Information: [i] (low priority) */
    public static void iSqlite(String msg, Context context){
        String processId = String.valueOf(android.os.Process.myPid());
        String threadId = String.valueOf(android.os.Process.myTid());
        writeLogToSqlite(context);
        setLog(msg, "I", processId, threadId);
    }

    /** Information: [i] (priority is high) */
    public static void iSqlite(String msg, Throwable tr, Context context){
        String processId = String.valueOf(android.os.Process.myPid());
        String threadId = String.valueOf(android.os.Process.myTid());
        msg = msg + "\n" + Log.getStackTraceString(tr);
        writeLogToSqlite(context);
        setLog(msg, "I", processId, threadId);
    }

    /** Debug: [d] (low priority) */
    public static void dSqlite(String msg, Context context){
        String processId = String.valueOf(android.os.Process.myPid());
        String threadId = String.valueOf(android.os.Process.myTid());
        writeLogToSqlite(context);
        setLog(msg, "D", processId, threadId);
    }

    /** Debug: [d] (priority is high) */
    public static void dSqlite(String msg, Throwable tr, Context context){
        String processId = String.valueOf(android.os.Process.myPid());
        String threadId = String.valueOf(android.os.Process.myTid());
        msg = msg + "\n" + Log.getStackTraceString(tr);
        writeLogToSqlite(context);
        setLog(msg, "D", processId, threadId);
    }

    /** Verbose: [v] (low) */
    public static void vSqlite(String msg, Context context){
        String processId = String.valueOf(android.os.Process.myPid());
        String threadId = String.valueOf(android.os.Process.myTid());
        writeLogToSqlite(context);
        setLog(msg, "V", processId, threadId);
    }

    /** Verbose: [v] (priority order is high) */
    public static void vSqlite(String msg, Throwable tr, Context context){
        String processId = String.valueOf(android.os.Process.myPid());
        String threadId = String.valueOf(android.os.Process.myTid());
        msg = msg + "\n" + Log.getStackTraceString(tr);
        writeLogToSqlite(context);
        setLog(msg, "V", processId, threadId);
    }

    /**
     * Opens mDbAdapter directly, so one of the logging methods or getLogsSqlite must have created
     * the adapter before this is called.
     */
    public synchronized static void setLog(String message, String logLevel, String processId, String threadId) {
        mDbAdapter.open();
        try {
            LogsHistoryModel model = new LogsHistoryModel();
            model.setMessage(message);
            model.setTag(LOG_TAG);
            model.setLogLevel(logLevel);
            // Time is stored as epoch milliseconds, and the seven-day purge compares against this
            // value.
            model.setTime(getCurrentTime());
            model.setProcessId(processId);
            model.setThreadId(threadId);
            mDbAdapter.insertOneDownloadHistoryRecord(model);
        } catch (Exception e){
            String error = e.toString();
        } finally {
            mDbAdapter.close();
        }
    }

    private static Long getCurrentTime() {
        return System.currentTimeMillis();
    }
    /**
     * Log history deletion check 7 days before daily log save date changed
     */
    public static void CheckDeleteHistory(Context context) {
        Date now = new Date();
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        String strDate = df.format(now);
        // The purge runs only when the formatted day differs from the last one seen, so repeated
        // calls on the same day cost only a date format.
        if (strDate.equals(mStrDate) == false) {
            mStrDate = strDate;
            DeleteHistory(context);
        }
    }

    /**
     * Deleted logs 7 days before
     */
    private synchronized static void DeleteHistory(Context context) {
        // Creates the adapter here because CheckDeleteHistory may be the first call in the
        // process.
        if (mDbAdapter == null) {
            mDbAdapter = new LogsHistoryAdapter(context);
        }
        mDbAdapter.open();
        // True when at least one row was removed.
        boolean deleteResult = mDbAdapter.deleteHistoryRecodeAddingForAfter7Days();

        // The adapter is closed before the result is logged. iSqlite reopens it through setLog,
        // and because the class lock is reentrant, that nested synchronized call does not block.
        mDbAdapter.close();
        if (deleteResult) {
            iSqlite("The print log passed for 7 days was cleared.", context);
        }
    }
}
