/*
 * Feeds a ViewPager with review cards, each page showing a word and its translation in two
 * ChangeTextSizeTextView controls. Callers fill the content list with addItem and optionally
 * addTerminatorItem. instantiateItem inflates a page, tags it with its position and records it in
 * _views, so that updateItem, updateItems and destroyItem can reach the pages that currently
 * exist. Binding a page swaps the word and translation roles when the presenter asks for reverted
 * cards, decides which edit, say and forget buttons appear, and fills in text, gender, sample,
 * image and field layout.
 */
package com.syladex.fc.presentation.features.games.learn.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import com.syladex.fc.R
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.features.games.learn.auxiliary.OnSimpleClickListener
import com.syladex.fc.presentation.features.games.learn.controls.textview.ChangeTextSizeTextView
import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonPressed
import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonSayPressed
import com.syladex.fc.presentation.features.games.learn.interfaces.IGameActivity
import com.syladex.fc.presentation.features.games.learn.interfaces.IGamePresenter
import com.syladex.fc.presentation.features.games.learn.interfaces.IGameView
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.core.languages.LanguageType as Language
import app.util2.*

class ReviewItPagerAdapter(
    private val parentActivity: IGameActivity,
    private val parentView: IGameView,
    private val parentPresenter: IGamePresenter,
    private val editButtonListener: IButtonPressed?,
    private val sayButtonListener: IButtonSayPressed?,
    private val forgetButtonListener: IButtonPressed?,
    private val onSimpleClickListener: OnSimpleClickListener?,
    private val showEditButton: Boolean,
    private val showSayButton: Boolean,
    private val showForgetButton: Boolean,
) : PagerAdapter() {
    // Assigned in init from parentActivity.activity; used for inflation and to reach
    // MainApplication through its application context.
    private val _context: AppCompatActivity
    // Live page views keyed by pager position: entries are added in instantiateItem and removed in
    // destroyItem, so updateItems refreshes only pages the pager currently holds.
    private val _views: MutableMap<Int, View> = HashMap()
    // Page content in pager order; the list index equals the page position, and its size is
    // getCount.
    private val _content: MutableList<Item> = ArrayList()

    // Re-read from preferences on every access, so each rebind follows the current colorize
    // setting.
    private val colorizedWordInGenderColour: Boolean
        get() = preferences.getParamBoolean(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR)
    private fun getFontSize(language: Language): Int{
        return parentPresenter.getFontModifier(language)
    }

    // The translation say button shows whenever either card language is speakable. Otherwise, when
    // one side uses the native language, it shows only if that side is the word and canSpeakOnWord
    // accepts the translation. With no native side it stays hidden.
    private fun showTranslationSayButton(data: DataItem): Boolean {
        val cardWord = data.word
        val cardTranslate = data.translation
        val wordLang = cardWord.language as Language
        val translateLang = cardTranslate.language as Language
        val nativeLang = preferences.nativeLanguage as Language
        val isSpeakable = wordLang.isSpeakable || translateLang.isSpeakable
        val eqWithWordLang = wordLang.code == nativeLang.code
        val eqWithTranslateLang = translateLang.code == nativeLang.code
        return if (isSpeakable) {
            true
        } else if (eqWithWordLang || eqWithTranslateLang) {
            eqWithWordLang && parentActivity.speakable.canSpeakOnWord(cardTranslate)
        } else {
            false
        }
    }

    // The word side follows the same checks, except that with no native side it still asks
    // canSpeakOnWord about the word. Example: neither language is speakable and the native
    // language equals the translation's; eqWithTranslateLang is true, so this returns
    // canSpeakOnWord(word), while showTranslationSayButton returns false for the same card.
    private fun showWordSayButton(data: DataItem): Boolean {
        val cardWord = data.word
        val cardTranslate = data.translation
        val wordLang = cardWord.language as Language
        val translateLang = cardTranslate.language as Language
        val nativeLang = preferences.nativeLanguage as Language
        val isSpeakable = wordLang.isSpeakable || translateLang.isSpeakable
        val eqWithWordLang = wordLang.code == nativeLang.code
        val eqWithTranslateLang = translateLang.code == nativeLang.code
        return if (isSpeakable) {
            true
        } else if (eqWithWordLang || eqWithTranslateLang) {
            eqWithTranslateLang && parentActivity.speakable.canSpeakOnWord(cardWord)
        } else {
            parentActivity.speakable.canSpeakOnWord(cardWord)
        }
    }

    // Both simple-click handlers forward to the same optional listener; when it is null a click
    // does nothing.
    private fun fireSimpleClickFromWord() {
        if (onSimpleClickListener != null) {
            onSimpleClickListener.onClick()
        }
    }

    private fun fireSimpleClickFromTranslation() {
        if (onSimpleClickListener != null) {
            onSimpleClickListener.onClick()
        }
    }

    private fun updateTranslation(textViewTranslation: ChangeTextSizeTextView, item: DataItem) {
        val language = item.translation.language
        // The language is looked up again by its code, and the Language.getById result is what
        // getFontSize receives.
        val transLang = Language.getById((language as Language).code)
        val fontModifier = getFontSize(transLang)
        textViewTranslation.changeFontSize(fontModifier)
        // Computed once and passed both to the word colorizing and to the gender label, so the two
        // agree on whether gender is shown.
        val excludeGenderFromShowing = languageHelper.excludeGenderFromShowing(language)
        textViewTranslation.setWord(
            languageHelper.colorizedWordWithGenderColor(
                item.translation.word,
                item.translation.genders,
                excludeGenderFromShowing,
                colorizedWordInGenderColour
            )
        )
        textViewTranslation.setTag(item.translation.id)
        // A null transcription or sample is passed on as an empty string.
        textViewTranslation.setTransc(item.translation.transcription.nullToEmpty())
        textViewTranslation.setSample(item.translation.sample.nullToEmpty(), item.translation.language)
        // The gender label is set only when the word has genders; otherwise setGender is not
        // called at all.
        if (item.translation.genders.isNotEmptyCollection()) {
            textViewTranslation.setGender(
                languageHelper.convertGendersIntoString(item.translation.genders, language, excludeGenderFromShowing, colorizedWordInGenderColour).nullToEmptyCharSequence()
            )
        }
    }

    // Binds the word side the same way updateTranslation binds its side, but without the sample,
    // which updateItem sets separately.
    private fun updateWord(textViewWord: ChangeTextSizeTextView, item: DataItem) {
        val language = item.word.language
        val wordLang = Language.getById((language as Language).code)
        val fontModifier = getFontSize(wordLang)
        textViewWord.changeFontSize(fontModifier)
        val excludeGenderFromShowing = languageHelper.excludeGenderFromShowing(language)
        textViewWord.setWord(
            languageHelper.colorizedWordWithGenderColor(
                item.word.word,
                item.word.genders,
                excludeGenderFromShowing,
                colorizedWordInGenderColour
            )
        )
        textViewWord.setTag(item.word.id)
        textViewWord.setTransc(item.word.transcription.nullToEmpty())
        if (item.word.genders.isNotEmptyCollection()) {
            textViewWord.setGender(
                languageHelper.convertGendersIntoString(item.word.genders, language, excludeGenderFromShowing, colorizedWordInGenderColour).nullToEmptyCharSequence()
            )
        }
    }

    // Application, language helper and preferences are resolved through the activity's application
    // context on each access, not cached.
    private val application: MainApplication
        get() = _context.applicationContext as MainApplication
    private val languageHelper: LanguageHelper
        get() {
            return application.provider.infrastructure.helpers.languageHelper
        }
    private val preferences: PreferenceParams
        get() {
        return application.provider.infrastructure.preferences.preferences
    }

    // Only appends to the list; the pager sees the new count after notifyDataSetChanged.
    fun addItem(word: IWord, translate: IWord) {
        _content.add(DataItem(word, translate))
    }

    // Appends the shared EmptyItem page. updateItem binds nothing for it because it is not a
    // DataItem, so that page keeps the inflated layout untouched.
    fun addTerminatorItem() {
        _content.add(EmptyItem)
    }

    // clear and destroy do the same: empty the content list and forget the tracked views.
    fun clear() {
        _content.clear()
        _views.clear()
    }

    fun destroy() {
        _content.clear()
        _views.clear()
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        // The position is forgotten before the view is detached, so later updateItem(position)
        // calls skip a page that no longer exists.
        _views.remove(position)
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        return _content.size
    }

    fun getInfo(position: Int): Item? {
        // Bounds-checked access: on a three-item list, -1 and 3 both return null instead of
        // throwing.
        return if (position < 0 || position >= _content.size) null else _content[position]
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val v = LayoutInflater.from(_context).inflate(R.layout.game_reviewit_item, collection, false) as ViewGroup
        // The position tag is how updateItem(view) finds this page's content. The returned view
        // itself is the page key that isViewFromObject compares.
        v.tag = position
        _views[position] = v
        updateItem(v)
        collection.addView(v)
        return v
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    fun updateItem(position: Int) {
        // Refreshes a page only if it is currently instantiated; otherwise nothing happens, and
        // instantiateItem binds it when it is created.
        val item = _views[position]
        if (item != null) {
            updateItem(item)
        }
    }

    fun updateItems() {
        for (v in _views.values) {
            updateItem(v)
        }
    }

    fun updateItem(view: View) {
        val itemPos = view.tag as Int
        // Content is looked up by the view's position tag; getOrNull leaves a view unbound when
        // its position lies past the end of a cleared or shortened list.
        val itemData = _content.getOrNull(itemPos)
        if (itemData != null) {
            val textViewWord = view.findViewById<ChangeTextSizeTextView>(R.id.game_reviewit_word)
            val textViewTranslation = view.findViewById<ChangeTextSizeTextView>(R.id.game_reviewit_translate)
            if (textViewWord != null && textViewTranslation != null && itemData is DataItem) {
                // With reverted cards the word view in the layout shows the translation data and
                // vice versa; the true* names follow the data, not the layout.
                val revertCards = parentPresenter.needRevertCards()
                val trueTextViewWord = if (revertCards) textViewTranslation else textViewWord
                val trueTextViewTranslation = if (revertCards) textViewWord else textViewTranslation
                // Click listeners and the edit button stay on the layout views regardless of
                // reversal, and only the layout's word view can show an edit button.
                textViewWord.setOnSimpleClickListener { fireSimpleClickFromWord() }
                textViewTranslation.setOnSimpleClickListener { fireSimpleClickFromTranslation() }
                textViewWord.showEditButton(showEditButton)
                textViewTranslation.showEditButton(false) // never show edit button for translation
                textViewWord.setEditButtonListener(editButtonListener)
                // A say button needs both the constructor flag and the language check, and its
                // listener is attached only when the button is shown.
                val showTrueTextViewWordSayButton = showSayButton && showWordSayButton(itemData)
                val showTrueTextViewTranslationSayButton = showSayButton && showTranslationSayButton(itemData)
                trueTextViewWord.showSayButton(showTrueTextViewWordSayButton)
                trueTextViewTranslation.showSayButton(showTrueTextViewTranslationSayButton)
                if (showTrueTextViewWordSayButton) {
                    trueTextViewWord.setSayButtonListener(sayButtonListener)
                }
                if (showTrueTextViewTranslationSayButton) {
                    trueTextViewTranslation.setSayButtonListener(sayButtonListener)
                }
                // A forget button can appear only on the view that holds the translation data.
                trueTextViewWord.showForgetButton(false)
                trueTextViewTranslation.showForgetButton(showForgetButton)
                if (showForgetButton) {
                    trueTextViewTranslation.setForgetButtonListener(forgetButtonListener)
                }
                val cardData = itemData
                updateWord(trueTextViewWord, cardData)
                // The word's sample is set here on the layout's word view, since updateWord does
                // not set it.
                textViewWord.setSample(cardData.word.sample.nullToEmpty(), cardData.word.language)
                // Media comes from the word's parent record. Only the first entry's bitmap is
                // shown, and recycle is called on the media whether or not it had entries.
                val bm = cardData.record.media
                if (bm != null) {
                    if (bm.size > 0) {
                        val image = bm.getValue(0).bitmap
                        textViewWord.setImage(image)
                    }
                    bm.recycle()
                }
                updateTranslation(trueTextViewTranslation, cardData)
                // When the view supplies a field visualization for LEARN_IT, it is applied to the
                // layout's word view and reArrange lays the view out again.
                val fv = parentView.fieldVisualization
                if (fv != null) {
                    val t_fv = fv[GameType.LEARN_IT]
                    if (t_fv != null) {
                        textViewWord.setFieldVisualizationType(t_fv)
                        textViewWord.reArrange()
                    }
                }
            }
        }
    }

    data class DataItem(val word: IWord, val translation: IWord) : Item {
        /**
         * The word's parent cast to IRecord, evaluated again on each access.
         */
        val record: IRecord
            get() = word.parent as IRecord
    }

    // A single shared instance marks the terminator page.
    data object EmptyItem : Item

    // Common type of pager content; updateItem binds only DataItem pages.
    interface Item

    // Runs after the property initializers above; the getters that depend on _context are only
    // called later, from pager callbacks and public methods.
    init {
        _context = parentActivity.activity
    }
}
