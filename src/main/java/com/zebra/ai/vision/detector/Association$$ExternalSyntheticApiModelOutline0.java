/*
 * Static helper that returns a Comparator ordering elements by the double value that the given
 * function extracts from each one.
 */
package com.zebra.ai.vision.detector;

import java.util.Comparator;
import java.util.function.ToDoubleFunction;

public final class Association$$ExternalSyntheticApiModelOutline0 {
    public static Comparator m(ToDoubleFunction toDoubleFunction) {
        return Comparator.comparingDouble(toDoubleFunction);
    }
}
