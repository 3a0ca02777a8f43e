/*
 * Path.resolve wrapper: for example, base a/b resolved with c yields a/b/c.
 */
package com.zebra.ai.vision.detector;

import java.nio.file.Path;

public final class PathResolverB {
    public static Path resolve(Path a, String b) { return a.resolve(b); }
}
