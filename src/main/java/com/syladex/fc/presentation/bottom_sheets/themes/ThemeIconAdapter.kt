/*
 * Lists theme icons in a RecyclerView, drawing each icon resource with a premium marker and
 * outlining the cell at the selected position. Taps on a cell's inner layout or its theme view go
 * through the holder's OnItemClick to onItemClicked. That method passes the tapped item and its
 * position to the OnClickListener given to setListener. The selected position is set only at
 * construction, so clicks report a choice but leave the highlight and the bound rows unchanged.
 */
package com.syladex.fc.presentation.bottom_sheets.themes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.syladex.fc.R

class ThemeIconAdapter(items: List<Item>, selectedPosition: Int? = null) : RecyclerView.Adapter<ThemeIconAdapter.Holder>() {
    /**
     * iconResId is the image drawn in the cell, and premiumIndex toggles the premium marker.
     */
    data class Item(
        @get:DrawableRes val iconResId: Int,
        val iconTagName: String,
        val premiumIndex: Boolean
    )

    interface OnClickListener
    {
        fun onSelected(item: Item, itemId: Int)
    }

    private val _items: MutableList<Item> = mutableListOf()
    /**
     * Defaults to 0, so unlike ThemeAdapter the first icon is highlighted when no position is
     * given.
     */
    private var selectedPosition = 0
    private var _listener: OnClickListener? = null

    init {
        _items.addAll(items)
        // A null or negative value, such as -1, becomes 0; any other value is kept as is, even one
        // past the end, which then highlights nothing.
        this.selectedPosition = if (selectedPosition == null || selectedPosition < 0)  0 else selectedPosition
    }

    override fun getItemCount(): Int = _items.size

    fun setListener(listener: OnClickListener) {
        _listener = listener
    }

    /**
     * Returns early for a negative position or one equal to the current selection, so tapping the
     * highlighted first cell under the default 0 sends nothing.
     */
    private fun onItemClicked(position: Int) {
        if (position < 0 || position == selectedPosition) return

        _listener?.onSelected(_items[position], position)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = _items[position]
        val context = holder.constraintLayoutInner.context
        val selectedBackground = context.getDrawable(R.drawable.item_theme_icon_selected_background)
        val notSelectedBackground = context.getDrawable(R.drawable.item_theme_icon_background)
        // Only the row whose position equals selectedPosition gets the selected background.
        holder.constraintLayoutInner.background = if (selectedPosition != position) notSelectedBackground else selectedBackground

        holder.imageView.setImageResource(item.iconResId)
        holder.imageViewPremiumIndex.visibility = if (item.premiumIndex) View.VISIBLE else View.INVISIBLE
    }

    interface OnItemClick {
        fun onClick(position: Int)
    }

    class Holder(itemView: View, val listener: OnItemClick) : RecyclerView.ViewHolder(itemView) {
        val constraintLayoutInner: ConstraintLayout = itemView.findViewById(R.id.constraintlayout_inner)
        val imageView: ImageView = itemView.findViewById(R.id.imageview_check)
        val imageViewPremiumIndex: ImageView = itemView.findViewById(R.id.imageview_premium_index)
        private val viewIcon: View = itemView.findViewById(R.id.view_theme)

        init {
            // Both the inner layout and the theme view forward taps, so a tap on either area
            // selects the cell.
            constraintLayoutInner.setOnClickListener { onClick() }
            viewIcon.setOnClickListener { onClick() }
            // Placeholder image, shown until onBindViewHolder sets the item's own icon.
            imageView.setImageResource(R.mipmap.ic_launcher)
        }

        private fun onClick() {
            // adapterPosition is NO_POSITION while the holder is not bound to a row, and taps in
            // that state are dropped.
            if (adapterPosition != RecyclerView.NO_POSITION) {
                listener.onClick(adapterPosition)
            }
        }
    }

    override fun onViewRecycled(holder: Holder) {
        // Need to unregister listener
        holder.itemView.setOnClickListener(null)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_theme_icon_gallery, parent, false)

        val onItemClick: ThemeIconAdapter.OnItemClick = object: ThemeIconAdapter.OnItemClick {
            override fun onClick(position: Int) {
                onItemClicked(position)
            }
        }

        return ThemeIconAdapter.Holder(itemView, onItemClick)
    }
}
