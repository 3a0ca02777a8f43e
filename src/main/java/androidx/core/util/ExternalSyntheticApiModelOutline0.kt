/*
 * Each function wraps one Android framework constructor or property write in a single expression,
 * building content-info builders, rounded-corner descriptions, window-insets builders and
 * insets-animation objects. The functions share no state and need no call order.
 */
package androidx.core.util

import android.content.ClipData
import android.graphics.Insets
import android.view.ContentInfo
import android.view.RoundedCorner
import android.view.WindowInsets
import android.view.WindowInsetsAnimation
import android.view.WindowManager
import android.view.animation.Interpolator

fun createContentInfoBuilder(clip: ClipData, source: Int): ContentInfo.Builder = ContentInfo.Builder(clip,source)

/**
 * The new builder starts from the given ContentInfo's values, so it changes only what is set
 * afterwards.
 */
fun copyContentInfoBuilder(contentInfo: ContentInfo): ContentInfo.Builder = ContentInfo.Builder(contentInfo)

/**
 * This function and the two below have empty bodies, so calling them has no effect.
 */
fun doNothing() { }

fun doNothingOne() { }

fun doNothingTwo() { }

fun createRoundedCorner(position: Int, radius: Int, centerX: Int, centerY: Int): RoundedCorner = RoundedCorner(position,radius,centerX,centerY)

fun createWindowInsetsBuilder(): WindowInsets.Builder = WindowInsets.Builder()

/**
 * Seeds the builder with every inset in the given WindowInsets.
 */
fun copyWindowInsetsBuilder(insets: WindowInsets): WindowInsets.Builder = WindowInsets.Builder(insets)

fun createInsetsBounds(lowerBound: Insets, upperBound: Insets): WindowInsetsAnimation.Bounds = WindowInsetsAnimation.Bounds(lowerBound,upperBound)

fun createWindowInsetsAnimation(typeMask: Int, interpolator: Interpolator, duration: Long): WindowInsetsAnimation = WindowInsetsAnimation(typeMask,interpolator,duration)

/**
 * Mutates the passed params object in place and returns nothing.
 */
fun setLayoutInDisplayCutoutMode(receiver: WindowManager.LayoutParams, layoutInDisplayCutoutMode: Int) {
  receiver.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode
}
