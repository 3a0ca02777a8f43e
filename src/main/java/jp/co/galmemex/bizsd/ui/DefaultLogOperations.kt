package jp.co.galmemex.bizsd.ui

import jp.co.galmemex.bizsd.ui.sidemenu.fragments.LogOperations
import jp.co.galmemex.bizsd.ui.sidemenu.fragments.LoggerInfo

/**
 * エンジンのロガーを操作する (ログメニューの既定の操作)
 */
class DefaultLogOperations : LogOperations {
    external override fun loggerInfos(): List<LoggerInfo>?
    external override fun start(address: Long)
    external override fun stop(address: Long)
    external override fun clear(address: Long)
    external override fun isLogging(address: Long): Boolean
}
