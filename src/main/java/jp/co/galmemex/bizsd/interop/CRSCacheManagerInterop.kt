package jp.co.galmemex.bizsd.interop

class CRSCacheManagerInterop(
    val execContainer: BIZExecuteEngineContainerInterop
) {
    external fun isCacheEnabled(): Boolean
    external fun setCacheEnabled(newValue: Boolean)

    /**
     * The limit is in MB.
     */
    external fun getCacheSizeLimit(): Long
    external fun setCacheSizeLimit(newValue: Long)
    external fun getCacheCount(): Int

    /**
     * The total is in bytes.
     */
    external fun getCacheTotalSize(): Long
    external fun clearCache()
}
