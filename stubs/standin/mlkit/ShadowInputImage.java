/*
 * Stand-in for ML Kit's usage logging. Making an InputImage logs it to ML Kit's telemetry (through the
 * ML Kit context, Firebase components and Google's data transport, none of which is in the build and
 * which would call Google's servers); here that one logging call does nothing. The InputImage itself
 * is ML Kit's. Registered in robolectric.properties (shadows, instrumentedPackages).
 */
package standin.mlkit;

import com.google.mlkit.vision.common.InputImage;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = InputImage.class, isInAndroidSdk = false)
public class ShadowInputImage {

    /** InputImage's logging call (obfuscated name in ML Kit 17.3.0): nothing is logged. */
    @Implementation
    protected static void zzc(int format, int kind, long start, int height, int width, int size, int rotation) {
    }
}
