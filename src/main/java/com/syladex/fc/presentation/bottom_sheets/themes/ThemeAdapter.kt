/*
 * Shows theme swatches in a RecyclerView. Each cell is painted with its item's primary color,
 * shows an optional tinted color icon and a premium marker, and the selected cell is outlined.
 * Each Holder forwards taps on its color view through OnItemClick to onItemClicked. That method
 * stores the tapped position, rebinds every row so only that cell gets the selected background,
 * and then reports the item to the OnClickListener given to setListener. The list is copied once
 * at construction and is not changed afterwards, so positions stay stable.
 */
package com.syladex.fc.presentation.bottom_sheets.themes

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.syladex.fc.R

class ThemeAdapter(items: List<Item>, selectedPosition: Int? = null) : RecyclerView.Adapter<ThemeAdapter.Holder>() {
    /**
     * One swatch: colorPrimary fills the cell, auxIndexColor tints the color icon when it is set,
     * and premiumIndex shows the premium marker.
     */
    data class Item(
        @get:ColorInt var colorPrimary: Int,
        var tag: String,
        val premiumIndex: Boolean,
        @get:ColorInt
        var auxIndexColor: Int? = null
    )

    interface OnClickListener
    {
        fun onSelected(item: Item, itemId: Int)
    }

    private val _items: MutableList<Item> = mutableListOf()
    /**
     * -1 means nothing is selected; no bound position equals it, so every cell gets the plain
     * background.
     */
    private var selectedPosition: Int = -1
    private var _listener: OnClickListener? = null

    init {
        _items.addAll(items)
        // A null or negative start position becomes -1, so -3 gives no selection, while 2
        // highlights the third cell.
        this.selectedPosition = if (selectedPosition == null || selectedPosition < 0)  -1 else selectedPosition
    }

    override fun getItemCount(): Int = _items.size

    fun setListener(listener: OnClickListener) {
        _listener = listener
    }
    /**
     * Called only from a holder that had a valid binding position when tapped.
     */
    private fun onItemClicked(v: View, position: Int) {
        selectedPosition = position
        if (position < 0) return

        // Rebinds all rows rather than only the old and new selection, because the previous
        // position was overwritten above and is no longer known.
        notifyDataSetChanged()
        _listener?.onSelected(_items[position], position)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = _items[position]
        val context = holder.constraintLayoutInner.context
        // Both backgrounds are loaded on each bind, and one is chosen by comparing this row's
        // position with selectedPosition.
        val selectedBackground = context.getDrawable(R.drawable.item_theme_item_selected_background)
        val notSelectedBackground = context.getDrawable(R.drawable.item_theme_item_background)


        holder.view.setBackgroundColor(item.colorPrimary)

        holder.constraintLayoutInner.background = if (selectedPosition != position) notSelectedBackground else selectedBackground

        val colorAux = item.auxIndexColor
        // GONE rather than INVISIBLE, so a cell without an aux color gives up the icon's space;
        // the MULTIPLY filter multiplies the icon's pixels by the aux color.
        holder.progressBarColorIcon.visibility =  if (colorAux != null) View.VISIBLE else View.GONE
        if (item.auxIndexColor != null) {
            holder.progressBarColorIcon.setColorFilter(item.auxIndexColor!!, PorterDuff.Mode.MULTIPLY)
        }
        // INVISIBLE keeps the marker's space, so premium and free cells keep the same layout.
        holder.imageViewPremiumIndex.visibility = if (item.premiumIndex) View.VISIBLE else View.INVISIBLE

    }

    interface OnItemClick {
        fun onClick(v: View, position: Int)
    }

    class Holder(itemView: View, val listener: OnItemClick) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val constraintLayoutInner: ConstraintLayout = itemView.findViewById(R.id.constraintlayout_inner)
        val progressBarColorIcon: ImageView = itemView.findViewById(R.id.imageview_progress_color)
        val imageViewPremiumIndex: ImageView = itemView.findViewById(R.id.imageview_premium_index)
        val view: View = itemView.findViewById(R.id.view_theme)

        init {
            // Clicks come from the view_theme child; the check drops taps that arrive while the
            // holder is not bound to a position, such as during removal.
            view.setOnClickListener { clickedView ->
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    listener.onClick(clickedView, bindingAdapterPosition)
                }
            }
        }

        override fun onClick(v: View) {
            if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                listener.onClick(v, bindingAdapterPosition)
            }
        }
    }

    override fun onViewRecycled(holder: Holder) {
        // Need to unregister listener
        holder.itemView.setOnClickListener(null)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_theme_gallery, parent, false)

        // Routes this holder's clicks to this adapter instance, so Holder needs no reference to
        // the adapter itself.
        val onItemClick: ThemeAdapter.OnItemClick = object: ThemeAdapter.OnItemClick {
            override fun onClick(v: View, position: Int) {
                onItemClicked(v, position)
            }
        }

        return ThemeAdapter.Holder(itemView, onItemClick)
    }

}
