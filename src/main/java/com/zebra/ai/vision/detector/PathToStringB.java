/*
 * Returns a path's string form; relative paths stay relative and nothing is resolved.
 */
package com.zebra.ai.vision.detector;

import java.nio.file.Path;

public final class PathToStringB {
    public static String toString(Path p) { return p.toString(); }
}
