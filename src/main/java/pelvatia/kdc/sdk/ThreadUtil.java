/*
 * Prints an interrupt exception and restores the current thread's interrupt flag.
 */
package pelvatia.kdc.sdk;

/** @hide */
public final class ThreadUtil {

    public static void handleInterrupt( InterruptedException e ) {
        e.printStackTrace();
        Thread.currentThread().interrupt();
    }
}
