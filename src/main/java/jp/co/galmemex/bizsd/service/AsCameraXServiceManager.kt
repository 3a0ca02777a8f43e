/*
 * Binds to an external decode service, drives it through activation and then license
 * certification, and exposes the bound interface and decode results. connect() either waits on a
 * bind already in progress, asks an activated service to certify again, or calls doConnect(),
 * which binds with callbacks on a private single-thread executor and blocks the caller on a
 * CountDownLatch. The AIDL callback object counts that latch down as results arrive, and
 * countDownAll() releases it early. currentStatus, certifiedType and connectionLatch are shared
 * between the calling thread, the executor thread and binder threads. Construction registers the
 * instance that getInstance() returns.
 */
package jp.co.galmemex.bizsd.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import com.accenture.biz.util.externalservice.ascamerax.DecodeResultParcel
import com.accenture.biz.util.externalservice.ascamerax.IAsCameraXService
import com.accenture.biz.util.externalservice.ascamerax.IAsCameraXServiceCallback
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * ascamerax 外部服务的绑定、激活与认证管理。
 *
 *  - 提供 [connect]/[disconnect]
 *  - 连接后可通过 [service] 直接调用服务接口
 */
class AsCameraXServiceManager {

    /**
     * Holds the application context from doConnect(), used for both bindService and unbindService;
     * disconnect() clears it, and with it null, disconnect() returns early.
     */
    private var appContext: Context? = null
    private var connection: ServiceConnection? = null

    /** ServiceApp 端的 IAsCameraXService 接口（onServiceConnected 后可用，可直接调用发起方法） */
    var service: IAsCameraXService? = null
        /**
         * Only onServiceConnected assigns a non-null value; onServiceDisconnected and disconnect()
         * set it back to null.
         */
        private set

    /** 等待激活/认证时使用的 CountDownLatch（回调到达或服务意外退出时 countDown） */
    @Volatile private var connectionLatch: CountDownLatch? = null

    /** ServiceApp 連接狀態 */
    @Volatile
    private var currentStatus: Int = STATUS_NOT_CONNECTED

    /** 最近一次 onCertifiedType 回调值（0=成功，其他为各失败原因，-1=尚未回调或已断开） */
    @Volatile private var certifiedType: Int = -1

    /** ServiceConnection 回调使用的守护线程，与调用 connect() 的线程分离 */
    private val connectionCallbackExecutor: Executor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "AsCameraXConnCallback").apply { isDaemon = true }
    }

    /** 認証結果コールバック */
    @Volatile var certifiedCallbackFunctor: ((Int) -> Unit)? = null

    /** onDecodeResults 回调处理函数 */
    @Volatile
    var scanDecodeListener: ((List<DecodeResultParcel>) -> Unit)? = null

    /** 設定認証結果コールバック */
    fun setCertifiedFunctor(functor: ((Int) -> Unit)?) {
        certifiedCallbackFunctor = functor
    }

    /** IAsCameraXServiceCallback 的实现 */
    private val aidlCallback = object : IAsCameraXServiceCallback.Stub() {

        override fun onDecodeResults(results: MutableList<DecodeResultParcel>?) {
            // A null result list is dropped, and the listener runs on whichever binder thread
            // delivered this call, not the main thread.
            results?.let { scanDecodeListener?.invoke(it) }
        }

        /**
         * ServiceApp 推送激活状态
         *
         * - [STATUS_ACTIVATED] (2)：已激活 → countDown 一次并调用 requestCertifiedLicense()
         * - [STATUS_NOT_ACTIVATED] (3)：未激活 → 唤醒所有等待线程
         */
        override fun onActivateStatus(status: Int) {
            Log.d(TAG, "onActivateStatus: $status")
            when (status) {
                STATUS_ACTIVATED -> {
                    currentStatus = STATUS_ACTIVATED
                    // doConnect() starts the latch at 2, so this leaves 1, which the certification
                    // result below releases.
                    connectionLatch?.countDown()
                    // The certification result comes back through onCertifiedType, which drains
                    // the remaining count.
                    service?.requestCertifiedLicense()
                }
                STATUS_NOT_ACTIVATED -> {
                    currentStatus = STATUS_NOT_ACTIVATED
                    // Status stays NOT_ACTIVATED, so the next connect() falls into the else branch
                    // and binds again.
                    countDownAll()  // 提前唤醒 connect() 中等待激活的调用线程，无需等到 3 秒超时
                    return
                }
                else -> {
                    // An unexpected value changes neither the status nor the latch, so a waiting
                    // doConnect() runs to its 3 s timeout.
                    Log.w(TAG, "onActivateStatus: unexpected status $status")
                }
            }
        }

        /**
         * ServiceApp 认证结果回调
         *
         * 记录结果，通知 [certifiedCallbackFunctor]，并唤醒等待认证的调用线程。
         */
        override fun onCertifiedType(type: Int) {
            Log.d(TAG, "onCertifiedType: $type")
            // Stored before the functor is invoked, so isCertified() already reflects this result
            // inside the functor.
            certifiedType = type
            certifiedCallbackFunctor?.invoke(type)
            countDownAll()  // 提前唤醒 connect() 中等待认证的调用线程，无需等到 3 秒超时
        }
    }

    /**
     * 连接 AsCameraXBoundService。
     *
     * - CONNECTING：等待进行中的连接完成（最多 [CONNECT_TIMEOUT_MS]）
     * - ACTIVATED：重新请求 requestCertifiedLicense() 并等待认证结果（最多 [CONNECT_TIMEOUT_MS]）
     * - 其他：调用 [doConnect] 执行 bindService
     */
    @Throws(RemoteException::class, InterruptedException::class)
    fun connect(context: Context) {
        // NOT_CONNECTED, NOT_ACTIVATED and NOT_INSTALLED all reach doConnect(), so each of them
        // triggers a fresh bind.
        when (currentStatus) {
            STATUS_CONNECTING -> {
                // doConnect() で既に bindService 済みのため、同じ connectionLatch で待機する
                Log.d(TAG, "connect: already connecting, waiting for activation...")
                try {
                    // If doConnect() has already finished and cleared the latch, this is a null
                    // call and returns at once; an interrupt is swallowed here with the flag
                    // restored rather than thrown.
                    connectionLatch?.await(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                    Log.w(TAG, "connect: interrupted while waiting (already connecting)")
                }
            }
            STATUS_ACTIVATED -> {
                // Count 1 because only onCertifiedType is expected; this replaces connectionLatch,
                // so the callbacks' countDownAll() targets this latch.
                val latch = createConnectionLatch(1)
                service?.requestCertifiedLicense()
                val completed = latch.await(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                val status = currentStatus
                if (completed) {
                    Log.d(TAG, "connect: certified complete (status=$status)")
                } else {
                    Log.w(TAG, "connect: timeout waiting for certified (status=$status)")
                }
                // Cleared on both success and timeout, so late callbacks find no latch to count
                // down.
                connectionLatch = null
            }
            else -> doConnect(context)
        }
    }

    /** 新規 CountDownLatch を作成（count 個の countDown を待つ形） */
    fun createConnectionLatch(count: Int): CountDownLatch = CountDownLatch(count).also { connectionLatch = it }

    /** connectionLatch が 0 になるまで countDown を繰り返す */
    fun countDownAll() {
        // Reads the field once, so a concurrent reset to null between the check and the loop
        // cannot cause a null dereference.
        val latch = connectionLatch
        if (latch != null) {
            // Drains whatever remains, e.g. a count of 2 takes two countDown calls, waking all
            // waiters at once.
            while (latch.count > 0) {
                latch.countDown()
            }
        }
    }


    /**
     * bindService を実行し、激活結果と認証結果の到着（または [CONNECT_TIMEOUT_MS] 経過）まで待機する。
     *
     * ServiceConnection のコールバックは [connectionCallbackExecutor] 上で実行される。
     */
    fun doConnect(context: Context) {
        // Set before binding so that a concurrent connect() takes the CONNECTING branch and waits
        // instead of binding twice.
        currentStatus = STATUS_CONNECTING
        appContext = context.applicationContext

        // onActivateStatus(ACTIVATED) と onCertifiedType の 2 回の復帰を待つ
        val latch = createConnectionLatch(count = 2)

        // An explicit component intent naming the external package and class from the companion
        // constants.
        val intent = Intent().apply {
            setClassName(SERVICE_PACKAGE, SERVICE_CLASS)
        }

        connection = object: ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                Log.d(TAG, "onServiceConnected")
                // Converts the raw binder into the AIDL proxy that every later service call goes
                // through.
                service = IAsCameraXService.Stub.asInterface(binder)
                // 接続直後に callback を登録
                service?.setCallback(aidlCallback)
                // 結果は onActivateStatus で返却される
                service?.requestActivate()
            }

            // Resets status and certification so the next connect() rebinds through doConnect().
            override fun onServiceDisconnected(name: ComponentName?) {
                Log.w(TAG, "onServiceDisconnected - ServiceApp terminated unexpectedly")
                service = null
                certifiedType = -1
                currentStatus = STATUS_NOT_CONNECTED
                try {
                    // Releases this binding after the remote process has gone; any failure here is
                    // only logged.
                    appContext?.unbindService(this)
                } catch (e: Exception) {
                    Log.w(TAG, "onServiceDisconnected: unbindService failed (ignored)", e)
                }
                connection = null
                // ServiceApp 异常退出时唤醒 connect() 中等待的调用线程
                countDownAll()
            }
        }

        // bindService の結果で ServiceApp の存在有無を判断する
        val bound = appContext!!.bindService(
            intent,
            Context.BIND_AUTO_CREATE,
            connectionCallbackExecutor,
            connection!!
        )
        // bindService returns false when the service cannot be bound, which is recorded as not
        // installed.
        if (!bound) {
            Log.w(TAG, "connect: bindService failed - ServiceApp not installed?")
            currentStatus = STATUS_NOT_INSTALLED  // 4 = 服务未安装，区别于 NOT_ACTIVATED（连接成功但未激活）
            connection = null
            // No callback will arrive, so the latch is dropped instead of being waited on.
            connectionLatch = null
            return
        }

        // 最多等待 3s
        Log.d(TAG, "connect: bindService dispatched, waiting for activation (timeout=${CONNECT_TIMEOUT_MS}ms)...")
        try {
            // connectionLatch が 0 になる or 3s 経過まで待つ
            if (latch.await(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                // On timeout the latch is kept, so a late callback still counts it down and a
                // concurrent CONNECTING caller can still wait on it.
                connectionLatch = null
                Log.d(TAG, "connect: activation complete (status=$currentStatus)")
            } else {
                Log.w(TAG, "connect: timeout waiting for activation (status=$currentStatus)")
            }
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            connectionLatch = null
            Log.w(TAG, "connect: interrupted while waiting for activation")
        }
    }

    /** 解除绑定服务，状态复位为 STATUS_NOT_CONNECTED */
    fun disconnect() {
        Log.d(TAG, "disconnect")
        // If never bound, nothing is reset, so currentStatus keeps its previous value.
        val ctx = appContext ?: return
        val conn = connection ?: return
        try {
            // Callback removal comes before unbinding, while the binder is still usable.
            service?.removeCallback()
        } catch (e: Exception) {
            Log.w(TAG, "disconnect: removeCallback failed (ignored)", e)
        }
        try {
            ctx.unbindService(conn)
        } catch (e: Exception) {
            Log.w(TAG, "disconnect: unbindService failed (ignored)", e)
        }
        service = null
        connection = null
        appContext = null
        // Together with certifiedType = -1, this returns the manager to its initial state.
        currentStatus = STATUS_NOT_CONNECTED
        certifiedType = -1
    }

    /** 判断服务是否已连接（含激活完成前的中间状态） */
    @Suppress("unused")
    fun isConnected(): Boolean = currentStatus == STATUS_ACTIVATED || currentStatus == STATUS_CONNECTING
    /** 激活済みか確認用（NOT_ACTIVATED などは除外） */
    @Suppress("unused")
    fun isActivated(): Boolean = currentStatus == STATUS_ACTIVATED
    /** onCertifiedType認証成功チェック用 */
    fun isCertified(): Boolean = certifiedType == CERTIFIED_TYPE_SUCCESS

    /** 現在の状態値を取得 */
    fun getActivateStatus(): Int = currentStatus

    /**
     * Holds the service coordinates, the public status and certification codes, the instance
     * reference and the wait timeout.
     */
    companion object {
        private const val TAG = "AsCameraXServiceMgr"

        // ——— 服务包信息 ———
        private const val SERVICE_PACKAGE = "com.accenture.biz.util.externalservice.ascamerax"        // 服务标识
        /**
         * Resolves to the bound service class inside SERVICE_PACKAGE.
         */
        private const val SERVICE_CLASS = "$SERVICE_PACKAGE.AsCameraXBoundService"   // 服务类名

        // ——— 服务连接/激活状态常量 ———
        const val STATUS_NOT_CONNECTED = 0  // 从未调用过 connect()，或已断开 / ServiceApp 异常退出
        /**
         * Stays set through the wait, including after a timeout, until a callback or disconnect
         * changes it.
         */
        const val STATUS_CONNECTING    = 1  // bindService() 已调用，等待激活结果
        /** 成功激活 */
        const val STATUS_ACTIVATED     = 2  // 由 onActivateStatus 回调推送
        /** 未激活 */
        const val STATUS_NOT_ACTIVATED = 3  // 由 onActivateStatus 回调推送
        /**
         * Set only by doConnect() when bindService returns false.
         */
        const val STATUS_NOT_INSTALLED = 4  // 服务未安装，区别于 NOT_ACTIVATED（连接成功但未激活）

        // ——— 认证类型常量（由 IAsCameraXServiceCallback.onCertifiedType() 推送） ———
        const val CERTIFIED_TYPE_SUCCESS              = 0   // 認証成功
        /**
         * Values other than 0 mark a failed certification; isCertified() compares only against
         * CERTIFIED_TYPE_SUCCESS.
         */
        const val CERTIFIED_TYPE_CONTRACT_INVALID     = 1   // Contract 状態が無効
        const val CERTIFIED_TYPE_CONTRACT_NOT_EXIST   = 2   // Contract 未申請
        const val CERTIFIED_TYPE_NOT_EXIST            = 3   // 認証資質不在
        const val CERTIFIED_TYPE_UNBIND               = 4   // 未绑定服务

        /** 單例 */
        @Volatile private var instance: AsCameraXServiceManager? = null
        /**
         * Returns the most recently constructed manager, or null if none has been created yet.
         */
        fun getInstance(): AsCameraXServiceManager? {
            return instance
        }

        /**
         * Each wait in connect() or doConnect() is bounded separately by this value.
         */
        private const val CONNECT_TIMEOUT_MS = 3000L
    }

    init {
        // Every construction overwrites the shared reference, so only the last instance is
        // reachable through getInstance().
        instance = this
    }


}
