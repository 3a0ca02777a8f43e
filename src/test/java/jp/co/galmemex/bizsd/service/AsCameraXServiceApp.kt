package jp.co.galmemex.bizsd.service

import android.content.ComponentName
import com.accenture.biz.util.externalservice.ascamerax.AsCameraXBoundService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Installs the AsCameraX service app stand-in under its component name, or leaves it absent. */
object AsCameraXServiceApp {
    private const val PACKAGE = "com.accenture.biz.util.externalservice.ascamerax"
    val component = ComponentName(PACKAGE, "$PACKAGE.AsCameraXBoundService")

    fun install(): AsCameraXBoundService {
        val service = Robolectric.setupService(AsCameraXBoundService::class.java)
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(component, service.onBind(null))
        return service
    }

    /** As on a device without the app: binding fails. */
    fun absent() = shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(component)
}
