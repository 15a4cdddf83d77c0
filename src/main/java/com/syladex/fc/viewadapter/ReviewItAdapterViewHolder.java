package com.syladex.fc.viewadapter;

import android.view.View;
import android.widget.TextView;

import com.syladex.fc.R;

import java.io.Serializable;

// custom class VIEWHOLDER to define two TEXTVIEWs in each ListItem
public class ReviewItAdapterViewHolder implements ListItemViewHolder, Serializable {
  /**
   * The word and translation views are package-visible so that ReviewItAdapter can set their text
   * directly.
   */
  TextView word;
  TextView translate;
  View view;

  @Override
  public void init(View view, int position) {
    // Both views are looked up in init, so the getters return null until init has run on a row.
    word = (TextView) view.findViewById(R.id.text110);
    translate = (TextView) view.findViewById(R.id.text111);
    this.view = view;
  }

  protected TextView getWordView() {
    return this.word;
  }

  protected TextView getTranslateView() {
    return this.translate;
  }

  public View getView() {
    return view;
  }
}
