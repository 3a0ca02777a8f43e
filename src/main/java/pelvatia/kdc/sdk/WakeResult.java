package pelvatia.kdc.sdk;

import android.os.SystemClock;

import java.util.ArrayList;

/**
 * List of recorded wake attempts and their acknowledgements.
 */
public class WakeResult {

    /**
     * Stays 0 until start() runs. Before that, recorded times are measured from boot rather than
     * from a start.
     */
    private long startTime = 0;
    private ArrayList<Long> tryTimestamps = new ArrayList<>();
    private ArrayList<Long> ackTimestamps = new ArrayList<>();

    /** @hide */
    WakeResult() {}

    /** @hide */
    void start() {
        // elapsedRealtime is monotonic and is not affected by wall-clock changes.
        startTime = SystemClock.elapsedRealtime();
    }

    /** @hide */
    void recordTry() {
        tryTimestamps.add( SystemClock.elapsedRealtime() - startTime );
    }

    /** @hide */
    void recordAck() {
        ackTimestamps.add( SystemClock.elapsedRealtime() - startTime );
    }

    /** Gets a list of times, relative to the start, that wake attempts were acknowledged. */
    public ArrayList<Long> getAckTimestamp() {
        // Returns the live list rather than a copy, so later records appear in it.
        return ackTimestamps;
    }

    /** Gets a list of times, relative to the start, that wake attempts were performed. */
    public ArrayList<Long> getTryTimestamp() {
        return tryTimestamps;
    }
}
