/*
 * Builds plain text for a recognized paragraph by walking its lines and, within each line, its
 * words. Each word adds the content of its first decode entry and then a separator string, and
 * each finished line adds a further string, so words and lines stay apart in the result.
 */
package com.zebra.ai.vision.detector;

import app.bootstrap.CharCursor;
import app.bootstrap.CodecStrategy;
import app.bootstrap.Decoder;
import app.bootstrap.SecureRandomSource;
import app.bootstrap.SeedGenerator;

public class Paragraph {
    public ComplexBBox bbox;
    public Line[] lines;

    @Override
    public String toString() {
        // A null or empty line array gives an empty string instead of an exception.
        if (this.lines == null || this.lines.length == 0) {
            return "";
        }
        
        StringBuffer sb = new StringBuffer();
        
        for (Line lin : this.lines) {
            for (Word word : lin.words) {
                // Only decodes[0] is read, so every word needs at least one decode entry.
                sb.append(word.decodes[0].content).append(Decoder.decode("",
                        (short) (SecureRandomSource.seed() ^ 0xffffe311), (short) (SecureRandomSource.seed() ^ 0xfffff6e3)));
            }
            // Decode the obfuscated string appended after each line
            short key = (short) (SeedGenerator.seed() ^ 0x4d64);
            short offset = (short) (SeedGenerator.seed() ^ 0x36e);
            int[] codePoints = new int[1];
            CharCursor cursor = new CharCursor("1");
            int count = 0;
            while (cursor.hasNext()) {
                int encoded = cursor.next();
                CodecStrategy codec = CodecStrategy.of(encoded);
                // Each code point is lowered by key plus its position and raised by offset.
                codePoints[count] = codec.encode(codec.decode(encoded) - (key + count) + offset);
                count++;
            }
            sb.append(new String(codePoints, 0, count));
        }
        
        return sb.toString();
    }
}
