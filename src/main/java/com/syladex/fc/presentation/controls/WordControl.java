/*
 * Binds one word entry's views (the word field, optional gender, transcription, sample and image
 * elements, and translator buttons) to a parent editor and keeps their visibility, listeners and
 * keyboard actions in step. The constructor wires everything and ends with updateSettings, so
 * every field it reads must be assigned before that call. Clicks and translation results reveal or
 * fill auxiliary fields, and each change moves the key and editor-action listeners to the last
 * visible field. Text changes and focus loss run the duplicate checker and the Cyrillic-character
 * warning. Focus loss also asks the parent to check and save the linked WordItem.
 */
package com.syladex.fc.presentation.controls;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.presentation.controls.edits.SyladexEditText;
import com.syladex.fc.presentation.core.settings.WordEditSettings;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;
import com.syladex.fc.presentation.dialogs.translation.TranslationDialogResult;
import com.syladex.fc.presentation.dialogs.translation.TranslationStruct;
import com.syladex.fc.presentation.enums.DialogResultType;
import com.syladex.fc.presentation.enums.TranslatorType;
import com.syladex.fc.presentation.interfaces.DuplicateCheckerListener;
import com.syladex.fc.presentation.interfaces.IDuplicateCheckerListener;
import com.syladex.fc.presentation.interfaces.ISpeak;
import com.syladex.fc.presentation.interfaces.IWordEdit;
import com.syladex.fc.presentation.listeners.EditTextListener;

import app.text.EditTextListenerDefaults;
import translation.Translation;
import translation.WordTranslation;
import app.util2.AppUtilsKt;
import app.util2.Localizer;
import app.grammar.Gender;
import com.syladex.core.languages.LanguageType;
import app.grammar.LanguagePair2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds references to views it does not create, so recycle must run before the views are dropped
 * to detach the listeners set here.
 */
public class WordControl {

	public IWordEdit mParent;
	private WordEditSettings mSettings;
	public RelativeLayout layout;
	private LanguagePair2 mLanguagePair;
	public SyladexEditText word;
	
	/**
	 * Stays empty unless the constructor receives a non-empty map; each entry's view becomes a
	 * TRANSLATE button for its translator type.
	 */
	private Map<TranslatorType, TextView> mTranslations = new HashMap<TranslatorType, TextView>();
	
	/**
	 * Shared target for both forwarding listener classes; while it is null, Next actions and key
	 * events attached by this control are not consumed.
	 */
	private View.OnKeyListener newWordListener = null;
	
	private TextView mWordDuplicateHint;
	private TextView mTextViewCyrillicCharsWarning;
	public GenderView gender;
	public SyladexEditText transcription;
	public SyladexEditText sample;
	private ImageViewElement imageElement;
	
	private TextView genderButton;
	private TextView transcriptionButton;
	private TextView sampleButton;
	private TextView imageButton;
	private LanguageType mLanguage;
	
	private IDuplicateCheckerListener mDuplicateCheckerListener;
	/**
	 * Filled in the order word, transcription, sample; updateSettings and recycle walk this list,
	 * so all three edits must be non-null.
	 */
	private List<SyladexEditText> editTexts = new ArrayList<SyladexEditText>();
	private ISpeak mSpeakListener = null;
	/**
	 * Updated by both duplicate callbacks and read back through containsDuplicate.
	 */
	private boolean mContainsDuplicate = false;
	private Boolean mShowSayButton;
	private WordItem mWordItem;
	
	/**
	 * One instance is reused; updateListener moves it so only a single edit holds it at a time.
	 */
	TextView.OnEditorActionListener editorActionListener = new OnEditorActionListener(
			this);
	
	/**
	 * Static, so it reaches newWordListener through the control passed in rather than an outer
	 * instance.
	 */
	public static class OnEditorActionListener implements
			TextView.OnEditorActionListener {
		private WordControl mControl;

		public OnEditorActionListener(WordControl control) {
			mControl = control;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the Next action is forwarded, and the action id is passed where the key
			// listener expects a key code; any other action returns false so the keyboard handles
			// it.
			if (actionId == EditorInfo.IME_ACTION_NEXT) {
				if (mControl.newWordListener != null)
					return mControl.newWordListener.onKey(v, actionId, event);
			}			
			return false;
		}
	}

	/**
	 * Attached to whichever of word, transcription or sample is the last visible field, so key
	 * events from that field go to the listener set through setOnKeyListener.
	 */
	public static class OnKeyListener implements View.OnKeyListener {
		private WordControl mControls;

		public OnKeyListener(WordControl controls) {
			mControls = controls;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (mControls.newWordListener != null) {
				return mControls.newWordListener.onKey(v, keyCode, event);
			}
			return false;
		}

	}

	/**
	 * Each instance handles one AUX_ELEMENT kind; the translator type is used only for TRANSLATE.
	 */
	public class ClickListener implements View.OnClickListener {
		
		private final WordControl mControl;
		private final AUX_ELEMENT mAuxElement;
		private final TranslatorType mTranslatorType;
		
		public ClickListener(WordControl control, AUX_ELEMENT auxElement){
			this(control, auxElement, null);
		}
		
		public ClickListener(WordControl control, AUX_ELEMENT auxElement, TranslatorType translatorType){
			mControl = control;
			mAuxElement = auxElement;
			mTranslatorType = translatorType;
			// For a gender listener, constructing it also hooks the gender view: when the view
			// goes away its button returns, and each gender change recolors the word.
			if (mAuxElement == AUX_ELEMENT.GENDER) {
				if (mControl.gender != null) {
					mControl.gender.setOnGoneListener(view -> showGenderButton());
					mControl.gender.setGenderChangedListener(() -> updateWordWithGenderColor());
				}
			}
		}

		private void showGenderButton() {
			mControl.genderButton.setVisibility(View.VISIBLE);
		}

		@Override
		public void onClick(View v) {
			if (mControl != null) {
				// Translation is delegated to the parent with this control and the translator
				// type; no field visibility is touched here.
				if (mAuxElement == AUX_ELEMENT.TRANSLATE) {
					mControl.mParent.getTranslation(mControl, mTranslatorType);
					return;
				} else if (mAuxElement == AUX_ELEMENT.IMAGE) {
					ImageViewElement image = mControl.imageElement;
					View image_button = mControl.imageButton;
					{
						// The keyboard is hidden first so the revealed image element is not
						// covered by it.
						AppUtilsKt.hideKeyboard(mParent.getActivity(), mControl.word);	
						image.setImageElementVisibility(true);
						image_button.setVisibility(View.GONE);
					}
					return;
				} else if (mAuxElement == AUX_ELEMENT.IMAGE_CLOSE_BUTTON) {
					ImageViewElement image = mControl.imageElement;
					View image_button = mControl.imageButton;
					{
						image.setImageElementVisibility(false);
						// Closing hides the element and restores the open button, so open and
						// close toggle the same pair of views.
						image.updateState(true);
						image_button.setVisibility(View.VISIBLE);
					}
					return;
				}
				
				GenderView genderView = mControl.gender;
				SyladexEditText edit = null;
				View button; 
				
				// Any kind not handled above and not GENDER or TRANSCRIPTION falls into the last
				// branch, so it is treated as SAMPLE.
				if (mAuxElement == AUX_ELEMENT.GENDER) {
					button = mControl.genderButton;
				} else if (mAuxElement == AUX_ELEMENT.TRANSCRIPTION) {
					edit = mControl.transcription;
					button = mControl.transcriptionButton;
				} else {
					edit = mControl.sample;
					button = mControl.sampleButton;
				}
				
				// Fields that are already visible are left alone; a hidden one is shown, the
				// transcription or sample edit takes focus, and its button is hidden.
				if (mAuxElement == AUX_ELEMENT.GENDER) {
					if (genderView != null) {
						if (genderView.getVisibility() == View.GONE) {
							genderView.setVisible(true);
							button.setVisibility(View.GONE);
						}					
					}					
					
				} else {
					if (edit != null) {
						if (edit.getVisibility() == View.GONE) {
							edit.setVisibility(View.VISIBLE);
							edit.askFocus();
							button.setVisibility(View.GONE);
						}					
					}						
				}
				
				List<SyladexEditText> fields = new ArrayList<SyladexEditText>(3);			
				fields.add(mControl.word);
				fields.add(mControl.transcription);
				fields.add(mControl.sample);

				// only the last visible field gets the key listener
				SyladexEditText lastVisible = null;
				{
					// Visible fields are pushed in list order, so the top of the stack is the last
					// visible one; with word and sample visible, word is pushed and then sample,
					// and pop returns sample. Every field's key listener is cleared first so only
					// that one keeps it.
					Deque<SyladexEditText> auxFields = new ArrayDeque<SyladexEditText>();				
					for (SyladexEditText field : fields) {
						field.setOnKeyListener(null);
						if (field.getVisibility() == View.VISIBLE)
							auxFields.push(field);
					}
					
					lastVisible = auxFields.pop();
					if (lastVisible != null) {
						lastVisible.setOnKeyListener(new OnKeyListener(mControl));
					}
				}
				// The editor-action listener must follow the same last-visible field, using the
				// sample, transcription, word order.
				mControl.updateListener();
			}
		}
		
	}
		

	public void clearImageUpdatedIndex() {
		if (imageElement != null)
			imageElement.clearUpdateIndex(); 
	}
	
	/**
	 * Colorizes only when exactly one gender is checked; with none or several, the plain text from
	 * toString is written back, dropping any earlier color spans.
	 */
	private void updateWordWithGenderColor() {
		CharSequence wordText = word.getText().toString();
		Set<Gender> genders = gender.getCheckedGenders();
		if (!AppUtilsKt.isEmptyCollection(genders) && genders.size() == 1)				
		wordText = mParent.getLanguageHelper()
		.colorizedWordWithGenderColor(
				wordText,
				genders,
				false,
				mParent.getPreferences().getParamBoolean(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR)
			);			
		// Writing the text back to the word field also fires its text listeners.
		word.setText(wordText);		
	}

	/**
	 * The transcription and sample buttons are used without null checks, while the gender button,
	 * image button and image element may be null.
	 */
	public WordControl(IWordEdit parent, WordEditSettings settings,
			RelativeLayout layout, LanguageType language,
			LanguagePair2 languagePair, SyladexEditText wordEdit, boolean showSayButton,
			Map<TranslatorType, TextView> translations, TextView wordDublicate, TextView textViewCyrillicCharsWarning,
			GenderView gender, SyladexEditText transcription,
			SyladexEditText sample, ImageViewElement image,
			TextView genderButton, TextView transcriptionButton,
			TextView sampleButton, TextView imageButton,
			IDuplicateCheckerListener duplicateCheckerListener,
			ISpeak listener) {

		mParent = parent;
		mSettings = settings;
		this.layout = layout;
		this.mLanguage = language;
		this.mLanguagePair = languagePair;
		this.mShowSayButton = showSayButton;
		this.mSpeakListener = listener;

		editTexts.add(wordEdit);
		editTexts.add(transcription);
		editTexts.add(sample);
		
		wordEdit.setLanguage(mLanguage);
		wordEdit.setLanguagePair(mLanguagePair);
		wordEdit.setHighlightingCyrillicChars(mSettings.getWarningForCirillicCharsInLatinFields());
		// The say icon is shown even when no speak listener exists; it only gets an action when
		// mSpeakListener is non-null.
		if (mShowSayButton == true) {
			wordEdit.activateIcon(SyladexEditText.IconType.SAY);

			if (mSpeakListener != null)
				wordEdit.setSpeakListener(() -> speakText(wordEdit));
		} else {			
			wordEdit.deactivateIcon(SyladexEditText.IconType.SAY);
		}
		this.word = wordEdit;

		if (!AppUtilsKt.isEmptyMap(translations)) {
			mTranslations.clear();
			mTranslations.putAll(translations);
		}
		this.mWordDuplicateHint = wordDublicate;
		this.mTextViewCyrillicCharsWarning = textViewCyrillicCharsWarning;
		this.gender = gender;
		this.transcription = transcription;
		this.sample = sample;
		this.imageElement = image;
		{
			this.genderButton = genderButton;
			this.transcriptionButton = transcriptionButton;
			this.sampleButton = sampleButton;
			this.imageButton = imageButton;
		}
		{
			this.mDuplicateCheckerListener = duplicateCheckerListener;
		}

		// Gender choices are limited to the language's valid genders, and the view starts hidden
		// until genders are set or its button is pressed.
		if (gender != null) {
			gender.setValidGenders(mLanguage.getValidGenders());
			gender.setVisible(false);		
		}

		this.word.setOnEditorActionListener(editorActionListener);
		// Both the duplicate and Cyrillic callbacks write to these two views, so the text listener
		// is installed only when both are present.
		if (this.mWordDuplicateHint!=null && this.mTextViewCyrillicCharsWarning!=null) {
			this.word.setEditTextListener(new EditTextListener() {			
				@Override
				public void duringTextChange(CharSequence s) {
					
				}
				
				@Override
				public void bigChangesInvolved(CharSequence from, CharSequence to) {
					
				}
				
				@Override
				public void cyrillicChars(boolean cyrillicCharsExistense) {				
					// Shows the warning only on the change from hidden to present and grows it
					// from a scale of 0.1 to 1 over 300 ms; removing the warning hides it with no
					// animation.
					if (cyrillicCharsExistense == true && mTextViewCyrillicCharsWarning.getVisibility() == View.GONE) {
						mTextViewCyrillicCharsWarning.setScaleX(0.1f);
						mTextViewCyrillicCharsWarning.setScaleY(0.1f);
						
				        String info = mParent.getLocalizer().getString(R.string.dialog_editwords_cirillic_chars) + " " + "?";
						SpannableString ss = new SpannableString(info);
						// The span covers the whole text, so a tap anywhere on the warning opens a
						// popup with the longer explanation.
						ss.setSpan(new ClickableSpan() {
							@Override
							public void onClick(View widget) {
								final SyladexPopupDialog.Builder builder = new SyladexPopupDialog.Builder(mParent.getActivity());
								Localizer localizer = mParent.getLocalizer();
								builder.content(localizer.getText(localizer.context, R.string.dialog_message_cyrillic_chars_info))
								.onPositive(result -> { }).show();
							}
						}, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						ss.setSpan(new ForegroundColorSpan(AppUtilsKt.getThemeColor(mParent.getActivity(), R.attr.colorWarningText)), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// LinkMovementMethod is needed for the ClickableSpan to receive taps on a
						// TextView.
						mTextViewCyrillicCharsWarning.setMovementMethod(LinkMovementMethod.getInstance());
						mTextViewCyrillicCharsWarning.setText(ss);
						
						mTextViewCyrillicCharsWarning.setVisibility(View.VISIBLE);
						mTextViewCyrillicCharsWarning.animate().scaleX(1).scaleY(1).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300).start();
						return;
					} else if (cyrillicCharsExistense == false && mTextViewCyrillicCharsWarning.getVisibility() == View.VISIBLE) {
						mTextViewCyrillicCharsWarning.setVisibility(View.GONE);
						return;
					}
				}
				
				@Override
				public void afterTextChanged(Editable s) {
	                if (mDuplicateCheckerListener != null) {
	                	// The item's record, when there is one, is handed to the checker before
	                	// the check so the check runs against this entry's record.
	                	IRecord record = getWordItem() != null ? getWordItem().record : null;
	                	if (record != null)
	                	((DuplicateCheckerListener) mDuplicateCheckerListener).setRecord(record);
	    				mContainsDuplicate = mDuplicateCheckerListener.isDuplicate(s.toString());
	    				
	    				// while typing the hint is only hidden, it is shown on focus leaving
	    				if (!mContainsDuplicate) {
	    					boolean show = mContainsDuplicate && mWordDuplicateHint.getVisibility() != View.VISIBLE;
	    		
	    					if (show == true) {
	    						mWordDuplicateHint.setScaleX(0.1f);
	    						mWordDuplicateHint.setScaleY(0.1f);
	    					}
	    					// A found duplicate changes nothing here, so a hint that is already
	    					// showing stays until focus leaves; no duplicate hides it.
	    					mWordDuplicateHint.setVisibility(mContainsDuplicate ? View.VISIBLE : View.GONE);
	    				
	    					if (show == true)
	    						mWordDuplicateHint.animate().scaleX(1).scaleY(1).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300).start();
	    				}
	                }
				}

				@Override
				public void afterFocusLeaving(CharSequence text) {
	                if (mDuplicateCheckerListener != null) {
	                	IRecord record = getWordItem() != null ? getWordItem().record : null;
	                	if (record != null)
	                	((DuplicateCheckerListener) mDuplicateCheckerListener).setRecord(record);
	    				mContainsDuplicate = mDuplicateCheckerListener.isDuplicate(text.toString());
	    				
	    				// Animates only when the hint goes from hidden to shown, so a hint that is
	    				// already visible does not pulse again on each focus loss.
	    				boolean show = mContainsDuplicate && mWordDuplicateHint.getVisibility() != View.VISIBLE;
	    		
	    				if (show == true) {
	    					mWordDuplicateHint.setScaleX(0.1f);
	    					mWordDuplicateHint.setScaleY(0.1f);
	    				}
	    				mWordDuplicateHint.setVisibility(mContainsDuplicate ? View.VISIBLE : View.GONE);
	    				
	    				if (show == true)
	    					mWordDuplicateHint.animate().scaleX(1).scaleY(1).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300).start();
	    				
	                }

				}

				@Override
				public void onDonePressed(CharSequence text) {
					EditTextListener.super.onDonePressed(text);
				}

				@Override
				public void onIconPressed(CharSequence text) {
					EditTextListener.super.onIconPressed(text);
				}
			});
		}

		// Gaining focus applies the IME option, and losing it triggers the parent's check and
		// save, for each of the three edits.
		for (SyladexEditText edit : editTexts) {
			edit.setOnFocusChangeListener(new OnFocusChangeListener(this, edit));
		}

		if (!AppUtilsKt.isEmptyMap(mTranslations)) {
			for (Map.Entry<TranslatorType, TextView> entry : mTranslations.entrySet())
			entry.getValue().setOnClickListener(new ClickListener(this, AUX_ELEMENT.TRANSLATE, entry.getKey()));
		}
		
		if (genderButton != null)
			genderButton.setOnClickListener(new ClickListener(this,
					AUX_ELEMENT.GENDER));
		// These two buttons get listeners unconditionally, so a null transcription or sample
		// button fails here.
		this.transcriptionButton.setOnClickListener(new ClickListener(this,
				AUX_ELEMENT.TRANSCRIPTION));
		this.sampleButton.setOnClickListener(new ClickListener(this,
				AUX_ELEMENT.SAMPLE));
		if (imageButton != null) {
			this.imageButton.setOnClickListener(new ClickListener(this,
					AUX_ELEMENT.IMAGE));
			// The close listener is tied to the image button check, so it assumes imageElement is
			// present whenever imageButton is.
			this.imageElement.setOnCloseListener(new ClickListener(this,
					AUX_ELEMENT.IMAGE_CLOSE_BUTTON));
		}
		
		if (imageElement != null) {
			imageElement.setWordControls(this);
		}
		
		// Applies IME options, icon visibility and the native-field hiding to the fully wired
		// views.
		updateSettings();
	}

	public boolean containsDuplicate() {
		return mContainsDuplicate;
	}

	public static class OnFocusChangeListener implements
			View.OnFocusChangeListener {
		private WordControl mControl;
		private SyladexEditText mEdit;

		public OnFocusChangeListener(WordControl control, SyladexEditText edit) {
			mControl = control;
			mEdit = edit;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus reapplies the Enter behavior from current settings; losing focus
			// passes the linked WordItem, which may be null, to the parent.
			if (hasFocus)
				mControl.setImeOption(mEdit);
			else
				mControl.mParent.checkAndSaveWord(mControl.getWordItem());

		}
	}

	/**
	 * Returns the trimmed text, or an empty string for a null field, so getters never return null
	 * for the word, transcription or sample.
	 */
	private String getFieldText(SyladexEditText field) {
		if (field != null)
			return field.getText().toString().trim();
		return "";
	}

	public boolean containsImageElement(ImageViewElement image) {
		return imageElement == image;
	}

	/**
	 * Without a language nothing is hidden; otherwise the parent's language helper decides.
	 */
	private boolean hideNativeFields() {
		if (mLanguage != null) {
			return mParent.getLanguageHelper().excludeNativeFields(mLanguage);
		}
		return false;
	}

	/**
	 * Nothing changes when native fields are kept; when they are excluded, the buttons are set to
	 * GONE, while a gender view with checked genders stays visible.
	 */
	private void hideNativeLanguageFields() {
		if (hideNativeFields() == true) {
			setVisibility(genderButton, transcriptionButton, sampleButton);
			if (gender != null) {
				if (!AppUtilsKt.isEmptyCollection(gender.getCheckedGenders())) {
					gender.setVisible(true);
					genderButton.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Despite the parameter name, the constructor passes the word edit here, so this speaks the
	 * word text.
	 */
	private void speakText(SyladexEditText sample) {
		mSpeakListener.onSpeak(sample.getText().toString(), mLanguage);
	}

	private void speakWord() {
		mSpeakListener.onSpeak(word.getText().toString(), mLanguage);
	}

	/**
	 * Each non-null view is shown when native fields are kept and hidden otherwise; the only
	 * caller runs it after that check succeeds, so there the buttons are set to GONE.
	 */
	private void setVisibility(View... controls) {
		if (controls != null) {
			for (View view : controls) {
				if (view != null)
					view.setVisibility(hideNativeFields() == false ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * All three are cleared first, then exactly one gets the listener in the order sample,
	 * transcription, word; with only word and transcription visible, transcription gets it.
	 */
	private void updateListener() {
		sample.setOnEditorActionListener(null);
		transcription.setOnEditorActionListener(null);
		word.setOnEditorActionListener(null);

		if (sample.getVisibility() == View.VISIBLE) {
			sample.setOnEditorActionListener(editorActionListener);
		} else if (transcription.getVisibility() == View.VISIBLE) {
			transcription.setOnEditorActionListener(editorActionListener);
		} else {
			word.setOnEditorActionListener(editorActionListener);
		}
	}

	public String getSample() {
		return getFieldText(sample);
	}

	public String getTranscription() {
		return getFieldText(transcription);
	}

	public Set<Gender> getGenders() {
		if (gender == null)
			return null;
		return gender.getCheckedGenders();
	}

	/**
	 * Genders are ignored when native fields are hidden; the set must be non-null, and an empty
	 * set updates the checks without changing visibility or the word color.
	 */
	public void setGenders(Set<Gender> genders) {
		if (gender != null) {
			if (hideNativeFields() == false) {
				gender.setCheckedGenders(genders);
				if (genders.size() > 0) {
					gender.setVisible(true);
					genderButton.setVisibility(View.GONE);
					updateWordWithGenderColor();
				}
			}
		}
	}

	public String getWord() {
		return getFieldText(word);
	}

	/**
	 * The flag is passed through to the image element; without one, the result is null.
	 */
	public Bitmap getImage(boolean consumeResourceInfo) {
		if (imageElement != null)
			return imageElement.getImage(consumeResourceInfo);
		else
			return null;
	}
	
	public void setImage(Bitmap bitmap) {
		if (imageElement == null)
			return;
		
		// The open button shows only when there is no bitmap, so an image and its button are never
		// shown together.
		imageButton.setVisibility(bitmap != null ? View.GONE: View.VISIBLE);
		imageElement.setImageAsBitmap(bitmap, null);
		// The update index is cleared right after loading, so a loaded image starts from a cleared
		// update state.
		imageElement.clearUpdateIndex();
	}
	
	public void parseTranslationResultAsSrcLanguage(TranslationDialogResult result) {
		parseTranslationResultAsSrcLanguage(result, false);
	}

	/**
	 * Needs an OK result with a non-empty translations map; the order list is then assumed to have
	 * at least one entry, and its first entry becomes the word.
	 */
	public void parseTranslationResultAsSrcLanguage(TranslationDialogResult result, boolean storeExamplesFromAllSourceWords) {
		if (result.getResult() == DialogResultType.OK && !AppUtilsKt.isEmptyMap(result.getTranslations())) {

			Translation mainWord = result.getTranslationsOrder().get(0);
            Set<Gender> resultGenders = new HashSet<>();
            // A gender is taken only when there is exactly one source translation and its gender
            // is neither null nor NONE.
            if (result.getTranslationsOrder().size() == 1) {
                Gender gender = result.getTranslationsOrder().get(0).gender;
                if (gender != null && gender != Gender.NONE) {
                	resultGenders.add(gender);
                }
            }
			
            setWord(mainWord.word);
            setTranscription(mainWord.transcription);
			if (resultGenders.isEmpty() == false) {
				setGenders(resultGenders);
			}
			// With the flag set, the examples of each translation that has any are joined with
			// line separators into the sample, replacing what was there; an empty result hides the
			// sample field.
			if (storeExamplesFromAllSourceWords == true) {
				StringBuilder builder = new StringBuilder();
				for (TranslationStruct translation : result.getTranslations().values()) {
					if (AppUtilsKt.isNotEmptyCollection(translation.getExamples())) {
						if (builder.length() > 0)
							builder.append(System.lineSeparator());
						builder.append(translation.buildExamples());
					}
				}
				setSample(builder.toString());
			}

			// Runs last so that fields filled above are hidden again when the language excludes
			// native fields.
			hideNativeLanguageFields();
		}
	}			
	
	/**
	 * Builds one comma-separated word list from all target words in translation order, adding each
	 * comment in parentheses, and collects transcriptions, examples and genders along the way.
	 */
	public void parseTranslationResultAsDestLanguage(TranslationDialogResult result) {

		if (result.getResult() == DialogResultType.OK && !AppUtilsKt.isEmptyMap(result.getTranslations())) {
			StringBuilder wordBuilder = new StringBuilder();
			StringBuilder exampleBuilder = new StringBuilder();
			StringBuilder transcriptionBuilder = new StringBuilder();
			Set<Gender> resultGenders = new HashSet<>();
			for (Translation src : result.getTranslationsOrder()) {
				TranslationStruct translation = result.getTranslations()
						.get(src);
				if (translation != null) {
					if (translation.getWords().isEmpty() == false) {
						for (WordTranslation dstWord : translation.getWords()) {
							if (wordBuilder.length() > 0)
								wordBuilder.append(", ");
                            Gender gender = dstWord.gender;
                            if (gender != null && gender != Gender.NONE) {
                            	resultGenders.add(gender);
                            }
							wordBuilder.append(dstWord.word);
                            if (!AppUtilsKt.isEmptyString(dstWord.comment)) {
                                wordBuilder.append(" (" + dstWord.comment + ")");
                            }
							// Duplicate transcriptions are skipped by substring test, so with
							// "abc" already collected, a later "ab" is skipped too.
							if (AppUtilsKt.isEmptyString(dstWord.transcription) == false && transcriptionBuilder.toString().contains(dstWord.transcription) == false) {
								if (transcriptionBuilder.length() > 0)
									transcriptionBuilder.append(", ");
								transcriptionBuilder.append(dstWord.transcription);
							}
						}
					}
					if (translation.getExamples().isEmpty() == false) {
						if (exampleBuilder.length() > 0)
							exampleBuilder.append(System.lineSeparator());
						exampleBuilder.append(translation.buildExamples());
					}
				}
			}

			// Conflicting genders cancel out: words with two different genders give a set of size
			// 2, which is cleared so no gender is set.
			if (resultGenders.size() > 1)
				resultGenders.clear();

			setWord(wordBuilder.toString());
			setGenders(resultGenders);
			setSample(exampleBuilder.toString());
			setTranscription(transcriptionBuilder.toString());
			
			hideNativeLanguageFields();
		}		
	}

	/**
	 * Detaches the focus and editor-action listeners from all three edits and recycles the image
	 * and gender views when present.
	 */
	public void recycle() {
		if (imageElement != null)
			imageElement.recycle();

		for (SyladexEditText edit : editTexts) {
			edit.setOnFocusChangeListener(null);
			edit.setOnEditorActionListener(null);
		}
		
		if (gender != null)
			gender.recycle();
	}

	public LanguageType getLanguage() {
		return mLanguage;
	}

	/**
	 * The cursor moves to the end after the text is set, and listeners are reassigned in case
	 * field visibility has changed.
	 */
	public void setWord(String word) {
		this.word.setText(word);
		this.word.moveCursorToTheEnd();
		updateListener();
	}

	/**
	 * With native fields hidden, both the field and its button are hidden whatever the text;
	 * otherwise null counts as empty, and empty text hides the field and shows its button.
	 */
	public void setTranscription(String transcription) {
		if (hideNativeFields() == false) {
			if (transcription == null)
				transcription = "";
			if (transcription.length() > 0) {
				transcriptionButton.setVisibility(View.GONE);
				this.transcription.setVisibility(View.VISIBLE);
				this.transcription.setText(transcription);
				this.transcription.moveCursorToTheEnd();
				// A filled transcription takes the key listener from the word field, since it now
				// follows the word.
				this.transcription.setOnKeyListener(new OnKeyListener(this));
				this.word.setOnKeyListener(null);
			} else {
				transcriptionButton.setVisibility(View.VISIBLE);
				this.transcription.setVisibility(View.GONE);
			}
		} else {
			transcriptionButton.setVisibility(View.GONE);
			this.transcription.setVisibility(View.GONE);
		}
		updateListener();
	}

	/**
	 * Works like setTranscription: non-empty text shows the sample, takes the key listener from
	 * the word, and hides its button.
	 */
	public void setSample(String sample) {
		if (hideNativeFields() == false) {
			if (sample == null)
				sample = "";
			if (sample.length() > 0) {
				sampleButton.setVisibility(View.GONE);
				this.sample.setVisibility(View.VISIBLE);
				this.sample.setText(sample);
				this.sample.moveCursorToTheEnd();
				this.sample.setOnKeyListener(new OnKeyListener(this));
				this.word.setOnKeyListener(null);
			} else {
				sampleButton.setVisibility(View.VISIBLE);
				this.sample.setVisibility(View.GONE);
			}
		} else {
			sampleButton.setVisibility(View.GONE);
			this.sample.setVisibility(View.GONE);
		}
		updateListener();
	}	
	
	/**
	 * Stored rather than attached; the forwarding listeners read it at event time, so it can be
	 * replaced without rewiring the fields.
	 */
	public void setOnKeyListener(View.OnKeyListener listener) {
		this.newWordListener = listener;
	}

	public void showSayButton(boolean showSayButton) {
		mShowSayButton = showSayButton;
	}

	/**
	 * Applies the value stored by showSayButton; that setter alone does not change the icon.
	 */
	public void updateSayButton() {
		if (mShowSayButton == true) {
			word.activateIcon(SyladexEditText.IconType.SAY);

			if (mSpeakListener != null)
				word.setSpeakListener(() -> speakWord());
		} else {
			word.deactivateIcon(SyladexEditText.IconType.SAY);
		}		
	}

    public boolean isNativeFieldHided() {
    	return hideNativeFields();
    }
    
    /**
     * Delegates to the WordItem, which returns the control paired with this one; without a
     * WordItem, the result is null.
     */
    public WordControl getPairedWordControl() {
    	if (mWordItem != null)
    		return mWordItem.getPairedWordControls(this);
    	else
    		return null;
    }

	public void updateSettings() {	
    	for (SyladexEditText field : editTexts) {
    		setImeOption(field);
            field.setIconsVisibility(mSettings.getShowCopyClearIcons());
            // Only visible fields are refreshed; hidden ones keep their text and cursor.
            if (field.getVisibility() == View.VISIBLE) {
    			// re-apply the current text and put the cursor at the end
    			field.setText(field.getText());
    			
    			field.setSelection(field.getText().length());
    		}
    	}
    	hideNativeLanguageFields();
	}
	
	public void setWordItem(WordItem wordItem) {
		mWordItem = wordItem;
	}
	
	public WordItem getWordItem() {
		return mWordItem;
	}
	
	/**
	 * Both branches set plain text input, so only the action differs: with enter-to-next on, the
	 * keyboard offers Next, which OnEditorActionListener forwards.
	 */
	public void setImeOption(SyladexEditText edit) {
		if (mSettings.getByEnterGoToNextField() == true) {
			edit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			edit.setRawInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			edit.setImeOptions(EditorInfo.IME_ACTION_NONE);
			edit.setRawInputType(InputType.TYPE_CLASS_TEXT);
		}
	}	
	
	
	/**
	 * False when there is no image element; otherwise the element reports whether it was updated.
	 */
	public boolean isImageWasUpdated() {
		if (imageElement != null) {
			return imageElement.isUpdated();
		}
		return false;
	}
	
	
	/**
	 * Selects which branch a ClickListener runs; TRANSLATE, IMAGE and IMAGE_CLOSE_BUTTON return
	 * early, and the rest reveal a field and reassign listeners.
	 */
	public enum AUX_ELEMENT {
		TRANSLATE,
		GENDER,
		TRANSCRIPTION,
		SAMPLE,
		IMAGE,
		IMAGE_CLOSE_BUTTON
	}

	public ImageViewElement getImageElement() {
		return imageElement;
	}
}
