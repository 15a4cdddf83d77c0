/*
 * Runs a "type it" repetition screen: a prompt word is shown with its sample and first media
 * image, the user types the translation, and Check hands the typed text to the presenter as a new
 * word. The presenter's verdict comes back through checked(), which only sets a flag that onCheck
 * reads right after translateSelected returns. An unset flag starts a red fade and a shake, and
 * the field is cleared when the shake ends. Show reveals the expected translation and moves
 * TypeItState from waited to surrender; from then on the field rejects edits and Check forwards
 * null to the presenter. setActivity must run before activate, because init builds the keyboard
 * layout and the shake animation that later calls use, and update does nothing until activate has
 * found the views.
 */
package com.syladex.fc.repeat.views;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.syladex.core.languages.LanguageType;
import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.Factory;
import com.syladex.fc.base.sqlite.ILanguage;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.game.animation.AnimationObject;
import com.syladex.fc.game.animation.ChangeTextAnimator;
import com.syladex.fc.game.controls.common.FieldVisualizationType;
import com.syladex.fc.game.controls.edittext.ChangeTextAnimatedEdit;
import com.syladex.fc.game.controls.textview.ChangeTextAnimatedTextView;
import com.syladex.fc.game.interfaces.IButtonPressed;
import com.syladex.fc.game.presenter.GameSettings;
import com.syladex.fc.interfaces.KeyboardType;
import com.syladex.fc.keyboard.KeyboardLayout;
import com.syladex.fc.keyboard.KeyboardView;
import com.syladex.fc.repeat.RepeatActivity;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.util.Helper;
import com.syladex.fc.util.Localizer;
import android.util.Log;
import com.syladex.fc.util.NoPopupDialogActionModeCallback;

import java.util.List;

public class RepeatTypeItVeiw extends RepeatBaseView {

    /**
     * Length in milliseconds of the fade from red back to the theme input color after a wrong
     * answer.
     */
    private static final long COLOR_CHANGE_DURATION = 750;

    /**
     * The check button's label switches between check and next with the state, and show is hidden
     * in surrender.
     */
    private Button show;
    private Button check;

    /**
     * wordView holds the prompt, translateView takes input and mTextViewTranslation shows the
     * revealed answer; TypeItState keeps only one of the last two visible.
     */
    private ChangeTextAnimatedTextView wordView;
    private ChangeTextAnimatedEdit translateView;
    private ChangeTextAnimatedTextView mTextViewTranslation;
    /**
     * The current pair, taken from the first entries of the lists passed to update; translate is
     * what Show reveals and what gets spoken.
     */
    private IWord word = null;
    private IWord translate = null;

    /**
     * Loaded in init from R.anim.shake, so showWrongTranslateMessage depends on setActivity having
     * run first.
     */
    private Animation animation_shake = null;

    /**
     * Created once in init and filled with every SYLADEX_KEYBOARDS entry; keyboardView is looked
     * up in activate and again in resume.
     */
    private KeyboardLayout keyboardLayout = null;
    private KeyboardView keyboardView = null;

    private Localizer localizer = null;

    /**
     * True while a text change animation runs: setTranslateText sets it before animating and
     * either listener clears it at the end. The TextWatcher lets edits stand in surrender only
     * while it is true.
     */
    private boolean animationInProgress = false;
    /**
     * Reused for every change; updateAnimationValues clears them before filling, so nothing from
     * the previous word carries over.
     */
    private AnimationObject.Values mWordValues = new AnimationObject.Values();
    private AnimationObject.Values mTranslationValues = new AnimationObject.Values();

    /**
     * Set to waited by activate and update, and to surrender only by onShow.
     */
    private TypeItState state;

    /**
     * onCheck resets it to false before calling the presenter, and only checked() sets it to true.
     * Because onCheck reads it right after translateSelected, only a checked() call made within
     * that call counts as a correct answer.
     */
    private boolean checkedTranslate = false;

    /**
     * Used for plain text views; it only tracks whether an animation is running.
     */
    ChangeTextAnimator.IAnimationListener animationListener = new ChangeTextAnimator.IAnimationListener() {

        @Override
        public void onPostAnimation() {
            animationInProgress = false;
        }

        @Override
        public void onPrevAnimation() {
            animationInProgress = true;
        }
    };

    /**
     * Used for the input field. When its animation ends it also calls changeToEditMode, so in
     * surrender the edit field is swapped for the answer view only after the revealed text has
     * finished animating in.
     */
    ChangeTextAnimator.IAnimationListener editTextAnimationListener = new ChangeTextAnimator.IAnimationListener() {

        @Override
        public void onPostAnimation() {
            animationInProgress = false;
            changeToEditMode();
        }

        @Override
        public void onPrevAnimation() {
            animationInProgress = true;
        }
    };

    public RepeatTypeItVeiw(int resourceId) {
        super(resourceId);
    }

    /**
     * Applies the surrender layout, with the answer shown and the edit field gone. In waited it
     * does nothing, so clearing the field in update or after a wrong answer leaves the input
     * visible.
     */
    private void changeToEditMode() {
        if (state.equals(TypeItState.surrender)) {
            state.setViews(this, translateView, mTextViewTranslation);
        }
    }

    /**
     * True when the settings ask for the system keyboard, or when either language has no entry in
     * SYLADEX_KEYBOARDS. For example, RUS paired with ENG gets the built-in keyboard, but a pair
     * where one language is not listed falls back to the system keyboard.
     */
    private boolean isAndroidKeyboard() {
        boolean isAndroidKeyboard = GameSettings.getGeneralSettings().getKeyboardType() == KeyboardType.ANDROID;
        if (!isAndroidKeyboard) {
            LanguageType targetLanguage = LanguageType.getLangById(getCurrentLanguage().getId());
            LanguageType nativeLanguage = LanguageType.getLangById(getSecondLanguage().getId());
            boolean targetFound = false;
            boolean nativeFound = false;
            for (SYLADEX_KEYBOARDS keyboard : SYLADEX_KEYBOARDS.values()) {
                if (keyboard.getLangId().equals(targetLanguage)) {
                    targetFound = true;
                }

                if (keyboard.getLangId().equals(nativeLanguage)) {
                    nativeFound = true;
                }
            }

            isAndroidKeyboard = (!targetFound || !nativeFound);
        }

        return isAndroidKeyboard;
    }

    private void setListeners() {

        show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShow(v);
            }
        });

        check.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         onCheck(v);
                                     }
                                 }
        );

        // кнопка Enter (done) запускает проверку
        translateView.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent k) {

                // Only Done starts a check; returning false for any other action leaves it to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onCheck(v);
                    return true;
                }

                return false;
            }
        });

        translateView.addTextChangedListener(new TextWatcher() {

            // Snapshot of the text just before each change, kept so the change can be undone.
            private String txt;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                txt = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // In surrender the revealed answer must not change, so any edit is reverted to the
                // snapshot. Changes made by the reveal animation pass because animationInProgress
                // is true then. The watcher is removed during replace so the revert does not
                // re-enter it.
                if (state.equals(TypeItState.surrender) && !animationInProgress) {
                    translateView.removeTextChangedListener(this);
                    s.replace(0, s.length(), txt);
                    translateView.addTextChangedListener(this);
                }
            }
        });


        keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {

            @Override
            public void onText(CharSequence text, int[] codes) {

                // Keys from the built-in keyboard are ignored while the field is disabled.
                if (!translateView.isEnabled())
                    return;

                Editable edittable = translateView.getText();
                int start = translateView.getSelectionStart();
                int end = translateView.getSelectionEnd();

                if (text != null) {
                    // With a selection, the text replaces it and the cursor moves to its end:
                    // selecting 2..5 and typing "a" leaves the cursor at 3. With no selection, the
                    // text is inserted at the cursor.
                    if (start != end) {
                        Selection.removeSelection(edittable);
                        edittable.replace(start, end, text);
                        Selection.setSelection(edittable, start + text.length());

                    } else {
                        edittable.insert(start, text);
                    }
                    touch();
                } else if (codes != null) {
                    // Delete removes the selection if there is one, otherwise the single character
                    // before the cursor; at position 0 with no selection nothing is removed.
                    if (codes[0] == Keyboard.KEYCODE_DELETE) {
                        if (start != end) {
                            edittable.delete(start, end);
                        } else {
                            if (start > 0)
                                edittable.delete(start - 1, start);
                        }
                        touch();
                    } else if (codes[0] == -10) {
                        // The -10 code, as handled here, advances keyboardLayout to its next
                        // layout and shows it; other codes do nothing.
                        keyboardLayout.getNextLayout();
                        keyboardView.setKeyboard(keyboardLayout.getCurrentKeyboard());
                    }
                }
            }
        });
    }

    /**
     * Passing null clears the answer, since it yields an empty WORD text and no image. The edit
     * field and the answer view get the same values, so whichever view the state shows holds the
     * same text.
     */
    private void setTranslateText(IWord translate) {
        updateAnimationValues(translate, false, mTranslationValues);

        animationInProgress = true;
        translateView.setTextWithAnimation(mTranslationValues, editTextAnimationListener);
        mTextViewTranslation.setTextWithAnimation(mTranslationValues, animationListener);
    }

    /**
     * The prompt side includes the record's first image. No listener is passed, so this never
     * changes animationInProgress.
     */
    private void setWordText(IWord word) {
        updateAnimationValues(word, true, mWordValues);
        wordView.setTextWithAnimation(mWordValues);
    }

    /**
     * The shake and the color fade run together, and the end of the shake clears the field.
     * setAnimationListener replaces any listener an earlier call left on the shared animation.
     */
    private void showWrongTranslateMessage() {
        animation_shake.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setTranslateText(null);
            }

        });


        // Animate the input text color from red back to the theme input color
        Integer colorFrom = Color.RED;
        TypedValue typedValue = new TypedValue();
        // The target color comes from the theme attribute translateInputColor; with reference
        // resolution on, resolveAttribute puts the final color value into data.
        activity.getTheme().resolveAttribute(R.attr.translateInputColor, typedValue, true);
        Integer colorTo = typedValue.data;
        // ArgbEvaluator blends each channel separately, so the text passes through intermediate
        // shades over 750 ms instead of jumping back.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(COLOR_CHANGE_DURATION);
        colorAnimation.setInterpolator(new LinearInterpolator());
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                translateView.setTextColor((Integer) animator.getAnimatedValue());
            }

        });

        colorAnimation.start();
        translateView.startAnimation(animation_shake);
    }

    /**
     * The WORD text is always added, and is empty for a null word. SAMPLE is added only when
     * non-empty. An image is added only when needImage is set and the parent record has at least
     * one media item, and then the first one is used.
     */
    private void updateAnimationValues(IWord word, boolean needImage, AnimationObject.Values values) {
        values.clear();
        if (word != null) {
            values.addText(AnimationObject.Field.WORD, Helper.roundString(word.getWord()));

            boolean replaceWord = !Helper.isEmpty(word.getSample());

            Bitmap bitmap = null;
            if (needImage) {
                // The cast expects the word's parent to be an IRecord; a null parent or null media
                // skips the image.
                IRecord record = (IRecord) word.getParent();
                if (record != null && record.getMedia() != null) {
                    ILxMedia mediaList = record.getMedia();
                    if (mediaList.getSize() > 0) {
                        bitmap = mediaList.getValue(0).getBitmap();
                    }
                }
            }

            if (replaceWord) {
                values.addText(AnimationObject.Field.SAMPLE, word.getSample());
            }

            if (bitmap != null) {
                values.addImage(bitmap);
            }
        } else {
            values.addText(AnimationObject.Field.WORD, "");
        }
    }

    @Override
    public void activate() {
        // Everything sits inside try, so a failure is logged to Log and Crashlytics instead of
        // thrown. Views found before the failure stay assigned, and later ones keep their old
        // values.
        super.activate();

        try {
            show = activity.findViewById(R.id.game_repeat_type_it_show);
            check = activity.findViewById(R.id.game_repeat_type_it_check);
            wordView = activity.findViewById(R.id.game_repeat_type_it_word);

            translateView = activity.findViewById(R.id.game_repeat_type_it_edit);

            mTextViewTranslation = activity.findViewById(R.id.game_repeat_type_it_translate);
            mTextViewTranslation.showSayButton(activity.canSpeak());

            // Each activation starts in waited, so the field is editable.
            state = TypeItState.waited;

            boolean useAndroidKeyboard = isAndroidKeyboard();

            // The prompt visualization for TYPE_IT comes from the settings, with TEXT_IMAGE as the
            // fallback.
            FieldVisualizationType currentFieldVisualization = getFieldVisualizationForGame(GameType.TYPE_IT, FieldVisualizationType.TEXT_IMAGE);
            wordView.setFieldVisualizationType(currentFieldVisualization);
            wordView.setCompactMode(true);
            mTextViewTranslation.setVisibility(View.GONE);
            translateView.setVisibility(View.VISIBLE);

            translateView.setCustomSelectionActionModeCallback(new NoPopupDialogActionModeCallback());
            translateView.setLongClickable(false);
            translateView.setTextIsSelectable(false);
            translateView.setCursorVisible(true);

            // динамическая клавиатура
            keyboardView = activity.findViewById(R.id.game_repeat_type_it_keyboard_view);
            // The built-in keyboard is visible only when isAndroidKeyboard is false; in that case
            // its layout is set for the current and second languages before it is shown.
            keyboardView.setVisibility(useAndroidKeyboard ? View.GONE : View.VISIBLE);

            if (!useAndroidKeyboard) {
                keyboardLayout.set(LanguageType.getLangById(getCurrentLanguage().getId()), LanguageType.getLangById(getSecondLanguage().getId()));
                keyboardView.setKeyboard(keyboardLayout.getCurrentKeyboard());
            }

            translateView.setFocusableInTouchMode(true);
            translateView.setFocusable(true);
            translateView.requestFocus();

            translateView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            // activateEditText runs after the setup above and makes the text selectable again
            // before the listeners are attached.
            activateEditText();
            setListeners();

            // The system keyboard is opened or hidden to match the choice made above.
            if (useAndroidKeyboard) {
                Helper.showKeyboard(activity.getWindow(), activity, translateView);
            } else {
                Helper.hideKeyboard(activity.getWindow());
            }

            translateView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // The setting is read again on every touch. Returning true consumes the touch,
                    // so the field's own touch handling never runs.
                    KeyboardType keyboardType = GameSettings.getGeneralSettings().getKeyboardType();

                    // скрываем системную
                    if (keyboardType == KeyboardType.SYLADEX) {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                    return true; // касание поглощается полем ввода
                }
            });

            // Unlike the touch listener, this uses isAndroidKeyboard, so a pair without a built-in
            // keyboard gets the system keyboard on focus even when the SYLADEX type is selected.
            translateView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (isAndroidKeyboard()) {
                        if (hasFocus) {
                            Helper.showKeyboard(activity.getWindow(), activity, translateView);
                        }
                    } else {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });

            // Applies the stored font size modifier to all three text views.
            onSetFontModifier(PreferenceParams.getInstance().getFontSizeModifier());

        } catch (Exception e) {
            Log.e(this.getClass().getName(), "RepeatTypeItView::activate", e);
            Crashlytics.log(Log.ERROR, "RepeatTypeItView::activate", e.getMessage());
            Crashlytics.logException(e);
        }
    }

    /**
     * Makes the field focusable, selectable and cursor-visible; waited.setViews calls it whenever
     * the waited layout is applied.
     */
    void activateEditText() {
        translateView.setCustomSelectionActionModeCallback(new NoPopupDialogActionModeCallback());
        translateView.setLongClickable(false);

        translateView.setTextIsSelectable(true);
        translateView.setCursorVisible(true);

        translateView.setFocusableInTouchMode(true);
        translateView.setFocusable(true);
        translateView.requestFocus();
        translateView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        translateView.requestFocus();
    }

    @Override
    public void checked(IWord word, IWord translate) {
        // Both arguments are ignored; onCheck only needs the flag.
        this.checkedTranslate = true;
    }

    @Override
    public void deactivate() {
        // Forces the window's soft keyboard hidden and drops focus, so the keyboard does not stay
        // open after the view is left.
        super.deactivate();

        if (translateView != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            translateView.clearFocus();

            ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(translateView.getWindowToken(), 0);
        }
    }

    /**
     * Both delegate to the presenter; isAndroidKeyboard treats the current language as the target
     * and the second as the native one.
     */
    protected ILanguage getCurrentLanguage() {
        return this.presenter.getCurrentLanguage();
    }

    protected ILanguage getSecondLanguage() {
        return this.presenter.getSecondLanguage();
    }

    /**
     * Called from setActivity and skipped while activity is null. The localizer and keyboard
     * layout are built only once, but the shake animation is reloaded on every call.
     */
    protected void init() {

        if (this.activity != null) {

            if (this.localizer == null) {
                this.localizer = new Localizer(activity);
            }

            if (this.keyboardLayout == null) {
                this.keyboardLayout = new KeyboardLayout(activity);

                for (SYLADEX_KEYBOARDS type : SYLADEX_KEYBOARDS.values()) {
                    keyboardLayout.add(type.getLangId(), type.xmlResId, type.weight);
                }
            }

            animation_shake = AnimationUtils.loadAnimation(activity, R.anim.shake);


        }
    }

    @Override
    public void invalidate() {
        // Re-reads the TYPE_IT visualization, keeping TEXT_IMAGE when the map has no entry, and
        // rearranges the prompt view.
        FieldVisualizationType currentFieldVisualization = FieldVisualizationType.TEXT_IMAGE;
        if (getFieldVisualization().containsKey(GameType.TYPE_IT)) {
            currentFieldVisualization = getFieldVisualization().get(GameType.TYPE_IT);
        }

        wordView.setFieldVisualizationType(currentFieldVisualization);
        wordView.reArrange();
    }

    /**
     * An empty field only triggers touch. In surrender, Check acts as Next and passes null to the
     * presenter. Otherwise the typed text becomes a new word with its other fields null, and a
     * correct answer speaks the expected translation.
     */
    protected void onCheck(View v) {
        String translate = translateView.getText().toString();
        touch();

        if (translate.isEmpty()) {
            return;
        }

        if (TypeItState.surrender.equals(state)) {
            presenter.translateSelected(null);
            return;
        }

        checkedTranslate = false;
        presenter.translateSelected(Factory.getFactory().createWord(translate, null, null, null));
        if (!checkedTranslate) {
            showWrongTranslateMessage();
        } else {
            presenter.fireSpeakWord(this.translate, true);
        }
    }

    @Override
    public void onSetFontModifier(int modifier) {
        wordView.changeFontSize(modifier);
        translateView.changeFontSize(modifier);
        mTextViewTranslation.changeFontSize(modifier);
    }

    /**
     * Reveals the expected translation and wires the say button to speak it. Only a press in
     * waited switches to surrender; a later press just animates and speaks again.
     */
    protected void onShow(View v) {
        setTranslateText(translate);

        IButtonPressed speakListener = new IButtonPressed() {
            @Override
            public void pressed() {
                presenter.fireSpeakWord(translate, false);
            }
        };

        mTextViewTranslation.setSayButtonListener(speakListener);

        if (state.equals(TypeItState.waited)) {
            state = TypeItState.surrender;
            state.setButtons(check, show);
        }

        presenter.fireSpeakWord(this.translate, true);
        touch();
    }

    @Override
    public void resume() {
        // Reapplies the built-in layout for the current pair and looks keyboardView up again, or
        // reopens the system keyboard when that is in use.
        if (!isAndroidKeyboard()) {
            keyboardLayout.set(LanguageType.getLangById(getCurrentLanguage().getId()), LanguageType.getLangById(getSecondLanguage().getId()));
            keyboardView = activity.findViewById(R.id.game_repeat_type_it_keyboard_view);
            keyboardView.setKeyboard(keyboardLayout.getCurrentKeyboard());
        } else {
            Helper.showKeyboard(activity.getWindow(), activity, translateView);
        }
    }

    @Override
    public void setActivity(RepeatActivity activity) {
        super.setActivity(activity);

        init();
    }

    /**
     * Обновляем содержимое
     *
     * @param words
     * @param translates
     */
    @Override
    public void update(List<IWord> words, List<IWord> translates) {
        Log.d(getClass().getSimpleName(), "update " + words + " " + translates);

        // Only the first entry of each list is used; if either list is empty, the current pair and
        // screen stay as they are.
        if (words.isEmpty() || translates.isEmpty()) {
            return;
        }

        // Both views stay null until activate has found them, so an early update is ignored.
        if ((wordView == null) || (translateView == null)) {
            return;
        }

        word = words.get(0);
        translate = translates.get(0);

        setWordText(word);
        // The answer is cleared first, then waited reapplies the full layout and button labels for
        // the new pair.
        setTranslateText(null);

        state = TypeItState.waited;
        state.set(this, translateView, mTextViewTranslation, check, show);
    }

    enum TypeItState {
        /**
         * Left button reads check and the right one (Show) is visible; the edit field is shown,
         * enabled and clickable, and the answer view is gone.
         */
        waited {
            @Override
            public void set(RepeatTypeItVeiw view, EditText et, ChangeTextAnimatedTextView tv, Button left, Button right) {
                setViews(view, et, tv);
                setButtons(left, right);
            }

            @Override
            public void setButtons(Button left, Button right) {
                setButtonText(left, R.string.game_typeit_check);
                setVisibilityView(right, View.VISIBLE);
            }

            @Override
            public void setViews(RepeatTypeItVeiw view, EditText et, ChangeTextAnimatedTextView tv) {
                tv.setVisibility(View.GONE);
                et.setVisibility(View.VISIBLE);

                view.activateEditText();
                et.setEnabled(true);
                et.setClickable(true);
                et.setCursorVisible(true);
            }
        },
        /**
         * Left button reads next and the right one is hidden but keeps its space; the answer view
         * is shown and the edit field is gone and not clickable.
         */
        surrender {
            @Override
            public void set(RepeatTypeItVeiw view, EditText et, ChangeTextAnimatedTextView tv, Button left, Button right) {
                setViews(view, et, tv);
                setButtons(left, right);
            }

            @Override
            public void setButtons(Button left, Button right) {
                setButtonText(left, R.string.game_typeit_next);
                setVisibilityView(right, View.INVISIBLE);
            }

            @Override
            public void setViews(RepeatTypeItVeiw view, EditText et, ChangeTextAnimatedTextView tv) {
                tv.setVisibility(View.VISIBLE);
                et.setVisibility(View.GONE);

                et.setEnabled(true);
                et.setClickable(false);
                et.setCursorVisible(false);
            }
        };

        /**
         * set applies both halves at once; onShow calls only setButtons and leaves setViews to the
         * end of the field animation.
         */
        public abstract void set(RepeatTypeItVeiw view, EditText et, ChangeTextAnimatedTextView tv, Button left, Button right);

        public abstract void setButtons(Button left, Button right);

        public abstract void setViews(RepeatTypeItVeiw view, EditText et, ChangeTextAnimatedTextView tv);
    }

    /**
     * Languages that have a built-in keyboard, each mapped to an XML layout and a weight passed to
     * KeyboardLayout.add; eight of them share keyboard_eng. When a language is missing here,
     * isAndroidKeyboard returns true.
     */
    enum SYLADEX_KEYBOARDS {
        ENG(LanguageType.ENG, R.xml.keyboard_eng, 1),
        DUT(LanguageType.DUT, R.xml.keyboard_eng, 1),
        FRE(LanguageType.FRE, R.xml.keyboard_eng, 1),
        GER(LanguageType.GER, R.xml.keyboard_eng, 1),
        ITA(LanguageType.ITA, R.xml.keyboard_eng, 1),
        SPA(LanguageType.SPA, R.xml.keyboard_eng, 1),
        POR(LanguageType.POR, R.xml.keyboard_eng, 1),
        HUN(LanguageType.HUN, R.xml.keyboard_eng, 1),

        RUS(LanguageType.RUS, R.xml.keyboard_rus_qwerty, 2),
        BUL(LanguageType.BUL, R.xml.keyboard_bul_qwerty, 3),
        POL(LanguageType.POL, R.xml.keyboard_pol_qwerty, 4),
        UKR(LanguageType.UKR, R.xml.keyboard_ukr_qwerty, 5),

        TUR(LanguageType.TUR, R.xml.keyboard_tur, 6);

        private LanguageType langId;
        private int xmlResId;
        private int weight;

        SYLADEX_KEYBOARDS (LanguageType langId, Integer xmlResId, int weight) {
            this.langId = langId;
            this.xmlResId = xmlResId;
            this.weight = weight;
        }

        public LanguageType getLangId() {
            return langId;
        }
    }
}
