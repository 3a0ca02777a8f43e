/*
 * Lets the user configure and create a launcher shortcut that opens a document in MainActivity,
 * and returns the shortcut as this activity's result. onCreate starts the native engine container
 * and shows the dialog built by createDialog. The dialog's Create button passes the URL, name,
 * optional icon and coredump mode to createShortcutIntent, then finishes the activity. Two
 * activity-result launchers serve helpers: one grants persistent folder access for a FileSelector,
 * the other asks for the camera permission needed by the QR scanner. onDestroy releases the engine
 * and ends the whole process.
 */
package jp.co.galmemex.bizsd

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.provider.DocumentsContract
import android.util.Log
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.google.mlkit.common.MlKit

import dalrira.util.RRef

import jp.co.galmemex.bizsd.codescanner.BIZCodeScannerParams
import jp.co.galmemex.bizsd.codescanner.ui.BIZCodeScannerDialogFragment
import jp.co.galmemex.bizsd.interop.BIZBookmarkManagerInterop
import jp.co.galmemex.bizsd.interop.BIZExecuteEngineContainerInterop
import jp.co.galmemex.bizsd.ui.BIZRootFragment
import jp.co.galmemex.bizsd.ui.dialog.FileSelector
import jp.co.galmemex.bizsd.util.BIZFileUtil
import jp.co.galmemex.bizsd.v1.R
import jp.co.galmemex.bizsd.v1.databinding.ShortcutCreateDialogBinding

import kotlin.jvm.internal.Ref

open class ShortcutActivity : AppCompatActivity() {

    companion object {
        /**
         * Key under which createShortcutIntent stores the chosen coredump mode on the view intent
         * aimed at MainActivity.
         */
        const val EXTRA_COREDUMP_MODE = "jp.co.galmemex.bizsd.intent.extra.COREDUMP_MODE"

        protected const val REQUEST_DIRECTRY_PERMISSION = 2000

        /**
         * Runs when the class is first initialized, so the native libraries are loaded before
         * onCreate calls into BIZExecuteEngineContainerInterop.
         */
        init {
            BIZExecuteEngineContainerInterop.loadLibraries()
        }

        fun createDialog(context: Context): AlertDialog {
            val binding = ShortcutCreateDialogBinding.inflate(LayoutInflater.from(context))
            val editDialog = binding.root
            // Shared with the icon listener and read when Create is pressed; a null value makes
            // createShortcutIntent use the launcher icon resource instead.
            val iconBitmap = RRef<Bitmap>()

            val listBookmark = BIZBookmarkManagerInterop(context).load()
            val listAdapter = BookmarkListAdapter(context, listBookmark)
            listAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            binding.shortcutBookmarkList.adapter = listAdapter
            binding.shortcutBookmarkList.onItemSelectedListener = BookmarkSelectListener(listBookmark, binding)

            // Initialize icon.
            binding.shortcutIcon.setImageResource(R.mipmap.ic_launcher)

            // Set click listener for icon button.
            binding.shortcutIcon.setOnClickListener {
                FileSelector(it.context).apply {
                    setMessage(R.string.SHORTCUT_ACTIVITY_ICON)
                    setFilter(FileSelector.parseFilter("Icon(png,bmp,jpg,gif,ico)=*.png;*.bmp;*.jpg;*.gif;*.ico"), -1)
                    onFileSelectionListener = IconSelectionListener(context, binding, iconBitmap)
                    create()
                }
            }

            // Create coredump mode setting object.
            val coredumpModeAdapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_item).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                add(context.getString(R.string.coredump_mode_0))
                add(context.getString(R.string.coredump_mode_1))
                add(context.getString(R.string.coredump_mode_2))
            }
            binding.coredumpMode.adapter = coredumpModeAdapter

            // Initialize coredump mode.
            binding.coredumpMode.setSelection(1)

            // Set click listener for QR code button.
            binding.btnQr.setOnClickListener {
                // The QR flow needs this activity's permission launcher and scanner helper, so in
                // any other context the button does nothing.
                if (context is ShortcutActivity) {
                    var et =  binding.shortcutUrl
                    val requirePermission = Manifest.permission.CAMERA
                    val sp = arrayOf(requirePermission)
                    if(context.hasPermissions(sp)) {
                        context.inputUrlFromCodeScanner(context, et)
                    }else {
                        // Stored before launching so the permission launcher's callback can hand
                        // it the result; that callback clears it, so it runs once. A count below 1
                        // means the camera was refused.
                        context.activeRequestingPermissionsCallbackForOptional = object : BIZRootFragment.OnRequestPermissionsResultCallback {
                            override fun onRequestPermissionsResult(grantCount: Int) {
                                if (grantCount < 1) {
                                    Toast.makeText(context, R.string.SHORTCUT_ACTIVITY_URL_QR_PERMISSION_ERROR, Toast.LENGTH_LONG).show()
                                } else {
                                    context.inputUrlFromCodeScanner(context, et)
                                }
                            }
                        }
                        context.requestingPermissionsForOptional.launch(sp)
                    }
                }

            }

            return AlertDialog.Builder(context).run {
                setTitle(R.string.SHORTCUT_ACTIVITY_TITLE)
                setView(editDialog)
                setPositiveButton(R.string.create) { _, _ ->
                    // Create shortcut setting Intent and set to result of launcher.
                    val resultIntent = createShortcutIntent(
                        context,
                        binding.shortcutUrl.text.toString(),
                        binding.shortcutName.text.toString(),
                        iconBitmap.value,
                        getCoreDumpMode(binding)
                    )
                    // Both the Create and cancel paths assume the dialog was built on an
                    // AppCompatActivity, which receives the result and is closed.
                    val activity = context as AppCompatActivity
                    activity.setResult(Activity.RESULT_OK, resultIntent)
                    activity.finish()
                }
                setOnCancelListener {
                    val activity = context as AppCompatActivity
                    activity.setResult(Activity.RESULT_CANCELED)
                    activity.finish()
                }
                create().apply {
                    // Keeps the soft keyboard hidden when the dialog opens; window is non-null
                    // once create() has returned.
                    window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                }
            }
        }

        /**
         * ArrayAdapter uses the position as the item id, so the result is 0, 1 or 2 for the three
         * entries and falls back to 1 when nothing is selected.
         */
        private fun getCoreDumpMode(binding: ShortcutCreateDialogBinding): Int {
            val selectedItemId = binding.coredumpMode.selectedItemId
            return if (selectedItemId != AdapterView.INVALID_ROW_ID) {
                selectedItemId.toInt()
            } else {
                1
            }
        }

        /**
         * Builds the legacy shortcut payload: EXTRA_SHORTCUT_INTENT holds an ACTION_VIEW intent
         * for MainActivity with type application/crs, plus the name and either a bitmap or the
         * launcher icon resource.
         */
        fun createShortcutIntent(bizCtx: Context, url_: String, title: String?, iconBitmap: Bitmap?, coreDumpMode: Int): Intent {
            // ショートカットからMainActivityへ渡すURIを生成
            val mainActivityUri = Uri.parse (
                if (url_.startsWith("file:")) {
                    var strUrlTmp = url_.substring(5)
                    while (strUrlTmp.startsWith("//")) {
                        strUrlTmp = strUrlTmp.substring(1)
                    }
                    strUrlTmp
                } else {
                    url_
                }
            )

            // Crsファイルを外部から開くIntentを生成
            val viewIntent = Intent(Intent.ACTION_VIEW).apply {
                // Uses the application context so the explicit component does not depend on this
                // activity's lifetime.
                setClass(bizCtx.applicationContext, MainActivity::class.java)
                setDataAndType(mainActivityUri, "application/crs")
                putExtra(EXTRA_COREDUMP_MODE, coreDumpMode)
            }

            // ショートカット生成用Intentを生成
            val shortcutIntent = Intent().apply {
                putExtra(Intent.EXTRA_SHORTCUT_INTENT, viewIntent)
                // A bitmap and an icon resource are alternatives, so only one icon extra is ever
                // set.
                if (iconBitmap == null) {
                    putExtra(
                        Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(
                            bizCtx,
                            R.mipmap.ic_launcher
                        )
                    )
                } else {
                    putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap)
                }
                putExtra(Intent.EXTRA_SHORTCUT_NAME, title)
            }
            return shortcutIntent
        }
    }


    /**
     * Handle returned by initializeNativeInternal; 0 means no engine container is active, which
     * onDestroy checks before finalizing.
     */
    protected var nativeExecuteContainerPtr : Long = 0

    /**
     * FileSelector waiting for the folder picker; the content launcher notifies it once the picker
     * returns.
     */
    protected var activeFileSelector : FileSelector? = null

    private val content = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.data != null) {
            // Keeps read and write access to the returned URI across restarts. The selector is
            // notified even if the picker was cancelled.
            contentResolver.takePersistableUriPermission(result.data?.data!!, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        activeFileSelector?.onRequestPermission()
    }

    var activeRequestingPermissionsCallbackForOptional: BIZRootFragment.OnRequestPermissionsResultCallback? = null

    val requestingPermissionsForOptional = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        // Results arriving with no pending callback are dropped. The callback is cleared before it
        // runs, so it cannot fire twice.
        val callback = activeRequestingPermissionsCallbackForOptional ?: return@registerForActivityResult
        activeRequestingPermissionsCallbackForOptional = null
        // Counts only granted entries; for example, one requested permission that is denied yields
        // 0.
        callback.onRequestPermissionsResult(if (it.isEmpty()) 0 else it.count { (_, v) -> v })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The pinning subclass starts the engine and shows its own dialog.
        if (this is ShortcutActivityForShortcutManagerCompat) return
        try {
            // A failure here is only logged, so the dialog still opens; only the code scanner
            // relies on ML Kit.
            MlKit.initialize(this)
        } catch (e: Exception) {
            Log.d("BBAI", "Shortcut:"+e)
        }

        nativeExecuteContainerPtr =
            BIZExecuteEngineContainerInterop.initializeNativeInternal(this, null, null)
        createDialog(this).show()
    }

    override fun onDestroy() {
        if (nativeExecuteContainerPtr != 0L) {
            BIZExecuteEngineContainerInterop.finalizeNativeInternal()
            nativeExecuteContainerPtr = 0
        }
        Log.d("BBAI", "shortcut : kill process(normality)");
        // Ends the whole process after the engine is finalized, so no native state survives into a
        // later launch.
        Process.killProcess(Process.myPid());
        super.onDestroy()
    }

    fun requestDirectoryPermissionForFileSelector(directory:String, fileSelector: FileSelector){
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // The initial URI is set only when the directory maps to a tree URI; otherwise the picker
        // opens at its default location.
        val path = BIZFileUtil.getTreeUriFromPath(directory,this)
        if(path != null){
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, path)
        }
        // Must be set before launching, because the result callback notifies whatever selector is
        // stored here.
        activeFileSelector = fileSelector
        content.launch(intent)
    }

    fun hasPermissions(permissions: Array<String>): Boolean {
        // Returns false at the first permission not granted; an empty array returns true.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED)
            {
                return false
            }
        }
        return true
    }


    fun inputUrlFromCodeScanner(context: FragmentActivity, url: EditText) {

        //読み取った値を格納する変数
        val result = Ref.ObjectRef<String>()
        // The same holder is given to both the scan handler and the dismiss handler, so they share
        // one value; it is set before either handler is created.
        result.element = ""

        //バーコード読み取り条件
        val params = BIZCodeScannerParams()
        //ソースのタイプ
        params.sourceType = 2
        //バーコードや二次元コードの種類
        params.format = 256
        //認識モード
        params.isContinuousMode = false
        //バーコード読み取り後の処理
        val onBIZCodeScanned = OnCodeScanned(result)
        //バーコードスキャナー画面を閉じた時の処理
        val onBIZCodeScannerDismiss = OnDismiss(result, url)

        //バーコード読み取り開始
        BIZCodeScannerDialogFragment.showScanner(
            context,
            onBIZCodeScanned,
            onBIZCodeScannerDismiss,
            params
        )
    }

}
