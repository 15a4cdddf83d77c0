/*
 * Runs the recall game screen: it shows a word, counts down on the show button, and keeps the
 * translation hidden behind a blurred image until the user asks for it or the timer runs out.
 * update loads the first word and translation, puts the view in the waited state and starts the
 * countdown. onShow moves the state to recalled and onTimerEnd moves it to forgot, and each then
 * calls showTranslate, which animates the blur down on the real translation before showing the
 * text. clear, called from deactivate and destroy, stops the timer, cancels the animation,
 * recycles the bitmaps and drops the view references, after which update does nothing.
 */
package com.syladex.fc.presentation.features.games.learn.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.Factory;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.presentation.controls.buttons.ProgressRoundButton;
import com.syladex.fc.presentation.features.games.learn.animation.AnimationObject;
import com.syladex.fc.presentation.features.games.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.presentation.features.games.learn.controls.textview.ChangeTextAnimatedTextView;
import com.syladex.fc.presentation.features.games.learn.interfaces.IGameActivity;
import com.syladex.fc.presentation.features.games.learn.presenter.RecallItPresenter;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.List;

import app.util2.AppUtilsKt;
import app.util2.Logger;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.base.sqlite.IndexType;

import imaging.BlurUtils;

import blur.BlurOptions;

public class RecallItView extends LearnView {
    /**
     * In waited the countdown runs and only the show button is visible; recalled follows a press
     * on show; forgot follows the timer running out and turns the recall button into a Next
     * button.
     */
    public enum RecallItState {
        waited, recalled, forgot
    }

    protected RecallItState state = RecallItState.waited;

    protected ProgressRoundButton forgot;
    protected ProgressRoundButton recall;
    protected ProgressRoundButton show;
    protected ImageView imageViewBlurring;
    protected ChangeTextAnimatedTextView wordView;
    protected ShowHideAnimatedTextView translateView;
    /**
     * Non-null only between showTranslate and the end or cancel of that animation;
     * BlurringAnimation also reads this field to decide whether to keep blurring.
     */
    protected BlurringAnimation mAnimation;
    /**
     * The first bitmap holds the template rendering, blurred once and shown while waiting; the
     * second holds the real translation and is re-blurred on each frame of the reveal. Both are
     * reused across cards while the view size stays the same.
     */
    protected Bitmap mBlurringBitmap;
    protected Bitmap mBlurringHiddenTranslationBitmap;
    protected View.OnLayoutChangeListener mOnLayoutChangeListener;
    /**
     * Set only when a layout pass was forced because no blur bitmap existed yet; the layout
     * listener clears it before blurring, so later layout changes do nothing.
     */
    protected boolean mInvalidateForced = false;
    /**
     * Text of the template word; its rendering, not the translation, is what appears blurred while
     * the card waits.
     */
    private final String mTemplateString = "oooooooooo";
    private IWord mTemplateTranslateWord;

    protected IWord word = null;
    protected IWord translate = null;
    /**
     * Reused containers, rebuilt from scratch by updateAnimatedValues on each card.
     */
    protected AnimationObject.Values mWordValues = new AnimationObject.Values();
    protected AnimationObject.Values mTranslationValues = new AnimationObject.Values();

    /**
     * The template word is built once here, so showBlurredTranslate can load it into the
     * translation view for every card.
     */
    public RecallItView(int layoutId) {
        super(layoutId);
        mTemplateTranslateWord = Factory.getFactory().createWord();
        mTemplateTranslateWord.setWord(mTemplateString);
    }

    @Override
    public String getTitle() {
        return getLocalizer().getString(R.string.game_recallit_title);
    }

    public interface BlurringAnimationListener {
        void onAnimationStart(Animation animation);

        void onAnimationEnd(Animation animation, boolean isCanceled);

        void onAnimationRepeat(Animation animation);
    }

    /**
     * Reveal animation that redraws the image view with a blur of the given bitmap, its radius
     * falling from 25 to 1. It records cancellation so that the listener can tell a cancel from a
     * normal end.
     */
    public class BlurringAnimation extends Animation {
        protected IGameActivity _activity;
        protected ImageView mImageView;
        protected Bitmap mBitmap;
        protected int mBeginValue = 25;
        protected int mEndValue = 1;
        protected int mDiffValue = mEndValue - mBeginValue;
        /**
         * Starts at 0, below the first computed radius of 25, so the first running frame always
         * blurs.
         */
        protected int mLastValue = 0;

        private boolean _isCancelled = false;
        public BlurringAnimation(IGameActivity activity, ImageView ivView, Bitmap bitmap) {
            mImageView = ivView;
            mBitmap = bitmap;
            _activity = activity;
        }

        /**
         * Wraps the listener so its end callback also receives whether cancel was called; passing
         * null removes any listener.
         */
        public void setBlurringAnimationListener(BlurringAnimationListener listener) {
            if (listener != null) {
                super.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        listener.onAnimationEnd(animation, _isCancelled);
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

        @Override
        public void cancel() {
            _isCancelled = true;
            super.cancel();
        }

        // Lowers the blur radius of the hidden translation step by step while the animation runs
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            // Checks the outer mAnimation, so frames that arrive after cancelBlurringAnimation has
            // nulled it do no blurring.
            if (mAnimation != null &&
                mAnimation.hasStarted() &&
                mAnimation.hasEnded() == false &&
                mImageView != null &&
                mBitmap != null) {

                // Linear radius rounded down after adding 0.5: with a diff of -24, t=0 gives 25,
                // t=0.5 gives (int)13.5 = 13 and t=1 gives (int)1.5 = 1.
                int value = (int) (mDiffValue * interpolatedTime + mBeginValue + 0.5f);

                // Blurring only when the rounded radius changes limits the work to at most 25 blur
                // passes, however many frames run.
                if (value != mLastValue) {
                    mLastValue = value;

                    Context context = activity.getActivity();
                    View parent = new View(context);
                    parent.setTag("u");
                    BlurOptions options = new BlurOptions();
                    options.radius = mLastValue;
                    // Sampling is 2 here, while the waiting image in runBlurredTranslate uses 3.
                    options.sampling = 2;

                    options.width = mBitmap.getWidth();
                    options.height = mBitmap.getHeight();

                    mImageView.setImageDrawable(new BitmapDrawable(context.getResources(),
                        BlurUtils.blur(mImageView.getContext(), mBitmap, options)));
                }
            }
        }
    }

    /**
     * cancel marks the animation as cancelled before ending it, so an end callback triggered by it
     * reports isCanceled true and the presenter is not notified.
     */
    private void cancelBlurringAnimationAction() {
        mAnimation.cancel();
        mAnimation = null;
    }

    /**
     * Does nothing when no reveal is running; otherwise the cancel goes through runOnUiThread.
     */
    public void cancelBlurringAnimation() {
        if (mAnimation != null) {
            activity.getActivity().runOnUiThread(this::cancelBlurringAnimationAction);
        }
    }

    /**
     * Reuses the bitmap when its size already matches, erasing it to transparent so old pixels
     * don't show under the next drawing; otherwise it recycles it and allocates a new ARGB_8888
     * bitmap. Callers must store the result, since the bitmap they passed may now be recycled.
     */
    private Bitmap createBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap != null) {
            if (bitmap.getHeight() == height && bitmap.getWidth() == width) {
                bitmap.eraseColor(Color.TRANSPARENT);
                return bitmap;
            }
            bitmap.recycle();
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void activate() {
        super.activate();

        // If finding the views or wiring the listeners throws, the references are nulled, so
        // update returns early and clear skips them instead of using half-set controls.
        try {
            controls();
            setListeners();
            show.startTimer();
        } catch (Exception e) {
            Logger.error("Error setActivity.", e);
            recall = null;
            forgot = null;
            wordView = null;

            if (show != null) {
                show.stopTimer();
                show.clearListeners();
            }

            translateView = null;
        }
    }

    /**
     * Each step checks for null, so a second call, as from deactivate followed by destroy, finds
     * nothing left to do.
     */
    public void clear() {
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

        recall = null;
        forgot = null;
        wordView = null;
        translateView = null;
    }

    /**
     * Nulling both bitmaps makes the next showBlurredTranslateAction take the forced-layout path
     * again.
     */
    public void clearBitmaps() {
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
     * Runs after the real translation values were set: it renders them into the hidden bitmap that
     * showTranslate later animates, then swaps the text view out for the blurred image. It is
     * skipped if the bitmaps were cleared in the meantime.
     */
    private void runBlurredTranslateAction() {
        if (mBlurringHiddenTranslationBitmap != null) {
            Canvas canvas = new Canvas(mBlurringHiddenTranslationBitmap);
            translateView.draw(canvas);

            translateView.setVisibility(View.GONE);
            imageViewBlurring.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the translation view's current size, so the view must be laid out first; a zero width
     * or height makes Bitmap.createBitmap throw. It first captures what the view holds, the
     * template word from showBlurredTranslate, blurs it at radius 25 and shows it. It then loads
     * the real translation and posts the capture of it into the hidden bitmap.
     */
    public void runBlurredTranslate() {
        int width = translateView.getWidth();
        int height = translateView.getHeight();

        mBlurringBitmap = createBitmap(mBlurringBitmap, width, height);
        mBlurringHiddenTranslationBitmap = createBitmap(mBlurringHiddenTranslationBitmap, width, height);

        Canvas bitmapCanvas = new Canvas(mBlurringBitmap);
        translateView.draw(bitmapCanvas);

        Context activity = this.activity.getActivity();

        View parent = new View(activity);
        parent.setTag("u");

        BlurOptions options = new BlurOptions();
        options.sampling = 3;
        options.radius = 25;

        options.width = mBlurringBitmap.getWidth();
        options.height = mBlurringBitmap.getHeight();

        ImageView imageView = imageViewBlurring;

        imageView.setImageDrawable(new BitmapDrawable(activity.getResources(),
            BlurUtils.blur(imageView.getContext(), mBlurringBitmap, options)));

        // INVISIBLE, unlike GONE, keeps the view in the layout at its size while the real text is
        // set.
        translateView.setVisibility(View.INVISIBLE);
        updateAnimatedValues(mTranslationValues, translate, false);
        translateView.setValues(mTranslationValues);

        translateView.post(this::runBlurredTranslateAction);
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

    /**
     * Needs the buttons found by controls; after clear they are null.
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
     * The countdown length in seconds for the current game mode, read from the presenter's
     * settings each time it is reset.
     */
    public int getTimerLimit() {
        return presenter.getGameSettings().getRecallItTimerLimit().get(mGameTypeMode);
    }

    @Override
    public void invalidate() {
        // Reads the CHECK_IT entry of the visualization map, falling back to TEXT_IMAGE, and only
        // the word view is rearranged.
        FieldVisualizationType fieldVisualizationType = FieldVisualizationType.TEXT_IMAGE;
        if (getFieldVisualization().containsKey(GameType.CHECK_IT)) {
            fieldVisualizationType = getFieldVisualization().get(GameType.CHECK_IT);
        }
        wordView.setFieldVisualizationType(fieldVisualizationType);
        wordView.reArrange();
    }

    /**
     * A missing view leaves a null field, and the following call on wordView or show throws, which
     * activate catches. The timer is stopped here and is started by activate after the listeners
     * are set.
     */
    public void controls() {
        forgot = (ProgressRoundButton) activity.getActivity().findViewById(R.id.game_recallit_Forgot);
        recall = (ProgressRoundButton) activity.getActivity().findViewById(R.id.game_recallit_Recalled);
        show = (ProgressRoundButton) activity.getActivity().findViewById(R.id.game_recallit_Show);
        imageViewBlurring = (ImageView) activity.getActivity().findViewById(R.id.imageview_blurring);
        wordView = (ChangeTextAnimatedTextView) activity.getActivity().findViewById(R.id.game_recallit_Word);
        translateView = (ShowHideAnimatedTextView) activity.getActivity().findViewById(R.id.game_recallit_Translate);

        FieldVisualizationType fieldVisualizationType = getFieldVisualizationForGame(GameType.CHECK_IT, FieldVisualizationType.TEXT_IMAGE);
        wordView.setFieldVisualizationType(fieldVisualizationType);
        show.stopTimer();
    }

    /**
     * Cancels any reveal first, so its end callback does not report the blur end, then reports
     * null, the same value onRecalled sends in the forgot state.
     */
    public void onForgot(View v) {
        if (mAnimation != null) {
            mAnimation.cancel();
        }
        presenter.translateSelected(null);
        resetTimerAndTouch();
    }

    public void onRecalled(View v) {
        if (mAnimation != null) {
            mAnimation.cancel();
        }
        // In the forgot state the recall button reads Next, and pressing it still reports null;
        // only after a press on show is the translation reported.
        if (state == RecallItState.forgot) {
            presenter.translateSelected(null);
        } else {
            presenter.translateSelected(translate);
        }

        resetTimerAndTouch();
    }

    @Override
    public void onSetFontModifier(IndexType side, int size) {
        // FIRST resizes the word view; any other side resizes the translation view.
        if (side == IndexType.FIRST) {
            wordView.changeFontSize(size);
        } else {
            translateView.changeFontSize(size);
        }
    }

    /**
     * Presses outside the waited state only reset the timer's total.
     */
    public void onShow(View v) {
        if (state == RecallItState.waited) {
            setRecalled();
            show.stopTimer();
            showTranslate();
        }
        resetTimerAndTouch();
    }

    /**
     * The same reveal as onShow, but the card is marked forgot, so the recall button becomes Next.
     */
    public void onTimerEnd() {
        setForgot();
        show.stopTimer();
        showTranslate();
        resetTimerAndTouch();
    }

    @Override
    public void pause() {
        // Pauses only while waited, the one state in which the countdown runs.
        if (state == RecallItState.waited && show != null) {
            show.pauseTimer();
        }
    }

    /**
     * Resets the countdown length without starting it.
     */
    public void resetTimerAndTouch() {
        this.show.setTotalSeconds(getTimerLimit());
    }

    @Override
    public void resume() {
        if (state == RecallItState.waited) {
            show.resumeTimer();
        }
    }

    public void setForgot() {
        state = RecallItState.forgot;
        showNextButton();
    }

    /**
     * Must run after controls, since it uses the found buttons; the layout listener is created
     * here, attached in showBlurredTranslate and removed in clear.
     */
    public void setListeners() {
        forgot.setOnClickListener(v -> onForgot(v));
        recall.setOnClickListener(v -> onRecalled(v));
        show.setOnClickListener(v -> onShow(v));
        show.setOnTimeRunOutListener(v -> onTimerEnd());
        show.setTotalSeconds(getTimerLimit());

        // Fires on any layout change of the translation view but acts only once for each forced
        // layout.
        mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mInvalidateForced) {
                    mInvalidateForced = false;
                    runBlurredTranslate();
                }
            }
        };
    }

    public void setRecalled() {
        state = RecallItState.recalled;
        showRecallButton();
    }

    public void setWaited() {
        state = RecallItState.waited;
        showShowButton();
    }

    /**
     * Layout after the timer runs out: show is gone, forgot is hidden, and recall is relabelled
     * Next.
     */
    public void showNextButton() {
        GameView.setVisibilityView(show, View.GONE);
        GameView.setVisibilityView(forgot, View.INVISIBLE);
        GameView.setVisibilityView(recall, View.VISIBLE);
        GameView.setButtonText(recall, getLocalizer().getString(R.string.game_recallit_next));
    }

    public void showRecallButton() {
        GameView.setVisibilityView(show, View.GONE);
        GameView.setVisibilityView(recall, View.VISIBLE);
        GameView.setVisibilityView(forgot, View.VISIBLE);
        GameView.setButtonText(recall, getLocalizer().getString(R.string.game_recallit_recalled));
        GameView.setButtonText(forgot, getLocalizer().getString(R.string.game_recallit_forgot));
    }

    /**
     * Resets and starts the countdown before making the button visible.
     */
    public void showShowButton() {
        GameView.setVisibilityView(recall, View.INVISIBLE);
        GameView.setVisibilityView(forgot, View.INVISIBLE);
        show.setTotalSeconds(getTimerLimit());
        show.startTimer();
        GameView.setVisibilityView(show, View.VISIBLE);
    }

    /**
     * Posted from showBlurredTranslate, so it runs after the template values were applied;
     * translateView may have been cleared in between, hence the null check.
     */
    private void showBlurredTranslateAction() {
        if (translateView != null) {
            if(mBlurringBitmap == null) {
                // No bitmap yet: force a layout pass, the layout listener then blurs the translation
                translateView.setVisibility(View.VISIBLE);
                translateView.requestLayout();
                mInvalidateForced = true;
                activity.getActivity().getWindow().getDecorView().forceLayout();
            } else {
                mInvalidateForced = false;
                runBlurredTranslate();
            }
        }
    }

    /**
     * Loads the template word first, so the first capture in runBlurredTranslate blurs the
     * template and not the translation.
     */
    private void showBlurredTranslate() {
        updateAnimatedValues(mTranslationValues, mTemplateTranslateWord, false);

        translateView.setVisibility(View.INVISIBLE);
        translateView.setValues(mTranslationValues);
        translateView.addOnLayoutChangeListener(mOnLayoutChangeListener);

        translateView.post(this::showBlurredTranslateAction);
    }

    /**
     * The 500 ms animation blurs the hidden translation bitmap from radius 25 down to 1 in
     * imageViewBlurring, and the end callback then swaps in the text view. The presenter hears
     * onEndOfBlurringTimer only on a normal end while the translation still has a parent.
     */
    public void showTranslate() {
        cancelBlurringAnimation();

        // If runBlurredTranslateAction never ran, this bitmap is null, BlurringAnimation skips
        // every frame, and only the swap at the end takes place.
        mAnimation = new BlurringAnimation(activity, imageViewBlurring, mBlurringHiddenTranslationBitmap);
        mAnimation.setDuration(500);
        mAnimation.setBlurringAnimationListener(new BlurringAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation, boolean isCanceled) {
                if (mAnimation != null) {
                    if (imageViewBlurring != null) {
                        imageViewBlurring.setVisibility(View.GONE);
                    }
                    if (translateView != null) {
                        translateView.setVisibility(View.VISIBLE);
                    }
                    mAnimation.setBlurringAnimationListener(null);

                    if (!isCanceled && translate != null && translate.getParent() != null) {
                        if (presenter instanceof RecallItPresenter) {
                            ((RecallItPresenter) presenter).onEndOfBlurringTimer();
                        }
                    }
                }
                // Cleared in every case, so a later cancelBlurringAnimation finds nothing to
                // cancel.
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

    @Override
    public void update(List<IWord> words, List<IWord> translates) {
        // Only the first element of each list is used; empty lists or cleared views leave the
        // current card unchanged.
        if (words.isEmpty() || translates.isEmpty() || wordView == null || translateView == null) {
            return;
        }
        word = words.get(0);
        translate = translates.get(0);

        // The word's values include the record's image; the translation's never do.
        updateAnimatedValues(mWordValues, word, true);

        updateEditCardButton();
        updateSayButtons();
        updateForgetWordButton();

        wordView.setTextWithAnimation(mWordValues);

        // setWaited already resets and starts the countdown, and the lines below set and start it
        // once more after the blur is set up.
        setWaited();
        showBlurredTranslate();
        show.setTotalSeconds(getTimerLimit());
        show.startTimer();
        enableButtons();
    }

    /**
     * Fills the values with the language and the word text, coloured by gender when the preference
     * is on. Gender, transcription and sample are added only when present, and the first media
     * bitmap only when isSetImage is true. The media object is recycled after its bitmap is taken.
     */
    private void updateAnimatedValues(AnimationObject.Values values, IWord word, boolean isSetImage) {

        boolean needColorize = getPreferences().getParamBoolean(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR);

        values.clear();
        values.addLanguage(word.getLanguage());
        values.addText(AnimationObject.Field.WORD, getLanguageHelper()
            .colorizedWordWithGenderColor(word.getWord(), word.getGenders(),
                getLanguageHelper().excludeGenderFromShowing(word.getLanguage()), needColorize));

        if (!AppUtilsKt.isEmptyCollection(word.getGenders())) {
            values.addText(AnimationObject.Field.GENDER,
                getLanguageHelper().convertGendersIntoString(word.getGenders(), word.getLanguage(),
                    getLanguageHelper().excludeGenderFromShowing(word.getLanguage()), needColorize));
        }

        if (!AppUtilsKt.isEmptyString(word.getTranscription())) {
            values.addText(AnimationObject.Field.TRANSCRIPTION, word.getTranscription());
        }

        if (!AppUtilsKt.isEmptyString(word.getSample())) {
            values.addText(AnimationObject.Field.SAMPLE, word.getSample());
        }

        if (!isSetImage) {
            return;
        }

        // A word without a parent record gets no image.
        IRecord record = (IRecord) word.getParent();
        if (record != null) {
            ILxMedia media = record.getMedia();
            if ((media != null) && (media.getSize() > 0)) {
                values.addImage(media.getValue(0).getBitmap());
            }
            if (media != null) {
                media.recycle();
            }
        }

    }

    private void updateEditCardButton() {
        wordView.setEditButtonListener(this::editCardButtonPressed);
    }

    /**
     * A new listener is attached on each update only when the button is shown.
     */
    private void updateForgetWordButton() {
        boolean forgetWordButton = getShowForgetWordButton();
        translateView.showForgetButton(forgetWordButton);
        if (forgetWordButton) {
            translateView.setForgetButtonListener(new ForgetWordButtonListener(this));
        }
    }

    private void updateSayButtons() {
        boolean showSayWordButton = showWordSayButton();
        boolean showSayTranslationButton = showTranslationSayButton();
        wordView.showSayButton(showSayWordButton);
        translateView.showSayButton(showSayTranslationButton);

        if (showSayWordButton) {
            wordView.setSayButtonListener(this::sayButtonPressed);
        }
        if (showSayTranslationButton) {
            translateView.setSayButtonListener(this::sayButtonPressed);
        }

    }

    /**
     * With no special language, the word button shows only when the native language is the
     * translation's, for example a German word with an English translation for an English speaker,
     * and then it checks the word. With a special language it shows only if the word's language is
     * not special, and then it checks the translation.
     */
    private boolean showWordSayButton() {
        if (word == null || translate == null) {
            return false;
        }

        LanguageType wordLanguage = word.getLanguage();
        LanguageType transLanguage = translate.getLanguage();
        LanguageType mainLanguage = getPreferences().getNativeLanguage();

        boolean mainLanguageForeignLanguage = wordLanguage.isSpecial() || transLanguage.isSpecial();

        boolean isMainLanguage = (wordLanguage.id == mainLanguage.id)
                || (transLanguage.id == mainLanguage.id);
        if (!mainLanguageForeignLanguage) {
            if (isMainLanguage && mainLanguage.id == transLanguage.id) {
                return getSpeakable().canSpeakOnWord(word);
            }
        } else {
            if (!wordLanguage.isSpecial()) {
                return getSpeakable().canSpeakOnWord(translate);
            }
        }

        return false;
    }

    /**
     * With no special language, the translation button shows when the native language is the
     * word's or matches neither, for example a French speaker with a German word and an English
     * translation. With a special language it shows only if the translation's language is not
     * special, and then it checks the word.
     */
    private boolean showTranslationSayButton() {
        if (word == null || translate == null) {
            return false;
        }
        LanguageType wordLanguage = word.getLanguage();
        LanguageType transLanguage = translate.getLanguage();
        LanguageType mainLanguage = getPreferences().getNativeLanguage();

        boolean mainLanguageForeignLanguage = wordLanguage.isSpecial() || transLanguage.isSpecial();

        boolean isMainLanguage = (wordLanguage.id == mainLanguage.id)
                || (transLanguage.id == mainLanguage.id);

        if (!mainLanguageForeignLanguage) {
            if (!isMainLanguage || mainLanguage.id == wordLanguage.id) {
                return getSpeakable().canSpeakOnWord(translate);
            }
        } else {
            if (!transLanguage.isSpecial()) {
                return getSpeakable().canSpeakOnWord(word);
            }
        }

        return false;
    }

    /**
     * The value passed by the say button is ignored, so both say buttons make the same presenter
     * call.
     */
    private void sayButtonPressed(Object value) {
        if (presenter instanceof RecallItPresenter) {
            ((RecallItPresenter)presenter).onSayButtonPressed();
        }
    }

    private void editCardButtonPressed() {
        if (presenter instanceof RecallItPresenter) {
            ((RecallItPresenter)presenter).onEditCardButtonPressed();
        }
    }
}
