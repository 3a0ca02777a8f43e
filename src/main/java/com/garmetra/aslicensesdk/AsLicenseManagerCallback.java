/*
 * Package-private hook the licence dialog's OK button uses to open AsLicenseBiz2.
 */
package com.garmetra.aslicensesdk;

interface AsLicenseManagerCallback {

    void gotoAslicensebiz2();
}
