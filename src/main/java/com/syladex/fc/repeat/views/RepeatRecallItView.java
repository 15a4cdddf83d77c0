/*
 * Runs a recall exercise: a word is shown with a countdown timer, and the user either reveals the
 * translation or lets the timer run out. In the waited state only the show button is visible.
 * Pressing show moves to recalled, reveals and speaks the translation, and offers recall or
 * forgot. A timeout moves to forgot, reveals the translation and leaves a single button labelled
 * next. Recall reports the translation to the presenter, and forgot reports null. `activate` finds
 * the controls in the activity, wires the listeners and starts the timer. `update` loads each new
 * word pair, `pause` and `resume` freeze the timer only while waiting, and `deactivate` drops the
 * view references and destroys the animation.
 */
package com.syladex.fc.repeat.views;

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
import com.syladex.fc.game.view.ShowHideAnimatedTextView;
import com.syladex.fc.util.Helper;
import android.util.Log;

import java.util.List;

public class RepeatRecallItView extends RepeatBaseView {
    /**
     * waited means the translation is hidden and the timer is running; recalled follows the show
     * button; forgot follows a timeout.
     */
    State               state           = State.waited;
    private Button      forgot          = null;
    private Button      recall          = null;
    private Button      show            = null;
    private TableRow    showRow         = null;
    private TableRow    recallRow       = null;
    private TextView    timer           = null;
    private ShowHideAnimatedTextView  translateView   = null;
    private ChangeTextAnimatedTextView  wordView        = null;
    /**
     * Fallback limit, used until `getTimerLimit` replaces it with the value from the presenter's
     * settings in `setListeners`.
     */
    private final int   DEFAULT_TIMER_LIMIT_IN_SECONDS = 10;
    private RepeatableAnimation timerAnimation  = null;
    private IWord       word            = null;
    private IWord       translate       = null;
    /**
     * True while paused, so the end callback caused by `cancel` in `pause` neither counts a tick
     * nor triggers a timeout.
     */
    private boolean     waitingState    = false;
    /**
     * Ticks counted by the animation callbacks. The timer text shows `timerLimit - timerCount`.
     */
    private int         timerCount      = 0;
    private int         timerLimit      = DEFAULT_TIMER_LIMIT_IN_SECONDS;
    /**
     * Reused holders that `updateAnimatedValues` clears and refills for each word.
     */
    private AnimationObject.Values mWordValues = new AnimationObject.Values();
    private AnimationObject.Values mTranslationValues = new AnimationObject.Values();
    public RepeatRecallItView(int resourceId) {
        super(resourceId);
    }

    @Override
    public void activate() {
        super.activate();
        // `controls` must run before `setListeners`, which attaches to the views and the timer
        // animation it creates. The count is reset before `start`, so the display begins at the
        // full limit.
        try {
            controls();
            setListeners();
            timerCount = 0;
            timerAnimation.start();
        }catch (Exception ex){
            // After any failure, the view references are dropped and the animation is destroyed;
            // `update` then does nothing because its null checks fail.
            Log.e(this.getClass().getName(), "Error setActivity.", ex);
            recall          = null;
            forgot          = null;
            wordView        = null;
            timer           = null;
            translateView   = null;
            if (timerAnimation!=null){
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

    /**
     * Needs `activity` set. The timer animation is bound to the timer text with the current
     * `timerLimit`. The say button is shown only when the activity can speak, and the stored font
     * size modifier is applied at once.
     */
    private void controls(){
        forgot          = (Button)activity.findViewById(R.id.repeat_recallit_btn_forgot);
        recall          = (Button)activity.findViewById(R.id.repeat_recallit_btn_recall);
        show            = (Button)activity.findViewById(R.id.repeat_recallit_btn_show);
        recallRow       = (TableRow)activity.findViewById(R.id.repeat_recallit_row_recall);
        showRow         = (TableRow)activity.findViewById(R.id.repeat_recallit_row_show);
        wordView        = (ChangeTextAnimatedTextView)activity.findViewById(R.id.repeat_recallit_word);
        translateView   = (ShowHideAnimatedTextView)activity.findViewById(R.id.repeat_recallit_translate);
        timer           = (TextView)activity.findViewById(R.id.repeat_recallit_timer);
        timerAnimation  = new RepeatableAnimation(activity, R.anim.anim_repeat_recallit_timer, timer, timerLimit, true);
        translateView.showSayButton(activity.canSpeak());
        onSetFontModifier(PreferenceParams.getInstance().getFontSizeModifier());
    }

    @Override
    public void onSetFontModifier(int modifier) {
        wordView.changeFontSize(modifier);
        translateView.changeFontSize(modifier);
    }

    private int getTimerLimit(){
        // Reads the limit from the presenter's settings, so the presenter must be set first.
        return presenter.getGameVisualizationSettings().getRecallItTimerLimit();
    }

    private enum State{
        waited,
        recalled,
        forgot;
    }

    private void clear(){
        recall          = null;
        forgot          = null;
        wordView        = null;
        timer           = null;
        translateView   = null;
        if (timerAnimation!=null){
            timerAnimation.destroy();
            timerAnimation = null;
        }
    }

    /**
     * Called after every answer so the next word starts from zero ticks with a freshly read limit.
     * `touch` is a hook that is empty in the base class.
     */
    private void resetTimerAndTouch(){
        timerCount      = 0;
        timerLimit      = getTimerLimit();
        timerAnimation.setSecondsLimit(timerLimit);
        touch();
    }

    private void setListeners(){
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForgot(v);
            }
        };
        forgot.setOnClickListener(listener);

        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecalled(v);
            }
        };
        recall.setOnClickListener(listener);

        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShow(v);
            }
        };
        show.setOnClickListener(listener);
        // With `timerLimit` 10, each repeat adds a tick and the text counts down 9, 8 and so on.
        // The end callback adds one more tick and calls `onTimerEnd` only while the state is still
        // waited and the view is not paused.
        timerAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.d(this.getClass().getSimpleName(), "Start timer animation.");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!waitingState){
                    timerCount++;
                    Log.d(this.getClass().getSimpleName(), "End timer animation. Count = " + String.valueOf(timerCount));
                    if (timer!=null){
                        timer.setText(String.valueOf(timerLimit-timerCount));
                    }
                    if (state==State.waited){
                        onTimerEnd();
                    }
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                timerCount++;
                Log.d(this.getClass().getSimpleName(), "Repeate timer animation. Count = " + String.valueOf(timerCount));
                if (timer!=null){
                    timer.setText(String.valueOf(timerLimit-timerCount));
                }
            }
        });
        // The initial text shows the remaining seconds from the current limit and count.
        timerLimit      = getTimerLimit();
        timer.setText(String.valueOf(timerLimit-timerCount));
    }

    protected void onRecalled(View v){
        // The expected translation is reported as the chosen answer; `onForgot` reports null
        // instead.
        presenter.translateSelected(translate);
        resetTimerAndTouch();
    }

    protected void onShow(View v){
        // Acts only while waiting. The state becomes recalled before `cancel`, so any end callback
        // from the cancel does not count as a timeout.
        if (state==State.waited){
            setRecalled();
            if (!timerAnimation.isEnded()){
                timerAnimation.cancel();
            }
            showTranslate(true);
        }
        // The count is reset even when the state is not waited.
        resetTimerAndTouch();
    }

    protected void onForgot(View v){
        presenter.translateSelected(null);
        resetTimerAndTouch();
    }

    protected void onTimerEnd(){
        // The state is set first so the end callback from `cancel` is ignored. The translation is
        // then shown and spoken, and the forgot button, now labelled next, reports null when
        // pressed.
        setForgot();
        if (!timerAnimation.isEnded()){
            timerAnimation.cancel();
        }
        showTranslate(true);
        resetTimerAndTouch();
    }

    @Override
    public void pause() {
        // Outside the waited state the timer is not running a countdown, so nothing is frozen.
        // `waitingState` is set before `cancel` so the end callback skips its tick.
        if (state == State.waited) {
            waitingState = true;
            timerAnimation.cancel();
        }
    }

    @Override
    public void resume() {
        if (state == State.waited) {
            waitingState = false;
            // Restarts with only the seconds left: a limit of 10 with 4 ticks counted restarts
            // with 6.
            timerAnimation.setSecondsLimit(timerLimit-timerCount);
            timerAnimation.start();
        }
    }

    @Override
    public void update(List<IWord> words, List<IWord> translates){
        // Empty lists or released views make this a no-op, and only the first word and translation
        // are used.
        if (!words.isEmpty() && !translates.isEmpty()) {
            if (wordView != null && translateView != null) {
                word = words.get(0);
                translate = translates.get(0);
                updateAnimatedValues(mWordValues, word);
                wordView.setTextWithAnimation(mWordValues);
                setWaited();
                showTranslate(false);
                // The limit is re-read for each word, and the timer text is reset to its full
                // value.
                timerLimit = getTimerLimit();
                timer.setText(String.valueOf(timerLimit));
                timerAnimation.start();
            }
        }
    }

    private void setWaited(){
        state = State.waited;
        showShowButton();
    }

    private void setRecalled(){
        state = State.recalled;
        showRecallButton();
    }

    private void setForgot(){
        state = State.forgot;
        showNextButton();
    }

    private void showNextButton(){
        // In the forgot state, the forgot button becomes next. recall is made INVISIBLE, so it
        // keeps its space in the row, and the timer is hidden.
        setButtonText(forgot, R.string.game_recallit_next);
        setVisibilityView(timer, View.INVISIBLE);
        setVisibilityView(showRow, View.GONE);
        setVisibilityView(recallRow, View.VISIBLE);
        setVisibilityView(recall, View.INVISIBLE);
    }

    private void showRecallButton(){
        setVisibilityView(showRow, View.GONE);
        setVisibilityView(recallRow, View.VISIBLE);
        setVisibilityView(timer, View.INVISIBLE);
        setVisibilityView(recall, View.VISIBLE);
        // Both answer buttons are shown, and the forgot label depends on `isRepeatMode`.
        setButtonText(forgot, isRepeatMode ? R.string.repeat_recallit_forgot : R.string.repeat_recallit_simple_mode_forgot);
    }

    private void showShowButton(){
        // In the waited state only the show row is visible.
        setVisibilityView(recallRow, View.GONE);
        setVisibilityView(showRow, View.VISIBLE);
    }

    private void showTranslate(boolean show){
        // The translation values are rebuilt on each call. The say button speaks the translation
        // with false, while revealing it speaks it automatically with true.
        updateAnimatedValues(mTranslationValues, translate);
        IButtonPressed oper = new IButtonPressed() {
            @Override
            public void pressed(){
                presenter.fireSpeakWord(translate, false);
            }
        };
        translateView.setAnimatedTextVisibility(mTranslationValues,(show) ? View.VISIBLE : View.INVISIBLE);
        translateView.setSayButtonListener(oper);
        if (show){
            presenter.fireSpeakWord(translate,  true);
        }
    }
    private void updateAnimatedValues(AnimationObject.Values values, IWord word){
        values.clear();
        // The word text goes through `Helper.roundString`; transcription and sample are added only
        // when not empty.
        values.addText(AnimationObject.Field.WORD, Helper.roundString(word.getWord()));
        if (!Helper.isEmpty(word.getTranscription())){
            values.addText(AnimationObject.Field.TRANSCRIPTION, word.getTranscription());
        }
        if (!Helper.isEmpty( word.getSample())){
            values.addText(AnimationObject.Field.SAMPLE, word.getSample());
        }
        // The parent is cast to `IRecord`, and an image is added from its first media entry only
        // when the media exists and has at least one entry.
        IRecord parent  = (IRecord)word.getParent();
        if (parent!=null) {
            ILxMedia media = parent.getMedia();
            if (media != null) {
                if (media.getSize() > 0) {
                    values.addImage(media.getValue(0).getBitmap());
                }
            }
        }
    }
}
