/*
 * Same output opener: options pass through as varargs, so an empty array gets the CREATE,
 * TRUNCATE_EXISTING and WRITE defaults.
 */
package com.zebra.ai.vision.detector;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;

public final class OutputStreamOpenerB {
    public static OutputStream openOutputStream(Path p, OpenOption[] o)
        throws IOException { return Files.newOutputStream(p, o); }
}
