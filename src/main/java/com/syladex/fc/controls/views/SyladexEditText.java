/*
 * A compound input view that inflates an EditText with paste, clear and speak icons and keeps the
 * icons in step with the field's text and the system clipboard. Focus, editor-action, text-change
 * and speak events from the inner field are forwarded to listeners set by the caller. When
 * highlighting is enabled and a language is set, each edit scans the text for Cyrillic characters,
 * colours them, and reports only changes of that state to the EditTextListener. The
 * clipboard-change listener is registered only while the view is attached to a window.
 */
package com.syladex.fc.controls.views;

import C.a_2;

import U2.b_2;
import app.util2.Logger;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.helpers.TextHelper;
import com.syladex.fc.presentation.interfaces.IActionListener;
import com.syladex.fc.presentation.listeners.EditTextListener;

import java.util.HashSet;
import java.util.Set;

import z2.e_2;
import z2.g_2;

public class SyladexEditText extends RelativeLayout {

    /**
     * Values stored in mIconActivated; init adds PASTE and CLEAR, and SAY appears only after
     * activateIcon.
     */
    public enum IconType {PASTE, CLEAR, SAY};
    private EditText mEt;
    private ImageView mIvClear;
    private ImageView mIvPaste;
    private LinearLayout mIvSay;
    private View _viewIconsIndent;
    private ClipboardManager mClipboard;
    private ClipboardManager.OnPrimaryClipChangedListener mClipListener;
    private Context mContext;
    private View.OnFocusChangeListener mOnFocusListener;
    private TextView.OnEditorActionListener mOnEditorActionListener;
    private boolean mShowIcons = true;
    /**
     * Highlighting runs only when this flag is true and mLanguage is non-null; both are read again
     * at every text change.
     */
    private boolean mHighlightCirillicChars = false;
    private e_2 mLanguage = null;
    private g_2 mLanguagePair = null;

    private EditTextListener mOnEventsListener = null;
    private IActionListener mSpeakListener = null;
    /**
     * Consulted by getIconVisibility: an icon missing from this set is always GONE, whatever the
     * text or clipboard holds.
     */
    private Set<IconType> mIconActivated = new HashSet<>();
    /**
     * Last Cyrillic state sent to the listener, so that only transitions are reported.
     */
    private boolean mIsCirillic = false;


    public SyladexEditText(Context context) {
        this(context, null);
    }

    public SyladexEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends in init, so the child views exist once construction returns, unless
     * init failed and logged.
     */
    public SyladexEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SyladexEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Reports only a change of state. If mIsCirillic is false and true arrives, it becomes true
     * and cyrillicChars(true) is called; a second true does nothing. With no listener the stored
     * state is left unchanged.
     */
    private void callCirillicCharsListener(boolean cirillicChars) {
        if (mOnEventsListener == null) return;

        if (cirillicChars && !mIsCirillic) {
            mIsCirillic = true;
            mOnEventsListener.cyrillicChars(true);
        } else if (!cirillicChars && mIsCirillic) {
            mIsCirillic = false;
            mOnEventsListener.cyrillicChars(false);
        }

    }

    /**
     * Returns the text of the first clip item only when the primary clip is plain text and
     * non-empty, otherwise null; any exception is logged and also gives null.
     */
    private String getClipboardText() {
        try {
            if (mClipboard == null || !mClipboard.hasPrimaryClip()) return null;
            ClipDescription clipDescription = mClipboard.getPrimaryClipDescription();
            if (clipDescription == null || !clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
                return null;
            ClipData data = mClipboard.getPrimaryClip();
            if (data == null || data.getItemCount() <= 0) return null;

            CharSequence text = data.getItemAt(0).getText();
            return (text != null && text.length() > 0) ? text.toString() : null;
        } catch (Exception e) {
            Logger2.getInstance().error("getClipboardText: ", e);
        }
        return null;
    }

    /**
     * For CLEAR and SAY, isEmpty means the field is empty; for PASTE it means the clipboard has no
     * text. An activated CLEAR is GONE on "" and VISIBLE on "a".
     */
    private int getIconVisibility(IconType type, boolean isEmpty) {
        if (mIconActivated.contains(type))
            return isEmpty ? GONE : VISIBLE;
        return GONE;
    }

    /**
     * Inflating into this makes the layout's views children of this view, so findViewById below
     * finds them. They must be looked up before updateCustomAttributes, which styles mEt. A
     * failure anywhere is logged, and fields assigned after it stay null.
     */
    private void init(final Context context, final AttributeSet attrs) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.partial_edit_text, this);

            mIconActivated.add(IconType.PASTE);
            mIconActivated.add(IconType.CLEAR);

            mContext = context;
            mClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            mEt = (EditText) findViewById(R.id.edittext_field);

            mIvPaste = (ImageView) findViewById(R.id.imageview_paste);
            _viewIconsIndent = findViewById(R.id.view_indent);
            mIvClear = (ImageView) findViewById(R.id.imageview_clear);
            mIvSay = (LinearLayout) findViewById(R.id.linearlayout_say);

            updateCustomAttributes(context, attrs);

            // Created here but registered only in onAttachedToWindow.
            mClipListener = () -> updateImageVisibility(mEt.getText());

            // Gaining focus refreshes the icons; losing focus hands the current text to
            // afterFocusLeaving. The external focus listener runs afterwards in both cases.
            mEt.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    updateImageVisibility(mEt.getText());
                } else {
                    if (mOnEventsListener != null)
                        mOnEventsListener.afterFocusLeaving(mEt.getText());
                }
                if (mOnFocusListener != null)
                    mOnFocusListener.onFocusChange(v, hasFocus);
            });

            // Returning false when no listener is set leaves the action to the field's default
            // handling.
            mEt.setOnEditorActionListener((v, actionId, event) -> {
                if (null != mOnEditorActionListener) {
                    return mOnEditorActionListener.onEditorAction(v, actionId, event);
                }
                return false;
            });

            mEt.addTextChangedListener(new TextWatcher() {

                // Snapshot of the text taken in beforeTextChanged and compared with the new text
                // in afterTextChanged.
                CharSequence before = "";

                public void afterTextChanged(final Editable s) {
                    if (mOnEventsListener != null)
                        mOnEventsListener.afterTextChanged(s);
                    // Stays false unless every highlighting condition holds, so turning
                    // highlighting off reports false at the next edit.
                    boolean cirillicChars = false;
                    if(mHighlightCirillicChars && mLanguage != null) {
                        e_2 pairedLanguage = mLanguagePair != null ? mLanguagePair.L0(mLanguage) : null;
                        if (TextHelper.shouldHighlightCyrillicChars(mLanguage, pairedLanguage)){
                            // The assignment inside the condition records whether Cyrillic was
                            // found, and highlighting runs only in that case, with a colour taken
                            // from a theme attribute.
                            if (cirillicChars = TextHelper.isContainedCirillicChars(s, true))
                                TextHelper.highlightCyrillicChars(s, b_2.a.l(getContext(), R.attr.stroke_error_strong), true);
                        }
                    }
                    callCirillicCharsListener(cirillicChars);

                    final CharSequence now = s.toString();
                    // A length change of two or more counts as big. For "cat" to "c", 3 − 1 = 2
                    // triggers bigChangesInvolved, while typing one character never does.
                    if (Math.abs(before.length() - now.length()) >= 2 && mOnEventsListener != null)
                        mOnEventsListener.bigChangesInvolved(before, now);
                    updateImageVisibility(s);
                }

                public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
                    before = s.toString();
                }

                public void onTextChanged(final CharSequence s, int start, int before, int count) {
                    if (mOnEventsListener != null)
                        mOnEventsListener.duringTextChange(s);
                }
            });

            mIvPaste.setOnClickListener(v -> {
                // Pastes over the current selection. Negative selection values are clamped to 0,
                // and min/max handles a reversed selection: start 5 and end 2 replace the range
                // 2..5.
                ClipData clipData = mClipboard.getPrimaryClip();

                if (clipData != null) {
                    CharSequence text = clipData.getItemAt(0).getText();
                    if (text != null && text.length() > 0) {
                        int start = Math.max(mEt.getSelectionStart(), 0);
                        int end = Math.max(mEt.getSelectionEnd(), 0);
                        mEt.getText().replace(Math.min(start, end), Math.max(start, end),
                                text, 0, text.length());
                        updateImageVisibility(mEt.getText());
                        askFocus();
                    }
                }
            });

            // setText("") fires the text watcher, which hides the clear icon again through
            // updateImageVisibility.
            mIvClear.setOnClickListener(v -> {
                mEt.setText("");
                askFocus();
            });

            mIvSay.setOnClickListener(v -> {
                if (mSpeakListener != null) mSpeakListener.onAction();
            });

            // These views start hidden until the first focus gain, edit or clipboard change
            // recomputes them.
            mIvPaste.setVisibility(View.GONE);
            _viewIconsIndent.setVisibility(View.GONE);
            mIvClear.setVisibility(View.GONE);

        } catch (Exception e) {
            Logger2.error("SyladexEditText::init", e);
        }
    }

    /**
     * The clipboard listener is added on attach and removed on detach, so clipboard changes reach
     * this view only while it is in a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mClipboard != null && mClipListener != null)
            mClipboard.addPrimaryClipChangedListener(mClipListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mClipboard != null && mClipListener != null)
            mClipboard.removePrimaryClipChangedListener(mClipListener);
        super.onDetachedFromWindow();
    }

    private boolean isClipboardEmpty() {
        String text = getClipboardText();
        return (text != null) ? false : true;
    }

    /**
     * textStyle and fontFamily both feed one Typeface: the family defaults to "sans-serif-light"
     * and the style to NORMAL. Bold alone gives sans-serif-light bold, and a family alone gives
     * that family in NORMAL. Attributes that are absent leave the field's inflated values.
     */
    private void updateCustomAttributes(Context ctx, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.SyladexEditText);

            if (a.hasValue(R.styleable.SyladexEditText_android_textColor)) {
                int defaultColor = a_2.c(ctx, R.color.black);
                int color = a.getColor(R.styleable.SyladexEditText_android_textColor, defaultColor);
                mEt.setTextColor(color);
            }

            int textStyle = Typeface.NORMAL;

            if (a.hasValue(R.styleable.SyladexEditText_android_textStyle)) {
                textStyle = a.getInt(R.styleable.SyladexEditText_android_textStyle, Typeface.NORMAL);
                mEt.setTypeface(Typeface.create("sans-serif-light", textStyle));
            }

            if (a.hasValue(R.styleable.SyladexEditText_android_textStyle) ||
                    a.hasValue(R.styleable.SyladexEditText_android_fontFamily)) {
                String fontFamily = "sans-serif-light";
                if (a.hasValue(R.styleable.SyladexEditText_android_fontFamily)) {
                    fontFamily = a.getString(R.styleable.SyladexEditText_android_fontFamily);
                }
                mEt.setTypeface(Typeface.create(fontFamily, textStyle));
            }

            if (a.hasValue(R.styleable.SyladexEditText_android_textSize)) {
                int defaultSize = b_2.a.G(ctx, R.dimen.textSizeForItem);
                int size = a.getDimensionPixelSize(R.styleable.SyladexEditText_android_textSize, defaultSize);
                // getDimensionPixelSize already returns pixels, so COMPLEX_UNIT_PX stops the size
                // being scaled a second time.
                mEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }

            if (a.hasValue(R.styleable.SyladexEditText_android_hint)) {
                String hint = a.getString(R.styleable.SyladexEditText_android_hint);
                mEt.setHint(hint);
            }

            if (a.hasValue(R.styleable.SyladexEditText_showIcons)) {
                mShowIcons = a.getBoolean(R.styleable.SyladexEditText_showIcons, true);
            }

            a.recycle();
        }
    }

    /**
     * With icons shown, the indent appears only when the clipboard has text and the field is not
     * empty, regardless of which icons are activated. Clipboard "abc" and field "x" show it; an
     * empty field hides it.
     */
    private void updateImageVisibility(Editable s) {
        if (mShowIcons) {
            mIvPaste.setVisibility(getIconVisibility(IconType.PASTE, isClipboardEmpty()));
            mIvClear.setVisibility(getIconVisibility(IconType.CLEAR, s.length() == 0));
            mIvSay.setVisibility(getIconVisibility(IconType.SAY, s.length() == 0));
            boolean indent = !(isClipboardEmpty() || s.length() == 0);

            _viewIconsIndent.setVisibility(indent ? View.VISIBLE : View.GONE);
        } else {
            mIvPaste.setVisibility(View.GONE);
            _viewIconsIndent.setVisibility(View.GONE);
            mIvClear.setVisibility(View.GONE);
            mIvSay.setVisibility(View.GONE);
        }
    }

    /**
     * Changes to the activated set take effect at once through updateImageVisibility.
     */
    public void activateIcon(IconType iconType) {
        mIconActivated.add(iconType);
        updateImageVisibility(mEt.getText());
    }

    public void askFocus() {
        mEt.requestFocus();
    }

    public void disactivateIcon(IconType iconType) {
        mIconActivated.remove(iconType);
        updateImageVisibility(mEt.getText());
    }

    public EditText getEditTextControl() {
        return mEt;
    }

    public TextView.OnEditorActionListener getOnEditorActionListener() {
        return mOnEditorActionListener;
    }

    public Editable getText() {
        return mEt.getText();
    }

    /**
     * The selection change is posted to run later on the view's thread, and the text is read again
     * then, since it may have changed. Exceptions inside it are logged.
     */
    public void moveCursorToTheEnd() {
        String text = mEt.getText().toString();
        if (b_2.a.h0(text)) return;
        mEt.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String text = mEt.getText().toString();
                    mEt.setSelection(text.length());
                } catch (Exception e) {
                    Logger2.error("moveCursorToTheEnd", e);
                }
            }
        });
    }

    public void setEditTextListener(EditTextListener listener) {
        mOnEventsListener = listener;
    }

    /**
     * Affects only the next text change; text already in the field is not rescanned.
     */
    public void setHighlightingCirillicChars(boolean highlightCirillicChars) {
        this.mHighlightCirillicChars = highlightCirillicChars;
    }

    public void setHint(CharSequence text) {
        mEt.setHint(text);
    }

    /**
     * False hides all three icons and the indent at once, whatever the activated set holds.
     */
    public void setIconsVisibility(boolean visible) {
        mShowIcons = visible;
        updateImageVisibility(mEt.getText());
    }

    public void setImeOptions(int imeOptions) {
        mEt.setImeOptions(imeOptions);
    }

    /**
     * Like setLanguagePair, this is used only at the next edit.
     */
    public void setLanguage(e_2 language) {
        mLanguage = language;
    }

    public void setLanguagePair(g_2 languagePair) {
        mLanguagePair = languagePair;
    }
    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        mOnEditorActionListener = listener;
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        mOnFocusListener = listener;
    }

    public void setRawInputType(int type) {
        mEt.setRawInputType(type);
    }

    public void setSelection(int pos) {
        mEt.setSelection(pos);
    }

    public void setSpeakListener(IActionListener listener) {
        mSpeakListener = listener;
    }

    /**
     * Replacing the text runs the text watcher, so listeners, highlighting and icon visibility
     * update as they do after typing.
     */
    public void setText(CharSequence text) {
        mEt.setText(text);
    }
}
