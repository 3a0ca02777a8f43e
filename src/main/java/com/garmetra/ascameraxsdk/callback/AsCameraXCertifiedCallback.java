/*
 * Passes the certification outcome for a licence to the app, with the same arguments as
 * AsLicenseCallback.
 */
package com.garmetra.ascameraxsdk.callback;

import com.garmetra.aslicensesdk.AsLicense;
import com.garmetra.aslicensesdk.AsLicenseCertifiedType;

public interface AsCameraXCertifiedCallback {
    public void receivedCertifiedType(AsLicense license , AsLicenseCertifiedType type);
}
