/*
 * Converts filesystem paths on shared storage volumes into SAF tree and document URIs and back,
 * decides whether a file needs a persisted SAF grant, and reads file data either directly or
 * through a ContentResolver. StorageManager volumes are matched by directory prefix, and each is
 * identified as "primary" or by its uuid. isDirectoryPermitted builds URIs for a path and compares
 * them with the app's persisted URI permissions. getFileData and BIZFile use that result to choose
 * between a direct read and a content read. getPermittedTreeUriFromPath goes the other way: it
 * turns each grant back into a path to find the one that contains the target file.
 */
package jp.co.galmemex.bizsd.util

import android.content.ContentResolver
import android.content.ContextWrapper
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import dalrira.util.NativeUtil
import dalrira.util.RRef
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

/**
 * BIZのファイルに関わるUtilライブラリ
 */
object BIZFileUtil {

    // 常にDocumentsUIを開く．(権限不正の場合は0)
    const val SAF_NOT_PERMITTED = 0

    // 可能ならそのURIで接続
    const val SAF_PERMITTED = 1

    // SAF不要
    const val SAF_PERMIT_NOT_NEEDED = 2

    /**
     * Volume id that the external storage provider uses in document ids for the primary volume, in
     * place of a uuid.
     */
    private const val PRIMARY_VOLUME_NAME = "primary"
    private const val DOCUMENT_TREE_AUTHORITY = "com.android.externalstorage.documents"
    /**
     * Prefix that is cut from built document URIs, so that the remaining "/document/..." part can
     * be appended to a tree URI string.
     */
    private const val CONTENT_URL_BEGIN = "content://$DOCUMENT_TREE_AUTHORITY"

    /**
     * SAFのURIからパスを取得する
     * @param treeUri SAFのURI
     * @param context Contextクラスを継承したAPの自作クラス
     * @return uriに含まれるパス 形式：/root/foo/bar
     */
    fun getFullPathFromTreeUri(treeUri: Uri?, context: ContextWrapper): String? {
        // A null URI gives null, but an unknown volume gives File.separator, so callers can tell
        // the two cases apart.
        if (treeUri == null) return null
        var volumePath = getVolumePath(getVolumeIdFromTreeUri(treeUri), context)
        if (volumePath == null) {
            return File.separator
        }
        // The trailing separator is dropped from both halves so the join below adds exactly one,
        // e.g. "/storage/emulated/0/" and "Docs/" become "/storage/emulated/0/Docs".
        if (volumePath.endsWith(File.separator)) volumePath =
                volumePath!!.substring(0, volumePath!!.length - 1)
        // Unlike getDocumentRootPathFromTreeUri, this resolves the document part through
        // findDocumentPath when the URI points at a document, so a tree+document URI yields the
        // document's own path.
        var documentPath: String? = getDocumentPathFromTreeUri(treeUri, context) ?: return null
        if (documentPath!!.endsWith(File.separator)) documentPath =
                documentPath.substring(0, documentPath!!.length - 1)
        // An empty document path, as for a tree id like "primary:", means the tree is the volume
        // root, so the volume path alone is returned.
        if (documentPath!!.length > 0) {
            if (documentPath!!.startsWith(File.separator)) {
                return volumePath + documentPath
            } else {
                return volumePath + File.separator + documentPath
            }
        } else return volumePath
    }

    /**
     * Same join as getFullPathFromTreeUri, but it always uses the tree's own document id and
     * ignores any document part, so it returns the root folder of the granted tree.
     */
    @JvmStatic
    fun getDocumentRootPathFromTreeUri(treeUri: Uri?, context: ContextWrapper): String? {
        if (treeUri == null) return null
        var volumePath = getVolumePath(getVolumeIdFromTreeUri(treeUri), context)
        if (volumePath == null) {
            return File.separator
        }
        if (volumePath.endsWith(File.separator)) volumePath = volumePath.substring(0, volumePath.length - 1)
        var documentPath: String? = getDocumentPathFromTreeUri(treeUri)
        if (documentPath == null) return null
        if (documentPath.endsWith(File.separator)) documentPath = documentPath.substring(0, documentPath.length - 1)
        if (documentPath!!.length > 0) {
            if (documentPath.startsWith(File.separator)) {
                return volumePath + documentPath
            } else {
                return volumePath + File.separator + documentPath
            }
        } else return volumePath
    }

    /**
     * uuidからストレージのパスを取得する
     */
    private fun getVolumePath(volumeId: String?, context: ContextWrapper): String? {
        try {
            // Any failure while listing volumes, including a null directory hitting the !!, is
            // swallowed and gives null.
            val mStorageManager = context.getSystemService(StorageManager::class.java)
            for (v in mStorageManager.storageVolumes) {
                // The primary volume is matched by the fixed name rather than by uuid, because its
                // document ids carry "primary".
                if (v.isPrimary && PRIMARY_VOLUME_NAME == volumeId) {
                    return v.directory!!.path
                }
                val uuid = v.uuid
                if (uuid != null) {
                    if (uuid == volumeId) {
                        return v.directory!!.path
                    }
                }
            }
        } catch (ignore: Throwable) {
        }
        return null
    }

    /**
     * URIからUUID部分を取得する
     * @param treeUri SAFのURI
     * @return UUID部分の文字列
     */
    @Suppress("NAME_SHADOWING")
    private fun getVolumeIdFromTreeUri(treeUri: Uri): String? {
        try {
            // The tree document id has the form "volumeId:relative/path", so the part before the
            // first ':' is the volume id.
            val docId = DocumentsContract.getTreeDocumentId(treeUri)!!
            val split = docId.split(":")
            return if (split.isNotEmpty()) {
                split[0]
            } else null
        } catch (ignore: Throwable) {
        }
        return null
    }

    /**
     * uriからパスを取得する
     * @param treeUri SAFのURI
     * @return treeUriに含まれるパス
     */
    private fun getDocumentPathFromTreeUri(treeUri: Uri, context: ContextWrapper): String? {
        val resolver = context.contentResolver
        // Document URIs are resolved through the provider with findDocumentPath. Tree-only URIs
        // are parsed locally. Anything else gives null.
        return if (DocumentsContract.isDocumentUri(context, treeUri)) {
            DocumentsContract.getDocumentId(treeUri)
            try {
                val path = DocumentsContract.findDocumentPath(resolver, treeUri)!!
                val pathList = path.path
                // The last element of the resolved path is the target document's id. Only the text
                // after its first ':' is kept, so "primary:Docs/a" gives "Docs/a".
                val split = pathList[pathList.size - 1]!!.split(":")
                if (split.size > 1) return split[1] else null
            } catch (ignore: FileNotFoundException) {
                return null
            }
        } else if (DocumentsContract.isTreeUri(treeUri)) {
            getDocumentPathFromTreeUri(treeUri)
        } else null
    }

    /**
     * uriからパスを取得する
     * @param treeUri SAFのURI
     * @return uriに含まれるパス
     */
    @Suppress("NAME_SHADOWING")
    private fun getDocumentPathFromTreeUri(treeUri: Uri): String? {
        val docId = DocumentsContract.getTreeDocumentId(treeUri)!!
        val split = docId.split(":")
        // A tree id without ':' is treated as the volume root and gives File.separator.
        return if (split.size >= 2) split[1] else File.separator
    }

    /**
     * ファイルパスからSAF権限を要求する  URLはTree全体を選択する
     * @param folderPath フォルダパス
     * @return Uri Tree対象 ない場合はnull
     */
    @JvmStatic
    fun getTreeUriFromPath(folderPath: String?, context: ContextWrapper): Uri? {
        // The path is canonicalised first so that symlinks and ".." segments match the volume
        // directories. An IOException there gives null.
        if (folderPath == null) return null
        val path: String
        path = try {
            File(folderPath).canonicalPath!!
        } catch (e: IOException) {
            return null
        }
        val uuid = getVolumeIdFromPath(path, context) ?: return null
        val split = path.split(File.pathSeparator)
        val treeUri = DocumentsContract.buildTreeDocumentUri(DOCUMENT_TREE_AUTHORITY, uuid) ?: return null
        // The returned URI is the tree for the file's folder plus a document part for the full
        // path (depth -1 in getTreeDocumentPathFromPath).
        return getTreeDocumentPathFromPath(path, context)
    }

    /**
     * ファイルパスからSAF権限を要求する  フォルダについて相対階層のTreeURIを取得する
     *  例: /A, /A/B, /A/B/C ... ファイルパス直指定を鑑み，ファイル名部分は階層としてカウントしない
     * @param folderPath フォルダパス
     * @param hierarchy ディレクトリ階層（パスのフォルダセパレータの数）
     * @return Uri Tree対象 ない場合はnull
     */
    @JvmStatic
    fun getTreeUriFromPath(folderPath: String?, hierarchy: Int, context: ContextWrapper): Uri? {
        // Same as the overload above, but the tree part is cut to the first hierarchy folders
        // below the volume root.
        if (folderPath == null) return null
        val path: String
        path = try {
            File(folderPath).canonicalPath!!
        } catch (e: IOException) {
            return null
        }
        val uuid = getVolumeIdFromPath(path, context) ?: return null
        val split = path.split(File.pathSeparator)
        val treeUri = DocumentsContract.buildTreeDocumentUri(DOCUMENT_TREE_AUTHORITY, uuid) ?: return null
        return getTreeDocumentPathFromPath(path, hierarchy, context)
    }

    /**
     * ファイルパスからSAF権限を要求する  Treeから入ってTree → Contentを取得する
     * @param folderPath フォルダパス
     * @return Uri Content対象 ない場合はnull
     */
    private fun getContentUriFromPath(folderPath: String, context: ContextWrapper): Uri? {
        val path: String
        path = try {
            File(folderPath).canonicalPath!!
        } catch (e: IOException) {
            return null
        }
        val uuid = getVolumeIdFromPath(path, context) ?: return null
        val split = path.split(File.pathSeparator)

        val treeUri = DocumentsContract.buildTreeDocumentUri(DOCUMENT_TREE_AUTHORITY, uuid) ?: return null
        // The result is a plain tree URI over the full relative path, with no document part, as
        // built by getContentPathFromPath.
        return getContentPathFromPath(path, context)
    }

    /**
     * ファイルパスからuuid(ストレージのルート)を取得する
     * @param path ファイルパス
     * @return uuid不明な場合はnull
     */
    private fun getVolumeIdFromPath(path: String, context: ContextWrapper): String? {
        try {
            val mStorageManager = context.getSystemService(StorageManager::class.java)
            // The first volume whose directory is a prefix of the path wins. A non-primary volume
            // without a uuid is skipped, and the loop goes on to the next one.
            for (v in mStorageManager.storageVolumes) {
                if (path.startsWith(v.directory!!.path)) {
                    if (v.isPrimary) return PRIMARY_VOLUME_NAME
                    val uuid = v.uuid
                    if (uuid != null) {
                        return uuid
                    }
                }
            }
        } catch (ignore: Throwable) {
        }
        return null
    }

    /**
     * ファイルパスからuriを取得する
     * @param path ファイルパス
     * @return Uri TreeUri対象 ない場合はnull
     */
    private fun getTreeDocumentPathFromPath(path: String, context: ContextWrapper): Uri? {
        // A depth of -1 means the tree covers the whole folder part of the path.
        return getTreeDocumentPathFromPath(path, -1, context)
    }

    // depthが0以上の場合，Tree部分はボリューム直下からdepth階層分のフォルダまでとする
    private fun getTreeDocumentPathFromPath(path: String, depth: Int, context: ContextWrapper): Uri? {
        try {
            val mStorageManager = context.getSystemService(StorageManager::class.java)
            for (v in mStorageManager.storageVolumes) {
                if (!path.startsWith(v.directory!!.path)) continue
                // The primary volume may report no uuid, so "primary" stands in for it there. For
                // a non-primary volume without a uuid, the method returns null at once.
                val uuid = v.uuid ?: (if (v.isPrimary) PRIMARY_VOLUME_NAME else null) ?: return null
                // The "+ 1" skips the separator after the volume root. A path equal to the root
                // throws here and ends in null through the catch.
                val removeRootPath = path.substring(v.directory!!.path.length + 1)
                // For an existing file, the name is dropped so the tree covers its folder. E.g.
                // "Docs/a/b.txt" gives "Docs/a", and "b.txt" at the root gives "".
                val pathForSuffix = if (File(path).exists() && File(path).isFile) removeRootPath.substring(0, removeRootPath.lastIndexOf('/').coerceAtLeast(0)) else removeRootPath
                // With depth 1, "Docs/a" gives "Docs". Any exception in the loop, including
                // indexing past the last segment, ends in null.
                val removeFilePath = if (depth >= 0) {
                    if (pathForSuffix.length < depth) return null
                    var output = ""
                    val split = pathForSuffix.split("/")
                    for (i in 0 until depth) {
                        output += split[i]
                        if (i < depth - 1) output += "/"
                    }
                    output
                } else pathForSuffix
                // Given /storage/emulated/0/Docs/a/b.txt, the tree part becomes
                // ".../tree/primary%3ADocs%2Fa" and the document part
                // ".../document/primary%3ADocs%2Fa%2Fb.txt". The two are joined into one
                // tree+document URI.
                val treeUri = DocumentsContract.buildTreeDocumentUri(DOCUMENT_TREE_AUTHORITY, "$uuid:$removeFilePath")
                var documentUri = DocumentsContract.buildDocumentUri(DOCUMENT_TREE_AUTHORITY, "$uuid:$removeRootPath").toString()
                documentUri = documentUri.substring(CONTENT_URL_BEGIN.length)
                return Uri.parse(treeUri.toString() + documentUri)
            }
        } catch (e: Throwable) {
        }
        return null
    }

    /**
     * ファイルパスからuriを取得する
     * @param path ファイルパス
     * @return Uri Content対象 ない場合はnull
     */
    private fun getContentPathFromPath(path: String, context: ContextWrapper): Uri? {
        var documetnPath = ""
        try {
            val mStorageManager = context.getSystemService(StorageManager::class.java)
            for (v in mStorageManager.storageVolumes) {
                if (!path.startsWith(v.directory!!.path)) continue
                val uuid = v.uuid ?: (if (v.isPrimary) PRIMARY_VOLUME_NAME else null) ?: return null
                documetnPath = path.substring(v.directory!!.path.length + 1)
                // The relative path is taken after the root plus its separator, so a path equal to
                // a volume root ends in the catch and gives null.
                return DocumentsContract.buildTreeDocumentUri(DOCUMENT_TREE_AUTHORITY, "$uuid:$documetnPath")
            }
        } catch (e: Throwable) {
        }
        return null
    }

    /**
     * ファイルにSAF権限が必要か調べる
     * @param file ファイル
     * @param context アプリケーションコンテキスト
     * @return 結果
     *         SAF_NOT_PERMITTED: <使用不可>常にDocumentsUIを開く．(権限不正の場合は0)
     *         SAF_PERMITTED: <使用可能>可能ならそのURIで接続
     *         SAF_PERMIT_NOT_NEEDED: <許可状態不要>SAF不要
     */
    @JvmStatic
    fun isDirectoryPermitted(file: File, context: ContextWrapper, parentPermitted: Boolean = true): Int {
        // AndroidのSDKが30以上の場合，外部アプリはのSAF権限が必要．直指定は出来ない．
        if (Build.VERSION.SDK_INT < 30) {
            // Below API 30, direct file access is used without SAF.
            return SAF_PERMIT_NOT_NEEDED
        }
        var fileCanonicalPath: String
        try {
            fileCanonicalPath = file.canonicalPath!!
        } catch (e: IOException) {
            fileCanonicalPath = file.absolutePath!!
        }
        // 特権領域は権限不要
        val specialPaths = arrayOf(Environment.getExternalStorageDirectory().absolutePath, "/")
        // Each file inside the external storage root's Android and Download folders counts as not
        // needing SAF, and so does the root itself. So does any ancestor of the root (startsWith
        // in reverse), e.g. "/storage" for "/storage/emulated/0".
        for (path in specialPaths) {
            if (fileCanonicalPath == path) return SAF_PERMIT_NOT_NEEDED
            if (path.startsWith(fileCanonicalPath)) return SAF_PERMIT_NOT_NEEDED
            if (fileCanonicalPath == "$path/Android") return SAF_PERMIT_NOT_NEEDED
            if (fileCanonicalPath.startsWith(path + "/Android/")) return SAF_PERMIT_NOT_NEEDED
            if (fileCanonicalPath == "$path/Download") return SAF_PERMIT_NOT_NEEDED
            if (fileCanonicalPath.startsWith(path + "/Download/")) return SAF_PERMIT_NOT_NEEDED
        }
        // アプリ内ストレージの場合SAF権限不要
        var filesDirPath: String
        try {
            filesDirPath = context.filesDir.canonicalPath!!
        } catch (e: IOException) {
            filesDirPath = context.filesDir.absolutePath!!
        }
        // Files under the app's own filesDir are always read directly.
        if (fileCanonicalPath.startsWith(filesDirPath)) {
            return SAF_PERMIT_NOT_NEEDED
        }

        // file path から tree uri のパス部を生成
        // Android 11 からの仕様でパス本体へのアクセスにAndroid Storage access Framework(SAF)の権限が必要．
        // content uri を生成
        val contentResolver = context.contentResolver
        // ファイルからtree uri を生成する
        val pathUriStr = (getTreeUriFromPath(fileCanonicalPath, context) ?: return SAF_NOT_PERMITTED).toString()
        // If either URI cannot be built, e.g. the path lies on no known volume, the file is
        // reported as not permitted.
        val contentUriStr = (getContentUriFromPath(fileCanonicalPath, context) ?: return SAF_NOT_PERMITTED).toString()
        // Only grants that have both read and write permission count, and the first matching grant
        // wins.
        for (p in contentResolver.persistedUriPermissions) {
            val uriStr = p.uri.toString()
            // In parent mode, a grant on any ancestor folder matches. E.g. the grant
            // ".../tree/primary%3ADocs" covers ".../tree/primary%3ADocs%2Fa/document/...", because
            // "%2F" follows the prefix. The grant ".../tree/primary%3ADo" does not cover it,
            // because 'c' follows.
            if (parentPermitted && pathUriStr.startsWith(uriStr)) {//親のURIが一致しているかはゆるい
                if (isIncludedUri(uriStr, pathUriStr) && p.isReadPermission && p.isWritePermission) {
                    return SAF_PERMITTED
                }
            }
            if (parentPermitted && contentUriStr.startsWith(uriStr)) {//親のURIが一致しているかはゆるい
                if (isIncludedUri(uriStr, contentUriStr) && p.isReadPermission && p.isWritePermission) {
                    return SAF_PERMITTED
                }
            }
            // Without parentPermitted, the grant must equal the URI apart from a single trailing
            // '/' or "%2F".
            if (!parentPermitted && pathUriStr.startsWith(uriStr)) {
                if (isUriMatched(uriStr, pathUriStr) && p.isReadPermission && p.isWritePermission) {
                    return SAF_PERMITTED
                }
            }
            if (!parentPermitted && contentUriStr.startsWith(uriStr)) {
                if (isUriMatched(uriStr, contentUriStr) && p.isReadPermission && p.isWritePermission) {
                    return SAF_PERMITTED
                }
            }
        }
        return SAF_NOT_PERMITTED
    }

    /**
     * Java-callable form that checks with parent grants allowed.
     */
    @JvmStatic
    fun isDirectoryPermitted(file: File, context: ContextWrapper): Int {
        return isDirectoryPermitted(file, context, true)
    }

    /**
     * Precondition: pathUriStr starts with uriStr. It is then inside uriStr's tree only if the two
     * are equal or the next character is '/', or the next three are an encoded "%2F".
     */
    private fun isIncludedUri(uriStr: String, pathUriStr: String): Boolean {
        if (uriStr == pathUriStr) {
            return true
        }
        // When the strings are not equal, the caller's startsWith check guarantees pathUriStr is
        // longer, so this index is in range.
        if (pathUriStr[uriStr.length] == '/') {
            return true
        }
        if (pathUriStr.length > uriStr.length + 2) {
            if (pathUriStr.substring(uriStr.length, uriStr.length + 3) == "%2F") {
                return true
            }
        }
        return false
    }

    /**
     * True only for an exact match or one that differs by just a trailing '/' or "%2F"; deeper
     * paths are rejected.
     */
    private fun isUriMatched(uriStr: String, pathUriStr: String): Boolean {
        if (uriStr == pathUriStr) {
            return true
        }
        if (pathUriStr.length == uriStr.length + 1 && pathUriStr[uriStr.length] == '/') {
            return true
        }
        if (pathUriStr.length == uriStr.length + 3) {
            if (pathUriStr.substring(uriStr.length, uriStr.length + 3) == "%2F") {
                return true
            }
        }
        return false
    }

    /**
     * 取り外し可能なストレージのtree URLを得る
     * @return 取り外し可能なストレージのtree URL
     *         現状は最初に発見したものだけ返す
     *         見つからない場合はnull
     */
    @JvmStatic
    fun getRemovableStorageUrl(context: ContextWrapper): Uri? {
        val mStorageManager = context.getSystemService(StorageManager::class.java)
        // Only the first removable volume that has a uuid is used.
        for (v in mStorageManager.storageVolumes) {
            if (v.isRemovable) {
                val uuid = v.uuid
                if (uuid == null) {
                    continue
                }
                // This is a document URI, not a tree URI, for the volume root "uuid:", with ':'
                // encoded as %3A.
                return Uri.parse("content://com.android.externalstorage.documents/document/$uuid%3A")
            }
        }
        return null
    }

    /**
     * ファイルデータ getInputStreamData をラップしたもの
     * @param file ファイル
     * @return ファイルデータ
     */
    fun getFileData(file: File, context: ContextWrapper, refE: RRef<Exception>?): ByteArray? {
        // SAF権限の有無をチェック
        if (isDirectoryPermitted(file, context) == SAF_PERMIT_NOT_NEEDED) {
            // When no grant is needed, the file is read by path without going through the
            // ContentResolver.
            return NativeUtil.getFileData(file, refE)
        }
        // SDカードのアクセス権取得済みの場合の処理
        val filePath = file.absolutePath
        // Files that need a grant are opened through the first persisted grant whose folder
        // contains them. If no grant contains the file, the result is null.
        val uri = getPermittedTreeUriFromPath(filePath, context) ?: return null
        val contentResolver: ContentResolver = context.contentResolver
        try {
            // The stream is closed by use. A null stream from the resolver throws on the !!, and
            // like any other exception it is stored in refE and gives null.
            contentResolver.openInputStream(uri)!!.use { inputStream -> return NativeUtil.getInputStreamData(inputStream, refE) }
        } catch (e: Exception) {
            if (refE != null) {
                refE.value = e
            }
            return null
        }
    }

    /**
     * 正しい接続権限の取得
     * @param path 取得ファイルパス
     * @param context
     * @return 接続権限を持っているものtree uri
     */
    @JvmStatic
    fun getPermittedTreeUriFromPath(path: String, context: ContextWrapper): Uri? {
        // The result is the URI string of a persisted grant, followed by a
        // "/document/volumeId:relative" part, so the resolver opens the file through that grant.
        val contentRevoler: ContentResolver = context.contentResolver
        val targetPath = try {
            File(path).canonicalPath!!
        } catch (iOException: IOException) {
            return null
        }
        // ストレージのルートからの相対パス
        var documentPath = ""
        var volumeId = PRIMARY_VOLUME_NAME
        val mStorageManager = context.getSystemService(StorageManager::class.java)
        // If no volume contains the path, the defaults stay "primary" and "". A non-primary volume
        // without a uuid also falls back to "primary".
        for (v in mStorageManager.storageVolumes) {
            if (targetPath.startsWith(v.directory!!.path)) {
                documentPath = targetPath.substring(v.directory!!.path.length + 1)
                volumeId = if (v.isPrimary) PRIMARY_VOLUME_NAME else v.uuid ?: PRIMARY_VOLUME_NAME
                break
            }
        }
        val permissions = contentRevoler.persistedUriPermissions
        // アクセス権取得済みのUriのリストから、対象のものをないないか確認
        for (detail in permissions) {
            val uri = detail.uri
            val uriStr = uri.toString()
            // Each grant is turned back into a filesystem path so that it can be compared with the
            // canonical target path.
            val fullPath = getFullPathFromTreeUri(uri, context)!!

            // tree uriがfilePathに対応するものかの確認(親ファイルか否か)
            if (targetPath.startsWith(fullPath) == false) continue
            // The boundary check stops "/storage/emulated/0/Doc" from matching
            // "/storage/emulated/0/Docs/a". The read and write flags of the grant are not checked
            // here.
            if (isIncludedUri(fullPath, targetPath) == false) continue
            // 存在していたら対象ファイルのcontent pathを生成
            // document uriから"content://<authority>"を除いた部分
            val contentUriStr = DocumentsContract.buildDocumentUri(BIZFileUtil.DOCUMENT_TREE_AUTHORITY, volumeId + ":" + documentPath).toString().substring(BIZFileUtil.CONTENT_URL_BEGIN.length)
            // Uriにしたうえで返す
            return Uri.parse(uriStr + contentUriStr)
        }
        return null
    }

    /**
     * Read-only file handle that reads through the SAF content stream on API 30 and later when the
     * file needs a grant, and through a FileInputStream otherwise. Streams are opened lazily on
     * the first read and stay open across reads until releaseStream.
     */
    class BIZFile @Throws(IOException::class) constructor(path: String, private val mode: Int, private var context: ContextWrapper) {
        private val file: File
        private val treeUri: Uri?
        private var fileInputStream: FileInputStream? = null
        /**
         * The content stream is only opened when treeUri is set. The FileInputStream is used when
         * treeUri is null or the resolver returned no stream.
         */
        private var contentInputStream: InputStream? = null
        /**
         * ファイルが存在するか確認する
         * @return 指定したパスにファイルが存在する: true, 指定したパスにファイルが存在しない: false
         * @exception SecurityException セキュリティーマネージャが存在し、そのcheckRead メソッドがこのアブストラクトパス名に対する読み込みアクセスを拒否する
         */
        fun exists(): Boolean {
            return file.exists()
        }

        /**
         * ファイルの大きさを取得する
         * @return ファイルの大きさをバイト数で表した値
         *         指定したパスではファイルやディレクトリが存在しない場合、もしくは入出力エラーが発生した場合は0が得られる
         * @exception SecurityException セキュリティーマネージャが存在し、そのcheckRead メソッドがこのアブストラクトパス名に対する読み込みアクセスを拒否する
         */
        fun length(): Long {
            return file.length()
        }

        @Throws(IOException::class)
        fun read(data: ByteArray): Int {
            // Only OPEN_READ is accepted here, and the constructor rejects every other mode.
            if (mode != BIZFile.Companion.OPEN_READ) {
                throw IOException("")
            }
            // The content stream is opened once and reused, so successive calls continue from
            // where the last read stopped and return -1 at the end.
            if (this.treeUri != null) {
                if (this.contentInputStream == null) {
                    val contentResolver = context.contentResolver
                    this.contentInputStream = contentResolver.openInputStream(this.treeUri)
                }
                if (this.contentInputStream != null) {
                    return this.contentInputStream!!.read(data)
                }
            }
            // This is the fallback for direct access, and also for a content stream that could not
            // be opened.
            if (this.fileInputStream == null) {
                this.fileInputStream = FileInputStream(file)
            }
            return this.fileInputStream!!.read(data)
        }
        /**
         * Close errors are ignored. After a successful close the field is cleared, so the next
         * read opens a new stream from the start of the file.
         */
        fun releaseStream() {
            try {
                this.fileInputStream?.close()
                this.fileInputStream = null
            } catch (e: IOException){

            }
            try {
                this.contentInputStream?.close()
                this.contentInputStream = null
            } catch (e: IOException){

            }
        }

        companion object {
            const val OPEN_READ = 0
            const val OPEN_WRITE = 1
        }

        /**
         * ファイルまたはディレクトリの抽象パスを表し、ファイル I/O 操作のインタフェイス機能を提供する
         * @param path パス
         * @param mode ファイルアクセスモード BIZFile.OPEN_READ or BIZFile.OPEN_WRITE
         * @exception IOException
         * @SecurityException セキュリティーマネージャが存在し、そのcheckRead メソッドがこのアブストラクトパス名に対する読み込みアクセスを拒否する
         * @NullPointerException pathname 引数がnull の場合
         */
        init {
            file = File(path)
            // Constructing with any mode other than OPEN_READ throws before any URI lookup is
            // done.
            if (mode != BIZFile.Companion.OPEN_READ) {
                throw IOException("BIZFile:Support Only Read Mode")
            }
            // On API 30 and later, any result other than "not needed", including
            // SAF_NOT_PERMITTED, sets treeUri. treeUri is then the path's tree+document URI, or
            // null if that URI cannot be built.
            treeUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                    BIZFileUtil.isDirectoryPermitted(file, context) != BIZFileUtil.SAF_PERMIT_NOT_NEEDED) {
                //Android10以下,App領域の場合は直読み、それ以外はContentを介して読み込み
                BIZFileUtil.getTreeUriFromPath(path, context)
            } else {
                null
            }
        }
    }
}
