/*
 * Binds category rows for the sectioned category list using the extended item layout: the name, a
 * progress bar fed with four learning-status values and the Leitner count, indicator icons and the
 * styled word-count label. Rows in section 0 show the progress bar at full opacity, while rows in
 * other sections hide it and take their section header's alpha. Tapping the progress bar reports
 * the row position to the start-play listener unless the bar is in disabled mode.
 */
package com.syladex.fc.viewadapter.sectioned;

import H2.a_2;
import app.util2.Logger;

import android.view.View;

import com.syladex.fc.R;
import com.syladex.fc.main.ISupportLanguageOperationActivity;
import com.syladex.fc.statistic.sqlite.IState;
import com.syladex.fc.viewadapter.ExtendedBasesAdapterViewHolder;
import com.syladex.fc.viewadapter.categories.CategoryListAdapterItemView;

public class SectionedExtendedCategoryAdapter extends SectionedCategoryAdapter<ExtendedBasesAdapterViewHolder> {
    public SectionedExtendedCategoryAdapter(ISupportLanguageOperationActivity supportActivity, IOnItemClickListener listener, IStartPlayListener<SectionedCategoryAdapter> startPlayListener) {
        super(supportActivity, listener, startPlayListener);
    }

    @Override
    protected View createItemView() {
        return mInflater.inflate(R.layout.layout_extended_category_list_item, null);
    }

    @Override
    protected Object createItemViewHolder(View view) {
        ExtendedBasesAdapterViewHolder viewHolder = new ExtendedBasesAdapterViewHolder();
        viewHolder.init(view, 0);
        return viewHolder;
    }

    @Override
    protected void fillItemViewHolder(ExtendedBasesAdapterViewHolder holder, int position) {
        ItemData info = getItemData(position);
        try {
            if (info.itemType == TYPE_ITEM) {
                CategoryListAdapterItemView view = info.info;
                holder.categoryName.setText(view.getName());
                Integer progress = view.getProgress();
                holder.progressBar.setProgress(progress);
                holder.progressBar.setProgressInfo(view.getProgresInfo(IState.GeneralStatus.NEW_WORDS),
                        view.getProgresInfo(IState.GeneralStatus.GAME_LEARNING),
                        view.getProgresInfo(IState.GeneralStatus.LEITNER_LEARNING),
                        view.getProgresInfo(IState.GeneralStatus.HAVE_LEARNED));
                holder.progressBar.setLeitnerNeedToLearnWord(view.getLeitnerNeedToLearnWord());
                Integer totalWordsNumber = (Integer)view.getNumberOfWords(IState.ExtraStatus.NORMAL);
                // A category with no NORMAL words disables the bar, which also blocks the tap
                // handler below.
                boolean disabledMode = (totalWordsNumber == 0);
                holder.progressBar.setDisableMode(disabledMode);
                // The lambda captures this bind's position and reads disabled mode at tap time;
                // the listener is replaced on every bind because holders are reused.
                holder.progressBar.setOnClickListener(v -> {
                            if (!holder.getProgressBar().getDisableMode()) {
                                if (mStartPlayListener != null)
                                    mStartPlayListener.onStartPlayListener((SectionedCategoryAdapter) getSelf(), position);
                            }
                        }
                );

                boolean isNew = a_2.a.X(-1).before(view.getCreationDate());
                boolean containImage = view.containImages();
                boolean containingSubcategories = (view.getNumberOfSubCategories() > 0);

                int hiddenWordsNumber = view.getNumberOfWords(IState.ExtraStatus.EXCLUDED_FROM_LEARNING);
                // Each indicator's visibility is set on every bind, in both directions, so a
                // recycled holder never keeps icons from a previous category.
                holder.newCategoryIndex.setVisibility(isNew ? View.VISIBLE : View.GONE);
                holder.mImageIndex.setVisibility(containImage ? View.VISIBLE : View.GONE);
                holder.mSubCategoryIndex.setVisibility(containingSubcategories ? View.VISIBLE : View.GONE);
                holder.mHiddenWordsIndex.setVisibility(hiddenWordsNumber > 0 ? View.VISIBLE : View.GONE);
                // The hidden-words number is written only when positive; otherwise its indicator
                // is GONE, so stale text stays out of sight.
                if (hiddenWordsNumber > 0) {
                    holder.mHiddenWordsNumber.setText(String.valueOf(hiddenWordsNumber));
                }
                holder.mCategorySize.setText(SectionedAdapterHelper.getCategorySizeText(getContext(),view));
                // Both branches set visibility and alpha for the same recycling reason.
                if (info.sectionId > 0) {
                    holder.progressBar.setVisibility(View.GONE);
                    if (null != holder.mLinearLayoutMain) {
                        holder.mLinearLayoutMain.setAlpha(mHeaderData.get(info.sectionId).mAlpha);
                    }
                } else {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    if (null != holder.mLinearLayoutMain) {
                        holder.mLinearLayoutMain.setAlpha(1.0f);
                    }
                }
            }
        } catch (Exception e) {
            // An exception while binding is logged and leaves the row partly filled.
            Logger2.error("fillViewHolder", e);
        }
    }
}
