/*
 * Parses a binary frame into per-track fields: masked, encrypted and hashed bytes for three
 * tracks, plus a 10-byte ksn. The constructor finds the first byte equal to 2, keeps the frame
 * from there on as raw, and calls parse. parse reads a header of mode, track and three lengths,
 * then walks an offset through raw in a layout chosen by the mode. Any parsing exception is
 * swallowed, so for a short or malformed frame the fields not yet reached keep their constructor
 * defaults.
 */
package pelvatia.kdc.sdk;

public class TrackData {

    public static final byte MODE_PLAIN = 0;
    /**
     * parse has branches only for mode 0, mode 4 and modes with the high bit set. For 1 and 3 it
     * reads just the header and lengths.
     */
    public static final byte MODE_TRACK1_ONLY = 1;
    public static final byte MODE_TRACK1_3 = 3;
    public static final byte MODE_TRACK_HASHED = 4;
    /**
     * This is only the high bit, -128 as a signed byte. parse tests it with a mask, so any mode
     * with that bit set takes the extended layout.
     */
    public static final byte MODE_EXTENDED = -128; // -128

    /**
     * Bits 1, 2 and 4 are the values parse tests in trackMacFlags and ksnIndicator to decide
     * whether each track's masked or encrypted part is present. The hash flags below match the
     * ksnIndicator bits for the 20-byte hashes.
     */
    public static final byte TRACK1_FLAG = 1;
    public static final byte TRACK2_FLAG = 2;
    public static final byte TRACK3_FLAG = 4;

    public static final byte TRACK1_HASH_FLAG = 8;
    public static final byte TRACK2_HASH_FLAG = 16;
    public static final byte TRACK3_HASH_FLAG = 32;

    public static final byte KSN_FLAG = 64;
    /**
     * In ksnIndicator this bit marks a 10-byte ksn after the hashes.
     */
    public static final byte EXTENDED_FLAG = -128; // -128

    public static final String TAG = "KDCTrackData";
    public byte[] ksn;
    public byte mode;
    /**
     * Hex form of raw, captured at construction and appended at the end of toString.
     */
    public String rawHex;
    public byte track;
    public byte ksnIndicator;
    public byte[] raw;
    public byte[] maskedTrack1;
    public byte[] maskedTrack2;
    public byte[] maskedTrack3;
    public byte[] encryptedTrack1;
    public byte[] encryptedTrack2;
    public byte[] encryptedTrack3;
    public byte[] hashedTrack1;
    public byte[] hashedTrack2;
    public byte[] hashedTrack3;
    public int track1Length;
    public int track2Length;
    public int track3Length;
    public int paddedTrack1Length;
    public int paddedTrack2Length;
    public int paddedTrack3Length;
    /**
     * Read position in raw during parse. Afterwards it points at the ksn bytes, or past the last
     * section read when no ksn bit is set.
     */
    public int offset;
    /**
     * Tracks 1 and 2 padded together to a multiple of 8 as one block, used by modes 0 and 4.
     */
    public int combinedPaddedLength;
    public byte trackMacFlags;
    public byte[] frame;

    public String getRawHex() {
        // Recomputed from raw on every call, unlike the rawHex field.
        return ByteUtils.bytesToHex(this.raw);
    }

    public byte[] getKsn() {
        return this.ksn;
    }

    public byte[] getEncryptedTrack1() {
        return this.encryptedTrack1;
    }

    public byte[] getHashedTrack1() {
        return this.hashedTrack1;
    }

    public byte[] getMaskedTrack1() {
        return this.maskedTrack1;
    }

    public byte[] getEncryptedTrack2() {
        return this.encryptedTrack2;
    }

    public byte[] getHashedTrack2() {
        return this.hashedTrack2;
    }

    public byte[] getMaskedTrack2() {
        return this.maskedTrack2;
    }

    public byte[] getEncryptedTrack3() {
        return this.encryptedTrack3;
    }

    public byte[] getHashedTrack3() {
        return this.hashedTrack3;
    }

    public byte[] getMaskedTrack3() {
        return this.maskedTrack3;
    }

    public final void parse() {
        // raw[0] is the start byte 2 found by the constructor; raw[1] and raw[2] are not read
        // here.
        this.mode = this.raw[3];
        this.track = this.raw[4];
        // The mask makes each length unsigned, 0 to 255.
        this.track1Length = this.raw[5] & 255;
        this.paddedTrack1Length = this.track1Length;
        // Rounds up to a multiple of 8, e.g. 37 becomes 40; 0 and exact multiples stay as they
        // are.
        if (this.track1Length % 8 != 0) {
            this.paddedTrack1Length += 8 - (this.track1Length % 8);
        }

        this.track2Length = this.raw[6] & 255;
        this.paddedTrack2Length = this.track2Length;
        if (this.track2Length % 8 != 0) {
            this.paddedTrack2Length += 8 - (this.track2Length % 8);
        }

        // Padding the sum rather than each track can give a smaller block: lengths 33 and 33 give
        // 72 here, but 40 + 40 = 80 as separate padded lengths.
        this.combinedPaddedLength = this.track1Length + this.track2Length;
        if (this.combinedPaddedLength % 8 != 0) {
            this.combinedPaddedLength += 8 - (this.combinedPaddedLength % 8);
        }

        this.track3Length = this.raw[7] & 255;
        this.paddedTrack3Length = this.track3Length;
        if (this.track3Length % 8 != 0) {
            this.paddedTrack3Length += 8 - (this.track3Length % 8);
        }

        // When the mode's high bit is set, two extra header bytes (trackMacFlags and ksnIndicator)
        // follow, so data begins at 10 instead of 8.
        if ((this.mode & -128) != 0) {
            this.trackMacFlags = this.raw[8];
            this.ksnIndicator = this.raw[9];
            this.offset = 10;
        } else {
            this.offset = 8;
        }

        if ((this.mode & -128) != 0) {
            // Each masked array is allocated at its declared length even when its flag bit is
            // clear. It then stays all zeros and the offset does not move past it.
            this.maskedTrack1 = new byte[this.track1Length];
            if (this.track1Length > 0 && (this.trackMacFlags & 1) != 0) {
                System.arraycopy(this.raw, this.offset, this.maskedTrack1, 0, this.track1Length);
                this.offset += this.track1Length;
            }

            this.maskedTrack2 = new byte[this.track2Length];
            if (this.track2Length > 0 && (this.trackMacFlags & 2) != 0) {
                System.arraycopy(this.raw, this.offset, this.maskedTrack2, 0, this.track2Length);
                this.offset += this.track2Length;
            }

            this.maskedTrack3 = new byte[this.track3Length];
            if (this.track3Length > 0 && (this.trackMacFlags & 4) != 0) {
                System.arraycopy(this.raw, this.offset, this.maskedTrack3, 0, this.track3Length);
                this.offset += this.track3Length;
            }

            // Encrypted tracks use padded lengths, so a 37-byte track 1 consumes 40 bytes here.
            if ((this.ksnIndicator & 1) != 0) {
                this.encryptedTrack1 = new byte[this.paddedTrack1Length];
                System.arraycopy(this.raw, this.offset, this.encryptedTrack1, 0, this.paddedTrack1Length);
                this.offset += this.paddedTrack1Length;
            }

            if ((this.ksnIndicator & 2) != 0) {
                this.encryptedTrack2 = new byte[this.paddedTrack2Length];
                System.arraycopy(this.raw, this.offset, this.encryptedTrack2, 0, this.paddedTrack2Length);
                this.offset += this.paddedTrack2Length;
            }

            if ((this.ksnIndicator & 4) != 0) {
                this.encryptedTrack3 = new byte[this.paddedTrack3Length];
                System.arraycopy(this.raw, this.offset, this.encryptedTrack3, 0, this.paddedTrack3Length);
                this.offset += this.paddedTrack3Length;
            }

            if ((this.ksnIndicator & 8) != 0) {
                // Each hash present takes exactly 20 bytes, whatever the track lengths.
                System.arraycopy(this.raw, this.offset, this.hashedTrack1, 0, 20);
                this.offset += 20;
            }

            if ((this.ksnIndicator & 16) != 0) {
                System.arraycopy(this.raw, this.offset, this.hashedTrack2, 0, 20);
                this.offset += 20;
            }

            if ((this.ksnIndicator & 32) != 0) {
                System.arraycopy(this.raw, this.offset, this.hashedTrack3, 0, 20);
                this.offset += 20;
            }

            if ((this.ksnIndicator & -128) != 0) {
                System.arraycopy(this.raw, this.offset, this.ksn, 0, 10);
            }
        } else if (this.mode == 0) {
            // Mode 0 reads every section unconditionally, by length alone. E.g. lengths 37, 20 and
            // 0 put masked 1 at 8, masked 2 at 45, a 64-byte encrypted block at 65, hashes at 129
            // and 149, and the ksn at 169, so raw needs at least 179 bytes.
            this.maskedTrack1 = new byte[this.track1Length];
            if (this.track1Length > 0) {
                System.arraycopy(this.raw, this.offset, this.maskedTrack1, 0, this.track1Length);
                this.offset += this.track1Length;
            }

            this.maskedTrack2 = new byte[this.track2Length];
            if (this.track2Length > 0) {
                System.arraycopy(this.raw, this.offset, this.maskedTrack2, 0, this.track2Length);
                this.offset += this.track2Length;
            }

            this.maskedTrack3 = new byte[this.track3Length];
            if (this.track3Length > 0) {
                System.arraycopy(this.raw, this.offset, this.maskedTrack3, 0, this.track3Length);
                this.offset += this.track3Length;
            }

            if (this.combinedPaddedLength > 0) {
                this.encryptedTrack1 = new byte[this.combinedPaddedLength];
                System.arraycopy(this.raw, this.offset, this.encryptedTrack1, 0, this.combinedPaddedLength);
                // Both fields refer to the same array, since one block covers tracks 1 and 2, so a
                // change to one shows in the other.
                this.encryptedTrack2 = this.encryptedTrack1;
                this.offset += this.combinedPaddedLength;
            }

            System.arraycopy(this.raw, this.offset, this.hashedTrack1, 0, 20);
            this.offset += 20;
            System.arraycopy(this.raw, this.offset, this.hashedTrack2, 0, 20);
            this.offset += 20;
            System.arraycopy(this.raw, this.offset, this.ksn, 0, 10);
        } else if (this.mode == 4) {
            // Mode 4 carries no masked data, so the masked fields become empty arrays and the
            // combined encrypted block starts right at raw[8].
            this.maskedTrack1 = new byte[0];
            this.maskedTrack2 = new byte[0];
            this.maskedTrack3 = new byte[0];
            this.offset = 8;
            if (this.combinedPaddedLength > 0) {
                this.encryptedTrack1 = new byte[this.combinedPaddedLength];
                System.arraycopy(this.raw, 8, this.encryptedTrack1, 0, this.combinedPaddedLength);
                this.encryptedTrack2 = this.encryptedTrack1;
                this.offset += this.combinedPaddedLength;
            }

            // Track 3 is encrypted on its own at its padded length, after the combined block.
            if (this.paddedTrack3Length > 0) {
                this.encryptedTrack3 = new byte[this.paddedTrack3Length];
                System.arraycopy(this.raw, this.offset, this.encryptedTrack3, 0, this.paddedTrack3Length);
                this.encryptedTrack2 = this.encryptedTrack1;
                this.offset += this.paddedTrack3Length;
            }

            System.arraycopy(this.raw, this.offset, this.hashedTrack1, 0, 20);
            this.offset += 20;
            System.arraycopy(this.raw, this.offset, this.hashedTrack2, 0, 20);
            this.offset += 20;
            System.arraycopy(this.raw, this.offset, this.ksn, 0, 10);
        }

    }

    @Override
    public String toString() {
        // Each line sits in its own try, so a null field (new String(null) throws
        // NullPointerException) or a failing ByteUtils call drops only that line. Fields are
        // printed twice: first decoded as default-charset text, then as hex.
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("Mode: " + ByteUtils.byteToBinary(this.mode) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("Track: " + ByteUtils.byteToBinary(this.track) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("Track Mack: " + ByteUtils.byteToBinary(this.trackMacFlags) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("KSN Ind: " + new String(this.ksn) + "\n\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("Raw: " + new String(this.raw) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("1 Masked:" + new String(this.maskedTrack1) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("1 Encrypted: " + new String(this.encryptedTrack1) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("1 Hashed: " + new String(this.hashedTrack1) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("2 Masked:" + new String(this.maskedTrack2) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("2 Encrypted: " + new String(this.encryptedTrack2) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("2 Hashed: " + new String(this.hashedTrack2) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("3 Masked:" + new String(this.maskedTrack3) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("3 Encrypted: " + new String(this.encryptedTrack3) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("3 Hashed: " + new String(this.hashedTrack3) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("KSN: " + new String(this.ksn) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("KSN Ind: " + ByteUtils.byteToBinary(this.ksnIndicator) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("Raw: " + ByteUtils.bytesToHex(this.raw) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("1 Masked:" + ByteUtils.bytesToHex(this.maskedTrack1) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("1 Encrypted: " + ByteUtils.bytesToHex(this.encryptedTrack1) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("1 Hashed: " + ByteUtils.bytesToHex(this.hashedTrack1) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("2 Masked:" + ByteUtils.bytesToHex(this.maskedTrack2) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("2 Encrypted: " + ByteUtils.bytesToHex(this.encryptedTrack2) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("2 Hashed: " + ByteUtils.bytesToHex(this.hashedTrack2) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("3 Masked:" + ByteUtils.bytesToHex(this.maskedTrack3) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("3 Encrypted: " + ByteUtils.bytesToHex(this.encryptedTrack3) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("3 Hashed: " + ByteUtils.bytesToHex(this.hashedTrack3) + "\n");
        } catch (Exception ignored) {
        }

        try {
            sb.append("KSN: " + ByteUtils.bytesToHex(this.ksn) + "\n");
        } catch (Exception ignored) {
        }

        // If rawHex is null, string concatenation appends the text null.
        return sb.toString() + "\n" + "\n" + this.rawHex;
    }

    public TrackData(String trackDataHex) {
        // Expects a hex string, which ByteUtils.parseHexBytes turns into the frame bytes.
        this(ByteUtils.parseHexBytes(trackDataHex));
    }

    public TrackData(byte[] frame) {
        // ksn and the three hash arrays are allocated here at 10 and 20 bytes because parse copies
        // into them instead of allocating.
        this.ksn = new byte[10];
        this.rawHex = null;
        this.raw = null;
        this.maskedTrack1 = null;
        this.maskedTrack2 = null;
        this.maskedTrack3 = null;
        this.encryptedTrack1 = null;
        this.encryptedTrack2 = null;
        this.encryptedTrack3 = null;
        this.hashedTrack1 = new byte[20];
        this.hashedTrack2 = new byte[20];
        this.hashedTrack3 = new byte[20];
        this.mode = 0;
        this.track = 0;
        this.trackMacFlags = 0;
        this.ksnIndicator = 0;
        // Everything before the first byte equal to 2 is dropped.
        byte startByte = 2;
        this.frame = frame;

        int startIndex;
        // The loop body is empty: the condition alone moves startIndex to the first start byte, or
        // to frame.length if there is none.
        for(startIndex = 0; startIndex < this.frame.length && this.frame[startIndex] != startByte; ++startIndex) {
        }

        // With no start byte raw stays null, so parse fails at once on raw[3] and every track
        // field keeps its default.
        if (startIndex < this.frame.length) {
            this.raw = new byte[this.frame.length - startIndex];
            System.arraycopy(this.frame, startIndex, this.raw, 0, this.raw.length);
        }

        this.rawHex = ByteUtils.bytesToHex(this.raw);

        try {
            // Parse errors are ignored, including index errors from a frame shorter than its
            // lengths claim, so callers must check fields for null or zero rather than expect an
            // exception.
            this.parse();
        } catch (Exception ignored) {
        }

    }
}
