/*
 * Supplies the content view for a mount confirmation dialog, showing a server name, purpose and
 * folder, with a no-confirm checkbox and a change-folder button. Callers set the public fields,
 * call setNoConfirmChecked, and then call init, which inflates the layout and copies those values
 * into it. After init, only isNoConfirm keeps following the UI, through the checkbox listener.
 * setParentDialog lets the change-folder button close the dialog that hosts this view.
 */
package jp.co.galmemex.bizsd.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import jp.co.galmemex.bizsd.v1.databinding.MountDialogBinding

class MountView(ctx: Context) : FrameLayout(ctx) {
    private var onChangeFolderListener:OnSelectChangeFolderListener? = null
    /**
     * Assigned only in init; any use before init throws.
     */
    private lateinit var binding: MountDialogBinding
     var serverName = ""
     var purpose = ""
     var folder = ""
     var isNoConfirm = false
    private var isNoConfirmEnabled = false
    private var parentDialog:AlertDialog? = null

    fun init(){
        binding = MountDialogBinding.inflate(LayoutInflater.from(context))

        // Registered before isChecked is set below, so the initial assignment can trigger it, but
        // it only writes back the same value.
        binding.MOUNTDIALOGNOCONFIRM.setOnCheckedChangeListener { _, isChecked ->
            isNoConfirm = isChecked
        }

        binding.MOUNTDIALOGAPPLICATION.text = serverName
        binding.MOUNTDIALOGPURPOSE.text = purpose
        binding.MOUNTDIALOGFOLDER.text = folder
        binding.MOUNTDIALOGNOCONFIRM.isEnabled = isNoConfirmEnabled
        binding.MOUNTDIALOGNOCONFIRM.isChecked = isNoConfirm

        binding.MOUNTDIALOGCHANGEFOLDER.setOnClickListener{
            // Does nothing when no listener is set. The parent dialog is dismissed only after the
            // listener has run.
            onChangeFolderListener?.let { listener ->
                listener.selectChangeFolderListener()
                parentDialog?.dismiss()
            }
        }

        this.addView(binding.root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    //変更ボタン押下時の処理インターフェース
    interface OnSelectChangeFolderListener {
        fun selectChangeFolderListener()
    }
    fun setNoConfirmChecked(isChecked:Boolean){
        // The one-argument form also enables the checkbox.
        this.setNoConfirmChecked(isChecked, true)
    }
    /**
     * Only stores the values, so it must be called before init for them to reach the checkbox.
     */
    fun setNoConfirmChecked(isChecked:Boolean, isEnable:Boolean){
        isNoConfirm = isChecked
        isNoConfirmEnabled = isEnable
    }
    fun setOnSelectChangeFolderListener(listener:OnSelectChangeFolderListener?){
        this.onChangeFolderListener = listener
    }
    fun setParentDialog(dlg:AlertDialog?){
        parentDialog = dlg
    }
}
