/*
 * Builds a Path by joining the first string and any further parts with Paths.get.
 */
package com.zebra.ai.vision.detector;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class StringsToPath {
    public static Path toPath(String first, String[] more) {
        return Paths.get(first, more);
    }
}
