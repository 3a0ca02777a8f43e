/*
 * Builds and runs a file or folder picker on an AlertDialog. Callers set title, message, filters,
 * suffix and listeners, then call create(), which inflates the layout, wires the controls and
 * shows the dialog. Navigation changes _currentDir and calls showCurrentDir, which rebuilds the
 * list from getListFiles. On Android 11 and later, that listing first tries
 * getFileListWithDocument, which walks a granted document tree, and falls back to File.listFiles.
 * Directory permission is checked through BIZFileUtil and requested from a ShortcutActivity or
 * MainActivity host that receives this selector. The result leaves through
 * OnFileSelectionListener, or through OnOverwriteConfirmListener when an existing file would be
 * overwritten.
 */
package jp.co.galmemex.bizsd.ui.dialog

import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.Environment
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.Pair
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.documentfile.provider.DocumentFile

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Collections

import jp.co.galmemex.bizsd.MainActivity
import jp.co.galmemex.bizsd.ShortcutActivity
import jp.co.galmemex.bizsd.util.BIZFileUtil
import jp.co.galmemex.bizsd.v1.R
import jp.co.galmemex.bizsd.v1.databinding.FileviewSelectorBinding

/**
 * Holds the picker's settings and, after create(), its bound views. Set every property that
 * create() reads before calling it, because create() reads them once to build the dialog.
 */
class FileSelector(private val m_context: Context) {
    /**
     * Dialog
     */
    lateinit var dialog: AlertDialog
    /**
     * Assigned only in create(), so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private set

    /**
     * 初期表示ディレクトリ
     */
    private var _currentDir = File("/")

    /**
     * When left null, create() falls back to R.string.open, the same string used by default for
     * the OK button.
     */
    var title: String? = null
    /**
     * Shown above the list only when non-empty. An empty message removes its TextView from the
     * layout in create().
     */
    var message: String = ""
        public set(value) {
            field = value
        }

    /**
     * デフォルトのファイル名
     */
    var defaultFileName: String = ""

    /**
     * 自動に付与される拡張子。「.」は不要です。
     */
    var completionSuffix: String = ""

    /**
     * 上書きの確認をする？
     */
    var isConfirmOverwrite = false

    /**
     * フィルター
     */
    private var _filter: List<Pair<String, Array<String>>>? = null

    /**
     * Reads the filter spinner's current position, so it is only usable after create() has
     * initialised binding.
     */
    val filterSelection: Int
        get() = binding.spnFilter.selectedItemPosition

    /**
     * Default filter selection
     */
    private var _filterSelection = -1

    /**
     * Is show file?<br></br>
     * If `true`, show folder(s) and related files.<br></br>
     * If `false`, show folders only.
     */
    var isShowFile = true

    /**
     * Caption for the OK button. Null keeps R.string.open.
     */
    var openText: String? = null

    /**
     * Set to the target file just before the listeners are notified on OK. Cancel resets it to
     * null.
     */
    private var selectedFile: File? = null

    /**
     * Bound in create(). showCurrentDir, getListFiles and the select handlers all read it, so none
     * of them may run before create().
     */
    private lateinit var binding: FileviewSelectorBinding

    /**
     * Used instead of the selection listener when OK targets an existing file and
     * isConfirmOverwrite is true. That path never calls onFileSelection.
     */
    var onOverwriteConfirmListener: OnOverwriteConfirmListener? = null
    /**
     * Also decides, at create() time, whether the two FileSystem shortcut entries appear, so it
     * must be set before create().
     */
    var onFileSelectionListener: OnFileSelectionListener? = null

    /**
     * Without mounted external storage, the start directory stays at the root. A later
     * setCurrentDirectory can still override either choice.
     */
    init {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            setCurrentDirectory(Environment.getExternalStorageDirectory())
        }
    }

    /**
     * Set title by resource
     */
    fun setTitle(@StringRes resId: Int) {
        // Resolved immediately, so the text comes from the context's resources at this call, not
        // at create().
        title = m_context.getString(resId)
    }

    /**
     * Set filter for selectable file(s).
     */
    fun setFilter(filter: List<Pair<String, Array<String>>>?, defaultValue: Int) {
        // Both values are read only by create() and getListFiles. defaultValue is applied in
        // create() only when it is a valid index, so -1 or an out-of-range value leaves the
        // spinner on its first entry.
        _filter = filter
        _filterSelection = defaultValue
    }

    /**
     * Set current directory.
     *
     * @param currentDirectory File「Must be directory」
     */
    fun setCurrentDirectory(currentDirectory: String) {
        // The string is wrapped in a File and then goes through the same directory check.
        setCurrentDirectory(File(currentDirectory))
    }

    /**
     * Set current directory. Ignored if it is not a directory.
     */
    fun setCurrentDirectory(currentDirectory: File) {
        // A path that does not exist or names a regular file is ignored silently, and the previous
        // directory stays in place.
        if(currentDirectory.isDirectory) {
            _currentDir = currentDirectory
        }
    }

    /**
     * Set message text by resource
     */
    fun setMessage(@StringRes resId: Int) {
        val text = m_context.getString(resId)
        this.message = text
    }

    /**
     * Create Dialog
     */
    fun create(): Boolean {
        // An anonymous subclass is needed because the AppCompat AlertDialog constructor that takes
        // only a context is protected.
        val dialog = object : AlertDialog(m_context) {}
        if (m_context is AppCompatActivity) {
            dialog.ownerActivity = m_context
        }
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Fires when the user touches outside the dialog and reports null, so the caller learns
        // that nothing was chosen. dismiss() from the buttons does not trigger this listener.
        dialog.setOnCancelListener {
            onFileSelectionListener?.onFileSelection(null)
        }
        dialog.setOnKeyListener { p1, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                // Back is consumed on key down and moves one level up through the null parent row
                // instead of cancelling. Back therefore never closes the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onShortSelect(FileSelectorRow(null))
                    return@setOnKeyListener true
                }
            }
            false
        }

        // The binding must exist before the permission block below, because showCurrentDir writes
        // into these views.
        this.binding = FileviewSelectorBinding.inflate(
            LayoutInflater.from(m_context))

        dialog.setView(binding.root)

        val tmsg: String? = title

        if (tmsg == null) {
            dialog.setTitle(R.string.open)
        } else {
            dialog.setTitle(tmsg)
        }
        this.dialog = dialog

        // Keeps the keyboard hidden on open even though the filename field can take focus.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)


        // isDirectoryPermittedが0の場合はアクセス許可を要求する
        if (m_context is ContextWrapper) {
            // A zero result from isDirectoryPermitted leads to a permission request. Other context
            // types skip the check, and unlike onShortSelect, this block runs on every Android
            // version.
            if (m_context is ShortcutActivity) {
                if (BIZFileUtil.isDirectoryPermitted(_currentDir, m_context) != 0) {
                    showCurrentDir(!isShowFile, true)
                } else {
                    // The list is not redrawn here. The host receives this selector, and the
                    // adapter set below still lists the start directory in the meantime.
                    m_context.requestDirectoryPermissionForFileSelector(_currentDir.absolutePath, this)
                }
            } else if (m_context is MainActivity) {
                if (BIZFileUtil.isDirectoryPermitted(_currentDir, m_context) == 0) {
                    // When requestDirectoryPermission returns false, the list is drawn right away.
                    // When it returns true, nothing is drawn here.
                    if (!m_context.execContainer.shell.requestDirectoryPermission(
                            _currentDir.absolutePath, this)) {

                        showCurrentDir(!isShowFile, true)
                    }
                } else {
                    showCurrentDir(!isShowFile, true)
                }
            }
        }


        // The adapter is set whichever branch ran above, so the dialog always opens with a listing
        // of _currentDir. The filter spinner has no adapter yet at this point.
        val fileSelectionAdapter = FileSelectionAdapter(m_context,
            android.R.layout.simple_list_item_1,
            getListFiles(_currentDir))


        binding.fileView.adapter = fileSelectionAdapter

        binding.fileView.setFooterDividersEnabled(true)

        binding.txtFilename.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(e: Editable) {
                // In file mode only, the OK button follows the field, and empty text disables it.
                // In folder mode, OK stays enabled whatever the field holds.
                if (isShowFile) {
                    binding.btnOK.isEnabled = e.isNotEmpty()
                }
            }
        })

        // On a tap, the null row goes up, a directory is entered and a file copies its name into
        // the filename field.
        binding.fileView!!.onItemClickListener = (AdapterView.OnItemClickListener { a, v, p, `id` ->
            val fsrow = (a as ListView).getItemAtPosition(p) as FileSelectorRow  // リストビューの項目を取得

            onShortSelect(fsrow)
        })

        // A long press differs only for directories: it copies the folder name instead of entering
        // the folder, which lets a folder be named in folder mode. Returning true consumes the
        // event.
        binding.fileView!!.onItemLongClickListener = (AdapterView.OnItemLongClickListener { a, v, p, `id` ->
            val fsrow = (a as ListView).getItemAtPosition(p) as FileSelectorRow  // リストビューの項目を取得

            onLongSelect(fsrow)

            true
        })


        binding.btnOK.setOnClickListener {
            // The name is resolved against the directory being shown, so a typed name such as
            // "sub/x" points below _currentDir.
            var selFile = File(this._currentDir, binding.txtFilename!!.text.toString())


            // ファイル名に拡張子が無い場合は補完用の拡張子を付与する
            val fn = selFile.name

            // Example: "report" with completionSuffix "txt" becomes "report.txt". "report.v2"
            // keeps its name because any dot counts as an extension, and an empty suffix turns
            // completion off.
            if (fn.indexOf('.') == -1 && completionSuffix.isNotEmpty()) {
                val path = selFile.absolutePath + "." + completionSuffix
                selFile = File(path)
            }


            selectedFile = selFile

            // 上書きの場合で、上書きの確認を表示が設定されている場合
            if (selectedFile!!.exists() && isConfirmOverwrite) {
                // Only the overwrite listener hears about this choice. The dialog is still
                // dismissed below.
                onOverwriteConfirmListener?.onOverwriteConfirm(selFile)

            } else {
                onFileSelectionListener?.onFileSelection(selFile)
            }


            // The keyboard is hidden before dismissing so that it does not stay up over the host.
            val imm = m_context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(binding.txtCurdir.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

            // Closes the dialog whichever listener was told, so the overwrite listener decides
            // after the dialog is gone.
            dialog.dismiss()
        }
        binding.btnCancel.setOnClickListener {
            selectedFile = null

            // Reported here explicitly because dismiss() does not run the cancel listener set
            // above.
            onFileSelectionListener?.onFileSelection(null)

            val imm = m_context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(binding.txtCurdir.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

            dialog.dismiss()
        }

        binding.txtCurdir.text = _currentDir.absolutePath

        // Alias for the selector, needed inside the anonymous listener where this refers to the
        // listener object.
        val builtinDir = this
        val shortcutAdapter = ArrayAdapter<String>(
            m_context, android.R.layout.simple_spinner_item)

        shortcutAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        // Position 0 is a heading, not a place. The handler below ignores it, which also absorbs
        // the selection event the spinner fires when first laid out.
        shortcutAdapter.add(m_context.getString(R.string.dir_selection_title))
        shortcutAdapter.add(m_context.getString(R.string.dir_internal_storage))

        // The two FileSystem shortcuts are offered only when a selection listener was set before
        // create().
        if (onFileSelectionListener != null) {
            shortcutAdapter.add(m_context.getString(R.string.dir_public_root))
            shortcutAdapter.add(m_context.getString(R.string.dir_private_root))
        }

        // ショートカットポイント項目の設定
        binding.spnShortcut.adapter = shortcutAdapter
        binding.spnShortcut.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {

            override fun onItemSelected(arg0: AdapterView<*>?, arg1: View?,
                                        arg2: Int, arg3: Long) {

                if (arg2 != 0) {
                    var curdir: File = File("/")
                    // Position 1 maps to the external storage root, 2 to FileSystem/root under
                    // this package's external files area and 3 to FileSystem/private_root under
                    // filesDir. These folders are not created or checked, so a missing one lists
                    // only the parent row.
                    when (arg2) {
                        1 -> curdir = Environment.getExternalStorageDirectory()
                        2 -> {
                            curdir = File(Environment.getExternalStorageDirectory(),
                                "/Android/data/${m_context.packageName}/files/FileSystem/root")
                        }
                        3 -> curdir = File("${m_context.filesDir}/FileSystem/private_root")

                    }

                    builtinDir._currentDir = curdir
                    // clearBookmark is false so the spinner keeps showing the chosen shortcut. No
                    // permission check runs on this path.
                    showCurrentDir(!isShowFile, false)
                }
            }


            override fun onNothingSelected(arg0: AdapterView<*>?) {
            }
        }


        // With no filters, both the label and the spinner are detached from the layout, and
        // getListFiles builds no patterns.
        if (_filter == null || (_filter!!.isEmpty())) {
            val parent: ViewGroup = binding.spnFilter.parent as ViewGroup
            parent.removeView(binding.tlabel)

            val parent2: ViewGroup = binding.spnFilter.parent as ViewGroup
            parent2.removeView(binding.spnFilter)

        } else {
            val filterAdapter = ArrayAdapter<String>(
                m_context, android.R.layout.simple_spinner_item)

            filterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

            val n = _filter!!.size
            for (i in 0 until n) {
                val filterInfo: Pair<String, Array<String>> = _filter!![i]
                // Only display names go into the spinner. Their positions line up with _filter,
                // and getListFiles relies on that.
                filterAdapter.add(filterInfo.first)
            }
            binding.spnFilter.adapter = filterAdapter

            binding.spnFilter.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                override fun onItemSelected(arg0: AdapterView<*>?, arg1: View?, arg2: Int, arg3: Long) {
                    // Any filter change relists the current directory. The spinner also fires this
                    // once after layout, and that call applies the initial filter.
                    showCurrentDir(
                        !isShowFile,
                        false)
                }


                override fun onNothingSelected(arg0: AdapterView<*>?) {
                }
            }
            // Negative or out-of-range defaults are ignored, and the spinner stays on entry 0.
            if (_filterSelection >= 0) {
                if (_filterSelection < _filter!!.size) {
                    binding.spnFilter.setSelection(_filterSelection)
                }
            }
        }


        // OKボタンの表示文字列設定
        if (openText != null) {
            binding.btnOK.text = openText
        } else {
            binding.btnOK.setText(R.string.open)

        }

        // ファイル名の欄のキャプション設定
        if (isShowFile) {
            binding.txtFilenameDesc.setText(R.string.filename)
        } else {
            binding.txtFilenameDesc.setText(R.string.foldername)
        }

        if (message.isNotEmpty()) {
            binding.txtMessage.text = message
        } else {
            (binding.txtMessage.parent as ViewGroup).removeView(binding.txtMessage)
        }

        // Setting the text runs the watcher above, so in file mode an empty default name leaves OK
        // disabled from the start.
        binding.txtFilename.text = SpannableStringBuilder(defaultFileName)

        dialog.show()

        // Always returns true, since no path here reports false.
        return true
    }

    /**
     * 指定ディレクトリ下のファイルリストを表示
     * @param clearFileName ファイル名欄をクリアする
     * @param clearBookmark 左下のブックマークを初期化する
     */
    fun showCurrentDir(clearFileName: Boolean, clearBookmark: Boolean) {
        // A new adapter is built on every call, which also resets the list's scroll position to
        // the top.
        val fileSelectionAdapter = FileSelectionAdapter(m_context,
            android.R.layout.simple_list_item_1, getListFiles(_currentDir))

        binding.fileView.adapter = fileSelectionAdapter

        // Callers pass !isShowFile, so in folder mode every navigation clears the typed name,
        // while in file mode the name survives across directories.
        if (clearFileName) {
            binding.txtFilename.text = SpannableStringBuilder("")
        }
        // Resetting to position 0 is harmless because the shortcut handler ignores that position.
        if (clearBookmark) {
            binding.spnShortcut.setSelection(0)
        }

        binding!!.txtCurdir!!.text = _currentDir.absolutePath
    }

    /**
     * Handles a tap or Back by moving up, entering a directory or filling in a file's name. On
     * Android 11 and later, directory moves go through the same permission branching as create().
     */
    fun onShortSelect(item: FileSelectorRow) {
        val file = item.file

        if (file == null) {
            // parentFile is null at the root, so going up from "/" stays at "/".
            _currentDir = _currentDir.parentFile ?: File("/")

            // Before Android 11, no permission check is made and the list is redrawn at once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                showCurrentDir(!isShowFile, true)
                return
            }
            if (m_context !is ContextWrapper) {
                showCurrentDir(!isShowFile, true)
                return
            }

            // Same branching as in create(): ShortcutActivity requests access when the check
            // yields zero, and MainActivity redraws unless requestDirectoryPermission returns
            // true.
            if (m_context is ShortcutActivity) {
                if (BIZFileUtil.isDirectoryPermitted(_currentDir, m_context) != 0) {
                    showCurrentDir(!isShowFile, true)
                } else {
                    m_context.requestDirectoryPermissionForFileSelector(_currentDir.absolutePath, this)
                }
            } else if (m_context is MainActivity) {
                if (BIZFileUtil.isDirectoryPermitted(_currentDir, m_context) == 0) {
                    if (!m_context.execContainer.shell.requestDirectoryPermission(
                            _currentDir.absolutePath, this)) {

                        showCurrentDir(!isShowFile, true)
                    }
                } else {
                    showCurrentDir(!isShowFile, true)
                }
            }
        } else if (file.isDirectory) {
            // _currentDir changes before the check, so even while permission is pending, later
            // listings and the path label use the new directory.
            _currentDir = file

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                showCurrentDir(!isShowFile, true)
            } else {
                if (m_context !is ContextWrapper) {
                    showCurrentDir(!isShowFile, true)
                    return
                }


                if (m_context is ShortcutActivity) {
                    if (BIZFileUtil.isDirectoryPermitted(_currentDir, m_context) != 0) {
                        showCurrentDir(!isShowFile, true)
                    } else {
                        m_context.requestDirectoryPermissionForFileSelector(_currentDir.absolutePath, this)
                    }
                } else if (m_context is MainActivity) {
                    if (BIZFileUtil.isDirectoryPermitted(_currentDir, m_context) == 0) {
                        if (!m_context.execContainer.shell.requestDirectoryPermission(
                                _currentDir.absolutePath, this)) {

                            showCurrentDir(!isShowFile, true)
                        }
                    } else {
                        showCurrentDir(!isShowFile, true)
                    }
                }
            }

        } else if (file.isFile) {
            // A file only fills the name field, and the choice takes effect when OK is pressed.
            binding!!.txtFilename!!.text =
                SpannableStringBuilder(file.name)
        }
    }

    /**
     * Behaves like onShortSelect for the parent row. On a directory or a file, it only copies the
     * name and leaves _currentDir unchanged.
     */
    fun onLongSelect(item: FileSelectorRow) {
        val file = item.file

        if (file == null) {
            _currentDir = _currentDir.parentFile ?: File("/")

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                showCurrentDir(!isShowFile, true)
                return
            }

            if (m_context !is ContextWrapper) {
                showCurrentDir(!isShowFile, true)
                return
            }
            if (m_context is ShortcutActivity) {
                if (BIZFileUtil.isDirectoryPermitted(_currentDir, m_context) != 0) {
                    showCurrentDir(!isShowFile, true)
                } else {
                    m_context.requestDirectoryPermissionForFileSelector(_currentDir.absolutePath, this)
                }
            } else if (m_context is MainActivity) {
                if (BIZFileUtil.isDirectoryPermitted(_currentDir, m_context) == 0) {
                    if (!m_context.execContainer.shell.requestDirectoryPermission(
                            _currentDir.absolutePath, this)) {

                        showCurrentDir(!isShowFile, true)
                    }
                } else {
                    showCurrentDir(!isShowFile, true)
                }
            }
        } else if (file.isDirectory) {
            binding.txtFilename!!.text =
                SpannableStringBuilder(file.name)

        } else if (file.isFile) {
            binding!!.txtFilename!!.text =
                SpannableStringBuilder(file.name)
        }
    }

    /**
     * Returns the parent row first, then directories, then files in file mode, with each group
     * sorted by name. Example with filter *.txt in file mode: b/, a.txt, A/ and c.log list as
     * parent row, A, b, a.txt.
     */
    fun getListFiles(dir: File?): ArrayList<FileSelectorRow> {

        // A null dir is listed as the root.
        val dir2 = dir ?: File("/")
        val listAry = ArrayList<FileSelectorRow>()
        val list_files = ArrayList<FileSelectorRow>()
        val list_dirs = ArrayList<FileSelectorRow>()


        var files: Array<File?>? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The document-tree listing is tried first on Android 11 and later. A null result
            // means it is not available, and the plain File listing below is used instead.
            files = getFileListWithDocument(dir2)
        }
        if (files == null) {
            files = dir2.listFiles()
        }

        // The null row stands for the parent directory and is added even when listing fails, so
        // the user can always go back up.
        listAry.add(FileSelectorRow(null))

        if (files != null) {

            //フィルター対応
            val filter: List<Pair<String, Array<String>>>? = _filter
            var filterRegexs: MutableList<Regex>? = null

            // ArrayAdapter ids equal positions, so this is the chosen filter index. An index
            // outside the filter list means no filtering.
            val selectedIndex = binding.spnFilter.selectedItemId.toInt()
            if (filter != null && selectedIndex >= 0 && selectedIndex < filter.size) {
                val pair = filter[selectedIndex]
                val wcs = pair.second  // Wildcards

                filterRegexs = ArrayList()

                for (ix in wcs.indices) {
                    val regtex = wildCard2RegularExpression(wcs[ix])
                    filterRegexs.add(regtex)
                }
            }

            // フィルターに引っかかる文字列があるか

            for (file in files) {
                // Null entries come from document items whose path could not be resolved.
                if (file == null) {
                    continue
                }
                // Directories bypass the filter, so filtering never hides navigation.
                if (file.isDirectory) {
                    list_dirs.add(FileSelectorRow(file))
                } else {
                    // フィルター対応
                    if (filterRegexs != null) {

                        // A file is kept as soon as any pattern matches its whole name. Matching
                        // is case-sensitive, so *.txt does not match NOTE.TXT.
                        for (re in filterRegexs) {
                            val ma = re.matches(file.name)
                            if (ma) {
                                list_files.add(FileSelectorRow(file))
                                break
                            }
                        }
                    } else {
                        list_files.add(FileSelectorRow(file))
                    }
                }
            }
            // The comparator orders names by String.compareTo, so uppercase names sort before
            // lowercase ones.
            Collections.sort(list_files, FileSelectorRowComparator())
            Collections.sort(list_dirs, FileSelectorRowComparator())

            listAry.addAll(list_dirs)
            // In folder mode, files are still collected and sorted but left out here.
            if (isShowFile) {
                listAry.addAll(list_files)
            }
        }
        return listAry
    }

    /**
     * ユーザーの許可を得てアプリが使用可能になったディレクトリをDocumentFile経由で取得し、
     * 指定されたディレクトリに属するファイルのリストを返します。
     * DocumentFile経由で取得できない場合はnullを返します。
     *
     * @param dir Fileのディレクトリオブジェクト。
     * @return 指定されたディレクトリに属するファイルのリスト。
     */
    fun getFileListWithDocument(dir: File): Array<File?>? {

        // ロケーションの取得（Android 11以降）
        if(m_context is AppCompatActivity) {
            val dirTargPath = dir.absolutePath

            // Only a result of 1 continues. Any other value returns null, and the caller falls
            // back to File.listFiles.
            if(BIZFileUtil.isDirectoryPermitted(dir, m_context) != 1) {
                return null
            }

            var tmpDir: File? = File(dirTargPath)
            var defaultPath: String = dirTargPath

            // The ancestor search below is bounded to paths under the external storage root.
            val defaultDir: String = Environment.getExternalStorageDirectory().absolutePath

            // 許可済みの上位ディレクトリを探す
            while(tmpDir != null && tmpDir.absolutePath.startsWith(defaultDir)) {
                // Walks upward from the target and stops at the first directory for which the
                // check with false yields 1. That directory's path selects the tree URI, and if
                // none qualifies, the target path itself is used.
                if(BIZFileUtil.isDirectoryPermitted(tmpDir, m_context, false) == 1) {
                    defaultPath = tmpDir.absolutePath
                    break
                }
                tmpDir = tmpDir.parentFile
            }
            // A path without a matching tree URI ends the document listing.
            val treeUri = BIZFileUtil.getTreeUriFromPath(defaultPath, m_context)

            if(treeUri == null) {
                return null
            }

            val df: DocumentFile? = DocumentFile.fromTreeUri(m_context, treeUri)
            var entDir = ""

            // rootPath is the file-system path of the tree's root, and the target's path below it
            // becomes entDir.
            val rootPath: String? = BIZFileUtil.getDocumentRootPathFromTreeUri(treeUri, m_context)

            try {
                val canonicalPath = File(dirTargPath).canonicalPath

                if(canonicalPath != rootPath) {
                    // Example: rootPath /storage/emulated/0/Docs and target
                    // /storage/emulated/0/Docs/a/b give entDir "a/b", dropping the separator after
                    // the root. Equal paths leave entDir empty, so the root's own children are
                    // listed.
                    entDir = canonicalPath.substring(rootPath!!.length + 1)
                }
            } catch(e: IOException) {

            }

            // An empty entDir splits into one empty segment, but the descent below is skipped in
            // that case.
            val parentDirs = entDir.split("/").toTypedArray()

            var files = df!!.listFiles()

            // 指定のパスにディレクトリが存在する場合
            if(entDir.isNotEmpty()) {
                // Descends one segment at a time: count indexes parentDirs and i scans the current
                // children. On a name match, that entry's children replace files and the scan
                // restarts at index 0 (i is set to -1, then incremented). With ["a","b"] it finds
                // a, lists it, finds b and stops with found set.
                var count = 0
                var found = false

                var i = 0
                while(i < files.size) {
                    if(parentDirs[count] == files[i].getName()) {
                        // A matching name that is a file rather than a folder makes the path
                        // unusable through the tree.
                        if(!files[i].isDirectory) {
                            return null
                        }
                        files =  files[i].listFiles()


                        if(count == parentDirs.size - 1) {
                            found = true
                            break
                        }
                        count++
                        // 下の階層の先頭から探し直す
                        i = -1
                    }
                    i++
                }
                // A missing segment ends the scan without found set, so the caller uses
                // File.listFiles instead.
                if(!found) {
                    return null
                }
            }


            // フルパスのファイルリストに変換

            val conversionFiles = arrayOfNulls<File>(files.size)

            // Each document URI is turned back into a path so the list holds ordinary File
            // objects. Unresolved entries stay null and are skipped by getListFiles.
            for(i in files.indices) {
                val fileTempPath = BIZFileUtil.getFullPathFromTreeUri(files[i].getUri(), m_context)

                if(fileTempPath != null) {
                    conversionFiles[i] = File(fileTempPath)
                } else {
                    conversionFiles[i] = null
                }
            }
            return conversionFiles
        } else {
            return null
        }
    }

    /**
     * Redraws the current directory and resets the shortcut spinner. It is the entry point for
     * redrawing after a permission request that was started with this selector.
     */
    fun onRequestPermission() {
        showCurrentDir(!isShowFile, true)
    }


    /**
     * ファイル選択の結果

     */
    interface OnFileSelectionListener {
        /**
         * Receives the chosen File, or null when the dialog is cancelled by a touch outside or by
         * the Cancel button.
         */
        fun onFileSelection(f: File?)
    }

    /**
     * 上書きの確認

     */
    interface OnOverwriteConfirmListener {
        /**
         * Receives the existing target file after the dialog has been dismissed. onFileSelection
         * is not called for this choice.
         */
        fun onOverwriteConfirm(f: File?)
    }

    /**
     * Puts rows with a null file before all others and orders the rest by name with
     * String.compareTo. Two null rows compare equal.
     */
    class FileSelectorRowComparator : Comparator<FileSelectorRow> {

        override fun compare(o1: FileSelectorRow, o2: FileSelectorRow): Int {

            val file1 = o1.file
            val file2 = o2.file

            val ret: Int

            if (file1 != null && file2 != null) {

                ret = file1.name.compareTo(file2.name)
            } else if (file1 == null && file2 != null) {
                ret = -1
            } else if (file1 != null && file2 == null) {
                ret = 1
            } else {
                ret = 0
            }

            return ret
        }
    }


    companion object {

    /**
     * フィルターから各項目を抽出します。
     *
     * @return 名前と有効なワイルドカードを持つ項目のリスト
     */
    @JvmStatic
    fun parseFilter(filterString: String): List<Pair<String, Array<String>>> {


        // The format is entries separated by "/", each written "Name=pattern;pattern". Example:
        // "Text=*.txt;;*.log/Bad/=x" yields one entry, Text with [*.txt, *.log]. "Bad" lacks "=",
        // "=x" has an empty name, and empty patterns are dropped. An entry with two "=" signs is
        // skipped too.
        val list = ArrayList<Pair<String,Array<String>>>()

        val filterOrg = filterString.split("/").toTypedArray()
        val len = filterOrg.size

        for (i in 0 until len) {
            val pair = filterOrg[i].split("=").toTypedArray()

            if (pair.size != 2 || pair[0].isEmpty()) {
                continue
            } else if (pair[1].split(";").toTypedArray().isEmpty()) {
                continue
            }

            var sl = pair[1].split(";").toTypedArray()
            val ks = ArrayList<String>()
            val cklen = sl.size

            for (kx in 0 until cklen) {
                if (sl[kx].isNotEmpty()) {
                    ks.add(sl[kx])
                }
            }

            // An entry whose patterns are all empty, such as "Name=;", is dropped.
            if (ks.size != 0) {

                sl = ks.toTypedArray()

                val p = Pair(pair[0], sl)
                list.add(p)
            }
        }

        return list
    }

        /**
         * Wildcardを正規表現に変換します。
         * @param str wildcard text
         * @return regular expression
         */
        fun wildCard2RegularExpression(str: String): Regex {
            // Text between wildcards is quoted literally, "*" becomes ".*" and "?" becomes ".".
            // Example: "*.txt" becomes ".*" followed by the quoted ".txt". Regex.matches requires
            // the whole file name to match.
            val regStr: String = str.split("*").joinToString(".*") { part ->
                part.split("?").joinToString(".") { Regex.escape(it) }
            }

            // Example: "data?.csv" becomes a quoted "data", then ".", then a quoted ".csv", so it
            // matches data1.csv but not data10.csv.
            return Regex(regStr)
        }
    }
}
