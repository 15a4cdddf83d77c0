/*
 * Caches the child views of one classic bases row, found once in init, so each bind can set them
 * without looking them up again. The fields are package-private and are read directly by
 * ClassicBasesAdapter.
 */
package com.syladex.fc.viewadapter;

import android.view.View;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.controls.ClassicBasesProgressBar;

public class ClassicBasesAdapterViewHolder implements ListItemViewHolder {
	
	View view;
	TextView text;
	ClassicBasesProgressBar progressBar;
	View newBase;
	View mImageIndex;
	TextView mCategorySize;

	@Override
	public void init(View view, int position) {
		text = (TextView) view.findViewById(R.id.lineItem_Name);
		progressBar = (ClassicBasesProgressBar) view.findViewById(R.id.lineItem_ClassicProgressBar);
		
		this.view = view;
		
		newBase = view.findViewById(R.id.indicator);
		mImageIndex = view.findViewById(R.id.lineItem_ImageIcon);
		mCategorySize = (TextView) view.findViewById(R.id.lineItem_CategorySize);
	}
}
