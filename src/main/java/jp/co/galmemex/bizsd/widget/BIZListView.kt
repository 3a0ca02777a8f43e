/*
 * A ListView that owns its adapter and keeps each row's checked flag on the adapter item rather
 * than in ListView's own checked state. It adds double-tap detection through a GestureDetector and
 * a switch that stops drag scrolling. Touches go through dispatchTouchEvent, which can drop move
 * events, then onTouchEvent, which lets the detector see the event before ListView does. The
 * click, long-click and double-tap setters all store into private properties that hand the
 * outgoing listener to resetFunctor, and resetFunctor clears all three through those same setters.
 */
package jp.co.galmemex.bizsd.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.ListView
import dalrira.IFunctorResettable
import dalrira.resetFunctor
import jp.co.galmemex.bizsd.v1.R

class BIZListView : ListView, IFunctorResettable {

    /** アクションリスナ 項目シングルタップ */
    private var onItemClickListenerImpl: OnItemClickListener? = null
        set(value) {
            // The outgoing listener is passed to the library's resetFunctor before the new one is
            // stored, even when it is null or the same listener is set again.
            resetFunctor(field)
            field = value
            // Forwarding to ListView lets the platform's own click handling call it; the
            // double-tap listener has no such counterpart and is called only from
            // BIZListViewTapListener.
            super.setOnItemClickListener(value)
        }

    /** アクションリスナ 項目ダブルタップ */
    private var onItemDoubleClickListenerImpl: OnItemDoubleClickListener? = null
        set(value) {
            resetFunctor(field)
            field = value
        }

    /** アクションリスナ 項目ロングタップ */
    private var onItemLongClickListenerImpl: OnItemLongClickListener? = null
        set(value) {
            resetFunctor(field)
            field = value
            // Forwarded like the click listener, so ListView's own long-press handling calls it.
            super.setOnItemLongClickListener(value)
        }

    /** タッチイベント変換 */
    private val gestureDetector = GestureDetector(context, BIZListViewTapListener(context))

    /** リストアダプタ */
    private var arrayAdapter = BIZArrayAdapter(context, R.layout.popup_menu_row)

    /** スクロール有効化 */
    private var isScrollEnabled = true

    /** 選択モード 初期値はfalse */
    private var _selectionMode = false

    /** リストアイテム */
    class BIZListItem(title: String = "") {
        var title: String = title
        var isChecked: Boolean = false
        override fun toString(): String = title
    }

    /** ダブルタップリスナ */
    interface OnItemDoubleClickListener {
        fun onItemDoubleClick(pos: Int, x: Int, y: Int)
    }

    /**
     * コンストラクタ Activity又はFragmentの終了時に#resetFunctor()の呼び出しが必要
     * @param context コンテキスト
     */
    constructor(context: Context) : super(context) {
        // リストアダプタ設定
        setAdapter(arrayAdapter)
        // 仕切引線無効化
        divider = null
        // 選択モード設定
        setSelectionMode(_selectionMode)
    }

    /**
     * アクションリスナデータメンバーの解放
     */
    override fun resetFunctor() {
        /* reset listeners */
        onItemClickListener = null
        // These property assignments go through the overridden setters below, so the Impl fields
        // are cleared as well.
        onItemLongClickListener = null
        setOnItemDoubleClickListener(null)
    }

    override fun setOnItemClickListener(l: OnItemClickListener?) {
        onItemClickListenerImpl = l
    }

    override fun setOnItemLongClickListener(l: OnItemLongClickListener?) {
        onItemLongClickListenerImpl = l
    }

    fun setOnItemDoubleClickListener(l: OnItemDoubleClickListener?) {
        onItemDoubleClickListenerImpl = l
    }

    /**
     * Returns the adapter created here, not whatever ListView currently holds.
     */
    override fun getAdapter(): BIZArrayAdapter {
        return arrayAdapter
    }

    /**
     * アイテムの高さを設定する
     *
     * @param itemHeight 高さ
     */
    fun setItemHeight(itemHeight: Int) {
        arrayAdapter.setItemHeight(itemHeight)
    }

    /**
     * 選択モードの取得
     * @return 選択モードの状態
     */
    fun getSelectionMode(): Boolean {
        return _selectionMode
    }

    /**
     * 選択モードの設定
     * @param selectionMode 変更する選択モードの状態
     */
    fun setSelectionMode(selectionMode: Boolean) {
        // 選択モードの保持
        _selectionMode = selectionMode
        // 選択モード設定
        choiceMode = if (!selectionMode) {
            // false gives single choice, true gives multiple choice.
            CHOICE_MODE_SINGLE
        } else {
            CHOICE_MODE_MULTIPLE
        }
    }

    /**
     * スクロールの有効/無効を設定します。
     *
     * @param enabled スクロールする場合はtrue
     */
    fun setScrollEnabled(enabled: Boolean) {
        isScrollEnabled = enabled
    }

    /**
     * 指定された項目のチェック状態を設定します。
     *
     * @param position 対象項目の位置
     * @param value チェック状態
     */
    override fun setItemChecked(position: Int, value: Boolean) {
        // チェック状態の保持
        arrayAdapter.getItem(position)?.apply {
            // The flag lives on the adapter item, and isItemChecked reads it back; if getItem
            // returns null, nothing is stored.
            this.isChecked = value
        }
        // 現在のスクロール位置の保持
        val firstPosition = firstVisiblePosition
        // Captured now, before the posted block runs; with no child laid out, the offset defaults
        // to 0.
        val firstTop = getChildAt(0)?.top ?: 0
        // チェック状態の場合は項目が見えるようにスクロールする
        if (value) {
            // Only checking scrolls the list; unchecking just stores the flag. The block is queued
            // on the UI thread, so it runs after this call returns and uses the positions captured
            // above.
            post {
                // Outside touch mode, the scroll offset captured at the time of the call is
                // restored first.
                if (!isInTouchMode && firstPosition >= 0) {
                    setSelectionFromTop(firstPosition, firstTop)
                }
                val first = firstVisiblePosition
                val last = lastVisiblePosition
                // -1 is ListView's invalid position, reported when no rows are laid out; nothing
                // is scrolled then.
                if (first != -1 && last != -1) {
                    if (position in first..last) {
                        // 端の項目が一部隠れている場合のみ位置を調整する
                        if (position == first || position == last) {
                            getChildAt(position - first)?.let { child ->
                                val rect = Rect()
                                child.getHitRect(rect)
                                val top = rect.top
                                val childHeight = child.height
                                val listHeight = height
                                // The row is cut off at the top, so it is aligned with the list's
                                // top edge.
                                if (top < 0) {
                                    smoothScrollToPositionFromTop(position, 0)
                                } else if (listHeight < top + childHeight) {
                                    smoothScrollToPositionFromTop(position, listHeight - childHeight)
                                }
                            }
                        }
                    } else {
                        // A row outside the visible range is scrolled into view.
                        smoothScrollToPosition(position)
                    }
                }
            }
        }
    }

    /**
     * チェック状態の項目か否かの判定
     *
     * @param position 判定項目位置
     * @return 判定結果 true:チェック状態 false:未チェック
     */
    override fun isItemChecked(position: Int): Boolean {
        // A missing item counts as unchecked; ListView's own checked state is not consulted.
        return arrayAdapter.getItem(position)?.isChecked ?: false

    }

    /**
     * 有効無効の設定
     * @param enabled 有効無効設定値
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The adapter receives the flag too, and reloadData redraws the rows so they show it.
        arrayAdapter.setEnabled(enabled)
        reloadData()
    }

    /**
     * データ再読み込み
     */
    fun reloadData() {
        // 再描画の実行
        invalidateViews()
        // データの再取得
        arrayAdapter.notifyDataSetChanged()
    }

    /**
     * タッチイベント通知時の処理
     * @param ev イベント情報
     * @return true：消費済み false:未消費
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // イベントが無効の場合は何もしない。
        if (!isClickable) {
            // A non-clickable list handles neither gestures nor ListView's own touch processing,
            // including scrolling.
            return false
        }
        // 各種タッチイベントの発行
        if (gestureDetector.onTouchEvent(ev)) {
            // Only onDoubleTap below returns true, so only the event that completes a double tap
            // skips ListView; every other event also reaches super.
            return true
        }
        // ListViewのonTouchEvent()でタッチイベントを処理する。
        return super.onTouchEvent(ev)
    }

    /**
     * イベントディスパッチのオーバーライド
     * @param ev イベント情報
     * @return true イベント消費 false:未消費
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Move events are swallowed before they reach onTouchEvent or the rows, so the list cannot
        // be dragged, but down and up still arrive as taps.
        if (!isScrollEnabled && ev.action == MotionEvent.ACTION_MOVE) {
            // 移動を禁止する
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 項目をタップ(ダブルタップ)した時に通知されるリスナクラス
     */
    inner class BIZListViewTapListener(private val context: Context) : GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
        /**
         * ダブルタップイベント検出時のイベント.<br>
         * @param e タッチイベントの情報
         * @return true：イベント消費済み false:イベント未消費
         */
        override fun onDoubleTap(e: MotionEvent): Boolean {
            val dm = context.resources.displayMetrics
            // pointToPosition gives -1 when the point is not on any row, and no callback is made
            // then.
            val pos = pointToPosition(e.x.toInt(), e.y.toInt())
            if (pos >= 0) {
                // Coordinates are converted from pixels to dp; for example, x = 300 px at density
                // 2.0 is reported as 150, while pos stays the adapter index.
                onItemDoubleClickListenerImpl?.onItemDoubleClick(pos, (e.x / dm.density).toInt(), (e.y / dm.density).toInt())
            }
            // Reports the double tap as handled even off a row, so that event never reaches
            // ListView.
            return true
        }

        /**
         * Every remaining callback returns false or does nothing, so those gestures stay with
         * ListView's normal handling.
         */
        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            return false
        }

        override fun onDown(e: MotionEvent): Boolean {
            return false
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            return false
        }

        override fun onLongPress(e: MotionEvent) {
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            return false
        }

        override fun onShowPress(e: MotionEvent) {
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            return false
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return false
        }
    }
}
