/*
 * Binds category rows in a list used for moving items, toggling each row's indicator views and a
 * tappable custom layout that reports the tapped row's position to IMoveListener. onGetView first
 * makes every indicator visible. It then either hides them for custom items or sets each one from
 * the category's data, so a reused row never keeps the previous item's state.
 */
package com.syladex.fc.presentation.viewadapter.categories

import android.content.Context
import android.view.View
import android.widget.ListView

import com.syladex.fc.R
import com.syladex.fc.presentation.viewadapter.sectioned.SectionedAdapterHelper
import com.syladex.fc.statistic.sqlite.IState

import app.util2.addDays

class ClassicCategoryActionAdapter @Throws(ClassNotFoundException::class) constructor(context: Context,
    private val _customImageId: Int,
    private val _moveListener: IMoveListener,
    private val _idCategoriesForExclude: List<Int>? = null) :
    CategoryBaseAdapter(context, CategoryBaseAdapterItemView::class.java.name, R.layout.item_classic_categories_for_moving) {
    interface IMoveListener {
        fun onMove(parentAdapter: ClassicCategoryActionAdapter, position: Int)
    }

    /**
     * Example: _customImageId -1 hides the layout and attaches no click. A value of 0 shows it and
     * makes it clickable but sets no image, because setImageResource needs a value above 0.
     */
    private val isCustomLayoutVisible: Boolean
        get() = _customImageId >= 0

    override fun onGetView(position: Int, item: CategoryBaseAdapterItemView) {
        val adapterItem = getItem(position)

        item.newBase.visibility = View.VISIBLE
        item.mImageIndex.visibility = View.VISIBLE
        item.mHiddenWordsIndex.visibility = View.VISIBLE
        item.mSubCategoryIndex.visibility = View.VISIBLE
        item.mCategorySize.visibility = View.VISIBLE
        item.mCustomLayout?.let { it.visibility = if (isCustomLayoutVisible) View.VISIBLE else View.GONE }
        item.mHiddenWordsIndex.visibility = View.VISIBLE
        // The !! throws if getItem returns null for this position.
        item.text.text = adapterItem!!.getName()
        if (adapterItem.isCustomItem()) {
            item.newBase.visibility = View.GONE
            // INVISIBLE rather than GONE keeps these views' space in the row layout.
            item.mImageIndex.visibility = View.INVISIBLE
            item.mHiddenWordsIndex.visibility = View.INVISIBLE
            item.mSubCategoryIndex.visibility = View.INVISIBLE
            item.mCategorySize.visibility = View.INVISIBLE
            item.mCustomLayout?.visibility = View.INVISIBLE
            item.mHiddenWordsIndex.visibility = View.INVISIBLE
            if (adapterItem.isShowCustomLayout && _customImageId > 0) {
                item.mCustomLayout?.visibility = View.VISIBLE
                item.mCustomImage?.setImageResource(_customImageId)
            }
        } else {
            val lastUsage = addDays(-1)
            val isNew = lastUsage.before(adapterItem.getCreationDate())
            val containsImages = adapterItem.containImages()
            // The !! throws if the count of words excluded from learning is null. A positive count
            // shows the hidden-words badge with its number.
            val hiddenWordsSize = adapterItem.getNumberOfWords(IState.ExtraStatus.EXCLUDED_FROM_LEARNING)!!
            val containsSubCategories = adapterItem.getNumberOfSubCategories() > 0
            item.mCustomLayout?.visibility = if (isCustomLayoutVisible) View.VISIBLE else View.GONE
            if (_idCategoriesForExclude != null) {
                val category = adapterItem.getCategory()
                // Rows whose category id is in the exclude list keep the custom layout INVISIBLE,
                // overriding the visibility set just above.
                if (category != null && _idCategoriesForExclude.contains(category.id)) {
                    item.mCustomLayout?.visibility = View.INVISIBLE
                }
            }
            item.newBase.visibility = if (isNew) View.VISIBLE else View.GONE
            item.mImageIndex.visibility = if (containsImages) View.VISIBLE else View.GONE
            item.mHiddenWordsIndex.visibility = if (hiddenWordsSize > 0) View.VISIBLE else View.GONE
            item.mSubCategoryIndex.visibility = if (containsSubCategories) View.VISIBLE else View.GONE
            if (isCustomLayoutVisible) {
                item.mCustomLayout?.setOnClickListener {
                    // prefer the row's current position in the list over the bound one
                    val posWrapper = parent
                    // getPositionForView returns ListView.INVALID_POSITION for a view not
                    // currently in the list, and that value reaches onMove unchanged. Any other
                    // parent falls back to the position captured at bind time.
                    val pos = if (posWrapper is ListView) {
                        posWrapper.getPositionForView(item.getView())
                    } else {
                        position
                    }
                    _moveListener.onMove(this@ClassicCategoryActionAdapter, pos)
                }
            }
            // Text is only written for positive counts. At zero the badge is GONE, so any stale
            // number stays hidden.
            if (hiddenWordsSize > 0) {
                item.mHiddenWordsNumber.text = hiddenWordsSize.toString()
            }
            val categorySize = SectionedAdapterHelper.getCategorySizeText(context, adapterItem)
            item.mCategorySize.text = categorySize
            if (_customImageId > 0) {
                item.mCustomImage?.setImageResource(_customImageId)
            }
        }
        item.mLinearLayoutMain.invalidate()
    }
}
