/*
 * Reports to the app the certification type a licence received.
 */
package com.garmetra.aslicensesdk;

public interface AsLicenseCallback {
    public void receivedCertifiedType(AsLicense license , AsLicenseCertifiedType type);
}
