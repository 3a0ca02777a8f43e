package jp.co.telrinia.android.smapri;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.co.telrinia.smapri.Format;

/**
 *Class to print by start a thread.
 */

class RunnablePrintFormat implements Runnable{

    /** Print object */
    private Print mPrint;
    /** Printer settings for this printing */
    private Format mFormat;
    /** Flag to allow connections with SmaPri */
    private boolean mKeepAlive;
    /** Flag to exec garbage collection at printing */
    private boolean mIsCauseGC;
    /** Typeface option passed to the print call */
    private boolean mIsCashTypeface;
    /** Set the option to perform memory usage display at the time of printing. */
    private boolean mIsMemoryMonitorDebugLog;
    /** Log level passed to the print call */
    private int mLogLevel;
    /** Application Context */
    private Context mContext;
    /** Handler of the thread that created this object */
    private Handler mHandler;
    /** Callback at the completion of printing */
    private OnPrintListener mOnPrintListener;
    /** Exception object thrown within thread */
    private Exception mException;

    /**
     * Constructor
     * @param printer Print object
     * @param format Printer settings for this printing
     * @param keepAlive Flag to allow connections with SmaPri
     * @param isCauseGC Flag to exec garbage collection at printing
     * @param isCashTypeface Typeface option passed to the print call
     * @param isMemoryMonitorDebugLog Option to perform memory usage display at the time of printing
     * @param level Log level passed to the print call
     * @param context Application Context
     * @param onPrintListener Callback at the completion of printing
     */
    public RunnablePrintFormat(
            Print printer, Format format, boolean keepAlive, boolean isCauseGC,
            boolean isCashTypeface, boolean isMemoryMonitorDebugLog, int level, Context context, OnPrintListener onPrintListener){

        mPrint = printer;
        mFormat = format;
        mKeepAlive = keepAlive;
        mIsCauseGC = isCauseGC;
        mIsCashTypeface = isCashTypeface;
        mIsMemoryMonitorDebugLog = isMemoryMonitorDebugLog;
        mLogLevel = level;
        mContext = context;
        mOnPrintListener = onPrintListener;

        // The Handler binds to the Looper of the thread running this constructor, so that thread
        // must have a Looper. Both completion callbacks are delivered there, not on the print
        // thread.
        mHandler = new Handler();
        mException = null;
    }

    @Override
    public void run(){

        // Create Runnable object
        Runnable runnablePrintFormat =  new Runnable(){

            @Override
            public void run(){
                // Printing
                mException = null;
                // Any Exception from printing is caught and kept, never rethrown, so the Looper is
                // always quit.
                try{
                    mPrint.printFormat(mFormat, mKeepAlive, mIsCauseGC, mIsCashTypeface, mIsMemoryMonitorDebugLog, mLogLevel, mContext); // Printing

                }catch(Exception e){
                    e.printStackTrace();
                    mException = e;
                }

                // Send the printing completion callback.
                if(mException == null){
                    // Exactly one of onPrint() or onException() is sent per print.
                    onPrint(); // [print] (print end)
                }else{
                    onException(); // [exception]
                }

                // terminate thread
                Looper.myLooper().quit();
            }
        };

        // Start thread
        Looper.prepare();
        // Looper.prepare() must come before this Handler is created, because a Handler needs the
        // current thread's Looper. The print is posted rather than called so that it runs inside
        // loop() below.
        Handler h = new Handler();
        h.post(runnablePrintFormat);
        // Blocks until the posted print calls quit(), so each run() prints once and then returns.
        Looper.loop();
    }

    /**
     * Callback on completion of printing
     */
    private void onPrint(){
        // If the caller does not set the callback, end processing
        if(mOnPrintListener == null){
            return;
        }

        // Execute a callback on the creating thread
        Runnable runnableOnPrint = new Runnable(){
            public void run(){
                mOnPrintListener.onPrint();
            }
        };
        mHandler.post(runnableOnPrint);
    }

    /**
     * Callback when an exception occurs
     */
    private void onException(){
        // If the caller does not set the callback, end processing
        if(mOnPrintListener == null){
            return;
        }

        // Execute a callback on the creating thread
        Runnable runnableOnException = new Runnable(){
            public void run(){
                // mException is read when this task runs on the creating thread, not when it is
                // posted.
                mOnPrintListener.onException(mException);
            }
        };
        mHandler.post(runnableOnException);
    }
}
