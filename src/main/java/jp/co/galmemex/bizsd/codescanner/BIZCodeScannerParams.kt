package jp.co.galmemex.bizsd.codescanner

/**
 * コードスキャンのパラメータを管理するクラスです。
 * @property format コード種別
 * @property isTouchScanAreaMode タッチスキャン領域モードフラグ
 * @property touchScanAreaSize タッチスキャン領域サイズ
 * @property touchAreaDetectTime タッチ領域判定時間
 * @property sourceType イメージキャプチャ元データ種別
 * @property maxResolution 撮影時に最大解像度を利用するフラグ
 * @property adjustRotation 回転補正角度
 * @property isCheckDigitCode39 CODE-39のモジュラス43チェック有効／無効
 * @property isCheckDigitITF ITFのモジュラス10ウェイト3チェック有効／無効
 * @property isShowDuplicatedMode 同一コードを重複表示モード
 * @property isContinuousMode 連続スキャンモード フラグ
 * @property eanSupplemental EAN/UPC段発の読み取り有効／無効
 * @property charset 文字コード
 * @property engine 採用のエンジン名
 * @property zebraModelBarcodePath モデルタイプ2次元コードのパス
 * @property scanAreaLineHorizontal スキャン領域ラインの水平位置
 * @property scanAreaLineVertical スキャン領域ラインの垂直位置
 * @property scanAreaMarginLeft スキャン領域マージン左
 * @property scanAreaMarginTop スキャン領域マージン上
 * @property scanAreaMarginRight スキャン領域マージン右
 * @property scanAreaMarginBottom スキャン領域マージン下
 * @property showBackground 枠の背景色表示フラグ
 * @property cameraFlash カメラのフラッシュON/OFF転回
 * @property zoomRatio カメラのズーム値
 * @property compositeCCAB 複合コードCC-A/Bの読み取り有効／無効
 * @property compositeCCC 複合コードCC-Cの読み取り有効／無効
 * @property upcComposite JANの複合コード読み取り有効／無効
 * @property gs128EmulationMode EAN128のエミュレーション有効／無効
 * @property gs1SecurityLevel GS1DatabarのSecurity Level有効／無効
 * @property gs1GtinOnly GS1DatabarのAl01限定有効／無効
 * @property isConvertDataBarToUPC GS1DatabarをEAN/UPCに変更
 */
class BIZCodeScannerParams {
    /**
     * Each format value is a single distinct bit, including the decimal ones below, so a new
     * format must take an unused bit; 0 selects all formats.
     */
    var format: Int = 0
    var isTouchScanAreaMode: Boolean = false
    var touchScanAreaSize: Float = 0.2f
    /**
     * Seconds. isBarcodeDetected multiplies this by 1000 to compare with millisecond timestamps,
     * and 0 or less turns the time limit off.
     */
    var touchAreaDetectTime: Float = 5.0f
    var sourceType: Int = 2
    var maxResolution: Boolean = false
    var adjustRotation: Int = 0
    var isCheckDigitCode39: Boolean = false
    var isCheckDigitITF: Boolean = false
    var isShowDuplicatedMode: Boolean = false
    var isContinuousMode: Boolean = false
    var eanSupplemental: Boolean = false
    var engine: String = ""
    var zebraModelBarcodePath: String = ""
    var charset: String = ""
    /**
     * Only values strictly between 0 and 1 turn a scan line on, so the default 0 means no line.
     */
    var scanAreaLineHorizontal: Float = 0.0f
    var scanAreaLineVertical: Float = 0.0f
    /**
     * Margins are fractions of the frame, from 0 to 1.
     */
    var scanAreaMarginLeft: Float = 0.0f
    var scanAreaMarginTop: Float = 0.0f
    var scanAreaMarginRight: Float = 0.0f
    var scanAreaMarginBottom: Float = 0.0f
    var showBackground: Boolean = false
    var cameraFlash: Boolean = false
    var zoomRatio: Float = 1.0f
    var compositeCCAB: Boolean = true
    var compositeCCC: Boolean = true
    var upcComposite: Boolean = false
    var gs128EmulationMode: Boolean = false
    var gs1SecurityLevel: Boolean = false
    var gs1GtinOnly: Boolean = false
    var isConvertDataBarToUPC: Boolean = false

    /**
     * スキャン領域のマージンが有効値か判定します。(左右・上下マージンの合計が100%より小さい＝0より大きい)
     * @return 有効値の判定結果
     */
    fun hasScanAreaMargin(): Boolean
    {
        // マージンが0%の場合はfalse
        if (this.scanAreaMarginLeft == 0.0f &&
            this.scanAreaMarginTop == 0.0f &&
            this.scanAreaMarginRight == 0.0f &&
            this.scanAreaMarginBottom == 0.0f){

            // All four margins at zero means no margin is set.
            return false
        }

        // マージン範囲が異常の場合はfalse(0～100%以外)
        if (this.scanAreaMarginLeft < 0.0f || this.scanAreaMarginLeft > 1.0f ||
            this.scanAreaMarginTop < 0.0f || this.scanAreaMarginTop > 1.0f ||
            this.scanAreaMarginRight < 0.0f || this.scanAreaMarginRight > 1.0f ||
            this.scanAreaMarginBottom < 0.0f || this.scanAreaMarginBottom > 1.0f){

            // One margin outside 0 to 1 rejects the whole set.
            return false
        }

        // 左右のマージンの合計を計算
        val marginWidth = this.scanAreaMarginLeft + this.scanAreaMarginRight
        // 上下のマージンの合計を計算
        val marginHeight = this.scanAreaMarginTop + this.scanAreaMarginBottom

        // Each pair must leave some area, e.g. left 0.3 and right 0.7 sum to 1.0 and give false,
        // while 0.3 and 0.6 give true.
        return marginWidth < 1.0f && marginHeight < 1.0f
    }

    companion object {
        // Barcode type
        const val FORMAT_UNKNOWN: Int = -0x1
        const val FORMAT_ALL_FORMATS: Int = 0x0
        const val FORMAT_CODE_128: Int = 0x0001
        const val FORMAT_CODE_39: Int = 0x0002
        const val FORMAT_CODE_93: Int = 0x0004
        const val FORMAT_CODABAR: Int = 0x0008
        const val FORMAT_DATA_MATRIX: Int = 0x0010
        const val FORMAT_EAN_13: Int = 0x0020
        const val FORMAT_EAN_8: Int = 0x0040
        const val FORMAT_ITF: Int = 0x0080
        const val FORMAT_QR_CODE: Int = 0x0100
        const val FORMAT_UPC_A: Int = 0x0200
        const val FORMAT_UPC_E: Int = 0x0400
        const val FORMAT_PDF417: Int = 0x0800
        const val FORMAT_AZTEC: Int = 0x1000
        const val FORMAT_MICRO_QR: Int = 0x200000
        const val FORMAT_JAPAN_POSTAL: Int = 0x800000

        const val FORMAT_GS1_DATABAR: Int = 131072
        const val FORMAT_GS1_DATABAR_LIMITED: Int = 262144
        const val FORMAT_GS1_DATABAR_EXPANDED: Int = 524288
        const val FORMAT_GS1_128: Int = 65536
        const val FORMAT_POSTNET_US: Int = 16777216
        const val FORMAT_MAXICODE: Int = 4194304
        const val FORMAT_TLC_39: Int = 1048576
    }
}
