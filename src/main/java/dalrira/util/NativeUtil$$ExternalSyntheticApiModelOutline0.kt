/*
 * Groups static wrappers that are overloaded only by parameter types, so each caller picks one by
 * the types it passes. Each non-empty wrapper forwards straight to a single platform or view
 * method and returns its result, if any.
 */
package dalrira.util

import android.app.NotificationChannel
import android.view.Display

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import jp.co.galmemex.bizsd.MainActivity
import jp.co.galmemex.bizsd.widget.BIZContainerLayout

object `NativeUtil$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(id: String?, name: CharSequence?, importance: Int): NotificationChannel {
        return NotificationChannel(id, name, importance)
    }

    @JvmStatic
    fun m(activity: FragmentActivity): Display? {
        return activity.display
    }

    @JvmStatic
    fun m() {
    }

    @JvmStatic
    fun m(layout: ConstraintLayout, enabled: Boolean) {
        layout.setDefaultFocusHighlightEnabled(enabled)
    }

    @JvmStatic
    fun m(activity: MainActivity, enabled: Boolean) {
        activity.setRecentsScreenshotEnabled(enabled)
    }

    @JvmStatic
    fun m(layout: BIZContainerLayout, enabled: Boolean) {
        layout.setDefaultFocusHighlightEnabled(enabled)
    }
}
