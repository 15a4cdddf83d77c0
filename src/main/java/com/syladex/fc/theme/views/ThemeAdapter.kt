/*
 * Shows a list of theme colour swatches in a RecyclerView and keeps one row highlighted. The
 * constructor copies the given items. A tap on a row's swatch view goes from Holder.onClick,
 * through the OnItemClick object made in onCreateViewHolder, to onItemClicked. That method stores
 * the new position, rebinds every row and then passes the item to the listener set with
 * setListener. onBindViewHolder reads selectedPosition to pick each row's background, so the
 * highlight follows the last tap.
 */
package com.syladex.fc.theme.views

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.syladex.fc.R

class ThemeAdapter(
    items: List<Item>,
    selectedPosition: Int? = null
) : RecyclerView.Adapter<ThemeAdapter.Holder>() {
    /**
     * colorPrimary fills the swatch, a non-null auxIndexColor shows the extra tinted icon, and
     * premiumIndex shows the premium marker.
     */
    data class Item(
        var colorPrimary: Int,
        var tag: String,
        val premiumIndex: Boolean,
        var auxIndexColor: Int? = null
    )

    interface OnClickListener {
        fun onSelected(item: Item, itemId: Int)
    }

    private val _items = mutableListOf<Item>()
    private var _listener: OnClickListener? = null
    /**
     * A value of -1 means no row is highlighted, because adapter positions start at 0.
     */
    private var selectedPosition: Int

    init {
        // A null or negative start position becomes -1, so 3 stays 3 but -5 leaves no row
        // highlighted.
        this.selectedPosition = if (selectedPosition == null || selectedPosition < 0) -1 else selectedPosition
        _items.addAll(items)
    }

    fun setListener(listener: OnClickListener) {
        _listener = listener
    }

    interface OnItemClick {
        fun onClick(v: View, position: Int)
    }

    class Holder(itemView: View, val listener: OnItemClick)
        : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val constraintLayoutInner: ConstraintLayout = itemView.findViewById(R.id.constraintlayout_inner)
        val view: View = itemView.findViewById(R.id.view_theme)
        val progressBarColorIcon: ImageView = itemView.findViewById(R.id.imageview_progress_color)
        val imageViewPremiumIndex: ImageView = itemView.findViewById(R.id.imageview_premium_index)

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // adapterPosition is NO_POSITION while the row is being removed or is not yet laid
            // out, so taps in that state are dropped.
            if (adapterPosition != RecyclerView.NO_POSITION)
                listener.onClick(v, adapterPosition)
        }
    }

    private fun onItemClicked(v: View, position: Int) {
        selectedPosition = position
        if (position >= 0) {
            // Rebinding all rows clears the old highlight and draws the new one. A tap on the row
            // that is already selected still rebinds and reports again.
            notifyDataSetChanged()
            _listener?.onSelected(_items[position], position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val viewCard = LayoutInflater.from(parent.context).inflate(R.layout.item_theme_gallery, parent, false)
        val clickListener = object : OnItemClick {
            override fun onClick(v: View, position: Int) {
                onItemClicked(v, position)
            }
        }

        return Holder(viewCard, clickListener)
    }

    override fun getItemCount(): Int = _items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = _items[position]
        val defaultResIdBackground = R.drawable.item_theme_item_background
        val defaultResIdSelectedBackground = R.drawable.item_theme_item_selected_background
        val context = holder.constraintLayoutInner.context
        val selectedDrawable = ContextCompat.getDrawable(context, defaultResIdSelectedBackground)
        val backgroundDrawable = ContextCompat.getDrawable(context, defaultResIdBackground)

        holder.view.setBackgroundColor(item.colorPrimary)
        // With selectedPosition 2, only the row bound at position 2 gets the selected drawable.
        // Both cases are assigned because holders are reused across positions.
        holder.constraintLayoutInner.background = if (selectedPosition != position) backgroundDrawable else selectedDrawable
        // GONE takes the icon out of the layout when there is no extra colour, and the filter
        // below multiplies the icon's pixels by that colour.
        holder.progressBarColorIcon.visibility = if (item.auxIndexColor != null) View.VISIBLE else View.GONE
        item.auxIndexColor?.let {
            holder.progressBarColorIcon.setColorFilter(it, PorterDuff.Mode.MULTIPLY)
        }
        // INVISIBLE hides the marker but keeps its space in the layout, unlike GONE above.
        holder.imageViewPremiumIndex.visibility = if (item.premiumIndex) View.VISIBLE else View.INVISIBLE
    }

    override fun onViewRecycled(holder: Holder) {
        holder.itemView.setOnClickListener(null)
    }
}
