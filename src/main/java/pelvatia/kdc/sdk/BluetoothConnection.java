/*
 * Implements DeviceConnection by forwarding calls to a remote IEzVSPService over Binder and
 * receiving its events through an IEzVSPCallback stub. Connection changes are posted to a state
 * HandlerThread and received data to a notify HandlerThread, so listener code runs off the Binder
 * thread. attachService must supply the service binder first; until then, the forwarding methods
 * return false or null, or do nothing. release detaches the service and quits both handler
 * threads.
 */
package pelvatia.kdc.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.Locale;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import pelvatia.kdc.sdk.KdcCallbacks.ConnectionCallback;
import pelvatia.kdc.sdk.KdcCallbacks.ReceivedDataCallback;

public class BluetoothConnection implements DeviceConnection {
	public static final String NOTIFY_THREAD_NAME = "VspNotifyThread";
	public static final String STATE_THREAD_NAME = "VspStateThread";
	public static final String TAG = "KDCServiceConn";
	public IEzVSPCallback callback;
	public ConnectionCallback connectionListener;
	/**
	 * Set by setAutoConnect. It decides whether state changes reach connectionListener.
	 */
	public boolean connectionEventsEnabled;
	public final Condition condition;
	/**
	 * Set by setDebugMode. It decides whether received data reaches dataListener.
	 */
	public boolean dataEventsEnabled;
	public ReceivedDataCallback dataListener;
	public boolean disconnectUserRequest;
	/**
	 * The lock and condition pair the Binder thread with the notify thread for each data delivery.
	 */
	public final ReentrantLock lock;
	public final HandlerThread notifyThread;
	public IEzVSPService service;
	public final Handler stateHandler;
	public final HandlerThread stateThread;
	public final Handler notifyHandler;
	
    public BluetoothConnection(ConnectionCallback connectionListener, ReceivedDataCallback dataCallback, boolean basicMode) {
    	this.lock = new ReentrantLock();
        this.condition = this.lock.newCondition();
        this.connectionEventsEnabled = true;
        this.dataEventsEnabled = true;
		this.connectionListener = connectionListener;
		this.dataListener = dataCallback;
		this.stateThread = new HandlerThread(STATE_THREAD_NAME);
		this.notifyThread = new HandlerThread(NOTIFY_THREAD_NAME);
		this.stateThread.start();
		this.notifyThread.start();
		// getLooper waits until each started HandlerThread has prepared its looper, so both
		// handlers are bound before the constructor returns.
		this.stateHandler = new Handler(this.stateThread.getLooper());
		this.notifyHandler = new Handler(this.notifyThread.getLooper());
		this.callback = new IEzVSPCallback.Stub() {
			@Override
			public void onConnectionChangedEx(KDCDevice kdcDevice, int state) throws RemoteException {
				stateHandler.post(new Runnable() {
					@Override
					public void run() {
						ConnectionCallback listener = BluetoothConnection.this.connectionListener;
						if (listener != null && connectionEventsEnabled) {
							// The remote callback carries no bundle, so listeners always get null
							// here.
							listener.onConnectionChangedEx(kdcDevice, state, null);
						}
					}
				});
			}

			@Override
			public void onHandleReceivedData(final byte[] data, final int length) throws RemoteException {
				if (DebugLog.isLoggable(KDCConstants.DebugCategory.KDC_SERVICE)) {
					for (int i = 0; i < length; i++) {
						Log.d(BluetoothConnection.TAG, String.format(Locale.US, "onHandleReceivedData : [%d][%d:0x%x]", i, Byte.valueOf(data[i]), Byte.valueOf(data[i])));
					}
				}
				// The Binder thread holds the lock before posting, so the notify runnable cannot
				// signal until await has released the lock. Without this order, the signal could
				// come before the wait begins.
				lock.lock();
				try {
					// Block the binder thread until the notify thread has delivered the data
					if (notifyHandler.post(new Runnable() {

						@Override
						public void run() {
							lock.lock();
							try {
								ReceivedDataCallback listener = BluetoothConnection.this.dataListener;
								if (listener != null && dataEventsEnabled) {
									listener.onHandleReceivedData(data, length);
								}
								// Signals whether or not a listener ran, so the waiting Binder
								// thread is released after every delivery.
								condition.signalAll();
							} finally {
								lock.unlock();
							}
						}
					})) {
						// If post returned false, for example after the notify looper quit, there
						// is nothing to wait for and the lock is released at once.
						try {
							condition.await();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
				} finally {
					lock.unlock();
				}
			}
		};
    }
	
    @Override
    public void attachService(String pkgName, IBinder binder) {
		if (this.service != null && this.service.asBinder().isBinderAlive()) {
			try {
				this.service.unregisterCallback(this.callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if (binder != null) {
			this.service = IEzVSPService.Stub.asInterface(binder);
			try {
				this.service.registerCallback(pkgName, this.callback);
				return;
			} catch (RemoteException e2) {
				e2.printStackTrace();
				return;
			}
		}
		DebugLog.logDebug(KDCConstants.DebugCategory.KDC_SERVICE, TAG, "setService with null");
		this.service = null;
		if (this.stateHandler != null) {
			this.stateHandler.removeCallbacksAndMessages(null);
		}
		try {
			this.lock.lock();
			if (this.notifyHandler != null) {
				this.notifyHandler.removeCallbacksAndMessages(null);
			}
			// Removing queued data runnables could leave a Binder thread waiting on the condition,
			// so it is signalled under the lock.
			this.condition.signalAll();
		} finally {
			this.lock.unlock();
		}
    }
    
	@Override
	public void setAutoConnect(boolean autoConnect) {
		this.connectionEventsEnabled = autoConnect;
	}
	
	@Override
	public boolean connect(KDCDevice device) {
		return openDevice(device, false);
	}

	@Override
	public void enableSecureSocket(boolean enabled) {
		if (this.service != null) {
			try {
				this.service.enableSecureSocket(enabled);
			} catch (RemoteException e) {
				e.printStackTrace();
			}		
		}
	}

	@Override
	public KDCDeviceInfo getCachedKDCDeviceInfo() {
		if (this.service != null) {
			try {
				return this.service.getCachedKDCDeviceInfo();
			} catch (RemoteException e) {
				e.printStackTrace();
			}		
		}
		return null;
	}
	

	@Override
	public KDCDevice getDevice() {
		if (this.service != null) {
			try {
				return this.service.getDevice();
			} catch (RemoteException e) {
				e.printStackTrace();
			}		
		}
		return null;
	}

	@Override
	public boolean getDisconnectUserRequest() {
		return this.disconnectUserRequest;
	}
	
	@Override
	public boolean isConnected() {
		if (this.service != null) {
			try {
				return this.service.isConnected();
			} catch (RemoteException e) {
				e.printStackTrace();
			}		
		}
		return false;
	}

	@Override
	public boolean isConnecting() {
		if (this.service != null) {
			try {
				return this.service.isConnecting();
			} catch (RemoteException e) {
				e.printStackTrace();
			}		
		}
		return false;
	}

	@Override
	public boolean isSecureSocket() {
		if (this.service != null) {
			try {
				return this.service.isSecureSocket();
			} catch (RemoteException e) {
				e.printStackTrace();
			}		
		}
		return false;
	}

	@Override
	public void setCachedKDCDeviceInfo(KDCDeviceInfo deviceInfo) {
		if (this.service != null) {
			try {
				this.service.setCachedKDCDeviceInfo(deviceInfo);
			} catch (RemoteException e) {
				e.printStackTrace();
			}		
		}
	}

	@Override
	public void setDisconnectUserRequest(boolean disconnectUserRequest) {
		this.disconnectUserRequest = disconnectUserRequest;
	}

	@Override
	public void start() {
		if (this.service != null) {
			try {
				this.service.start();
			} catch (RemoteException e) {
				e.printStackTrace();
			}		
		}
	}

	@Override
	public void stop() {
		if (this.service != null) {
			try {
				// Copies the local disconnect flag into the service just before stop, because
				// setDisconnectUserRequest only sets the local field.
				this.service.setDisconnectUserRequest(this.disconnectUserRequest);
				this.service.stop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}		
		}
	}

	@Override
	public boolean writeCommand(byte[] data, long waitMilli) throws RemoteException {
		if (this.service != null) {
			return this.service.writeCommand(data, waitMilli);
		}
		return false;
	}

	@Override
	public void release() {
		// Detaches the service first, then clears pending work and quits both threads. The final
		// signalAll frees any Binder thread still waiting in onHandleReceivedData.
		DebugLog.logDebug(KDCConstants.DebugCategory.KDC_SERVICE, TAG, "release");
		attachService(null, null);
		this.dataListener = null;
		if (this.stateHandler != null) {
			this.stateHandler.removeCallbacksAndMessages(null);
		}
		if (this.stateThread != null && this.stateThread.isAlive()) {
			this.stateThread.interrupt();
			this.stateThread.quit();
		}
		try {
			this.lock.lock();
			if (this.notifyHandler != null) {
				this.notifyHandler.removeCallbacksAndMessages(null);
			}
			if (this.notifyThread != null && this.notifyThread.isAlive()) {
				this.notifyThread.interrupt();
				this.notifyThread.quit();
			}
			this.condition.signalAll();
		} finally {
			this.lock.unlock();
		}
	}
	
	@Override
	public boolean openDevice(KDCDevice device, boolean isSsp) {
		if (this.service != null) {
			try {
				return this.service.connect(device);
			} catch (RemoteException e) {
				e.printStackTrace();
			}		
		}
		return false;
	}
	
	@Override
	public boolean isWakeupNeeded() {
		return true;
	}

	@Override
	public void setDebugMode(boolean enable) {
		this.dataEventsEnabled = enable;
	}

	@Override
	public void setDataListener(ReceivedDataCallback dataListener) {
		this.dataListener = dataListener;
	}
}
