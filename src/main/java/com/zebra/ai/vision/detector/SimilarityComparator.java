/*
 * Compares images through descriptors produced by a native engine that Java reaches through a long
 * address. Settings objects are filled by native initSettings, and callers can then override their
 * fields. The comparator constructor checks the SDK, passes the Settings to native init and keeps
 * the returned address. generateDescriptor turns a bitmap into a float vector, and
 * calculateSimilarity and isSimilar each take two such vectors, so the usual order is to generate
 * a descriptor for each image first and then compare them.
 */
package com.zebra.ai.vision.detector;

import android.graphics.Bitmap;

import java.io.FileNotFoundException;
import java.io.IOException;

import app.bootstrap.AssetLoader;
import app.bootstrap.CharCursor;
import app.bootstrap.CodecStrategy;
import app.bootstrap.SecureRandomSource;
import app.bootstrap.SeedMixer;

class SimilarityComparator {
    /**
     * Zero until native init returns. Every native call and dispose receive this value.
     */
    private long similarityComparatorAddr = 0;
    
    static public class Settings
    {
        public Settings() throws AIVisionSDKException
        {
            if (!AIVisionSDK.IsSDKInitialized())
                throw new AIVisionSDKException(AssetLoader.decodeText("", (short) (SeedMixer.seed() ^ 0xffffbdba)));
            
            // Runs only after the SDK check passes, so native code fills this object only when the
            // SDK is ready.
            initSettings(this);
        }
        
        public Settings(String resourceName, String feModelName, String clfModelName) throws AIVisionSDKException
        {
            // Calling the no-argument constructor first runs the SDK check and native
            // initSettings. The three names set next therefore replace whatever initSettings
            // stored, and initSettings does not overwrite them.
            this();
            
            this.resourceName = resourceName;
            this.feModelName  =  feModelName;
            this.clfModelName = clfModelName;
        }
       
        // distance measurement methods
        static public class DistanceMeasureMethod {
            public final static int EUCLIDEAN = 0;
            public final static int COSINE    = 1;
            public final static int DL_MODEL  = 2;
        }
        
        public String resourceName;
        public String feModelName;
        public String clfModelName;
        //thresholds
        public Float similarityThreshold;
        //distance measure method
        public Integer distanceMeasureMethod;
        //model inferencer options
        public InferencerOptions feInferencerOptions = new InferencerOptions();
        public InferencerOptions clfInferencerOptions = new InferencerOptions();
    };
    
    private static native void initSettings(Settings settings);
    private static native long init(Settings settings);
    private static native void delete(long similarityComparatorAddr);
    private static native float[] generateDescriptor(long similarityComparatorAddr, Bitmap bitmap);
    private static native float calculateSimilarity(long similarityComparatorAddr, float[] descriptor1, float[] descriptor2);
    private static native boolean isSimilar(long similarityComparatorAddr, float[] descriptor1, float[] descriptor2);
    private static native String getConfig(long similarityComparatorAddr);
    
    public SimilarityComparator(Settings settings) throws FileNotFoundException,
            IOException, AIVisionSDKException {
        
        if (!AIVisionSDK.IsSDKInitialized()) {
            // Decode the obfuscated exception message
            short key = (short) (SecureRandomSource.seed() ^ 0xfffffd7c);
            int[] codePoints = new int[32];
            CharCursor cursor = new CharCursor("");
            int count = 0;
            while (cursor.hasNext()) {
                int encoded = cursor.next();
                CodecStrategy codec = CodecStrategy.of(encoded);
                // Each code point drops by twice the key plus its position; at position 3 that is
                // key+key+3.
                codePoints[count] = codec.encode(codec.decode(encoded) - (key + key + count));
                count++;
            }
            throw new AIVisionSDKException(new String(codePoints, 0, count));
        }
        
        // Stored only when the SDK check passed, because the throw above ends construction first.
        this.similarityComparatorAddr = init(settings);
    }
    
    public void dispose() {
        // Uses the address that init produced; the field is not reset afterwards.
        delete(this.similarityComparatorAddr);
    }
    
    public float[] generateDescriptor(Bitmap image) {
        return generateDescriptor(this.similarityComparatorAddr, image);
    }

    public float calculateSimilarity(float[] descriptor1, float[] descriptor2) {
        return calculateSimilarity(this.similarityComparatorAddr, descriptor1, descriptor2);
    }

    public boolean isSimilar(float[] descriptor1, float[] descriptor2) {
        return isSimilar(this.similarityComparatorAddr, descriptor1, descriptor2);
    }

    private String getConfig() {
        return getConfig(this.similarityComparatorAddr);
    }
}
