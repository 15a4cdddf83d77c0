/*
 * Fills category rows with the classic item layout and starts play when an enabled progress bar is
 * tapped. fillItemViewHolder reads the row's CategoryListAdapterItemView and writes the name,
 * progress breakdown, marker icons and size text into a CategoryBaseAdapterItemView. It then
 * attaches a mode 1 SectionedClickListener, whose click comes back through
 * dispatchProgressBarClick to onProgressBarClick and then to mStartPlayListener. Section headers
 * and folding are handled by SectionedCategoryAdapter.
 */
package com.syladex.fc.presentation.viewadapter.sectioned;

import android.view.View;

import com.syladex.fc.R;
import com.syladex.fc.presentation.core.interfaces.ISupportLanguageOperationActivity;
import com.syladex.fc.presentation.viewadapter.categories.CategoryBaseAdapterItemView;
import com.syladex.fc.presentation.viewadapter.categories.CategoryListAdapterItemView;
import com.syladex.fc.statistic.sqlite.IState;

import app.util2.AppUtilsKt;
import app.util2.Logger;

public class SectionedSimpleCategoryAdapter extends SectionedCategoryAdapter<CategoryBaseAdapterItemView> {

	public SectionedSimpleCategoryAdapter(ISupportLanguageOperationActivity context, IOnItemClickListener listener,
			IStartPlayListener<SectionedCategoryAdapter> startPlayListener) {
		super(context, listener, startPlayListener);
	}

	/**
	 * Static entry point used by SectionedClickListener in mode 1 to reach the private handler.
	 */
	public static void dispatchProgressBarClick(SectionedSimpleCategoryAdapter adapter, CategoryBaseAdapterItemView holder,
			SectionedSimpleCategoryAdapter targetAdapter, int position, View view) {
		adapter.onProgressBarClick(holder, targetAdapter, position, view);
	}

	private void onProgressBarClick(CategoryBaseAdapterItemView holder, SectionedSimpleCategoryAdapter targetAdapter,
			int position, View view) {
		// Clicks do nothing while the bar is disabled, which fill sets when no NORMAL words
		// remain, or when no start-play listener was given.
		if (!holder.progressBar.getDisableMode()) {
			if (mStartPlayListener != null) {
				mStartPlayListener.onStartPlayListener(targetAdapter, position);
			}
		}
	}

	@Override
	public View createItemView() {
		return mInflater.inflate(R.layout.item_classic_base, null);
	}

	@Override
	public Object createItemViewHolder(View view) {
		CategoryBaseAdapterItemView holder = null;
		holder = new CategoryBaseAdapterItemView();
		holder.init(view, 0);
		return holder;
	}

	@Override
	public void fillItemViewHolder(final CategoryBaseAdapterItemView holder, int position) {
		final SectionedAdapter<CategoryListAdapterItemView, SectionedCategoryAdapter.HeaderInfo>.ItemData itemData = SectionedSimpleCategoryAdapter.this.getItemData(position);
		try {

			// Header rows leave the holder untouched.
			if (0 != itemData.itemType) {
				return;
			}

			final CategoryListAdapterItemView catItem = (CategoryListAdapterItemView) itemData.info;

			holder.text.setText(catItem.getName());

			Integer progress = catItem.getProgress();
			holder.progressBar.setProgress(progress);

			holder.progressBar.setProgressInfo(
					catItem.getProgresInfo(IState.GeneralStatus.NEW_WORDS),
					catItem.getProgresInfo(IState.GeneralStatus.GAME_LEARNING),
					catItem.getProgresInfo(IState.GeneralStatus.LEITNER_LEARNING),
					catItem.getProgresInfo(IState.GeneralStatus.HAVE_LEARNED));

			holder.progressBar.setLeitnerNeedToLearnWord(catItem.getLeitnerNeedToLearnWord());

			// With zero NORMAL words the bar is disabled, so tapping it cannot start play.
			boolean disableProgressBar = catItem.getNumberOfWords(IState.ExtraStatus.NORMAL) == 0;
			holder.progressBar.setDisableMode(disableProgressBar);
			// Mode 1 makes onClick treat data as this holder and payload as this adapter; a fresh
			// listener per fill keeps the position current for reused views.
			holder.progressBar.setOnClickListener(new SectionedClickListener(this, holder, this, position, 1));

			// New means created after the date from AppUtilsKt.addDays(-1).
			boolean isNew = AppUtilsKt.addDays(-1).before(catItem.getCreationDate());
			boolean containsImage = catItem.containImages();
			boolean containsSubCat = (catItem.getNumberOfSubCategories() > 0);
			int hiddenWords = catItem.getNumberOfWords(IState.ExtraStatus.EXCLUDED_FROM_LEARNING);
			holder.newBase.setVisibility(isNew ? View.VISIBLE : View.GONE);
			holder.mImageIndex.setVisibility((containsImage) ? View.VISIBLE : View.GONE);
			holder.mSubCategoryIndex.setVisibility((containsSubCat) ? View.VISIBLE : View.GONE);
			holder.mHiddenWordsIndex.setVisibility(hiddenWords > 0 ? View.VISIBLE : View.GONE);
			// The hidden-words number is only set when its marker is visible.
			if (hiddenWords > 0) {
				holder.mHiddenWordsNumber.setText(String.valueOf(hiddenWords));
			}
			
			holder.mCategorySize.setText(SectionedAdapterHelper.getCategorySizeText(getContext(), catItem));
			
			View linearLayoutMain = holder.mLinearLayoutMain;
			// Visibility and alpha are set in both branches so reused views do not keep another
			// section's look; for a section id above 0 the bar is hidden and the header alpha
			// applies, for example 0.3 makes the row faint, while section 0 keeps the bar at full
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

		} catch (Exception e) {
			// Errors are logged, leaving the row partly filled rather than stopping the list.
			Logger.logException("fillViewHolder", e);
		}
	}

}
