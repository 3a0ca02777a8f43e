package jp.co.galmemex.bizsd.ui.sidemenu.fragments

/**
 * ログメニューから操作するロガー
 */
interface LogOperations {
    /** ロガー一覧 (無ければnull) */
    fun loggerInfos(): List<LoggerInfo>?

    fun start(address: Long)

    fun stop(address: Long)

    fun clear(address: Long)

    fun isLogging(address: Long): Boolean
}
