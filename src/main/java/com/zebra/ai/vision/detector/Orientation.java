/*
 * Defines rotation codes 0 to 3, named for 0, 90, 180 and 270 degrees. IsOrientationSupported
 * accepts exactly these four values and rejects every other value, so a raw degree value such as
 * 90 fails.
 */
package com.zebra.ai.vision.detector;

public class Orientation {
    public static final int DEG_0 = 0;
    public static final int DEG_90 = DEG_0 + 1;
    public static final int DEG_180 = DEG_0 + 2;
    public static final int DEG_270 = DEG_0 + 3;

    public static boolean IsOrientationSupported(int orientation){
        if(orientation == DEG_0) return true;
        else if (orientation == DEG_90) return true;
        else if (orientation == DEG_180) return true;
        else if (orientation == DEG_270) return true;
        return false;
    }
}
