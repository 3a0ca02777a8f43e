/*
 * Carries decoder settings (an int format, a charset name and eight switches) through an Android
 * Parcel. writeToParcel writes an int version and then each field in declaration order, and
 * CREATOR rebuilds the data class by reading the same sequence. A Parcel stores no field names, so
 * reordering or adding a field on only one side shifts every later value.
 */
package com.accenture.biz.util.externalservice.ascamerax

import android.os.Parcel
import android.os.Parcelable

/**
 * Barcode-decoder runtime parameters, flattened to primitives so they can be parceled.
 *
 * The wire layout starts with a schema version, followed by the fields.
 */
data class ScanParamsParcel(
    val format: Int,
    val charset: String,
    val compositeCCAB: Boolean,
    val compositeCCC: Boolean,
    val upcComposite: Boolean,
    val isConvertDataBarToUPC: Boolean,
    val gs128EmulationMode: Boolean,
    val eanSupplemental: Boolean,
    val gs1SecurityLevel: Boolean,
    val isCheckDigitCode39: Boolean,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The version int comes first, and createFromParcel consumes it before any field so that
        // the field reads stay aligned.
        dest.writeInt(VERSION)
        dest.writeInt(format)
        dest.writeString(charset)
        // Each switch takes one int, 1 for true and 0 for false. For example, compositeCCAB true
        // and compositeCCC false write 1 then 0.
        dest.writeInt(if (compositeCCAB) 1 else 0)
        dest.writeInt(if (compositeCCC) 1 else 0)
        dest.writeInt(if (upcComposite) 1 else 0)
        dest.writeInt(if (isConvertDataBarToUPC) 1 else 0)
        dest.writeInt(if (gs128EmulationMode) 1 else 0)
        dest.writeInt(if (eanSupplemental) 1 else 0)
        dest.writeInt(if (gs1SecurityLevel) 1 else 0)
        dest.writeInt(if (isCheckDigitCode39) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        private const val VERSION: Int = 1

        @JvmField
        val CREATOR: Parcelable.Creator<ScanParamsParcel> =
            object : Parcelable.Creator<ScanParamsParcel> {
                override fun createFromParcel(source: Parcel): ScanParamsParcel {
                    // Schema version is read but not checked
                    @Suppress("UNUSED_VARIABLE")
                    val schemaVersion = source.readInt()
                    // The ten reads below follow writeToParcel's order. A null charset turns into
                    // an empty string, and any nonzero int reads as true.
                    return ScanParamsParcel(
                        format = source.readInt(),
                        charset = source.readString().orEmpty(),
                        compositeCCAB = source.readInt() != 0,
                        compositeCCC = source.readInt() != 0,
                        upcComposite = source.readInt() != 0,
                        isConvertDataBarToUPC = source.readInt() != 0,
                        gs128EmulationMode = source.readInt() != 0,
                        eanSupplemental = source.readInt() != 0,
                        gs1SecurityLevel = source.readInt() != 0,
                        isCheckDigitCode39 = source.readInt() != 0,
                    )
                }

                override fun newArray(size: Int): Array<ScanParamsParcel?> =
                    arrayOfNulls(size)
            }
    }
}
