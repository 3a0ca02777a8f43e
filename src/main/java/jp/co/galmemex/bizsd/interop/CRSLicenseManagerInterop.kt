package jp.co.galmemex.bizsd.interop

class CRSLicenseManagerInterop(
    val execContainer: BIZExecuteEngineContainerInterop
) {
    /**
     * One connection license as the engine holds it.
     */
    class Item(
        val serialNo: String,
        val company: String,
        val person: String,
        val date: String,
        val expire: String,
        val securityLevel: Int,
        val url: List<String>,
        val usesAtami: Boolean,
        val atamiExpire: String,
    )

    val licenseList: List<Item>
        external get

    /**
     * Returns true when the engine accepted the license file at filePath.
     */
    external fun importLicense(filePath: String): Boolean
    external fun removeLicense(serialNo: String): Boolean
}
