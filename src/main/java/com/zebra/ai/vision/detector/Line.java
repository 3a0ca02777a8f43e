/*
 * A recognised text line made of words and a bounding box. toString joins the first decode of each
 * word, following each one with a separator from Decoder, so the result also ends with a
 * separator.
 */
package com.zebra.ai.vision.detector;

import app.bootstrap.Decoder;
import app.bootstrap.MersenneTwister;

public class Line
{
    public Word[] words;
    public ComplexBBox bbox;

    @Override
    public String toString() {
        if (words == null || words.length == 0)
            return "";

        StringBuffer sb = new StringBuffer();
        for (Word word : words) {
            // Assumes every word has at least one decode; an empty decodes array throws
            // ArrayIndexOutOfBoundsException.
            sb.append(word.decodes[0].content);
            sb.append(Decoder.decodeWithDelta("", (short) (MersenneTwister.nextInt() ^ 0x53ba), (short) (MersenneTwister.nextInt() ^ 0x7112)));
        }
        return sb.toString();
    }
}
