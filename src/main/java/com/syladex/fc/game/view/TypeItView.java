/*
 * Runs a type-the-translation game screen: update shows the first sender word, with its sample and
 * image, and clears the answer field, and the player types an answer with either the system
 * keyboard or the built-in KeyboardView, whose layouts come from SYLADEX_KEYBOARDS. onCheck sends
 * the typed text to the presenter and counts it as right only if checked() runs during that call;
 * otherwise the field shakes and fades from red before being cleared. onShow reveals the stored
 * translation and moves TypeItState from waited to surrender. setActivity must come before
 * activate, because init creates the keyboard layout and the shake animation that activate and the
 * listeners use.
 */
package com.syladex.fc.game.view;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.text.Editable;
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
import com.syladex.fc.dialogs.SyladexPopupDialog;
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
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.util.Helper;
import com.syladex.fc.util.Localizer;
import android.util.Log;
import com.syladex.fc.util.NoPopupDialogActionModeCallback;

import java.util.Collection;
import java.util.List;

public class TypeItView extends GameView
{
    /**
     * Two screen modes. In waited the editable field is visible with check and show buttons; in
     * surrender a read-only text view shows the answer, check becomes "next" and show is hidden.
     * set applies views and buttons together, while onShow and changeToEditMode apply only one
     * half.
     */
    enum TypeItState
    {
        waited
                {
                    @Override
                    public void setViews(TypeItView view, EditText translate, ChangeTextAnimatedTextView translateText)
                    {
                        translateText.setVisibility(View.GONE);

                        translate.setVisibility(View.VISIBLE);
                        view.activateEditText();
                        translate.setEnabled(true);
                        translate.setClickable(true);
                        translate.setCursorVisible(true);
                    }

                    @Override
                    public void setButtons(Button check, Button show)
                    {
                        setButtonText(check,R.string.game_typeit_check);
                        setVisibilityView(show, View.VISIBLE);
                    }

                    @Override
                    public void set(TypeItView view, EditText translate, ChangeTextAnimatedTextView translateText, Button check, Button show)
                    {
                        setViews(view,translate,translateText);
                        setButtons(check,show);
                    }
                },
        surrender
                {
                    @Override
                    public void setViews(TypeItView view, EditText translate, ChangeTextAnimatedTextView translateText)
                    {
                        translateText.setVisibility(View.VISIBLE);

                        translate.setVisibility(View.GONE);
                        // The field stays enabled while hidden, so built-in keyboard input still
                        // reaches it; the TextWatcher in setListeners reverts such edits in this
                        // state unless an animation is running.
                        translate.setEnabled(true);
                        translate.setClickable(false);
                        translate.setCursorVisible(false);
                    }

                    @Override
                    public void setButtons(Button check, Button show)
                    {
                        setButtonText(check,R.string.game_typeit_next);
                        // INVISIBLE rather than GONE keeps the show button's space in the layout.
                        setVisibilityView(show, View.INVISIBLE);
                    }

                    @Override
                    public void set(TypeItView view, EditText translate, ChangeTextAnimatedTextView translateText, Button check, Button show)
                    {
                        setViews(view,translate,translateText);
                        setButtons(check,show);
                    }
                };
        abstract public void set(final TypeItView view, EditText translate, ChangeTextAnimatedTextView translateText, Button check, Button show);
        abstract public void setViews(final TypeItView view, EditText translate, ChangeTextAnimatedTextView translateText);
        abstract public void setButtons(Button check,Button show);
    }
    private Button show, check;
    private ChangeTextAnimatedEdit translateView;
    private ChangeTextAnimatedTextView mTextViewTranslation;
    private ChangeTextAnimatedTextView wordView;
    private KeyboardView keyboardView;
    /**
     * Null until activate or update assigns it; both listeners and changeToEditMode read it.
     */
    private TypeItState state;
    /**
     * word is the prompt (first sender) and translate the expected answer (first recipient) from
     * the latest update; onShow reveals and speaks translate.
     */
    private IWord word = null , translate = null;
    private Animation animation_shake = null;
    private KeyboardLayout keyboardLayout = null;
    private Localizer localizer = null;
    /**
     * True from an animation's start until its end callback; setTranslateText sets it before
     * starting, so the TextWatcher lets programmatic text changes through.
     */
    private boolean animationInProgress = false;
    /**
     * Reused holders, cleared and refilled by updateAnimationValues on every text change.
     */
    private AnimationObject.Values mWordValues = new AnimationObject.Values();
    private AnimationObject.Values mTranslationValues = new AnimationObject.Values();
    /**
     * Set only by checked(); onCheck resets it before asking the presenter, so a stale true from
     * an earlier answer cannot count.
     */
    private boolean checkedTranslate = false;
    /**
     * Counts calls to showSyladexKeyboardMessage while its preference is unset; the dialog appears
     * when this is 1, on the second such call.
     */
    private int numberRuns = 0;

    /**
     * Used for the read-only translation view; it only tracks whether an animation is running.
     */
    ChangeTextAnimator.IAnimationListener animationListener = new ChangeTextAnimator.IAnimationListener() {
        @Override
        public void onPrevAnimation() {
            animationInProgress = true;
        }

        @Override
        public void onPostAnimation() {
            animationInProgress = false;
        }
    };
    /**
     * Used for the edit field; when its animation ends the surrender views are reapplied and the
     * keyboard hint may be shown.
     */
    ChangeTextAnimator.IAnimationListener editTextAnimationListener = new ChangeTextAnimator.IAnimationListener() {
        @Override
        public void onPrevAnimation() {
            animationInProgress = true;
        }

        @Override
        public void onPostAnimation() {
            animationInProgress = false;
            changeToEditMode();
        }
    };



    /**
     * In surrender only, shows the read-only translation and hides the edit field once the field's
     * animation has finished; in waited it does nothing.
     */
    private void changeToEditMode()
    {
        if (state.equals(TypeItState.surrender))
        {
            state.setViews(this, translateView, mTextViewTranslation);
            showSyladexKeyboardMessage();
        }
    }

    /**
     * Falls back to the Android keyboard when the setting asks for it, or when either language has
     * no entry in SYLADEX_KEYBOARDS. Example: ENG with RUS uses the built-in layouts, but ENG
     * with a language missing from the list uses Android.
     */
    private boolean isAndroidKeyboard()
    {
        boolean result;
        result = GameSettings.getGeneralSettings().getKeyboardType() == KeyboardType.ANDROID;
        if(!result)
        {
            // Presenter ids are mapped to LanguageType; equals on a null result never matches,
            // which counts as no built-in layout.
            LanguageType current = LanguageType.getLangById(getCurrentLanguage().getId());
            LanguageType second = LanguageType.getLangById(getSecondLanguage().getId());
            boolean currentAvailable = false;
            boolean secondAvailable = false;
            for(SYLADEX_KEYBOARDS k:SYLADEX_KEYBOARDS.values())
            {
                if(k.getLangId().equals(current))
                    currentAvailable = true;
                if(k.getLangId().equals(second))
                    secondAvailable = true;
            }
            result = !currentAvailable || !secondAvailable;
        }
        return  result;
    }

    public TypeItView(int id)
    {
        super(id);
    }

    /**
     * Wires the buttons, the IME action, the surrender text guard and built-in keyboard input to
     * this view's handlers.
     */
    private void setListeners()
    {
        show.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TypeItView.this.onShow(v);
            }
        });

        check.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TypeItView.this.onCheck(v);
            }
        });

        translateView.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean result = false;
                // The Done key of the soft keyboard checks the answer like the check button, and
                // returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    onCheck(v);
                    result = true;
                }
                return result;
            }
        });

        translateView.addTextChangedListener(new TextWatcher() {
            // Snapshot taken before each change so afterTextChanged can restore it.
            String txt;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                txt = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // In surrender the shown answer is fixed: a user edit arriving while no animation
                // runs is undone by writing the snapshot back.
                if(state.equals(TypeItState.surrender)&&(!animationInProgress))
                {
                    // Detached during the restore so the replace does not re-enter this watcher.
                    translateView.removeTextChangedListener(this);
                    s.replace(0,s.length(),txt);
                    translateView.addTextChangedListener(this);
                }
            }

        });

        keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {

            @Override
            public void onText(CharSequence text, int[] keyCodes)
            {
                // A disabled field ignores every key from the built-in keyboard.
                if (!translateView.isEnabled())
                {
                    return;
                }
                Editable ed = translateView.getText();
                int start = translateView.getSelectionStart();
                int end = translateView.getSelectionEnd();
                if (text != null)
                {
                    // A selection is replaced and the cursor moved after the inserted text; e.g.
                    // "cat" with 1..3 selected and "o" typed gives "co" with the cursor at 2.
                    if (start != end)
                    {
                        Selection.removeSelection(ed);
                        ed.replace(start, end, text);
                        Selection.setSelection(ed, start + text.length());
                    } else
                        ed.insert(start, text);
                    TypeItView.this.touch();
                } else if (keyCodes != null)
                {
                    // Delete removes the selection, or the one character before the cursor; at
                    // position 0 nothing changes.
                    if (keyCodes[0] == Keyboard.KEYCODE_DELETE)
                    {
                        if (start != end)
                            ed.delete(start, end);
                        else
                            if(start>0)
                                ed.delete(start - 1, start);
                        TypeItView.this.touch();
                    } else if (keyCodes[0] == -10) // switch to the next keyboard layout
                    {
                        // The view must be given the layout's new current keyboard, or it keeps
                        // drawing the old one.
                        keyboardLayout.getNextLayout();
                        keyboardView.setKeyboard(keyboardLayout.getCurrentKeyboard());
                    }
                }
            }
        });

    }

    /**
     * Null clears both views to an empty word. Both the edit field and the read-only view get the
     * same values; only the field's animation uses editTextAnimationListener, so its end drives
     * changeToEditMode.
     */
    private void setTranslateText(IWord source)
    {
        updateAnimationValues(source, false, mTranslationValues);
        animationInProgress = true;
        if (source != null)
        {
            translateView.setTextWithAnimation(mTranslationValues, editTextAnimationListener);


        }
        else
        {
            translateView.setTextWithAnimation(mTranslationValues, editTextAnimationListener);
        }
        mTextViewTranslation.setTextWithAnimation(mTranslationValues, animationListener);
    }

    /**
     * The prompt view also gets the record's image (showImage true) and uses no listener.
     */
    private void setWordText(IWord source)
    {
        updateAnimationValues(source, true, mWordValues);
        wordView.setTextWithAnimation( mWordValues);
    }

    /**
     * Only the first word of each list is used. Returns early when either list is empty or
     * activate has not bound the views yet; otherwise resets to waited with an empty answer field.
     */
    @Override
    public void update(List<IWord> senders, List<IWord> recipients)
    {
        Log.d(this.getClass().getSimpleName(), "update " + senders + " " + recipients );
        if (senders.isEmpty() || recipients.isEmpty())
            return;
        if ((wordView == null)||(translateView==null))
            return;
        word = senders.get(0);
        translate = recipients.get(0);
        setWordText(word);
        setTranslateText(null);
        state = TypeItState.waited;
        state.set(TypeItView.this, translateView, mTextViewTranslation, check, show);
    }

    /**
     * Record updates are ignored by this view.
     */
    @Override
    public void update(Collection<IRecord> sender)
    {
    }

    /**
     * Reveals the answer in both views and makes the say button speak it. State moves only from
     * waited to surrender; in surrender the reveal and speech just repeat. Buttons change at once,
     * while the views swap when the edit field's animation ends.
     */
    protected void onShow(View v)
    {
        setTranslateText(translate);
        mTextViewTranslation.setSayButtonListener(new IButtonPressed()
        {
            @Override
            public void pressed()
            {
                presenter.fireSpeakWord(translate, false);
            }

        });

        if(state.equals(TypeItState.waited))
        {
            state = TypeItState.surrender;
            state.setButtons(check, show);
        }
        presenter.fireSpeakWord(translate,true);
        touch();
    }

    /**
     * Focuses the field with suggestions off, selectable but without long-click or the selection
     * action popup; called by activate and by waited.setViews.
     */
    void activateEditText()
    {
        translateView.setCustomSelectionActionModeCallback(new NoPopupDialogActionModeCallback());
        translateView.setLongClickable(false);
        translateView.setTextIsSelectable(true);
        translateView.setCursorVisible(true);
        translateView.setFocusableInTouchMode(true);
        translateView.setFocusable(true);
        translateView.requestFocus();
        translateView.setInputType(android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        translateView.requestFocus();
    }
    /**
     * Empty input does nothing but touch(). In surrender the check button reads "next" and the
     * presenter gets null instead of an answer; in waited the text is wrapped in a word whose
     * other fields are null.
     */
    protected void onCheck(View v)
    {
        String translateStr = translateView.getText().toString();
        touch();
        if (!translateStr.isEmpty())
        {
            if(TypeItState.surrender.equals(state))
            {
                 presenter.translateSelected(null);
            }
            else {
                checkedTranslate = false;
                presenter.translateSelected(Factory.getFactory().createWord(translateStr, null, null, null));
                // Only a checked() call made during translateSelected counts as right; otherwise
                // the wrong-answer effect runs.
                if(!checkedTranslate) {
                    showWrongTranslateMessage();
                }
                else {
                    presenter.fireSpeakWord(translate, true);
                    showSyladexKeyboardMessage();
                }
            }
        }
    }

    /**
     * Once the preference is stored the dialog is never shown again. First call: numberRuns 0, no
     * dialog, becomes 1; second call: dialog shown and preference stored.
     */
    private void showSyladexKeyboardMessage() {
        if (!PreferenceParams.getInstance().paramExist(PreferenceParams.Types.SHOW_SYLADEX_KEYBOARD_MESSAGE)) {
            if (numberRuns == 1){
                SyladexPopupDialog.Builder popupDialogBuilder = new SyladexPopupDialog.Builder(activity);
                popupDialogBuilder
                        .content(localizer.getStringFromHtml(R.string.game_type_it_syladex_keyboard_message)) //set your dialog content
                        .onPositive(new SyladexPopupDialog.OnDialogClickListener()
                        {
                            @Override
                            public void onClick(Dialog dialog, SyladexPopupDialog.DialogResult result)
                            {
                            }
                        }).show();
                PreferenceParams.getInstance().setParam(PreferenceParams.Types.SHOW_SYLADEX_KEYBOARD_MESSAGE, true);
            }
            numberRuns++;
        }
    }

    /**
     * Fades the text colour from red to the theme's focused colour over 750 ms while the shake
     * plays; when the shake ends the field is cleared. The listener is replaced on each call
     * because animation_shake is shared.
     */
    private void showWrongTranslateMessage() {
        animation_shake.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                TypeItView.this.setTranslateText(null);
            }});

        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.bottom_text_color_focused, typedValue, true);
        // With reference resolution on, data holds the resolved colour value of the attribute.
        Integer colorToUse = typedValue.data;
        Integer from = Color.RED, to = colorToUse;

        ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);

        anim.setDuration(750);
        anim.setInterpolator(new LinearInterpolator());

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                translateView.setTextColor((Integer)animator.getAnimatedValue());
            }

        });
        anim.start();

        translateView.startAnimation(animation_shake);
    }


    @Override
    public String getTitle()
    {
        return activity.getResources().getString(R.string.game_typeit_title);
    }

    /**
     * Binds the views on every activation and starts in waited with the edit field visible. Any
     * exception is logged and sent to Crashlytics instead of thrown, which can leave later steps
     * undone.
     */
    @Override
    public void activate()
    {
        super.activate();
        try
        {
            show = (Button) activity.findViewById(R.id.type_it_show_btn);
            check = (Button) activity.findViewById(R.id.type_it_check_btn);
            wordView = (ChangeTextAnimatedTextView) activity.findViewById(R.id.type_it_word_text);
            translateView = (ChangeTextAnimatedEdit) activity.findViewById(R.id.type_it_translation_edit);
            mTextViewTranslation = (ChangeTextAnimatedTextView) activity.findViewById(R.id.text_translation);
            mTextViewTranslation.showSayButton(activity.canSpeak());

            state = TypeItState.waited;
            boolean isAndroidKeyboard = isAndroidKeyboard();

            // TEXT_IMAGE is the default when no visualization is stored for this game.
            FieldVisualizationType fieldVisualizationType = this.getFieldVisualizationForGame(GameType.TYPE_IT, FieldVisualizationType.TEXT_IMAGE);
            wordView.setFieldVisualizationType(fieldVisualizationType);
            wordView.setCompactMode(true);

            mTextViewTranslation.setVisibility(View.GONE);
            translateView.setVisibility(View.VISIBLE);

            translateView.setCustomSelectionActionModeCallback(new NoPopupDialogActionModeCallback());
            translateView.setLongClickable(false);
            translateView.setTextIsSelectable(false);
            translateView.setCursorVisible(true);

            keyboardView = ((KeyboardView) activity.findViewById(R.id.keyboardview));
            // The built-in keyboard is shown only when isAndroidKeyboard is false, and then gets
            // the layout for the current and second language.
            keyboardView.setVisibility(isAndroidKeyboard ? View.GONE : View.VISIBLE);
            if (!isAndroidKeyboard) {
                keyboardLayout.set(LanguageType.getLangById(getCurrentLanguage().getId()), LanguageType.getLangById(getSecondLanguage().getId()));
                keyboardView.setKeyboard(keyboardLayout.getCurrentKeyboard());
            }
            translateView.setFocusableInTouchMode(true);
            translateView.setFocusable(true);
            translateView.requestFocus();
            translateView.setInputType(android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            activateEditText();
            setListeners();

            // The system keyboard is shown or hidden to match the choice above.
            if (isAndroidKeyboard) {
                Helper.showKeyboard(activity.getWindow(), activity, translateView);
            } else {
                Helper.hideKeyboard(activity.getWindow());
            }

            // Returning true consumes every touch, so the edit field's own touch handling never
            // runs. With the Syladex keyboard setting the system input method is hidden as well.
            translateView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (GameSettings.getGeneralSettings().getKeyboardType() == KeyboardType.SYLADEX) {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (null != imm) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                    return true;
                }
            });

            // The setting is read again on each focus change: with the built-in keyboard the
            // system input method is hidden, otherwise it is shown when the field gains focus.
            translateView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!isAndroidKeyboard()) {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (null != imm) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    } else if (hasFocus) {
                        Helper.showKeyboard(activity.getWindow(), activity, translateView);
                    }
                }
            });

            // Runs after every view is bound, since onSetFontModifier resizes all three text
            // views.
            onSetFontModifier(PreferenceParams.getInstance().getFontSizeModifier());
        } catch (Exception e)
        {
            Log.e(getClass().getName(), "TypeItView::activate", e);
            Crashlytics.log(Log.ERROR, "TypeItView::activate", e.getMessage());
            Crashlytics.logException(e);
        }
    }

    /**
     * init runs here so the localizer, keyboard layout and shake animation exist before activate.
     */
    @Override
    public void setActivity(GameActivity activity)
    {
        super.setActivity(activity);
        init();
    }

    /**
     * Skipped when activate never bound the field; otherwise the window's soft input is forced
     * hidden and focus cleared.
     */
    @Override
    public void deactivate() {
        super.deactivate();
        if(translateView != null){
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            translateView.clearFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(translateView.getWindowToken(), 0);
        }
    }

    /**
     * Both arguments are ignored; the call only marks the current answer as right for onCheck.
     */
    @Override
    public void checked(IWord correct , IWord wrong)
    {
        checkedTranslate = true;
    }

    /**
     * Applies the stored visualization for this game, or TEXT_IMAGE, and relayouts the prompt
     * view.
     */
    @Override
    public void invalidate()
    {
        FieldVisualizationType fieldVisualizationType = FieldVisualizationType.TEXT_IMAGE;
        if(this.getFieldVisualization().containsKey(GameType.TYPE_IT))
            fieldVisualizationType = this.getFieldVisualization().get(GameType.TYPE_IT);
        wordView.setFieldVisualizationType(fieldVisualizationType);
        wordView.reArrange();
    }

    /**
     * With the built-in keyboard the layout is rebuilt for the presenter's current language pair
     * and the keyboard view looked up again; otherwise the system keyboard is shown.
     */
    @Override
    public void resume()
    {
        if(!isAndroidKeyboard())
        {
            keyboardLayout.set(LanguageType.getLangById(getCurrentLanguage().getId()), LanguageType.getLangById(getSecondLanguage().getId()));
            keyboardView = ((KeyboardView) activity.findViewById(R.id.keyboardview));
            keyboardView.setKeyboard(keyboardLayout.getCurrentKeyboard());
        }
        else
            Helper.showKeyboard(activity.getWindow(), activity, translateView);
    }

    /**
     * A null source yields one empty WORD text, which clears the target. Otherwise the word is
     * passed through Helper.roundString, the sample is added only when non-empty, and with
     * showImage the first media bitmap of the parent record is added.
     */
    private void updateAnimationValues(IWord source, boolean showImage, AnimationObject.Values destination)
    {
        destination.clear();
        if (source != null)
        {
            destination.addText(AnimationObject.Field.WORD, Helper.roundString(source.getWord()));
            boolean emptySample = Helper.isEmpty(source.getSample());
            Bitmap image = null;
            if (showImage)
            {
                IRecord record = (IRecord) source.getParent();
                if (record != null && record.getMedia() != null)
                {
                    ILxMedia med = record.getMedia();
                    if (med.getSize() > 0)
                        image = med.getValue(0).getBitmap();
                }
            }

            if (!emptySample)
            {
                destination.addText(AnimationObject.Field.SAMPLE, source.getSample());
            }
            if (image != null)
            {
                destination.addImage(image);
            }
        }
        else
            destination.addText(AnimationObject.Field.WORD, "");
    }

    /**
     * The localizer and keyboard layout are created once; the shake animation is loaded again on
     * every call. Does nothing without an activity.
     */
    protected void init()
    {
        if (activity != null) {
            if (localizer == null)
                localizer = new Localizer(activity);
            if (keyboardLayout == null) {
                keyboardLayout = new KeyboardLayout(activity);
                SYLADEX_KEYBOARDS[] values = SYLADEX_KEYBOARDS.values();
                for (SYLADEX_KEYBOARDS k : values)
                    keyboardLayout.add(k.getLangId(), k.xmlResId, k.weight);
            }
            animation_shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
        }
    }

    @Override
    protected void onSetFontModifier(int fontModifier)
    {
        wordView.changeFontSize(fontModifier);
        translateView.changeFontSize(fontModifier);
        mTextViewTranslation.changeFontSize(fontModifier);
    }

    protected ILanguage getCurrentLanguage()
    {
        return presenter.getCurrentLanguage();
    }

    protected ILanguage getSecondLanguage() {
        return presenter.getSecondLanguage();
    }

    /**
     * Languages with a built-in keyboard. Eight share the qwerty layout with weight 1; each other
     * language has its own layout and weight, passed to KeyboardLayout.add.
     */
    enum SYLADEX_KEYBOARDS
    {
        ENG(LanguageType.ENG,R.xml.qwerty_kbd,1),
        DUT(LanguageType.DUT,R.xml.qwerty_kbd,1),
        FRE(LanguageType.FRE,R.xml.qwerty_kbd,1),
        GER(LanguageType.GER,R.xml.qwerty_kbd,1),
        ITA(LanguageType.ITA,R.xml.qwerty_kbd,1),
        SPA(LanguageType.SPA,R.xml.qwerty_kbd,1),
        POR(LanguageType.POR,R.xml.qwerty_kbd,1),
        HUN(LanguageType.HUN,R.xml.qwerty_kbd,1),
        RUS(LanguageType.RUS,R.xml.russian_kbd,2),
        BUL(LanguageType.BUL,R.xml.bul_cyrillic_kbd,3),
        POL(LanguageType.POL,R.xml.polish_kbd,4),
        UKR(LanguageType.UKR,R.xml.ukr_cyrillic_kbd,5),
        TUR(LanguageType.TUR,R.xml.turkish_kbd,6);

        private LanguageType lang_id;
        private int weight;
        private int xmlResId;

        SYLADEX_KEYBOARDS(LanguageType lang_id,Integer xmlResId, int weight)
        {
            this.lang_id = lang_id;
            this.xmlResId = xmlResId;
            this.weight = weight;
        }
        public LanguageType getLangId()
        {
            return lang_id;
        }
    }

}
