/*
 * Runs a recall drill: it shows a word, hides its translation behind an image in
 * imageViewBlurring, and runs a countdown on the Show button until the user reveals the
 * translation or time runs out. activate binds the views and listeners. Each update from the
 * presenter takes the first word and the first translation, rebuilds the animated values, sets up
 * the edit, say and forget buttons, returns to the waited state and starts the hidden-translation
 * pipeline. showBlurredTranslate and runBlurredTranslate render a placeholder and the real
 * translation into two bitmaps. showTranslate then animates the second bitmap through
 * BlurringAnimation until translateView is shown. The RecallItState value decides which buttons
 * are visible, and clear releases the timer, the animation, the bitmaps and the view references.
 */
package com.syladex.fc.game.learn.view;

import U2.b_2;
import app.util2.Logger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.Factory;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.controls.buttons.ProgressRoundButton;
import com.syladex.fc.game.learn.animation.AnimationObject;
import com.syladex.fc.game.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.game.learn.controls.textview.ChangeTextAnimatedTextView;
import com.syladex.fc.game.learn.interfaces.IButtonPressed;
import com.syladex.fc.game.learn.interfaces.IButtonSayPressed;
import com.syladex.fc.game.learn.interfaces.IGameActivity;
import com.syladex.fc.game.learn.presenter.RecallItPresenter;
import com.syladex.fc.helpers.GameViewHelper;
import com.syladex.fc.helpers.LanguageHelper;
import com.syladex.fc.preferences.HintManager;
import com.syladex.fc.preferences.PreferenceParams;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.List;

import n3.d_2;

import z2.e_2;
import z2.j_2;

public class RecallItView extends LearnView {
    protected ProgressRoundButton forgot;
    protected ProgressRoundButton recall;
    protected ProgressRoundButton show;
    protected ImageView imageViewBlurring;
    protected IWord word;
    protected IWord translate;
    protected ChangeTextAnimatedTextView wordView;
    protected ShowHideAnimatedTextView translateView;

    /**
     * The reveal animation now running, or null when there is none.
     * BlurringAnimation.applyTransformation checks this field, not its own instance, before it
     * redraws.
     */
    protected BlurringAnimation mAnimation;
    /**
     * Holds the placeholder text as drawn at translateView's size. While it is null,
     * showBlurredTranslate takes the path that waits for layout before drawing.
     */
    protected Bitmap mBlurringBitmap;
    /**
     * Holds the real translation drawn at the same size as the placeholder bitmap. showTranslate
     * passes it to BlurringAnimation as the image to animate.
     */
    protected Bitmap mBlurringHiddenTranslationBitmap;

    protected AnimationObject.Values mWordValues;
    protected AnimationObject.Values mTranslationValues;
    private final String mTemplateString;
    private IWord mTemplateTranslateWord;
    /**
     * Set when showBlurredTranslate needs one more layout pass before it can draw. The layout
     * listener clears it and runs runBlurredTranslate only once per request.
     */
    protected boolean mInvalidateForced;
    protected View.OnLayoutChangeListener mOnLayoutChangeListener;

    protected RecallItState state;

    /**
     * waited: the translation is hidden and the Show timer runs. recalled: Show was pressed in
     * time. forgot: the timer ran out, and only a Next button remains.
     */
    protected enum RecallItState {
        waited, recalled, forgot
    }

    public RecallItView(int layoutId) {
        super(layoutId);
        state = RecallItState.waited;
        mInvalidateForced = false;

        word = null;
        translate = null;
        mWordValues = new AnimationObject.Values();
        mTranslationValues = new AnimationObject.Values();
        // placeholder text that is drawn blurred until the real translation is revealed
        mTemplateString = "oooooooooo";
        mTemplateTranslateWord = Factory.getFactory().createWord();
        mTemplateTranslateWord.setWord(mTemplateString);
    }

    /**
     * Reuses src only when its size matches exactly, erasing it to transparent; otherwise src is
     * recycled and a new ARGB_8888 bitmap is allocated. For example, a 300x80 src is reused for a
     * 300x80 request but recycled for 300x90. Callers must store the returned value, because the
     * old reference may already be recycled.
     */
    private Bitmap createBitmap(Bitmap src, int width, int height) {
        if (src != null){
            if (src.getHeight() == height && src.getWidth() == width) {
                src.eraseColor(Color.TRANSPARENT);
                return src;
            } else {
                src.recycle();
            }
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Loads the placeholder word into the translation view and keeps that view invisible, so the
     * placeholder text is never seen directly. The posted runnable runs after the current layout.
     * On the first call there is no bitmap yet, so it makes the view visible, forces a layout and
     * sets mInvalidateForced, and the layout listener then calls runBlurredTranslate once sizes
     * are known. On later calls it draws at once.
     */
    private void showBlurredTranslate() {
        updateAnimatedValues(mTranslationValues, mTemplateTranslateWord,false);
        translateView.setVisibility(View.INVISIBLE);
        translateView.setValues(mTranslationValues);
        translateView.addOnLayoutChangeListener(mOnLayoutChangeListener);
        translateView.post(() -> {
            // clear may null translateView before this posted runnable runs.
            if (translateView != null) {
                if (mBlurringBitmap == null) {
                    translateView.setVisibility(View.VISIBLE);
                    translateView.requestLayout();
                    mInvalidateForced = true;
                    activity.getActivity().getWindow().getDecorView().forceLayout();
                } else {
                    mInvalidateForced  = false;
                    runBlurredTranslate();
                }
            }
        });
    }

    /**
     * Decides whether the translation gets a say button; it returns false when either word is
     * missing. If either language reports u(), the button appears only when the translation's
     * language does not, and then it depends on whether the word itself can be spoken. Otherwise,
     * when the native language is among the pair, it appears only if the word is in the native
     * language. Any remaining pair falls back to whether the translation can be spoken.
     */
    private boolean showTranslationSayButton() {
        if (word != null && translate != null) {
            e_2 wordLanguage = word.getLanguage();
            e_2 translateLanguage = translate.getLanguage();
            e_2 nativeLanguage = PreferenceParams.getInstance().getNativeLanguage()    ;
            boolean showGendersForWord = wordLanguage.u() || translateLanguage.u();
            boolean nativeLanguageIsExistInWords = (wordLanguage.getId() == nativeLanguage.getId() || translateLanguage.getId() == nativeLanguage.getId());

            if (showGendersForWord) {
                if (translateLanguage.u()) {
                    return false;
                } else{
                    return getSpeakable().canSpeakOnWord(word);
                }
            } else if (nativeLanguageIsExistInWords) {
                if (nativeLanguage.getId() == wordLanguage.getId()) {
                    return getSpeakable().canSpeakOnWord(translate);
                } else {
                    return false;
                }
            }
            return getSpeakable().canSpeakOnWord(translate);
        }
        return false;
    }

    /**
     * Decides the say button for the word, checking the same conditions as
     * showTranslationSayButton with the roles swapped. Unlike that method, a pair where neither
     * language reports u() and neither is native yields false rather than a speakability check.
     */
    private boolean showWordSayButton() {
        if (word != null && translate != null) {
            e_2 wordLanguage = word.getLanguage();
            e_2 translateLanguage = translate.getLanguage();
            e_2 nativeLanguage = PreferenceParams.getInstance().getNativeLanguage();
            boolean showGendersForTranslation = wordLanguage.u() || translateLanguage.u();
            boolean nativeLanguageIsExistInWords = (wordLanguage.getId() == nativeLanguage.getId() || translateLanguage.getId() == nativeLanguage.getId());

            if (showGendersForTranslation) {
                if (wordLanguage.u()) {
                    return false;
                } else {
                    return getSpeakable().canSpeakOnWord(translate);
                }
            } else if (nativeLanguageIsExistInWords) {
                if (nativeLanguage.getId() == translateLanguage.getId()) {
                    return getSpeakable().canSpeakOnWord(word);
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds values from scratch: first the language, then the word text coloured by gender
     * according to the COLORIZED_WORD_IN_GENDER_COLOR preference. The gender, transcription and
     * sample fields are added only when their b_2 checks return false. The word parameter shadows
     * the field, so callers choose which word is rendered, including the placeholder.
     */
    private void updateAnimatedValues(AnimationObject.Values values, IWord word, boolean showExampleImage) {
        boolean coloredGender = PreferenceParams.getInstance().getParamBoolean(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR);
        values.clear();
        values.addLanguage(word.getLanguage());

        String wordValue = word.getWord();
        boolean excludeGenderFromShowing = LanguageHelper.excludeGenderFromShowing(word.getLanguage());
        String colorizedWordString = LanguageHelper.colorizedWordWithGenderColor(getParentActivity(), wordValue, word.getGenders(), excludeGenderFromShowing, coloredGender);
        values.addText(AnimationObject.Field.WORD, colorizedWordString);

        if (!b_2.a.i0(word.getGenders())) {
            values.addText(AnimationObject.Field.GENDER, LanguageHelper.convertGendersIntoString(getParentActivity(), word.getGenders(), word.getLanguage(), excludeGenderFromShowing, coloredGender));
        }

        if (!b_2.a.h0(word.getTranscription())) {
            values.addText(AnimationObject.Field.TRANSCRIPTION, word.getTranscription());
        }
        if (!b_2.a.h0(word.getSample())) {
            values.addText(AnimationObject.Field.SAMPLE, word.getSample());
        }
        // An image is added only on request and only when the parent record has at least one media
        // item, and then only the first item's bitmap is used. The media object is recycled
        // whenever it is non-null, even if it was empty.
        if (showExampleImage) {
            IRecord rec = (IRecord) word.getParent();
            if (rec != null) {
                ILxMedia imageRecord = rec.getMedia();
                if ((imageRecord != null) && (imageRecord.getSize() > 0)) {
                    values.addImage(imageRecord.getValue(0).getBitmap());
                }
                if (imageRecord != null) {
                    imageRecord.recycle();
                }
            }
        }
    }

    /**
     * The edit action is forwarded only when the presenter is a RecallItPresenter; otherwise a
     * press does nothing.
     */
    private void updateEditCardButton() {
        IButtonPressed onEditCardListener = () -> {
            if (presenter instanceof RecallItPresenter) {
                ((RecallItPresenter) presenter).onEditCardButtonPressed();
            }
        };
        wordView.setEditButtonListener(onEditCardListener);
    }

    /**
     * The forget button is shown or hidden on every update, but its listener is attached only when
     * it is shown. On the first press a one-time message appears, and the word is forgotten only
     * from that message's callback, which also marks the hint as displayed. Later presses forget
     * the translation immediately.
     */
    private void updateForgetWordButton() {
        boolean canForget = getShowForgetWordButton();
        translateView.showForgetButton(canForget);
        if (canForget) {
            IButtonPressed onForgetCardListener = new IButtonPressed() {

                @Override
                public void pressed() {
                    HintManager hintMgr = HintManager.getInstance();
                    if (!hintMgr.isDisplayed(HintManager.Types.SHOW_FORGET_WORD_BUTTON_MESSAGE)) {
                        GameViewHelper.INSTANCE.showForgetWordButtonMessage(getParentActivity(), () -> {
                            hintMgr.setDisplayed(HintManager.Types.SHOW_FORGET_WORD_BUTTON_MESSAGE, true);
                            presenter.forgetWord(translate);
                        });
                    } else {
                        presenter.forgetWord(translate);
                    }
                }
            };
            translateView.setForgetButtonListener(onForgetCardListener);
        }
    }

    /**
     * Both say buttons share one listener that ignores mode and defers to the presenter. A
     * listener is attached only to a button that is visible.
     */
    private void updateSayButtons() {
        boolean canSayWord = showWordSayButton();
        boolean canSayTranslation = showTranslationSayButton();
        wordView.showSayButton(canSayWord);
        translateView.showSayButton(canSayTranslation);
        IButtonSayPressed onSayWordListener = (mode) -> {
            if (presenter instanceof RecallItPresenter) {
                ((RecallItPresenter) presenter).onSayButtonPressed();
            }
        };
        if (canSayWord) {
            wordView.setSayButtonListener(onSayWordListener);
        }
        if (canSayTranslation) {
            translateView.setSayButtonListener(onSayWordListener);
        }
    }

    /**
     * Binds the controls, attaches the listeners and starts the Show timer. If any step throws,
     * the error is logged and the view references are dropped, so the null checks in update and
     * clear skip their work.
     */
    @Override
    public void activate() {
        super.activate();
        try {
            controls();
            setListeners();
            show.startTimer();

        } catch (Exception e) {
            Logger2.error("Error setActivity.", e);
            forgot = null;
            recall = null;
            wordView = null;
            translateView = null;
            if (show != null) {
                show.stopTimer();
                show.clearListeners();
            }
            translateView = null;
        }
    }

    /**
     * The cancel and the reset to null run later on the UI thread, so mAnimation stays non-null
     * until that runnable executes. The end callback then sees isCanceled as true and does not
     * notify the presenter.
     */
    protected void cancelBlurringAnimation() {
        if (mAnimation != null) {
            activity.getActivity().runOnUiThread(() -> {
                mAnimation.cancel();
                mAnimation = null;
            });
        }
    }

    /**
     * The layout listener is removed before the views are cleared, so a pending layout cannot
     * start runBlurredTranslate. The timer is stopped, the animation cancelled and both bitmaps
     * recycled. show and imageViewBlurring keep their references.
     */
    protected void clear() {
        if (wordView != null) {
            wordView.clear();
        }

        if (translateView != null) {
            translateView.removeOnLayoutChangeListener(mOnLayoutChangeListener);
            translateView.clear();
        }

        if (show != null) {
            show.stopTimer();
            show.clearListeners();
        }
        cancelBlurringAnimation();
        clearBitmaps();
        forgot = null;
        recall = null;
        wordView = null;
        translateView = null;
    }

    /**
     * Recycling and then nulling both bitmaps makes createBitmap allocate fresh ones, and makes
     * the next showBlurredTranslate take the path that waits for layout.
     */
    protected void clearBitmaps() {
        if (mBlurringBitmap != null) {
            mBlurringBitmap.recycle();
            mBlurringBitmap = null;
        }

        if (mBlurringHiddenTranslationBitmap != null) {
            mBlurringHiddenTranslationBitmap.recycle();
            mBlurringHiddenTranslationBitmap = null;
        }
    }

    /**
     * Looks up every control by id from the activity. The word view uses the CHECK_IT
     * visualisation, or TEXT_IMAGE by default. The timer is stopped here so it stays idle until
     * activate or update starts it.
     */
    protected void controls() {
        forgot = activity.getActivity().findViewById(R.id.game_recallit_Forgot);
        recall = activity.getActivity().findViewById(R.id.game_recallit_Recalled);
        show = activity.getActivity().findViewById(R.id.game_recallit_Show);
        imageViewBlurring = activity.getActivity().findViewById(R.id.imageview_blurring);
        wordView = activity.getActivity().findViewById(R.id.game_recallit_Word);
        translateView = activity.getActivity().findViewById(R.id.game_recallit_Translate);

        FieldVisualizationType fieldVisualizationTypeForCurrentGame = getFieldVisualizationForGame(GameType.CHECK_IT, FieldVisualizationType.TEXT_IMAGE);
        wordView.setFieldVisualizationType(fieldVisualizationTypeForCurrentGame);

        show.stopTimer();
    }

    /**
     * The base class is deactivated before this view releases its own resources.
     */
    @Override
    public void deactivate() {
        super.deactivate();
        clear();
    }

    /**
     * Here the order is reversed: this view's resources are released before the base class is
     * destroyed.
     */
    @Override
    public void destroy() {
        clear();
        super.destroy();
    }

    /**
     * Expects controls() to have bound all three buttons.
     */
    public void disableButtons() {
        recall.setEnabled(false);
        forgot.setEnabled(false);
        show.setEnabled(false);
    }

    public void enableButtons() {
        recall.setEnabled(true);
        forgot.setEnabled(true);
        show.setEnabled(true);
    }

    /**
     * Looks up the countdown length for the current mGameTypeMode in the game settings. Every
     * timer reset uses this value.
     */
    protected int getTimerLimit() {
        return this.presenter.getGameSettings().getRecallItTimerLimit().get(mGameTypeMode);
    }

    @Override
    public String getTitle() {
        return mLocalizer.d(R.string.game_recallit_title);
    }

    /**
     * Re-reads the CHECK_IT visualisation, falling back to TEXT_IMAGE, and re-arranges the word
     * view to match.
     */
    @Override
    public void invalidate() {
        FieldVisualizationType fieldVisualizationTypeForCurrentGame = FieldVisualizationType.TEXT_IMAGE;
        if (getFieldVisualization().containsKey(GameType.CHECK_IT)) {
            fieldVisualizationTypeForCurrentGame = getFieldVisualization().get(GameType.CHECK_IT);
        }
        wordView.setFieldVisualizationType(fieldVisualizationTypeForCurrentGame);
        wordView.reArrange();
    }

    /**
     * Any running reveal animation is cancelled so it does not notify the presenter. A null
     * selection is reported, meaning the word was not recalled.
     */
    protected void onForgot(View v) {
        if (mAnimation != null) {
            mAnimation.cancel();
        }
        presenter.translateSelected(null);
        resetTimerAndTouch();
    }

    /**
     * In the forgot state this button reads Next, so a press still reports a null selection. In
     * every other state the press reports the shown translation as the answer.
     */
    protected void onRecalled(View v) {
        if (mAnimation != null) {
            mAnimation.cancel();
        }
        if (state == RecallItState.forgot) {
            presenter.translateSelected(null);
        } else {
            presenter.translateSelected(translate);
        }
        resetTimerAndTouch();
    }

    /**
     * FIRST resizes the word view; any other modifier type resizes the translation view.
     */
    @Override
    public void onSetFontModifier(j_2 modifierType, int mod) {
        if (modifierType == j_2.FIRST) {
            wordView.changeFontSize(mod);
        } else {
            translateView.changeFontSize(mod);
        }
    }

    /**
     * Only the first press while waiting moves to recalled, stops the countdown and starts the
     * reveal. Presses in other states just reset the timer length.
     */
    protected void onShow(View v) {
        if (state == RecallItState.waited) {
            setRecalled();
            show.stopTimer();
            showTranslate();
        }
        resetTimerAndTouch();
    }

    /**
     * Running out of time counts as forgotten: Next replaces the answer buttons, and the
     * translation is still revealed.
     */
    protected void onTimerEnd() {
        setForgot();
        show.stopTimer();
        showTranslate();
        resetTimerAndTouch();
    }

    /**
     * The timer runs only in the waited state, so other states leave it untouched.
     */
    @Override
    public void pause() {
        if (state == RecallItState.waited) {
            if (show != null) {
                show.pauseTimer();
            }
        }
    }

    /**
     * Sets the countdown length but does not start it; showShowButton and update start the timer.
     */
    protected void resetTimerAndTouch() {
        show.setTotalSeconds(getTimerLimit());
    }

    @Override
    public void resume() {
        if (state == RecallItState.waited) {
            show.resumeTimer();
        }
    }

    /**
     * Needs translateView to be laid out, because Bitmap.createBitmap rejects a zero width or
     * height; that is why showBlurredTranslate waits for layout on the first pass. The placeholder
     * is drawn into the first bitmap and passed through the d_2 chain with imageViewBlurring.
     * After that, the real translation values are swapped in.
     */
    protected void runBlurredTranslate() {
        int width = translateView.getWidth();
        int height = translateView.getHeight();
        mBlurringBitmap = createBitmap(mBlurringBitmap, width, height);
        mBlurringHiddenTranslationBitmap = createBitmap(mBlurringHiddenTranslationBitmap, width, height);
        Canvas canvas = new Canvas(mBlurringBitmap);
        translateView.draw(canvas);
        d_2.b(activity.getActivity())
                .c(3)
                .b(25)
                .a(mBlurringBitmap)
                .b(imageViewBlurring);
        translateView.setVisibility(View.INVISIBLE);
        updateAnimatedValues(mTranslationValues, translate,false);
        translateView.setValues(mTranslationValues);
        // The posted step runs after the new values have been laid out. It draws the real
        // translation into the hidden bitmap, removes translateView from the layout and shows
        // imageViewBlurring in its place.
        translateView.post(() -> {
            // clearBitmaps may have run before this posted step.
            if (mBlurringHiddenTranslationBitmap != null) {
                Canvas translateCanvas = new Canvas(mBlurringHiddenTranslationBitmap);
                translateView.draw(translateCanvas);
                translateView.setVisibility(View.GONE);
                imageViewBlurring.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Moves to the forgot state; showNextButton then shows the Next button, which reuses the
     * recall button.
     */
    protected void setForgot() {
        state = RecallItState.forgot;
        showNextButton();
    }

    /**
     * Pressing Show and running out of time lead to different states, the first to recalled and
     * the second to forgot. The layout listener acts only while mInvalidateForced is set, so
     * ordinary layout changes do not redraw the bitmaps.
     */
    protected void setListeners() {
        forgot.setOnClickListener(this::onForgot);
        recall.setOnClickListener(this::onRecalled);

        show.setOnClickListener(this::onShow);
        show.setOnTimeRunOutListener(v -> onTimerEnd());
        show.setTotalSeconds(getTimerLimit());

        mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                if (mInvalidateForced) {
                    mInvalidateForced = false;
                    runBlurredTranslate();
                }
            }
        };
    }

    protected void setRecalled() {
        state = RecallItState.recalled;
        showRecallButton();
    }

    protected void setWaited() {
        state = RecallItState.waited;
        showShowButton();
    }

    /**
     * Only the recall button stays visible, relabelled Next. forgot is INVISIBLE, not GONE, so it
     * keeps its space in the layout.
     */
    protected void showNextButton() {
        GameView.setVisibilityView(show, View.GONE);
        GameView.setVisibilityView(forgot, View.INVISIBLE);
        GameView.setVisibilityView(recall, View.VISIBLE);
        GameView.setButtonText(recall, mLocalizer.d(R.string.game_recallit_next));
    }

    /**
     * Hides Show and offers the two answer buttons with their normal labels.
     */
    protected void showRecallButton() {
        GameView.setVisibilityView(show, View.GONE);
        GameView.setVisibilityView(recall, View.VISIBLE);
        GameView.setVisibilityView(forgot, View.VISIBLE);
        GameView.setButtonText(recall, mLocalizer.d(R.string.game_recallit_recalled));
        GameView.setButtonText(forgot, mLocalizer.d(R.string.game_recallit_forgot));
    }

    /**
     * Restarts the countdown from the full limit each time the waited state is entered.
     */
    protected void showShowButton() {
        GameView.setVisibilityView(recall, View.INVISIBLE);
        GameView.setVisibilityView(forgot, View.INVISIBLE);
        show.setTotalSeconds(getTimerLimit());
        show.startTimer();
        GameView.setVisibilityView(show, View.VISIBLE);
    }

    /**
     * Replaces any earlier animation with a 500 ms animation over the hidden translation bitmap.
     * When it ends, it hides the image, shows translateView and detaches itself. The presenter is
     * notified only if the animation was not cancelled and the translation still has a parent
     * record. mAnimation is reset to null in every case.
     */
    protected void showTranslate() {
        cancelBlurringAnimation();
        mAnimation = new BlurringAnimation(activity, imageViewBlurring, mBlurringHiddenTranslationBitmap);
        mAnimation.setDuration(500);
        mAnimation.setBlurringAnimationListener(new BlurringAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation, boolean isCanceled) {
                // When mAnimation is already null, the view changes and the listener removal are
                // skipped.
                if (mAnimation != null) {
                    if (imageViewBlurring != null) {
                        imageViewBlurring.setVisibility(View.GONE);
                    }
                    if (translateView != null) {
                        translateView.setVisibility(View.VISIBLE);
                    }
                    mAnimation.setBlurringAnimationListener(null);
                    if (!isCanceled) {
                        if ((translate != null) && (translate.getParent() != null)) {
                            if (presenter instanceof RecallItPresenter) {
                                ((RecallItPresenter) presenter).onEndOfBlurringTimer();
                            }
                        }
                    }
                }
                mAnimation = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        imageViewBlurring.startAnimation(mAnimation);
    }


    /**
     * Only the first element of each list is used. The call is ignored when either list is empty
     * or the views were not bound. setWaited already starts the timer, and the later
     * setTotalSeconds and startTimer start it again from the full limit.
     */
    @Override
    public void update(List<IWord> wordList, List<IWord> translateList) {
        if (!wordList.isEmpty() && !translateList.isEmpty() && wordView != null && translateView != null) {
            word = wordList.get(0);
            translate = translateList.get(0);
            updateAnimatedValues(mWordValues, word, true);
            updateEditCardButton();
            updateSayButtons();
            updateForgetWordButton();
            wordView.setTextWithAnimation(mWordValues);
            setWaited();
            showBlurredTranslate();
            show.setTotalSeconds(getTimerLimit());
            show.startTimer();
            enableButtons();
        }
    }

    /**
     * An Animation that steps an integer value from 25 down to 1 over its duration. It calls the
     * d_2 chain on the image view only when the rounded value changes.
     */
    public class BlurringAnimation extends Animation {
        protected int mBeginValue;
        protected int mEndValue;
        protected int mDiffValue;
        protected int mLastValue;
        protected ImageView mImageView;
        protected Bitmap mBitmap;
        protected IGameActivity _activity;
        private boolean _isCancelled;

        public BlurringAnimation(IGameActivity activity, ImageView imageView, Bitmap bitmap) {
            super();
            mBeginValue = 25;
            mEndValue = 1;
            // 1 - 25 = -24, so the value falls as interpolatedTime goes from 0 to 1.
            mDiffValue = mEndValue - mBeginValue;
            // 0 is outside the computed range of 1 to 25, so the first frame always redraws.
            mLastValue = 0;
            mImageView = imageView;
            mBitmap = bitmap;
            _activity = activity;
            _isCancelled = false;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (mAnimation != null) {
                if (mAnimation.hasStarted() && !mAnimation.hasEnded()) {
                    if (mImageView != null && mBitmap != null) {
                        // blur radius goes from mBeginValue down to mEndValue
                        int value = (int) ((float)mBeginValue + (float)mDiffValue * interpolatedTime + 0.5f);
                        // Adding 0.5 before the cast rounds the value. At t=0.5: 25 - 12 + 0.5 =
                        // 13.5, which becomes 13. At t=1: 1.5, which becomes 1. Repeated values
                        // skip the redraw.
                        if (value != mLastValue) {
                            mLastValue = value;
                            d_2.b(activity.getActivity())
                                    .b(mLastValue)
                                    .c(2)
                                    .a(mBitmap)
                                    .b(mImageView);
                        }
                    }
                }
            }

        }

        /**
         * The flag is set before super.cancel, so any end callback fired during the cancel already
         * sees isCanceled as true.
         */
        @Override
        public void cancel() {
            _isCancelled = true;
            super.cancel();
        }

        /**
         * Wraps the three-method listener in a plain AnimationListener, adding the cancel flag to
         * the end callback. Passing null removes the listener.
         */
        public void setBlurringAnimationListener(BlurringAnimationListener listener) {
            if (listener != null) {
                super.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        listener.onAnimationEnd(animation, isCancelled(BlurringAnimation.this));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        listener.onAnimationRepeat(animation);
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        listener.onAnimationStart(animation);
                    }

                });
            } else {
                super.setAnimationListener(null);
            }
        }

        static boolean isCancelled(BlurringAnimation _this) {
            return _this._isCancelled;
        }
    }

    /**
     * Like Animation.AnimationListener, but onAnimationEnd also reports whether the animation
     * ended through cancel().
     */
    interface BlurringAnimationListener {
        void onAnimationEnd(Animation animation, boolean isCanceled);

        void onAnimationRepeat(Animation animation);

        void onAnimationStart(Animation animation);
    }

}// end of class
