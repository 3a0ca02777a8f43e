/*
 * Joins a string onto a base path with Path.resolve; an absolute string replaces the base
 * outright.
 */
package com.zebra.ai.vision.detector;

import java.nio.file.Path;

public final class PathResolver {
    public static Path resolve(Path base, String other) {
        return base.resolve(other);
    }
}
