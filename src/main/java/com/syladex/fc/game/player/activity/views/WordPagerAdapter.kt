/*
 * Shows one ViewPager page per word and translation pair, filling two ChangeTextSizeTextView
 * fields from a stored Item. Callers fill the list with addItem, and instantiateItem inflates a
 * page, stores its position in the view tag and binds it through updateItem, which reads the tag
 * back to find the pair. Font modifiers are kept per language in a mutable list that updateFont
 * edits. They take effect only when a page is bound, so pages already on screen keep their old
 * size until updateItem runs on them again.
 */
package com.syladex.fc.game.player.activity.views

import U2.TextHelper
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.syladex.fc.R
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.game.learn.auxiliary.OnSimpleClickListener
import com.syladex.fc.game.learn.controls.common.FieldVisualizationType
import com.syladex.fc.game.learn.controls.textview.ChangeTextSizeTextView
import com.syladex.fc.game.player.activity.viewmodels.PlayerViewModel
import com.syladex.fc.helpers.LanguageHelper
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.core.languages.LanguageType

class WordPagerAdapter(
    private val _context: Context,
    fieldVisualization: Map<GameType, FieldVisualizationType>,
    fontSizeInformation: PlayerViewModel.FontSizeInformation,
    private val _onClickListener: OnSimpleClickListener? = null
) : PagerAdapter() {
    /**
     * A mutable copy, so updateFont can swap entries without changing the caller's data.
     */
    private val _fontSizeInformation = fontSizeInformation.modifier.toMutableList()
    private val _fieldVisualization = fieldVisualization
    private val _content = mutableListOf<Item>()

    data class Item(var word: IWord, var translation: IWord)

    /**
     * Read from preferences on every access, so a changed setting shows on the next bound page
     * without rebuilding the adapter.
     */
    private val colorizedWordInGenderColour: Boolean
        get() {
            return PreferenceParams.getInstance()
                .getParamBoolean(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR)
        }

    private fun getFontSize(language: LanguageType): Int? {
        // Matches by language id, not by object identity. With stored ids 1 and 3, a language with
        // id 2 gives null, and the callers then leave the view's current size as it is.
        return _fontSizeInformation.firstOrNull { it.language.id == language.id }?.modifier
    }

    private fun updateTranslation(textViewTranslation: ChangeTextSizeTextView, item: Item) {
        val word = item.translation
        val language = word.language
        val languageType = LanguageType.getById(language.id)
        val modifier = getFontSize(languageType)
        if (modifier != null) textViewTranslation.changeFontSize(modifier)
        val isVerb = LanguageHelper.excludeGenderFromShowing(language)
        textViewTranslation.setWord(word.word)
        textViewTranslation.setWord(
            LanguageHelper.colorizedWordWithGenderColor(
                _context,
                word.word,
                word.genders,
                isVerb,
                colorizedWordInGenderColour
            )
        )
        textViewTranslation.setTransc(TextHelper.formatText(word.transcription))
        textViewTranslation.setSample(TextHelper.formatText(word.sample), word.language)
        // The gender label is set only when genders are present. A view bound again keeps any
        // label it already had.
        if (TextHelper.hasGenders(word.genders)) {
            val genders = LanguageHelper.convertGendersIntoString(
                _context,
                word.genders,
                language,
                isVerb,
                colorizedWordInGenderColour
            )
            textViewTranslation.setGender(TextHelper.wrapGender(genders))
        }
    }

    private fun updateWord(textViewWord: ChangeTextSizeTextView, item: Item) {
        val word = item.word
        val language = word.language
        val languageType = LanguageType.getById(language.id)
        val modifier = getFontSize(languageType)
        if (modifier != null) textViewWord.changeFontSize(modifier)
        val isVerb = LanguageHelper.excludeGenderFromShowing(language)
        textViewWord.setWord(
            LanguageHelper.colorizedWordWithGenderColor(
                _context,
                word.word,
                word.genders,
                isVerb,
                colorizedWordInGenderColour
            )
        )
        textViewWord.setTransc(TextHelper.formatText(word.transcription))
        if (TextHelper.hasGenders(word.genders)) {
            val genders = LanguageHelper.convertGendersIntoString(
                _context,
                word.genders,
                language,
                isVerb,
                colorizedWordInGenderColour
            )
            textViewWord.setGender(TextHelper.wrapGender(genders))
        }

        textViewWord.setSample(TextHelper.formatText(word.sample), word.language)
        // This cast throws if the word's parent is not an IRecord.
        val parentObj = word.parent as IRecord
        val mediaArray = parentObj.media
        // Only the first media entry is shown, and the array is recycled even when it is empty.
        if (mediaArray != null) {
            if (mediaArray.size > 0) {
                textViewWord.setImage(mediaArray.getValue(0).bitmap)
            }
            mediaArray.recycle()
        }
        // The field layout is set and rearranged only when a visualization for LEARN_IT was passed
        // in; otherwise the layout's default arrangement stays.
        if (_fieldVisualization.containsKey(GameType.LEARN_IT)) {
            textViewWord.setFieldVisualizationType(_fieldVisualization[GameType.LEARN_IT])
            textViewWord.reArrange()
        }
    }

    fun addItem(item: Item) {
        _content.add(item)
    }

    fun clear() {
        _content.clear()
    }

    /**
     * Only empties the list, exactly as clear does; any page views already created are not
     * touched.
     */
    fun destroy() {
        _content.clear()
    }

    /**
     * The page object is the view itself, because instantiateItem returns it, so it can be removed
     * directly.
     */
    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        return _content.count()
    }

    fun getItem(index: Int): Item {
        return _content[index]
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Titles carry only the index; position 2 gives "Title: 2".
        return "Title: $position"
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(_context)
            .inflate(R.layout.game_reviewit_item, collection, false) as ViewGroup
        // updateItem reads this tag back as an Int to find the item, so it must stay the position.
        view.tag = position
        updateItem(view)
        collection.addView(view)
        return view
    }

    /**
     * Identity works here because each page object is its own view.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    fun updateFieldVisualization(view: View) {
        // The !! throws if the layout has no word field, unlike updateItem, which tolerates a
        // missing field.
        val textViewWord = view.findViewById<ChangeTextSizeTextView>(R.id.game_reviewit_word)!!
        if (_fieldVisualization.containsKey(GameType.LEARN_IT)) {
            textViewWord.setFieldVisualizationType(_fieldVisualization[GameType.LEARN_IT])
            textViewWord.reArrange()
        }
    }

    fun updateFont(fontInformation: PlayerViewModel.FontSizeModifier) {
        // Replace the stored modifier for this language with the new one
        _fontSizeInformation.removeAll { it.language.id == fontInformation.language.id }
        // It is added at the end, and getFontSize takes the first match, so the removal above is
        // what lets the new value win.
        _fontSizeInformation.add(
            PlayerViewModel.FontSizeModifier(
                fontInformation.language,
                fontInformation.modifier
            )
        )
    }

    fun updateItem(view: View) {
        // If the list was cleared or shortened after this page was created, the lookup throws an
        // index error.
        val position = view.tag as Int
        val item = _content[position]
        val textViewWord = view.findViewById<ChangeTextSizeTextView>(R.id.game_reviewit_word)
        val textViewTranslation =
            view.findViewById<ChangeTextSizeTextView>(R.id.game_reviewit_translate)

        // Both fields forward taps to the same listener; with none given, a tap does nothing.
        textViewWord?.setOnSimpleClickListener {
            _onClickListener?.onClick()
        }

        textViewTranslation?.setOnSimpleClickListener {
            _onClickListener?.onClick()
        }

        // Content is filled only when both fields exist, and the word field always has its edit
        // button hidden.
        if (textViewTranslation != null && textViewWord != null) {
            textViewWord.showEditButton(false)
            updateWord(textViewWord, item)
            updateTranslation(textViewTranslation, item)
        }
    }
}
