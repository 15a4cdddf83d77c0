/*
 * Supplies intro pages to a ViewPager2, ordering slides by SlideType.orderId and building each
 * fragment fresh from its factory when the pager asks.
 */
package com.syladex.fc.presentation.intro.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.syladex.fc.presentation.intro.enums.SlideType

class IntroPagerAdapter(activity: FragmentActivity, pages: Map<SlideType, () -> Fragment>) : FragmentStateAdapter(activity) {
    private val _pages = pages
    /**
     * Sorted once at construction, so entries added to pages later are never paged.
     */
    private val _sortedPages = pages.keys.sortedBy { it.orderId }

    override fun createFragment(position: Int): Fragment {
        val slide = _sortedPages[position]
        // The key comes from pages itself, so the lookup always finds a factory.
        return _pages[slide]!!.invoke()
    }

    override fun getItemCount(): Int = _sortedPages.size

    fun getSlideByIndex(index: Int): SlideType = _sortedPages[index]
}
