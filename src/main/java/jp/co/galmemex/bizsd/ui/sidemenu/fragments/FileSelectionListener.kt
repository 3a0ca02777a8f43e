package jp.co.galmemex.bizsd.ui.sidemenu.fragments

import android.content.Context
import androidx.appcompat.app.AlertDialog
import java.io.File
import jp.co.galmemex.bizsd.interop.CRSLicenseManagerInterop
import jp.co.galmemex.bizsd.interop.CRSMessageManagerInterop
import jp.co.galmemex.bizsd.ui.dialog.FileSelector

/**
 * 接続ライセンスファイル選択時の取り込み処理
 */
class FileSelectionListener(
    private val context: Context,
    private val license: CRSLicenseManagerInterop,
    private val message: CRSMessageManagerInterop,
    private val fragment: ConnectionLicenseMenuFragment
) : FileSelector.OnFileSelectionListener {

    override fun onFileSelection(f: File?) {
        // Cancelled selection: nothing to import.
        f ?: return
        val imported = license.importLicense(f.absolutePath)
        AlertDialog.Builder(context)
            .setTitle(message.format("general", "general_msg21"))
            .setMessage(message.format("general", if (imported) "general_msg23" else "general_msg24"))
            .setIcon(if (imported) android.R.drawable.ic_dialog_info else android.R.drawable.ic_dialog_alert)
            .setPositiveButton(android.R.string.ok) { _, _ -> }
            .show()
        if (imported && fragment.isAdded) {
            // The license list is built once per screen, so the screen is rebuilt to show it.
            fragment.mainActivity.drawerController.switchToConnectionLicenseMenu()
        }
    }
}
