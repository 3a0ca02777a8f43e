/*
 * Fixed-capacity byte buffer for assembling a frame. size counts the bytes in use, and the
 * checksum methods compare the last two stored bytes with a computed checksum.
 */
package pelvatia.kdc.sdk;

import java.util.Arrays;

public class FrameBuffer {

    public static final String TAG = "KDCBuffer";
    public byte[] buffer;
    public int size;

    public FrameBuffer(int size) {
        this.buffer = new byte[size];
    }

    public void append(byte value) {
        // Has no capacity check: appending when size equals buffer.length throws
        // ArrayIndexOutOfBoundsException.
        this.buffer[this.size++] = value;
    }

    public boolean isPayloadChecksumValid() {
        // Skips the first 3 bytes and the 2 trailing checksum bytes
        byte[] data = new byte[this.size - 5];
        System.arraycopy(this.buffer, 3, data, 0, data.length);
        byte[] checkSum = ByteUtils.hexBytesToBytes(Checksum.forPayload(data, data.length));
        return checkSum[0] == this.buffer[this.size - 2] && checkSum[1] == this.buffer[this.size - 1];
    }

    public boolean isFrameChecksumValid() {
        // Covers every byte before the two trailing checksum bytes, header included.
        byte[] checkSum = ByteUtils.hexBytesToBytes(Checksum.forFrame(this.buffer, this.size - 2));
        return checkSum[0] == this.buffer[this.size - 2] && checkSum[1] == this.buffer[this.size - 1];
    }

    public int getSize() {
        return this.size;
    }

    public void write(byte[] data, int offset, int start, int length) {
        System.arraycopy(data, offset, this.buffer, start, length);
        // size only grows, to the end of the written range. E.g. size 4 with start 6 and length 3
        // becomes 9, while a write inside the used part leaves size unchanged.
        if (start + length > this.size) {
            this.size += (start + length) - this.size;
        }

    }

    public void clear() {
        if (this.size > 0) {
            Arrays.fill(this.buffer, 0, Math.min(this.size, this.buffer.length), (byte)0);
        } else if (this.size < 0) {
            Arrays.fill(this.buffer, (byte)0);
        }

        this.size = 0;
    }

    public byte get(int position) {
        return this.buffer[position];
    }

    public byte[] getBytes(int fromIndex, int count) {
        // Returns null unless the whole range lies inside the used part. fromIndex equal to size
        // is rejected even when count is 0.
        if (fromIndex >= 0 && fromIndex < this.size && fromIndex + count <= this.size) {
            byte[] data = new byte[count];
            System.arraycopy(this.buffer, fromIndex, data, 0, count);
            return data;
        } else {
            return null;
        }
    }
}
