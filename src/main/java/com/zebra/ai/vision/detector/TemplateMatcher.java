/*
 * Wraps a native template matcher whose handle is kept in matcherAddr and passed to every native
 * call. The constructor creates that handle from Settings. Both match methods first require a
 * non-null 3x3 homography, then a non-null box or word array, and only then call the native
 * matcher. Each rejected input throws IllegalArgumentException with a message built at run time.
 */
package com.zebra.ai.vision.detector;

import app.bootstrap.CharCursor;
import app.bootstrap.CodecStrategy;
import bootstrap.KeySource;
import bootstrap.KeyTable;
import bootstrap.MaskSource;
import bootstrap.PadSource;
import bootstrap.SaltSource;
import bootstrap.SeedSource;
import bootstrap.StateSource;
import app.bootstrap.StringDecoder;

class TemplateMatcher {

    /**
     * Handle returned by native init; zero until init returns.
     */
    private long matcherAddr = 0;

    /**
     * A null settings is rejected before native init runs, so no native instance exists to
     * dispose.
     */
    public TemplateMatcher(Settings settings) {
        if (settings != null) {
            matcherAddr = init(settings);
        }
        else {
            // Both key and offset come from the same SeedSource value, each XORed with its own
            // constant; codes allows at most 23 entries.
            short key = (short) (SeedSource.value() ^ 0xffffcce1);
            short offset = (short) (SeedSource.value() ^ 0xffffaa9a);
            int[] codes = new int[23];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int code = cursor.next();
                CodecStrategy strategy = CodecStrategy.of(code);
                // Each code point is turned into a number by its CodecStrategy, shifted by key
                // plus position minus offset, and turned back; length counts the filled entries so
                // the String uses only those.
                codes[length] = strategy.fromValue(key + length + strategy.toValue(code) - offset);
                length++;
            }
            throw new IllegalArgumentException(new String(codes, 0, length));
        }
    }

    public String getConfig() {
        return getConfig(matcherAddr);
    }

    /**
     * Returns normally only when there are exactly three rows, none null, each with exactly three
     * values. For example, a 3x4 array fails at row 0 and has 4 appended to the message.
     */
    private void validateHomography(float[][] homography) {
        if (homography != null) {
            if (homography.length != 3) {
                short key = (short) (KeySource.value() ^ 0xffffe2c8);
                int[] codes = new int[36];
                CharCursor cursor = new CharCursor("");
                int length = 0;
                while (cursor.hasNext()) {
                    int code = cursor.next();
                    CodecStrategy strategy = CodecStrategy.of(code);
                    codes[length] = strategy.fromValue(strategy.toValue(code) - (key + key + key + length));
                    length++;
                }
                // The actual row count is appended, for example 2 for a 2x3 array.
                throw new IllegalArgumentException(new String(codes, 0, length) + homography.length);
            } else {
                for (int i = 0; i < 3; i++) {
                    // Decoded for every row before that row is checked, so this runs even for
                    // valid rows.
                    String prefix = StringDecoder.decode("", (short) (SaltSource.value() ^ 0x329a));
                    if (homography[i] != null) {
                        if (homography[i].length != 3) {
                            short key = (short) (MaskSource.value() ^ 0xffff8038);
                            int[] codes = new int[29];
                            CharCursor cursor = new CharCursor("");
                            int length = 0;
                            while (cursor.hasNext()) {
                                int code = cursor.next();
                                CodecStrategy strategy = CodecStrategy.of(code);
                                int value = strategy.toValue(code);
                                // Since + binds tighter than ^, the KeyTable entry is XORed with
                                // key + key + length before value is added; the index wraps around
                                // the table by modulo.
                                codes[length] = strategy.fromValue((KeyTable.values[length % KeyTable.values.length] ^ key + key + length) + value);
                                length++;
                            }
                            // Message is prefix, row index, decoded text, then that row's actual
                            // length.
                            throw new IllegalArgumentException(prefix + i + new String(codes, 0, length) + homography[i].length);
                        }
                    } else {
                        short key = (short) (StateSource.value() ^ 0x35c1);
                        int[] codes = new int[8];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int code = cursor.next();
                            CodecStrategy strategy = CodecStrategy.of(code);
                            codes[length] = strategy.fromValue(key + key + key + length + strategy.toValue(code));
                            length++;
                        }
                        // A null row gives prefix and row index with no length.
                        throw new IllegalArgumentException(prefix + i + new String(codes, 0, length));
                    }
                }
            }
        }
        else {
            // Null homography is reported here, before any row is looked at.
            short key = (short) (KeySource.value() ^ 0xfffffdf4);
            int[] codes = new int[25];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int code = cursor.next();
                CodecStrategy strategy = CodecStrategy.of(code);
                codes[length] = strategy.fromValue(key + length + strategy.toValue(code));
                length++;
            }
            throw new IllegalArgumentException(new String(codes, 0, length));
        }
    }

    /**
     * The homography is validated before boxes is checked, so a bad homography is reported even
     * when boxes is null.
     */
    public MatchBBoxResult matchBBox(float[][] homography, BBox[] boxes) {
        validateHomography(homography);
        if (boxes != null) {
            return matchBBox(matcherAddr, homography, boxes);
        }
        else {
            short key = (short) (SeedSource.value() ^ 0xffffb465);
            int[] codes = new int[26];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int code = cursor.next();
                CodecStrategy strategy = CodecStrategy.of(code);
                // Each position is shifted down by key XOR its index.
                codes[length] = strategy.fromValue(strategy.toValue(code) - (key ^ length));
                length++;
            }
            throw new IllegalArgumentException(new String(codes, 0, length));
        }
    }

    /**
     * Same order as matchBBox: homography first, then the null check on words.
     */
    public MatchWordResult matchWords(float[][] homography, Word[] words) {
        validateHomography(homography);
        if (words != null) {
            return matchWords(matcherAddr, homography, words);
        }
        else {
            // decodePair takes two keys, both derived from the same PadSource value.
            throw new IllegalArgumentException(StringDecoder.decodePair("",
                    (short) (PadSource.value() ^ 0xffff963e), (short) (PadSource.value() ^ 0xffff8794)));
        }
    }

    /**
     * Frees the native instance; matcherAddr keeps its value, so the matcher must not be used or
     * disposed again.
     */
    public void dispose() {
        delete(matcherAddr);
    }

    private native long init(Settings settings);

    private native void delete(long matcherAddr);

    private native String getConfig(long matcherAddr);

    private native MatchBBoxResult matchBBox(long matcherAddr, float[][] homography, BBox[] boxes);

    private native MatchWordResult matchWords(long matcherAddr, float[][] homography, Word[] words);

    /**
     * Passed whole to native init; boxed fields can be left null.
     */
    public static class Settings {

        public String templateJson;

        public Float minIoA;

        public Float minStaticBoxThreshold;

        public Float minStaticWordThreshold;

    }

    /**
     * Returned by native matchBBox: matched groups plus a verified flag.
     */
    public static class MatchBBoxResult {

        public BBoxMatch[] matches;

        public boolean verified;

    }

    public static class BBoxMatch {

        public String key;

        public BBox[] boxes;

    }

    /**
     * Returned by native matchWords, shaped like MatchBBoxResult but holding words.
     */
    public static class MatchWordResult {

        public WordMatch[] matches;

        public boolean verified;

    }

    public static class WordMatch {

        public String key;

        public Word[] words;

    }

}
