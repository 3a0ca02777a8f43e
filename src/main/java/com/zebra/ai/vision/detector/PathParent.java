/*
 * Returns the path's parent via Path.getParent, or null when it has none, as for a single-name
 * relative path.
 */
package com.zebra.ai.vision.detector;

import java.nio.file.Path;

public final class PathParent {
    public static Path getParent(Path path) { return path.getParent(); }
}
