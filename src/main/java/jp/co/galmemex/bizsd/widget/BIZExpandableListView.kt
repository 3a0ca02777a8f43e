/*
 * A ListView that shows a flat list of group rows and child rows held in a
 * BIZExpandableArrayAdapter, and lets groups open and close. Click and long-click listeners are
 * wrapped so that callers get positions passed through the adapter's convertAllIndex, and a
 * GestureDetector adds double-tap reporting. Expansion and check state live on
 * BIZExpandableListItem objects inside the adapter. After any expansion change,
 * updateItemVisibility must run before notifyDataSetChanged so the adapter can recompute its rows.
 */
package jp.co.galmemex.bizsd.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.AdapterView
import android.widget.ListView

import dalrira.IFunctorResettable
import dalrira.resetFunctor

import jp.co.galmemex.bizsd.v1.R

class BIZExpandableListView : ListView , IFunctorResettable
{
	constructor(context: Context): super(context)

	/**
	 * OnTouch GestureDetector
	 */
	private val gestureDetector = GestureDetector(context, BIZListViewTapListener(context))
	
	//~ Listener
	private var itemClickListener: AdapterView.OnItemClickListener? = null
	private var itemLongClickListener: AdapterView.OnItemLongClickListener? = null
	private var itemDoubleClickListener: OnItemDoubleClickListener? = null
	
	override fun resetFunctor()
	{
		setOnItemClickListener(null)
		setOnItemLongClickListener(null)
		setOnItemDoubleClickListener(null)
	}
	
	override fun setOnItemClickListener(l: AdapterView.OnItemClickListener?)
	{
		// The old listener's resetFunctor extension is called before the field is replaced.
		itemClickListener.resetFunctor()
		
		itemClickListener = l
		// The wrapper reads the field when a click happens, so a later replacement takes effect at
		// once; with a null listener the wrapper stays installed and does nothing.
		super.setOnItemClickListener({ parent, childView, position, id ->
			itemClickListener?.onItemClick(parent, childView, _adapter.convertAllIndex(position), id)
		})
	}
	
	override fun setOnItemLongClickListener(l: AdapterView.OnItemLongClickListener?)
	{
		itemLongClickListener.resetFunctor()
		
		itemLongClickListener = l
		super.setOnItemLongClickListener({ parent, childView, position, id ->
			itemLongClickListener?.onItemLongClick(parent, childView, _adapter.convertAllIndex(position), id) ?: false
		})
	}
	
	fun setOnItemDoubleClickListener(l: OnItemDoubleClickListener?)
	{
		itemDoubleClickListener.resetFunctor()
		
		itemDoubleClickListener = l
	}
	
	/**
	 * Adapter of other widget, Provide indispensable data(all row, row height).
	 */
	private var _adapter = BIZExpandableArrayAdapter(context, R.layout.popup_menu_row)
	override fun getAdapter(): BIZExpandableArrayAdapter { return _adapter }
	var itemHeight: Int
		get() { return _adapter.itemHeight }
		set(v) { _adapter.itemHeight = v }
	var groupHeight: Int
		get() { return _adapter.groupHeight }
		set(v) { _adapter.groupHeight = v }
	var imagePos: Int
		get() { return _adapter.iconPos }
		set(v) { _adapter.iconPos = v }
	
	// 1dp in pixels; zero when it comes out below one pixel
	private val dividerHeight: Int = (resources.displayMetrics.density * 1.0f).toInt().let { if (it < 1) 0 else it }
	fun setDivider(enabled: Boolean, color: Int)
	{
		if (!enabled)
		{
			setDivider(null)
			return
		}
		setDivider(ColorDrawable(color))
		setDividerHeight(dividerHeight)
	}
	
	private var _isScrollEnabled = true
	var isScrollEnabled: Boolean
		get() { return _isScrollEnabled }
		set(v) { _isScrollEnabled = v }
	
	// This must stay below the _adapter declaration, because Kotlin runs initializers in
	// declaration order and _adapter would otherwise still be null here.
	init
	{
		setAdapter(_adapter)
		setDivider(null)
	}
	
	fun isGroup(pos: Int): Boolean
	{
		val item = _adapter.getAllItem(pos) ?: return false
		return item.isGroup
	}
	
	fun setExpand(pos: Int, expand: Boolean)
	{
		getAdapter().getAllItem(pos)?.let {
			if (it.isGroup) {
				it.isExpanded = expand
				updateItemVisibility()
				getAdapter().notifyDataSetChanged()
			}
		}
	}
	fun changeExpand(pos: Int)
	{
		val item = getAdapter().getAllItem(pos) ?: return
		if (item.isGroup)
		{
			item.isExpanded = !item.isExpanded
			updateItemVisibility()
			getAdapter().notifyDataSetChanged()
			return
		}
		// Walk back to the group row that owns this item
		for (i in (pos - 1) downTo 0) {
			val groupItem = getAdapter().getAllItem(i) ?: continue
			if (groupItem.key.length > 0) {
				if (groupItem.key == item.groupKey) {
					groupItem.isExpanded = !groupItem.isExpanded
					updateItemVisibility()
					getAdapter().notifyDataSetChanged()
				}
				break
			} else if (groupItem.groupKey != item.groupKey)
				break
		}
	}
	fun isExpanded(pos: Int): Boolean
	{
		val item = _adapter.getAllItem(pos) ?: return false
		return item.isGroup && item.isExpanded
	}
	fun setExpandable(pos: Int, expandable: Boolean)
	{
		val it = getAdapter().getAllItem(pos)
		if (it != null && it.isGroup) {
			it.isExpandable = expandable
		}
	}
	fun isExpandable(pos: Int): Boolean
	{
		val item = _adapter.getAllItem(pos) ?: return false
		return item.isGroup && item.isExpandable
	}
	fun updateItemVisibility()
	{
		getAdapter().updateVisibility()
	}
	
	// Remembers the first visible position and its top offset so that the scroll position can be
	// restored after the check.
	override fun setItemChecked(pos: Int, value: Boolean)
	{
		val item = getAdapter().getAllItem(pos)
		item?.let { it.isChecked = value }
		val first = getFirstVisiblePosition()
		var tr = 0
		val child = getChildAt(0)
		if (child != null)
			tr = child.top
		val index = getAdapter().getPosition(item)
		// The check flag is already stored; only the scrolling is skipped when the item is not in
		// the adapter or is being unchecked.
		if (-1 == index || !value)
			return
		val top = tr
		post {
			if (!isInTouchMode && first >= 0)
				setSelectionFromTop(first, top)
			val last = getLastVisiblePosition()
			val curFirst = getFirstVisiblePosition()
			if (-1 == curFirst || -1 == last) return@post
			// Off-screen rows are scrolled into view, and rows on the first or last visible line
			// are aligned when clipped. Example: list height 500, row top 460, row height 80 gives
			// 540 > 500, so the row is scrolled to offset 420.
			if (index < curFirst || last < index)
			{
				smoothScrollToPosition(index)
			}
			else if (index == curFirst || index == last)
			{
				val childView = getChildAt(index - curFirst)
				if (null != childView)
				{
					val rt = Rect()
					childView.getHitRect(rt)
					val v = rt.top
					val h = childView.height
					val lh = getHeight()
					if (v < 0)
						smoothScrollToPositionFromTop(index, 0)
					else if (lh < (v + h))
						smoothScrollToPositionFromTop(index, lh - h)
				}
			}
		}
	}
	override fun isItemChecked(position: Int): Boolean
	{
		val item = getAdapter().getAllItem(position)
		return (null != item) && item.isChecked
	}
	
	override fun setEnabled(enabled: Boolean)
	{
		super.setEnabled(enabled)
		// The adapter gets the enabled flag so rows can be redrawn for the new state.
		getAdapter().enabled = enabled
		reloadData()
	}
	
	fun reloadData()
	{
		invalidateViews()
		getAdapter().notifyDataSetChanged()
	}
	
	override fun onTouchEvent(ev: MotionEvent): Boolean
	{
		// A non-clickable list ignores all touches, including scrolling.
		if (!isClickable)
			return false
		// The detector only reports a consumed event through onDoubleTap, so the double-tap
		// sequence is kept from ListView's own handling.
		if (gestureDetector.onTouchEvent(ev))
			return true
		return super.onTouchEvent(ev)
	}
	
	override fun dispatchTouchEvent(ev: MotionEvent): Boolean
	{		
		// Dropping MOVE events blocks scrolling while taps still get through.
		if (!_isScrollEnabled && MotionEvent.ACTION_MOVE == ev.action)
			return true
		return super.dispatchTouchEvent(ev)
	}

	
	// / Item ==========================================
	
	class BIZExpandableListItem {
		@JvmOverloads
		constructor(title: String, key: String, groupKey: String, isExpanded: Boolean = true) {
			this.title = title
			this.key = key
			this.groupKey = groupKey
			this.isExpanded = isExpanded
			// isGroup is set once from whether key is non-empty; changing key later does not
			// update it.
			isGroup = key.length > 0
		}
		
		var title: String
		var key: String
		var groupKey: String
		var index = 0
		var isGroup: Boolean
		var isExpanded: Boolean
		var isChecked = false
		var level = 0
		var isVisible = true
		var isExpandable = true
		
		override fun toString(): String
		{
			return title
		}
	}
	
	// / Tap Event
	inner class BIZListViewTapListener(private val context: Context)
		: GestureDetector.OnGestureListener
		, GestureDetector.OnDoubleTapListener
	{
		override fun onDoubleTap(e: MotionEvent): Boolean
		{
			val metrics = context.resources.displayMetrics
			// pointToPosition gives -1 off any row, so the listener is called only when the
			// converted index is not negative.
			val pos = pointToPosition(e.x.toInt(), e.y.toInt())
			val itemIndex = getAdapter().convertAllIndex(pos)
			if (itemIndex >= 0)
			{
				// Coordinates are converted from pixels to dp, e.g. x = 300px at density 2 gives
				// 150.
				itemDoubleClickListener?.onItemDoubleClick((itemIndex),
						(e.x / metrics.density).toInt(), (e.y / metrics.density).toInt())
			}
			return true
		}
		
		override fun onDoubleTapEvent(e: MotionEvent): Boolean
		{
			return false
		}
		
		override fun onDown(e: MotionEvent): Boolean
		{
			return false
		}
		override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean
		{
			return false
		}
		
		override fun onLongPress(e: MotionEvent)
		{
		}
		override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean
		{
			return false
		}
		override fun onShowPress(e: MotionEvent)
		{
		}
		override fun onSingleTapConfirmed(e: MotionEvent): Boolean
		{
			return false
		}
		override fun onSingleTapUp(e: MotionEvent): Boolean
		{
			return false
		}
	}
	
	interface OnItemDoubleClickListener
	{
		fun onItemDoubleClick(pos: Int,
		                      x: Int,
		                      y: Int
		)
	}
}
