/*
 * Hosts the app's root view: it inflates the binding, places the shared camera view into its
 * container, and starts native initialization only once the mandatory runtime permissions are
 * granted and the container has reported its first size. It also runs NFC foreground dispatch.
 * startNfcDiscovering records the listener and tech lists, onPause and onResume pause and restart
 * dispatch from those fields, and onNfcTagTecDiscovered forwards only the first tag of each
 * session. isFragmentRunning is true only between onResume and onPause, and NFC start, stop and
 * message calls are ignored outside that window. It also keeps at most one pending
 * optional-permission callback, one Zebra pairing barcode dialog and one progress dialog.
 */
package jp.co.galmemex.bizsd.ui

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.zebra.scannercontrol.BarCodeView

import dalrira.IFunctorResettable

import jp.co.galmemex.bizsd.MainActivity
import jp.co.galmemex.bizsd.devices.zebra.barcode.ui.ZebraPairingBarcodeDialogFragment
import jp.co.galmemex.bizsd.ui.dialog.NfcDiscoveringDialogFragment
import jp.co.galmemex.bizsd.v1.R
import jp.co.galmemex.bizsd.v1.databinding.RootFragmentBinding
import jp.co.galmemex.bizsd.widget.BIZCameraView
import jp.co.galmemex.bizsd.widget.BIZContainerLayout
import jp.co.galmemex.bizsd.widget.BIZProgressBarFragment

/**
 * Must be attached to a MainActivity: onAttach throws otherwise, and requireMainActivity,
 * drawerController and initializeView depend on that cast.
 */
class BIZRootFragment : Fragment() {

    /**
     * grantCount is the number of true entries in the permission result map. It is also 0 when
     * another optional request is already pending.
     */
    interface OnRequestPermissionsResultCallback {
        fun onRequestPermissionsResult(grantCount:Int)
    }

    interface OnNfcTagDiscovered {
        /**
         * cancelNfcDiscovering calls this with a null tag and CANCEL. closeZebraBarcodeView calls
         * it with a null tag and the default NORMAL.
         */
        fun onDiscovered(tag:Tag?, eventStatus:NfcScanEventStatus = NfcScanEventStatus.NORMAL)
    }

    companion object {
        /**
         * 絶対に必要な権限の一覧
         */
        private val MANDATORY_DANGEROUS_PERMISSIONS = mutableListOf<String>().apply {
            // The list is built once, from the running SDK level. On API 28 it holds storage and
            // phone state. On API 30 to 36 it is empty, so hasPermissions returns true and no
            // mandatory dialog is shown.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                add(Manifest.permission.READ_PHONE_STATE)
            }
            // ローカルネットワーク接続許可 (API 37以上)
            if(Build.VERSION.SDK_INT >= 37){
                add("android.permission.ACCESS_LOCAL_NETWORK")
            }

        }.toTypedArray()

        /**
         * Builds the bulleted list that goes into R.string.permission_request, checking only
         * permissions present in MANDATORY_DANGEROUS_PERMISSIONS. With forceAll false, only
         * permissions not yet granted are listed. With forceAll true, every permission in the
         * array is listed, as used on the exit path.
         */
        private fun makeMandatoryPermissionRequestString(context: Context, forceAll:Boolean):String{

            var requestPermission = StringBuilder()

            if(MANDATORY_DANGEROUS_PERMISSIONS.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                if(forceAll || (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)){
                    requestPermission.append("\n・${context.getString(R.string.storage)}")
                }

            }

            if(MANDATORY_DANGEROUS_PERMISSIONS.contains(Manifest.permission.READ_PHONE_STATE))
            {
                if(forceAll || (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)){
                    requestPermission.append("\n・${context.getString(R.string.read_phone_state)}")
                }

            }

            // ローカルネットワーク接続許可
            if(MANDATORY_DANGEROUS_PERMISSIONS.contains("android.permission.ACCESS_LOCAL_NETWORK"))
            {
                if(forceAll || (ContextCompat.checkSelfPermission(context,
                        "android.permission.ACCESS_LOCAL_NETWORK") != PackageManager.PERMISSION_GRANTED)){
                    requestPermission.append("\n・${context.getString(R.string.access_local_network)}")
                }
            }

            return context.getString(R.string.permission_request, requestPermission.toString())
        }

        /**
         * プログレスダイアログの自動消去時間を設定します。
         * @param timeSec 自動消去時間(秒単位)
         */
        @JvmStatic
        fun setProgressDismissTimeInterval(timeSec:Int){

            // Assigned on the BIZProgressBarFragment type, not on an instance, so the value is
            // shared by progress dialogs shown later.
            BIZProgressBarFragment.dismissTimeInterval = timeSec
        }
    }

    /**
     * Null when the device has no NFC adapter, in which case startNfcDiscovering does nothing.
     */
    private var nfcAdapter:NfcAdapter? = null

    /**
     * Null while the fragment is detached. requireMainActivity then throws on the !!.
     */
    val mainActivity get() = (activity as? MainActivity)?: run { null }
    fun requireMainActivity(): MainActivity = mainActivity!!

    private var isFragmentRunning = false

    /**
     * Assigned in onCreateView, so statusBar and container throw if read before the view is
     * created.
     */
    private lateinit var binding: RootFragmentBinding
    val statusBar: BIZStatusBarView get() = binding.statusBar
    val container: BIZContainerLayout get() = binding.container

    val drawerController get() = requireMainActivity().drawerController

    /**
     * A non-null tech list marks an NFC session as active, and isNfcDiscovering reports exactly
     * that. Pausing keeps both fields so that onResume can restart the session.
     */
    private var activeTagDiscoveredListener:OnNfcTagDiscovered? = null
    private var activeDiscoveringNfcTechs:Array<Array<String>>? = null

    private var activeNfcDiscoveringDialogFragment: NfcDiscoveringDialogFragment? = null

    /**
     * postInitializeNative needs this flag and the mandatory permissions together. The two can
     * arrive in either order.
     */
    private var isFirstSizeChanged = false

    /**
     * Only one optional request may be pending. The result handler clears this field before
     * invoking the callback, so the callback can start another request.
     */
    private var activeRequestingPermissionsCallbackForOptional:OnRequestPermissionsResultCallback? = null

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is started.
     */
    private val requestPermissionsForMandatory = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ){ permissions ->

        var isAllGranted = true
        permissions.forEach{
            // One denied entry makes the result false. For example, {storage: true, phone: false}
            // leads to the exit path. An empty map leaves the result true.
            isAllGranted = isAllGranted && it.value
        }

        if(isAllGranted){
            // Does nothing further until the first size change has also happened.
            postInitializeNative()
        }
        else{
            // 必須許可がされなかったら終了
            showRequestMandatoryPermissionAndExit()
        }
    }

    private val requestingPermissionsForOptional = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ){permissions->
        activeRequestingPermissionsCallbackForOptional?.let { optionalCallling->
            activeRequestingPermissionsCallbackForOptional = null
            // The result map holds every requested permission, so for 3 requested and 2 granted
            // the callback receives 2.
            optionalCallling.onRequestPermissionsResult(if (permissions.isEmpty()){ 0 }else{
                permissions.count { it.value }
            })
        }

    }

    /**
     * fragment ライフサイクル: アタッチ
     */
    override fun onAttach(context: Context) {

        super.onAttach(context)
        Log.d("BBAI", "fragment : onAttach")

        // Fails fast so that later casts to MainActivity cannot fail.
        if(context !is MainActivity){ throw RuntimeException("BIZRootFragment") }

        // getDefaultAdapter returns null on devices without NFC.
        nfcAdapter = NfcAdapter.getDefaultAdapter(context)
    }

    /**
     * fragment ライフサイクル: ビュー生成
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        Log.d("BBAI", "fragment : onCreateView")

        // 既存のビューがあった場合は削除
        container?.let{
            // Removes a view with id root that is already in the parent. inflate is called with
            // attachToRoot false, so the new root is added later by the fragment manager.
            it.findViewById<View>(R.id.root)?.let{ view ->
                it.removeView(view)
            }
        }

        // バインド
        binding = RootFragmentBinding.inflate(inflater, container, false)

        // ビューを初期化する
        initializeView()

        return binding.root

    }

    /**
     * fragmentライフサイクル: 生成
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        Log.d("BBAI", "fragment : onCreate")


    }

    /**
     * fragment ライフサイクル: 開始
     */
    override fun onStart() {

        Log.d("BBAI", "fragment : onStart")
        super.onStart()

    }

    /**
     * fragment ライフサイクル: 停止
     */
    override fun onStop() {

        Log.v("BBAI", "fragment : onStop")

        super.onStop()
    }

    /**
     * fragment ライフサイクル: 再開
     */
    override fun onResume() {

        Log.v("BBAI", "fragment : onResume")

        super.onResume()

        // Set before restarting NFC, because startNfcDiscovering does nothing while this flag is
        // false.
        isFragmentRunning = true

        // nfcで使われていたら再開
        val activeTechList = activeDiscoveringNfcTechs

        activeTechList?.let {
            // Passes the stored listener, so the listener-equality check succeeds and no second
            // discovering dialog appears. This also resets the first-tag flag, so a tag read after
            // resuming is delivered.
            startNfcDiscovering(it, activeTagDiscoveredListener, false)
        }



    }

    /**
     * fragment ライフサイクル: 一時停止
     */
    override fun onPause() {

        Log.v("BBAI", "fragment : onPause")

        super.onPause()

        // nfcで使われていたら一時停止
        if(activeDiscoveringNfcTechs != null){
            // Must run before isFragmentRunning is cleared, because _stopNfcDiscovering returns
            // early when the fragment is not running.
            pauseNfcDiscovering()
        }

        // zebra端末でバーコード起動中だったら閉じる
        closeZebraBarcodeView()

        isFragmentRunning = false

    }

    /**
     * fragmentライフサイクル: 破棄
     */
    override fun onDestroy() {

        Log.d("BBAI", "fragment : onDestroy")

        super.onDestroy()
    }

    /**
     * fragment ライフサイクル: デタッチ
     */
    override fun onDetach() {

        Log.i("BBAI", "fragment : onDetach")

        super.onDetach()

    }

    private fun initializeView(){

        // Runs inside onCreateView, so the fragment must already be attached to a MainActivity.
        val context = requireMainActivity()

        // フォーカスハイライトを無効にする
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            container.defaultFocusHighlightEnabled = false
        }

        // --- カメラのセットアップ
        val curCameraView = BIZCameraView.getInstance(context)
        // BIZCameraView keeps one view per getInstance lookup. If no view exists, or it has no
        // parent, the view is created and added here. If it sits in another parent, it is moved
        // only when this fragment is the activity's root fragment. Otherwise this container gets
        // no camera view.
        if(curCameraView == null){ // カメラ未導入の場合
            BIZCameraView.initialize(context)
            container.addView(BIZCameraView.getInstance(context))
        }
        else{ // カメラ導入済の場合は、カメラのアクティビティが切り替わったとき再初期化

            val parent = curCameraView.parent
            (parent as? ViewGroup)?.let{ // すでに他のFragementに設定されている場合

                if(context.isActivityRootFragment(this)){ // 自分が登録元のAcitivityの最初のFragmentの場合、Fragemnt入れ替え中や入れ替え後のFragmentから新しいFragmentにビューを移る

                    // 現在のFragmentからカメラのビューを外す
                    it.removeView(curCameraView)

                    // カメラ初期化
                    BIZCameraView.initialize(context)
                    container.addView(BIZCameraView.getInstance(context))
                }

            } ?: run{ // 使っていない場合はこのFragmentに設定
                BIZCameraView.initialize(context)
                container.addView(BIZCameraView.getInstance(context))
            }
        }

        // リソースロード後イベント
        container.setOnFirstSizeChangedListener {

            // Set before the call, so the check inside postInitializeNative can pass.
            isFirstSizeChanged = true

            // ネイティブ初期化処理後処理
            // ここで最低限のパーミッションがあるならネイティブ側初期化後処理実行
            postInitializeNative()
        }

        // Permission許可がないなら
        if(!hasPermissions(MANDATORY_DANGEROUS_PERMISSIONS)){
            // The permission request is launched on dismiss, so both the Continue button and a
            // cancel by back or outside touch lead to the system request.
            AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(makeMandatoryPermissionRequestString(context, false))
                .setCancelable(true)
                .setPositiveButton(R.string.continue_, null)
                .setOnDismissListener {
                    requestPermissionsForMandatory.launch(MANDATORY_DANGEROUS_PERMISSIONS)
                }
                .show()
        }
        // それ以外はネイティブ初期化のみ実行
        else{
            // Permissions are already granted, so this still waits inside postInitializeNative for
            // the first size change.
            postInitializeNative()
        }
    }

    /**
     * パーミッションリクエストを行います。
     * @param permissions 許可しためのパーミッションの配列
     */
    fun requestPermissions(permissions: Array<String>, callback:OnRequestPermissionsResultCallback){

        // While a request is pending, a new caller immediately receives 0 and its permissions are
        // not requested. The pending caller keeps the slot.
        activeRequestingPermissionsCallbackForOptional?.let{
            callback.onRequestPermissionsResult(0)
            return
        }

        activeRequestingPermissionsCallbackForOptional = callback
        requestingPermissionsForOptional.launch(permissions)
    }

    /**
     * パーミッションの許可状況をチェックします。
     * @param permissions 確認するパーミッションの配列
     * @return パーミッションがすべて有効化の場合はtrue
     */
    fun hasPermissions(permissions: Array<String>): Boolean{
        // Returns false at the first permission that is not granted. An empty array returns true.
        // requireContext throws when the fragment is detached.
        permissions.forEach{
            val permissionResult = ContextCompat.checkSelfPermission(requireContext(), it)
            if (permissionResult != PackageManager.PERMISSION_GRANTED) { return false }
        }
        return true
    }

    /**
     * NFC読み取りを開始します。
     */
    fun startNfcDiscovering(techs:Array<String>, tagDiscoveredListener: OnNfcTagDiscovered?, showDiscoveringDialog:Boolean){

        // Wraps each tech in its own inner list. Foreground dispatch matches a tag that has every
        // tech of any one inner list, so ["NfcA","IsoDep"] becomes [["NfcA"],["IsoDep"]], and a
        // tag with either tech matches.
        val techs2Dim = Array(techs.size){
            arrayOf(techs[it])
        }

        startNfcDiscovering(techs2Dim, tagDiscoveredListener, showDiscoveringDialog)
    }

    /**
     * NFC読み取りを開始します。
     */
    fun startNfcDiscovering(techLists:Array<Array<String>>?, tagDiscoveredListener: OnNfcTagDiscovered?, showDiscoveringDialog:Boolean){

        // Fragmentが有効状態ではない時は何もしない
        if(isFragmentRunning){

            // Uses equals, so two null listeners also count as the same.
            val isSameTagDiscoveredListener = activeTagDiscoveredListener == tagDiscoveredListener

            // While a session is active, a call with a different listener is ignored. The same
            // listener, as in onResume, re-enables dispatch with the given tech lists.
            if(nfcAdapter != null && (activeDiscoveringNfcTechs == null || isSameTagDiscoveredListener)){

                val context = requireActivity()
                val intent  = Intent(context, MainActivity::class.java)
                // SINGLE_TOP lets an existing top MainActivity receive the tag intent through
                // onNewIntent instead of a new instance being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

                // Created mutable so the system can add the tag extras that onNfcTagTecDiscovered
                // reads.
                val pendingIntent = PendingIntent.getActivity(
                    context, 0, intent, PendingIntent.FLAG_MUTABLE
                )
                val filters = arrayOf(IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED))
                nfcAdapter!!.enableForegroundDispatch(
                    context, pendingIntent, filters, techLists
                )

                // 現在のリスナーに登録
                activeTagDiscoveredListener = tagDiscoveredListener
                activeDiscoveringNfcTechs = techLists

                // Re-armed on each start, so the next tag or cancel is delivered exactly once.
                isFirstTagDisovered = false

                // 前に開始していない=「NFCをかざしてください」ダイアログを表示していない場合、表示する
                if(!isSameTagDiscoveredListener && showDiscoveringDialog) {
                    // Shown only when a new listener starts a session with the dialog requested. A
                    // restart with the same listener keeps the existing dialog.
                    activeNfcDiscoveringDialogFragment = NfcDiscoveringDialogFragment.show(this, "nfcDiscoveringFragment")
                }
            }
        }
    }

    /**
     * RFIDデバイス読み取りを終了します。
     */
    @JvmOverloads
    fun cancelNfcDiscovering(succeeded: Boolean, msg:String, closeImmediately: Boolean = false){

        // Notifies the listener with a null tag and CANCEL before it is cleared, but only if no
        // tag has been delivered in this session. The notification is sent even when the fragment
        // is not running, although the stop itself is then skipped.
        onNfcTagTecDiscovered(null, NfcScanEventStatus.CANCEL)
        _stopNfcDiscovering(false, succeeded, msg, closeImmediately)
    }

    /**
     * RFIDデバイス読み取りを一時停止します。
     */
    fun pauseNfcDiscovering(){
        // A pause keeps the listener, the tech lists and the dialog. The succeeded, msg and
        // closeImmediately arguments matter only for a full stop.
        _stopNfcDiscovering(true, false, "", true)
    }

    /**
     * NFC読み取りを停止します。
     * @param pause 一時停止の場合はtrue、完全停止の場合はfalse
     * @param succeeded 読み取り成功の場合はtrue
     * @param msg 読み取り中ダイアログに渡すメッセージ文字列
     * @param closeImmediately NFCスキャン中のメッセージを即クローズする場合はtrue, 3秒後にクローズする場合はfalse
     */
    private fun _stopNfcDiscovering(pause:Boolean, succeeded: Boolean, msg:String, closeImmediately: Boolean) {

        // Fragmentが有効状態ではない時は何もしない
        if(!isFragmentRunning){
            return
        }

        val adapter = nfcAdapter

        // Without an active session nothing happens, so a second stop does nothing.
        if(adapter != null && activeDiscoveringNfcTechs != null){

            adapter.disableForegroundDispatch(requireActivity())

            if(!pause){

                IFunctorResettable.resetFunctor(activeTagDiscoveredListener)
                activeTagDiscoveredListener = null
                activeDiscoveringNfcTechs = null

                // The field is cleared first, so a new start can show its own dialog while this
                // one is still closing.
                activeNfcDiscoveringDialogFragment?.let{ dialogFragment ->
                    activeNfcDiscoveringDialogFragment = null

                    // 読み取り結果をダイアログに渡す
                    if(succeeded){
                        dialogFragment.doSuccessAction(msg)
                    }
                    else{
                        dialogFragment.doFailedAction(msg)
                    }

                    // 即クローズ、または3秒後にダイアログの自動クローズ
                    if(closeImmediately){
                        dialogFragment.dismiss()
                        // Returning here skips the delayed dismiss below.
                        return
                    }

                    // The lambda captures this dialog instance, so a dialog shown by a later start
                    // within the 3 seconds is left open.
                    Handler(Looper.getMainLooper()).postDelayed({
                        dialogFragment.dismiss()
                    }, 3000)
                }
            }
        }
    }

    /**
     * 現在のNFC読み取り中メッセージを変更します。
     * @param msg NFC読み取り中ダイアログに表示するメッセージ文字列
     */
    fun setNfcDiscoveringMessage(msg:String){

        // Fragmentが有効状態ではない時は何もしない
        if(!isFragmentRunning){ return }

        // No dialog exists when the session started without one, so the message is then dropped.
        activeNfcDiscoveringDialogFragment?.let { discoveringDialog ->
            discoveringDialog.setNfcDiscoveringMessage(msg)
        }
    }

    /*
     * 最初のタグ検知のみ通知するためのフラグ
     */
    private var isFirstTagDisovered = false

    /**
     * NFCタグを読み込み中かを判定します。
     * @return 読み取り中ならtrue, 停止中ならfalse
     */
    fun isNfcDiscovering(): Boolean {
        // Stays true while paused, because pausing keeps the tech lists.
        return (activeDiscoveringNfcTechs != null)
    }

    /**
     * NFCタグ読み取り指定のtechで取得した場合に呼び出します。
     * @param intent onNewIntent時のインテント
     * @param eventStatus スキャン時のイベントステータス
     */
    fun onNfcTagTecDiscovered(intent: Intent?, eventStatus: NfcScanEventStatus = NfcScanEventStatus.NORMAL){

        // Only the first event after a start reaches the listener. Later tags, and a cancel after
        // a tag was delivered, are ignored until the next start.
        if(!isFirstTagDisovered){ // 2回目以降のdiscovered以降は無視

            isFirstTagDisovered = true

            // NFCタグ取得
            val detectedTag: Tag? = intent?.getParcelableExtra(NfcAdapter.EXTRA_TAG)

            // リスナーを通知
            activeTagDiscoveredListener?.onDiscovered(detectedTag, eventStatus)
        }
    }

    /**
     * NFCスキャン時のイベントタイプ
     */
    enum class NfcScanEventStatus{
        /** 正常終了 */
        NORMAL,

        /** キャンセル */
        CANCEL
    }

    private fun postInitializeNative(){

        // Called from the first size change, from the mandatory permission result and from
        // initializeView. It proceeds only once both conditions hold.
        if (hasPermissions(MANDATORY_DANGEROUS_PERMISSIONS) && isFirstSizeChanged) {

            // Posted to the main looper, so initializeNative runs after the current callback has
            // returned.
            Handler(Looper.getMainLooper()).post {
                requireMainActivity().execContainer.initializeNative(this)
            }
        }


    }

    /**
     * 許可していない必須権限についてToast表示を行い終了します。
     */
    private fun showRequestMandatoryPermissionAndExit(){

        val context = requireActivity()

        // 権限要求ダイアログが表示できない状態か
        var forbiddenDualTime = false
        MANDATORY_DANGEROUS_PERMISSIONS.forEach {
            // If any denied mandatory permission returns false here, the app settings page is opened
            // instead of only telling the user to retry.
            if (ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(requireActivity() , it)) {
                forbiddenDualTime = true
            }
        }

        // forceAll true lists every mandatory permission, granted ones included.
        var requestPermission = makeMandatoryPermissionRequestString(context, true)
        if(!forbiddenDualTime){
            // The exit notice is added only when no denied permission was blocked from asking
            // again, that is, when the settings page will not be opened.
            requestPermission += ("\n\n\n" + getString(R.string.exit_application))
        }

        // The finish delays below, 3500 ms and 2000 ms, follow these lengths.
        Toast
            .makeText(context, requestPermission, if(forbiddenDualTime) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
            .show()

        if(forbiddenDualTime) {

            // システム設定画面を開く
            val intent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri =
                    Uri.fromParts("package", context.applicationContext.packageName, null)
                data = uri
                // NEW_TASK is required because the activity is started from the application
                // context rather than an Activity.
                flags += Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.applicationContext.startActivity(intent)
        }

        // タスクを背面に移動
        context.moveTaskToBack(true)

        // 一定時間後にアプリ終了
        Handler(Looper.getMainLooper()).postDelayed({
            // Runs on the captured activity even after it has been moved to the back.
            context.finish()
        }, if(forbiddenDualTime) 3500 else 2000)

    }

    private var zebraPairingBarcodeDialogFragment: ZebraPairingBarcodeDialogFragment? = null
    private var zebraPairingBarcodeDialogCloseListener: OnNfcTagDiscovered? = null
    fun showZebraBarcodeView(barcodeView: BarCodeView, marginLeft:Float, marginRight:Float, listener: OnNfcTagDiscovered?) {
        // The listener receives a null tag when the dialog is closed through
        // closeZebraBarcodeView, which onPause also calls.
        zebraPairingBarcodeDialogCloseListener = listener
        zebraPairingBarcodeDialogFragment = ZebraPairingBarcodeDialogFragment.show(this, barcodeView, "zebraPairingBarcodeDialog", marginLeft, marginRight)
    }

    fun closeZebraBarcodeView(){

        // With nothing shown, each step here does nothing.
        zebraPairingBarcodeDialogFragment?.dismiss()
        zebraPairingBarcodeDialogFragment = null

        // Notifies with a null tag and NORMAL status, then passes the listener to resetFunctor and
        // drops it.
        zebraPairingBarcodeDialogCloseListener?.onDiscovered(null)
        IFunctorResettable.resetFunctor(zebraPairingBarcodeDialogCloseListener)
        zebraPairingBarcodeDialogCloseListener = null
    }

    private var progressBarFragment: BIZProgressBarFragment? = null
    fun startProgress(title:String?){

        // A second start while a progress dialog exists is ignored, and its title is not applied.
        // The lambda passed to show clears the field, after which a new start can show another
        // dialog.
        if(progressBarFragment == null){
            // A null title is passed on as an empty string, as in the other progress methods.
            progressBarFragment = BIZProgressBarFragment.show(this, "ProgressBar", title ?: "") {
                progressBarFragment = null
            }
        }
    }

    fun setProgressTitle(title:String?) {
        progressBarFragment?.let {
            it.setTitleMessage(title ?: "")
        }
    }

    /**
     * This method, setProgressTitle, stopProgressNg and hideProgress do nothing while no progress
     * dialog is held.
     */
    fun stopProgress(title:String?){
        progressBarFragment?.let {
            it.stopProgress(title ?: "")
        }
    }

    fun stopProgressNg(title:String?){
        progressBarFragment?.let {
            it.stopProgressNg(title ?: "")
        }
    }

    fun hideProgress(){
        progressBarFragment?.hideProgress()
    }
}
