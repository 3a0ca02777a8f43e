package jp.co.galmemex.bizsd.ui.sidemenu.fragments

import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceFragmentCompat

import jp.co.galmemex.bizsd.MainActivity
import jp.co.galmemex.bizsd.interop.BIZExecuteEngineContainerInterop
import jp.co.galmemex.bizsd.ui.BIZDrawerController

/**
 * サイドメニューフラグメント共通抽象型
 */
abstract class AbstractSideMenuFragment: PreferenceFragmentCompat() {

    /**
     * メインアクティビティを取得
     */
    val mainActivity: MainActivity
        get() = requireActivity() as MainActivity

    /**
     * メニュードロワーコントローラ
     */
    protected val drawerController: BIZDrawerController
        get() = mainActivity.drawerController

    /**
     * メインアクティビティ実行エンジンコンテナ
     */
    protected val execContainer: BIZExecuteEngineContainerInterop
        get() = mainActivity.execContainer

    /**
     * サポートフラグメントマネージャ取得
     */
    protected val supportFragmentManager: FragmentManager
        get() = mainActivity.supportFragmentManager

    /**
     * デバッグモードか
     */
    protected fun isDebugMode(): Boolean =
        execContainer.ctx.isDebugMode

    /**
     * 開発者ビルドか
     */
    protected fun isDevelopersBuild(): Boolean =
        false

    /**
     * メニュー更新
     */
    open fun update() {}
}
