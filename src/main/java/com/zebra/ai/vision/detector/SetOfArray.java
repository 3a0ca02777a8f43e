/*
 * Builds an unmodifiable set from an array, throwing on null elements and on repeated ones.
 */
package com.zebra.ai.vision.detector;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import app.bootstrap.SupportUtils;
import app.bootstrap.RandomSource;

public final class SetOfArray {
    public static Set of(Object[] values) {
        HashSet set = new HashSet(values.length);
        for (Object value : values) {
            Objects.requireNonNull(value);
            // HashSet.add returns false on a repeat, so [x, y, x] fails at the third element, with
            // that value appended to the message.
            if (!set.add(value)) {
                throw new IllegalArgumentException(SupportUtils.decodeName("", (short) (RandomSource.nextInt() ^ 0xffffa6a0)) + value);
            }
        }
        return Collections.unmodifiableSet(set);
    }
}
