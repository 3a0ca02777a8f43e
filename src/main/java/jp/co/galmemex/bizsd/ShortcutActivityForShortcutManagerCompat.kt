/*
 * Lets the user create a pinned home-screen shortcut that opens a chosen URL or file in
 * MainActivity. On creation the activity starts ML Kit and a native engine container, then shows
 * one dialog built by the companion. The dialog's controls fill a generated view binding and an
 * icon holder. Its positive button reads them back to build a VIEW intent and a uniquely
 * identified ShortcutInfoCompat, asks the launcher to pin it, and finishes the activity.
 * Cancelling sets RESULT_CANCELED and finishes instead.
 */
package jp.co.galmemex.bizsd

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.fragment.app.FragmentActivity
import com.google.mlkit.common.MlKit
import dalrira.util.RRef
import java.util.UUID
import jp.co.galmemex.bizsd.interop.BIZBookmarkManagerInterop
import jp.co.galmemex.bizsd.interop.BIZExecuteEngineContainerInterop
import jp.co.galmemex.bizsd.ui.BIZRootFragment
import jp.co.galmemex.bizsd.ui.dialog.FileSelector
import jp.co.galmemex.bizsd.v1.R
import jp.co.galmemex.bizsd.v1.databinding.ShortcutCreateDialogBinding

class ShortcutActivityForShortcutManagerCompat : ShortcutActivity() {

    companion object {
        /**
         * Runs when the class is initialized, so the native libraries are loaded before onCreate
         * calls into the native container.
         */
        init {
            BIZExecuteEngineContainerInterop.loadLibraries()
        }

        public fun createDialogForShortcutManagerCompat(context: Context): AlertDialog {
            //create view
            val binding = ShortcutCreateDialogBinding.inflate(LayoutInflater.from(context))
            val rootView = binding.root
            // Shared between the icon selection listener, which fills it, and the create handler,
            // which reads it. Null means no icon was picked.
            val iconBitmap = RRef<Bitmap?>()

            //setting BookmarkList
            val bookmarks = ArrayList(BIZBookmarkManagerInterop(context).load())
            val adapter = BookmarkListAdapter(context, bookmarks)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            binding.shortcutBookmarkList.adapter = adapter
            binding.shortcutBookmarkList.onItemSelectedListener = BookmarkSelectListener(bookmarks, binding)

            //setting icon imageView(init)
            binding.shortcutIcon.setImageResource(R.mipmap.ic_launcher)
            binding.shortcutIcon.setOnClickListener {
                val fileSelector = FileSelector(it.context)
                fileSelector.setMessage(R.string.SHORTCUT_ACTIVITY_ICON)
                // Only files with these five image extensions are offered as shortcut icons.
                fileSelector.setFilter(FileSelector.parseFilter("Icon(png,bmp,jpg,gif,ico)=*.png;*.bmp;*.jpg;*.gif;*.ico"),-1)
                fileSelector.onFileSelectionListener = IconSelectionListener(context, binding, iconBitmap)
                fileSelector.create()
            }

            //setting CoreDumpMode Spinner
            val coreDumpModeList = ArrayAdapter<String>(context, android.R.layout.simple_spinner_item)
            coreDumpModeList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            coreDumpModeList.add(context.getString(R.string.coredump_mode_0))
            coreDumpModeList.add(context.getString(R.string.coredump_mode_1))
            coreDumpModeList.add(context.getString(R.string.coredump_mode_2))
            binding.coredumpMode.adapter = coreDumpModeList
            // Position 1 is the default mode, and it matches the fallback in getCoreDumpMode.
            binding.coredumpMode.setSelection(1)

            //read the URL from a QR code, asking for the camera permission first if needed
            binding.btnQr.setOnClickListener {
                // The scanner needs the hosting ShortcutActivity. With any other context, the
                // button does nothing.
                if(context is ShortcutActivity){
                    val shortcutUrl = binding.shortcutUrl
                    val permissions = arrayOf(Manifest.permission.CAMERA)
                    val activity = (context as ShortcutActivity)
                    if (activity.hasPermissions(permissions)) {
                        activity.inputUrlFromCodeScanner(context as FragmentActivity, shortcutUrl)
                    } else {
                        // The callback is stored before the permission request is launched, so the
                        // result has a handler waiting. A grant count below 1 shows a toast and
                        // never opens the scanner.
                        activity.activeRequestingPermissionsCallbackForOptional =
                            object: BIZRootFragment.OnRequestPermissionsResultCallback {
                                override fun onRequestPermissionsResult(grantCount: Int) {
                                    if (grantCount < 1) {
                                        Toast.makeText(
                                                context,
                                                R.string.SHORTCUT_ACTIVITY_URL_QR_PERMISSION_ERROR,
                                                Toast.LENGTH_LONG
                                        ).show()
                                        return
                                    }
                                    (context as ShortcutActivity).inputUrlFromCodeScanner(context as FragmentActivity, shortcutUrl)
                                }
                            }
                        activity.requestingPermissionsForOptional.launch(permissions)
                    }
                }
            }

            //ダイアログ
            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.SHORTCUT_ACTIVITY_TITLE)
            builder.setView(rootView)
            builder.setPositiveButton(R.string.create){di,i->
                val shortcutInfoList =
                    ShortcutManagerCompat.getShortcuts(context.applicationContext, ShortcutManagerCompat.FLAG_MATCH_PINNED)
                // The id must differ from every pinned shortcut. On a match, a new id is drawn and
                // index is set to -1, which the increment turns into 0, so the whole list is
                // checked again. For example, a clash at index 3 restarts the scan at 0 with the
                // new id.
                var uuid = UUID.randomUUID().toString()
                var index = 0
                while(index < shortcutInfoList.size){
                    if(uuid == shortcutInfoList[index].id){
                        uuid = UUID.randomUUID().toString()
                        index = -1 // restart the check with the new id
                    }
                    index++
                }

                var urlStr = binding.shortcutUrl.text.toString()
                if(urlStr.startsWith("file:")){
                    urlStr = urlStr.substring("file:".length)
                    while(urlStr.startsWith("//")){
                        urlStr = urlStr.substring(1)
                    }
                }

                val uri = Uri.parse(urlStr)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.setClass(context.applicationContext, MainActivity::class.java)
                // Passes the spinner's mode, from 0 to 2, to MainActivity as an intent extra.
                intent.putExtra("jp.co.galmemex.bizsd.intent.extra.COREDUMP_MODE", this.getCoreDumpMode(binding))
                intent.setDataAndType(uri, "application/crs")

                val shortcutNameString = binding.shortcutName.text.toString()
                // ShortcutInfoCompat.Builder.build rejects an empty label, so a blank name is
                // replaced by a single space.
                val shortcutName = if(shortcutNameString.isEmpty()){" "}else{shortcutNameString}

                val shortcut = ShortcutInfoCompat.Builder(context.applicationContext, uuid)
                 .setShortLabel(shortcutName) // Short Version
                 .setLongLabel(shortcutName)
                 .setIntent(intent)
                val bitmap = iconBitmap.value
                // When no icon was picked, the app's launcher icon is used instead.
                if(bitmap == null || shortcut.setIcon(IconCompat.createWithAdaptiveBitmap(bitmap)) == null){
                    shortcut.setIcon(IconCompat.createWithResource(context.applicationContext, R.mipmap.ic_launcher))
                }
                val shortcutInfo = shortcut.build()

                val shortcuts = ArrayList<ShortcutInfoCompat>()
                shortcuts.add(shortcutInfo)
                // With a null callback, nothing reports whether the launcher accepted the pin. The
                // activity finishes right after the request.
                ShortcutManagerCompat.requestPinShortcut(context.applicationContext, shortcutInfo, null)

                (context as androidx.appcompat.app.AppCompatActivity).finish()
            }
            // Back or outside-tap dismissal reports RESULT_CANCELED. The create path finishes
            // without setting a result.
            builder.setOnCancelListener{
                val ac = context as androidx.appcompat.app.AppCompatActivity
                ac.setResult(AppCompatActivity.RESULT_CANCELED)
                ac.finish()
            }
            val alertDialog = builder.create()
            // Keeps the soft keyboard hidden when the dialog first appears, even though it has
            // text fields.
            alertDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            return alertDialog
        }

        /**
         * ArrayAdapter item ids equal positions, so the result is 0, 1 or 2, matching the three
         * mode strings. With no selection the id is INVALID_ROW_ID, and the default 1 is returned.
         */
        private fun getCoreDumpMode(binding: ShortcutCreateDialogBinding): Int {
            val selectedItem = binding.coredumpMode.selectedItemId
            return if(selectedItem != android.widget.AdapterView.INVALID_ROW_ID) selectedItem.toInt() else 1
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try{
            // A failure here is only logged. The dialog still opens, though QR scanning may then
            // not work.
            MlKit.initialize(this as Context)
        }catch(e: Exception){
            Log.d("BBAI","Shortcut:"+e)
        }
        val ptr = BIZExecuteEngineContainerInterop.initializeNativeInternal(this as androidx.appcompat.app.AppCompatActivity, null, null)
        // The pointer is stored on the activity before the dialog is shown, so anything the dialog
        // triggers can already find the container.
        this.nativeExecuteContainerPtr = ptr
        val dialog = createDialogForShortcutManagerCompat(this as Context)
        dialog.show()
    }
}
