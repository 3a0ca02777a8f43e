/*
 * Path.toString pass-through, giving the path exactly as its file system formats it.
 */
package com.zebra.ai.vision.detector;

import java.nio.file.Path;

public final class PathToStringAdapter {
    public static String toString(Path path) { return path.toString(); }
}
