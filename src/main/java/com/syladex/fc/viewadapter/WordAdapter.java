/*
 * Adapts a list of words for a ListView. Each Info entry carries an id, word, translation,
 * progress and checked flag, but onGetView only shows the word and the translation.
 */
package com.syladex.fc.viewadapter;

import android.content.Context;
import android.widget.ListView;

import com.syladex.fc.R;

public class WordAdapter extends ViewAdapter<WordAdapter.Info, WordAdapterViewHolder> {
	ListView owner;

	public static class Info extends ListItemInfoHolder{
		public Integer id;
		public String word;
		public String translation;
		public Integer progress;

		public Info(Integer id, String word, String translation, Integer progress, boolean checked) {
			super(checked);

			this.id = id;
			this.word = word;
			this.translation = translation;
			this.progress = progress;
		}
	};
	
	
	/**
	 * Wraps the five values in an Info and appends it through the base adapter's addItem.
	 */
	public void addItem(Integer id, String word, String translation, Integer progress, boolean checked) {
		addItem(new Info(id, word, translation, progress, checked));
	}

	public WordAdapter(Context context, ListView owner) throws ClassNotFoundException {
		// The holder class is given by its fully qualified name, and the constructor passes on
		// ClassNotFoundException, so moving or renaming WordAdapterViewHolder means updating this
		// string.
		super(context, "com.syladex.fc.viewadapter.WordAdapterViewHolder", R.layout.words_list_item);
		this.owner = owner;
	}


	@Override
	protected void onGetView(int position, ListItemViewHolder view) {
		WordAdapterViewHolder holder = (WordAdapterViewHolder) view;
		WordAdapter.Info info = getItem(position);
		holder.word.setText(info.word);
		holder.translate.setText(info.translation);
	}

}
