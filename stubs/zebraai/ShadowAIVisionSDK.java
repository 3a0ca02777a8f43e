/*
 * Stand-in for the vision SDK's native set-up, which cannot run here: AIVisionSDK's constructor
 * loads the SDK's native library and hands it the SNPE library paths and the asset manager, and
 * getInstance first unpacks the SNPE libraries from the assets (Utils.extractSNPELibrariesFromAssets).
 * Neither library exists here, and the class and method names those bodies reach by reflection are
 * hidden strings left as they are (empty), so as Robolectric shadows (robolectric.properties) the
 * constructor only keeps the context and marks the SDK initialised, the native version getter
 * answers no version, and there is nothing to unpack.
 */
package zebraai;

import android.content.Context;

import com.zebra.ai.vision.detector.AIVisionSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(AIVisionSDK.class)
public class ShadowAIVisionSDK {
    @RealObject
    private AIVisionSDK realSdk;

    @Implementation
    protected void __constructor__(Context context) {
        ReflectionHelpers.setField(realSdk, "mContext", context);
        ReflectionHelpers.setStaticField(AIVisionSDK.class, "IsSDKInitDone", true);
    }

    @Implementation
    protected String getVersionImpl() {
        return "";
    }
}
