/*
 * Resolves a string against a path; an absolute string comes back unchanged as the result.
 */
package com.zebra.ai.vision.detector;

import java.nio.file.Path;

public final class PathResolverC {
    public static Path resolve(Path a, String b) { return a.resolve(b); }
}
