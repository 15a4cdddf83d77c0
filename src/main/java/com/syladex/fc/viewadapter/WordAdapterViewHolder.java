/*
 * Caches the word and translation TextViews of a words_list_item row during init; getView returns
 * the row's root view.
 */
package com.syladex.fc.viewadapter;

import android.view.View;
import android.widget.TextView;

import com.syladex.fc.R;

public class WordAdapterViewHolder implements ListItemViewHolder {
	TextView word;
	TextView translate;
	View view;

	@Override
	public void init(View view, int position) {
        word = (TextView) view.findViewById(R.id.word);
        translate = (TextView) view.findViewById(R.id.translation);
        this.view = view;
	}
	
	public View getView() {
		return view;
	}
	
}
