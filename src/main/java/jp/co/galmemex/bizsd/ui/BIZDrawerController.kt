/*
 * Wires the activity's DrawerLayout and action bar into a side menu whose content is one fragment
 * at a time in the side-menu container. setup must run first. setupActionBar creates the toggle
 * that setDrawerButtonEnabled uses. setupDrawer then locks the drawer closed and adds the root
 * menu. The toggle's open and close callbacks keep isOpenedDrawer current, and setDrawerEnabled
 * and onActionBarHomePushed read it to choose lock modes. Each time the drawer starts opening, the
 * menu fragment on show is asked to update.
 */
package jp.co.galmemex.bizsd.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import jp.co.galmemex.bizsd.MainActivity
import jp.co.galmemex.bizsd.ui.sidemenu.fragments.AbstractSideMenuFragment
import jp.co.galmemex.bizsd.ui.sidemenu.fragments.CacheMenuFragment
import jp.co.galmemex.bizsd.ui.sidemenu.fragments.ConnectionLicenseMenuFragment
import jp.co.galmemex.bizsd.ui.sidemenu.fragments.DebugMenuFragment
import jp.co.galmemex.bizsd.ui.sidemenu.fragments.ExternalLibrariesMenuFragment
import jp.co.galmemex.bizsd.ui.sidemenu.fragments.LogMenuFragment
import jp.co.galmemex.bizsd.ui.sidemenu.fragments.LogOperations
import jp.co.galmemex.bizsd.ui.sidemenu.fragments.PrinterMenuFragment
import jp.co.galmemex.bizsd.ui.sidemenu.fragments.RootMenuFragment
import jp.co.galmemex.bizsd.ui.sidemenu.fragments.ScalingMenuFragment
import jp.co.galmemex.bizsd.ui.sidemenu.fragments.SecurityMenuFragment
import jp.co.galmemex.bizsd.ui.sidemenu.fragments.VersionInfoMenuFragment
import jp.co.galmemex.bizsd.ui.sidemenu.fragments.printers.SatoPrinterMenuFragment
import jp.co.galmemex.bizsd.v1.R

class BIZDrawerController(private val mainActivity: MainActivity) {
  /**
   * Written only by the toggle callbacks in setupActionBar, so it reflects the last finished open
   * or close, not a slide still in progress.
   */
  private var isOpenedDrawer = false
  /**
   * Read each time switchToLogMenu builds a LogMenuFragment, so a later setLoggerOperations call
   * only affects log menus opened after it.
   */
  private var mLogOperations: LogOperations? = null

  private val context: Context get() = mainActivity
  private val activity: AppCompatActivity get() = mainActivity
  private val supportFragmentManager: FragmentManager get() = mainActivity.supportFragmentManager
  /**
   * These getters go back to mainActivity on every access and cache nothing.
   */
  private val drawerLayout get() = mainActivity.binding.root
  private val sideMenuFragmentContainer get() = mainActivity.binding.sideMenuFragmentContainer
  /**
   * Assigned in setupActionBar; setDrawerButtonEnabled reads it, so that must not run before
   * setup.
   */
  private lateinit var actionBarToggle: ActionBarDrawerToggle

  /**
   * The order is required because setDrawerButtonEnabled touches actionBarToggle, which
   * setupActionBar initializes.
   */
  fun setup() {
    setupActionBar()
    setupDrawer()
    setDrawerButtonEnabled(true)
  }

  fun isOpenedDrawer() = isOpenedDrawer

  fun openDrawer() = drawerLayout.openDrawer(sideMenuFragmentContainer)

  /**
   * Only OPEN_CACHE_MENU swaps the content first; any other value, including OPEN_DEFAULT_MENU,
   * opens whichever menu is already shown.
   */
  fun openDrawer(menu: Int) {
    if (menu == OPEN_CACHE_MENU) {
      switchToCacheMenu()
    }
    drawerLayout.openDrawer(sideMenuFragmentContainer)
  }

  fun closeDrawer() = drawerLayout.closeDrawer(sideMenuFragmentContainer)

  fun setupDrawer() {
    drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START)
    val color = Color.DKGRAY
    sideMenuFragmentContainer.setBackgroundColor(color)

    // Starts locked closed so a swipe cannot open it; onActionBarHomePushed unlocks it before
    // opening.
    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START)
    // Uses add rather than replace because the container holds no fragment yet at this point.
    switchToRootMenu(false)

    val listener = object : DrawerLayout.DrawerListener {
      override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
      }

      override fun onDrawerOpened(drawerView: View) {
      }

      override fun onDrawerClosed(drawerView: View) {
      }

      override fun onDrawerStateChanged(newState: Int) {
        // settlingの場合、かつドロワーがまだ表示されていない時点（開き始め）
        if (newState == DrawerLayout.STATE_SETTLING &&
            !drawerLayout.isDrawerVisible(sideMenuFragmentContainer)
        ) {
          // 表示中のメニューFragmentのupdateを行う。
          val fragment = supportFragmentManager.findFragmentById(R.id.side_menu_fragment_container)
          (fragment as? AbstractSideMenuFragment)?.update()
        }
      }
    }
    drawerLayout.addDrawerListener(listener)
  }

  /**
   * When disabled, the drawer is frozen in its current state: open stays locked open and closed
   * stays locked closed. When enabled, it is unlocked only if open, so it can be swiped shut,
   * while a closed drawer stays locked so only the home button opens it.
   */
  fun setDrawerEnabled(enabled: Boolean) {
    activity.supportActionBar!!.setHomeButtonEnabled(enabled)
    drawerLayout.isEnabled = enabled
    if (!enabled) {
      if (isOpenedDrawer) {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, Gravity.START)
      } else {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START)
      }
    } else {
      if (isOpenedDrawer) {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START)
      } else {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START)
      }
    }
  }

  fun setDrawerButtonEnabled(enabled: Boolean) {
    // Without a support action bar this returns quietly and leaves the toggle indicator unchanged.
    val actionBar = activity.supportActionBar ?: return
    actionBar.setDisplayHomeAsUpEnabled(enabled)
    actionBarToggle.setHomeAsUpIndicator(R.drawable.ic_drawer)
    actionBar.setHomeButtonEnabled(enabled)
  }

  fun getActionBarView(): View {
    // Resolves the "action_bar" id by name at runtime within the app's package, then searches the
    // window's whole decor view for it.
    val id = context.resources.getIdentifier("action_bar", "id", context.packageName)
    return activity.window.decorView.findViewById(id)
  }

  private fun setupActionBar() {
    val openMsg = R.string.navigation_drawer_open
    val closeMsg = R.string.navigation_drawer_close
    // ドロワーの開閉状態を保持するトグル
    actionBarToggle = object : ActionBarDrawerToggle(activity, drawerLayout, openMsg, closeMsg) {
      override fun onDrawerOpened(drawerView: View) {
        super.onDrawerOpened(drawerView)
        isOpenedDrawer = true
      }

      override fun onDrawerClosed(drawerView: View) {
        super.onDrawerClosed(drawerView)
        isOpenedDrawer = false
      }
    }
    drawerLayout.addDrawerListener(actionBarToggle)
    // Brings the toggle's indicator in line with the drawer's current open or closed state.
    actionBarToggle.syncState()
  }

  // アクションバーのホームボタンが押されたときにドロワーを開閉する。
  internal fun onActionBarHomePushed(): Boolean {
    // isEnabled is the flag set by setDrawerEnabled; when it is false the press is still reported
    // as handled, but nothing moves.
    if (drawerLayout.isEnabled) {
      if (isOpenedDrawer) {
        closeDrawer()
      } else {
        // Unlocks first so that, once open, the drawer also responds to swipes until a lock mode
        // is set again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START)
        openDrawer()
      }
    }
    return true
  }

  /**
   * commitNow runs the transaction synchronously, so openDrawer(OPEN_CACHE_MENU) opens with the
   * cache menu already attached. No back stack entry is added, so Back does not return to the
   * previous menu.
   */
  private fun switchToMenu(menuFragment: Fragment, replace: Boolean = true) {
    if (replace) {
      supportFragmentManager.beginTransaction()
        .replace(R.id.side_menu_fragment_container, menuFragment)
        .commitNow()
    } else {
      supportFragmentManager.beginTransaction()
        .add(R.id.side_menu_fragment_container, menuFragment)
        .commitNow()
    }
  }

  fun switchToRootMenu(replace: Boolean = true) {
    switchToMenu(RootMenuFragment(), replace)
  }

  fun switchToCacheMenu() {
    switchToMenu(CacheMenuFragment())
  }

  fun switchToScalingMenu() {
    switchToMenu(ScalingMenuFragment())
  }

  fun switchToPrinterMenu() {
    switchToMenu(PrinterMenuFragment())
  }

  fun switchToSatoPrinterMenu() {
    switchToMenu(SatoPrinterMenuFragment())
  }

  fun switchToDebugMenu() {
    switchToMenu(DebugMenuFragment())
  }

  fun switchToConnectionLicenseMenu() {
    switchToMenu(ConnectionLicenseMenuFragment())
  }

  fun switchToVersionInfoMenu() {
    switchToMenu(VersionInfoMenuFragment())
  }

  fun switchToExternalLibrariesMenu() {
    switchToMenu(ExternalLibrariesMenuFragment())
  }

  fun switchToSecurityMenu() {
    switchToMenu(SecurityMenuFragment())
  }

  fun switchToLogMenu() {
    // Falls back to a fresh DefaultLogOperations when setLoggerOperations was never called.
    switchToMenu(LogMenuFragment(mLogOperations ?: DefaultLogOperations()))
  }

  fun setLoggerOperations(logOperations: LogOperations) {
    mLogOperations = logOperations
  }

  companion object {
    /**
     * Values accepted by openDrawer(menu); only OPEN_CACHE_MENU is checked there.
     */
    const val OPEN_DEFAULT_MENU = 0
    const val OPEN_CACHE_MENU = 1
  }

}
