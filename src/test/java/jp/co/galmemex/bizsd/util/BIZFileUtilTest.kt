package jp.co.galmemex.bizsd.util

import android.content.Intent
import android.os.Environment
import android.os.Process
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import dalrira.util.RRef
import java.io.File
import java.io.FileNotFoundException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.StorageVolumeBuilder

@RunWith(RobolectricTestRunner::class)
class BIZFileUtilTest {
    private val app = RuntimeEnvironment.getApplication()
    private val root: File = Environment.getExternalStorageDirectory().canonicalFile

    @Before
    fun primaryVolume() {
        val volume = StorageVolumeBuilder("primary", root, "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
            .setIsPrimary(true).setFsUuid(null).build()
        shadowOf(app.getSystemService(StorageManager::class.java)).addStorageVolume(volume)
    }

    @Test
    fun folderPathBecomesTreeUriAndBack() {
        val folder = File(root, "Docs/A").apply { mkdirs() }
        val uri = BIZFileUtil.getTreeUriFromPath(folder.path, app)!!
        assertEquals("content://com.android.externalstorage.documents/tree/primary%3ADocs%2FA/document/primary%3ADocs%2FA", uri.toString())
        assertEquals(folder.path, BIZFileUtil.getFullPathFromTreeUri(uri, app))
        // only the first folder below the volume forms the tree
        assertEquals("content://com.android.externalstorage.documents/tree/primary%3ADocs/document/primary%3ADocs%2FA",
            BIZFileUtil.getTreeUriFromPath(folder.path, 1, app).toString())
    }

    @Test
    fun folderIsPermittedOnlyUnderAGrantedTree() {
        val folder = File(root, "Docs/A").apply { mkdirs() }
        assertEquals(BIZFileUtil.SAF_NOT_PERMITTED, BIZFileUtil.isDirectoryPermitted(folder, app))
        assertEquals(BIZFileUtil.SAF_PERMIT_NOT_NEEDED, BIZFileUtil.isDirectoryPermitted(File(root, "Download/x"), app))
        assertEquals(BIZFileUtil.SAF_PERMIT_NOT_NEEDED, BIZFileUtil.isDirectoryPermitted(app.filesDir, app))

        // the tree URI the document picker hands back for "Docs"
        val granted = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Docs")
        app.contentResolver.takePersistableUriPermission(granted,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        assertEquals(BIZFileUtil.SAF_PERMITTED, BIZFileUtil.isDirectoryPermitted(folder, app))
        // without parentPermitted the grant must name the folder itself
        assertEquals(BIZFileUtil.SAF_NOT_PERMITTED, BIZFileUtil.isDirectoryPermitted(folder, app, false))
        // a sibling whose name only starts with the granted one is not covered
        assertEquals(BIZFileUtil.SAF_NOT_PERMITTED, BIZFileUtil.isDirectoryPermitted(File(root, "DocsOld").apply { mkdirs() }, app))
    }

    @Test
    fun fileDataIsReadOrTheErrorIsHandedBack() {
        val file = File(root, "Download/data.bin").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1, 2, 3)) }
        val refE = RRef<Exception>()
        assertArrayEquals(byteArrayOf(1, 2, 3), BIZFileUtil.getFileData(file, app, refE))
        assertNull(refE.value)

        assertNull(BIZFileUtil.getFileData(File(root, "Download/missing.bin"), app, refE))
        assertTrue(refE.value is FileNotFoundException)
    }
}
