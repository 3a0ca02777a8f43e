package jp.co.galmemex.bizsd.codescanner.detail

import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.util.Size

/**
 * The flash button's text. The variation selector requests text presentation of the bolt. The
 * strikethrough marks the flash as off.
 */
fun getFlashIconString(flash: Boolean): SpannableString {
    return SpannableString("⚡\uFE0E").apply {
        if (flash.not()) {
            this.setSpan(
                StrikethroughSpan(),
                0,
                this.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }
}

/**
 * The size with width and height swapped.
 */
fun Size.transposition(): Size = Size(height, width)
