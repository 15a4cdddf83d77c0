/*
 * Shows a list of theme icons in a RecyclerView with one highlighted row and reports taps on the
 * other rows. The constructor copies the items and sets the highlight, which defaults to the first
 * item. A tap on a row's inner layout or icon view goes from Holder.onClick, through the
 * OnItemClick object made in onCreateViewHolder, to onItemClicked, which passes the item to the
 * listener set with setListener. selectedPosition is assigned only in init, so the highlighted row
 * does not move when another icon is tapped.
 */
package com.syladex.fc.theme.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.syladex.fc.R

class ThemeIconAdapter(
    items: List<Item>,
    selectedPosition: Int? = null
) : RecyclerView.Adapter<ThemeIconAdapter.Holder>()  {
    /**
     * iconResId is the image drawn in the row, and premiumIndex shows the premium marker.
     */
    data class Item(
        val iconResId: Int,
        val iconTagName: String,
        val premiumIndex: Boolean
    )

    interface OnClickListener {
        fun onSelected(item: Item, itemId: Int)
    }

    private val _items = mutableListOf<Item>()
    private var _listener: OnClickListener? = null
    private var selectedPosition: Int

    init {
        // Unlike ThemeAdapter, a null or negative start position becomes 0, so the first icon is
        // highlighted by default: null gives 0, and 4 stays 4.
        this.selectedPosition = if (selectedPosition == null || selectedPosition < 0) 0 else selectedPosition
        _items.addAll(items)
    }

    fun setListener(listener: OnClickListener) {
        _listener = listener
    }

    interface OnItemClick {
        fun onClick(position: Int)
    }

    class Holder(itemView: View, val listener: OnItemClick)
        : RecyclerView.ViewHolder(itemView) {
        val constraintLayoutInner: ConstraintLayout = itemView.findViewById(R.id.constraintlayout_inner)
        val viewIcon: View = itemView.findViewById(R.id.view_theme)
        val imageView: ImageView = itemView.findViewById(R.id.imageview_check)
        val imageViewPremiumIndex: ImageView = itemView.findViewById(R.id.imageview_premium_index)

        init {
            // Both the inner layout and the icon view respond to taps, so a tap on either one
            // reports the same row.
            constraintLayoutInner.setOnClickListener {
                onClick()
            }

            viewIcon.setOnClickListener {
                onClick()
            }

            // This placeholder image is replaced by each item's icon in onBindViewHolder.
            imageView.setImageResource(R.mipmap.ic_launcher)
        }

        private fun onClick() {
            // Taps that arrive while the row has no adapter position, such as during removal, are
            // dropped.
            if (adapterPosition != RecyclerView.NO_POSITION)
                listener.onClick(adapterPosition)
        }
    }

    private fun onItemClicked(position: Int) {
        // A tap on the highlighted row is ignored. With selectedPosition 0, tapping row 0 reports
        // nothing, while tapping row 3 calls onSelected with that item and 3, every time it is
        // tapped.
        if (position >= 0 && position != selectedPosition) {
            _listener?.onSelected(_items[position], position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val viewCard = LayoutInflater.from(parent.context).inflate(R.layout.item_theme_icon_gallery, parent, false)
        val clickListener = object : OnItemClick {
            override fun onClick(position: Int) {
                onItemClicked(position)
            }
        }
        return Holder(viewCard, clickListener)
    }

    override fun getItemCount(): Int = _items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = _items[position]
        val defaultResIdBackground = R.drawable.item_theme_icon_background
        val defaultResIdSelectedBackground = R.drawable.item_theme_icon_selected_background
        val context = holder.constraintLayoutInner.context
        val selectedDrawable = ContextCompat.getDrawable(context, defaultResIdSelectedBackground)
        val backgroundDrawable = ContextCompat.getDrawable(context, defaultResIdBackground)

        // Both backgrounds are assigned explicitly because a reused holder may still carry the
        // selected drawable from another position.
        holder.constraintLayoutInner.background = if (selectedPosition != position) backgroundDrawable else selectedDrawable
        holder.imageView.setImageResource(item.iconResId)
        // INVISIBLE hides the marker but keeps its space in the layout.
        holder.imageViewPremiumIndex.visibility = if (item.premiumIndex) View.VISIBLE else View.INVISIBLE
    }

    override fun onViewRecycled(holder: Holder) {
        holder.itemView.setOnClickListener(null)
    }
}
