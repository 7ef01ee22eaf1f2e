/*
 * Stand-in for Yalantis' Koloda card deck, which no registry serves here: the members that
 * AllUsersFragment calls. It shows the adapter's top card; a horizontal drag past a quarter of
 * its width swipes the card out, and onClickLeft()/onClickRight() throw it out the same way.
 * Each position it passes to the listener is that card's adapter index less one.
 */
package com.yalantis.library

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.BaseAdapter
import android.widget.FrameLayout

class Koloda @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var kolodaListener: KolodaListener? = null
    private var adapter: BaseAdapter? = null
    private var needCircleLoading = false
    private var topIndex = 0
    private var downX = 0f
    private val observer = object : DataSetObserver() {
        override fun onChanged() {
            topIndex = 0
            showTop()
        }
    }

    fun setAdapter(adapter: BaseAdapter) {
        this.adapter?.unregisterDataSetObserver(observer)
        this.adapter = adapter
        adapter.registerDataSetObserver(observer)
        observer.onChanged()
    }

    fun setNeedCircleLoading(needCircleLoading: Boolean) {
        this.needCircleLoading = needCircleLoading
    }

    fun onClickLeft() = throwOut { kolodaListener?.onClickLeft(it) }

    fun onClickRight() = throwOut { kolodaListener?.onClickRight(it) }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = event.x
            MotionEvent.ACTION_UP -> {
                val distance = event.x - downX
                if (distance > width / 4) {
                    throwOut { kolodaListener?.onCardSwipedRight(it) }
                } else if (distance < -width / 4) {
                    throwOut { kolodaListener?.onCardSwipedLeft(it) }
                }
            }
        }
        return true
    }

    private fun throwOut(notify: (position: Int) -> Unit) {
        val count = adapter?.count ?: return
        if (topIndex >= count) return
        notify(topIndex - 1)
        topIndex++
        if (topIndex == count && needCircleLoading) topIndex = 0
        showTop()
        if (topIndex < count) {
            kolodaListener?.onNewTopCard(topIndex - 1)
        } else {
            kolodaListener?.onEmptyDeck()
        }
    }

    private fun showTop() {
        removeAllViews()
        val adapter = adapter ?: return
        if (topIndex < adapter.count) addView(adapter.getView(topIndex, null, this))
    }
}
