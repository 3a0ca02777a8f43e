/*
 * Stand-in for unpacking the vision SDK's SNPE native libraries from the assets (see
 * ShadowAIVisionSDK): there are no such libraries here, so there is nothing to unpack.
 */
package zebraai;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.zebra.ai.vision.detector.Utils")
public class ShadowUtils {
    @Implementation
    protected static void extractSNPELibrariesFromAssets(Context context) {
    }
}
