package jp.co.galmemex.bizsd.interop

import androidx.appcompat.app.AppCompatActivity
import dalrira.NativeFunctor
import libcrs.ShadowNativeFunctor
import jp.co.galmemex.bizsd.service.AsCameraXServiceApp
import jp.co.galmemex.bizsd.service.AsCameraXServiceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class BIZAsCameraXServiceManagerInteropTest {
    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun connectBindsTheServiceAppAndReportsItsRefusalWithinTheWait() {
        AsCameraXServiceApp.install()
        val interop = BIZAsCameraXServiceManagerInterop.create()
        val activity = activity()
        val start = System.currentTimeMillis()
        interop.connectServiceApp(activity)

        assertTrue(System.currentTimeMillis() - start < 3000)
        assertEquals(AsCameraXServiceManager.STATUS_NOT_ACTIVATED, interop.getActivateStatus())
        assertFalse(interop.isConnected())
        assertFalse(interop.isActivated())
        assertFalse(interop.isCertified())
    }

    @Test
    fun withoutTheServiceAppConnectReportsNotInstalled() {
        AsCameraXServiceApp.absent()
        val interop = BIZAsCameraXServiceManagerInterop.create()
        interop.connectServiceApp(activity())

        assertEquals(AsCameraXServiceManager.STATUS_NOT_INSTALLED, interop.getActivateStatus())
        // nothing was bound, so disconnect leaves the status as it is
        interop.disconnectServiceApp()
        assertEquals(AsCameraXServiceManager.STATUS_NOT_INSTALLED, interop.getActivateStatus())
    }

    @Test
    fun certifiedTypeAnsweredByTheServiceAppReachesTheEnginesFunctor() {
        AsCameraXServiceApp.install()
        val interop = BIZAsCameraXServiceManagerInterop.create()
        val functor = NativeFunctor(1L)
        interop.setCertifiedCallback(dalrira.impl.jp.co.opst.bizsd.interop.AsCameraXCertifiedCallbackInterop(functor))
        interop.connectServiceApp(activity())
        // the certification request the manager sends once activated; the service app refuses it
        AsCameraXServiceManager.getInstance()!!.service!!.requestCertifiedLicense()

        assertEquals(listOf<Any?>(AsCameraXServiceManager.CERTIFIED_TYPE_NOT_EXIST),
            Shadow.extract<ShadowNativeFunctor>(functor).invocations.single().toList())
        assertFalse(interop.isCertified())
    }
}
