/*
 * Binds a list of text-and-voice entries to rows of the item_tts_voice layout, making one row bold
 * and highlighted and reporting taps on each row's say area. Entries come in through the
 * constructor or addItem. onGetView reads the marked position, the listener and the two extra
 * paddings whenever it binds a row, so changes made through the setters show up on the next bind.
 * VoiceItemViewHolder supplies the views and the padding helpers.
 */
package com.syladex.fc.presentation.viewadapter.voice_items

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import app.util2.getThemeColor
import com.syladex.fc.R
import com.syladex.fc.presentation.viewadapter.base.ListViewAdapter
import tts.data.TtsVoice

class VoiceItemAdapter @Throws(ClassNotFoundException::class) constructor(context: Context,
                       items: List<ItemPair>? = null
) : ListViewAdapter<VoiceItemData, VoiceItemViewHolder>(context, VoiceItemViewHolder::class.java.name, R.layout.item_tts_voice) {

    private val typefaceBold = Typeface.create("sans-serif", Typeface.BOLD)
    private val typefaceNormal = Typeface.create("sans-serif", Typeface.NORMAL)
    private var mTopPadding: Int = 0
    private var mBottomPadding: Int = 0
    private var listener: Listener? = null
    /**
     * Compared with row positions in onGetView; since a position is never -1, the initial value
     * leaves every row unmarked.
     */
    private var mMarkedItemId: Int? = -1

    init {
        // Every constructor entry is added unmarked, so a highlight needs a later addItem with
        // marked true or a call to setMarkedItem.
        items?.let { list ->
            list.forEach {
                addItem(it.text, it.voice, false)
            }
        }
    }

    fun addItem(text: CharSequence, voice: TtsVoice, marked: Boolean) {
        val id = addItem(VoiceItemData(text, voice))
        if (marked) {
            mMarkedItemId = id
        }
    }

    fun setMarkedItem(markedItem: Int) {
        // An out-of-range value is ignored and the previous mark stays in place.
        if (markedItem>=0 && markedItem<items.size) {
            mMarkedItemId = markedItem
        }
    }

    fun setOnSayListener(listener_: Listener) {
        this.listener = listener_
    }

    fun setPadding(topPadding: Int, bottomPadding: Int) {
        mTopPadding = topPadding
        mBottomPadding = bottomPadding
    }

    override fun onGetView(position: Int, holder: VoiceItemViewHolder) {
        val item = getItem(position) ?: return
        // Highlight marked item
        var itemIsMarked = false
        mMarkedItemId?.let { markedItemId ->
            itemIsMarked = position == markedItemId
        }
        // The background is reset first, so a holder bound again for an unmarked row does not keep
        // an earlier highlight.
        holder.constraintLayoutMain.setBackgroundColor(Color.TRANSPARENT)
        holder.mTextView.text = item.mText
        holder.mTextView.typeface = if (itemIsMarked) typefaceBold else typefaceNormal

        if (itemIsMarked) {
            holder.constraintLayoutMain.setBackgroundColor(context.getThemeColor(R.attr.colorLongItemSelection))
        }

        // Position and item are captured at bind time, while listener is read at tap time, so a
        // tap before setOnSayListener does nothing.
        val onSayClickListener = View.OnClickListener {
            listener?.onSay(position, ItemPair(item.mText, item.mVoice))
        }
        holder.linearLayoutSayArea.setOnClickListener(onSayClickListener)

        // The early return means a one-row list gets only the top padding, because its single row
        // is both first and last.
        if (isFirstIndex(position) && mTopPadding > 0) {
            holder.addExtraPadding(mTopPadding, 0 )
            return
        }
        if (isLastIndex(position) && mBottomPadding > 0) {
            holder.addExtraPadding(0, mBottomPadding )
            return
        }
        holder.clearExtraPadding()
    }

    data class ItemPair(val text: CharSequence, val voice: TtsVoice)

    interface Listener {
        fun onSay(position: Int, item: ItemPair)
    }
}
