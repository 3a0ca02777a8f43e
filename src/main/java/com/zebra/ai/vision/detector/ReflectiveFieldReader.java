/*
 * Reads a String[] field of an ApplicationInfo by reflection, taking the class name from
 * StringDecoder and rebuilding the field name code point by code point from a key and a step; a
 * failed lookup returns null.
 */
package com.zebra.ai.vision.detector;

import android.content.pm.ApplicationInfo;

import java.lang.reflect.Field;

import app.bootstrap.CharCursor;
import app.bootstrap.SeedGenerator;
import app.bootstrap.CodecStrategy;
import app.bootstrap.StringDecoder;
import app.bootstrap.StateMixer;

public final class ReflectiveFieldReader {
    public static String[] readField(ApplicationInfo info) {
        String className = StringDecoder.decodeIndexed("", (short) (StateMixer.getSeed() ^ 0xffffc802));
        short key = (short) (SeedGenerator.getValue() ^ 0x3b8c);
        short step = (short) (SeedGenerator.getValue() ^ 0x3c87);
        // The field name is decoded character by character at runtime
        int[] codePoints = new int[15];
        // The array holds 15 code points, so a longer name throws ArrayIndexOutOfBoundsException,
        // which the try below does not catch.
        CharCursor cursor = new CharCursor("");
        int i = 0;
        while (cursor.hasNext()) {
            int current = cursor.next();
            CodecStrategy codec = CodecStrategy.forChar(current);
            // The offset for index i is i * step ^ key; for example, i = 2, step = 3 and key = 5
            // give 6 ^ 5 = 3.
            codePoints[i] = codec.fromCode((i * step ^ key) + codec.toCode(current));
            i++;
        }
        String fieldName = new String(codePoints, 0, i);
        Object value = null;
        try {
            Field field = Class.forName(className).getField(fieldName);
            field.setAccessible(true);
            value = field.get(info);
        } catch (Throwable ignored) {
        }
        // getField sees only public fields; any Throwable above leaves value null, while a
        // non-String[] value throws ClassCastException here.
        return (String[]) value;
    }
}
