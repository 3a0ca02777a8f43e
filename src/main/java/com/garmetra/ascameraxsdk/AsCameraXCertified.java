package com.garmetra.ascameraxsdk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garmetra.aslicensesdk.AsLicense;
import com.garmetra.aslicensesdk.AsLicenseCallback;
import com.garmetra.aslicensesdk.AsLicenseCertifiedType;

/**
 * A class representing a certification library.
 * {@code AsCameraXCertified} is singleton.
 */
public class AsCameraXCertified {

    private static AsCameraXCertified instance = null;
    private AsLicense asLicense;
    /**
     * This is never changed in this class. If it were false, setContext would do nothing and
     * certifiedSDK would always report true.
     */
    private boolean usedCertified = true;
    /**
     * Read only when the checker is built in the constructor, so changing it afterwards has no
     * effect.
     */
    private String productId = "10001";

    /**
     * This method is get instance of {@code AsCameraXCertified}.
     *
     * @return An instance of {@code AsCameraXCertified}.
     */
    public static AsCameraXCertified getInstance() {

        if (instance == null) {
            instance = new AsCameraXCertified();
        }

        return instance;
    }

    /**
     * This constructor is create instance of this library.
     *
     */
    private AsCameraXCertified() {

        // Building the checker here ensures asLicense is non-null before setContext or
        // certifiedSDK can use it.
        getCertifiedLicense();
    }

    /**
     * This method is certified license.
     *
     * @param context The parameter is application {@code Context} parameter.
     */
    public void setContext(Context context) {

        if(!usedCertified)
            return;

        asLicense.setContext(context);
        // The context must be set before this call, and the return value is ignored here. Callers
        // read the state later through certifiedSDK.
        asLicense.getCertifiedLicense();
    }

    /**
     * This method is create the license checker and register its result callback.
     *
     */
    private void getCertifiedLicense() {
         asLicense = new AsLicense(productId);
         // This looks up AsCameraX.getInstance() on each result, which can create that singleton.
         asLicense.setLicenseCheckerCallback(new AsLicenseCallback() {
             @Override
             public void receivedCertifiedType(@NonNull AsLicense checkerCallback, @NonNull AsLicenseCertifiedType certifiedType) {
                 // getCertifiedLicense() receive certified callback
                 if(AsCameraX.getInstance().asCameraXCertifiedCallback != null)
                     AsCameraX.getInstance().asCameraXCertifiedCallback.receivedCertifiedType(checkerCallback, certifiedType);
             }
         });
    }

    /**
     * This method returns {@code true} if the program is able to decode barcodes.
     *
     * @return {@code true} if the program is able to decode barcodes.
     */
    public boolean certifiedSDK() {
        if(!usedCertified)
            return true;

        return asLicense.getCertifiedLicense();
    }

}
