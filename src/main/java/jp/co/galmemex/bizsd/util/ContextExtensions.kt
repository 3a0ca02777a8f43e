package jp.co.galmemex.bizsd.util

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Runs action on the main thread: at once when called there, otherwise posted to it (as
 * Activity.runOnUiThread does, for any context).
 */
fun Context.runOnUiThread(action: () -> Unit) {
    if (Looper.myLooper() == mainLooper) {
        action()
    } else {
        Handler(mainLooper).post(action)
    }
}
