/*
 * Contract for the SDK core: initialize it with a Context, attach a DeviceConnection, register
 * listeners, apply device and delimiter settings, exchange protocol frames, open and close
 * sessions, then shut it down.
 */
package pelvatia.kdc.sdk;

import android.content.Context;

public interface SdkManager {
	void initialize(Context ctx);
	void shutdown();

	void setConnection(DeviceConnection connection);

	boolean isReady();

	void addDeviceListener(DeviceDataListener listener);
	void applyDeviceInfo(KDCDeviceInfo kdcDeviceInfo, DelimiterSettings delimiterSettings);

	void reset();
	void closeAll();
	ProtocolResponse sendRequest(FrameCommand frame);
	ProtocolResponse sendCommand(FrameCommand command);
	StatusResponse parseResponse(CommandFrame frame);

	CommandResult createSession(Command commandNo);
	void closeSession(FrameCommand command);
	CommandResult openSession(Command commandNo);
}
