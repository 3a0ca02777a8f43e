package jp.co.galmemex.bizsd.util

import android.content.Context
import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import jp.co.galmemex.bizsd.ShortcutActivityForShortcutManagerCompat
import jp.co.galmemex.bizsd.v1.R

object ShortcutUtil {
    /**
     * ランチャーの動的メニューに「ショートカット作成」を登録します。
     * 同じIDで登録し直すので、何度呼んでも1件です。
     */
    @JvmStatic
    fun createDynamicMenu(context: Context) {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.setClass(context, ShortcutActivityForShortcutManagerCompat::class.java)

        val shortcut = ShortcutInfoCompat.Builder(context, "create_shortcut")
            .setShortLabel(context.getString(R.string.SHORTCUT_MENU_SHORT_LABEL))
            .setLongLabel(context.getString(R.string.SHORTCUT_MENU_LONG_LABEL))
            .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_launcher))
            .setIntent(intent)
            .build()
        ShortcutManagerCompat.pushDynamicShortcut(context, shortcut)
    }
}
