/*
 * Binds category rows of a sectioned list into reusable item holders. createItemView inflates the
 * row layout, createItemViewHolder wraps it in a CategoryBaseAdapterItemView, and
 * fillItemViewHolder copies one category's name, progress, badges and size text into that holder.
 * Rows in sections after the first are shown without a progress bar and are faded by their section
 * header's alpha. Section 0 rows keep full opacity and a clickable progress bar that reports the
 * row position to the start-play listener.
 */
package com.syladex.fc.viewadapter.sectioned;

import H2.a_2;
import app.util2.Logger;

import android.view.View;

import com.syladex.fc.R;
import com.syladex.fc.main.ISupportLanguageOperationActivity;
import com.syladex.fc.statistic.sqlite.IState;
import com.syladex.fc.viewadapter.categories.CategoryBaseAdapterItemView;
import com.syladex.fc.viewadapter.categories.CategoryListAdapterItemView;

public class SectionedSimpleCategoryAdapter extends SectionedCategoryAdapter<CategoryBaseAdapterItemView>
{
    public SectionedSimpleCategoryAdapter(ISupportLanguageOperationActivity activity, IOnItemClickListener mItemClickListener, IStartPlayListener<SectionedCategoryAdapter> startPlayListener)
    {
        super(  activity,
                mItemClickListener,
                startPlayListener
        );
    }

    @Override
    protected View createItemView()
    {
        View itemView = mInflater.inflate(R.layout.listview_category2, null);
        return itemView;
    }

    @Override
    protected Object createItemViewHolder(View itemView)
    {
        CategoryBaseAdapterItemView baseAdapterItemView = new CategoryBaseAdapterItemView();
        // Holders are always initialised with view type 0, which matches the only item type that
        // fillItemViewHolder fills.
        baseAdapterItemView.init(itemView, 0);
        return baseAdapterItemView;
    }

    @Override
    protected void fillItemViewHolder(CategoryBaseAdapterItemView viewItem, int position)
    {
        SectionedAdapter<CategoryListAdapterItemView,HeaderInfo>.ItemData record = getItemData(position);

        try
        {
            // Rows of any other item type are left untouched, so a recycled holder keeps whatever
            // the previous row put there.
            if (record.itemType == 0)
            {
                CategoryListAdapterItemView info = record.info;

                viewItem.text.setText( info.getName() );
                Integer progressValue = info.getProgress();
                viewItem.progressBar.setProgress( progressValue );
                viewItem.progressBar.setProgressInfo(
                        info.getProgresInfo( IState.GeneralStatus.NEW_WORDS ),
                        info.getProgresInfo( IState.GeneralStatus.GAME_LEARNING ),
                        info.getProgresInfo( IState.GeneralStatus.LEITNER_LEARNING ),
                        info.getProgresInfo( IState.GeneralStatus.HAVE_LEARNED )
                );
                viewItem.progressBar.setLeitnerNeedToLearnWord( info.getLeitnerNeedToLearnWord() );

                // A category whose NORMAL word count is zero gets a disabled progress bar, for
                // instance one whose words are all excluded from learning.
                boolean isDisabled = info.getNumberOfWords(IState.ExtraStatus.NORMAL) == 0;
                viewItem.progressBar.setDisableMode(isDisabled);

                /* Listener of progress bar for starting play */
                viewItem.progressBar.setOnClickListener(v -> {
                    // Disable mode is read when the click happens rather than when the listener is
                    // set, so a later setDisableMode call takes effect without rebinding.
                    if (!viewItem.progressBar.getDisableMode()) {
                        if (mStartPlayListener != null)
                        {
                            mStartPlayListener.onStartPlayListener(SectionedSimpleCategoryAdapter.this, position);
                        }
                    }
                });

                // The new badge shows only when the category's creation date is after the value
                // returned by a_2.a.X(-1).
                boolean isNew = a_2.a.X(-1).before( info.getCreationDate() );
                boolean isContainImages = info.containImages();
                int subCategoryIndex = (info.getNumberOfSubCategories() <= 0) ? View.GONE : View.VISIBLE;
                int hiddenWordCount = info.getNumberOfWords( IState.ExtraStatus.EXCLUDED_FROM_LEARNING );

                int newStyleVisibility = (isNew == true) ? View.VISIBLE : View.GONE;
                viewItem.newBase.setVisibility( newStyleVisibility );

                int imageVisibility = (isContainImages == true) ? View.VISIBLE : View.GONE;

                viewItem.mImageIndex.setVisibility( imageVisibility );

                viewItem.mSubCategoryIndex.setVisibility(subCategoryIndex);

                viewItem.mHiddenWordsIndex.setVisibility( (hiddenWordCount <= 0) ? View.GONE : View.VISIBLE);
                // The count text is written only when the badge is visible, so a hidden badge may
                // still hold a stale number from an earlier row.
                if (hiddenWordCount > 0) {
                    viewItem.mHiddenWordsNumber.setText(String.valueOf(hiddenWordCount));
                }

                //Set category information: number of words and subcategories
                viewItem.mCategorySize.setText( SectionedAdapterHelper.getCategorySizeText(getContext(), info) );

                // Both branches set visibility and alpha because holders are reused across rows of
                // different sections; otherwise a row would keep the previous row's state.
                if (record.sectionId > 0)
                {
                    viewItem.progressBar.setVisibility(View.GONE);
                    if (viewItem.mLinearLayoutMain != null)
                    {
                        viewItem.mLinearLayoutMain.setAlpha(mHeaderData.get(record.sectionId).mAlpha);
                    }
                }
                else
                {
                    viewItem.progressBar.setVisibility(View.VISIBLE);
                    if (viewItem.mLinearLayoutMain != null)
                    {
                        viewItem.mLinearLayoutMain.setAlpha(1.0f);
                    }
                }

            }
        }
        catch (Exception e)
        {
            // An exception while binding is logged and the row is left partly filled instead of
            // breaking the list.
            Logger2.error( "fillViewHolder",e );
        }
    }
}
