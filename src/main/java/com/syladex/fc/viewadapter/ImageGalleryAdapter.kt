/*
 * Shows a RecyclerView list of ImageLoading items, loading each picture with Glide and reporting
 * taps to an optional listener. The constructor copies the given items into its own list, so later
 * changes to the caller's list do not reach the adapter. onBindViewHolder starts the image load
 * and sets the click handler. onViewRecycled removes the handler and passes the image view to
 * GlideHelper before the holder is reused.
 */
package com.syladex.fc.viewadapter

import com.bumptech.glide.load.MultiTransformation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.syladex.fc.R
import com.syladex.fc.editing.ImageLoading
import com.syladex.fc.helpers.GlideHelper

class ImageGalleryAdapter(context: Context,
                        items: List<ImageLoading.Item>,
                        listener: OnClickListener?) : RecyclerView.Adapter<ImageGalleryAdapter.Holder>() {

    private val _items: MutableList<ImageLoading.Item> = ArrayList()
    private val _context: Context
    private var mOnClickListener: OnClickListener? = null

    interface OnClickListener {
        fun onSelected(item: ImageLoading.Item, itemId: Int?)
    }

    init {
        _context = context
        mOnClickListener = listener
        _items.addAll(items)
    }

    override fun getItemCount() = _items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = _items[position]
        // Bytes and links go through the same centering and 8-pixel rounded-corner transform. An
        // item of any other type gets no Glide request here.
        if (item.type == ImageLoading.ItemType.BITMAP) {
            Glide.with(_context)
                .asBitmap()
                .load(item.bytes)
                .fitCenter()
                .transform(MultiTransformation(RoundedCorners(8)))
                .into(holder.image)
        }
        else if (item.type == ImageLoading.ItemType.LINK) {
            // Only a link has an error drawable, so a failed load from bytes shows no fallback.
            Glide.with(_context)
                .asBitmap()
                .load(item.link)
                .fitCenter()
                .transform(MultiTransformation(RoundedCorners(8)))
                .error(R.drawable.ic_lexolize_no_image)
                .into(holder.image)
        }
        // The row's position is passed as itemId; with no listener a tap does nothing.
        holder.itemView.setOnClickListener {
            mOnClickListener?.onSelected(_items[position], position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : Holder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.element_edit_category_image, parent, false)
        return Holder(view)
    }

    override fun onViewRecycled(holder: Holder) {
        holder.itemView.setOnClickListener(null)
        GlideHelper.clearGlidedImageViewBitmap(_context, holder.image)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var image: ImageView

        init {
            image = itemView.findViewById(R.id.image)
        }
    }
}
