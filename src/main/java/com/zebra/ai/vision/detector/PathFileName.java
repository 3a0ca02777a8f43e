/*
 * Returns a path's last element via Path.getFileName, or null when the path has no elements.
 */
package com.zebra.ai.vision.detector;

import java.nio.file.Path;

public final class PathFileName {
    public static Path getFileName(Path path) { return path.getFileName(); }
}
