package jp.co.galmemex.bizsd.ui.sidemenu.preferences

/**
 * サイドメニューDSLのマーカー
 */
@DslMarker
annotation class SideMenuPreferenceDSL
