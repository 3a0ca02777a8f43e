/*
 * Reports whether Build.BOARD matches a decoded board string, ignoring case, and returns the
 * answer as a boxed Boolean.
 */
package com.zebra.ai.vision.detector;

import android.os.Build;

import app.bootstrap.AssetLoader;
import app.bootstrap.MersenneTwister;

class PlatformChecker {
    public static Boolean isplatform4490() {
        if (Build.BOARD.equalsIgnoreCase(AssetLoader.decode("", (short) (MersenneTwister.seed() ^ 0x7492),
                (short) (MersenneTwister.seed() ^ 0x52b9)))) {
            return true;
        }
        else {
            return false;
        }
    }
}
