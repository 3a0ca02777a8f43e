package jp.co.galmemex.bizsd.codescanner

/**
 * Receives each code the scanner reads; the returned [Action] tells the scanner how to go on.
 */
interface OnCodeScannedListener {
    enum class Action {
        /** 読み飛ばし（数えず、読み取りを続ける） */
        Skip,
        /** 読み取りとして数え、続ける */
        Added,
        /** 重複（数えず、重複として表示し、続ける） */
        Duplicated,
        /** 読み取りを終える */
        Finish,
    }

    fun onCodeScanned(result: BIZCodeScannerResult): Action
}
