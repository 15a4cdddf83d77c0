/*
 * A composite text field: it inflates an EditText plus paste, clear and say icons into a
 * RelativeLayout and wires their events. A TextWatcher forwards changes to an EditTextListener,
 * optionally highlights Cyrillic characters for the set language pair, reports large edits and
 * recomputes icon visibility. An icon shows only when icons are enabled, the icon is activated,
 * and its text or clipboard condition holds. The clipboard listener exists only between
 * onAttachedToWindow and onDetachedFromWindow. Clicks, editor actions and deferred refreshes go
 * through the package's listener classes and the static entry points.
 */
package com.syladex.fc.presentation.controls.edits;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.domain.interfaces.services.ClipboardService;
import com.syladex.fc.infrastructure.helpers.text.TextHelper;
import com.syladex.fc.presentation.controls.interfaces.NoOpClipboardService;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.presentation.interfaces.IActionListener;
import com.syladex.fc.presentation.listeners.EditTextListener;

import java.util.HashSet;
import java.util.Set;

import com.syladex.core.languages.LanguageType;
import app.grammar.LanguagePair2;
import app.util2.AppUtilsKt;
import app.util2.Logger;

public class SyladexEditText extends RelativeLayout {

    /**
     * Icons that can be switched on or off; init activates PASTE and CLEAR, while SAY appears only
     * after activateIcon.
     */
    public static enum IconType {
        PASTE,
        CLEAR,
        SAY
    };

    /**
     * Resolved lazily by getClipboardService and reused afterwards.
     */
    private ClipboardService _clipboardService = null;
    /**
     * Kept in a field so the same instance can be removed on detach; each clipboard change
     * re-evaluates the icons. mEt stays null if init failed before finding the views, hence the
     * guard.
     */
    private final ClipboardService.ClipChangedListener _clipboardUpdateListener = new ClipboardService.ClipChangedListener() {
        @Override
        public void onClipChanged() {
            if (mEt != null) {
                updateImageVisibility(mEt.getText());
            }
        }
    };
    private EditText mEt;
    private ImageView mIvPaste;
    private ImageView mIvClear;
    private ImageView mIvSay;
    /**
     * Master switch: when false, updateImageVisibility hides all three icons regardless of
     * activation.
     */
    private boolean mShowIcons = true;
    private boolean mHighlightCyrillicChars = false;
    private LanguageType mLanguage = null;
    private LanguagePair2 mLanguagePair = null;
    private EditTextListener mOnEventsListener = null;
    private TextView.OnEditorActionListener mOnEditorActionListener;
    private IActionListener mSpeakListener = null;
    /**
     * An icon can appear only if it is in this set and its condition in updateImageVisibility
     * holds.
     */
    private final Set<IconType> mIconActivated = new HashSet<>();

    /**
     * Last Cyrillic state reported to the listener, so that cyrillicChars fires only on a change
     * of state.
     */
    private boolean mIsCirillic = false;

    /**
     * Stored rather than installed on this layout; the inner EditText's focus handler calls it
     * after doing its own work.
     */
    private View.OnFocusChangeListener mOnFocusListener;

    public SyladexEditText(Context context) {
        this(context, null);
    }

    public SyladexEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SyladexEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Reports only transitions. With mIsCirillic false, a true call notifies and sets the flag,
     * and repeated true calls stay silent until a false arrives. Without a listener the flag is
     * not updated, so a listener set later still sees the first transition.
     */
    private void callCirillicCharsListener(boolean isCirillic) {
        if (mOnEventsListener != null) {
            if (isCirillic && !mIsCirillic) {
                mIsCirillic = true;
                mOnEventsListener.cyrillicChars(true);
            } else {
                if (!isCirillic && mIsCirillic) {
                    mIsCirillic = false;
                    mOnEventsListener.cyrillicChars(false);
                }
            }
        }
    }

    /**
     * Uses the application's clipboard service when the application context is a MainApplication,
     * otherwise a NoOpClipboardService.
     */
    private ClipboardService getClipboardService() {
        if (_clipboardService == null) {
            Context ctx = getContext().getApplicationContext();
            if (ctx instanceof MainApplication) {
                MainApplication application = (MainApplication) getContext().getApplicationContext();
                _clipboardService = application.getDependencies().getInfrastructure().getServices().getClipboardService();
            } else
                _clipboardService = new NoOpClipboardService();
        }
        return _clipboardService;
    }

    /**
     * Returns VISIBLE only when the caller's condition holds and the icon is activated; otherwise
     * GONE, so a hidden icon takes no layout space.
     */
    private int getIconVisibility(IconType type, boolean showCondition) {
        return showCondition && mIconActivated.contains(type) ? View.VISIBLE : View.GONE;
    }

    /**
     * Requires the application context to be a MainApplication. Unlike getClipboardService there
     * is no fallback, so Cyrillic highlighting depends on it.
     */
    private TextHelper getTextHelper() {
        return getApplication().getDependencies().getInfrastructure().getHelpers().getTextHelper();
    }

    /**
     * Any exception during setup is logged and swallowed, which can leave the control only partly
     * wired.
     */
    private void init(Context context, AttributeSet attrs) {
        try {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.partial_edit_text, this);
            mIconActivated.add(IconType.PASTE);
            mIconActivated.add(IconType.CLEAR);

            mEt = (EditText) findViewById(R.id.edittext_field);
            mIvPaste = (ImageView) findViewById(R.id.imageview_paste);
            mIvClear = (ImageView) findViewById(R.id.imageview_clear);
            mIvSay = (ImageView) findViewById(R.id.imageview_say);
            // Must run after the child views are found, because it applies attributes to mEt.
            updateCustomAttributes(context, attrs);
            // After 200 ms, a kind 1 runnable queues a kind 0 runnable on the EditText, which
            // computes the first icon state from the text.
            postDelayed(new SyladexEditRunnable(this, 1), 200);
            mEt.setOnFocusChangeListener((view, hasFocus) -> onEditTextFocusChange(view, hasFocus));
            // Kind 1 routes actions to onEditTextEditorAction, which hands them to the listener
            // set through setOnEditorActionListener.
            mEt.setOnEditorActionListener(new EditorActionDispatcher(this, 1));
            mEt.addTextChangedListener(new TextWatcher() {
                // Snapshot of the text before each change, compared with the result in
                // afterTextChanged.
                CharSequence before = "";

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                    before = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mOnEventsListener != null)
                        mOnEventsListener.duringTextChange(s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (mOnEventsListener != null)
                        mOnEventsListener.afterTextChanged(s);
                    boolean isCirillic = false;
                    // Highlighting needs both the flag and a language. The partner comes from the
                    // pair when one is set; otherwise it stays null and TextHelper decides with
                    // that.
                    if (mHighlightCyrillicChars && mLanguage != null) {
                        LanguageType partner = null;
                        if (mLanguagePair != null) {
                            LanguagePair2 languagePair = mLanguagePair;
                            LanguageType language = mLanguage;
                            partner = ((LanguagePair2) languagePair).getPartner(language);
                        }

                        if (getTextHelper().shouldHighlightCyrillicChars(mLanguage, partner)) {
                            // Spans are applied to s in place using the theme's strong error
                            // stroke color. isCirillic becomes true only when such characters are
                            // found.
                            if (getTextHelper().isContainedCirillicChars(s, true)) {
                                getTextHelper().highlightCyrillicChars(s, AppUtilsKt.getThemeColor(getContext(), R.attr.stroke_error_strong), true);
                                isCirillic = true;
                            }
                        }
                    }
                    // Runs on every change, even with highlighting off, so a previously reported
                    // true is reset to false on the next edit.
                    callCirillicCharsListener(isCirillic);

                    String after = s.toString();
                    // Only the length difference counts. Pasting "abc" into empty text gives 3 and
                    // fires bigChangesInvolved; replacing one character with another gives 0 and
                    // does not, however different the content.
                    int diff = Math.abs(before.length() - after.length());
                    if (diff >= 2) {
                        if (mOnEventsListener != null)
                            mOnEventsListener.bigChangesInvolved(before, after);
                    }
                    // Runs last so the icons reflect the final text: typing the first character
                    // swaps paste for clear, and for say when it is activated.
                    updateImageVisibility(s);

                }
            });
            mIvPaste.setOnClickListener(new SyladexEditClickListener(this, 0));
            mIvClear.setOnClickListener(new SyladexEditClickListener(this, 1));
            mIvSay.setOnClickListener(new SyladexEditClickListener(this, 2));


            // Paste and clear start hidden until the delayed refresh or the first edit decides;
            // say keeps its layout-defined visibility until then.
            mIvPaste.setVisibility(View.GONE);
            mIvClear.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.error("SyladexEditText::init", e);
        }


    }

    // Entry points used by the listener classes of this package
    public static boolean handleEditorAction(SyladexEditText text, TextView view, int actionId, KeyEvent event) {
        return text.onEditTextEditorAction(view, actionId, event);
    }

    public static void handlePasteClick(SyladexEditText text, View view) {
        text.onPasteClick(view);
    }

    public static void handleSpeakClick(SyladexEditText text, View view) {
        text.onSpeakClick(view);
    }

    public static void handleClearClick(SyladexEditText text, View view) {
        text.onClearClick(view);
    }

    public static void updateImageVisibilityOnce(SyladexEditText text) {
        // Does not refresh directly: it queues a kind 0 runnable on the EditText, and that
        // runnable performs the refresh.
        text.postImageVisibilityRefresh();
    }

    public static void postImageVisibilityUpdate(SyladexEditText text) {
        text.refreshImageVisibility();
    }

    public static void updateImageVisibilityNow(SyladexEditText text) {
        text.refreshImageVisibilityOnFocus();
    }

    private void refreshImageVisibility() {
        updateImageVisibility(mEt.getText());
    }

    private void postImageVisibilityRefresh() {
        mEt.post(new SyladexEditRunnable(this, 0));
    }

    private void refreshImageVisibilityOnFocus() {
        updateImageVisibility(mEt.getText());
    }

    /**
     * On focus gain the refresh is posted, so it runs after the focus change completes; on focus
     * loss the listener receives the current text. In both cases the outer focus listener is
     * called last.
     */
    private void onEditTextFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            mEt.post(new SyladexEditRunnable(this, 2));
        } else {
            if (mOnEventsListener != null)
                mOnEventsListener.afterFocusLeaving(mEt.getText());
        }
        if (mOnFocusListener != null)
            mOnFocusListener.onFocusChange(view, hasFocus);
    }

    /**
     * Returns false when no listener is set, which leaves the EditText to apply its default IME
     * action handling.
     */
    private boolean onEditTextEditorAction(TextView view, int actionId, KeyEvent event) {
        if (mOnEditorActionListener != null)
            return mOnEditorActionListener.onEditorAction(view, actionId, event);
        return false;
    }

    // Inserts the clipboard text in place of the current selection
    private void onPasteClick(View view) {
        // Nothing happens when the clipboard holds no text.
        String text = getClipboardService().getText();
        if (text != null && AppUtilsKt.isNotEmptyString(text)) {
            // Selection bounds are -1 when there is no selection, so they are clamped to 0. They
            // are also ordered because a selection can run backwards: a selection 5..2 replaces
            // characters 2 to 5, while a bare cursor at 3 inserts at 3.
            int start = Math.max(mEt.getSelectionStart(), 0);
            int end = Math.max(mEt.getSelectionEnd(), 0);
            mEt.getText().replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());
            updateImageVisibility(mEt.getText());
            askFocus();
        }
    }

    private void onClearClick(View view) {
        // setText fires the TextWatcher, which notifies the listener and hides clear and say;
        // focus then returns to the field.
        mEt.setText("");
        askFocus();
    }

    private void onSpeakClick(View view) {
        if (mSpeakListener != null)
            mSpeakListener.onAction();
    }

    private boolean isClipboardEmpty() {
        return AppUtilsKt.isBlankString(getClipboardService().getText());
    }

    /**
     * Does nothing when the view is built from code without attributes. Otherwise it copies text
     * color, typeface, size, hint and the showIcons flag onto the inner EditText.
     */
    private void updateCustomAttributes(Context context, AttributeSet attrs) {
        if (attrs == null)
            return;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SyladexEditText);
        if (a.hasValue(R.styleable.SyladexEditText_android_textColor)) {
            int defColor = context.getColor(R.color.black);
            int textColor = a.getColor(R.styleable.SyladexEditText_android_textColor, defColor);
            mEt.setTextColor(textColor);
        }

        // Font family defaults to sans-serif-light and style to normal. The typeface is rebuilt
        // when either attribute is given, so textStyle=bold alone yields bold sans-serif-light.
        String fontFamily = "sans-serif-light";
        int textStyle = Typeface.NORMAL;
        if (a.hasValue(R.styleable.SyladexEditText_android_textStyle)) {
            textStyle = a.getInt(R.styleable.SyladexEditText_android_textStyle, textStyle);
            mEt.setTypeface(Typeface.create("sans-serif-light", textStyle));
        }
        if (a.hasValue(R.styleable.SyladexEditText_android_fontFamily)) {
            fontFamily = a.getString(R.styleable.SyladexEditText_android_fontFamily);
        }

        if (
                a.hasValue(R.styleable.SyladexEditText_android_textStyle)
                        || a.hasValue(R.styleable.SyladexEditText_android_fontFamily)
        )
            mEt.setTypeface(Typeface.create(fontFamily, textStyle));

        if (a.hasValue(R.styleable.SyladexEditText_android_textSize)) {
            int defSizePixels = AppUtilsKt.getDimensionPixels(context, R.dimen.textSizeForItem);
            int sizePixels = a.getDimensionPixelSize(R.styleable.SyladexEditText_android_textSize, defSizePixels);
            // getDimensionPixelSize already converts to pixels, so the size is applied in px units
            // to avoid scaling it twice.
            mEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePixels);
        }

        if (a.hasValue(R.styleable.SyladexEditText_android_hint)) {
            String hint = a.getString(R.styleable.SyladexEditText_android_hint);
            mEt.setHint(hint);
        }

        if (a.hasValue(R.styleable.SyladexEditText_showIcons)) {
            mShowIcons = a.getBoolean(R.styleable.SyladexEditText_showIcons, true);
        }

        // Recycled after the last read; the TypedArray must not be touched afterwards.
        a.recycle();

    }

    private MainApplication getApplication() {
        return (MainApplication) getContext().getApplicationContext();
    }

    /**
     * Paste needs an empty field and clipboard text; clear and say need text. For example, an
     * empty field with text on the clipboard shows only paste, and typing one character shows
     * clear instead.
     */
    private void updateImageVisibility(Editable s) {
        if (mShowIcons) {
            boolean hasText = s.length() != 0;
            boolean hasClipboard = !isClipboardEmpty();
            mIvPaste.setVisibility(getIconVisibility(IconType.PASTE, hasClipboard && !hasText));
            mIvClear.setVisibility(getIconVisibility(IconType.CLEAR, hasText));
            mIvSay.setVisibility(getIconVisibility(IconType.SAY, hasText));
        } else {
            mIvPaste.setVisibility(View.GONE);
            mIvClear.setVisibility(View.GONE);
            mIvSay.setVisibility(View.GONE);

        }
    }


    /*
    * Method allows to activate given icon
    * */
    public void activateIcon(IconType iconType) {
        // Takes effect at once; adding an icon that is already active only triggers a refresh.
        mIconActivated.add(iconType);
        updateImageVisibility(mEt.getText());
    }

    public void askFocus() {
        mEt.requestFocus();
    }

    /*
    * Methods allows to deactivate given icon
    * */
    public void deactivateIcon(IconType iconType) {
        // Removing an icon that is not in the set is harmless, and the refresh hides a removed
        // icon immediately.
        mIconActivated.remove(iconType);
        updateImageVisibility(mEt.getText());
    }

    /*
    * Methods returns underlying control
    * */
    public EditText getEditTextControl() {
        return mEt;
    }

    public TextView.OnEditorActionListener getOnEditorActionListener() {
        return mOnEditorActionListener;
    }

    public Editable getText() {
        return mEt.getText();
    }

    /*
    *  Method moves the cursor to the end of the text
    * */
    public void moveCursorToTheEnd() {
        String value = mEt.getText().toString();
        // Posts only when there is text. The length is read again inside the runnable, so text
        // changed in between still puts the cursor at its end.
        if (!AppUtilsKt.isEmptyString(value))
            mEt.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String value = mEt.getText().toString();
                        mEt.setSelection(value.length());
                    } catch (Exception e) {
                        Logger.error("moveCursorToTheEnd", e);
                    }
                }
            });
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on every attach and paired with the removal on detach, which uses the same
        // listener instance.
        getClipboardService().addPrimaryClipChangedListener(_clipboardUpdateListener);
    }

    @Override
    public void onDetachedFromWindow() {
        // Removed before super so that clipboard callbacks stop for a detached view.
        getClipboardService().removePrimaryClipChangedListener(_clipboardUpdateListener);
        super.onDetachedFromWindow();
    }

    /**
     * Method allows to set listener for EditText control events customization
     */
    public void setEditTextListener(EditTextListener listener) {
        mOnEventsListener = listener;
    }

    public void setHighlightingCyrillicChars(boolean value) {
        // Takes effect on the next text change; text already present is not re-highlighted.
        mHighlightCyrillicChars = value;
    }

    public void setHint(CharSequence s) {
        mEt.setHint(s);
    }

    public void setIconsVisibility(boolean showIcons) {
        // Applied immediately, whereas the showIcons attribute only sets the flag before the first
        // refresh.
        mShowIcons = showIcons;
        updateImageVisibility(mEt.getText());

    }

    public void setImeOptions(int imeOptions) {
        mEt.setImeOptions(imeOptions);
    }

    public void setLanguage(LanguageType value) {
        // Read only by the TextWatcher, like the language pair, so a new value applies from the
        // next edit.
        mLanguage = value;
    }

    public void setLanguagePair(LanguagePair2 value) {
        mLanguagePair = value;
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        mOnEditorActionListener = l;
    }

    /**
     * Overrides the View method: the listener is not attached to this layout but called from the
     * inner EditText's focus handler.
     */
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        mOnFocusListener = l;
    }

    public void setRawInputType(int type) {
        mEt.setRawInputType(type);
    }

    public void setSelection(int pos) {
        mEt.setSelection(pos);
    }

    /*
   * Method allows to set listener for Text To Speech
   * */
    public void setSpeakListener(IActionListener listener) {
        mSpeakListener = listener;
    }

    public void setText(CharSequence text) {
        // Goes through the inner EditText, so the TextWatcher fires just as it does for typed
        // input.
        mEt.setText(text);
    }
}
