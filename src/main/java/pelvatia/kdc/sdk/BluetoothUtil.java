package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

/** @hide */
final class BluetoothUtil {

    /**
     * A device of unknown type counts as classic when its cached services include the Serial Port
     * Profile, the service BluetoothClassicConnection connects to.
     */
    static boolean isClassic(BluetoothDevice device) {
        ParcelUuid[] uuids = device.getUuids();
        if (uuids != null) {
            for (ParcelUuid uuid : uuids) {
                if (BluetoothClassicConnection.SPP_UUID.equals(uuid.getUuid())) {
                    return true;
                }
            }
        }
        return false;
    }
}
