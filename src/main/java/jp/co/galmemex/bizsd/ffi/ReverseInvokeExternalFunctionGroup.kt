/*
 * Exposes one callable function, "startActivityForResult", which launches another activity from
 * the held ComponentActivity and blocks the caller until that activity returns, then replies with
 * a JSON string. invoke looks the name up in the functions map. The handler runs
 * startActivityForResultInternal inside runBlocking, which builds the Intent from the parameters,
 * stores a callback that resumes the coroutine under a newly generated request code in the shared
 * companion callbackMap, and starts the activity. The waiting caller resumes only when the hosting
 * activity forwards its result to the companion onActivityResult, which removes that callback and
 * calls it.
 */
package jp.co.galmemex.bizsd.ffi

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.coroutines.resume

/**
 * Activity を必要とする対応を追加するための関数グループ。
 * コールバックの対応はせず、同期的なレスポンスで結果を返す
 * @param activity このFunctionGroupを保持するActivity。
 */
class ReverseInvokeExternalFunctionGroup(
    private val activity: ComponentActivity
) : ExternalServiceConnection.FunctionGroup{
    /**
     * Maps each exposed name to its handler; availableFunctions reports exactly these keys.
     */
    private val functions: Map<String, (Context, Map<String, Any?>) -> Any?> = mapOf(
        "startActivityForResult" to ::startActivityForResult
    )
    override fun availableFunctions(): Set<String> {
        return functions.keys
    }

    override fun invoke(
        context: Context,
        functionName: String,
        params: Map<String, Any?>
    ): Any? {
        // An unknown function name yields null rather than an exception.
        return functions[functionName]?.invoke(context, params)
    }

    /**
     * Any failure, such as a missing packageName or className, an unsupported extra or
     * cancellation, is rethrown as IllegalArgumentException with the cause attached. For example,
     * result code -1 with extra "name"="abc" gives {"resultCode":-1,"name":"abc"}.
     */
    private fun startActivityForResult(context: Context, params: Map<String, Any?>): String {
        val result: Result<ActivityResult> = runCatching {
            runBlocking {
                startActivityForResultInternal(params)
            }
        }
        return result.fold(
            onFailure = {
                throw IllegalArgumentException("startActivityForResult failed", it)
            },
            onSuccess = {
                val resultCode = it.resultCode
                val resultData = it.data?.extras
                buildJsonObject {
                    put("resultCode", resultCode)
                    resultData?.keySet()?.forEach { key ->
                        val value = resultData.get(key)
                        // Every extra is written as its toString text, so numbers become JSON
                        // strings and a null value becomes "null". A returned extra named
                        // "resultCode" replaces the numeric code already put.
                        put(key, value.toString())
                    }
                }.toString()
            }
        )
    }

    /**
     * startActivityForResultInternal 関数は、Intentを使用して別のアクティビティを起動し、
     * その結果を非同期的に待機します。
     *
     * @param intentData Intentの生成に必要なデータを含むMap。以下のキーを参照します。
     * - packageName: The package name of the application to which the Intent will navigate.
     * - className: The name of the class within the application to which the Intent will navigate.
     * - action: Optional. The action set to the Intent.
     * - extra_*: Optional. Values passed as extras of the Intent (the prefix is removed from the key).
     * @return 起動したアクティビティから返された ActivityResult
     */
    suspend fun startActivityForResultInternal(
        intentData: Map<String, Any?>
    ): ActivityResult =
        suspendCancellableCoroutine { continuation ->
            val packageName = (intentData.get("packageName") as? String)
            val className = (intentData.get("className") as? String)

            // Throwing here aborts before any callback is registered, and runCatching in the
            // caller catches it.
            if(packageName == null || className == null) {
                throw IllegalArgumentException("packageName and className must be provided")
            }

            // Intent のインスタンスを生成
            val intent = Intent().setClassName(packageName, className)
            (intentData.get("action") as? String)?.run { intent.setAction(this) }

            // 接頭辞(extra_)のついたキーの値を Intent の extra としてセット
            intentData.entries.forEach {
                // Only prefixed keys become extras, for example "extra_userId" is put under
                // "userId". All other keys are ignored.
                if(it.key.startsWith("extra_")) {
                    val key = it.key.removePrefix("extra_")
                    val value = it.value
                    // Logs only the key and the value's class name, not the value itself.
                    Log.d("BBAI", "IntentBuilder putExtra: $key = ${value?.javaClass?.name}")
                    // Branch order picks the most specific putExtra overload; a String would also
                    // match CharSequence and Serializable. A null value matches no branch and
                    // falls into else.
                    when(value) {
                        is String -> intent.putExtra(key, value)
                        is Int -> intent.putExtra(key, value)
                        is Boolean -> intent.putExtra(key, value)
                        is Byte -> intent.putExtra(key, value)
                        is Char -> intent.putExtra(key, value)
                        is Short -> intent.putExtra(key, value)
                        is Float -> intent.putExtra(key, value)
                        is Long -> intent.putExtra(key, value)
                        is Double -> intent.putExtra(key, value)
                        is CharSequence -> intent.putExtra(key, value)
                        is Parcelable -> intent.putExtra(key, value)
                        is Serializable -> intent.putExtra(key, value)
                        else -> {
                            // Throwing here stops the launch before a request code is taken.
                            throw IllegalArgumentException("Unsupported extra type for key: ${it.key}")
                        }
                    }
                }
            }

            // リクエストコードの生成
            val requestCode = RequestCodeGenerator.generate()
            // リクエストコードとコールバックの対応をマップに保持
            callbackMap[requestCode] = { continuation.resume(it) }
            // コルーチンがキャンセルされた場合は、保持してあるコールバックを削除
            continuation.invokeOnCancellation { callbackMap.remove(requestCode) }
            // Intent の実行
            activity.startActivityForResult(intent, requestCode)
        }

    /**
     * Hands out request codes from 10001 to 19999 under a lock, so concurrent callers never
     * receive the same code at once. After 19999 has been returned, the next code is 10001.
     */
    object RequestCodeGenerator {
        private val nextCodeLock: ReentrantLock = ReentrantLock()
        private var nextCode: Int = MIN_INTENT_REQUEST_CODE_REVERSEINVOKE
        fun generate(): Int {
            nextCodeLock.withLock {
                val value = nextCode
                nextCode++
                if(nextCode > MAX_INTENT_REQUEST_CODE_REVERSEINVOKE) nextCode = MIN_INTENT_REQUEST_CODE_REVERSEINVOKE
                return value
            }
        }
    }

    companion object {
        const val MIN_INTENT_REQUEST_CODE_REVERSEINVOKE = 10001
        const val MAX_INTENT_REQUEST_CODE_REVERSEINVOKE = 19999
        /**
         * Shared across all instances; each entry is removed exactly once, either by
         * onActivityResult or by cancellation.
         */
        private val callbackMap: MutableMap<Int, (ActivityResult) -> Unit> = ConcurrentHashMap()
        /**
         * Must be called from the activity's result handling. Codes with no pending callback,
         * including codes from other requests, are ignored.
         */
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            callbackMap.remove(requestCode)?.let {
                it(ActivityResult(resultCode, data))
            }
        }
    }
}
