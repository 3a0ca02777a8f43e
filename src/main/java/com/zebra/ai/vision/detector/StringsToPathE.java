/*
 * Converts a first string plus extra segments into a Path via Paths.get.
 */
package com.zebra.ai.vision.detector;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class StringsToPathE {
    public static Path toPath(String a, String[] b) { return Paths.get(a, b); }
}
