/*
 * Binds one language side of a word-entry editor: a word field, plus transcription, sample, gender
 * and image inputs that each stay hidden until their own button is tapped. The constructor
 * attaches focus, key, editor-action and click listeners to the views it is given, then
 * updateSettings applies the IME and icon settings and hides fields that the language excludes.
 * Translation results arrive through the parseTranslationResult methods, which fill the fields
 * through setWord, setTranscription, setSample and setGenders. The last visible of sample,
 * transcription and word holds the editor-action listener, so an IME "next" reaches the listener
 * set by setOnKeyListener. Losing focus in any field asks the parent to check and save the word
 * item.
 */
package com.syladex.fc.editing;

import I2.TranslatedWord;
import I2.TranslationWord;

import U2.Utils;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.syladex.fc.controls.views.SyladexEditText;
import com.syladex.fc.controls.views.SyladexEditText.IconType;
import com.syladex.fc.data.WordEditSettings;
import com.syladex.fc.dialogs.SyladexPopupDialog;
import com.syladex.fc.dialogs.translation.TranslationDialogResult;
import com.syladex.fc.dialogs.translation.TranslationStruct;
import com.syladex.fc.editing.auxiliary.DuplicateCheckerListener;
import com.syladex.fc.editing.genderview.GenderView;
import com.syladex.fc.editing.interfaces.IDuplicateCheckerListener;
import com.syladex.fc.editing.interfaces.IWordEdit;
import com.syladex.fc.editing.interfaces.OnUpdateListener;
import com.syladex.fc.helpers.LanguageHelper;
import com.syladex.fc.preferences.PreferenceParams;
import com.syladex.fc.presentation.enums.DialogResultType;
import com.syladex.fc.presentation.interfaces.ISpeak;
import com.syladex.fc.presentation.listeners.EditTextListener;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import r2.EditTextListenerDefaults;

import z2.Gender;
import z2.Language;
import z2.LanguagePair;

/**
 * Receives all its views from the caller and only attaches listeners and changes their text and
 * visibility. recycle detaches the focus and editor-action listeners and releases the image and
 * gender views.
 */
public class WordControl {

	/**
	 * Assigned later through setWordItem. While it is null, getPairedWordControl returns null and
	 * duplicate checks run without a record.
	 */
	private WordItem mWordItem;
	public SyladexEditText word;
	public SyladexEditText transcription;
	public SyladexEditText sample;
	public RelativeLayout layout;
	public IWordEdit mParent;
	public GenderView gender;
	private WordEditSettings mSettings;
	
	private Language mLanguage;

	private LanguagePair mLanguagePair;
	/**
	 * Maps each translator to its button. A click on a button asks the parent for a translation
	 * using that translator.
	 */
	private Map<TranslatorType, TextView> mTranslations = new HashMap<>();
	/**
	 * Set through setOnKeyListener. The nested key and editor-action listeners forward to it, and
	 * they return false when it is null.
	 */
	private View.OnKeyListener newWordListener = null;
	private ImageViewElement imageElement;
	
	private IDuplicateCheckerListener mDuplicateCheckerListener;
	
	/**
	 * Chooses the branch that ClickListener.onClick takes. In the field-revealing branch, any
	 * value other than GENDER or TRANSCRIPTION is treated as SAMPLE.
	 */
	private enum AUX_ELEMENT { TRANSLATE, GENDER, TRANSCRIPTION, SAMPLE, IMAGE, IMAGE_CLOSE_BUTTON };

	private TextView mWordDuplicateHint;
	private TextView mTextViewCyrillicCharsWarning;
	
 	/**
 	 * Gaining focus reapplies the IME option to that field, so a changed enter-to-next setting
 	 * takes effect on the next focus. Losing focus hands the current word item to the parent to
 	 * check and save, and this happens for each of the three fields.
 	 */
 	static class OnFocusChangeListener implements View.OnFocusChangeListener {

		private SyladexEditText mEdit = null;
		private WordControl mControl = null;
		public OnFocusChangeListener(WordControl control, SyladexEditText edit) {
			mControl = control;
			mEdit = edit;
		}

		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				mControl.setImeOption(mEdit);
			}
			else {
				mControl.mParent.checkAndSaveWord(mControl.getWordItem());
			}
		}
	}
	
	/**
	 * Reads newWordListener when a key arrives instead of capturing it, so a listener set after
	 * construction still receives keys.
	 */
	static class OnKeyListener implements View.OnKeyListener {

		private WordControl mControls = null;
		public OnKeyListener(WordControl controlForParent) {
			mControls = controlForParent;
		}

		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (mControls.newWordListener != null)
				return mControls.newWordListener.onKey(v, keyCode, event);
			else
				return false;
		}
	}
	
	static class OnEditorActionListener implements TextView.OnEditorActionListener {

		private WordControl mControl = null;
		public OnEditorActionListener(WordControl control) {
			mControl = control;
		}
		
		/**
		 * Only IME_ACTION_NEXT is forwarded to newWordListener, with the action id in the key-code
		 * argument. Any other action, or a missing listener, returns false so default handling
		 * continues.
		 */
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_NEXT) {
				if (mControl.newWordListener != null)
					return mControl.newWordListener.onKey(v, actionId, event);
			}
			return false;
		}
		
	}
	
	/**
	 * Declared as an inner class because the gender-change callback calls
	 * updateWordWithGenderColor on the enclosing instance.
	 */
	class ClickListener implements View.OnClickListener {

		private final WordControl mControl;
		private final AUX_ELEMENT mAuxElement;
		private final TranslatorType mTranslatorType;

		public ClickListener(WordControl control, final AUX_ELEMENT auxElement) {
			this(control, auxElement, null);
		}
		
		public ClickListener(WordControl control, final AUX_ELEMENT auxElement, final TranslatorType translatorType) {
			mControl = control;
			mAuxElement = auxElement;
			mTranslatorType = translatorType;
			// Registered once, when the gender button's listener is built. When the gender view
			// hides itself its button reappears, and each gender change recolours the word text.
			if (mAuxElement == AUX_ELEMENT.GENDER && mControl.gender != null) {
				mControl.gender.setOnGoneListener(view -> {
					mControl.genderButton.setVisibility(View.VISIBLE);
				});
				mControl.gender.setGenderChangedListener(() -> {
					WordControl.this.updateWordWithGenderColor();
				});
			}
		}
		
		public void onClick(View v) {
			if (mControl != null) {
				if (mAuxElement == AUX_ELEMENT.TRANSLATE) {
					mControl.mParent.getTranslation(mControl, mTranslatorType);
				}
				else if (mAuxElement == AUX_ELEMENT.IMAGE) {
					// Hides the keyboard first, then shows the image element in place of the image
					// button.
					ImageViewElement imageElement = mControl.imageElement;
					View image = mControl.imageButton;
					Utils.INSTANCE.hideKeyboard(mParent.getActivity(), mControl.word);
					imageElement.setImageElementVisibility(true);
					image.setVisibility(View.GONE);
				}
				else if (mAuxElement == AUX_ELEMENT.IMAGE_CLOSE_BUTTON) {
					// Closing restores the image button and notifies the update listener so the
					// owner can react to the image change.
					ImageViewElement imageElement = mControl.imageElement;
					View image = mControl.imageButton;
					imageElement.setImageElementVisibility(false);
					imageElement.updateState(true);
					image.setVisibility(View.VISIBLE);
					mControl.callUpdateListener();
				}
				else {
					GenderView gender =mControl.gender;
					SyladexEditText editText = null;
					View ic = null;
					if (mAuxElement == AUX_ELEMENT.GENDER) {
						ic = mControl.genderButton;
					}
					else if (mAuxElement == AUX_ELEMENT.TRANSCRIPTION) {
						editText =  mControl.transcription;
						ic = mControl.transcriptionButton;
					}
					else {
						editText =  mControl.sample;						
						ic = mControl.sampleButton;
					}
	
					// A field is revealed only while it is GONE, so repeated taps have no further
					// effect. A revealed text field also takes focus.
					if (mAuxElement == AUX_ELEMENT.GENDER) {
						if (gender != null && gender.getVisibility() == View.GONE) {
							gender.setVisible(true);
							ic.setVisibility(View.GONE);
						}
					}
					else {
						if (editText != null && editText.getVisibility() == View.GONE) {
							editText.setVisibility(View.VISIBLE);
							editText.askFocus();
							ic.setVisibility(View.GONE);
						}
					}
					
					// the last visible field gets the key listener
					List<SyladexEditText> editTexts = new ArrayList<>(3);
					editTexts.add(mControl.word);
					editTexts.add(mControl.transcription);
					editTexts.add(mControl.sample);
					// Pushing onto the deque reverses the order, so pop returns the visible field
					// that comes last among word, transcription and sample. For example, with word
					// and sample visible the stack holds sample above word, so sample receives the
					// key listener.
					Deque<SyladexEditText> editByVisible = new ArrayDeque<>();
					for (SyladexEditText e : editTexts) {
						// Every field is cleared first, so at most one field carries the key
						// listener afterwards.
						e.setOnKeyListener(null);
						if (e.getVisibility() == View.VISIBLE) {
							editByVisible.push(e);
						}
					}
					SyladexEditText e = editByVisible.pop();
					if (e != null) {
						e.setOnKeyListener(new OnKeyListener(mControl));
					}
					// Moves the editor-action listener by the same last-visible rule.
					mControl.updateListener();
				}
			}

		}
	}

	/**
	 * One shared instance that updateListener moves from field to field.
	 */
	TextView.OnEditorActionListener editorActionListener = new OnEditorActionListener(this);
	private TextView genderButton;
	private TextView sampleButton;
	private TextView transcriptionButton;
	private TextView imageButton;


	private ISpeak mSpeakListener = null;

	/**
	 * Always assigned from a boolean. showSayButton only stores the value, and updateSayButton
	 * applies it to the word field.
	 */
	private Boolean mShowSayButton;
	
	/**
	 * Always holds word, transcription and sample in that order. It is used for focus listeners,
	 * settings and recycle.
	 */
	private List<SyladexEditText> editTexts = new ArrayList<>();

	private OnUpdateListener mUpdateListener;

	/**
	 * Holds the result of the last duplicate check, made either on text change or when focus
	 * leaves the word field.
	 */
	private boolean mContainsDuplicate = false;

	/**
	 * gender, genderButton, imageButton, image, the hint and warning views, and the translations
	 * map are null-checked before use. word, transcription, sample and their two buttons are used
	 * without checks.
	 */
	public WordControl(IWordEdit wordEdit, WordEditSettings settings, 
			RelativeLayout layout,
			Language language, 
			LanguagePair languagePair, 
			SyladexEditText word, 
			boolean showSayButton, 
			Map<TranslatorType, TextView> translations, 
			TextView wordDuplicateHint,
			TextView cyrillicCharsWarning,
			final GenderView gender,
			SyladexEditText transcription,
			SyladexEditText sample,
			ImageViewElement image,
			TextView genderButton,
			TextView transcriptionButton,
			TextView sampleButton,
			TextView imageButton,
			IDuplicateCheckerListener duplicateCheckerListener,
			ISpeak speakListener) {
		mParent = wordEdit;
		mSettings = settings;
		this.layout = layout;
		mLanguage = language;
		mLanguagePair = languagePair;
		mUpdateListener = null;
		mShowSayButton = showSayButton;
		mSpeakListener = speakListener;
		editTexts.add(word);
		editTexts.add(transcription);
		editTexts.add(sample);
		// pass the language settings to the word field
		word.setLanguage(mLanguage);
		word.setLanguagePair(mLanguagePair);
		word.setHighlightingCirillicChars( mSettings.getWarningForCirillicCharsInLatinFields());
		if (mShowSayButton) {
			word.activateIcon(IconType.SAY);
			if (mSpeakListener != null) {
				// The lambda reads the word's text when the icon is pressed, so it speaks the
				// current contents in this control's language.
				word.setSpeakListener(() -> {
					mSpeakListener.onSpeak(word.getText().toString(), mLanguage);
				});
			}
		}
		else {
			word.disactivateIcon(IconType.SAY);
		}

		this.word = word;

		// Copies the entries into this control's own map. An empty map leaves mTranslations empty,
		// so no translate buttons are wired.
		if (!Utils.INSTANCE.isEmpty(translations)) {
			this.mTranslations.clear();
			this.mTranslations.putAll(translations);

		}
		
		mWordDuplicateHint = wordDuplicateHint;
		
		mTextViewCyrillicCharsWarning = cyrillicCharsWarning;
		
		this.gender = gender;
		this.transcription = transcription;
		this.sample= sample;

		this.imageElement = image;
		this.genderButton = genderButton;
		this.transcriptionButton = transcriptionButton;
		this.sampleButton = sampleButton;
		this.imageButton = imageButton;
		this.mDuplicateCheckerListener = duplicateCheckerListener;
		
		// Limits gender choices to the language's genders. The view starts hidden until a gender
		// is set or the gender button is tapped.
		if (gender != null) {
			gender.setValidGenders(this.mLanguage.getGenders());
			gender.setVisible(false);
		}

		// The word field starts with the editor-action listener, and updateListener moves it as
		// later fields appear.
		this.word.setOnEditorActionListener(this.editorActionListener);
		
		// The text listener is installed only when both the hint view and the warning view exist,
		// because its callbacks use both.
		if (wordDuplicateHint != null && cyrillicCharsWarning != null) {
			this.word.setEditTextListener(new EditTextListener() {

				@Override
				public void onIconPressed(CharSequence text) {
					EditTextListenerDefaults.onIconPressed(this, text);
				}

				@Override
				public void onDonePressed(CharSequence text) {
					EditTextListenerDefaults.onDonePressed(this, text);
				}

				@Override
				public void afterTextChanged(Editable text) {
					// When the word item has a record, the checker receives it before each
					// isDuplicate call.
					if (mDuplicateCheckerListener != null) {
						IRecord rec = null;
						if (getWordItem() != null && getWordItem().record != null)
							rec = getWordItem().record;

						if (rec != null)
							((DuplicateCheckerListener)mDuplicateCheckerListener).setRecord(rec);

						mContainsDuplicate = mDuplicateCheckerListener.isDuplicate(text.toString());
						if (!containsDuplicate()) {
							boolean needAnimate = (mContainsDuplicate && mWordDuplicateHint.getVisibility() != View.VISIBLE);
							if (needAnimate) {
								mWordDuplicateHint.setScaleX(0.1f);
								mWordDuplicateHint.setScaleY(0.1f);
							}



							mWordDuplicateHint.setVisibility(mContainsDuplicate ? View.VISIBLE : View.GONE);

							if (needAnimate) {
								mWordDuplicateHint.animate()
								.scaleX(1f)
								.scaleY(1f)
								.setInterpolator(new AccelerateDecelerateInterpolator())
								.setDuration(300)
								.start();
							}
						}						
					}
				}

				@Override
				public void bigChangesInvolved(CharSequence before, CharSequence after) {
					//do nothing
				}

				@Override
				public void duringTextChange(CharSequence charSequence) {
					//do nothing
				}

				@Override
				public void afterFocusLeaving(CharSequence text) {
					if (mDuplicateCheckerListener != null) {
						IRecord rec = null;
						if (getWordItem() != null && getWordItem().record != null)
							rec = getWordItem().record;

						if (rec != null)
							((DuplicateCheckerListener)mDuplicateCheckerListener).setRecord(rec);

						mContainsDuplicate = mDuplicateCheckerListener.isDuplicate(text.toString());
						// The hint is shrunk to 0.1 scale and then grown back to full size over
						// 300 ms only when it goes from hidden to shown. A hint that is already
						// visible just stays as it is.
						boolean needAnimate = (containsDuplicate() && WordControl.this.mWordDuplicateHint.getVisibility() != View.VISIBLE);
						if (needAnimate) {
							WordControl.this.mWordDuplicateHint.setScaleX(0.1f);
							WordControl.this.mWordDuplicateHint.setScaleY(0.1f);
						}



						WordControl.this.mWordDuplicateHint.setVisibility(containsDuplicate()? View.VISIBLE : View.GONE);

						if (needAnimate) {
							WordControl.this.mWordDuplicateHint.animate()
								.scaleX(1f)
								.scaleY(1f)
								.setInterpolator(new AccelerateDecelerateInterpolator())
								.setDuration(300)
								.start();
						}
					}				
				}

				@Override
				public void cyrillicChars(boolean hasCyrillicChars) {
					// The warning text is built only when the warning goes from hidden to shown.
					// The clickable span covers the whole string, including the trailing " ?", so
					// a tap anywhere opens the info dialog. LinkMovementMethod is what lets the
					// ClickableSpan receive taps.
					if (hasCyrillicChars && mTextViewCyrillicCharsWarning.getVisibility() == View.GONE) {
						mTextViewCyrillicCharsWarning.setScaleX(0.1f);
						mTextViewCyrillicCharsWarning.setScaleY(0.1f);

						String infoText = mParent.getLocalizer().d(R.string.dialog_editwords_cirillic_chars);

						SpannableString str = new SpannableString(infoText + " ?");
						ClickableSpan infoMethod = new ClickableSpan() {
							@Override
							public void onClick(View view) {
								new SyladexPopupDialog.Builder(mParent.getActivity())
								.content(mParent.getLocalizer().l(R.string.dialog_message_cyrillic_chars_info))
								.onPositive(result -> { })
								.show();								
							}
						};

						str.setSpan(infoMethod, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						str.setSpan(new ForegroundColorSpan(Utils.INSTANCE.getColor(mParent.getActivity(), R.attr.colorWarningText)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mTextViewCyrillicCharsWarning.setMovementMethod(LinkMovementMethod.getInstance());
						mTextViewCyrillicCharsWarning.setText(str);

						mTextViewCyrillicCharsWarning.setVisibility(View.VISIBLE);

						mTextViewCyrillicCharsWarning.animate()
							.scaleX(1f)
							.scaleY(1f)
							.setInterpolator(new AccelerateDecelerateInterpolator())
							.setDuration(300)
							.start();
					}
					else if (!hasCyrillicChars && mTextViewCyrillicCharsWarning.getVisibility() == View.VISIBLE) {
						// Hiding has no animation and happens only while the warning is visible.
						mTextViewCyrillicCharsWarning.setVisibility(View.GONE);
					}
				}
				
			});
		}		
		
		// Each field gets its own focus listener, so setImeOption acts on the field that gained
		// focus.
		for (SyladexEditText en : editTexts) {
			en.setOnFocusChangeListener(new OnFocusChangeListener(this, en));
		}

		if (!Utils.INSTANCE.isEmpty(this.mTranslations)) {
			for (Map.Entry<TranslatorType,TextView> entry : this.mTranslations.entrySet()) {
				entry.getValue().setOnClickListener(new ClickListener(this, AUX_ELEMENT.TRANSLATE, entry.getKey()));
			}



		}
		
		if (this.genderButton != null)
			this.genderButton.setOnClickListener(new ClickListener(this, AUX_ELEMENT.GENDER));
			
		// Unlike the gender and image buttons, these two buttons are not null-checked.
		this.transcriptionButton.setOnClickListener(new ClickListener(this, AUX_ELEMENT.TRANSCRIPTION));
		this.sampleButton.setOnClickListener(new ClickListener(this, AUX_ELEMENT.SAMPLE));

		// The close listener is attached only when imageButton exists, because closing shows that
		// button again.
		if (imageButton != null) {
			this.imageButton.setOnClickListener(new ClickListener(this, AUX_ELEMENT.IMAGE));
			this.imageElement.setOnCloseListener(new ClickListener(this, AUX_ELEMENT.IMAGE_CLOSE_BUTTON));
		}
		
		if (image != null)
			image.setWordControls(this);
		
		// Runs last, after all listeners are attached, so settings and field exclusion apply to
		// views that are fully set up.
		updateSettings();
	}

	/**
	 * Sets each non-null view to GONE when native fields are hidden and to VISIBLE otherwise. The
	 * starting VISIBLE value is replaced on every iteration.
	 */
	private void setVisibility(View... views) {
		if (views != null) {
			int visibility = View.VISIBLE;
			for (View v : views) {
				if (v != null) {
					visibility = (hideNativeFields() ? View.GONE : View.VISIBLE);
					v.setVisibility(visibility);
				}
			}
		}
	}
	
	/**
	 * True only when the language is known and LanguageHelper excludes native fields for it. A
	 * null language never hides them.
	 */
	private boolean hideNativeFields() {		
		return  (mLanguage != null && LanguageHelper.excludeNativeFields(mLanguage));
	}

	/**
	 * Does nothing when the fields are not excluded. Otherwise it hides the three buttons, but a
	 * gender view that already has checked genders is shown in place of its button.
	 */
	private void hideNativeLanguageFields() {			
		if (hideNativeFields()) {
			setVisibility(genderButton, transcriptionButton, sampleButton);
			if (gender != null) {
				// genders that are already set stay visible
				Set<Gender> genders = gender.getCheckedGenders();
				boolean hasGenders = !Utils.INSTANCE.isEmpty(genders);
				if (hasGenders) {
					gender.setVisible(true);
					genderButton.setVisibility(View.GONE);
				}
			}
		}
	}

	public boolean isNativeFieldHided() {
		return hideNativeFields();
	}

	public void callUpdateListener() {
		if (mUpdateListener != null)
			mUpdateListener.onUpdate();
	}


	/**
	 * Returns trimmed text, or an empty string for a missing field.
	 */
	private String getFieldText(SyladexEditText field) {
		String result = "";
		if (field != null)
			result = field.getText().toString().trim();

		return result;
	}

	/**
	 * Returns null when there is no gender view, which differs from an empty set of checked
	 * genders.
	 */
	public Set<Gender> getGenders() {
		Set<Gender> result = null;
		if (gender != null)
			result = gender.getCheckedGenders(); 

		return result;
	}


	public Bitmap getImage(boolean addToDatabase) {
		Bitmap result = null;
		if (imageElement != null)
			result = imageElement.getImage(addToDatabase);

		return result;
	}

	public ImageViewElement getImageElement() {
		return imageElement;
	}

	public Language getLanguage() {
		return mLanguage;
	}
	
	/**
	 * Delegates to the word item, which resolves the paired control. Returns null before
	 * setWordItem is called.
	 */
	public WordControl getPairedWordControl() {
		return mWordItem != null ? mWordItem.getPairedWordControls( WordControl.this) : null;
	}

	public String getSample() {
		return getFieldText(sample);
	}

	public String getTranscription() {
		return getFieldText(transcription);
	}

	public String getWord() {
		return getFieldText(word);
	}

	public WordItem getWordItem() {
		return mWordItem;
	}

	public boolean isImageWasUpdated() {
		boolean result = false;
		if (imageElement != null)
			result = imageElement.isUpdated();

		return result;
	}

	/**
	 * Joins every word of every translation group, in the result's order, into one comma-separated
	 * word, adding " (comment)" where a comment exists. It also collects distinct transcriptions
	 * and puts each group's examples on its own line. For example, words "a" with comment "x" and
	 * "b" with no comment give "a (x), b".
	 */
	public void parseTranslationResultAsDestLanguage(TranslationDialogResult result) {

		// Nothing changes unless the dialog returned OK with at least one translation.
		if (result.getResult() == DialogResultType.OK && !Utils.INSTANCE.isEmpty(result.getTranslations())) {
			StringBuilder pairWord = new StringBuilder();
			StringBuilder pairSample = new StringBuilder();
			StringBuilder pairTranscription = new StringBuilder();

			Set<Gender> genders = new HashSet<>();
			for (TranslatedWord key : result.getTranslationsOrder()){
				TranslationStruct list = result.getTranslations().get(key);					
				if (list != null) {
					if (!list.getWords().isEmpty()) {
						for (TranslationWord w : list.getWords()) {
							if (pairWord.length() > 0)
								pairWord.append(", ");

							if (w.gender != null && w.gender != Gender.NONE)
								genders.add(w.gender);

							pairWord.append(w.word);

							if (!Utils.INSTANCE.isEmptyString(w.comment))
								pairWord.append(String.format(" (%s)", w.comment));


							// A transcription is skipped when the joined text already contains it,
							// including when it is a substring of an earlier one.
							if (!Utils.INSTANCE.isEmptyString(w.transcription) && !pairTranscription.toString().contains(w.transcription)) {
								if (pairTranscription.length() > 0)
									pairTranscription.append(", ");

								pairTranscription.append(w.transcription);
							}
						}
					}

					if (!list.getExamples().isEmpty()) {
						if (pairSample.length() > 0)
							pairSample.append(System.getProperty("line.separator"));

						pairSample.append(list.buildExamples());
					}
				}
			}

			// One gender is kept only when all gendered words agree. Two different genders clear
			// the set, so setGenders then unchecks all genders.
			if (genders.size() > 1)
				genders.clear();

			setWord(pairWord.toString()); 
			setGenders(genders);

			setSample(pairSample.toString());
			setTranscription(pairTranscription.toString());   

			// Runs after the setters so that buttons the setters made visible are hidden again for
			// excluded languages.
			hideNativeLanguageFields();
		}				
	}

	public void parseTranslationResultAsSrcLanguage(TranslationDialogResult result) {
		parseTranslationResultAsSrcLanguage(result, false);
	}

	/**
	 * Only focus and editor-action listeners are detached. Key and click listeners stay attached.
	 */
	public void recycle() {
		if (imageElement != null)
			imageElement.recycle();
		
		for (SyladexEditText et : editTexts) {
			et.setOnFocusChangeListener(null);
			et.setOnEditorActionListener(null);
		}
		
		if (this.gender != null)
			this.gender.recycle();
	}

	/**
	 * Skipped entirely when native fields are hidden. An empty set still replaces the checked
	 * genders but leaves the view's visibility as it was.
	 */
	public void setGenders(final Set<Gender> genders) {
		if (gender != null && !hideNativeFields()) {
			gender.setCheckedGenders(genders);
			if (genders.size() > 0) {
				gender.setVisible(true);
				genderButton.setVisibility(View.GONE);
				updateWordWithGenderColor();
			}
		}				
	}

	/**
	 * Recolours only when exactly one gender is checked. Otherwise the word is set back to plain
	 * text, because toString drops any earlier colour spans.
	 */
	private void updateWordWithGenderColor() {		
		Set<Gender> genders = gender.getCheckedGenders();
		CharSequence sequence = word.getText().toString();
		if (!Utils.INSTANCE.isEmpty(genders) && genders.size() == 1)
			sequence = LanguageHelper.colorizedWordWithGenderColor(mParent.getActivity(), sequence.toString(), genders, false, PreferenceParams.getInstance().getParamBoolean(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR)); 

		word.setText(sequence);
	}

	/**
	 * The image button is hidden while an image is shown. clearUpdateIndex follows setImage, so an
	 * image loaded here starts from a cleared update state.
	 */
	public void setImage(final Bitmap image) {
		if (imageElement != null) {
			imageButton.setVisibility(image != null ? View.GONE : View.VISIBLE);
			imageElement.setImage(image, null);
			imageElement.clearUpdateIndex();			
		}
	}

	/**
	 * Both branches set TYPE_CLASS_TEXT. Only the IME action differs: NEXT when the settings ask
	 * enter to move to the next field, NONE otherwise.
	 */
	public void setImeOption(final SyladexEditText field) {	
		if (mSettings.getByEnterGoToNextField()) {
			field.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			field.setRawInputType(InputType.TYPE_CLASS_TEXT);
		}
		else {
			field.setImeOptions(EditorInfo.IME_ACTION_NONE);
			field.setRawInputType(InputType.TYPE_CLASS_TEXT);
		}
	}

	public void setOnKeyListener(View.OnKeyListener listener) {
		this.newWordListener = listener;
	}

	/**
	 * A non-empty sample reveals the field, hides its button and moves the key listener from word
	 * to sample. Empty or null text hides the field and shows its button. Excluded languages hide
	 * both. updateListener then moves the editor-action listener to the last visible field.
	 */
	public void setSample(final String sample) {
		if (!hideNativeFields()) {
			String sampleStr = sample != null ? sample : "";
			if (sampleStr.length() > 0) {
				this.sampleButton.setVisibility(View.GONE);
				this.sample.setVisibility(View.VISIBLE);
				this.sample.setText(sampleStr);
				this.sample.moveCursorToTheEnd();
				this.sample.setOnKeyListener(new OnKeyListener(this));
				this.word.setOnKeyListener(null);
			}
			else {
				this.sampleButton.setVisibility(View.VISIBLE);
				this.sample.setVisibility(View.GONE);
			}
		}
		else {
			this.sampleButton.setVisibility(View.GONE);
			this.sample.setVisibility(View.GONE);
		}
		updateListener();
	}
	
	public void clearImageUpdatedIndex() {
		if (imageElement != null) {
			imageElement.clearUpdateIndex();
		}
	}

	/**
	 * Same rules as setSample, applied to transcription. If sample is also visible, it keeps the
	 * editor-action listener, because updateListener checks sample first.
	 */
	public void setTranscription(final String transcription) {
		if (!hideNativeFields()) {
			String transtext = transcription != null ? transcription : "";
			if (transtext.length() > 0) {
				this.transcriptionButton.setVisibility(View.GONE);
				this.transcription.setVisibility(View.VISIBLE);
				this.transcription.setText(transtext);
				this.transcription.moveCursorToTheEnd();
				this.transcription.setOnKeyListener(new OnKeyListener(this));
				this.word.setOnKeyListener(null);				
			}
			else {
				this.transcriptionButton.setVisibility(View.VISIBLE);
				this.transcription.setVisibility(View.GONE);
			}
		}		
		else {
			this.transcriptionButton.setVisibility(View.GONE);
			this.transcription.setVisibility(View.GONE);
		}
		updateListener();
	}

	public void setUpdateListener(final OnUpdateListener listener) {
		mUpdateListener = listener;
	}

	/**
	 * Replaces the whole text, puts the cursor at the end, and refreshes which field holds the
	 * editor-action listener.
	 */
	public void setWord(final String word) {
		this.word.setText(word);
		this.word.moveCursorToTheEnd();
		updateListener();
	}

	public void setWordItem(WordItem wordItem) {
		mWordItem = wordItem;
	}

	public void showSayButton(boolean show) {
		mShowSayButton = show;
	}

	/**
	 * Checks sample, then transcription, then word, so exactly one field holds
	 * editorActionListener. For example, with transcription visible and sample gone, transcription
	 * gets it.
	 */
	private void updateListener() {
		this.sample.setOnEditorActionListener(null);
		this.transcription.setOnEditorActionListener(null);
		this.word.setOnEditorActionListener(null);
		if (this.sample.getVisibility() == View.VISIBLE) {
			this.sample.setOnEditorActionListener(editorActionListener);
		}
		else if (this.transcription.getVisibility() == View.VISIBLE) {
			this.transcription.setOnEditorActionListener(editorActionListener);
		}
		else {				
			this.word.setOnEditorActionListener(editorActionListener);
		}
	}


	/**
	 * Repeats the constructor's say-icon setup using the value stored by showSayButton.
	 */
	public void updateSayButton() {
		if (mShowSayButton) {
			word.activateIcon(IconType.SAY);
			if (mSpeakListener != null) {
				word.setSpeakListener(() -> {
					mSpeakListener.onSpeak(word.getText().toString(), mLanguage);
				});
			}
		}
		else {
			word.disactivateIcon(IconType.SAY);
		}

	}	
	
	/**
	 * Applies the IME and icon settings to all three fields. Only visible fields have their own
	 * text set again, with the cursor after the last character. Excluded native fields are then
	 * hidden.
	 */
	public void updateSettings() {
		for (SyladexEditText et: editTexts) {
			setImeOption(et);
			et.setIconsVisibility(mSettings.getShowCopyClearIcons());
			if (et.getVisibility() == View.VISIBLE) {
				et.setText(et.getText());
				et.setSelection(et.getText().length());
			}
		}
		hideNativeLanguageFields();
	}


	public boolean containsDuplicate() {
		return mContainsDuplicate;
	}

	public boolean containsImageElement(ImageViewElement image) {
		return imageElement == image;
	}

	/**
	 * Uses only the first translation's word and transcription. A gender is taken only when there
	 * is exactly one translation and its gender is not NONE. With addExamples, examples from every
	 * group are joined one per line into the sample, in the map's iteration order rather than the
	 * translation order.
	 */
	public void parseTranslationResultAsSrcLanguage(TranslationDialogResult result, boolean addExamples) {
		if (result.getResult() == DialogResultType.OK) {			
			if (!Utils.INSTANCE.isEmpty(result.getTranslations())) {			  
				TranslatedWord key = result.getTranslationsOrder().get(0);
				Set<Gender> genders = new HashSet<>();
				if (result.getTranslationsOrder().size() == 1) {
					Gender gender = result.getTranslationsOrder().get(0).gender; 
					if (gender != null && gender != Gender.NONE)
						genders.add(gender);
				}
				setWord(key.word); 
				setTranscription(key.transcription);

				if (!Utils.INSTANCE.isEmpty(genders))
					setGenders(genders);

				if (addExamples) {
					StringBuilder pairSample = new StringBuilder();

					for (TranslationStruct value : result.getTranslations().values()) {
						if (Utils.INSTANCE.isNotEmpty(value.getExamples())) {

							if (pairSample.length() > 0)
								pairSample.append(System.getProperty("line.separator"));

							pairSample.append(value.buildExamples());
						}

					}

					setSample(pairSample.toString());				
				}
				hideNativeLanguageFields();
			}
		}		
	}
}
