/*
 * Carries one decoded barcode (its text, symbol type, raw bytes and frame rectangle) through an
 * Android Parcel. writeToParcel puts an int version first and then each field in declaration
 * order. CREATOR reads them back in that same order, so any change on one side must be mirrored on
 * the other.
 */
package com.accenture.biz.util.externalservice.ascamerax

import android.os.Parcel
import android.os.Parcelable

/**
 * Single decoded barcode in parcelable form.
 *
 * The wire layout starts with a schema version, followed by the fields.
 */
class DecodeResultParcel(
    val text: String,
    val symbolType: String,
    val rawData: ByteArray,
    val frameLeft: Float,
    val frameTop: Float,
    val frameRight: Float,
    val frameBottom: Float,
    val isFrameEmpty: Boolean,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(VERSION)
        dest.writeString(text)
        dest.writeString(symbolType)
        // writeByteArray also records the length, which createByteArray on the reading side uses
        // to size the copy.
        dest.writeByteArray(rawData)
        dest.writeFloat(frameLeft)
        dest.writeFloat(frameTop)
        dest.writeFloat(frameRight)
        dest.writeFloat(frameBottom)
        // The flag is sent as int 1 or 0, and the reader treats any nonzero value as true.
        dest.writeInt(if (isFrameEmpty) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        private const val VERSION: Int = 1

        @JvmField
        val CREATOR: Parcelable.Creator<DecodeResultParcel> =
            object : Parcelable.Creator<DecodeResultParcel> {
                // A null text or symbol type comes back as an empty string, and a null byte array
                // becomes a zero-length array, so the built object holds no nulls.
                override fun createFromParcel(source: Parcel): DecodeResultParcel {
                    // Schema version is read but not checked
                    @Suppress("UNUSED_VARIABLE")
                    val schemaVersion = source.readInt()
                    return DecodeResultParcel(
                        text = source.readString().orEmpty(),
                        symbolType = source.readString().orEmpty(),
                        rawData = source.createByteArray() ?: ByteArray(0),
                        frameLeft = source.readFloat(),
                        frameTop = source.readFloat(),
                        frameRight = source.readFloat(),
                        frameBottom = source.readFloat(),
                        isFrameEmpty = source.readInt() != 0,
                    )
                }

                override fun newArray(size: Int): Array<DecodeResultParcel?> =
                    arrayOfNulls(size)
            }
    }
}
