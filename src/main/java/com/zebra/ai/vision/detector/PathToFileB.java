/*
 * Turns a Path into a File through Path.toFile, without touching the file system.
 */
package com.zebra.ai.vision.detector;

import java.io.File;
import java.nio.file.Path;

public final class PathToFileB {
    public static File toFile(Path p) { return p.toFile(); }
}
