package jp.co.galmemex.bizsd.examples

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File

/**
 * What the examples show of the screen: the visible view tree (class, id name, text) and a PNG of
 * the window. The PNG needs Robolectric's native graphics (@GraphicsMode(NATIVE) on the example).
 */
object Screen {
    fun print(activity: Activity) = print(activity.window.decorView)

    fun print(view: View, depth: Int = 0) {
        if (!view.isShown) return
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
        println("  ".repeat(depth) + view.javaClass.name +
                (id?.let { " #$it" } ?: "") +
                " [${view.width}x${view.height}]" +
                (text?.let { " \"$it\"" } ?: ""))
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
        }
    }

    fun png(activity: Activity, file: File): File {
        val view = activity.window.decorView
        val drawn = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(drawn))
        // Robolectric draws a TextureView (a camera preview) as a transparent hole: shown black, a preview with no picture
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawColor(Color.BLACK); drawBitmap(drawn, 0f, 0f, null) }
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("PNG: ${file.absolutePath} (${bitmap.width}x${bitmap.height})")
        return file
    }
}
