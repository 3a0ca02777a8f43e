/*
 * Stand-in for ML Kit's barcode decoding. ML Kit decodes with native code (barhopper) that does not
 * run on the JVM, so under Robolectric BarcodeScanning.getClient hands out a ZXingBarcodeScanner: the
 * caller's options, InputImage, Task and Barcode stay ML Kit's own, only the decoding is ZXing's.
 * Registered in robolectric.properties (shadows, instrumentedPackages).
 */
package standin.mlkit;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = BarcodeScanning.class, isInAndroidSdk = false)
public class ShadowBarcodeScanning {

    @Implementation
    protected static BarcodeScanner getClient() {
        return new ZXingBarcodeScanner(0);
    }

    /** The options' formats (ML Kit's FORMAT_* bits; 0 for all) come from their accessor zza(). */
    @Implementation
    protected static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new ZXingBarcodeScanner(options.zza());
    }
}
