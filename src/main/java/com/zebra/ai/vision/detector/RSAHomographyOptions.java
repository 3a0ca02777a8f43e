/*
 * Holds tuning values for homography estimation. Every value is a boxed Float, so each can be
 * null. The constructor first requires the SDK to be initialized and then passes the new object to
 * the native init method.
 */
package com.zebra.ai.vision.detector;

import app.bootstrap.CharCursor;
import app.bootstrap.CodecStrategy;
import app.bootstrap.StateMixer;
import app.bootstrap.StringDecoder;

class RSAHomographyOptions {
    public Float labelWidthScaler;
    public Float shelfWidthScaler;
    public Float psOverlapThreshold;
    public Float productOverLapThreshold;
    public Float shelfOverlapThreshold;
    public Float maxOverlapThreshold;
    public Float maxIOUThreshold;
    public Float duplicateIOUThreshold;
    public Float ransacReprojThreshold;
    public Float homographyScoreThreshold;
    public Float homographyAngleTolerance;
    
    public RSAHomographyOptions() throws AIVisionSDKException {        
        // Without an initialized SDK the constructor throws before native init runs, so no object
        // is returned.
        if (!AIVisionSDK.IsSDKInitialized()) {
            // Decode the obfuscated exception message
            short key = (short) (StringDecoder.seed() ^ 0xffffaf6f);
            short step = (short) (StringDecoder.seed() ^ 0xffffa6b0);
            int[] codePoints = new int[32];
            CharCursor cursor = new CharCursor("");
            int count = 0;
            while (cursor.hasNext()) {
                int encoded = cursor.next();
                CodecStrategy codec = CodecStrategy.of(encoded);
                int value = codec.decode(encoded);
                // Because + binds tighter than ^, the table entry is XORed with
                // key+key+count*step, so at count 0 it is table[0] ^ (2*key). The table index
                // wraps by count % length.
                codePoints[count] = codec.encode((StateMixer.table[count % StateMixer.table.length] ^ key + key + count * step) + value);
                count++;
            }
            throw new AIVisionSDKException(new String(codePoints, 0, count));
        }
        
        init(this);
    }
    
    private static native void init(RSAHomographyOptions instance);
}
