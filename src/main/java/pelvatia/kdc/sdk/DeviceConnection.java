/*
 * Contract for a device transport: start, stop and release, connection flags, opening a KDCDevice,
 * raw writes with an optional delay, a flag that separates user-requested disconnects from lost
 * links, secure-socket and wake-up queries, cached device info, and hooks for a data listener and
 * a service binder.
 */
package pelvatia.kdc.sdk;

import android.os.IBinder;
import android.os.RemoteException;

import java.io.IOException;

public interface DeviceConnection {

	void start();
	void stop();
	void release();

	boolean isConnected();
	boolean isConnecting();

	void setDebugMode(boolean debug);
	
	void setAutoConnect(boolean autoConnect);

	boolean connect(KDCDevice kdcDevice);
	boolean openDevice(KDCDevice kdcDevice, boolean bWaitOpen);

	boolean writeCommand(byte[] buffer, long delay) throws IOException, InterruptedException, RemoteException;
		
	boolean getDisconnectUserRequest();
	void setDisconnectUserRequest(boolean bDisconnectUserRequest); 
	
	void enableSecureSocket(boolean enable);
	boolean isSecureSocket();
	boolean isWakeupNeeded();

	KDCDevice getDevice();
	
	KDCDeviceInfo getCachedKDCDeviceInfo();
	void setCachedKDCDeviceInfo(KDCDeviceInfo kdcDeviceInfo);

	void setDataListener(KdcCallbacks.ReceivedDataCallback dataListener);
	void attachService(String confInfo, IBinder jniService);
}
