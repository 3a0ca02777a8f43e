/*
 * Same Path-to-File conversion, delegating to Path.toFile; a null path throws
 * NullPointerException.
 */
package com.zebra.ai.vision.detector;

import java.io.File;
import java.nio.file.Path;

public final class PathToFileC {
    public static File toFile(Path p) { return p.toFile(); }
}
