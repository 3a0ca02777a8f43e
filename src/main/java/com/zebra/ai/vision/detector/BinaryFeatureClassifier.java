/*
 * Java face of a native binary classifier over float feature vectors. Building a Settings requires
 * an initialized SDK and lets native initSettings fill its defaults; the two-argument constructor
 * then overwrites resourceName and modelName, and the one-argument form supplies a default model
 * name decoded in Java. The classifier constructor checks the SDK again, passes the Settings to
 * native init and keeps the returned handle, which predict, getConfig and dispose all forward.
 */
package com.zebra.ai.vision.detector;

import java.io.FileNotFoundException;
import java.io.IOException;

import app.bootstrap.AssetLoader;
import app.bootstrap.CharCursor;
import app.bootstrap.CodecStrategy;
import app.bootstrap.SecureIntSource;
import app.bootstrap.SecureRandomSource;
import app.bootstrap.StateMixer;
import app.bootstrap.SupportUtils;

class BinaryFeatureClassifier {

    /**
     * Native handle from init; zero until the constructor succeeds.
     */
    private long featureClassifierAddr = 0;

    private static class Settings {

        private String resourceName;
        private String modelName;
        private Float threshold;
        private Boolean normalizeDescriptors;
        private InferencerOptions inferencerOptions = new InferencerOptions();

        private Settings(String resourceName, String modelName) throws AIVisionSDKException {
            // Runs the no-argument constructor first, so the SDK check and native defaults happen
            // before the names are assigned.
            this();
            this.resourceName = resourceName;
            this.modelName = modelName;
        }
        private Settings() throws  AIVisionSDKException {
            if (!AIVisionSDK.IsSDKInitialized())
                throw new AIVisionSDKException(SupportUtils.decodeText("", (short)(SecureRandomSource.nextInt2() ^ 0xffff9fbb), (short)(SecureRandomSource.nextInt2() ^ 0xffffca54)));

            // Native code fills default values into this object's fields.
            initSettings(this);
        }
        private Settings(String resourceName) throws  AIVisionSDKException {
            this(resourceName, decodeModelName());
        }
        // decodes the default model name
        private static String decodeModelName() {

            // The key is a StateMixer seed XORed with a constant; each character is masked,
            // lowered by key plus position, and transformed into a buffer of 10.
            short k = (short)(StateMixer.getSeed() ^ 0xffffceb6);
            int[] cacheChars = new int[10];
            CharCursor cursor = new CharCursor("");
            int out = 0;
            while(cursor.hasNext()) {
                int c = cursor.nextChar();
                CodecStrategy d = CodecStrategy.forIndex(c);
                cacheChars[out] = d.transform(d.mask(c) - (k + out));
                out++;
            }
            String modelNorm = new String(cacheChars, 0, out);
            return modelNorm;
        }
    }

    private native static void initSettings(BinaryFeatureClassifier.Settings settings);

    private native static long init(BinaryFeatureClassifier.Settings settings);

    private native static void delete(long handle);

    private native static boolean predict(long handle, float[] features);

    private native static String getConfig(long handle);

    private BinaryFeatureClassifier(Settings settings) throws FileNotFoundException, IOException, AIVisionSDKException {
        // Checked again here because a Settings may have been built while the SDK was initialized.
        if (!AIVisionSDK.IsSDKInitialized()) {
            short sKey = (short)(SecureIntSource.nextRandomInt() ^ 0xffff8dce);
            String sText = AssetLoader.decodeTail("", sKey);
            throw new AIVisionSDKException(sText);
        }
        featureClassifierAddr = init(settings);
    }

    private void dispose() {
        delete(featureClassifierAddr);
    }

    private boolean predict(float[] features) {
        return predict(featureClassifierAddr, features);
    }
    private String getConfig() {
        return getConfig(featureClassifierAddr);
    }

}
