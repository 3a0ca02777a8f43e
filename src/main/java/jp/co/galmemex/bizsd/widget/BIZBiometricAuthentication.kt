/*
 * Runs a strong-biometric prompt for a synchronous caller and turns its asynchronous callback into
 * an int result. canAuthenticate reports whether BIOMETRIC_STRONG is available. authenticate shows
 * the prompt on the UI thread, then blocks the calling thread until the callback stores a value in
 * a shared volatile holder.
 */
package jp.co.galmemex.bizsd.widget

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import jp.co.galmemex.bizsd.v1.R

class BIZBiometricAuthentication {

    companion object {
        const val AUTHENTICATE_SUCCEEDED = 0

        const val AUTHENTICATE_FAILED = 1

        const val AUTHENTICATE_CANCELED_BY_SYSTEM_OR_APP = 2

        const val AUTHENTICATE_TIMEOUT = 3

        /**
         * Returns BiometricManager's own status code unchanged, so callers compare it with
         * BiometricManager.BIOMETRIC_SUCCESS and similar, not with the AUTHENTICATE_ values.
         */
        @JvmStatic
        fun canAuthenticate(context: Context): Int {
            return BiometricManager.from(context).canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_STRONG
            )
        }

        /**
         * Returns only AUTHENTICATE_SUCCEEDED or AUTHENTICATE_FAILED, and an interrupt during the
         * sleep propagates as InterruptedException.
         */
        @JvmStatic
        @Throws(InterruptedException::class)
        fun authenticate(context: Context) : Int {

            // Single slot that the callback writes on the main executor and the polling loop
            // reads; @Volatile makes that write visible to the waiting thread, and null means no
            // result yet.
            val ret = object {
                @Volatile var value: Int? = null
            }
            val callback = object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    // Every error ends the wait as AUTHENTICATE_FAILED, including the user
                    // pressing the negative (cancel) button.
                    ret.value = AUTHENTICATE_FAILED
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    ret.value = AUTHENTICATE_SUCCEEDED
                }

                // A non-matching biometric leaves the prompt open for another attempt, so the
                // wait continues until success or an error.
                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                }
            }

            val mainExecutor = ContextCompat.getMainExecutor(context)

            // The cast throws ClassCastException unless context is a FragmentActivity, which
            // BiometricPrompt needs to host its fragment.
            val prompt = BiometricPrompt(context as FragmentActivity, mainExecutor, callback)

            val promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(" ")
                .setNegativeButtonText(context.getString(R.string.cancel))
                .build()
            // The prompt is started on the UI thread, while this method stays on the caller's
            // thread to poll.
            context.runOnUiThread {
                prompt.authenticate(promptInfo)
            }

            // wait until the callback reports a result
            while(ret.value == null) {
                Thread.sleep(0x01)
            }
            return ret.value!!
        }
    }
}
