/*
 * Asks the user for HTTP credentials in a dialog and blocks the calling thread until that dialog
 * closes. show parses the WWW-Authenticate header for the realm, posts the dialog's construction
 * to the main looper, and then waits on a latch that the dismiss listener releases. The view fills
 * in the username from a process-wide map keyed by hostname and realm, so a repeat prompt for the
 * same pair puts focus on the password field. On confirmation the username is remembered and both
 * values go to BIZHttpConnection.updateCredentials.
 */
package jp.co.galmemex.bizsd.ui.dialog

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import jp.co.galmemex.bizsd.net.BIZHttpConnection
import jp.co.galmemex.bizsd.v1.R
import jp.co.galmemex.bizsd.v1.databinding.HttpAuthDialogBinding
import kotlin.jvm.JvmStatic

class HttpAuthorizationView(ctx:Context) : FrameLayout(ctx) {

    /**
     * Inflated without a parent; the init block below attaches it to fill this layout.
     */
    private val binding = HttpAuthDialogBinding.inflate(LayoutInflater.from(ctx))

    init {
        this.addView(this.binding.root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /**
     * Puts the hostname and port into the description text and always clears the password. Focus
     * goes to the username when nothing is remembered; for example, after "alice" was stored for
     * ("example.com", "Files"), the password field gets focus.
     */
    fun init(hostname:String?, port:Int, realm:String?){
        val usernameCandidate = getUsernameCandidate(hostname, realm)

        binding.description.text = context.getString(R.string.http_authorization_description, hostname, port)
        binding.username.setText(usernameCandidate)
        binding.password.setText("")

        if (usernameCandidate.isEmpty()){
            binding.username.requestFocus()
        } else {
            binding.password.requestFocus()
        }
    }


    companion object {

        /**
         * Shared by every instance and thread. Either part of the key may be null, but a stored
         * value never is.
         */
        var s_usernameMap = ConcurrentHashMap<Pair<String? /*hostname*/,String?/*realm*/>, String>()

        fun getUsernameCandidate(hostname:String?, realm:String?):String{
            // An empty string means no username is remembered, and init relies on that.
            return s_usernameMap[Pair(hostname,realm)] ?: ""
        }

        fun setUsernameCandidate(hostname:String?, realm:String?, userName:String?){
            // Throws on a null userName; show calls this only after confirming that
            // callbackResult[0] is non-null.
            s_usernameMap[Pair(hostname,realm)] = userName!!
        }

        @JvmStatic
        fun show(ctx:Context, hostname:String, port:Int, authHeader:String):Boolean{
            val authenticateParams = BIZHttpConnection.parseWwwAuthenticateHeaderField(authHeader)
            val method = authenticateParams.first
            // A header without a realm parameter gives "", so both the map key and the credentials
            // use an empty realm.
            val realm = authenticateParams.second.get("realm") ?: ""

            // make this method sync-style: wait until the dialog on the main thread is dismissed.
            val latch = CountDownLatch(1)
            // Slot 0 holds the username and slot 1 the password. Slot 0 stays null unless the
            // button that stores input is pressed, and that is how the result tells a cancel
            // apart.
            val callbackResult = Array<String?>(2/*size*/){null}

            // show must run off the main thread, because awaiting the latch there would stop this
            // posted block from ever running.
            Handler(ctx.mainLooper).post {
                val hav = HttpAuthorizationView(ctx)
                hav.init(hostname, port, realm)

                val builder =
                    AlertDialog.Builder(ctx).apply {
                        setTitle(R.string.http_authorization)
                        setView(hav)
                        setCancelable(false)
                        // This button is labeled with the platform OK string and is the only path
                        // that fills callbackResult.
                        setNegativeButton(android.R.string.ok, { _, _ ->
                            callbackResult[0] = hav.binding.username.text.toString()
                            callbackResult[1] = hav.binding.password.text.toString()

                            // hide s/w keyboard
                            val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(hav.binding.username.windowToken, 0)
                            imm.hideSoftInputFromWindow(hav.binding.password.windowToken, 0)
                        })
                        // Labeled cancel; it only hides the keyboard, which leaves the result
                        // null.
                        setPositiveButton(android.R.string.cancel, {_, _ ->
                            // hide s/w keyboard
                            val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(hav.binding.username.windowToken, 0)
                            imm.hideSoftInputFromWindow(hav.binding.password.windowToken, 0)
                        })
                        // Because the dialog is not cancelable, it is dismissed only through one
                        // of the two buttons, and each dismissal releases the waiting thread.
                        setOnDismissListener {
                            latch.countDown()
                        }
                    }

                builder.create().show()
            }

            // Interrupts are swallowed and the wait is retried, so show returns only after the
            // dialog has been dismissed.
            while (true){
                try {
                    latch.await()
                    break
                } catch (ignore: InterruptedException){
                    // nop
                }
            }

            // Only null counts as a cancel, so an empty username still stores credentials and
            // returns true.
            return if (callbackResult[0] == null){
                // canceled
                false
            } else {
                // authenticated
                setUsernameCandidate(hostname, realm, callbackResult[0])
                BIZHttpConnection.updateCredentials(hostname, realm, callbackResult[0], callbackResult[1])
                true
            }
        }
    }
}
