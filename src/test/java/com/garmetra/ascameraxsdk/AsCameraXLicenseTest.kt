package com.garmetra.ascameraxsdk

import android.os.Looper
import com.garmetra.ascameraxsdk.callback.AsCameraXDecodeImageCallback
import com.garmetra.aslicensesdk.AsLicenseActDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.licenseserver.LicenseServer

@RunWith(RobolectricTestRunner::class)
class AsCameraXLicenseTest {
    @Test
    fun setContextRunsTheLicenceCheckTheServerRefusesAndDecodeIsRefused() {
        val app = RuntimeEnvironment.getApplication()
        LicenseServer().use { server ->
            System.setProperty("ascamerax.license.server", server.url())
            val sdk = AsCameraX.getInstance()
            val message = runCatching { sdk.setContext(app) }.exceptionOrNull()?.message
            assertEquals("License Invalid.", message)
            // AsLicense asks the user to authenticate with the licence app
            assertEquals(AsLicenseActDialog::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

            val end = System.currentTimeMillis() + 10_000
            while (server.refusedRequests() == 0 && System.currentTimeMillis() < end) Thread.sleep(20)
            assertEquals(1, server.refusedRequests())

            var decoded = false
            sdk.setAsCameraXDecodeImageCallback(object : AsCameraXDecodeImageCallback {
                override fun receivedDecodeImage(result: AsCameraXResult?) { decoded = true }
                override fun receivedMultipleDecodeImage(results: MutableList<AsCameraXResult>?) { decoded = true }
            })
            sdk.decodeImage(ByteArray(64 * 64), 64, 64)
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(sdk.certifiedLicense)
            assertFalse(decoded)
            System.clearProperty("ascamerax.license.server")
        }
    }
}
