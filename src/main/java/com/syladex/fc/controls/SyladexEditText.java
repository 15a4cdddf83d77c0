/*
 * Wraps an EditText inside a RelativeLayout alongside paste, clear and speak icons. The visibility
 * of each icon is recomputed from the current text length, the clipboard content, the set of
 * activated icons and the master icons flag. A TextWatcher on the inner field reports each edit to
 * an OnEventsListener and flags edits that change the length by two or more. When highlighting is
 * enabled and a language is set, it also colours Cyrillic characters and reports only the switches
 * into and out of the Cyrillic state. A clipboard listener is added on attach and removed on
 * detach so the paste icon follows the clipboard. Focus and editor-action events are caught on the
 * inner field and passed on to listeners stored through this view's setters.
 */
package com.syladex.fc.controls;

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

import androidx.core.content.ContextCompat;

import b2.d_2;
import b2.f_2;

import com.syladex.fc.R;
import com.syladex.fc.helpers.TextHelper;
import com.syladex.fc.interfaces.IActionListener;

import java.util.HashSet;
import java.util.Set;

import v2.a_2;

public class SyladexEditText extends RelativeLayout {

    public interface OnEventsListener {
        void afterFocusLeaving(CharSequence str);

        void afterTextChanged(Editable arg0);

        // 2+ symbols insterted or deleted from the text
        void bigChangesInvolved(CharSequence source, CharSequence dest);

        void cirillicChars(boolean cirillic);

        void duringTextChange(CharSequence arg0);
    }

    /**
     * Keys for mIconActivated. PASTE and CLEAR are activated in init, while SAY appears only after
     * activateIcon(SAY).
     */
    public enum IconType {
        PASTE,
        CLEAR,
        SAY
    }
	
	private Context mContext = null;
    private EditText mEt;
    private ImageView mIvPaste;
    private ImageView mIvClear;
    private LinearLayout mIvSay;
    /**
     * Spacer shown only when the clipboard has text and the field is non-empty, the two conditions
     * under which paste and clear can both show. It does not consult mIconActivated.
     */
    private View _viewIconsIndent;

    /**
     * Consulted by the editor-action listener that init puts on the inner field.
     */
    private TextView.OnEditorActionListener mOnEditorActionListener;

    private boolean mShowIcons = true;
    private boolean mHighlightCirillicChars = false;

    private d_2 mLanguage = null;
    private f_2 mLanguagePair = null;

    private ClipboardManager mClipboard;
    private ClipboardManager.OnPrimaryClipChangedListener mClipListener = null;
    private OnEventsListener mOnEventsListener = null;
    private OnFocusChangeListener mOnFocusListener;

    private IActionListener mSpeakListener = null;

    private Set<IconType> mIconActivated = new HashSet<>();
    /**
     * Last Cyrillic state reported to the listener, which lets callCirillicCharsListener report
     * only transitions.
     */
    private boolean mIsCirillic = false;

    public SyladexEditText(Context context) {
        this(context, null);
    }

    public SyladexEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SyladexEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SyladexEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Edge-triggered. For example, several edits that each leave Cyrillic text give a single
     * cirillicChars(true), and the edit that removes it gives a single false. With no listener
     * set, mIsCirillic is not updated.
     */
    private void callCirillicCharsListener(boolean isCirillic) {
        if (mOnEventsListener != null) {
            if (isCirillic && !mIsCirillic) {
                mIsCirillic = true;
                mOnEventsListener.cirillicChars(true);
            } else if (!isCirillic && mIsCirillic) {
                mIsCirillic = false;
                mOnEventsListener.cirillicChars(false);
            }
        }
    }

    /**
     * Returns the first clip item's text only when the primary clip is described as plain text and
     * that text is non-empty; in every other case, including an exception, it returns null.
     */
    private String getClipboardText() {
        try {
            if (mClipboard != null && mClipboard.hasPrimaryClip()) {
                ClipDescription description = mClipboard.getPrimaryClipDescription();
                if (description != null && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    ClipData clipboardData = mClipboard.getPrimaryClip();
                    if (clipboardData != null && clipboardData.getItemCount() > 0) {
                        CharSequence clipboardText = clipboardData.getItemAt(0).getText();
                        if (clipboardText != null && clipboardText.length() > 0) {
                            return clipboardText.toString();
                        }
                    }
                }
            }
        } catch (Exception e) {
            v2.f_2.d().c("getClipboardText: ", e);
        }
        return null;
    }

    private int getIconVisibility(IconType iconType, boolean isConditionTrue) {
        // VISIBLE only when the icon is activated and its hide condition is false; for example,
        // CLEAR with empty text gives GONE.
        return (mIconActivated.contains(iconType) && !isConditionTrue) ? View.VISIBLE : View.GONE;
    }

    private void init(Context context, AttributeSet attrs) {
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout must be inflated before the findViewById calls, and the views must be
            // found before updateCustomAttributes, which styles mEt.
            inflater.inflate(R.layout.control_syladex_edittext, this);

            mIconActivated.add(IconType.PASTE);
            mIconActivated.add(IconType.CLEAR);

            mContext = context;
            mClipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);

            mEt = (EditText) findViewById(R.id.et);
            mIvPaste = (ImageView) findViewById(R.id.ivPaste);
            _viewIconsIndent = findViewById(R.id.viewIconsIndent);
            mIvClear = (ImageView) findViewById(R.id.ivClear);
            mIvSay = (LinearLayout)findViewById(R.id.ivSay);

            // Update custom attributes                     
            updateCustomAttributes(context, attrs);

            // Created here but registered only in onAttachedToWindow.
            mClipListener = () -> updateImageVisibility(mEt.getText());

            // Gaining focus refreshes the icons, and losing it reports the final text. The
            // external focus listener is called in both cases.
            mEt.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus) {
                    updateImageVisibility(mEt.getText());
                } else if (mOnEventsListener != null) {
                    mOnEventsListener.afterFocusLeaving(mEt.getText());
                }

                if (mOnFocusListener != null) {
                    mOnFocusListener.onFocusChange(view, hasFocus);
                }
            });

            mEt.setOnEditorActionListener((textView, i, keyEvent) -> {
                if (mOnEditorActionListener != null) return mOnEditorActionListener.onEditorAction(textView, i, keyEvent);
                // Returning false when no listener is set leaves the default IME action handling
                // in place.
                return false;
            });

            mEt.addTextChangedListener(new TextWatcher() {
                // Snapshot of the text taken in beforeTextChanged, used to size each edit.
                CharSequence before = "";

                @Override
                public void afterTextChanged(Editable editable) {
                    if (mOnEventsListener != null) mOnEventsListener.afterTextChanged(editable);

                    final CharSequence afterChange = editable.toString();
                    // A big change is a length difference of at least 2. Pasting "hello" into an
                    // empty field qualifies, typing one letter does not, and replacing "ab" with
                    // "cd" does not either, since the length is unchanged.
                    if (Math.abs(before.length() - afterChange.length()) >= 2) {
                        if (mOnEventsListener != null) {
                            mOnEventsListener.bigChangesInvolved(before, afterChange);
                        }
                    }
                    updateImageVisibility(editable);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Stored as a String so that later edits to the live Editable do not alter the
                    // snapshot.
                    before = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence changedString, int start, int before, int count) {
                    if (mOnEventsListener != null) mOnEventsListener.duringTextChange(changedString);

                    boolean cirillic = false;
                    Editable editableText = mEt.getText();
                    // The secondary language comes from mLanguagePair.V0(mLanguage) when a pair is
                    // set, and TextHelper decides whether this language combination gets
                    // highlighting.
                    if (mHighlightCirillicChars && (mLanguage != null)) {
                        d_2 secondaryLanguage = (mLanguagePair != null) ? mLanguagePair.V0(mLanguage) : null;
                        if (TextHelper.shouldHighlightCyrillicChars(mLanguage, secondaryLanguage)) {
                            cirillic = TextHelper.isContainedCirillicChars(editableText, true);
                            if (cirillic) {
                                // Colours the Cyrillic characters in place with the theme
                                // attribute R.attr.color_dont_know.
                                TextHelper.highlightCyrillicChars(editableText, a_2.a.m(getContext(), R.attr.color_dont_know), true);
                            }
                        }
                    }
                    // Runs on every edit, so once highlighting is off or the Cyrillic characters
                    // are gone, a false transition is reported.
                    callCirillicCharsListener(cirillic);
                }
            });

            mIvPaste.setOnClickListener(view -> {
                // This handler reads item 0 without the plain-text check used by getClipboardText.
                ClipData clipboardData = mClipboard.getPrimaryClip();
                if (clipboardData != null) {
                    CharSequence clipboardText = clipboardData.getItemAt(0).getText();
                    if (clipboardText != null && clipboardText.length() > 0) {
                        // Math.max clamps a -1 selection to 0, and the min/max in replace handle a
                        // selection made backwards. When start equals end, the text is inserted at
                        // the cursor.
                        int selStart = Math.max(mEt.getSelectionStart(), 0);
                        int selEnd = Math.max(mEt.getSelectionEnd(), 0);
                        
                        // Editing the Editable fires the TextWatcher, so listeners see pasted text
                        // as a normal edit.
                        mEt.getText().replace(Math.min(selStart, selEnd), Math.max(selStart, selEnd), clipboardText, 0, clipboardText.length());

                        updateImageVisibility(mEt.getText());
                        askFocus();
                    }
                }
            });

            mIvClear.setOnClickListener(view -> {
                // Setting empty text goes through the TextWatcher, which hides the clear icon.
                mEt.setText("");
                askFocus();
            });

            mIvSay.setOnClickListener(view -> {
                    if (mSpeakListener != null) mSpeakListener.onAction();
            });

            // Icons start hidden until the first refresh; mIvSay keeps the visibility its layout
            // gives it.
            mIvPaste.setVisibility(View.GONE);
            _viewIconsIndent.setVisibility(View.GONE);
            mIvClear.setVisibility(View.GONE);
        } catch (Exception e) {
            v2.f_2.c("SyladexEditText::init", e);
		}
	}

    private boolean isClipboardEmpty() {
        return (getClipboardText() == null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adding the listener on attach and removing it on detach keeps the clipboard service from
        // calling into a view that is off screen.
        if (mClipboard != null && mClipListener != null) {
            mClipboard.addPrimaryClipChangedListener(mClipListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mClipboard != null && mClipListener != null) {
            mClipboard.removePrimaryClipChangedListener(mClipListener);
        }
        super.onDetachedFromWindow();
    }

    private void updateCustomAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SyladexEditText);

            if (ta.hasValue(R.styleable.SyladexEditText_android_textColor)) {
                int textColor = ta.getColor(R.styleable.SyladexEditText_android_textColor, ContextCompat.getColor(context, R.color.text_light));
                mEt.setTextColor(textColor);
            }

            // Style alone gives sans-serif-light in that style, family alone gives that family in
            // NORMAL style, and both combine. The typeface set on the next lines is replaced by
            // the one at the end.
            int fontStyle = Typeface.NORMAL;
            if (ta.hasValue(R.styleable.SyladexEditText_controlFontStyle)) {
                fontStyle = ta.getInt(R.styleable.SyladexEditText_controlFontStyle, Typeface.NORMAL);
                mEt.setTypeface(Typeface.create("sans-serif-light", fontStyle));
            }

            String fontFamily = "sans-serif-light";
            if (ta.hasValue(R.styleable.SyladexEditText_controlFontFamily)) fontFamily = ta.getString(R.styleable.SyladexEditText_controlFontFamily);

            if (ta.hasValue(R.styleable.SyladexEditText_controlFontStyle) || ta.hasValue(R.styleable.SyladexEditText_controlFontFamily)) mEt.setTypeface(Typeface.create(fontFamily, fontStyle));

            if (ta.hasValue(R.styleable.SyladexEditText_android_textSize)) {
                int textSize = ta.getDimensionPixelSize(R.styleable.SyladexEditText_android_textSize, a_2.a.K(context,  R.dimen.mainwin_input_edittext_textsize));
                mEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            if (ta.hasValue(R.styleable.SyladexEditText_controlHint)) {
                String s = ta.getString(R.styleable.SyladexEditText_controlHint);
                mEt.setHint(s);
            }

            if (ta.hasValue(R.styleable.SyladexEditText_controlIconsVisibility)) {
                // Only sets the flag; the icons pick it up at the next updateImageVisibility.
                mShowIcons = ta.getBoolean(R.styleable.SyladexEditText_controlIconsVisibility, true);
            }

            ta.recycle();
        }
    }

    /**
     * Called after text edits, focus gain, clipboard changes and icon setting changes. When
     * mShowIcons is false, all four views are hidden regardless of state.
     */
    private void updateImageVisibility(Editable editable) {
        if (mShowIcons) {
            mIvPaste.setVisibility(getIconVisibility(IconType.PASTE, isClipboardEmpty()));
            mIvClear.setVisibility(getIconVisibility(IconType.CLEAR, (editable.length() == 0)));
            mIvSay.setVisibility(getIconVisibility(IconType.SAY, (editable.length() == 0)));

            boolean indentVisible = !isClipboardEmpty() && (editable.length() != 0);
            _viewIconsIndent.setVisibility(indentVisible ? View.VISIBLE : View.GONE);
        } else {
            mIvPaste.setVisibility(View.GONE);
            _viewIconsIndent.setVisibility(View.GONE);
            mIvClear.setVisibility(View.GONE);
            mIvSay.setVisibility(View.GONE);
        }
    }

    /**
     * Icon activation changes refresh the icons immediately against the current text.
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

    public void moveCursorToTheEnd() {
        final String enteredText = mEt.getText().toString();

        // Skipped when a_2.a.k0 returns true for the current text.
        if (!a_2.a.k0(enteredText)) {
            // Posted so the selection is set after pending work on the view. The text is read
            // again at run time because it may have changed by then.
            mEt.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String str = mEt.getText().toString();
                        mEt.setSelection(str.length());
                    } catch (Exception e) {
                        v2.f_2.c("moveCursorToTheEnd", e);
                    }
                }
            });
        }
    }

    /**
     * Takes effect at the next text change; text already in the field is not re-coloured.
     */
    public void setHighlightingCirillicChars(boolean highlight) {
        mHighlightCirillicChars = highlight;
    }

    public void setHint(CharSequence hint) {
		mEt.setHint(hint);
	}

    public void setIconsVisibility(boolean isVisible) {
        mShowIcons = isVisible;
        updateImageVisibility(mEt.getText());
    }

    public void setImeOptions(int imeOptions) {
        mEt.setImeOptions(imeOptions);
    }

    /**
     * The language is read only inside onTextChanged, so it applies from the next edit on.
     */
    public void setLanguage(d_2 language) {
        mLanguage = language;
    }

    public void setLanguagePair(f_2 languagePair) {
        mLanguagePair = languagePair;
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        mOnEditorActionListener = listener;
    }

    public void setOnEventsListener(OnEventsListener listener) {
        mOnEventsListener = listener;
    }

    /**
     * Stores the listener instead of attaching it to this RelativeLayout; the inner field's focus
     * listener from init calls it.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        mOnFocusListener = onFocusChangeListener;
    }

    public void setRawInputType(int type) {
        mEt.setRawInputType(type);
    }

    public void setSelection(int position) {
        mEt.setSelection(position);
    }

    public void setSpeakListener(IActionListener listener) {
        mSpeakListener = listener;
    }

    public void setText(CharSequence text) {
		mEt.setText(text);
	}

}
