/*
 * Stand-in for unpacking the vision SDK's SNPE native libraries from the assets (see
 * ShadowAIVisionSDK): there are no such libraries here, so there is nothing to unpack; and the
 * class's static set-up, which names the required SNPE libraries by hidden strings (left empty, so
 * the set of names cannot be built), is not run.
 */
package zebraai;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.zebra.ai.vision.detector.Utils")
public class ShadowUtils {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void extractSNPELibrariesFromAssets(Context context) {
    }
}
