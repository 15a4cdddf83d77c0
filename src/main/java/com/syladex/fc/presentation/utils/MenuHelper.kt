/*
 * Builds flat lists of Item values from Android menus and finds views by id in a view tree.
 * itemsFromMenuRes inflates a menu resource into a PopupMenu's MenuBuilder and passes it to
 * itemsFromMenu. That method keeps visible items only and flags those whose ids appear in
 * premiumIndex.
 */
package com.syladex.fc.presentation.utils

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.MenuRes
import androidx.appcompat.view.SupportMenuInflater
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.PopupMenu

object MenuHelper {

    /**
     * itemsFromMenu always sets iconResId to 0 and puts the menu item's drawable in iconDrawable.
     */
    data class Item(
        val id: Int,
        @DrawableRes val iconResId: Int,
        val title: CharSequence,
        val showPremiumLock: Boolean,
        val iconDrawable: Drawable? = null
    )

    @JvmStatic
    fun findActionItemView(root: View?, itemId: Int): View? {
        /**
         * Pre-order depth-first search: the root is tested before its children, and children go in
         * index order, so the first match wins.
         */
        if (root == null) return null
        if (root.id == itemId) return root

        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                findActionItemView(root.getChildAt(i), itemId)
                    ?.let { return it }
            }
        }
        return null
    }

    @JvmStatic
    @JvmOverloads
    fun itemsFromMenu(
        menu: Menu,
        premiumIndex: List<Int> = emptyList()
    ): List<Item> {
        // Capacity is the full item count, but hidden items are skipped, so the list can be
        // shorter.
        val res = ArrayList<Item>(menu.size())
        for (i in 0 until menu.size()) {
            val mi = menu.getItem(i)
            if (!mi.isVisible) continue
            // premiumIndex holds item ids, not positions. An item with id 5 is locked when the
            // list contains 5. A null title becomes an empty string.
            res += Item(
                id = mi.itemId,
                iconResId = 0,
                title = mi.title ?: "",
                showPremiumLock = premiumIndex.contains(mi.itemId),
                iconDrawable = mi.icon
            )
        }
        return res
    }

    @JvmStatic
    @JvmOverloads
    fun itemsFromMenuRes(
        activity: Activity,
        @MenuRes menuResId: Int,
        premiumIndex: List<Int> = emptyList()
    ): List<Item> {
        // PopupMenu needs an anchor view, so a new unattached View is used when the window is
        // null. The popup is never shown; only its menu is read.
        val view: View = activity.window?.decorView ?: View(activity)
        val menuAdapter = PopupMenu(activity, view)
        // The cast throws ClassCastException if menuAdapter.menu is not a MenuBuilder.
        val menu = menuAdapter.menu as MenuBuilder
        SupportMenuInflater(activity).inflate(menuResId, menu)
        return itemsFromMenu(menu, premiumIndex)
    }
}
