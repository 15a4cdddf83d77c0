/*
 * Shows a gallery of images in a RecyclerView using Glide. Each item loads either from raw bytes
 * or from a link, fitted to the view with 8-pixel rounded corners. Clicking a row sends the item
 * and its position to an optional listener. Recycling a row detaches its click handler and clears
 * its Glide image.
 */
package com.syladex.fc.presentation.viewadapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.syladex.fc.R
import com.syladex.fc.editing.ImageLoading
import com.syladex.fc.helpers.GlideHelper

class ImageGalleryAdapter constructor(
    private val _context: Context,
    items: List<ImageLoading.Item>,
    listener: OnClickListener?) :
    RecyclerView.Adapter<ImageGalleryAdapter.Holder>() {

    /**
     * The items are copied into this adapter's own list once, in init, so later changes to the
     * caller's list are not seen here.
     */
    private val _items = mutableListOf<ImageLoading.Item>()
    private var mOnClickListener: OnClickListener? = listener

    init {
        _items.addAll(items)
    }

    override fun getItemCount(): Int {
        return _items.size
    }


    interface OnClickListener {
        fun onSelected(item: ImageLoading.Item, itemId: Int?)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = _items[position]
        // Items of any other type start no Glide load. Only link loads have an error drawable; a
        // failed byte load has no fallback.
        if (item.type == ImageLoading.ItemType.BITMAP) {
            Glide
                .with(_context)
                .asBitmap()
                .load(item.bytes)
                .fitCenter()
                .transform(MultiTransformation(RoundedCorners(8)))
                .into(holder.image)
        } else if (item.type == ImageLoading.ItemType.LINK) {
            Glide
                .with(_context)
                .asBitmap()
                .load(item.link)
                .fitCenter()
                .transform(MultiTransformation(RoundedCorners(8)))
                .error(R.drawable.image_not_loaded)
                .into(holder.image)
        }

        holder.itemView.setOnClickListener {
            // The position is captured at bind time and passed both to index the item and as the
            // itemId.
            mOnClickListener?.let { it.onSelected(_items[position], position) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_image_gallery_item, parent, false)
        return Holder(view)
    }

    /**
     * Removing the listener and clearing the image stops a reused holder from firing clicks for
     * the old row or showing its old picture.
     */
    override fun onViewRecycled(holder: Holder) {
        holder.itemView.setOnClickListener(null)
        GlideHelper.clearGlidedImageViewBitmap(_context, holder.image)
    }


    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The as cast throws if the inflated layout lacks imageview_image, so the item layout must
         * contain that view.
         */
        var image: ImageView = itemView.findViewById(R.id.imageview_image) as ImageView
    }


}
