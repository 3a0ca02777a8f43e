/*
 * Converts an NIO Path back to a java.io.File via Path.toFile.
 */
package com.zebra.ai.vision.detector;

import java.io.File;
import java.nio.file.Path;

public final class PathToFile {
    public static File toFile(Path path) { return path.toFile(); }
}
