/*
 * Delegates to Path.getFileName; for a path made only of a root, the result is null.
 */
package com.zebra.ai.vision.detector;

import java.nio.file.Path;

public final class PathFileNameB {
    public static Path getFileName(Path p) { return p.getFileName(); }
}
