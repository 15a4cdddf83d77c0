/*
 * Binds an extended bases row by the same rules as the classic row: the name, three learning-state
 * counts on the progress bar, a bar disabled when the base has no NORMAL words, a tap that starts
 * play only while the bar is enabled, and "new" and image indicators. Unlike the classic row, it
 * sets no progress value and no word-count label.
 */
package com.syladex.fc.viewadapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.syladex.fc.R;
import com.syladex.fc.statistic.sqlite.IState;
import com.syladex.fc.util.Helper;

public class ExtendedBasesAdapter extends BasesAdapter {
	public ExtendedBasesAdapter(android.widget.ListView parent,
			Context context, BasesAdapter.IStartPlayListener startPlayListener)
			throws ClassNotFoundException {
		super(parent, context, ExtendedBasesAdapterViewHolder.class.getName(),
				R.layout.single_extended_bases_list_item, startPlayListener);
	}

	@Override
	public void onGetView(final int position, ListItemViewHolder holder) {
		final ExtendedBasesAdapterViewHolder currentHolder = (ExtendedBasesAdapterViewHolder) holder;

		final Info item = getItem(position);
		currentHolder.categoryName.setText(item.getName());

		currentHolder.progressBar.setProgressInfo(
			item.getProgresInfo(IState.STATUS.NOT_LEARNED), 
			item.getProgresInfo(IState.STATUS.IS_LEARNING), 
			item.getProgresInfo(IState.STATUS.HAVE_LEARNED)
		);
		
		boolean isDisableMode = item.getNumberOfWords(IState.ExtraStatus.NORMAL) == 0 ? true : false;
		currentHolder.progressBar.setDisableMode(isDisableMode);		
		
		// The listener is set on every bind because rows are recycled and the old listener holds a
		// former position.
		final BasesAdapter self = this;
		currentHolder.progressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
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

		currentHolder.newCategoryIndex.setVisibility(isNew ? View.VISIBLE : View.GONE);
		currentHolder.mImageIndex.setVisibility(containImages ? View.VISIBLE
				: View.GONE);
	}	
}
