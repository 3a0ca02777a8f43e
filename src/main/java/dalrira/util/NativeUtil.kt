package dalrira.util

import android.content.Context
import java.io.File
import java.io.InputStream

/**
 * Reads for the native engine: each returns the bytes read, or null with the exception in refE.
 */
object NativeUtil {
    @JvmStatic
    fun getFileData(file: File, refE: RRef<Exception>?): ByteArray? =
        try {
            file.inputStream().use { getInputStreamData(it, refE) }
        } catch (e: Exception) {
            refE?.value = e
            null
        }

    @JvmStatic
    fun getInputStreamData(inputStream: InputStream, refE: RRef<Exception>?): ByteArray? =
        try {
            inputStream.readBytes()
        } catch (e: Exception) {
            refE?.value = e
            null
        }

    @JvmStatic
    fun getAssetData(context: Context, path: String, refE: RRef<Exception>?): ByteArray? =
        try {
            context.assets.open(path).use { getInputStreamData(it, refE) }
        } catch (e: Exception) {
            refE?.value = e
            null
        }
}
