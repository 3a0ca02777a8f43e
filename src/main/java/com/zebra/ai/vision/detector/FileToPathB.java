/*
 * Turns a File into a Path via File.toPath; a null argument throws NullPointerException.
 */
package com.zebra.ai.vision.detector;

import java.io.File;
import java.nio.file.Path;

public final class FileToPathB {
    public static Path toPath(File f) { return f.toPath(); }
}
