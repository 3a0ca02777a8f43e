/*
 * Runs Printer.connect on the thread that executes run(), inside a Looper prepared there, and
 * reports success or the caught exception to an OnConnectListener through mHandler, so the
 * callback runs on the thread that constructed this object.
 */
package jp.co.telrinia.android.printer;

import android.os.Handler;
import android.os.Looper;

class RunnableConnect implements Runnable {
	private Printer mPrinter;
	private OnConnectListener mOnConnectListener;
	private Handler mHandler;
	private Exception mException;
	
	public RunnableConnect(Printer printer, OnConnectListener listener){
		mPrinter = printer;
		mOnConnectListener = listener; 
		// The no-argument Handler binds to the constructing thread's Looper, so that thread needs
		// one, and listener callbacks are posted to it.
		mHandler = new Handler();
		mException = null;
	}
	
	@Override
	public void run() {
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				mException = null;
				try {
					mPrinter.connect();
				}catch(Exception e){
					e.printStackTrace();
					mException = e;
				}
				if(mException == null){
					onConnect();
				}else {
					onException();
				}
				// ルーパーを終了
				Looper.myLooper().quit();
			}
		};
		
		// Gives the worker thread a message queue; the posted runnable quits the loop after
		// reporting, which lets run() return.
		Looper.prepare();
		new Handler().post(runnable);
		Looper.loop();
	}
	
	private void onConnect(){
		if(mOnConnectListener != null){
			Runnable runnable = new Runnable(){
				@Override
				public void run() {
					mOnConnectListener.onConnect();
				}
			};
			mHandler.post(runnable);
		}
	}
	
	private void onException(){
		if(mOnConnectListener != null){
			Runnable runnable = new Runnable(){
				@Override
				public void run() {
					mOnConnectListener.onException(mException);
				}
			};
			mHandler.post(runnable);
		}
	}
}
