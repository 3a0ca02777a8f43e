/*
 * Wraps File.toPath, turning a java.io.File into the matching NIO Path.
 */
package com.zebra.ai.vision.detector;

import java.io.File;
import java.nio.file.Path;

public final class FileToPath {
    public static Path toPath(File file) { return file.toPath(); }
}
