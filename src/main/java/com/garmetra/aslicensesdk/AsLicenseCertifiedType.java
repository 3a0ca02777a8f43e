/*
 * Outcomes of certifying a licence, chosen from the decrypted result parameter and the time
 * checks.
 */
package com.garmetra.aslicensesdk;

public enum AsLicenseCertifiedType {
    AsLicenseCertifiedType_Success,        // OK
    AsLicenseCertifiedType_ContractInvalid,
    AsLicenseCertifiedType_ContractNotExist,
    AsLicenseCertifiedType_CertifiedNotExist,
    AsLicenseCertifiedType_CertifiedUnbind,       //Un bind
}
