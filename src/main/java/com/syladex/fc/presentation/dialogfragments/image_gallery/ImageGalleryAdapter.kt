/*
 * Shows a list of image items, each holding either raw bytes or a link, as rounded, center-cropped
 * thumbnails loaded through Glide, and reports taps to an optional listener. The adapter copies
 * the list when it is built. When a holder is recycled, its click handler and Glide image are
 * cleared so that a reused view does not show or report a stale item.
 */
package com.syladex.fc.presentation.dialogfragments.image_gallery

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
import com.syladex.fc.presentation.core.helpers.GlideHelper
import com.syladex.fc.presentation.value_objects.ImageLoadingItem

internal class ImageGalleryAdapter(context: Context, items: List<ImageLoadingItem>, listener : OnClickListener?) : RecyclerView.Adapter<ImageGalleryAdapter.Holder>() {
    interface OnClickListener {
        fun onSelected(item: ImageLoadingItem, itemId: Int?)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var image: ImageView = itemView.findViewById(R.id.imageview_image)
    }

    private val _context : Context
    /**
     * Holds its own copy of the constructor's list, so later changes to the caller's list do not
     * reach the grid.
     */
    private val _items : MutableList<ImageLoadingItem> = mutableListOf()
    private var mOnClickListener : ImageGalleryAdapter.OnClickListener?


    init {
        _context = context
        _items.addAll(items)
        mOnClickListener = listener
    }

    override fun getItemCount(): Int {
        return _items.size
    }

    /**
     * Both branches center-crop the image and round its corners with a 12-pixel radius. Only link
     * loads fall back to the image_not_loaded drawable when loading fails.
     */
    override fun onBindViewHolder(holder: ImageGalleryAdapter.Holder, position: Int) {
        val item = _items.get(position)
        when (item) {
            is ImageLoadingItem.Bitmap -> {
                Glide
                    .with(_context)
                    .asBitmap()
                    .load(item.bytes)
                    .centerCrop()
                    .transform(MultiTransformation(RoundedCorners(12)))
                    .into(holder.image)
            }
            is ImageLoadingItem.Link -> {
                Glide
                    .with(_context)
                    .asBitmap()
                    .load(item.link)
                    .centerCrop()
                    .transform(MultiTransformation(RoundedCorners(12)))
                    .error(R.drawable.image_not_loaded)
                    .into(holder.image)
            }
        }

        // The listener receives the position captured here at bind time as itemId.
        holder.itemView.setOnClickListener {
            mOnClickListener?.onSelected(_items.get(position), position)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ImageGalleryAdapter.Holder {
        return Holder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_image_gallery_item,
                parent,
                false
            )
        )
    }

    /**
     * Undoes what onBindViewHolder set up before the holder is reused for another item.
     */
    override fun onViewRecycled(holder: ImageGalleryAdapter.Holder) {
        holder.itemView.setOnClickListener(null)
        GlideHelper.clearGlidedImageViewBitmap(_context, holder.image)
    }
}
