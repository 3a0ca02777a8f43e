package jp.co.galmemex.bizsd.ui.dialog

import java.io.File

/**
 * One row of the FileSelector list. A row without a file stands for the parent folder.
 */
class FileSelectorRow(val file: File?)
