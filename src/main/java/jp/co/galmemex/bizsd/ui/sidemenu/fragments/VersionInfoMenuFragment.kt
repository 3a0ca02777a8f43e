package jp.co.galmemex.bizsd.ui.sidemenu.fragments

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.widget.Toast

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import jp.co.galmemex.bizsd.interop.BIZExecuteEngineContainerInterop
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.category
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.onClick
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.preference
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.screen
import jp.co.galmemex.bizsd.util.ProductFlavor
import jp.co.galmemex.bizsd.v1.R

/**
 * バージョン情報
 */
class VersionInfoMenuFragment: AbstractSideMenuFragment() {

    /**
     * Builds the version screen. All values are read once when the screen is built and are not
     * refreshed while it stays open.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

        screen {

            val packageVersionName = BIZExecuteEngineContainerInterop.getPackageVersionName()
            val crsEngineVersionName = BIZExecuteEngineContainerInterop.getCrsEngineVersionName()
            val crsApiVersion = BIZExecuteEngineContainerInterop.getCrsApiVersion()
            val packageVersionCode = BIZExecuteEngineContainerInterop.getPackageVersionCode()
            // Read once here so that the Device ID row's click handler shows the same value as its
            // summary.
            val deviceId = mainActivity.execContainer.ctx.deviceID

            category(getString(R.string.menu_menu)) {
                preference(getString(R.string.menu_back)) {
                    onClick { drawerController.switchToRootMenu() }
                }
            }

            category(getString(R.string.menu_version)) {

                preference(getString(R.string.app_name_full)) {
                    summary = packageVersionName
                }

                preference("CRS Engine") {
                    summary = crsEngineVersionName
                }

                preference("API Version") {
                    summary = crsApiVersion.toString()
                }

                preference("Private Version") {
                    summary = packageVersionCode.toString()
                }

                preference("Data Model") {
                    // 64-bit is checked first, so a device that lists both 64-bit and 32-bit ABIs
                    // reports "64bit".
                    summary = when {
                        Build.SUPPORTED_64_BIT_ABIS.isNotEmpty() -> "64bit"
                        Build.SUPPORTED_32_BIT_ABIS.isNotEmpty() -> "32bit"
                        else -> "(unknown)"
                    }
                }

                preference("Application ID") {
                    summary = context.packageName
                }
            }

            category(getString(R.string.menu_license)) {
                preference(getString(R.string.app_name_full)) {
                    // Flavors other than SD and HT throw while the screen is being built, not when
                    // this row is clicked.
                    val callable = when(ProductFlavor.getType()) {
                        ProductFlavor.Type.SD -> createLicenseTextReaderFromResource(context, "OSS_License/LICENSE_BIZSD.txt")
                        ProductFlavor.Type.HT -> createLicenseTextReaderFromResource(context, "OSS_License/LICENSE_BIZHT.txt")
                        else -> null
                    } ?: throw IllegalStateException("Required value was null.")

                    onClick {
                        showEULAText(this, callable)
                    }
                }

                preference(getString(R.string.menu_privacy_policy)) {
                    val uri = getString(R.string.privacy_policy_url)
                    onClick {
                        startActivity(Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse(uri)
                        })
                    }
                }

                preference(getString(R.string.menu_library_list)) {
                    onClick { drawerController.switchToExternalLibrariesMenu() }
                }
            }

            category(getString(R.string.menu_systeminfo)) {

                preference("Android Version") {
                    summary = Build.VERSION.RELEASE
                }

                preference("API Level") {
                    summary = Build.VERSION.SDK_INT.toString()
                }

                preference("Platform") {
                    // The secondary ABI is appended in parentheses only when it is non-null and
                    // non-empty, e.g. "arm64-v8a(armeabi)"; otherwise only CPU_ABI is shown.
                    summary = "${Build.CPU_ABI}${if (Build.CPU_ABI2?.length?:0 > 0) "(${Build.CPU_ABI2})" else ""}"
                }

                preference("Hardware Concurrency") {
                    summary = BIZExecuteEngineContainerInterop.getHardwareConcurrency().toString()
                }

                preference("Product Name") {
                    summary = Build.PRODUCT
                }

                preference("Model Name") {
                    summary = Build.MODEL
                }

                preference("Build ID") {
                    summary = Build.ID
                }

                preference("Device ID") {
                    // The row stays hidden unless this is a developers build, but its summary and
                    // click handler are still set.
                    isVisible = isDevelopersBuild()
                    summary = deviceId
                    onClick { Toast.makeText(context, deviceId, Toast.LENGTH_SHORT).show() }
                }
            }

            category(getString(R.string.menu_externalinfo)) {

                preference("Google Play Service") {
                    // The status is checked once, when the screen is built. Opening Play Services
                    // settings later does not update this row.
                    val googlePlayServicesAble = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                    summary = when(googlePlayServicesAble) {
                        ConnectionResult.SUCCESS -> getString(R.string.menu_enabled)
                        ConnectionResult.SERVICE_MISSING -> "Error : Missing"
                        ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> "Error : Old"
                        ConnectionResult.SERVICE_DISABLED -> "Error : Disabled"
                        ConnectionResult.SERVICE_INVALID -> "Error : Invalid"
                        ConnectionResult.SERVICE_UPDATING -> "Error : Updating"
                        else -> "Error : Unknown status '$googlePlayServicesAble')"
                    }
                }
            }

            category(getString(R.string.menu_displayinfo)) {
                // getRealMetrics gives the full display size, including system bars.
                // requireActivity throws if the fragment is not attached.
                val metrics = DisplayMetrics().apply {
                    @Suppress("DEPRECATION")
                    requireActivity().windowManager.defaultDisplay.getRealMetrics(this)
                }

                preference("Density") {
                    summary = metrics.density.toString()
                }

                preference("Density DPI") {
                    val metricsDensityDpi = metrics.densityDpi
                    // Only exact bucket values get a name, e.g. 480 becomes "480(Ex-Ex-High)". An
                    // in-between value such as 420 becomes "420(Unnamed)".
                    summary = "$metricsDensityDpi(${when (metricsDensityDpi) {
                        DisplayMetrics.DENSITY_LOW -> "Low"
                        DisplayMetrics.DENSITY_MEDIUM -> "Medium"
                        DisplayMetrics.DENSITY_HIGH -> "High"
                        DisplayMetrics.DENSITY_XHIGH -> "Ex-High"
                        DisplayMetrics.DENSITY_XXHIGH -> "Ex-Ex-High"
                        DisplayMetrics.DENSITY_XXXHIGH -> "Ex-Ex-Ex-High"
                        else -> "Unnamed"
                    }})"
                }

                preference("Scaled Density") {
                    summary = metrics.scaledDensity.toString()
                }

                preference("Display Pixels") {
                    summary = "${metrics.widthPixels} x ${metrics.heightPixels}"
                }

                preference("Display DPIs") {
                    summary = "${metrics.xdpi} x ${metrics.ydpi}"
                }
            }
        }
    }

}
