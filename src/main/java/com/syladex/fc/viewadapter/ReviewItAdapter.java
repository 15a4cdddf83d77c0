/*
 * Fills review list rows with the word and translation of a record. languageDirection chooses
 * which side of the record goes into which text view, and a static EnumMap supplies a row
 * background for each theme.
 */
package com.syladex.fc.viewadapter;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.game.view.GameView;
import com.syladex.fc.main.ThemeManager;

import java.util.EnumMap;

public class ReviewItAdapter extends ViewAdapter<ReviewItAdapter.Info, ReviewItAdapterViewHolder> {
  WordBackgroundGetter BGGetter;
  boolean languageDirection;
  // brief info for review it adapter
  public class Info extends ListItemInfoHolder {
    public IRecord record;

    protected Info() {
      super(null);
    }
  }

  ;
  ThemeManager.GameSchemas scheme;

  /**
   * Gives both text views the background of the current scheme. A scheme with no entry in ids
   * yields null, and the layout's default backgrounds are kept.
   */
  protected void onInitView(int position, ListItemViewHolder view) {
    ReviewItAdapterViewHolder holder = (ReviewItAdapterViewHolder) view;
    Integer id = BGGetter.getBackgroundDrawable(scheme);
    if (id != null) {
      holder.getWordView().setBackgroundResource(id);
      holder.getTranslateView().setBackgroundResource(id);
    }
  }

  ;

  @Override
  public void onGetView(int position, ListItemViewHolder view) {
    ReviewItAdapterViewHolder holder = (ReviewItAdapterViewHolder) view;
    ReviewItAdapter.Info info = getItem(position);
    if (info.record != null) {
      holder.word.setText(info.record.getWord(IndexType.FIRST.getType(languageDirection)).getWord());
      holder.translate.setText(info.record.getWord(IndexType.SECOND.getType(languageDirection)).getWord());
    } else {
      holder.word.setText("");
      holder.translate.setText("");
    }
  }

  ;

  protected ReviewItAdapter() {
    super(null, null, 0);
  }

  // define backgrounds for diff themes
  static class WordBackgroundGetter implements GameView.IBackgroundGetter {
    /**
     * Orange, Grey, Blue and Syladex are mapped; any other scheme value returns null from
     * getBackgroundDrawable.
     */
    static final EnumMap<ThemeManager.GameSchemas, Integer> ids = new EnumMap<ThemeManager.GameSchemas, Integer>(ThemeManager.GameSchemas.class);

    static {
      ids.put(ThemeManager.GameSchemas.Orange, Integer.valueOf(R.drawable.gradient_bg_black));
      ids.put(ThemeManager.GameSchemas.Grey, Integer.valueOf(R.drawable.grey));
      ids.put(ThemeManager.GameSchemas.Blue, Integer.valueOf(R.drawable.blue));
      ids.put(ThemeManager.GameSchemas.Syladex, Integer.valueOf(R.drawable.item_background_syladex));
    }

    public Integer getBackgroundDrawable(ThemeManager.GameSchemas scheme) {
      return ids.get(scheme);
    }
  }
  ;
}
