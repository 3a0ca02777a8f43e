/*
 * Drives one USB serial link to a device whose vendor and product ids are listed as supported.
 * openDevice checks the device, publishes connecting, stops any earlier reader, opens and flushes
 * the driver, then starts a ReadThread. That thread publishes connected and reads while connected
 * is true and it is not interrupted, posting a copy of each read to dataListener. Writes are
 * serialized by ioLock's write lock. A disconnect is reported through closeDriver as state 0 or 4
 * depending on disconnectUserRequest, and a failure through reportError as state 5.
 */
package pelvatia.kdc.sdk;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Talks to the device through CdcSerialDriver. State changes are published from setState on a
 * notifier thread. Received bytes go to the listener on a HandlerThread owned by ReadThread.
 */
public class UsbConnection implements DeviceConnection
{
	public static final String TAG_CONNECTION = "KDCUsbConn";
	public static final String TAG_WRITE = "KDCUsbConnW";
	public static final String TAG_READ = "KDCUsbConnR";
	/**
	 * This vendor and product pair is the only entry in SUPPORTED_PRODUCTS, and isKdcDevice
	 * repeats the same values as literals.
	 */
	public static final int VENDOR_ID = 0x1C40;
	public static final int PRODUCT_ID = 0x0439;

	/**
	 * Timeout for each driver.read call in ReadThread.run.
	 */
	public static final int READ_TIMEOUT_MS = 300;
	public static final int WRITE_TIMEOUT_MS = 200;

	public static final String STATE_THREAD_NAME = "UsbStateThread";
	public static final String READ_THREAD_NAME = "UsbReadThread";
	public static final String NOTIFY_THREAD_NAME = "UsbNotifyThread";

	/**
	 * Written inside the synchronized setState, but read without a lock by isConnected and by the
	 * read loop, hence volatile.
	 */
	public volatile boolean connected = false;
	public volatile boolean connecting = false;
	
	public UsbDriver driver = null;
	public WeakReference<Context> contextRef = null;

	public KdcCallbacks.ConnectionCallback connectionListener = null;
	public KdcCallbacks.ReceivedDataCallback dataListener = null;
	public KdcCallbacks.ErrorCallback statusListener = null;

	public KDCDevice<UsbDevice> device = null;
	/**
	 * Chooses which state the next reported disconnect uses: 0 when set, 4 otherwise. It is
	 * cleared after each report.
	 */
	public boolean disconnectUserRequest = false;
	public ReadThread readThread;
	public final ReentrantReadWriteLock ioLock = new ReentrantReadWriteLock();	// IO 병렬 실행에 대한 동시성을 제어하기 위한 락
	/**
	 * Read on the notifier thread when a notification runs, so it affects notifications already
	 * queued.
	 */
	public boolean notifyEnabled = true;
	public int state;

	// Runs state notifications one at a time in the order setState was called; the worker ends when idle.
	private final ExecutorService stateExecutor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				public Thread newThread(Runnable r) {
					return new Thread(r, STATE_THREAD_NAME);
				}
			});

	// Supported vendor id -> product ids
	public static final Map<Integer, int[]> SUPPORTED_PRODUCTS = new LinkedHashMap<>();
	static {
		SUPPORTED_PRODUCTS.put(VENDOR_ID, new int[]{ PRODUCT_ID });
	};
	
	public @Override void attachService(String confString, IBinder binder){
	}

	public @Override void enableSecureSocket(boolean enable){
	}
	
	public @Override boolean isSecureSocket(){
		return false;
	}
	
	public @Override boolean isWakeupNeeded(){
		return false;
	}

	public @Override void setDebugMode(boolean debug){
	}

	/**
	 * Builds the CdcSerialDriver once. release sets driver to null and nothing here creates a new
	 * one, so a released instance cannot be opened again.
	 */
	public UsbConnection(Context context, KdcCallbacks.ConnectionCallback connectionListener, KdcCallbacks.ReceivedDataCallback dataListener, KdcCallbacks.ErrorCallback statusListener){
		contextRef = new WeakReference<>(context);
		driver = new CdcSerialDriver(context);
		this.connectionListener = connectionListener;
		this.dataListener = dataListener;
		this.statusListener = statusListener;
	}

	public @Override void setAutoConnect(boolean autoConnect){
	}

	public @Override void setDataListener(KdcCallbacks.ReceivedDataCallback dataListener){
		this.dataListener = dataListener;
	}
	
	/**
	 * openDevice never reads its second argument, so the false here has no effect.
	 */
	public @Override boolean connect(KDCDevice kdcDevice){

		return openDevice(kdcDevice, false);
	}

	public @Override void start(){

	}

	/**
	 * Called from openDevice only after a successful open and flush. The new thread publishes
	 * state 3 itself once it runs.
	 */
	public final synchronized void startReadThread()
	{
		DebugLog.logDebug(KDCConstants.DebugCategory.KDC_USB, TAG_CONNECTION, "connected");
		readThread = new ReadThread(driver);
		readThread.start();
	}

	public @Override KDCDevice getDevice(){
		return this.device;
	}
	
	public @Override KDCDeviceInfo getCachedKDCDeviceInfo(){
		return null;
	}
	public @Override void setCachedKDCDeviceInfo(KDCDeviceInfo kdcDeviceInfo){
	}

    /**
     * Same teardown as stop, but it also drops dataListener and nulls driver. The read thread
     * holds the same driver object, so close runs twice: once in closeDriver, which reports the
     * disconnect if connected, and again below.
     */
    public @Override void release() {
    	dataListener = null;
		if (readThread != null) {
			if(readThread.isAlive()) {
				readThread.interrupt();
			}
			readThread.closeDriver();
		}
		readThread = null;
		try {
			if(driver != null) {
				driver.close();
			}
		} catch (IOException e) {
			// Ignore.
			e.printStackTrace();
		}
    	driver = null;
    	device = null;
    }

    /**
     * Keeps driver and dataListener, so a later openDevice can reuse them.
     */
    public @Override void stop(){
		if (readThread != null) {
			if(readThread.isAlive()) {
				readThread.interrupt();
			}
			readThread.closeDriver();
		}
		readThread = null;
		if(driver != null) {
			try {
				driver.close();
			} catch (IOException e) {
				// Ignore.
				e.printStackTrace();
			}
		}
    	device = null;
    }

    public @Override boolean getDisconnectUserRequest(){
    	return this.disconnectUserRequest;
    }
    public @Override void setDisconnectUserRequest(boolean bDisconnectUserRequest){
    	this.disconnectUserRequest = bDisconnectUserRequest;
    }

	/**
	 * With delay 10 and a 3-byte buffer, it makes three single-byte writes, each followed by a 10
	 * ms sleep. The write lock is taken once per byte, so other writers can slip in between bytes.
	 */
	public @Override boolean writeCommand(byte[] buffer, long delay) throws IOException, InterruptedException {
		boolean result = true;

		// With a delay, the buffer is written one byte at a time, sleeping after each write
		if (delay > 0) {
			// In byte mode the result becomes true once any single write reports more than zero
			// bytes.
			result = false;
			int start = 0;
			byte[] byteBuffer = new byte[1];
			while (start < buffer.length) {
				try {
					this.ioLock.writeLock().lock();
					byteBuffer[0] = buffer[start];
					if (DebugLog.isCategoryEnabled(KDCConstants.DebugCategory.KDC_USB_WRITE)) {
						Log.d(TAG_WRITE, String.format(Locale.US, "Write: [%d][%d:0x%x]", start, buffer[start], buffer[start]));
					}
					int len = driver.write(byteBuffer, WRITE_TIMEOUT_MS);
					if (len > 0) {
						result = true;
					}
					// A write that reports 0 bytes leaves start unchanged, so the same byte is
					// sent again after the sleep.
					start += len;
					Thread.sleep(delay);
				} catch (IOException | InterruptedException e) {
					// The exception is rethrown as is; the finally block still releases the lock.
					throw e;
				} finally {
					this.ioLock.writeLock().unlock();
				}
			}
		} else {
			// In bulk mode the whole buffer goes in one call. Only a result of 0 or less gives
			// false, so a partial write still counts as success.
			if (DebugLog.isCategoryEnabled(KDCConstants.DebugCategory.KDC_USB_WRITE)) {
				for (int i = 0; i < buffer.length; i++) {
					Log.d(TAG_WRITE, String.format(Locale.US, "write: [%d][%d:0x%x]", i, buffer[i], buffer[i]));
				}
			}
			try {
				this.ioLock.writeLock().lock();
				int len = driver.write(buffer, WRITE_TIMEOUT_MS);
				if (len <= 0) {
					result = false;
				}
			} finally {
				this.ioLock.writeLock().unlock();
			}
		}

		return result;
	}

	/**
	 * Looks up the vendor's product list, then scans it. Vendor 0x1C40 with product 0x0439 gives
	 * true; the same vendor with any other product gives false, as does an unlisted vendor.
	 */
	public static boolean isSupportedDevice(UsbDevice device) {
		if (device == null) return false;
		int vid = device.getVendorId();
		int[] supportedPid = SUPPORTED_PRODUCTS.get(Integer.valueOf(vid));
		if (supportedPid == null) return false;
		int pid = device.getProductId();
		for (int i : supportedPid) {
			if (pid == i) return true;
		}

		return false;
	}

	public static boolean isKdcDevice(UsbDevice deviceInfo) {
		return deviceInfo != null && deviceInfo.getVendorId() == 0x1C40 && deviceInfo.getProductId() == 0x0439;
	}
	
	/**
	 * Flags change synchronously under this lock. State 2 leaves connected as it was, and unknown
	 * codes change only this.state. Calls are queued to a single notifier thread, so listener calls
	 * arrive in order and never on the caller's thread.
	 */
	private synchronized void setState(int state, final Bundle extras){
		DebugLog.logDebug(KDCConstants.DebugCategory.KDC_USB, TAG_CONNECTION,"setState() " + this.state + " -> " + state);
		switch (state) {
			case 3:	// connected
				connected = true;
				connecting = false;
				break;
			case 2:	// connecting
				connecting = true;
				break;
			case 4:	// disconnected
			case 5:	// error
				connected = false;
				connecting = false;
				break;
			case 0:	// none
				connected = false;
				connecting = false;
				break;
		}
		this.state = state;

		final KDCDevice<UsbDevice> notifyDevice = device;
		stateExecutor.execute(new Runnable(){
			public void run(){
				// 상태변화 알림 
				if(connectionListener != null && notifyEnabled) {
					// device is taken when setState is called, not when the notification runs.
					connectionListener.onConnectionChangedEx(notifyDevice, state, extras);
				}
			}
		});
	}

	/**
	 * Closes the driver before publishing state 5, so listeners see the error after the port is
	 * already closed. The read thread is not stopped here.
	 */
	private void reportError(String error)
	{
		try {
			if(driver != null) {
				driver.close();
			}
		} catch (IOException e) {
			// Ignore.
			e.printStackTrace();
		}

		final Bundle extras = new Bundle();
		extras.putInt("KEY_ERROR_INTERNAL", 61953);
		// The description can be null when the caught exception has no message.
		extras.putString("KEY_ERROR_DESCRIPTION", error);

		setState(5, extras);
	}

	/**
	 * Returns false with no state change for a null device, a missing device object, a type other
	 * than "USB", or an unsupported product. Past those checks, state 2 is published before the
	 * open, so a failed open goes from 2 to 5.
	 */
	public @Override boolean openDevice(KDCDevice kdcDevice, boolean bWaitOpen) {
		
		if (kdcDevice != null && kdcDevice.GetDevice() != null && TextUtils.equals(kdcDevice.GetType(), "USB")) {
			try {
				// If the wrapped object is not a UsbDevice, the cast fails here, before state 2,
				// and the catch below reports state 5 directly.
				UsbDevice device = (UsbDevice) kdcDevice.GetDevice();
				if(device != null) {
					if(!isSupportedDevice(device)){
						return false;
					}
				}
				else {
					return false;
				}


				this.device = kdcDevice;
				setState(2, null);
				
				try {
					// Stops the previous reader and closes the same driver, reporting a disconnect
					// first if it was connected, before the driver is reopened.
					stopReadThread();
					boolean result = driver.open(device);
					if(result){
						driver.flush();
						startReadThread();
					}
					else {
						// Error Handler
						reportError("USB Open Failed");
					}
					return result;
				} catch (IOException e) {
					e.printStackTrace();
					// Falls through to the final return false after the error state has been
					// published.
					reportError(e.getMessage());
				}
			} catch (ClassCastException e) {
				reportError(e.getMessage());
			}
		}

		return false;
	}

	/**
	 * For example, with disconnectUserRequest true listeners get state 0; with it false they get
	 * 4. The flag is then cleared either way.
	 */
	private void resetStateAfterDisconnect() {
		if (disconnectUserRequest) {
			setState(0, null);
		} else {
			setState(4, null);
		}
		disconnectUserRequest = false;
	}
	private synchronized int getState() {
		return state;
	}

	public @Override boolean isConnected(){
		return connected;
	}
	public @Override boolean isConnecting(){
		return connecting;
	}
	/**
	 * Keeps the driver it was created with, which is the same object as UsbConnection.driver at
	 * that moment.
	 */
	public class ReadThread extends Thread {
		public final UsbDriver driver;
		/**
		 * 2048 bytes, the same size as UsbDriver.READ_BUFFER_SIZE. The buffer is reused on every
		 * read, which is why each delivery gets a copy.
		 */
		public final byte [] readBuffer = new byte[2048];

		// Notify is called synchronously, we want to call it asynchronously.
		public HandlerThread notifyThread;
		public Handler notifyHandler;



		public ReadThread(UsbDriver driver) {
			setName("UsbReadThread");
			this.driver = driver;
			// Each ReadThread starts its own notifier HandlerThread, and run quits it when the
			// loop ends.
			this.notifyThread = new HandlerThread("UsbNotifyThread");
			notifyThread.start();
			this.notifyHandler = new Handler(notifyThread.getLooper());

		}

		/**
		 * Called from the read thread after a read failure, and from caller threads through stop,
		 * release and stopReadThread.
		 */
		public void closeDriver() {
			try {
				if(driver != null) {
					driver.close();
				}
			} catch (IOException e) {
				// Ignore.
				e.printStackTrace();
			}

			// connected is checked and cleared under the connection lock, so repeated closeDriver
			// calls report the disconnect once.
			synchronized (UsbConnection.this) {
				if (connected) {
					resetStateAfterDisconnect();
				}
			}
		}

		public void run() {
			DebugLog.logDebug(KDCConstants.DebugCategory.KDC_USB, TAG_CONNECTION, "BEGIN UsbReadThread");
			// Runs first on the new thread so that connected is true before the loop condition is
			// checked; without it the loop would exit at once.
			setState(3, null);
			while (isConnected() && !isInterrupted()) {
				try {
					int numBytesRead = driver.read(readBuffer, READ_TIMEOUT_MS);      // blocking.
					if (DebugLog.enabledCategories.contains(KDCConstants.DebugCategory.KDC_USB_READ)) {
						for (int i = 0; i < numBytesRead; i++) {
							Log.d(TAG_READ, String.format(Locale.US,"read: [%d][%d:0x%x]", i, readBuffer[i], readBuffer[i]));
						}
					}
					if (numBytesRead > 0) {
						// Copy data because we will fill the readBuffer with new data.
						final byte buffer[] = new byte[numBytesRead];
						System.arraycopy(readBuffer, 0, buffer, 0, numBytesRead);
						// If the notifier thread is no longer alive, the copied data is dropped.
						if (notifyThread != null && notifyThread.isAlive()) {
							// Call notify asynchronously.
							this.notifyHandler.post(new ReceivedDataTask(dataListener, buffer));
						}
					}
				} catch (IOException e) {
					// A read failure is reported as a disconnect (state 0 or 4) through
					// closeDriver, not as error state 5.
					closeDriver();
					break;
				} catch (Exception e) {
					closeDriver();
					e.printStackTrace();
					break;
				}
			}

			if (notifyHandler != null){
				// Removes deliveries still queued, so data that was read but not yet handed to the
				// listener is discarded.
				notifyHandler.removeCallbacksAndMessages(null);
			}
			if (notifyThread != null) {
				notifyThread.interrupt();
				notifyThread.quit();
			}

			DebugLog.logDebug(KDCConstants.DebugCategory.KDC_USB, TAG_CONNECTION, "END UsbReadThread");
		}
	}

	/**
	 * Holds the listener weakly, so a queued task does not keep it alive; if it has been
	 * collected, run does nothing. Since release sets dataListener to null, tasks posted after
	 * that carry no listener at all.
	 */
	public static class ReceivedDataTask implements Runnable {
		public final WeakReference<KdcCallbacks.ReceivedDataCallback> listenerRef;
		public final byte[] data;

		public ReceivedDataTask(KdcCallbacks.ReceivedDataCallback listener, byte[] data) {
			listenerRef = new WeakReference<>(listener);
			this.data = data;
		}

		@Override
		public void run() {
			KdcCallbacks.ReceivedDataCallback listener = listenerRef.get();
			if (listener != null && data != null) {
				byte[] bufferToAppend = data;
				listener.onHandleReceivedData(bufferToAppend, bufferToAppend.length);
			}
		}
	}

	/**
	 * Holds the connection monitor, which closeDriver also takes reentrantly. It does not wait for
	 * the old thread to finish; it relies on the interrupt and the cleared connected flag to end
	 * that thread's loop.
	 */
	public final synchronized void stopReadThread() {
		if (readThread != null) {
			if(readThread.isAlive()) {
				readThread.interrupt();
			}
			readThread.closeDriver();
		}
		readThread = null;
	}

}
