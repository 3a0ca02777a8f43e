/*
 * Runs the blocking Print.previewFormat with the stored arguments on the thread that executes
 * run(), then delivers either the PNG bytes or the caught exception to an OnPreviewListener. The
 * outcome is kept in mPreviewData and mException and posted to mHandler, which belongs to the
 * thread that constructed the object, so listener code runs there rather than on the worker.
 */
package jp.co.telrinia.android.smapri;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.co.telrinia.smapri.Format;

class RunnablePreviewFormat implements Runnable {
	private Print mPrint;
	private Format mFormat;
	private boolean mMount;
	private int mRotate;
	private boolean mKeepAlive;
	private boolean mIsCauseGC;
	private boolean mIsCashTypeface;
	private boolean mIsMemoryMonitorDebugLog;
	private int mLogLevel;
	private Context mContext;
	private OnPreviewListener mOnPreviewListener;
	private Handler mHandler;
	private byte[] mPreviewData;
	private Exception mException;
	
	public RunnablePreviewFormat(Print print, Format format, boolean mount, int rotate,  boolean keepAlive, boolean isCauseGC, boolean isCashTypeface, boolean isMemoryMonitorDebugLog, int logLevel, Context context, OnPreviewListener listener){
		mPrint = print;
		mFormat = format;
		mMount = mount;
		mRotate = rotate;
		mKeepAlive = keepAlive;
		mIsCauseGC = isCauseGC;
		mIsCashTypeface = isCashTypeface;
		mIsMemoryMonitorDebugLog = isMemoryMonitorDebugLog;
		mLogLevel = logLevel;
		mContext = context;
		mOnPreviewListener = listener;
		// Handler() takes the current thread's Looper, so the constructor must be called on a
		// thread that has one.
		mHandler = new Handler();
		mPreviewData = null;
		mException = null;
	}

	@Override
	public void run() {
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				mException = null;
				
				try{
					mPreviewData = mPrint.previewFormat(
							mFormat,
							mMount,
							mRotate,
							mKeepAlive,
							mIsCauseGC,
							mIsCashTypeface,
							mIsMemoryMonitorDebugLog,
							mLogLevel,
							mContext
							);
				}catch(Exception e){
					e.printStackTrace();
					mException = e;
				}
				if(mException == null){
					onPreview();
				}else{
					onException();
				}
				
				// ルーパーを終了
				Looper.myLooper().quit();
			}
		};
		
		// The work is posted into a Looper on the worker thread; it calls quit once the outcome is
		// posted, ending loop() and the thread.
		Looper.prepare();
		new Handler().post(runnable);
		Looper.loop();
		
	}
	
	private void onPreview(){
		// With no listener the preview bytes, or the exception in onException, are dropped
		// silently.
		if(mOnPreviewListener != null){
			Runnable runnable = new Runnable(){
				@Override
				public void run() {
					mOnPreviewListener.onPreview(mPreviewData);
				}
			};
			
			mHandler.post(runnable);
		}
	}
	
	private void onException(){
		if(mOnPreviewListener != null){
			Runnable runnable = new Runnable(){
				@Override
				public void run() {
					mOnPreviewListener.onException(mException);
				}
			};
			
			mHandler.post(runnable);
		}
	}
}
