/*
 * A byte grid stored row by row in data, with rows and cols giving its shape; get(x, y) reads one
 * cell after checking bounds.
 */
package com.zebra.ai.vision.detector;

import app.bootstrap.SecureRandomSource;
import app.bootstrap.RandomSource;
import app.bootstrap.CharCursor;
import app.bootstrap.CodecStrategy;
import app.bootstrap.StringDecoder;
import app.bootstrap.MersenneTwister;

class MatrixBuffer
{
    public byte[] data;
    public int rows;
    public int cols;

    public byte get(int x, int y)
    {
        // x is the zero-based column and y the zero-based row. Out-of-range input throws
        // IndexOutOfBoundsException with a message that embeds x and y between generated text
        // pieces.
        if (x < 0 || x >= cols || y < 0 || y >= rows)
        {
            StringBuilder builder = new StringBuilder();
            short key = (short) (MersenneTwister.nextInt() ^ 0x2ae3);
            short step = (short) (MersenneTwister.nextInt() ^ 0x4ef1);
            int[] codes = new int[22];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int codePoint = cursor.next();
                CodecStrategy codec = CodecStrategy.forIndex(codePoint);
                codes[length] = codec.transform(codec.codeOf(codePoint) - (length * step ^ key));
                length++;
            }
            builder.append(new String(codes, 0, length)).append(x)
                    .append(StringDecoder.decodeDoubleKey("", (short) (SecureRandomSource.nextInt2() ^ 0xffffd27e))).append(y);

            key = (short) (RandomSource.nextInt() ^ 0xffff8049);
            step = (short) (RandomSource.nextInt() ^ 0xfffff266);
            codes = new int[1];
            cursor = new CharCursor("");
            length = 0;
            while (cursor.hasNext()) {
                int codePoint = cursor.next();
                CodecStrategy codec = CodecStrategy.forIndex(codePoint);
                codes[length] = codec.transform(key + length + codec.codeOf(codePoint) - step);
                length++;
            }
            throw new IndexOutOfBoundsException(builder.append(new String(codes, 0, length)).toString());
        }
        // Row-major index: with cols 4, the cell at x 1 and y 2 is data[9]; data must hold at
        // least rows*cols bytes.
        return data[y * cols + x];
    }
}
