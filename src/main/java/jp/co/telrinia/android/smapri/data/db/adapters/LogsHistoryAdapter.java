/*
 * Wraps a SQLite database that holds one table of log rows, and offers insert, read-last-N and
 * age-based purge on it. open must be called before any query method, because they all use the
 * SQLiteDatabase it stores; close releases that database through the helper. DatabaseHelper
 * creates the table on first open, and drops and recreates it when the version number rises. Times
 * are kept as epoch milliseconds in an INTEGER column, so the purge compares plain numbers.
 */
package jp.co.telrinia.android.smapri.data.db.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.telrinia.android.smapri.data.db.models.LogsHistoryModel;

public class LogsHistoryAdapter {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "LogsHistory.db";

    private static final String TABLE_NAME = "logs_history";
    private static final String ID = "id";
    private static final String TAG = "tag";
    private static final String LOG_LEVEL = "logLevel";
    private static final String TIME = "time";
    private static final String PROCESS_ID = "processId";
    private static final String THREAD_ID = "threadId";
    private static final String MESSAGE = "message";
    private static final String LIST_LIMIT = "20";

    /**
     * Set by open and null until then, so the query methods depend on open having been called
     * first.
     */
    private SQLiteDatabase mLogsHistoryDb;
    private final Context mContext;

    private DatabaseHelper dbHelper;

    public LogsHistoryAdapter(Context context) {
        this.mContext = context;
        dbHelper = new DatabaseHelper(mContext);
    }

    /**
     * getWritableDatabase creates or upgrades the database on first use through DatabaseHelper.
     * Returning this lets calls be chained.
     */
    public LogsHistoryAdapter open() {
        mLogsHistoryDb = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper closes the database obtained in open; a later open obtains a new one.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Deleted logs 7 days before
     */
    public boolean deleteHistoryRecodeAddingForAfter7Days() {
        Date nowDate = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nowDate);
        // Moves back six days and then to 00:00 local time of that day, so rows from that midnight
        // onward survive. At 15:00 on any day, the cutoff is the midnight that starts the day six
        // days earlier, which keeps today plus six previous days: seven calendar days in all.
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // The cutoff is a number built into the where clause, so no selection arguments are
        // needed.
        String del = TIME + " < " + Long.toString(calendar.getTime().getTime());
        // delete returns the count of removed rows, and any positive count reports true.
        return mLogsHistoryDb.delete(TABLE_NAME, del, null) > 0;
    }

    public List<LogsHistoryModel> getLogsHistoryRecord(int rowsNumberLimit) {
        List<LogsHistoryModel> logList = new ArrayList<>();
        Cursor cursor = null;
        // A limit of 0 means no limit, so every row is read.
        if (rowsNumberLimit == 0) {
            cursor = mLogsHistoryDb.rawQuery("select * from " + TABLE_NAME, null);
        } else {
            long numrows = DatabaseUtils.queryNumEntries(mLogsHistoryDb, TABLE_NAME);
            long limit = rowsNumberLimit;
            long limitStart;
            if (numrows <= limit) {
                limitStart = 0;
            } else {
                // The offset skips all but the final limit rows. With 50 rows and a limit of 20,
                // the query becomes LIMIT 30,20 and returns the last 20 rows the select yields;
                // with 15 rows the offset stays 0 and all 15 come back.
                limitStart = numrows - limit;
            }
            cursor = mLogsHistoryDb.rawQuery("select * from " + TABLE_NAME + " LIMIT " + Long.toString(limitStart) + "," + Long.toString(limit), null);
        }
        try {
            // moveToFirst is false on an empty table, so an empty list is returned.
            if (cursor.moveToFirst()) {
                do {
                    // getColumnIndexOrThrow throws if a named column is missing from the result.
                    // None of these getters reads the id column.
                    LogsHistoryModel logsHistoryModel = new LogsHistoryModel(
                            cursor.getString(cursor.getColumnIndexOrThrow(TAG)),
                            cursor.getString(cursor.getColumnIndexOrThrow(LOG_LEVEL)),
                            cursor.getLong(cursor.getColumnIndexOrThrow(TIME)),
                            cursor.getString(cursor.getColumnIndexOrThrow(PROCESS_ID)),
                            cursor.getString(cursor.getColumnIndexOrThrow(THREAD_ID)),
                            cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE))
                    );
                    logList.add(logsHistoryModel);
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return logList;
    }

    public void insertOneDownloadHistoryRecord(LogsHistoryModel logsHistoryModel) {
        ContentValues values = new ContentValues();
        values.put(TAG, logsHistoryModel.getTag());
        values.put(LOG_LEVEL, logsHistoryModel.getLogLevel());
        values.put(TIME, logsHistoryModel.getTime());
        values.put(PROCESS_ID, logsHistoryModel.getProcessId());
        values.put(THREAD_ID, logsHistoryModel.getThreadId());
        values.put(MESSAGE, logsHistoryModel.getMessage());
        // insertOrThrow throws on failure instead of returning -1 as insert would; a null value in
        // any NOT NULL column is one such failure.
        mLogsHistoryDb.insertOrThrow(TABLE_NAME, null, values);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        private Context mContext;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every column except id is NOT NULL. The id column is AUTOINCREMENT, so row ids keep
            // rising and are never reused.
            db.execSQL(
                    "CREATE TABLE " + TABLE_NAME +
                            " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                            TAG + " TEXT NOT NULL," +
                            LOG_LEVEL + " TEXT NOT NULL," +
                            TIME + " INTEGER " + " NOT NULL," +
                            PROCESS_ID + " TEXT NOT NULL," +
                            THREAD_ID + " TEXT NOT NULL," +
                            MESSAGE + " TEXT NOT NULL" +
                            ");");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade discards all stored logs, because the table is dropped before it is
            // recreated.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
