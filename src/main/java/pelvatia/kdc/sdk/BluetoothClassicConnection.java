/*
 * Manages a classic Bluetooth RFCOMM link on SPP_UUID through three worker threads: AcceptThread
 * listens for incoming sockets, ConnectThread dials a chosen device, and ConnectedThread reads
 * bytes and passes them to the data callback. Both the accept path and the dial path end in
 * onConnected, which cancels every existing worker and starts a fresh reader. The integer state
 * moves through 1 (listening), 2 (dialing), 3 (connected), 4 (set by connectionLost), 5 (set by
 * connectionFailed) and 0. Each change goes to the connection callback on its own short-lived
 * thread. Writes take a ReentrantLock and go to the output stream that the latest ConnectedThread
 * constructor stored on the outer object.
 */
package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import pelvatia.kdc.sdk.KdcCallbacks.ConnectionCallback;
import pelvatia.kdc.sdk.KdcCallbacks.ReceivedDataCallback;

public class BluetoothClassicConnection implements DeviceConnection {
	/**
	 * Listens for incoming RFCOMM connections on a server socket that the constructor opens,
	 * secure or insecure depending on secureSocket at that moment.
	 */
	public class AcceptThread extends Thread {
		public final BluetoothServerSocket serverSocket;

		public AcceptThread() {
			super(ACCEPT_THREAD_NAME);
			BluetoothServerSocket serverSocket2 = null;
			try {
				// The socket type is fixed when the thread is built, so enableSecureSocket only
				// affects threads created after the call.
				if (secureSocket) {
					serverSocket2 = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SPP_UUID);
				} else {
					serverSocket2 = adapter.listenUsingInsecureRfcommWithServiceRecord(SERVICE_NAME, SPP_UUID);
				}
			}catch (Exception e1) {
				e1.printStackTrace();
			}
			// If opening the server socket threw, serverSocket is null, and the first accept in
			// run fails into the generic catch, which ends the loop.
			this.serverSocket = serverSocket2;
		}

		/**
		 * Closing the server socket makes a blocked accept throw IOException. That is how start,
		 * stop and onConnected end this thread's loop.
		 */
		public void cancel() {
			DebugLog.logDebug(KDCConstants.DebugCategory.KDC_BT, TAG, "cancel " + this);
			try {
				if (this.serverSocket != null) {
					this.serverSocket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void run() {
			DebugLog.logDebug(KDCConstants.DebugCategory.KDC_BT, TAG, "BEGIN AcceptThread" + this);
			// Listening state 1 is reported before the first accept.
			setState(1, null);
			BluetoothSocket socket = null;
			// After onConnected the loop does not end through the state check: onConnected closes
			// this thread's server socket, so the next accept throws and the loop breaks.
			while (state != 3 && !Thread.currentThread().isInterrupted()) {
				try {
					socket = this.serverSocket.accept();
				} catch (IOException e) {
					// IOException is the normal exit after cancel has closed the server socket.
					break;
				} catch (Exception e2) {
					e2.printStackTrace();
					break;
				}
				if (socket != null) {
					// This locks the AcceptThread object, not the connection. The outer monitor is
					// taken inside onConnected.
					synchronized (this) {
						// Incoming sockets are used only in state 1 or 2; in any other state they
						// are closed.
						switch (state) {
							case 0:
							case 3:
							default:
								try {
									socket.close();
								} catch (IOException e3) {
								} catch (Exception e5) {
									e5.printStackTrace();
									break;
								}
								break;
							case 1:
							case 2:
								// Hands the socket over while listening (1) or dialing (2). In the
								// dialing case the pending dial is cancelled inside onConnected.
								onConnected(socket, socket.getRemoteDevice());
								break;
						}
					}
				}
			}
			DebugLog.logDebug(KDCConstants.DebugCategory.KDC_BT, TAG, "END mAcceptThread");
		}
	}

	/**
	 * Dials one remote device over RFCOMM. The constructor creates the socket and run connects it.
	 */
	public class ConnectThread extends Thread {
		public final BluetoothDevice device;
		public final BluetoothSocket socket;

		public ConnectThread(BluetoothDevice remoteDevice) {
			super(CONNECT_THREAD_NAME);
			this.device = remoteDevice;
			// Points the shared KDCDevice wrapper at the device being dialed, so state
			// notifications carry it.
			if (BluetoothClassicConnection.this.device != null) {
				BluetoothClassicConnection.this.device.setDevice(remoteDevice);
			}
			BluetoothSocket socket2 = null;
			try {
				if (secureSocket) {
					socket2 = remoteDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				} else {
					socket2 = remoteDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.socket = socket2;
		}

		public void cancel() {
			try {
				if (this.socket != null) {
					this.socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void run() {
			DebugLog.logDebug(KDCConstants.DebugCategory.KDC_BT, TAG, "BEGIN mConnectThread");
			connecting = true;
			// State 2 is also what openDevice checks before it cancels a previous dial.
			setState(2, null);
			BluetoothSocket newSocket = this.socket;
			try {
				if (!(BluetoothClassicConnection.this.adapter == null || !BluetoothClassicConnection.this.adapter.isDiscovering())) {
					BluetoothClassicConnection.this.adapter.cancelDiscovery();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean failed = false;
			String failMessage = null;
			try {
				// Blocks until the link is up or fails. A cancel from another thread closes the
				// socket and makes this call throw.
				this.socket.connect();
			} catch (IOException e2) {
				e2.printStackTrace();
				failed = true;
				failMessage = e2.getMessage();
				try {
					this.socket.close();
				} catch (Exception exception5) {
					exception5.printStackTrace();
				}
			}catch (Exception e3) {
				// A null socket, left when creation failed in the constructor, ends up here as a
				// failure, and no close is attempted.
				e3.printStackTrace();
				failed = true;
				failMessage = e3.getMessage();
			}
			BluetoothClassicConnection remove;
			boolean superseded;
			synchronized (BluetoothClassicConnection.this) {
				// A dial replaced by a newer dial or by an accepted connection reports nothing.
				superseded = BluetoothClassicConnection.this.connectThread != this
						&& (BluetoothClassicConnection.this.connectThread != null || BluetoothClassicConnection.this.connectedThread != null);
				// Only the dial that is still current clears the field, so a newer ConnectThread
				// reference is kept. Example: after stop has nulled both connectThread and
				// connectedThread, superseded is false, so a dial that stop cancelled still
				// reports through connectionFailed.
				if (!superseded) {
					BluetoothClassicConnection.this.connectThread = null;
				}
				remove = BluetoothClassicConnection.this;
			}
			// State 5 is set by connectionFailed
			if (!superseded && failed) {
				remove.connectionFailed(failMessage);
			}
			if (!superseded && !failed) {
				// newSocket is the same object as this.socket, captured before connect.
				onConnected(newSocket, this.device);
			}
			DebugLog.logDebug(KDCConstants.DebugCategory.KDC_BT, TAG, "END mConnectThread");
			// ConnectedThread.run also clears connecting, so after a success the flag is already
			// false when this line runs.
			connecting = false;
		}
	}

	/**
	 * Owns the connected socket. Its constructor writes the socket's streams into the outer
	 * inputStream and outputStream fields that writeCommand uses.
	 */
	public class ConnectedThread extends Thread {
		public final BluetoothSocket socket;

		public ConnectedThread(BluetoothSocket socket2) {
			super(CONNECTED_THREAD_NAME);
			this.socket = socket2;
			OutputStream outputStream2 = null;
			InputStream inputStream2 = null;
			try {
				inputStream2 = socket2.getInputStream();
				outputStream2 = socket2.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If getting a stream failed, the field becomes null. A null input stream makes run
			// fail into the generic catch, which reports connectionLost.
			inputStream = inputStream2;
			outputStream = outputStream2;
		}

		/**
		 * Closing the socket makes the blocked read in run throw, which leads to connectionLost.
		 */
		public void cancel() {
			try {
				if (this.socket != null) {
					this.socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void run() {
			DebugLog.logDebug(KDCConstants.DebugCategory.KDC_BT, TAG, "BEGIN mConnectedThread");
			connected = true;
			connecting = false;
			// A new connection clears any earlier disconnect request, so a later drop reports
			// state 4 unless release or setDisconnectUserRequest sets the flag again.
			disconnectUserRequest = false;
			setState(3, null);
			// The same 2048-byte buffer is reused for every read, so the data callback must copy
			// what it keeps before it returns.
			byte[] buffer = new byte[2048];
			try {
				while (true) {
					int read = inputStream.read(buffer);
					if (DebugLog.isLoggable(KDCConstants.DebugCategory.KDC_BT_READ)) {
						for (int i = 0; i < read; i++) {
							Log.d(TAG_READ, String.format(Locale.US, "read: [%d][%d:0x%x]", i, Byte.valueOf(buffer[i]), Byte.valueOf(buffer[i])));
						}
					}
					if (dataListener != null) {
						// The callback runs on this reader thread, so a slow listener delays the
						// next read.
						dataListener.onHandleReceivedData(buffer, read);
					}
				}
			} catch (IOException e) {
				// A cancel during stop or release also lands here. connectionLost picks state 0 or
				// 4 from disconnectUserRequest.
				connectionLost();
			}catch (Exception e2) {
				connectionLost();
				e2.printStackTrace();
			}
			DebugLog.logDebug(KDCConstants.DebugCategory.KDC_BT, TAG, "END mConnectedThread");
			connected = false;
		}
	}

	/**
	 * Name published in the service record of the listening server socket.
	 */
	public static final String SERVICE_NAME = "BluetoothKDC";
	public static final String ACCEPT_THREAD_NAME = "BtAcceptThread";
	public static final String CONNECT_THREAD_NAME = "BtConnectThread";
	public static final String CONNECTED_THREAD_NAME = "BtConnectedThread";
	/**
	 * Name given to each thread that setState starts to notify the listener.
	 */
	public static final String STATE_THREAD_NAME = "BtStateThread";
	public static final String TAG = "KDCBTConn";
	public static final String TAG_READ = "KDCBTConnR";
	public static final String TAG_WRITE = "KDCBTConnW";
	public BluetoothAdapter adapter;
	public AcceptThread acceptThread;
	/**
	 * Written only by setState. The worker threads and release read it without the monitor.
	 */
	public int state;
    /**
     * These volatile flags back isConnected and isConnecting, which can be called from any thread
     * without the monitor.
     */
    public volatile boolean connected;
    public volatile boolean connecting;
    public ConnectThread connectThread;
    public ConnectedThread connectedThread;
    /**
     * When true, the next connectionLost reports state 0 instead of 4. connectionLost clears it
     * afterwards.
     */
    public boolean disconnectUserRequest;
    public KDCDevice<BluetoothDevice> device;
    public InputStream inputStream;
    public ConnectionCallback listener;
    /**
     * Serialises writeCommand, so bytes from concurrent callers are not interleaved. It also
     * guards logBuffer.
     */
    public final ReentrantLock lock;
    public OutputStream outputStream;
	public boolean secureSocket;
	/**
	 * Gates the listener call in setState. It is set true by the constructor.
	 */
	public boolean notifyEnabled;
	public ReceivedDataCallback dataListener;
	public final static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public final StringBuffer logBuffer;

    public BluetoothClassicConnection(ConnectionCallback cb, ReceivedDataCallback dataCallback, boolean secureSocket) {
        this.lock = new ReentrantLock();
        this.secureSocket = true;
        this.notifyEnabled = true;
        this.logBuffer = new StringBuffer();
		this.secureSocket = secureSocket;
		// getDefaultAdapter returns null on hardware without Bluetooth. openDevice repeats the
		// lookup if adapter is null.
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		this.listener = cb;
		this.dataListener = dataCallback;
    }
    
    private synchronized int getState() {
		return this.state;
	}

	@Override
	public synchronized boolean connect(KDCDevice device) {
		return openDevice(device, false);
	}
	
	@Override
	public void enableSecureSocket(boolean enabled) {
		this.secureSocket = enabled;
	}
	
	@Override
	public KDCDeviceInfo getCachedKDCDeviceInfo() {
		// This class keeps no cached device info. The matching setter discards its argument.
		return null;
	}
	
	@Override
	public KDCDevice getDevice() {
		return this.device;
	}
	
	@Override
	public boolean getDisconnectUserRequest() {
		return this.disconnectUserRequest;
	}
	
	@Override
	public boolean isConnected() {
		return this.connected;
	}
	
	@Override
	public boolean isConnecting() {
		return this.connecting;
	}
	
	@Override
	public boolean isSecureSocket() {
		return this.secureSocket;
	}
	
	@Override
	public void setCachedKDCDeviceInfo(KDCDeviceInfo deviceInfo) {
	}
	
	@Override
	public void setDisconnectUserRequest(boolean disconnectUserRequest) {
		this.disconnectUserRequest = disconnectUserRequest;
	}
	
	@Override
	public synchronized void start() {
		DebugLog.logDebug(KDCConstants.DebugCategory.KDC_BT, TAG, "start");
		if (this.connectThread != null) {
			this.connectThread.cancel();
			this.connectThread = null;
		}
		if (this.connectedThread != null) {
			this.connectedThread.cancel();
			this.connectedThread = null;
		}
		if (this.acceptThread != null) {
			this.acceptThread.cancel();
			this.acceptThread = null;
		}
		this.acceptThread = new AcceptThread();
		this.acceptThread.start();
		this.disconnectUserRequest = false;
	}
	
	@Override
	public synchronized void stop() {
		DebugLog.logDebug(KDCConstants.DebugCategory.KDC_BT, TAG, "stop");
		if (this.connectThread != null) {
			if (this.connectThread.isAlive()) {
				this.connectThread.interrupt();
			}
			this.connectThread.cancel();
			this.connectThread = null;
		}
		if (this.connectedThread != null) {
			if (this.connectedThread.isAlive()) {
				this.connectedThread.interrupt();
			}
			this.connectedThread.cancel();
			this.connectedThread = null;
		}
		if (this.acceptThread != null) {
			if (this.acceptThread.isAlive()) {
				this.acceptThread.interrupt();
			}
			this.acceptThread.cancel();
			this.acceptThread = null;
		}
	}
	
	@Override
	public boolean writeCommand(byte[] data, long waitMilli) throws IOException, InterruptedException {
		boolean isWroteData;
		this.lock.lock();
		try {
			if (waitMilli > 0) {
				// With a delay, the bytes are written one at a time
				for (byte value : data) {
					DebugLog.logDebug(KDCConstants.DebugCategory.KDC_BT_WRITE, TAG_WRITE, String.format(Locale.US, "write: [%d:0x%x]", Byte.valueOf(value), Byte.valueOf(value)));
					this.outputStream.write(value);
					Thread.sleep(waitMilli);
				}
			} else {
				if (DebugLog.isLoggable(KDCConstants.DebugCategory.KDC_BT_WRITE)) {
					// The shared log buffer is reset while the lock is held, so concurrent writers
					// never mix their log text.
					this.logBuffer.setLength(0);
					this.logBuffer.trimToSize();
					this.logBuffer.append("write: ");
					for (byte value : data) {
						this.logBuffer.append(String.format(Locale.US, "[%d:0x%x]", Byte.valueOf(value), Byte.valueOf(value)));
					}
					Log.d(TAG_WRITE, this.logBuffer.toString());
				}
				this.outputStream.write(data);
				this.outputStream.flush();
			}
			isWroteData = true;
		} catch (IOException | InterruptedException exception) {
			throw exception;
		} catch (Exception ew) {
			ew.printStackTrace();
			isWroteData = false;
		} finally {
			this.lock.unlock();
		}
		return isWroteData;
	}
	
	@Override
	public void release() {
		// The disconnect is marked as user-requested before stop, so the reader's connectionLost
		// reports 0 rather than 4.
		setDisconnectUserRequest(true);
		stop();
		// Only a connection still listening (state 1) is moved to 0 here. The other states are
		// reported by the threads as they end.
		if (this.state == 1) {
			setState(0, null);
		}
		this.dataListener = null;
		// With adapter cleared, a later openDevice looks the default adapter up again.
		this.adapter = null;
	}
	
	@Override
	public void attachService(String pkgName, IBinder iBinder) {
	}
	
	@Override
	public boolean isWakeupNeeded() {
		return true;
	}

	@Override
	public void setAutoConnect(boolean enabled) {
	}

	@Override
	public void setDebugMode(boolean enable) {
	}

	/**
	 * Checks the device's cached service UUIDs. getUuids returns null when none are cached, and
	 * that counts as unsupported.
	 */
	public static boolean supportsSpp(BluetoothDevice bluetoothDevice) {
		ParcelUuid[] uuids = bluetoothDevice.getUuids();
		if (uuids != null) {
			for (ParcelUuid uuid : uuids) {
				if (SPP_UUID.compareTo(uuid.getUuid()) == 0) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public void setDataListener(ReceivedDataCallback dataListener) {
		this.dataListener = dataListener;
	}
	
	/**
	 * Sets connected for codes 0, 3, 4 and 5 and leaves it unchanged for 1 and 2. Then it stores
	 * the state and notifies the listener on a new thread, so no listener code runs while this
	 * monitor is held.
	 */
	private synchronized void setState(int newState, final Bundle bundle) {
		final int newState2;
		DebugLog.logDebug(KDCConstants.DebugCategory.KDC_BT, TAG, "setState() " + this.state + " -> " + newState);
		switch (newState) {
			case 0:
				this.connected = false;
				break;
			case 3:
				this.connected = true;
				break;
			case 4:
			case 5:
				this.connected = false;
				break;
		}
		this.state = newState;
		newState2 = newState;
		// Each notification runs on its own thread, so this code does not fix the order in which
		// two quick changes reach the listener.
		new Thread(STATE_THREAD_NAME) {

			@Override
			public void run() {
				if (listener != null && notifyEnabled) {
					// The device field is read when the notification thread runs, not when
					// setState was called.
					listener.onConnectionChangedEx(device, newState2, bundle);
				}
			}
		}.start();
	}
	
	@Override
	public synchronized boolean openDevice(KDCDevice kdcDevice, boolean isSsp) {
		if (this.adapter == null) {
			this.adapter = BluetoothAdapter.getDefaultAdapter();
		}
		if (this.adapter == null || !this.adapter.isEnabled()) {
			return false;
		}
		if (kdcDevice == null || kdcDevice.GetDevice() == null) {
			return false;
		}
		boolean isSuccess = true;
		try {
			this.device = kdcDevice;
			this.disconnectUserRequest = false;
			BluetoothDevice bluetoothDevice = (BluetoothDevice) kdcDevice.GetDevice();
			DebugLog.logDebug(KDCConstants.DebugCategory.KDC_BT, TAG, "connect to: " + bluetoothDevice);
			// A previous dial is cancelled only while the state is 2. In any other state the field
			// is simply overwritten, and the old thread's run then sees itself superseded and
			// reports nothing.
			if (!(this.state != 2 || this.connectThread == null)) {
				if (this.connectThread.isAlive()) {
					this.connectThread.interrupt();
				}
				this.connectThread.cancel();
				this.connectThread = null;
			}
			if (!(this.connectedThread == null)) {
				if (this.connectedThread.isAlive()) {
					this.connectedThread.interrupt();
				}
				this.connectedThread.cancel();
				this.connectedThread = null;
			}
			this.connectThread = new ConnectThread(bluetoothDevice);
			this.connectThread.start();
			return isSuccess;
		} catch (ClassCastException cce) {
			cce.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}
	
	/**
	 * Both the accept path and the dial path end here. It cancels all three workers before
	 * starting the reader. The calling AcceptThread closes its own server socket this way, while a
	 * current ConnectThread has already nulled its field.
	 */
	public final synchronized void onConnected(BluetoothSocket socket, BluetoothDevice remoteDevice) {
		DebugLog.logDebug(KDCConstants.DebugCategory.KDC_BT, TAG, "connected");
		if (this.connectThread != null) {
			this.connectThread.cancel();
			this.connectThread = null;
		}
		if (this.connectedThread != null) {
			this.connectedThread.cancel();
			this.connectedThread = null;
		}
		if (this.acceptThread != null) {
			this.acceptThread.cancel();
			this.acceptThread = null;
		}
		// The new ConnectedThread constructor replaces the outer stream fields at once, before the
		// thread runs and reports state 3.
		this.connectedThread = new ConnectedThread(socket);
		this.connectedThread.start();
		// An existing wrapper is reused, so listeners keep the same KDCDevice object across
		// connections.
		if (this.device != null) {
			this.device.setDevice(remoteDevice);
		} else if (remoteDevice != null) {
			this.device = new KDCDevice<BluetoothDevice>(remoteDevice);
		}
	}
	
	public final void connectionFailed(String message) {
		// Reports state 5 with an error bundle. Its description is the exception message, which
		// can be null.
		Bundle bundle = new Bundle();
		bundle.putInt("KEY_ERROR_CODE", 61953);
		bundle.putString("KEY_ERROR_DESCRIPTION", message);
		setState(5, bundle);
	}
	
	public final void connectionLost() {
		// Example: after release has set the flag, the reader's IOException arrives here and
		// reports 0; a drop with no request reports 4. The flag is cleared either way.
		if (this.disconnectUserRequest) {
			setState(0, null);
		} else {
			setState(4, null);
		}
		this.disconnectUserRequest = false;
	}
}
