/*
 * Extends the app-compat edit text so that every listener, input filter and text watcher attached
 * to it can later be handed to resetFunctor in one call. Each listener setter resets the listener
 * it replaces before storing and installing the new one. Text watchers are mirrored in a list so
 * they can be reached again. Horizontal and vertical scrolling can be switched off separately:
 * scrollTo pins a disabled axis to 0, and touch handling asks the parent not to intercept while an
 * enabled axis can still scroll.
 */
package jp.co.galmemex.bizsd.widget

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import android.text.SpannedString
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ActionMode
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import dalrira.IFunctorResettable
import dalrira.resetFunctor

import jp.co.galmemex.bizsd.v1.R

/**
 * BIZコンポーネントのためのEditText。
 */
open class BIZEditText @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = R.attr.BIZEditTextStyle
) : AppCompatEditText(context, attrs, defStyle), IFunctorResettable {

    /**
     * Receives each action mode that starts successfully from either startActionMode overload.
     */
    interface OnStartActionModeListener {
        fun onStartActionMode(mode: ActionMode)
    }

    companion object {
        /**
         * Empty destination for getFilteredText, so each filter sees the whole text as an
         * insertion into an empty field.
         */
        private val EMPTY_SPANNED: Spanned = SpannedString("")
    }

    @Suppress("SetterBackingFieldAssignment")
    private var onStartActionModeListener: OnStartActionModeListener? = null

    @Suppress("SetterBackingFieldAssignment")
    private var onOnEditorActionListener: TextView.OnEditorActionListener? = null

    @Suppress("SetterBackingFieldAssignment")
    private var onClickListener: View.OnClickListener? = null

    @Suppress("SetterBackingFieldAssignment")
    private var onFocusChangeListenerOverride: View.OnFocusChangeListener? = null

    @Suppress("SetterBackingFieldAssignment")
    private var onKeyListener: View.OnKeyListener? = null

    /**
     * Mirrors the watchers added through this view so resetFunctor can reach them; removal keeps
     * the list in step.
     */
    private val textWatchers: MutableList<TextWatcher>? = ArrayList()

    private var isHorizontalScrollable = true
    private var isVerticalScrollable = true

    fun setHorizontalScrollable(isHorizontalScrollable: Boolean) {
        this.isHorizontalScrollable = isHorizontalScrollable
        // scrollBy(0, 0) goes through scrollTo, so a newly disabled axis snaps back to 0 at once.
        scrollBy(0, 0)
    }

    fun setVerticalScrollable(isVerticalScrollable: Boolean) {
        this.isVerticalScrollable = isVerticalScrollable
        scrollBy(0, 0)
    }

    /**
     * Runs the current text through the input filters in order, as if all of it were inserted into
     * an empty field. A filter that returns null accepts its input unchanged, so that text carries
     * on to the next filter. The field itself is not changed.
     */
    fun getFilteredText(): CharSequence? {
        var text: CharSequence? = this.text
        val filters = filters
        if (filters != null) {
            for (filter in filters) {
                text = filter.filter(text!!, 0, text.length, EMPTY_SPANNED, 0, 0)
                        ?: text

            }
        }
        return text
    }

    override fun startActionMode(callback: ActionMode.Callback): ActionMode? =
            super.startActionMode(callback)?.also {
                // Only non-null modes are reported, so the listener never sees a start that was
                // refused.
                onStartActionModeListener?.onStartActionMode(it)
            }

    override fun startActionMode(callback: ActionMode.Callback, type: Int): ActionMode? =
            super.startActionMode(callback, type)?.also {
                onStartActionModeListener?.onStartActionMode(it)
            }

    fun setOnStartActionModeListener(func: OnStartActionModeListener?) {
        // Resets the outgoing listener before replacing it, the pattern each listener setter here
        // follows.
        onStartActionModeListener?.resetFunctor()
        this.onStartActionModeListener = func
    }

    override fun setOnEditorActionListener(l: TextView.OnEditorActionListener?) {
        onOnEditorActionListener?.resetFunctor()
        onOnEditorActionListener = l
        super.setOnEditorActionListener(l)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        onClickListener?.resetFunctor()
        onClickListener = l
        super.setOnClickListener(l)
    }

    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        onFocusChangeListenerOverride?.resetFunctor()
        onFocusChangeListenerOverride = l
        super.setOnFocusChangeListener(l)
    }

    override fun setOnKeyListener(l: OnKeyListener?) {
        onKeyListener?.resetFunctor()
        onKeyListener = l
        super.setOnKeyListener(l)
    }

    override fun addTextChangedListener(watcher: TextWatcher) {
        textWatchers?.add(watcher)
        super.addTextChangedListener(watcher)
    }

    override fun removeTextChangedListener(watcher: TextWatcher) {
        // The platform removal runs first, then the list drops the same watcher if present.
        super.removeTextChangedListener(watcher)
        textWatchers?.remove(watcher)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!isClickable) {
            return false
        }
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // On a press, the parent is told not to intercept while the text can still scroll
                // in either direction along an enabled axis, so a surrounding scroll container
                // does not take over the drag.
                if (isVerticalScrollable && (canScrollVertically(-1) || canScrollVertically(1)) ||
                        isHorizontalScrollable && (canScrollHorizontally(-1) || canScrollHorizontally(
                                1
                        ))
                ) {
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Lifting or cancelling hands interception back to the parent for the next
                // gesture.
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        return super.onTouchEvent(ev)
    }

    override fun scrollTo(x: Int, y: Int) {
        // A disabled axis is held at 0 whatever offset is requested; for example, scrollTo(30, 50)
        // with horizontal scrolling off lands at (0, 50).
        super.scrollTo(
                if (isHorizontalScrollable) x else 0,
                if (isVerticalScrollable) y else 0
        )
    }

    /**
     * Passing null to each setter resets the stored listener and detaches it from the view.
     * Filters and watchers are handed to resetFunctor but are not removed.
     */
    override fun resetFunctor() {
        setOnClickListener(null)
        setOnFocusChangeListener(null)
        setOnEditorActionListener(null)
        setOnStartActionModeListener(null)
        setOnKeyListener(null)
        filters?.forEach(InputFilter::resetFunctor)
        textWatchers?.forEach(TextWatcher::resetFunctor)
    }
}
