/*
 * Runs an Android bound service that exposes a device connection to client apps through an AIDL
 * binder and relays the connection's events back to registered client callbacks. The binder
 * methods forward to the DeviceConnection created in onCreate. The connection calls
 * onConnectionChangedEx and onHandleReceivedData on this service, which post messages to a
 * dedicated HandlerThread, and that thread broadcasts each message to every registered
 * IEzVSPCallback. Received bytes pass through one shared buffer guarded by a lock and condition.
 * The delivering thread waits until the broadcast ends, so the buffer is not overwritten while
 * clients still read it.
 */
package pelvatia.kdc.sdk;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class EzVSPService extends Service implements KdcCallbacks.ConnectionCallback, KdcCallbacks.ReceivedDataCallback {
	private static final String LOG_TAG = "EzVSPService";

	/**
	 * Capacity of the shared receive buffer; a delivery longer than this makes System.arraycopy in
	 * onHandleReceivedData throw IndexOutOfBoundsException.
	 */
	private static final int RECEIVE_BUFFER_SIZE = 3072;

	private final ReentrantLock lock = new ReentrantLock();
	/**
	 * Signalled by the handler thread after a received-data broadcast and by onDestroy;
	 * onHandleReceivedData waits on it while holding the lock.
	 */
	private final Condition broadcastDone = lock.newCondition();

	private final RemoteCallbackList<IEzVSPCallback> callbacks = new RemoteCallbackList<>();

	private DeviceConnection connection = null;
	private KDCDeviceInfo cachedDeviceInfo;

	private HandlerThread callbackThread = null;
	private Handler       callbackHandler = null;

	private boolean running;

	/**
	 * Reused for every delivery, which is why the sender waits for the broadcast to finish before
	 * returning.
	 */
	private byte[] receiveBuffer = new byte[RECEIVE_BUFFER_SIZE];

	private static final int MSG_CONNECTION_CHANGED = 0;
	private static final int MSG_RECEIVE_DATA = 1;

	/**
	 * Returns true only when packageName is one of the packages sharing the given uid; a null name
	 * returns false without querying PackageManager.
	 */
	private boolean isPackageOfUid(String packageName, int uid) {
		boolean result = false;
		if (packageName == null) {
			return false;
		}

		PackageManager packageManager = getPackageManager();
		String[] packages = packageManager.getPackagesForUid(uid);
		for (String pkg : packages) {
			if (pkg.equals(packageName)) {
				result = true;
				break;
			}
		}

		return result;
	}

	private final IEzVSPService.Stub binder = new IEzVSPService.Stub() {
		@Override
		public boolean registerCallback(String packageName, IEzVSPCallback callback) throws RemoteException {
			// The package the caller claims must belong to the binder caller's uid, so a client
			// can register only under its own package.
			if (callback != null && isPackageOfUid(packageName, Binder.getCallingUid())) {
				return callbacks.register(callback);
			}

			return false;
		}

		@Override
		public boolean unregisterCallback(IEzVSPCallback callback) throws RemoteException {
			if (callback != null) {
				return callbacks.unregister(callback);
			}

			return false;
		}

		@Override
		public boolean connect(KDCDevice device) throws RemoteException {
			// The field is read once into a local, so the null check and the call use the same
			// object even if onDestroy clears the field between them.
			DeviceConnection current = connection;
			return current != null && current.connect(device);
		}

		@Override
		public void start() throws RemoteException {
			DeviceConnection current = connection;
			if (current != null) {
				current.start();
			}
		}

		@Override
		public void stop() throws RemoteException {
			DeviceConnection current = connection;
			if (current != null) {
				current.stop();
			}
		}

		@Override
		public boolean writeCommand(byte[] data, long delay) throws RemoteException {
			DebugLog.logDebug(KDCConstants.DebugCategory.KDC_EZVSP, LOG_TAG, "writeCommand withDelay:" + delay);

			// IO and interrupt failures are logged and reported as false, the same result as
			// having no connection.
			try {
				DeviceConnection current = connection;
				if (current != null) {
					return current.writeCommand(data, delay);
				}
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
			}

			return false;
		}

		// Synchronized on the stub, so binder threads calling the setter and getter see each
		// other's writes.
		@Override
		public synchronized void setCachedKDCDeviceInfo(KDCDeviceInfo deviceInfo) throws RemoteException {
			cachedDeviceInfo = deviceInfo;
		}

		@Override
		public synchronized KDCDeviceInfo getCachedKDCDeviceInfo() throws RemoteException {
			return cachedDeviceInfo;
		}

		@Override
		public boolean isConnected() throws RemoteException {
			DeviceConnection current = connection;
			return current != null && current.isConnected();
		}

		@Override
		public boolean isConnecting() throws RemoteException {
			DeviceConnection current = connection;
			return current != null && current.isConnecting();
		}

		@Override
		public boolean isWakeupNeeded() throws RemoteException {
			DeviceConnection current = connection;
			return current != null && current.isWakeupNeeded();
		}

		@Override
		public void enableSecureSocket(boolean enable) throws RemoteException {
			DeviceConnection current = connection;
			if (current != null) {
				current.enableSecureSocket(enable);
			}
		}

		@Override
		public boolean isSecureSocket() throws RemoteException {
			DeviceConnection current = connection;
			return current != null && current.isSecureSocket();
		}

		@Override
		public KDCDevice getDevice() throws RemoteException {
			DeviceConnection current = connection;
			return current != null ? current.getDevice() : null;
		}

		@Override
		public boolean getDisconnectUserRequest() {
			DeviceConnection current = connection;
			return current != null && current.getDisconnectUserRequest();
		}

		@Override
		public void setDisconnectUserRequest(boolean flag) {
			DeviceConnection current = connection;
			if (current != null) {
				current.setDisconnectUserRequest(flag);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		DebugLog.logDebug(KDCConstants.DebugCategory.KDC_EZVSP, LOG_TAG, "onBind.");

		// A null intent gets no binder.
		if (null != intent) {
			DebugLog.logDebug(KDCConstants.DebugCategory.KDC_EZVSP, LOG_TAG, "action: " + intent.getAction());
			return binder;
		}

		return null;
	}

	@Override
	public void onConnectionChangedEx(KDCDevice device, int connectionStatus, Bundle bundle) {
		// The extras Bundle is not forwarded; the status travels in arg1 and the device in obj to
		// the handler thread.
		Message msg = callbackHandler.obtainMessage(MSG_CONNECTION_CHANGED, connectionStatus, 0, device);
		callbackHandler.sendMessage(msg);
	}

	@Override
	public void onHandleReceivedData(byte[] data, int dataLength) {
		if (DebugLog.isLoggable(KDCConstants.DebugCategory.KDC_EZVSP)) {
			for (int i = 0; i < dataLength; i++) {
				Log.d(LOG_TAG, String.format(Locale.US, "[BT] HandleReceivedData: [%d][%d:0x%x]", i, data[i], data[i]));
			}
		}

		// Empty deliveries are skipped. For example, 10 bytes are copied into receiveBuffer[0..9]
		// and sent with arg1 = 10, and the handler reads only those 10.
		if (dataLength > 0) {
			lock.lock();

			try {
				System.arraycopy(data, 0, receiveBuffer, 0, dataLength);

				Message msg = callbackHandler.obtainMessage(MSG_RECEIVE_DATA, dataLength, 0, receiveBuffer);
				// Block until the handler thread has passed the shared buffer to all clients
				if (callbackHandler.sendMessage(msg)) {
					// await releases the lock, which lets the handler thread take it in
					// MSG_RECEIVE_DATA; if sendMessage fails, for example after the looper has
					// quit, no wait happens.
					broadcastDone.await();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				lock.unlock();
			}
		}
	}

	@Override
	public void onCreate() {
		DebugLog.logDebug(KDCConstants.DebugCategory.KDC_EZVSP, LOG_TAG, "Service is onCreate.");

		connection = new BluetoothClassicConnection(this, this, false);

		callbackThread = new HandlerThread("EZVSPCallback");
		callbackThread.start();

		callbackHandler = new Handler(callbackThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				// beginBroadcast returns the client count and must be paired with the
				// finishBroadcast at the end of every message, including unknown message types.
				int i = callbacks.beginBroadcast();

				switch (message.what) {
					case MSG_CONNECTION_CHANGED:
						KDCDevice kdcReader = (KDCDevice) message.obj;
						int connectionStatus = message.arg1;

						for (int j = 0; j < i; j++) {
							try {
								callbacks.getBroadcastItem(j).onConnectionChangedEx(kdcReader, connectionStatus);
							} catch (RemoteException e) {
								e.printStackTrace();
								// A client whose call fails is unregistered, so later broadcasts
								// skip it.
								callbacks.unregister(callbacks.getBroadcastItem(j));
							}
						}

						DebugLog.logDebug(KDCConstants.DebugCategory.KDC_EZVSP, LOG_TAG, "HandlerConnectionChange clients count is " + i);
						break;
					case MSG_RECEIVE_DATA:
						lock.lock();

						try {
							byte[] data = (byte[]) message.obj;
							int dataLength = message.arg1;

							if (DebugLog.isLoggable(KDCConstants.DebugCategory.KDC_EZVSP)) {
								for (int j = 0; j < dataLength; j++) {
									Log.d(LOG_TAG, String.format(Locale.US, "HandlerReceiveData : [%d][%d:0x%x]", j, data[j], data[j]));
								}
							}

							DebugLog.logDebug(KDCConstants.DebugCategory.KDC_EZVSP, LOG_TAG, "HandlerReceiveData clients count is " + i);
							for (int j = 0; j < i; j++) {
								try {
									callbacks.getBroadcastItem(j).onHandleReceivedData(data, dataLength);
								} catch (RemoteException e) {
									e.printStackTrace();
									callbacks.unregister(callbacks.getBroadcastItem(j));
								}
							}

							// Wakes the thread waiting in onHandleReceivedData only after every
							// client has been handed the buffer.
							broadcastDone.signalAll();
						} finally {
							lock.unlock();
						}
						break;
					default:
				}

				callbacks.finishBroadcast();
			}
		};

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		DebugLog.logDebug(KDCConstants.DebugCategory.KDC_EZVSP, LOG_TAG, "Service is onDestory.");

		if (connection != null) {
			connection.setDisconnectUserRequest(false);
			connection.stop();
			connection = null;
		}

		if (callbackHandler != null) {
			// Pending messages are dropped here, so a delivery waiting in onHandleReceivedData may
			// never be broadcast; the signal below releases that waiter.
			callbackHandler.removeCallbacksAndMessages(null);
		}

		if (callbackThread != null) {
			callbackThread.interrupt();
			callbackThread.quit();
		}

		lock.lock();

		try {
			broadcastDone.signalAll();
		} finally {
			lock.unlock();
		}
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		DebugLog.logDebug(KDCConstants.DebugCategory.KDC_EZVSP, LOG_TAG, "onRebind.");
		super.onRebind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugLog.logDebug(KDCConstants.DebugCategory.KDC_EZVSP, LOG_TAG, "onStartCommand.");

		if (null != intent) {
			DebugLog.logDebug(KDCConstants.DebugCategory.KDC_EZVSP, LOG_TAG, "action: " + intent.getAction());
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		DebugLog.logDebug(KDCConstants.DebugCategory.KDC_EZVSP, LOG_TAG, "onUnbind.");
		return super.onUnbind(intent);
	}
}
