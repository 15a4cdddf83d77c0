/*
 * Fills category rows with the extended item layout and starts play when an enabled progress bar
 * is tapped. fillItemViewHolder reads the row's CategoryListAdapterItemView and sets the name,
 * progress, marker icons and size text. It then attaches a mode 0 SectionedClickListener, whose
 * click returns through dispatchProgressBarClick to onProgressBarClick and then to
 * mStartPlayListener. Headers, folding and section data come from SectionedCategoryAdapter.
 */
package com.syladex.fc.presentation.viewadapter.sectioned;

import android.view.View;

import com.syladex.fc.R;
import com.syladex.fc.presentation.core.interfaces.ISupportLanguageOperationActivity;
import com.syladex.fc.presentation.viewadapter.ExtendedBasesAdapterViewHolder;
import com.syladex.fc.presentation.viewadapter.categories.CategoryListAdapterItemView;
import com.syladex.fc.statistic.sqlite.IState;

import app.util2.AppUtilsKt;
import app.util2.Logger;

public class SectionedExtendedCategoryAdapter extends SectionedCategoryAdapter<ExtendedBasesAdapterViewHolder> {

	public SectionedExtendedCategoryAdapter(ISupportLanguageOperationActivity context,
			IOnItemClickListener listener, IStartPlayListener<SectionedCategoryAdapter> startPlayListener) {
		super(context, listener, startPlayListener);
	}

	/**
	 * Static entry point so that SectionedClickListener can reach the private click handler.
	 */
	public static void dispatchProgressBarClick(SectionedExtendedCategoryAdapter adapter, ExtendedBasesAdapterViewHolder holder,
			SectionedExtendedCategoryAdapter targetAdapter, int position, View view) {
		adapter.onProgressBarClick(holder, targetAdapter, position, view);
	}

	private void onProgressBarClick(ExtendedBasesAdapterViewHolder holder,
			SectionedExtendedCategoryAdapter targetAdapter, int position, View view) {
		// A disabled bar, set during fill when the category has no NORMAL words, ignores clicks,
		// as does a missing start-play listener.
		if (!holder.getProgressBar().getDisableMode()) {
			if (mStartPlayListener != null) {
				mStartPlayListener.onStartPlayListener(targetAdapter, position);
			}
		}
	}
	
	@Override
	public View createItemView() {
		return mInflater.inflate(R.layout.item_extended_base, null);
	}



	@Override
	public Object createItemViewHolder(View view) {
		ExtendedBasesAdapterViewHolder holder = null;
		holder = new ExtendedBasesAdapterViewHolder();
		holder.init(view, 0);
		return holder;
	}
	
	
	@Override
	public void fillItemViewHolder(final ExtendedBasesAdapterViewHolder holder, final int position) {

		final SectionedAdapter<CategoryListAdapterItemView, SectionedCategoryAdapter.HeaderInfo>.ItemData itemData = SectionedExtendedCategoryAdapter.this.getItemData(position);

		try {
			
			// Header rows return without touching the holder.
			if (0 == itemData.itemType) {

				CategoryListAdapterItemView catItem = itemData.info;

				holder.categoryName.setText(catItem.getName());

				Integer progress = catItem.getProgress();
				holder.progressBar.setProgress(progress);
				
				holder.progressBar.setProgressInfo(
						catItem.getProgresInfo(IState.GeneralStatus.NEW_WORDS), 
						catItem.getProgresInfo(IState.GeneralStatus.GAME_LEARNING),
						catItem.getProgresInfo(IState.GeneralStatus.LEITNER_LEARNING), 
						catItem.getProgresInfo(IState.GeneralStatus.HAVE_LEARNED));

				holder.progressBar.setLeitnerNeedToLearnWord(catItem.getLeitnerNeedToLearnWord());
				
				// Disabled when the NORMAL count is 0, for example when every word is excluded
				// from learning.
				boolean disableProgressBar = catItem.getNumberOfWords(IState.ExtraStatus.NORMAL) == 0;
				holder.progressBar.setDisableMode(disableProgressBar);

				// A new listener per fill carries this fill's position, so a reused row view
				// reports its current position.
				holder.progressBar.setOnClickListener(new SectionedClickListener(this, holder, this, position));

				// Marks the category as new when its creation date falls after the date returned
				// by AppUtilsKt.addDays(-1).
				boolean isNew = AppUtilsKt.addDays(-1).before(catItem.getCreationDate());
				boolean containsImage = catItem.containImages();
				boolean containsSubCat = (catItem.getNumberOfSubCategories() > 0);
				int hiddenWords = catItem.getNumberOfWords(IState.ExtraStatus.EXCLUDED_FROM_LEARNING);
				holder.newCategoryIndex.setVisibility(isNew ? View.VISIBLE : View.GONE);
				holder.mImageIndex.setVisibility((containsImage) ? View.VISIBLE : View.GONE);
				holder.mSubCategoryIndex.setVisibility((containsSubCat) ? View.VISIBLE : View.GONE);
				holder.mHiddenWordsIndex.setVisibility(hiddenWords > 0 ? View.VISIBLE : View.GONE);
				// The number text is only written when the hidden-words marker is shown.
				if (hiddenWords > 0) {
					holder.mHiddenWordsNumber.setText(String.valueOf(hiddenWords));
				}
				
				holder.mCategorySize.setText(SectionedAdapterHelper.getCategorySizeText(getContext(), catItem));
				
				View linearLayoutMain = holder.mLinearLayoutMain;
				// Both branches set visibility and alpha so a reused view drops the previous row's
				// values; sections with an id above 0 hide the bar and take their header's alpha,
				// so 0.5 draws the row half transparent, while section 0 shows the bar at full
				// opacity.
				if (itemData.sectionId > 0) {
					holder.progressBar.setVisibility(View.GONE);
					if (linearLayoutMain != null) {
						linearLayoutMain.setAlpha(mHeaderData.get(itemData.sectionId).mAlpha);
					}
				} else {
					holder.progressBar.setVisibility(View.VISIBLE);
					if (linearLayoutMain != null) {
						linearLayoutMain.setAlpha(1.0f);
					}
				}
			
			
			} else {
				return;
			}
		} catch (Exception e) {
			// Errors while filling are logged and the row keeps whatever was already set.
			Logger.logException("fillViewHolder", e);
		}
	}

}
