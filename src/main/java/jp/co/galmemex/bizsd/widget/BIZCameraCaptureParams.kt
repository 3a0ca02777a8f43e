package jp.co.galmemex.bizsd.widget

/**
 * カメラキャプチャのパラメータを管理するクラスです。
 * @property sourceType イメージキャプチャ元データ種別 (3: 前面カメラ)
 * @property cameraSize 撮影サイズ ([CameraSize]の値)
 * @property adjustRotation 回転補正角度
 * @property maxScale ズームの最大倍率
 * @property initialZoom ズームの初期倍率 (0以下は変更しない)
 * @property captureAreaMarginLeft キャプチャ領域マージン左
 * @property captureAreaMarginTop キャプチャ領域マージン上
 * @property captureAreaMarginRight キャプチャ領域マージン右
 * @property captureAreaMarginBottom キャプチャ領域マージン下
 * @property showBackground ボタンの背景色表示フラグ
 * @property showZoomBar ズームバー表示フラグ
 * @property cameraFlash カメラのフラッシュON/OFF
 */
class BIZCameraCaptureParams {
    var sourceType: Int = 2
    var cameraSize: Int = CameraSize.CAMERA_SIZE_HIGH.value
    var adjustRotation: Int = 0
    var maxScale: Float = 0.0f
    var initialZoom: Float = 0.0f
    /**
     * Margins are fractions of the frame, from 0 to 1.
     */
    var captureAreaMarginLeft: Float = 0.0f
    var captureAreaMarginTop: Float = 0.0f
    var captureAreaMarginRight: Float = 0.0f
    var captureAreaMarginBottom: Float = 0.0f
    var showBackground: Boolean = false
    var showZoomBar: Boolean = false
    var cameraFlash: Boolean = false

    /**
     * キャプチャ領域のマージンが有効値か判定します。(各マージンが0～100%、左右・上下の合計が100%より小さい)
     * @return 有効値の判定結果
     */
    fun hasCaptureAreaMargin(): Boolean {
        if (captureAreaMarginLeft == 0.0f && captureAreaMarginTop == 0.0f &&
            captureAreaMarginRight == 0.0f && captureAreaMarginBottom == 0.0f) {
            return false
        }
        if (captureAreaMarginLeft < 0.0f || captureAreaMarginLeft > 1.0f ||
            captureAreaMarginTop < 0.0f || captureAreaMarginTop > 1.0f ||
            captureAreaMarginRight < 0.0f || captureAreaMarginRight > 1.0f ||
            captureAreaMarginBottom < 0.0f || captureAreaMarginBottom > 1.0f) {
            return false
        }
        return captureAreaMarginLeft + captureAreaMarginRight < 1.0f &&
            captureAreaMarginTop + captureAreaMarginBottom < 1.0f
    }

    /**
     * 撮影サイズ。不明な値は[CAMERA_SIZE_HIGH]として扱います。
     */
    enum class CameraSize(val value: Int) {
        CAMERA_SIZE_LOW(0),
        CAMERA_SIZE_MEDIUM(1),
        CAMERA_SIZE_HIGH(2),
        CAMERA_SIZE_352x288(3),
        CAMERA_SIZE_640x480(4),
        CAMERA_SIZE_1280x720(5),
        CAMERA_SIZE_1920x1080(6),
        CAMERA_SIZE_3840x2160(7);

        companion object {
            @JvmStatic
            fun fromValue(value: Int): CameraSize = entries.firstOrNull { it.value == value } ?: CAMERA_SIZE_HIGH
        }
    }
}
