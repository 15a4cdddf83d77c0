/*
 * Runs a timed recall round: a word is shown with a countdown, and the player either reveals the
 * translation or lets the timer run out, then reports the word as recalled or forgotten.
 * activate() looks up the views, wires the listeners and starts a RepeatableAnimation whose repeat
 * and end callbacks count down the timer text. The presenter pushes each new word through
 * update(words, translates), which hides the translation and restarts the timer. The state field
 * and the waitingState flag decide whether a timer end should finish the round. Buttons call back
 * into the presenter and reset the countdown for the next word.
 */
package com.syladex.fc.game.view;

import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.game.animation.AnimationObject;
import com.syladex.fc.game.animation.RepeatableAnimation;
import com.syladex.fc.game.controls.textview.ChangeTextAnimatedTextView;
import com.syladex.fc.game.interfaces.IButtonPressed;
import com.syladex.fc.util.Helper;
import android.util.Log;

import java.util.Collection;
import java.util.List;

public class RecallItView extends GameView {
	private final int DEFAULT_TIMER_LIMIT_IN_SECONDS = 10;

	/**
	 * Round phases: waited while the countdown runs, recalled after Show was pressed in time,
	 * forgot after the timer ran out.
	 */
	private enum RecallItState {
		waited,
		recalled,
		forgot
	}

	private Button forgot;
	private Button recall;
	private Button show;
	private TableRow recallRow;
	private TableRow showRow;
	private ChangeTextAnimatedTextView wordView;
	private ShowHideAnimatedTextView translateView;
	private TextView timer;
	private RepeatableAnimation timerAnimation = null;
	private IWord word = null;
	private IWord translate = null;
	/**
	 * True only while paused in the waited phase, so an end callback that arrives while paused
	 * neither counts a tick nor ends the round.
	 */
	private boolean waitingState = false;
	/**
	 * Ticks elapsed in the current round; the timer text is always timerLimit minus this value.
	 */
	private int timerCount = 0;
	private int timerLimit = DEFAULT_TIMER_LIMIT_IN_SECONDS;
	/**
	 * Reused value holders, cleared and refilled by updateAnimatedValues each time a word or
	 * translation is shown.
	 */
	private AnimationObject.Values mWordValues = new AnimationObject.Values();
	private AnimationObject.Values mTranslationValues = new AnimationObject.Values();
	RecallItState state = RecallItState.waited;

	public RecallItView(int pageId) {
		super(pageId);
	}

	/**
	 * Drops the view references and destroys the animation; afterwards update() returns early
	 * because wordView is null.
	 */
	private void clear() {
		recall = null;
		forgot = null;
		wordView = null;
		timer = null;
		translateView = null;
		if (null != timerAnimation) {
			timerAnimation.destroy();
			timerAnimation = null;
		}
	}

	/**
	 * Must run before setListeners(), which attaches listeners to the views and the animation
	 * created here.
	 */
	private void controls() {
		forgot = (Button) activity.findViewById(R.id.buttonForgetIt);
		recall = (Button) activity.findViewById(R.id.buttonRecall);
		show = (Button) activity.findViewById(R.id.gamePlayButtonShow);
		recallRow = (TableRow) activity.findViewById(R.id.recallRow);
		showRow = (TableRow) activity.findViewById(R.id.showRow);
		wordView = (ChangeTextAnimatedTextView) activity.findViewById(R.id.recallItWord);
		translateView = (ShowHideAnimatedTextView) activity.findViewById(R.id.recallItTranslate);
		timer = (TextView) activity.findViewById(R.id.recallItTimer);

		translateView.showSayButton(activity.canSpeak());
		timerLimit = getTimerLimit();
		timerAnimation = new RepeatableAnimation(activity,
				R.animator.linearonly, timer, timerLimit, true);
		onSetFontModifier(PreferenceParams.getInstance().getFontSizeModifier());
	}

	/**
	 * Read from the presenter each time, so a changed setting applies from the next round.
	 */
	private int getTimerLimit() {
		return presenter.getGameVisualizationSettings().getRecallItTimerLimit();
	}

	/**
	 * Zeroes the elapsed ticks and reloads the limit so the next countdown starts full.
	 */
	private void resetTimerAndTouch() {
		timerCount = 0;
		timerLimit = getTimerLimit();
		timerAnimation.setSecondsLimit(timerLimit);
		touch();
	}

	/**
	 * The round timed out, so only a Next button is left and the countdown is hidden.
	 */
	private void setForgot() {
		state = RecallItState.forgot;
		showNextButton();
	}

	private void setListeners() {
		forgot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onForgot(v);
			}
		});

		recall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRecalled(v);
			}
		});

		show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShow(v);
			}
		});

		timerAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				Log.d(getClass().getSimpleName(), "Start timer animation.");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// One tick elapsed; with a limit of 10, after 3 repeats the text reads 7.
				timerCount++;
				Log.d(getClass().getSimpleName(), "Repeate timer animation. Count = " + String.valueOf(timerCount));
				// The timer view may already be cleared when a late callback arrives.
				if (timer != null) {
					timer.setText(String.valueOf(timerLimit - timerCount));
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!waitingState) {
					timerCount++;
					Log.d(getClass().getSimpleName(), "End timer animation. Count = " + String.valueOf(timerCount));
					if (timer != null) {
						timer.setText(String.valueOf(timerLimit - timerCount));
					}
					// Only a countdown still in the waited phase ends the round; after Show the
					// state is already recalled.
					if (state == RecallItState.waited) {
						onTimerEnd();
					}
				}
			}
		});

		timerLimit = getTimerLimit();
		timer.setText(String.valueOf(timerLimit - timerCount));
	}

	private void setRecalled() {
		state = RecallItState.recalled;
		showRecallButton();
	}

	private void setWaited() {
		state = RecallItState.waited;
		showShowButton();
	}

	private void showNextButton() {
		// Next is the forgot button relabelled, so pressing it after a timeout reports the word
		// through onForgot with null.
		setButtonText(forgot, R.string.game_recallit_next);
		setVisibilityView(timer, View.INVISIBLE);
		setVisibilityView(showRow, View.GONE);
		setVisibilityView(recallRow, View.VISIBLE);
		setVisibilityView(recall, View.INVISIBLE);
	}

	private void showRecallButton() {
		setVisibilityView(showRow, View.GONE);
		setVisibilityView(recallRow, View.VISIBLE);
		setVisibilityView(timer, View.INVISIBLE);
		setVisibilityView(recall, View.VISIBLE);
		// Restores the forgot label that showNextButton replaced.
		setButtonText(forgot, R.string.game_recallit_forgot);
	}

	private void showShowButton() {
		setVisibilityView(recallRow, View.GONE);
		setVisibilityView(showRow, View.VISIBLE);
	}

	/**
	 * Refills the translation values and rebinds the say button to the current translation,
	 * speaking it only when it is revealed.
	 */
	private void showTranslate(boolean show) {
		updateAnimatedValues(mTranslationValues, translate);
		IButtonPressed sayButtonListener = new IButtonPressed() {
			@Override
			public void pressed() {
				presenter.fireSpeakWord(translate, false);
			}
		};
		translateView.setAnimatedTextVisibility(mTranslationValues, show ? View.VISIBLE : View.INVISIBLE);
		translateView.setSayButtonListener(sayButtonListener);
		if (show)
			presenter.fireSpeakWord(translate, true);
	}

	/**
	 * Builds the display values for a word: rounded text always, transcription and sample only
	 * when not empty, and the first image of the parent record's media when there is any.
	 */
	private void updateAnimatedValues(AnimationObject.Values values, IWord word) {
		values.clear();
		values.addText(AnimationObject.Field.WORD, Helper.roundString(word.getWord()));
		if (!Helper.isEmpty(word.getTranscription())) {
			values.addText(AnimationObject.Field.TRANSCRIPTION, word.getTranscription());
		}
		if (!Helper.isEmpty(word.getSample())) {
			values.addText(AnimationObject.Field.SAMPLE, word.getSample());
		}
		IRecord parentRecord = (IRecord) word.getParent();
		if (parentRecord != null) {
			ILxMedia lxMedia = parentRecord.getMedia();
			if (lxMedia != null && lxMedia.getSize() > 0) {
				values.addImage(lxMedia.getValue(0).getBitmap());
			}
		}

	}

	@Override
	public void activate() {
		super.activate();
		// On failure the same references as clear() are dropped, so later update() calls return
		// early.
		try {
			controls();
			setListeners();
			// The count is zeroed only after setListeners() has already written the initial timer
			// text.
			timerCount = 0;
			timerAnimation.start();
		} catch (Exception e) {
			Log.e(getClass().getName(), "Error setActivity.", e);
			recall = null;
			forgot = null;
			wordView = null;
			timer = null;
			translateView = null;
			if(null != timerAnimation) {
				timerAnimation.destroy();
				timerAnimation = null;
			}
		}
	}

	@Override
	public void deactivate() {
		super.deactivate();
		clear();
	}

	@Override
	public void destroy() {
		clear();
		super.destroy();
	}

	@Override
	public String getTitle() {
		return activity.getResources().getString(R.string.game_recallit_title);
	}

	/**
	 * Null tells the presenter the word was not recalled.
	 */
	protected void onForgot(View v) {
		presenter.translateSelected(null);
		resetTimerAndTouch();
	}

	protected void onRecalled(View v) {
		presenter.translateSelected(translate);
		resetTimerAndTouch();
	}

	@Override
	protected void onSetFontModifier(int modifier) {
		wordView.changeFontSize(modifier);
		translateView.changeFontSize(modifier);
	}

	/**
	 * The state is switched to recalled before the cancel, so an end reported by the cancel does
	 * not reach onTimerEnd; the reset afterwards discards any tick it counted.
	 */
	protected void onShow(View v) {
		if (state == RecallItState.waited) {
			setRecalled();
			if (!timerAnimation.isEnded()) {
				timerAnimation.cancel();
			}
			showTranslate(true);
		}
		resetTimerAndTouch();
	}

	/**
	 * Called only from the end callback while waited; reveals and speaks the answer and marks the
	 * round as forgot.
	 */
	protected void onTimerEnd() {
		setForgot();
		if (!timerAnimation.isEnded()) {
			timerAnimation.cancel();
		}
		showTranslate(true);
		resetTimerAndTouch();
	}

	@Override
	public void pause() {
		if (state == RecallItState.waited) {
			waitingState = true;
			timerAnimation.cancel();
		}
	}

	@Override
	public void resume() {
		if (state == RecallItState.waited) {
			waitingState = false;
			// Restarts with only the remaining seconds: a limit of 10 with 4 ticks elapsed gives
			// 6, and the text keeps reading timerLimit minus timerCount.
			timerAnimation.setSecondsLimit(timerLimit - timerCount);
			timerAnimation.start();
		}
	}

	@Override
	public void update(Collection<IRecord> data) {
	}

	@Override
	public void update(List<IWord> words, List<IWord> translates) {
		// Ignored before activation or after clear(), and when either list is empty; only the
		// first element of each list is used.
		if (words.isEmpty() || translates.isEmpty() || wordView == null || translateView == null) {
			return;
		}

		word = words.get(0);
		translate = translates.get(0);

		updateAnimatedValues(mWordValues, word);
		wordView.setTextWithAnimation(mWordValues);
		setWaited();
		// The translation is prepared but kept hidden and silent until Show is pressed or the
		// timer ends.
		showTranslate(false);
		timerLimit = getTimerLimit();
		timer.setText(String.valueOf(timerLimit));
		timerAnimation.start();
	}
}
