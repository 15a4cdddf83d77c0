/*
 * Shows one numbered translation entry as a custom LinearLayout: a wrapping row of selectable word
 * chips, an optional list of example lines, and a speak button or number label. The constructors
 * inflate the layout and find its child views, and build must then be called to set the language
 * pair, the set of supported TTS languages and the listener, and to create the chips. Each created
 * TextView is paired with a TextViewState in mTextViewTranslations. Click handlers find that pair
 * by reference, toggle its checked flag, restyle the view and notify the listener, and
 * getCheckedTranslations walks the same list to collect the selected words and examples.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog.layouts

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.syladex.fc.R
import com.syladex.fc.infrastructure.helpers.languages.GenderHelper
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.controls.views.CheckedTranslations
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.interfaces.TranslationLayoutListener
import com.syladex.fc.presentation.features.app.MainApplication

import com.syladex.core.languages.LanguageType as Language
import app.grammar.LanguagePair2 as LanguagePair
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import translation.Example
import translation.SubTranslation
import translation.WordTranslation
import app.util2.Localizer
import app.util2.*

class YandexTranslationLayout : LinearLayout {
    // Every constructor runs init, so the child views are looked up at construction and build only
    // fills them.
    constructor(context: Context) : super(context) {
        this.init(context)
    }

    // Pairs a created chip with its selection state. Lookups elsewhere compare the textView by
    // reference (===), not through the data class equals.
    data class TranslationSet(val textView: TextView, val textViewState: YandexTranslationLayout.TextViewState)
    // Holds either a word translation or an example, depending on which constructor ran, and
    // leaves the other null. So at most one of isWordTranslation and isExample is true.
    class TextViewState {
        fun isExample(): Boolean {
            return this.example != null
        }

        val isWordTranslation: Boolean
            get() = this.wordTranslation != null

        /**
         * Both call sites pass false, and only the click handlers flip it.
         */
        var checked = false

        var wordTranslation: WordTranslation? = null

        var example: Example? = null

        constructor(checked: Boolean, wordTranslation: WordTranslation?) {
            this.checked = checked
            this.wordTranslation = wordTranslation
        }

        constructor(checked: Boolean, example: Example?) {
            this.checked = checked
            this.example = example
        }
    }

    // Filled by build with a copy of the caller's set. The lookups below match entries by language
    // code.
    private var _supportedTtsLanguages: Set<Language> = emptySet()

    private var mLinearLayoutRoot: LinearLayout? = null

    private var mFlexBoxLayoutTranslations: FlexboxLayout? = null

    private var mLinearLayoutExamples: LinearLayout? = null

    private var mTextViewTranslation: TextView? = null

    private var mImageViewSay: ImageView? = null

    private var mTextViewNoTts: TextView? = null

    // Entries follow creation order: the main word, then each sub-translation word, then each
    // example. build clears the list before adding.
    private val mTextViewTranslations = ArrayList<TranslationSet>()

    private var mSubTranslation: SubTranslation? = null

    private var mLanguagePair: LanguagePair? = null

    private var mListener: TranslationLayoutListener? = null

    // The same instance is cleared and refilled on every getCheckedTranslations call, so an
    // earlier result changes when that method is called again.
    private val mCheckedTranslations: CheckedTranslations = CheckedTranslations()

    private fun getApplication(): MainApplication {
        return this.context.applicationContext as MainApplication
    }

    // Resolved through the application provider on each access. The application context must be a
    // MainApplication, or the cast throws.
    private val preferences: PreferenceParams
        private get() {
            return getApplication().provider.infrastructure.preferences.preferences
        }

    private val localizer: Localizer
        private get() {
            return getApplication().provider.infrastructure.cores.localizer
        }

    private val genderHelper: GenderHelper
        private get() {
            return getApplication().provider.infrastructure.helpers.genderHelper
        }

    // Throws if no language pair has been set. Inside this class it is only read after
    // updateSpeakIcon has checked the pair for null.
    private val language: Language
        private get() {
            return this.mLanguagePair!!.getLanguage(LanguageSide.SECOND)
        }

    // Read during build to decide whether example lines are created at all.
    private fun showExample(): Boolean {
        return this.preferences.getParamBoolean(
            PreferenceParams.Types.YANDEX_TRANSLATION_DIALOG_SHOW_EXAMPLES
        )
    }

    // Inflating with attachToRoot set to true makes the inflated views children of this layout, so
    // findViewById on this view can find them.
    private fun init(context: Context) {
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        inflater.inflate(R.layout.layout_yandex_translation_translation, this, true)
        this.mTextViewTranslation = findViewById<View>(
            R.id.textview_translation
        ) as TextView?
        this.mImageViewSay = findViewById<View>(
            R.id.imageview_say
        ) as ImageView?
        this.mTextViewNoTts = findViewById<View>(
            R.id.textview_no_tts
        ) as TextView?
        this.mFlexBoxLayoutTranslations = findViewById<View>(
            R.id.flexboxlayout_translations
        ) as FlexboxLayout?
        this.mLinearLayoutExamples = findViewById<View>(
            R.id.linearlayout_examples
        ) as LinearLayout?
        this.mLinearLayoutRoot = findViewById<View>(
            R.id.linearlayout_root
        ) as LinearLayout?
        if (this.mImageViewSay != null) {
            // The speak listener is attached only if the layout contains the image view.
            this.mImageViewSay!!.setOnClickListener { view: View -> onSpeakClick(view) }
        }
    }

    // Matches by code, so two Language values with the same code count as supported even if they
    // are different objects.
    private fun isLanguageSupported(language: Language): Boolean {
        var supported: Language? = null
        for (l: Language in this._supportedTtsLanguages) {
            if (l.code == language.code) {
                supported = l
                break
            }
        }
        return supported != null
    }

    // Applies the same code-matching check as isLanguageSupported to the second language of the
    // current pair.
    private val isLanguageTtsSupport: Boolean
        private get() {
            val language: Language = this.language
            var supported: Language? = null
            for (l: Language in this._supportedTtsLanguages) {
                if (l.code == language.code) {
                    supported = l
                    break
                }
            }
            return supported != null
        }

    // Speaks all word translations of this layout, joined by commas
    private fun onSpeakClick(v: View) {
        // For word chips "dog" and "hound" the text sent is "dog, hound". Example entries are
        // skipped, and nothing is sent when there are no words or no listener.
        val buffer: StringBuffer = StringBuffer()
        for (set: TranslationSet in mTextViewTranslations) {
            if (set.textViewState.isWordTranslation) {
                if (buffer.length > 0) buffer.append(", ")
                buffer.append(set.textViewState.wordTranslation?.word)
            }
        }
        if (buffer.length > 0 && this.mListener != null) {
            this.mListener!!.onSpeakButton(buffer.toString(), this.mLanguagePair!!.getLanguage(LanguageSide.SECOND))
        }
    }

    // Pieces are added in a fixed order: word, gender label, comment in parentheses, then an
    // optional comma. For word "Haus", gender label "n" and comment "building", with addComma set,
    // the result is "Haus n (building),".
    private fun buildWord(wordTranslation: WordTranslation, addComma: Boolean): CharSequence {
        var buffer: CharSequence = ""
        buffer = addWord(buffer, wordTranslation)
        buffer = addGender(buffer, wordTranslation)
        buffer = addComment(buffer, wordTranslation)
        if (addComma) buffer = addComma(buffer)
        return buffer
    }

    // Starts from an empty buffer, so a null example yields an empty text.
    private fun buildExample(example: Example?): CharSequence {
        var buffer: CharSequence = ""
        buffer = addExample(buffer, example)
        return buffer
    }

    // The comma is appended right after the previous text with no space and is colored like the
    // word text.
    private fun addComma(buffer: CharSequence): CharSequence {
        val wordBuffer: SpannableString = SpannableString(",")
        val textColor: Int = context.getThemeColor(R.attr.colorSecondaryText)
        wordBuffer.setSpan(ForegroundColorSpan(textColor), 0, 1, 0)
        return TextUtils.concat(buffer, wordBuffer)
    }

    private fun addWord(buffer: CharSequence, wordTranslation: WordTranslation): CharSequence {
        var buffer: CharSequence = buffer
        // An empty word adds nothing, so the gender label or comment can become the first piece.
        if (!wordTranslation.word.isEmptyString()) {
            val wordBuffer: SpannableString = SpannableString(wordTranslation.word)
            val textColor: Int = context.getThemeColor(R.attr.colorSecondaryText)
            wordBuffer.setSpan(ForegroundColorSpan(textColor), 0, wordBuffer.length, 0)
            wordBuffer.setSpan(StyleSpan(Typeface.NORMAL), 0, wordTranslation.word.length, 0)
            // A separating space is added only when something is already in the buffer, so the
            // text never starts with a space.
            buffer = if (buffer.length == 0) wordBuffer else TextUtils.concat(buffer, " ", wordBuffer)
        }
        return buffer
    }

    private fun addComment(buffer: CharSequence, wordTranslation: WordTranslation): CharSequence {
        var buffer: CharSequence = buffer
        if (!wordTranslation.comment.isEmptyString()) {
            // The comment is wrapped in parentheses and drawn slightly smaller (0.9), italic, in a
            // light sans-serif face and the disabled-text color, setting it apart from the word.
            val comment: SpannableString = SpannableString("(" + wordTranslation.comment + ")")
            val textColor: Int = context.getThemeColor(R.attr.colorDisabledText)
            comment.setSpan(RelativeSizeSpan(0.9f), 0, comment.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            comment.setSpan(StyleSpan(Typeface.ITALIC), 0, comment.length, 0)
            comment.setSpan(TypefaceSpan("sans-serif-light"), 0, comment.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            comment.setSpan(ForegroundColorSpan(textColor), 0, comment.length, 0)
            buffer = TextUtils.concat(buffer, " ", comment)
        }
        return buffer
    }

    private fun addGender(buffer: CharSequence, wordTranslation: WordTranslation): CharSequence {
        var buffer: CharSequence = buffer
        if (wordTranslation.gender != null) {
            // The gender's own abbreviation is the default label.
            var gender: String? = wordTranslation.gender!!.abbreviation
            val language = this.mLanguagePair!!.getLanguage(LanguageSide.SECOND)
            val genders = this.genderHelper.getGendersForLanguage(language)
            // Prefer the language-specific gender label when the helper knows one
            if (!genders.isEmptyMap()) gender = genders[wordTranslation.gender]
            if (!gender.isEmptyString()) {
                val genderBuffer: SpannableString = SpannableString(gender)
                // The color is optional, and without it the label stays italic in the inherited
                // text color.
                val genderColor: Int? = this.genderHelper.getGenderColor(wordTranslation.gender)
                genderBuffer.setSpan(StyleSpan(Typeface.ITALIC), 0, gender!!.length, 0)
                if (genderColor != null) genderBuffer.setSpan(ForegroundColorSpan(genderColor), 0, gender.length, 0)
                buffer = if (buffer.length == 0) genderBuffer else TextUtils.concat(buffer, " ", genderBuffer)
            }
        }
        return buffer
    }

    private fun addExample(buffer: CharSequence, example: Example?): CharSequence {
        var buffer: CharSequence = buffer
        if (example != null) {
            // Text and translation are joined as "text - translation", for example "big house -
            // großes Haus". The result is flattened to a plain String, so any spans in the parts
            // are dropped before the new spans are applied.
            val exampleBuffer: CharSequence = TextUtils.concat(example.text, " - ", example.translation)
            val exampleBufferSpan: SpannableString = SpannableString(exampleBuffer.toString())
            val textColor: Int = context.getThemeColor(R.attr.colorDisabledText)
            exampleBufferSpan.setSpan(StyleSpan(Typeface.NORMAL), 0, exampleBufferSpan.length, 0)
            exampleBufferSpan.setSpan(ForegroundColorSpan(textColor), 0, exampleBufferSpan.length, 0)
            buffer = if (buffer.length == 0) exampleBufferSpan else TextUtils.concat(buffer, " ", exampleBufferSpan)
        }
        return buffer
    }

    // Registers the chip as a word entry, unchecked, and routes its clicks to onTranslationClick.
    private fun rememberTranslationTextView(textView: TextView, translation: WordTranslation?) {
        this.mTextViewTranslations.add(
            YandexTranslationLayout.TranslationSet(
                textView, TextViewState(
                    false, translation
                )
            )
        )
        textView.setOnClickListener { view: View -> onTranslationClick(view) }
    }

    // Registers the line as an example entry, unchecked, and routes its clicks to onExampleClick.
    private fun rememberExampleTextView(textView: TextView, example: Example?) {
        this.mTextViewTranslations.add(
            YandexTranslationLayout.TranslationSet(
                textView, TextViewState(
                    false, example
                )
            )
        )
        textView.setOnClickListener { view: View -> onExampleClick(view) }
    }

    // Shared base for chips and example lines. TextView.textSize is taken in sp, so the dimension
    // value from getDimensionDp is applied as sp.
    private fun createTemplateTextView(context: Context, text: CharSequence?): TextView {
        val textView: TextView = TextView(context)
        val textLayoutParams: ViewGroup.LayoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        textView.layoutParams = textLayoutParams
        textView.text = text
        textView.textSize = getDimensionDp(context, R.dimen.textSizeForItem).toFloat()
        textView.setTextColor(context.getThemeColor(R.attr.colorSecondaryText))
        return textView
    }

    private fun createTextView(context: Context, text: CharSequence?): TextView {
        val textView: TextView = this.createTemplateTextView(context, text)
        // Gives each word chip 5dp of padding on every side.
        val padding: Int = 5.dpToPx
        textView.setPaddingRelative(padding, padding, padding, padding)
        return textView
    }

    private fun createExampleTextView(context: Context, text: CharSequence?): TextView {
        // Example lines reuse the template but switch to the sample text size, an italic face from
        // a localized family name, and tighter 1dp vertical padding.
        val textView: TextView = this.createTemplateTextView(context, text)
        textView.textSize = getDimensionDp(
            context, R.dimen.textSizeForSampleItem
        ).toFloat()
        textView.typeface = Typeface.create(this.localizer.getString(R.string.font_family_for_sample),
                Typeface.ITALIC)
        textView.setPaddingRelative(5.dpToPx, 1.dpToPx, 5.dpToPx, 1.dpToPx)
        return textView
    }

    // Finds the state by reference. A checked entry gets the selected drawable, an unchecked one
    // has its background removed, and a view that is not registered is left unchanged.
    private fun updateTranslationField(field: TextView) {
        var state: YandexTranslationLayout.TextViewState? = null
        for (set: TranslationSet in mTextViewTranslations) {
            if ((set.textView === field)) {
                state = set.textViewState
                break
            }
        }
        if (state != null) if (state.checked) field.background =
            context.getDrawable(R.drawable.translation_yandex_selected_style) else field.background = null
    }

    private fun setText(name: CharSequence?) {
        if (this.mTextViewTranslation != null) this.mTextViewTranslation!!.text = name
    }

    // The speak button is shown only when TTS supports the second language of the pair
    private fun updateSpeakIcon() {
        // The layout starts in the "no TTS" state, with the icon hidden and the number label
        // shown, and switches only when every check below passes.
        this.mImageViewSay!!.visibility = GONE
        this.mTextViewNoTts!!.visibility = VISIBLE
        // The icon is shown only if the pair is set, its second language is in the TTS set, the
        // user's native language is covered by the pair, and the pair's match for the native
        // language has the same code as the second language.
        if (this.mLanguagePair != null && this.isLanguageTtsSupport) {
            val mainLanguage: Language = this.preferences.nativeLanguage
            if (this.mLanguagePair!!.isCovered(mainLanguage)) {
                val targetLanguage: Language? = this.mLanguagePair!!.findMatch(mainLanguage)
                // targetLanguage is forced non-null here, so this branch relies on findMatch
                // returning a value whenever isCovered is true.
                if (this.mLanguagePair!!.getLanguage(
                        LanguageSide.SECOND
                    ).code == targetLanguage!!.code && this.isLanguageSupported(targetLanguage)
                ) {
                    this.mImageViewSay!!.visibility = VISIBLE
                    this.mTextViewNoTts!!.visibility = GONE
                }
            }
        }
    }

    // Must run once the views are inflated. It stores the pair, TTS languages and listener,
    // creates the chips and example lines, and updates the speak icon last because that step reads
    // the pair just stored.
    fun build(
        numberId: Int,
        wordTranslation: WordTranslation,
        subTranslation: SubTranslation?,
        supportedTtsLanguages: Set<Language>,
        languagePair: LanguagePair?,
        listener: TranslationLayoutListener
    ) {
        this._supportedTtsLanguages = supportedTtsLanguages.toSet()
        this.mLanguagePair = languagePair
        this.mSubTranslation = subTranslation
        this.mTextViewTranslations.clear()
        this.mListener = listener
        // The main word gets a trailing comma only if sub-translation words will follow it.
        val hasYandexWords: Boolean = (this.mSubTranslation != null) && !this.mSubTranslation!!.translations.isEmpty()
        var textView: TextView = this.createTextView(context, buildWord(wordTranslation, hasYandexWords))
        rememberTranslationTextView(textView, wordTranslation)
        this.mFlexBoxLayoutTranslations!!.addView(textView)
        var hasMoreItems: Boolean = false
        if (this.mSubTranslation != null) {
            val wordTranslationsSize: Int = this.mSubTranslation!!.translations.size
            for (i in 0 until wordTranslationsSize) {
                // A null entry in the translations list throws here.
                val itemWordTranslation: WordTranslation = this.mSubTranslation!!.translations[i]!!
                // Every sub-translation word except the last gets a comma. With three words,
                // indices 0 and 1 end in a comma and index 2 does not.
                val text: CharSequence = buildWord(itemWordTranslation, i < this.mSubTranslation!!.translations.size - 1)
                textView = this.createTextView(context, text)
                rememberTranslationTextView(textView, itemWordTranslation)
                this.mFlexBoxLayoutTranslations!!.addView(textView)
            }
            // Examples are shown only when the preference is on and the list is not empty, and in
            // that case hasMoreItems becomes true.
            if (this.showExample() && this.mSubTranslation!!.examples.isNotEmptyCollection()) {
                hasMoreItems = this.mSubTranslation!!.examples.isNotEmpty()
                for (example in this.mSubTranslation!!.examples) {
                    textView = this.createExampleTextView(context, this.buildExample(example!!))
                    rememberExampleTextView(textView, example)
                    this.mLinearLayoutExamples!!.addView(textView)
                }
            }
        }
        // With no example lines below the chips, the root's bottom padding is set to zero and its
        // other paddings are kept.
        if (!hasMoreItems) this.mLinearLayoutRoot!!.setPaddingRelative(
            this.mLinearLayoutRoot!!.paddingStart, this.mLinearLayoutRoot!!.paddingTop,
            this.mLinearLayoutRoot!!.paddingEnd, 0
        )
        // The entry number is shown in the label that stands in for the speak icon when TTS is
        // unavailable.
        this.mTextViewNoTts!!.text = numberId.toString()
        this.mLinearLayoutRoot!!.invalidate()
        this.mFlexBoxLayoutTranslations!!.invalidate()
        this.mLinearLayoutExamples!!.invalidate()
        this.updateSpeakIcon()
    }

    // Collects the checked entries in list order, putting words into translations and examples
    // into examples. Entries that are not checked are skipped.
    fun getCheckedTranslations(): CheckedTranslations {
        this.mCheckedTranslations.clear()
        var checkedTranslation: TextViewState
        for (set: YandexTranslationLayout.TranslationSet in this.mTextViewTranslations) {
            checkedTranslation = set.textViewState
            if (checkedTranslation.checked) {
                if (checkedTranslation.isWordTranslation) this.mCheckedTranslations.translations.add(
                    checkedTranslation.wordTranslation
                )
                if (checkedTranslation.isExample()) this.mCheckedTranslations.examples.add(checkedTranslation.example)
            }
        }
        return this.mCheckedTranslations
    }

    // Toggles the clicked chip's state, restyles its background to match, then notifies the
    // listener so it can read getCheckedTranslations.
    private fun onTranslationClick(v: View) {
        val textView: TextView = v as TextView
        var state: YandexTranslationLayout.TextViewState? = null
        for (set: YandexTranslationLayout.TranslationSet in this.mTextViewTranslations) {
            if ((set.textView === textView)) {
                state = set.textViewState
                break
            }
        }
        if (state != null) {
            state.checked = !state.checked
            this.updateTranslationField(textView)
            if (this.mListener != null) this.mListener!!.onCheckedTranslation()
        }
    }

    // Uses the same lookup, toggle, restyle and notify steps as onTranslationClick, but for
    // example lines.
    private fun onExampleClick(v: View) {
        val textView: TextView = v as TextView
        var state: YandexTranslationLayout.TextViewState? = null
        for (set: YandexTranslationLayout.TranslationSet in this.mTextViewTranslations) {
            if ((set.textView === textView)) {
                state = set.textViewState
                break
            }
        }
        if (state != null) {
            state.checked = !state.checked
            this.updateTranslationField(textView)
            if (this.mListener != null) this.mListener!!.onCheckedTranslation()
        }
    }

    // Called when the view is inflated with a style attribute. It also runs init, as the other
    // constructors do.
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        this.init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.init(context)
    }
}
