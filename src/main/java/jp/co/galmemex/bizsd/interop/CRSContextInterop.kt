package jp.co.galmemex.bizsd.interop

class CRSContextInterop(
    val execContainer: BIZExecuteEngineContainerInterop
) {
    val isDebugMode: Boolean
        external get
    val deviceID: String
        external get

    /**
     * -1 means not overridden.
     */
    var overriddenSecurityLevel: Int
        external get
        external set
    var overriddenBeforeLoginCompatibleMode: Int
        external get
        external set

    external fun coreDump()
}
