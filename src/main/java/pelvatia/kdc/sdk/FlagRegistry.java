/*
 * Keeps a list of ServiceFlag values that can be added, checked and removed, guarding list access
 * with the instance's monitor.
 */
package pelvatia.kdc.sdk;

import java.util.ArrayList;

/** @hide */
public class FlagRegistry {

    public ArrayList<ServiceFlag> flags = new ArrayList<>();

    public enum ServiceFlag {
        ACTIVATED,
        AUTO_CONNECTION_MODE,
        AUTO_USB_RECONNECTION,
        REINITIALIZATION_PROCESS,
        AUTO_BLE_RECONNECTION;

        /**
         * Builds a new array on each call, so changing it does not affect other callers.
         */
        public static ServiceFlag[] all() {
            return new ServiceFlag[] { ACTIVATED, AUTO_CONNECTION_MODE, 
                    AUTO_USB_RECONNECTION, REINITIALIZATION_PROCESS, 
                    AUTO_BLE_RECONNECTION };
        }
    }

    /**
     * Skips a flag that is already present, so repeated adds from one thread leave a single entry.
     */
    public void addFlag( ServiceFlag flag ) {
        if( !hasFlag( flag ) ) {
            synchronized( this ) {
                flags.add( flag );
            }
        }
    }

    public synchronized boolean hasFlag( ServiceFlag flag ) {
        return flags.contains( flag );
    }

    public synchronized void removeFlag( ServiceFlag flag ) {
        flags.remove( flag );
    }
}
