/*
 * Another Path.toString wrapper; a null argument throws NullPointerException.
 */
package com.zebra.ai.vision.detector;

import java.nio.file.Path;

public final class PathToStringD {
    public static String toString(Path p) { return p.toString(); }
}
