/*
 * Builds the side-menu screen that lists open-source licences: a back entry that returns to the
 * version-info menu, then one entry per library. Fixed bundled licence files and entries parsed
 * from third-party metadata are merged into one list of name-to-Callable pairs. The list is sorted
 * by name, and each pair becomes an entry whose click hands its Callable to showLicenseText.
 */
package jp.co.galmemex.bizsd.ui.sidemenu.fragments

import android.os.Bundle
import java.util.concurrent.Callable
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.category
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.onClick
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.preference
import jp.co.galmemex.bizsd.ui.sidemenu.preferences.screen
import jp.co.galmemex.bizsd.v1.R

class ExternalLibrariesMenuFragment : AbstractSideMenuFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        screen {
            category(getString(R.string.menu_menu)) {
                preference(getString(R.string.menu_back)) {
                    // Back goes to the version-info menu, not the root menu, so this screen is
                    // reached from version info.
                    onClick { drawerController.switchToVersionInfoMenu() }
                }
            }

            category(getString(R.string.menu_library_list)) {
                // Each pair holds the displayed library name and a Callable<String> that supplies
                // that library's licence text.
                var licenses = mutableListOf<Pair<String, Callable<String>>>()

                // Each path is a name under OSS_License, passed with the context to
                // createLicenseTextReaderFromResource. The order of these adds does not matter
                // because the whole list is sorted below.
                licenses.add("Android 4.2.2 Source Code" to createLicenseTextReaderFromResource(context, "OSS_License/LICENSE_ANDROID_SOURCE.txt"))
                licenses.add("Expat" to createLicenseTextReaderFromResource(context, "OSS_License/LICENSE_EXPAT.txt"))
                licenses.add("iconv" to  createLicenseTextReaderFromResource(context, "OSS_License/LICENSE_ICONV.txt"))
                licenses.add("picojson" to createLicenseTextReaderFromResource(context, "OSS_License/LICENSE_PICOJSON.txt"))
                licenses.add("SQLite3MultipleCiphers" to  createLicenseTextReaderFromResource(context, "OSS_License/LICENSE_SQLite3MultipleCiphers.txt"))
                licenses.add("SQLiteCpp" to createLicenseTextReaderFromResource(context, "OSS_License/LICENSE_SQLiteCpp.txt"))
                licenses.add("Skia" to createLicenseTextReaderFromResource(context, "OSS_License/LICENSE_skia.txt"))
                licenses.add("LibTIFF" to createLicenseTextReaderFromResource(context, "OSS_License/LICENSE_libtiff.txt"))
                licenses.add("PDF.js" to createLicenseTextReaderFromResource(context, "OSS_License/LICENSE_pdfjs.txt"))
                licenses.add("spdlog" to createLicenseTextReaderFromResource(context, "OSS_License/LICENSE_spdlog.txt"))
                licenses.add("libarchive" to createLicenseTextReaderFromResource(context, "OSS_License/LICENSE_libarchive.txt"))
                licenses.add("PAL" to createLicenseTextReaderFromResource(context, "OSS_License/LICENSE_PAL.txt"))
                licenses.add("libtommath" to createLicenseTextReaderFromResource(context, "OSS_License/LICENSE_libtommath.txt"))
                licenses.add("libcurl" to createLicenseTextReaderFromResource(context, "OSS_License/LICENSE_libcurl.txt"))

                // サードパーティライセンスのメタデータをパースし、Pairリスト形式で追加
                var licenseMetaDataList = parseThirdPartyLicenseMetadata(context)
                for (item in licenseMetaDataList) {
                    // Metadata entries are appended after the fixed ones. Nothing removes
                    // duplicates, so a name that matches a fixed entry shows up as two rows.
                    licenses.add(item.first to createLicenseTextReaderFromMetadata(context, item.second))
                }

                // ライセンス一覧を名称でソート
                licenses.sortWith { p1, p2 -> String.CASE_INSENSITIVE_ORDER.compare(p1.first, p2.first)}

                // Rows follow the sorted order. Each onClick closure captures its own lib, so
                // every row passes its own Callable to showLicenseText.
                for (lib in licenses) {
                    preference(lib.first) {
                        onClick { showLicenseText(lib.second) }
                    }
                }
            }
        }
    }

}
