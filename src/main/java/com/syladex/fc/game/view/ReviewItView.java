/*
 * Runs the review mode: a pager of ReviewItFragment pages, one per record plus a terminator page
 * from the adapter. activate() builds the adapter, registers the page listener and installs the
 * page transformer and help animator; deactivate() removes the same listener. update(records)
 * refills the adapter and resets the pager to the first page. Each selected page reports its
 * record to the presenter and refreshes that page through the adapter. The first activation for
 * its game type shows a tutorial dialog.
 */
package com.syladex.fc.game.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.game.animation.ReviewItHelpAnimator;
import com.syladex.fc.game.controls.textview.ChangeTextSizeTextView;
import com.syladex.fc.game.interfaces.IButtonPressed;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.tts.ITTSManager;
import android.util.Log;
import com.syladex.fc.viewadapter.ReviewItFragmentAdapter;

import java.util.Collection;
import java.util.List;

public class ReviewItView extends GameView
{
  /**
   * Forwards page selection to onChangeWord; scroll events are ignored.
   */
  private class ItemSelectedListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
      onChangeWord(position);
    }
  }

  private ReviewItFragmentAdapter adapter;
  /**
   * A single final instance, so the listener added in activate() is the one removed in
   * deactivate().
   */
  private final ItemSelectedListener listener = new ItemSelectedListener();

  public ReviewItView(int idPagerView)
  {
    super(idPagerView);
  }

  /**
   * Positions without info are not reported to the presenter, but touch() runs for every page
   * change.
   */
  private void onChangeWord(int position)
  {
    ReviewItFragmentAdapter.Info info = adapter.getInfo(position);
    if (info != null) {
      Log.i(getClass().getSimpleName(), "Change word " + info.getRecord());
      presenter.recordSelected(info.getRecord());
      adapter.updateItem(position);
    }

    touch();
  }

  @Override
  public void activate()
  {
    super.activate();
    try {
      final ReviewItViewPager pager = getReviewItPager();

      IButtonPressed sayButtonListener = new IButtonPressed() {
        @Override
        public void pressed()
        {
          // The current page is read at press time, so the button speaks whatever record is on
          // screen.
          if (adapter != null) {
            ReviewItFragmentAdapter.Info info = adapter.getInfo(pager.getCurrentItem());
            if (info != null) {
              Log.i(getClass().getSimpleName(), "Saying word " + info.getRecord());
              presenter.fireSpeakWord(info.getRecord(), false);
            }
          }
        }

      };
      adapter = new ReviewItFragmentAdapter(activity, presenter.getLangDirection(), sayButtonListener);

      if (pager != null) {
        pager.addOnPageChangeListener(listener);
        // The first argument asks the pager to draw pages in reverse order while the transformer
        // zooms them.
        pager.setPageTransformer(true, new ZoomOutPageTransformer());
        helpAnimator = new ReviewItHelpAnimator(activity, this, activity);
      }
    } catch (Exception e) {
      Log.e(getClass().getName(), "Error setActivity.", e);
    }
  }

  @Override
  public void deactivate()
  {
    super.deactivate();
    ReviewItViewPager pager = getReviewItPager();
    if (pager != null) {
      pager.removeOnPageChangeListener(listener);
    }
  }

  public ReviewItViewPager getReviewItPager()
  {
    return (ReviewItViewPager) activity.findViewById(R.id.pagerReviewIt);
  }

  @Override
  public String getTitle()
  {
    return activity.getResources().getString(R.string.game_reviewit_title);
  }
  
  @Override
  public void onPostActivate()
  {
    // The flag is stored before the dialog opens, so the tutorial appears only once.
    if (true == PreferenceParams.getInstance().isFirstRunForGame(GameType.LEARN_IT)) {
      PreferenceParams.getInstance().setFirstRunForGame(GameType.LEARN_IT);
      showTutorialDialog();
    }
    super.onPostActivate();
  }

  @Override
  protected void onSetFontModifier(int modifier)
  {
    ReviewItViewPager pager = getReviewItPager();
    if (pager != null) {
      for (int i = 0; i < pager.getChildCount(); i++) {
        View child = pager.getChildAt(i);
        if (child != null) {
          ChangeTextSizeTextView word = (ChangeTextSizeTextView) child.findViewById(R.id.reviewItWord);
          ChangeTextSizeTextView translate = (ChangeTextSizeTextView) child.findViewById(R.id.reviewItTranslate);
          // Stops at the first child that lacks either text view.
          if (word != null && translate != null) {
            word.changeFontSize(modifier);
            translate.changeFontSize(modifier);
          } else {
            break;
          }
        }
      }
    }
  }
  
  @Override
  public void onTTSInited(ITTSManager ttsManager, boolean isSuccessful) {
    super.onTTSInited(ttsManager, isSuccessful);
    if (isSuccessful) {
      // verify if currentItem is zero
      ReviewItViewPager pager = getReviewItPager();
      // Only the first page is spoken here, and only while the pager is still on it.
      if (pager != null && pager.getCurrentItem() == 0 && adapter != null) {
        ReviewItFragmentAdapter.Info info = adapter.getInfo(0);
        if (info != null) {
          presenter.fireSpeakWord(info.getRecord(), true);
        }
      }
    }
  }


  protected void showTutorialDialog()
  {
    // Any touch dismisses the full-screen tutorial, and returning false leaves the event
    // unconsumed.
    final Dialog dialog = new Dialog(activity, R.style.ReviewItTutorialTheme) {
      @Override
      public boolean dispatchTouchEvent(MotionEvent me)
      {
        this.dismiss();
        return false;
      }
    };
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.reviewit_help_view);
    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    dialog.getWindow().setFormat(PixelFormat.TRANSLUCENT);
    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.show();
    ImageView imageHand = (ImageView) dialog.getWindow().findViewById(R.id.imageHand);
    Animation animation = AnimationUtils.loadAnimation(activity, R.animator.tutorial_move_right_left);
    imageHand.startAnimation(animation);
  }

  @Override
  public void update(Collection<IRecord> data)
  {
    adapter.clear();
    for (IRecord record : data) {
      adapter.addItem(record);
    }
    // The adapter gets one extra item after the records.
    adapter.addTerminatorItem();
    ReviewItViewPager pager = getReviewItPager();
    if (pager != null) {
      // an empty adapter is set first so the pager drops its current pages
      pager.setAdapter(new PagerAdapter() {
        @Override
        public int getCount()
        {
          return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
          return false;
        }
      });
      pager.setCurrentItem(0);
      pager.setAdapter(adapter);
      pager.setCurrentItem(0);
    }
    // Called directly so the first record is reported and its page refreshed, even when no
    // page-change event fires for position zero.
    onChangeWord(0);
  }

@Override
public void update(List<IWord> words, List<IWord> translates) {
  // This view takes only whole records through update(Collection).
  throw new UnsupportedOperationException("update for reviewIt is not supported yet");
}
}
