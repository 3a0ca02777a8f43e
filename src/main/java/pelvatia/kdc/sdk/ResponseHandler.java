/*
 * Processes response strings with a scan callback, returning a boolean, and can be reset.
 */
package pelvatia.kdc.sdk;

import java.util.List;

public interface ResponseHandler {

    boolean handleResponse( KdcCallbacks.ScanCallback2 callback, List<String> response );

    void reset();
}
