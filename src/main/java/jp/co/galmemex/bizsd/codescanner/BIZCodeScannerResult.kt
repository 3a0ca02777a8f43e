package jp.co.galmemex.bizsd.codescanner

import android.graphics.PointF
import android.graphics.RectF

/**
 * One code read by a scanner engine.
 *
 * @property frame 読み取り位置（元画像に対する 0.0～1.0 の比率）
 * @property format コード種別（[BIZCodeScannerParams] の FORMAT_*）
 * @property value 読み取り値
 * @property detectedTimeMills 検出時刻（SystemClock.uptimeMillis）
 * @property rawData 読み取りデータのバイト列
 * @property gs1DataList GS1 コードの AI ごとのデータ
 */
class BIZCodeScannerResult private constructor(
    val frame: RectF,
    val format: Int,
    val value: String,
    val detectedTimeMills: Long,
    val rawData: ByteArray?,
    val isGS1: Boolean,
    val isStacked: Boolean,
    val isComposite: Boolean,
    val isLogicalCodeType: Boolean,
    val gs1DataList: List<GS1Data>,
    val cornerPoints: List<PointF>,
    val additionalCodes: List<BIZCodeScannerResult>,
) {
    /**
     * ML Kit engine.
     */
    constructor(zone: RectF, type: Int, value: String, timestamp: Long, rawBytes: ByteArray?) :
        this(zone, type, value, timestamp, rawBytes, false, false, false, false, emptyList(), emptyList(), emptyList())

    /**
     * ATAMI engine.
     */
    constructor(
        rect: RectF, format: Int, detected: String, timestamp: Long, rawBytes: ByteArray?,
        isGS1: Boolean, isStacked: Boolean, isComposite: Boolean, gs1DataList: List<GS1Data>,
    ) : this(rect, format, detected, timestamp, rawBytes, isGS1, isStacked, isComposite, false, gs1DataList, emptyList(), emptyList())

    /**
     * AsCameraX engine.
     */
    constructor(
        frame: RectF, format: Int, text: String, time: Long, rawData: ByteArray?,
        isGs1Code: Boolean, isLogicalCodeType: Boolean, cornerPoints: List<PointF>,
    ) : this(frame, format, text, time, rawData, isGs1Code, false, false, isLogicalCodeType, emptyList(), cornerPoints, emptyList())

    companion object {
        /**
         * ZebraAI engine. A factory, because this shape has the same JVM signature as the AsCameraX
         * constructor.
         */
        operator fun invoke(
            boundingBox: RectF, format: Int, content: String, timestamp: Long, contentBytes: ByteArray?,
            isGS1: Boolean, isComposite: Boolean, additionalCodes: List<BIZCodeScannerResult>,
        ) = BIZCodeScannerResult(boundingBox, format, content, timestamp, contentBytes, isGS1, false, isComposite, false, emptyList(), emptyList(), additionalCodes)
    }

    /**
     * One element string of a GS1 code.
     *
     * @property key AI
     * @property label AI の名称
     * @property value 値（日付の AI では Date）
     */
    class GS1Data {
        var key: String = ""
        var label: String = ""
        var value: Any? = null
    }
}
