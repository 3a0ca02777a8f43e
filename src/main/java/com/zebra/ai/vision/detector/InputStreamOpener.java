/*
 * Opens a readable byte stream via Files.newInputStream; an empty option array means plain READ,
 * and callers must close the result.
 */
package com.zebra.ai.vision.detector;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;

public final class InputStreamOpener {
    public static InputStream openInputStream(Path path, OpenOption[] options)
        throws IOException { return Files.newInputStream(path, options); }
}
