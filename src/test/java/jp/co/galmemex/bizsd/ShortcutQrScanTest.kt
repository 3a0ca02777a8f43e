package jp.co.galmemex.bizsd

import android.Manifest
import android.content.pm.PackageManager
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import jp.co.galmemex.bizsd.codescanner.ScannerTestSupport
import jp.co.galmemex.bizsd.codescanner.ScannerTestSupport.picture
import jp.co.galmemex.bizsd.codescanner.ScannerTestSupport.runUntil
import jp.co.galmemex.bizsd.v1.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.camera.FileCameraDevice

/** The shortcut dialog's QR button fills the URL from a scanned code. */
@RunWith(RobolectricTestRunner::class)
class ShortcutQrScanTest {
    @After
    fun tearDown() = ScannerTestSupport.shutDownCamera()

    private fun openDialog(): Pair<ShortcutActivity, AlertDialog> {
        val activity = Robolectric.buildActivity(ShortcutActivity::class.java).setup().get()
        return Pair(activity, ShadowDialog.getLatestDialog() as AlertDialog)
    }

    @Test
    fun scannedCodeLandsInTheUrlField() {
        FileCameraDevice.image = picture("https://apps.example/scanned.crs")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val (_, dialog) = openDialog()
        val url = dialog.findViewById<EditText>(R.id.shortcut_url)!!

        dialog.findViewById<Button>(R.id.btnQr)!!.performClick()
        assertTrue(runUntil { url.text.toString() == "https://apps.example/scanned.crs" })
    }

    @Test
    fun deniedCameraPermissionShowsTheMessage() {
        val (activity, dialog) = openDialog()
        dialog.findViewById<Button>(R.id.btnQr)!!.performClick()
        runUntil(200) { false }
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        runUntil(200) { false }
        assertEquals(activity.getString(R.string.SHORTCUT_ACTIVITY_URL_QR_PERMISSION_ERROR), ShadowToast.getTextOfLatestToast())
    }
}
