package jp.co.galmemex.bizsd.interop

class CRSMessageManagerInterop(
    val execContainer: BIZExecuteEngineContainerInterop
) {
    /**
     * The message of the engine's catalogue for key in category, e.g. ("general", "general_msg4").
     */
    external fun format(category: String, key: String): String
}
