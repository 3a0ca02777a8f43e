/*
 * Opens a writable byte stream via Files.newOutputStream; with no options it creates or truncates
 * the file, and callers must close it.
 */
package com.zebra.ai.vision.detector;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;

public final class OutputStreamOpener {
    public static OutputStream openOutputStream(Path path, OpenOption[] options)
        throws IOException { return Files.newOutputStream(path, options); }
}
