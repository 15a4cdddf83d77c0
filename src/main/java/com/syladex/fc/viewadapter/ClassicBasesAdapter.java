/*
 * Binds a classic bases row: the name, a progress bar with three learning-state counts, "new" and
 * image indicators, and a word-count label. Tapping the progress bar asks mStartPlayListener to
 * play the base at that position. The tap does nothing while the bar is in disable mode, which is
 * set when the base has no NORMAL words.
 */
package com.syladex.fc.viewadapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;

import com.syladex.fc.R;
import com.syladex.fc.statistic.sqlite.IState;
import com.syladex.fc.util.Helper;

public class ClassicBasesAdapter extends BasesAdapter {
	public ClassicBasesAdapter(android.widget.ListView parent,
			Context context, BasesAdapter.IStartPlayListener startPlayListener)
			throws ClassNotFoundException {
		super(parent, context, ClassicBasesAdapterViewHolder.class.getName(),
				R.layout.single_classic_bases_list_item, startPlayListener);
	}
	
	/**
	 * Writes the normal count in the default text colour. When any words are excluded from
	 * learning, it appends "/" and the excluded count in the same colour at 0.6 alpha. For
	 * example, 12 normal and 3 excluded gives "12/3", while 12 and 0 gives just "12". Both numbers
	 * get the lxFcSubitTextSize size, and the slash carries no span.
	 */
	private CharSequence getCategorySize(BasesAdapterWithTheme.Info item) {
		int normal = item.getNumberOfWords(IState.ExtraStatus.NORMAL);
		int excluded = item.getNumberOfWords(IState.ExtraStatus.EXCLUDED_FROM_LEARNING);
		
		String sNormal = String.valueOf(normal);
		String sExclude = String.valueOf(excluded);
		CharSequence result;
			
		SpannableString	spannableNormal = new SpannableString(sNormal);	
		
		int size = Helper.getDimensionPixelSize(getContext(), R.dimen.lxFcSubitTextSize);
		int color = Helper.getAttrColor(getContext(), R.attr.textDefault);
		
		spannableNormal.setSpan(new AbsoluteSizeSpan(size), 0, sNormal.length(), 0);
		spannableNormal.setSpan(new ForegroundColorSpan(color), 0, sNormal.length(), 0);
		
		if (excluded>0) {
		    SpannableString spannableExclude = new SpannableString(sExclude);		
		    color = Helper.getColorWithAlpha(0.6F, color);
		
		    spannableExclude.setSpan(new AbsoluteSizeSpan(size), 0, sExclude.length(), 0);		    		    
		    spannableExclude.setSpan(new ForegroundColorSpan(color), 0, sExclude.length(), 0);		    
		    
			result = TextUtils.concat(spannableNormal, "/", spannableExclude);
		} else {
			result = spannableNormal;
		}
		
		return result;
	}

	@Override
	public void onGetView(final int position, ListItemViewHolder holder) {
		final ClassicBasesAdapterViewHolder currentHolder = (ClassicBasesAdapterViewHolder) holder;

		final Info item = getItem(position);
		currentHolder.text.setText(item.getName());

		Integer progress = item.getProgress();
		item.getLocale();

		currentHolder.progressBar.setProgress(progress);
		currentHolder.progressBar.setProgressInfo(
				item.getProgresInfo(IState.STATUS.NOT_LEARNED),
				item.getProgresInfo(IState.STATUS.IS_LEARNING),
				item.getProgresInfo(IState.STATUS.HAVE_LEARNED));

		// A base with no NORMAL words cannot be played, so its bar is disabled.
		boolean isDisableMode = item.getNumberOfWords(IState.ExtraStatus.NORMAL) == 0 ? true : false; 
		currentHolder.progressBar.setDisableMode(isDisableMode);

		// Rows are recycled, so a new listener is set on every bind to replace one that holds an
		// older position.
		final BasesAdapter self = this;
		currentHolder.progressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads disable mode when the click happens, so a later setDisableMode on the same
				// bar is respected.
				if ( !currentHolder.progressBar.getDisableMode() && mStartPlayListener != null) {
					mStartPlayListener.onStartPlayListener(self, position);
				}
			}
		});

		// The base counts as new when its creation date is after the date
		// Helper.getShiftedDate(-1) returns.
		boolean isNew = Helper.getShiftedDate(-1).before(item.getCreationDate())
				? true : false;
		boolean containImages = item.containImages();

		currentHolder.newBase.setVisibility(isNew ? View.VISIBLE : View.GONE);
		currentHolder.mImageIndex.setVisibility(containImages ? View.VISIBLE
				: View.GONE);
		currentHolder.mCategorySize.setText(getCategorySize(item));
	}
}
