/*
 * Builds an unmodifiable set of exactly four elements via SetOfArray, which rejects nulls and
 * duplicates.
 */
package com.zebra.ai.vision.detector;

import java.util.Set;

public final class SetOf4 {
    public static Set of(Object a, Object b, Object c, Object d) {
        return SetOfArray.of(new Object[] { a, b, c, d });
    }
}
