/*
 * Handles USB attach and detach broadcasts for supported devices on behalf of a KDCReader. An
 * attach restarts the reader's listener. A detach disconnects and restarts the listener only when
 * it concerns the device the reader holds over a UsbConnection. The WeakReference lets the reader
 * be garbage-collected, after which broadcasts are ignored.
 */
package pelvatia.kdc.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import java.lang.ref.WeakReference;

public class UsbEventReceiver extends BroadcastReceiver {

    public static final String TAG = "KDCBroadcastReceiver";
    public WeakReference<KDCReader> readerRef;

    public UsbEventReceiver(KDCReader reader) {
        this.readerRef = new WeakReference<>(reader);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        KDCReader reader = this.readerRef.get();
        String action = intent.getAction();
        if (reader != null) {
            DeviceConnection connection = reader.getConnection();
            KDCDevice device = reader.GetConnectedDeviceEx();
            // The device comes from the intent's "device" extra. Broadcasts without it, or for
            // devices UsbConnection does not support, are ignored.
            UsbDevice deviceAttr = (UsbDevice)intent.getParcelableExtra("device");
            if (deviceAttr != null) {
                if (UsbConnection.isSupportedDevice(deviceAttr)) {
                    if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
                        Log.d("KDCBroadcastReceiver", "ACTION_USB_DEVICE_ATTACHED: " + deviceAttr.getDeviceName());
                        reader.restartListener(true);
                    } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                        Log.d("KDCBroadcastReceiver", "ACTION_USB_DEVICE_DETACHED: " + deviceAttr.getDeviceName());
                        if (device != null && connection instanceof UsbConnection) {
                            // Devices are matched by device name, so detaching some other
                            // supported device leaves the current connection open.
                            if (deviceAttr.getDeviceName().equals(device.GetDeviceName())) {
                                reader.Disconnect();
                                reader.restartListener(false);
                            }
                        } else {
                            // Reached on a detach when there is no connected device or the
                            // connection is not a UsbConnection.
                            Log.i("KDCBroadcastReceiver", "Usb connection is not established yet.");
                        }
                    }
                }
            }
        }
    }
}
