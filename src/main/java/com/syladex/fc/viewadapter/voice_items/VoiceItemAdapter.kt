/*
 * Feeds text-and-voice rows to a list view, highlighting at most one marked row and reporting taps
 * on a row's say area. Rows come in through addItem, from the constructor list or from later
 * calls, and are stored as VoiceItemData in the base adapter. On each bind, onGetView styles a row
 * bold with a surface-colour background when its position equals the marked id. It also hands the
 * position and a rebuilt ItemPair to the registered Listener when the row's say area is tapped.
 */
package com.syladex.fc.viewadapter.voice_items

import E2.Voice
import H2.ThemeHelper
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import com.syladex.fc.R
import com.syladex.fc.viewadapter.base.ListViewAdapter

class VoiceItemAdapter(context: Context, items: List<ItemPair>? = null) :
    ListViewAdapter<VoiceItemData, VoiceItemViewHolder>(
        context,
        VoiceItemViewHolder::class.java.name,
        R.layout.view_item_voice_items
    ) {
    /**
     * The value -1 matches no position, so no row is highlighted until one is marked.
     */
    private var mMarkedItemId: Int? = -1
    private var listener: Listener? = null
    private val typefaceBold: Typeface = Typeface.create("sans-serif", Typeface.BOLD)
    private val typefaceNormal: Typeface = Typeface.create("sans-serif", Typeface.NORMAL)

    init {
        items?.let { l ->
            l.forEach {
                addItem(it.text, it.voice)
            }
        }
    }

    fun addItem(text: CharSequence, voice: Voice, isMarked: Boolean = false) {
        val id = addItem(VoiceItemData(text, voice))
        if (isMarked) mMarkedItemId = id
    }

    fun setMarkedItem(markedItem: Int) {
        if (markedItem >= 0 && markedItem < items.size) {
            mMarkedItemId = markedItem
        }
    }

    fun setOnSayListener(listener_: Listener) {
        listener = listener_
    }

    override fun onGetView(position: Int, holder: VoiceItemViewHolder) {
        getItem(position)?.let { item ->
            val isMarkedView = mMarkedItemId?.let { position == it }?: false
            // The background is reset first so that a row that is no longer marked loses the
            // highlight.
            holder.mViewMain.setBackgroundColor(Color.TRANSPARENT)
            holder.mTextView.text = item.mText
            holder.mTextView.typeface = if (isMarkedView) typefaceBold else typefaceNormal
            if (isMarkedView) {
                holder.mViewMain.setBackgroundColor(
                    ThemeHelper.colorAttr(context, R.attr.colorOnSurface)
                )
            }
            holder.linearLayoutSayArea.setOnClickListener {
                // With no listener set, the tap is ignored.
                listener?.onSay(position, ItemPair(item.mText, item.mVoice))
            }
        }
    }

    data class ItemPair(val text: CharSequence, val voice: Voice)
    interface Listener {
        fun onSay(position: Int, item: ItemPair)
    }
}
