/*
 * Builds and shows an anchored, modal drop-down menu whose rows come from a menu resource, and
 * reports the chosen row's item id to a listener the caller supplies. The public show turns the
 * menu resource and the premium ids into MenuHelper items. The private show then sets up a
 * ListPopupWindow sized as a fraction of the screen width. MenuPopupAdapter draws each item and
 * reuses row views through a ViewHolder kept in each row's tag.
 */
package com.syladex.fc.presentation.dialogs.popup

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.util2.dpToPx
import app.util2.getScreenWidth
import com.syladex.fc.R
import com.syladex.fc.presentation.utils.MenuHelper
import androidx.appcompat.widget.ListPopupWindow

/**
 * The private constructor leaves the companion's show and the nested types as the only ways in.
 */
class PopupMenuItemDialog private constructor() {
    interface OnItemClickListener {
        fun onClick(itemId: Int)
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun show(
            activity: Activity,
            anchorView: View?,
            menuResId: Int,
            premiumItemIds: List<Int> = emptyList(),
            widthRestrictionCoeff : Float,
            listener: OnItemClickListener
        ): ListPopupWindow? {
            val items = MenuHelper.itemsFromMenuRes(activity, menuResId, premiumIndex = premiumItemIds)
            return show(
                activity = activity,
                anchorView = anchorView,
                items = items,
                widthRestrictionCoeff = widthRestrictionCoeff,
                listener = listener
            )
        }

        @JvmStatic
        private fun show(
            activity: Activity,
            anchorView: View?,
            items: List<MenuHelper.Item>,
            widthRestrictionCoeff : Float,
            listener: OnItemClickListener
        ): ListPopupWindow? {
            // Without an anchor the popup has nothing to position against, so nothing is shown and
            // null is returned.
            if (anchorView == null) return null

            val adapter = MenuPopupAdapter(activity, items)
            val popup = ListPopupWindow(activity)
            val r = activity.resources
            val widthNoInsets = activity.getScreenWidth()
            // Width is a fraction of the screen width, truncated toward zero. For example, a 1080
            // px screen with a coefficient of 0.5 gives 540 px.
            val popupContentWidth = (widthNoInsets * widthRestrictionCoeff).toInt()

            val xOffset = 4.dpToPx

            val offset = 4.dpToPx

            val selector = r.getDrawable(R.drawable.action_mode_popup_background, activity.theme)

            popup.also {
                it.anchorView = anchorView
                it.setDropDownGravity(Gravity.END)
                it.isModal = true
                it.setAdapter(adapter)
                it.setContentWidth(popupContentWidth)
                it.setBackgroundDrawable(selector)
                // The negative value lifts the popup 4 dp upward. The horizontal offset moves it 4
                // dp along x.
                it.verticalOffset = -offset
                it.horizontalOffset = xOffset
                // The popup is dismissed before the listener runs. The index check ignores
                // positions outside the item list, and the value passed on is the item's menu id,
                // not its position.
                it.setOnItemClickListener { _, _, position, _ ->
                    it.dismiss()
                    if (position in items.indices) {
                        listener.onClick(items[position].id)
                    }
                }
                it.show()
                // Applied after show(); if `listView` is null the item selector is skipped.
                it.listView?.apply {
                    val itemBackground = r.getDrawable(R.drawable.action_mode_popup_item_selector, activity.theme)
                    setSelector(itemBackground)
                }
            }

            return popup
        }
    }

    class MenuPopupAdapter(
        private val activity: Activity,
        private val items: List<MenuHelper.Item>
    ) : BaseAdapter() {
        override fun getCount(): Int = items.size
        /**
         * Row ids are only positions; callers get menu ids through items[position].id instead.
         */
        override fun getItemId(position: Int): Long = position.toLong()
        override fun getItem(position: Int): MenuHelper.Item = items[position]

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val root = convertView ?: activity.layoutInflater.inflate(R.layout.item_action_mode_popup_menu, parent, false)
            // The first bind of a newly inflated row creates the holder and stores it in the tag.
            // Recycled rows reuse it and skip the findViewById lookups.
            val holder = root.tag as? ViewHolder ?: ViewHolder(
                icon = root.findViewById(R.id.imageview_icon),
                title = root.findViewById(R.id.tvText),
                premiumIndex = root.findViewById(R.id.imageview_premium_index)
            ).also { root.tag = it }

            val item = getItem(position)
            holder.title.setText(item.title)
            holder.premiumIndex.visibility = if (item.showPremiumLock) View.VISIBLE else View.GONE
            // An explicit iconDrawable takes priority over iconResId. mutate() gives this row its
            // own drawable state, so changes to it do not spread to other users of the same
            // resource.
            val drawable = item.iconDrawable ?: activity.resources.getDrawable(item.iconResId, activity.theme)
            if (drawable != null) {
                holder.icon.setImageDrawable(drawable.mutate())
            } else {
                holder.icon.setImageDrawable(null)
            }
            return root
        }
    }

    data class ViewHolder(
        val icon: ImageView,
        val title: TextView,
        val premiumIndex: ImageView
    )
}
