/*
 * Fills category rows with a name, size text and markers for new, image-bearing, hidden-word and
 * subcategory-owning categories, plus an optional action area. A tap on that area calls
 * IMoveListener.onMove with the adapter and the row position. _customImageId controls the area:
 * with -1 it is GONE and has no handler, with 0 it is shown without a new image, and with 5 it is
 * shown with image resource 5. Custom items hide every marker. The base adapter gets the holder
 * class name and row layout, so construction may throw ClassNotFoundException.
 */
package com.syladex.fc.viewadapter.categories

import H2.a_2

import android.content.Context
import android.view.View

import com.syladex.fc.R
import com.syladex.fc.statistic.sqlite.IState
import com.syladex.fc.viewadapter.sectioned.SectionedAdapterHelper

class ClassicCategoryActionAdapter @Throws(ClassNotFoundException::class) constructor(
        context: Context,
        private val _customImageId: Int,
        private val _moveListener: IMoveListener,
        private val _idCategoriesForExclude: List<Int>? = null) : CategoryBaseAdapter(context,
        CategoryBaseAdapterItemView::class.java.name,
        R.layout.fragment_category_actions_adapter_item) {
    interface IMoveListener {
        fun onMove(parentAdapter: ClassicCategoryActionAdapter, position: Int)
    }

    override fun onGetView(position: Int, item: CategoryBaseAdapterItemView) {
        val baseItem = getItem(position)

        // Each row starts with every marker visible, and the branch below then hides what does not
        // apply to this item.
        item.newBase.visibility = View.VISIBLE
        item.mImageIndex.visibility = View.VISIBLE
        item.mHiddenWordsIndex.visibility = View.VISIBLE
        item.mSubCategoryIndex.visibility = View.VISIBLE
        item.mCategorySize.visibility = View.VISIBLE
        item.mCustomLayout?.visibility = if (isCustomLayoutVisible) View.VISIBLE else View.GONE
        item.mHiddenWordsIndex.visibility = View.VISIBLE
        item.text.text = baseItem!!.name

        if (!baseItem.isCustomItem) {
            // A category counts as new when its creationDate is later than the value returned by
            // a_2.a.X(-1).
            val isNewCategory = a_2.a.X(-1).before(baseItem.creationDate)
            val hasImages = baseItem.containImages()
            // Counts the words marked EXCLUDED_FROM_LEARNING; this number drives both the
            // hidden-word marker and its label.
            val numberOfHiddenWords = baseItem.getNumberOfWords(IState.ExtraStatus.EXCLUDED_FROM_LEARNING)!!
            val hasSubCategories = baseItem.numberOfSubCategories > 0
            item.mCustomLayout?.visibility = if (isCustomLayoutVisible) View.VISIBLE else View.GONE
            // A category on the exclude list keeps its space but hides the action area. An item
            // with no category is never excluded.
            if (_idCategoriesForExclude != null) {
                baseItem.category?.let {
                    if (_idCategoriesForExclude.contains(it.id)) {
                        item.mCustomLayout?.visibility = View.INVISIBLE
                    }
                }
            }

            item.newBase.visibility = if (isNewCategory) View.VISIBLE else View.GONE
            item.mImageIndex.visibility = if (hasImages) View.VISIBLE else View.GONE
            item.mHiddenWordsIndex.visibility = if (numberOfHiddenWords > 0) View.VISIBLE else View.GONE
            item.mSubCategoryIndex.visibility = if (!hasSubCategories) View.GONE else View.VISIBLE
            if (isCustomLayoutVisible)
                item.mCustomLayout?.setOnClickListener { _moveListener.onMove(this, position) }
            // The count label is written only when positive; otherwise its marker is already GONE.
            if (numberOfHiddenWords > 0)
                item.mHiddenWordsNumber.text = numberOfHiddenWords.toString()
            item.mCategorySize.text = SectionedAdapterHelper.getCategorySizeText(context, baseItem)
            // An id of 0 shows the area but leaves its image as it is.
            if (_customImageId > 0)
                item.mCustomImage?.setImageResource(_customImageId)
        } else {
            // For custom items only the new marker collapses; the others turn INVISIBLE and keep
            // their space, so the row keeps its layout.
            item.newBase.visibility = View.GONE
            item.mImageIndex.visibility = View.INVISIBLE
            item.mHiddenWordsIndex.visibility = View.INVISIBLE
            item.mSubCategoryIndex.visibility = View.INVISIBLE
            item.mCategorySize.visibility = View.INVISIBLE
            item.mCustomLayout?.visibility = View.INVISIBLE
            item.mHiddenWordsIndex.visibility = View.INVISIBLE
        }

        item.mLinearLayoutMain.invalidate()
    }

    /**
     * True for any id of 0 or more, so only a negative id hides the action area.
     */
    private val isCustomLayoutVisible: Boolean
        get() {
            return _customImageId >= 0
        }
}
