/*
 * Client side of a binder link to a service in another APK. On connection it sends a hello with
 * the supported protocol range 1 to 3, and it keeps the service only if the reply names a positive
 * version; otherwise it unbinds. invoke forwards a function name and parameter JSON to the
 * service, and turns a reported remote exception into ExternalServiceInvocationException. The
 * service calls back through clientCallback. postEvent hands events to onEventReceived.
 * reverseInvoke unmarshals parameters with the marshaller for the negotiated version, runs them
 * through FunctionDispatcher, and returns either the marshalled result or the thrown exception as
 * an InvokeResult. The service handle, hello reply and bound state are guarded by one lock object.
 */
package jp.co.galmemex.bizsd.ffi

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import android.widget.Toast

import androidx.activity.ComponentActivity

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.IExternalService
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.IExternalServiceClientCallback
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.common.Marshaller
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.MarshallerV1
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v2.MarshallerV2
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.EventInfo
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.HelloRequest
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.HelloResult
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.InvokeResult

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * 別APKサービスとのBIZ to BIZ連携のFFIクライアントライブラリ
 */
abstract class ExternalServiceConnection(
    private val context: Context,
    paramsJSON: String,
) : ServiceConnection {

    companion object {
        // クライアント側がサポートする最小プロトコルバージョン
        const val MIN_CLIENT_PROTOCOL_VERSION = 1

        // クライアント側がサポートする最大プロトコルバージョン
        const val MAX_CLIENT_PROTOCOL_VERSION = 3
    }

    /**
     * This is null until a hello succeeds and again after a disconnect. While it is null, the
     * version reads as 0.
     */
    private var helloResult: HelloResult? = null

    // 外部サービス側から呼び出すクライアントライブラリ側の関数
    private val functionDispatcher: FunctionDispatcher = FunctionDispatcher(
        buildList {
            // The cast throws ClassCastException at construction unless context is a
            // ComponentActivity. This is the only registered group, so reverseInvoke can reach
            // only its functions.
            this.add(ReverseInvokeExternalFunctionGroup(context as ComponentActivity))
        }
    )

    // 挨拶リクエスト
    private val helloRequest: HelloRequest

    // 外部サービス側に公開されるコールバック
    private val clientCallback = object : IExternalServiceClientCallback.Stub() {
        override fun postEvent(ev: EventInfo) {
            // onEventReceived runs while the lock is held, so it cannot overlap a connect, a
            // disconnect or an invoke. A null target or null parameter is passed on as an empty
            // string.
            synchronized(mutex) {
                onEventReceived(
                    ev.eventName,
                    ev.eventTarget ?: "",
                    ev.eventParamJSON ?: "",
                    helloResult?.usingProtocolVersion ?: 0,
                )
            }
        }

        override fun reverseInvoke(funcName: String, paramJSON: String): InvokeResult {
            if (funcName.isEmpty()) throw IllegalArgumentException("funcName cannot be empty.")
            // Before a connection, or after a disconnect, the version is 0. No marshaller matches
            // 0, so an AssertionError is thrown.
            val marshaller = marshallers[usingProtocolVersion]
                ?: throw AssertionError("unknown protocol version $usingProtocolVersion")

            // パラメタJSONをProtocolStackに適したオブジェクトに変換
            val internalParams = parseJsonParamsToMap(
                Json.parseToJsonElement(paramJSON), marshaller
            )

            // メソッドを実行して結果JSON、またはExceptionオブジェクトを取得
            val (internalResult, ex) = runCatching { functionDispatcher.dispatch(context, funcName, internalParams) }.let {
                // This splits the Result into a pair. A function that returns null leaves both
                // elements null.
                it.getOrNull() to it.exceptionOrNull()
            }

            // 例外が発生していたら、それを外部サービス側へ送り返す
            if (ex != null) {
                // Failures are sent back to the service as an InvokeResult instead of being thrown
                // across the binder.
                return InvokeResult(ex)
            }

            // 結果JSONの構築に失敗したら、その例外を外部サービス側へ送り返す
            val (resultJSON, marshallingEx) = runCatching {
                // Unit and null both marshal as null. For example, _showToast returns Unit, so its
                // result is a null value.
                when (internalResult) {
                    is Unit -> marshaller.marshall(null)
                    null -> marshaller.marshall(null)
                    else -> marshaller.marshall(internalResult)
                }
            }.let { it.getOrNull() to it.exceptionOrNull() }
            if (marshallingEx != null) {
                val ex = RuntimeException(
                    "Marshalling '${funcName}.result' from '${internalResult?.javaClass ?: "null"}' is failed.",
                    marshallingEx
                )
                return InvokeResult(ex)
            }

            // 関数実行結果JSONを外部サービス側へ送り返す
            val invResult =
                InvokeResult(marshaller.formatInvokeResult(resultJSON ?: error("won't happen")))
            return invResult
        }

        /**
         * パラメタJSONをProtocolStackに適したオブジェクトに変換
         */
        @OptIn(ExperimentalSerializationApi::class)
        fun parseJsonParamsToMap(
            jsonParamsData: JsonElement,
            marshaller: Marshaller
        ): Map<String, Any?> {
            // The input must be an object whose values are all JSON objects, each of which is
            // unmarshalled. For example, {"message":{...}} yields a map with the key "message". An
            // empty object yields an empty map.
            if (jsonParamsData !is JsonObject) {
                throw IllegalArgumentException("jsonParamsData must be a JsonObject")
            }
            return buildMap {
                for ((key, value) in jsonParamsData) {
                    if (value !is JsonObject) {
                        throw IllegalArgumentException("Value for key '$key' must be a JsonObject")
                    }
                    val convertedValue = marshaller.unmarshall(value)
                    put(key, convertedValue)
                }
            }
        }
    }

    /**
     * This is declared after clientCallback, but it is read only when a callback runs, by which
     * point it is initialized.
     */
    private val mutex = Any()

    enum class BoundState { Unbound, Binding, Bound }

    /**
     * Versions 2 and 3 share the V2 marshaller. The keys must cover every version from MIN to MAX
     * that a hello can negotiate.
     */
    private var marshallers = mapOf<Int, Marshaller>(
        1 to MarshallerV1(),
        2 to MarshallerV2(),
        3 to MarshallerV2()

    )

    // 外部サービス側から呼び出される関数リストへ処理を振り分けるディスパッチャー
    class FunctionDispatcher(private val functionGroups: List<FunctionGroup>) {
        // The first group listing the name wins, so list order decides any duplicates. An unknown
        // name throws IllegalArgumentException, which reverseInvoke returns as an InvokeResult.
        fun dispatch(context: Context, functionName: String, params: Map<String, Any?>): Any? {
            functionGroups.forEach { group ->
                if (functionName in group.availableFunctions()) {
                    return group.invoke(context, functionName, params)
                }
            }
            throw IllegalArgumentException("Function '$functionName' not found in any function group.")
        }
    }

    // 外部サービス側から呼び出される関数リストのインターフェース
    interface FunctionGroup {
        fun availableFunctions(): Set<String>

        // 指定された実装済み関数を実行して、結果を返す
        fun invoke(context: Context, functionName: String, params: Map<String, Any?>): Any?
    }

    // サンプルの関数グループ
    // BIZ to BIZ連携用の関数リストはここに追加する
    class SampleFunctionGroup() : FunctionGroup {
        private val functions: Map<String, (Context, Map<String, Any?>) -> Any?> = mapOf(
            "_showToast" to { context, params ->
                val message = params["message"] as String
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            },
            // 他の関数もここに追加
        )

        override fun availableFunctions(): Set<String> {
            return functions.keys
        }

        override fun invoke(context: Context, functionName: String, params: Map<String, Any?>): Any? {
            // An unknown name returns null instead of throwing.
            return functions[functionName]?.invoke(context, params)
        }
    }

    // 外部サービス側へ問い合わせるためのインターフェース
    private var connectedExternalService: IExternalService? = null

    // 外部サービスへの結合状態
    var boundState: BoundState
        get() = synchronized(mutex) { _boundState }
        /**
         * The setter does not lock by itself. Every write happens inside a synchronized(mutex)
         * block.
         */
        private set(value) { _boundState = value }
    /**
     * The state stays Binding until the first successful hello or the first disconnect.
     */
    private var _boundState: BoundState = BoundState.Binding

    // 現在接続中のプロトコルバージョン(初回onServiceConnected時に更新)
    val usingProtocolVersion: Int get() = synchronized(mutex) { helloResult?.usingProtocolVersion ?: 0 }

    init {
        this.helloRequest = HelloRequest(
            context,
            MIN_CLIENT_PROTOCOL_VERSION,
            MAX_CLIENT_PROTOCOL_VERSION,
            paramsJSON,
        )
    }

    // インターフェースを継承するオーバーライド
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        val externalService = IExternalService.Stub.asInterface(service)
        val helloResult = HelloResult()

        val connected = try {
            externalService.hello(clientCallback, helloRequest, helloResult)
            // A positive version means the service accepted a version within the client's range. A
            // version of 0 or below means the two sides are incompatible.
            if (helloResult.usingProtocolVersion > 0) {
                true
            } else {
                Log.e("BBAI", "ExternalServiceConnection.onServiceConnected failed - incompatible protocol version")
                false
            }
        } catch (e: RemoteException) {
            Log.e("BBAI", "ExternalServiceConnection.onServiceConnected failed", e)
            false
        }

        if (!connected) {
            // After a failed hello the state stays Binding, and onBoundStateChanged is not called.
            context.unbindService(this)
            return
        }

        synchronized(mutex) {
            this.connectedExternalService = externalService
            this.helloResult = helloResult
            boundState = BoundState.Bound
        }
        // This is called outside the lock, after the new state is visible.
        onBoundStateChanged(BoundState.Bound)
    }

    override fun onServiceDisconnected(name: ComponentName) {
        synchronized(mutex) {
            connectedExternalService = null
            helloResult = null
            boundState = BoundState.Unbound
        }
        onBoundStateChanged(BoundState.Unbound)
    }

    /**
     * 実装済み関数を実行して、結果JSONをStringで返す
     * @param funcName 実装関数名
     * @param paramJSON パラメータJSON Stringの形式
     * @return 実行結果JSON String形式
     * @throws RemoteException 常駐サービス側の対象デバイスが通信エラー等で正しく応答しなかった場合。詳しくはExceptionのプロパティを参照
     */
    @Throws(RemoteException::class)
    fun invoke(funcName: String, paramJSON: String): String {
        // The lock is held across the remote call. Events and state changes from binder threads
        // therefore wait until the call returns.
        synchronized(mutex) {
            val externalService = connectedExternalService ?: throw RemoteException("External Service is not bound.")
            val result = externalService.invoke(funcName, paramJSON)
            if (result.exceptionClassName != null) {
                throw ExternalServiceInvocationException(result)
            }
            // A null resultJSON is returned as an empty string.
            return result.resultJSON ?: ""
        }
    }

    /**
     * 常駐サービスへのバインド状態が変化した時に呼び出される
     */
    abstract fun onBoundStateChanged(newState: BoundState)

    /**
     * 常駐サービスから、任意のタイミングでコールバックイベントが発生した時に呼び出される
     * @param eventName イベント名
     * @param eventTarget イベント対象ID
     * @param eventParamJSON イベントパラメタJSON
     */
    abstract fun onEventReceived(eventName: String, eventTarget: String, eventParamJSON: String, usingProtocolVersion: Int)
}
