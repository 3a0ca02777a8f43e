package jp.co.galmemex.bizsd.ui.sidemenu.fragments

/**
 * ロガー情報
 * @param address ロガーを指す値 (LogOperationsに渡す)
 */
class LoggerInfo(val name: String, val directoryPath: String, val address: Long)
