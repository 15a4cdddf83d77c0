/*
 * Shows one dictionary entry as a custom LinearLayout built from a fixed inflated layout: a main
 * word translation and any synonyms become tappable styled labels in a flexbox, and examples
 * become italic rows below them. build() must run after construction. It resets the list of
 * remembered views, creates each TextView with a spanned label and registers it with a
 * TextViewState. A tap flips that state, repaints the background and notifies the listener, and
 * checkedTranslations reads the flags back. The speak button joins the word translations for the
 * listener and is shown only when the TTS checks in updateSpeakIcon pass.
 */
package com.syladex.fc.editing_dialog.auxiliary.layouts

import I2.Example
import I2.SubTranslation
import I2.WordTranslation

import U2.ResourceProvider
import U2.UiUtils

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.syladex.fc.R
import com.syladex.fc.controls.traslation.CheckedTranslations
import com.syladex.fc.editing_dialog.auxiliary.interfaces.TranslationLayoutListener
import com.syladex.fc.helpers.GenderHelper
import com.syladex.fc.preferences.PreferenceParams

import z2.Language
import z2.LanguagePair
import z2.LanguageSide

class YandexTranslationLayout : LinearLayout {

    /**
     * Per-view selection flag plus the item the view stands for. The primary constructor leaves
     * example null and the secondary one leaves wordTranslation null, so each state built in this
     * class describes only one kind of item.
     */
    class TextViewState(var checked : Boolean,
                        var wordTranslation: WordTranslation?) {
        var example : Example? = null

        /**
         * Delegates with a null word translation, then stores the example, so isExample() is true
         * and isWordTranslation() is false.
         */
        constructor(checked: Boolean, example: Example?) : this(checked = checked, wordTranslation = null as WordTranslation?) {
            this.example = example
        }

        fun isExample() : Boolean {
            return example != null
        }

        fun isWordTranslation() : Boolean {
            return wordTranslation != null
        }
    }

    /**
     * Links a created view to its state; every lookup in this class finds an entry by comparing
     * the view against textView.
     */
    private data class TranslationSet( val textView: TextView,
                                  val textViewState: TextViewState )

    private var mTextViewTranslation : TextView? = null;
    private var mImageViewSay : ImageView? = null;
    private var mTextViewNoTts : TextView? = null;
    private var mFlexBoxLayoutTranslations : FlexboxLayout? = null;
    private var mLinearLayoutExamples : LinearLayout? = null
    private var mLinearLayoutRoot : LinearLayout? = null

    private var mSubTranslation: SubTranslation? = null;
    private var mLanguagePair : LanguagePair? = null
    private var _supportedTtsLanguages : Set<Language> = setOf()
    /**
     * Views registered by build, in creation order: main word, then synonyms, then examples. This
     * order decides the order of spoken words and of checked results.
     */
    private val mTextViewTranslations = ArrayList<TranslationSet>()

    /**
     * Second side of the current pair; the !! throws if it is read before build has stored a
     * non-null pair.
     */
    private val language : Language
        get() {
            return mLanguagePair!!.getLanguage(LanguageSide.SECOND)
        }

    private var mListener : TranslationLayoutListener? = null
    /**
     * One reused result object that the checkedTranslations getter empties and refills on every
     * read.
     */
    private val mCheckedTranslations = CheckedTranslations()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this one, so the
     * findViewById calls below can find them. Later code dereferences these fields with !!, so a
     * missing id only fails when build runs.
     */
    private fun init(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.layout_yandex_translation_translation, this, true);

        mTextViewTranslation = findViewById(R.id.textview_translation);
        mImageViewSay = findViewById(R.id.imageview_say);
        mTextViewNoTts = findViewById(R.id.textview_no_tts);
        mFlexBoxLayoutTranslations = findViewById(R.id.flexboxlayout_translations);
        mLinearLayoutExamples = findViewById(R.id.linearlayout_examples)
        mLinearLayoutRoot = findViewById(R.id.linearlayout_root);

        // speaks all word translations joined by commas
        mImageViewSay?.setOnClickListener { view ->
            val buffer = StringBuffer()
            // Only word-translation entries count; examples are skipped. For a main word "a" with
            // synonyms "b" and "c", the spoken text is "a, b, c".
            mTextViewTranslations.forEach { translationSet ->
                if (translationSet.textViewState.isWordTranslation()) {
                    if (buffer.isNotEmpty()) {
                        buffer.append(", ")
                    }
                    val wt = translationSet.textViewState.wordTranslation
                    buffer.append(wt?.word)
                }
            }
            // If there are no word translations, nothing is sent to the listener.
            if (buffer.isNotEmpty()) {
                mListener?.onSpeakButton(
                    buffer.toString(),
                    mLanguagePair!!.getLanguage(LanguageSide.SECOND)
                )
            }
        }
    }

    /**
     * Registers an example view as unchecked. The click handler looks the state up by view, flips
     * checked, repaints the background and then calls the listener, which gets no arguments and
     * can read checkedTranslations.
     */
    private fun rememberExampleTextView( textView: TextView, example: Example ) {
        mTextViewTranslations.add( TranslationSet(textView,
            YandexTranslationLayout.TextViewState( false, example ) ) )
        textView.setOnClickListener { view ->
            (view as TextView).run {
                // The state is found through the shared list rather than captured, so after a
                // later build clears the list, taps on views from the earlier build find nothing
                // and change nothing.
                val us = mTextViewTranslations.firstOrNull { o ->
                    textView == o.textView
                }
                us?.textViewState?.run {
                    checked = !checked
                    updateTranslationField(view)
                    mListener?.onCheckedTranslation()
                }
            }
        }
    }

    /**
     * Same registration and toggle flow as for examples, but the state carries the word
     * translation, so it appears in checkedTranslations.translations.
     */
    private fun rememberTranslationTextView( textView: TextView, wordTranslation: WordTranslation ) {
        mTextViewTranslations.add( TranslationSet(textView,
            YandexTranslationLayout.TextViewState( false, wordTranslation ) ) )
        textView.setOnClickListener { view ->
            (view as TextView).run {
                val us = mTextViewTranslations.firstOrNull { o ->
                    textView == o.textView
                }
                us?.textViewState?.run {
                    checked = !checked
                    updateTranslationField(view)
                    mListener?.onCheckedTranslation()
                }
            }
        }
    }

    private fun setText(name: CharSequence) {
        mTextViewTranslation?.run {
            text = name
        }
    }

    /**
     * TextUtils.concat keeps the spans of both parts, so the styling of the word, gender and
     * comment survives when the comma, in the secondary text colour, is added.
     */
    private fun addComma( buffer: CharSequence ): CharSequence {
        var result = buffer;

        val c = ","
        val comment = SpannableString( c )
        val color = UiUtils.getColorFromAttr(context, R.attr.colorSecondaryText)
        comment.setSpan( ForegroundColorSpan( color ), 0, c.length, 0)
        result = TextUtils.concat( buffer, comment );

        return result;
    }

    /**
     * Added only for a non-empty comment. It is wrapped in parentheses, shrunk to 90 percent, set
     * in italic light sans-serif with the disabled colour, and joined with a space, for example
     * "word" becomes "word (note)".
     */
    private fun addComment( buffer: CharSequence, wordTranslation: WordTranslation ): CharSequence {
        var result = buffer;

        if ( !UiUtils.isEmpty(wordTranslation.comment) ) {
            val c = "(" + wordTranslation.comment + ")"
            val comment = SpannableString( c )
            val color = UiUtils.getColorFromAttr(context, R.attr.colorDisabledText)
            comment.setSpan( RelativeSizeSpan(0.9f), 0, c.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            comment.setSpan( StyleSpan(Typeface.ITALIC), 0, c.length, 0);
            comment.setSpan( TypefaceSpan("sans-serif-light"), 0, c.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            comment.setSpan( ForegroundColorSpan( color ), 0, c.length, 0)
            result = TextUtils.concat( buffer, " ", comment );
        }

        return result;
    }

    /**
     * The default label is the gender's display name. If the gender map for the second language is
     * non-empty, the map's entry replaces it, and an empty or missing entry means no label is
     * added. Colour is applied only when the helper returns one.
     */
    private fun addGender( buffer: CharSequence, wordTranslation: WordTranslation ): CharSequence {
        var result = buffer;
        wordTranslation.gender?.let {
            var gender : String? = it.getDisplayName()
            val genderForLanguages = GenderHelper.getGendersForLanguage(mLanguagePair!!.getLanguage(LanguageSide.SECOND))
            // a language-specific gender label replaces the default one
            if ( !UiUtils.isEmpty( genderForLanguages ) ) {
                gender = genderForLanguages[ it ]
            }
            if ( !UiUtils.isEmpty(gender) ) {
                val g = gender!!;
                val comment = SpannableString( g )
                val color = GenderHelper.getGenderColor( context, wordTranslation.gender )
                comment.setSpan( StyleSpan(Typeface.ITALIC), 0, g.length, 0);
                if ( color != null ) {
                    comment.setSpan(ForegroundColorSpan( color ), 0, g.length, 0)
                }
                // With an empty buffer the label is returned alone, so no leading space is added.
                if ( buffer.isEmpty() ) {
                    return comment
                }
                result = TextUtils.concat( buffer, " ", comment);
            }
        }

        return result;
    }

    /**
     * Returns the buffer unchanged when the word is empty; otherwise adds the word in the
     * secondary text colour, with a space only if the buffer already has text.
     */
    private fun addWord( buffer: CharSequence, wordTranslation: WordTranslation ): CharSequence {
        var result = buffer;

        if ( !UiUtils.isEmpty(wordTranslation.word) ) {
            val word = SpannableString(wordTranslation.word)
            val color = UiUtils.getColorFromAttr(context, R.attr.colorSecondaryText)
            word.setSpan(ForegroundColorSpan(color), 0, word.length, 0)
            word.setSpan(StyleSpan(Typeface.NORMAL), 0, wordTranslation.word.length, 0)
            if ( buffer.isEmpty() ) {
                return word
            }
            result = TextUtils.concat(buffer, " ", word);
        }

        return result;
    }

    /**
     * Produces "text - translation". toString() flattens the joined text, so any spans already on
     * the parts are dropped before one colour is applied to the whole line.
     */
    private fun addExample( buffer: CharSequence, example: Example? ): CharSequence {
        var result = buffer

        example?.let {
            val src = TextUtils.concat( it.text, " - ", it.translation )
            val txt = SpannableString(src.toString())
            val color = UiUtils.getColorFromAttr(context, R.attr.colorDisabledText)
            txt.setSpan(StyleSpan(Typeface.NORMAL), 0, txt.length, 0)
            txt.setSpan(ForegroundColorSpan(color), 0, txt.length, 0)
            if ( buffer.isEmpty() ) {
                return txt
            }
            result = TextUtils.concat(buffer, " ", txt);
        }

        return result
    }

    /**
     * Fixed order: word, gender, comment, then the optional trailing comma, for example "word
     * gender (comment),". Any piece that is empty is left out.
     */
    private fun buildWord( wordTranslation: WordTranslation, comma : Boolean ): CharSequence {
        var result : CharSequence = ""
        result = addWord( result, wordTranslation )
        result = addGender( result, wordTranslation )
        result = addComment( result, wordTranslation )
        if ( comma ) {
            result = addComma(result)
        }
        return result
    }

    private fun buildExample( example: Example ): CharSequence {
        var result : CharSequence = ""
        result = addExample( result, example )
        return result
    }

    /**
     * Matches by language id rather than by object equality, so a different Language instance with
     * the same id still counts.
     */
    private fun isLanguageTtsSupport(): Boolean {
        val language = language
        val us = _supportedTtsLanguages.firstOrNull { l ->
            l.id == language.id
        }
        return (us != null)
    }

    /**
     * Same id match as above, but for an arbitrary language; the !! throws if it is given null.
     */
    private fun isLanguageSupported(language: Language?): Boolean {
        val us = _supportedTtsLanguages.firstOrNull { l ->
            l.id == language!!.id
        }
        return (us != null)
    }

    /**
     * Starts from hidden icon and visible number label. The icon is shown only if a pair is set,
     * the second language is in the TTS set, the native language from preferences is in the pair,
     * and the pair's other language is its second side. For example, with a native first side and
     * a supported second side the icon appears; if the native language is the second side it stays
     * hidden.
     */
    private fun updateSpeakIcon() {
        mImageViewSay!!.visibility = GONE
        mTextViewNoTts!!.visibility = VISIBLE
        if ( mLanguagePair != null ) {
            if (isLanguageTtsSupport()) {
                val native = PreferenceParams.getInstance().nativeLanguage
                if (mLanguagePair!!.containsLanguage(native)) {
                    val other = mLanguagePair!!.getOtherLanguage(native)
                    // other!! relies on the pair containing the native language, checked just
                    // above.
                    val side = mLanguagePair!!.getLanguage(LanguageSide.SECOND).id == other!!.id
                    if (side && isLanguageSupported(other)) {
                        mImageViewSay!!.visibility = VISIBLE
                        mTextViewNoTts!!.visibility = GONE
                    }
                }
            }
        }
    }

    /**
     * Checked views get the selected drawable as background; unchecked ones get none. A view not
     * in the list is left as it is.
     */
    private fun updateTranslationField( field : TextView ) {
        val us = mTextViewTranslations.firstOrNull { o ->
            field == o.textView
        }
        us?.textViewState?.run {
            if ( us.textViewState.checked ) {
                field.background = context.getDrawable(R.drawable.translation_yandex_selected_style);
            } else {
                field.background = null
            }
        }
    }

    /**
     * Read from preferences on every build, so a changed setting applies at the next build.
     */
    private fun showExample(): Boolean =
        PreferenceParams.getInstance().getParamBoolean( PreferenceParams.Types.YANDEX_TRANSLATION_DIALOG_SHOW_EXAMPLES )

    /**
     * Stores the inputs and clears the old registrations, then adds the main word, the synonyms
     * and, if enabled, the examples. It then adjusts padding, sets the number label and updates
     * the speak icon last, after the pair and TTS set are in place.
     */
    fun build(
        numberId: Int, wordTranslation: WordTranslation,
        subTranslation: SubTranslation?, supportedTtsLanguages: Set<Language>,
        languagePair: LanguagePair?,
        listener: TranslationLayoutListener
    ) {
        // A copy is kept, so later changes to the caller's set do not affect this view.
        _supportedTtsLanguages = supportedTtsLanguages.toSet();
        mLanguagePair = languagePair;
        mSubTranslation = subTranslation;
        mTextViewTranslations.clear()
        mListener = listener
        var hasExamples = false
        // The main word gets a trailing comma only when synonyms follow it.
        val hasSynonyms = mSubTranslation?.synonyms.isNullOrEmpty().not()

        val view1 = createTextView( context, buildWord( wordTranslation, hasSynonyms ) )
        rememberTranslationTextView( view1, wordTranslation )
        mFlexBoxLayoutTranslations!!.addView( view1 )

        mSubTranslation?.let {
            // Every synonym except the last gets a comma: with three synonyms, indexes 0 and 1 get
            // one and index 2 does not.
            it.synonyms.forEachIndexed { i, subWord ->
                val view = createTextView( context, buildWord( subWord,
                   i < mSubTranslation!!.synonyms.size - 1 ) )
                rememberTranslationTextView( view, subWord )
                mFlexBoxLayoutTranslations!!.addView( view )
            }
            if ( showExample() ) {
                if (UiUtils.isNotEmpty(mSubTranslation!!.examples)) {
                    // hasExamples becomes true only when examples are enabled and the list is
                    // non-empty.
                    hasExamples = mSubTranslation!!.examples.isNotEmpty()
                    mSubTranslation!!.examples.forEach { example ->
                        val ev = createExampleTextView( context, buildExample(example) )
                        rememberExampleTextView( ev, example )
                        mLinearLayoutExamples!!.addView( ev )
                    }
                }
            }
        }

        // Without example rows, the root's bottom padding is set to zero while its other padding
        // stays the same.
        if ( !hasExamples ) {
            mLinearLayoutRoot!!.setPaddingRelative(
                mLinearLayoutRoot!!.paddingStart, mLinearLayoutRoot!!.paddingTop,
                mLinearLayoutRoot!!.paddingEnd, 0
            )
        }

        // The entry number is shown in the no-TTS text view, which is visible only while the speak
        // icon is hidden.
        mTextViewNoTts!!.text = numberId.toString()
        mLinearLayoutRoot!!.invalidate()
        mFlexBoxLayoutTranslations!!.invalidate()
        mLinearLayoutExamples!!.invalidate()
        updateSpeakIcon()
    }

    /**
     * Shared base for both row kinds: wrap-content size, the item text size and the secondary text
     * colour. Callers then change size, font and padding.
     */
    private fun createTemplateTextView( context: Context, text: CharSequence ): TextView {
        val view1 = TextView(context)
        val layoutParams = ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT )
        view1.layoutParams = layoutParams
        view1.text = text
        view1.textSize = UiUtils.getDimensionInSp(context, R.dimen.textSizeForItem)
        view1.setTextColor(UiUtils.getColorFromAttr(context, R.attr.colorSecondaryText))
        return view1
    }

    /**
     * Example rows use the smaller sample size, an italic font family taken from a string
     * resource, and 5dp horizontal and 1dp vertical padding.
     */
    private fun createExampleTextView( context: Context, text: CharSequence ): TextView {
        val view1 = createTemplateTextView( context, text )
        view1.textSize = UiUtils.getDimensionInSp(context, R.dimen.textSizeForSampleItem)
        view1.typeface = Typeface.create(
            ResourceProvider.getInstance().getString(R.string.font_family_for_sample ),
            Typeface.ITALIC
        )
        view1.setPaddingRelative(UiUtils.dpToPx(5), UiUtils.dpToPx(1),
            UiUtils.dpToPx(5), UiUtils.dpToPx(1))
        return view1
    }


    /**
     * Translation labels get 5dp padding on all sides, which gives the selected background room
     * around the text.
     */
    private fun createTextView( context: Context, text: CharSequence ): TextView {
        val view1 = createTemplateTextView( context, text )
        view1.setPaddingRelative(UiUtils.dpToPx(5), UiUtils.dpToPx(5),
            UiUtils.dpToPx(5), UiUtils.dpToPx(5))
        return view1
    }

    /**
     * Rebuilt on each read from the current toggle states in list order. The same object is
     * cleared and refilled, so a reference from an earlier read changes when the property is read
     * again.
     */
    val checkedTranslations : CheckedTranslations
        get() {
            mCheckedTranslations.clear()
            mTextViewTranslations.forEach { o ->
                o.textViewState.run {
                    if ( checked ) {
                        if ( isWordTranslation() ) {
                            mCheckedTranslations.translations.add(wordTranslation!!)
                        }
                        if ( isExample() ) {
                            mCheckedTranslations.examples.add(example!!)
                        }
                    }
                }
            }
            return mCheckedTranslations
        }
}
