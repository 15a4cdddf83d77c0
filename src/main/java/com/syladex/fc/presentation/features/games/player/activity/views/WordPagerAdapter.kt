/*
 * Shows word and translation pairs as pages of an Android ViewPager. Pairs are queued with
 * addItem. instantiateItem inflates a page, stores the page index in the view tag and calls
 * updateItem, which fills the word field (with an optional image) and the translation field.
 * Font-size modifiers are kept per language code; they are seeded from the constructor, replaced
 * through updateFont and applied each time a page is filled. Every page reports POSITION_NONE, so
 * notifyDataSetChanged rebuilds all pages from the current content.
 */
package com.syladex.fc.presentation.features.games.player.activity.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.syladex.core.languages.LanguageType
import app.util2.isNotEmptyCollection
import app.util2.nullToEmpty
import app.util2.nullToEmptyCharSequence
import com.syladex.fc.R
import com.syladex.fc.base.sqlite.ILxMedia
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.features.games.learn.auxiliary.OnSimpleClickListener
import com.syladex.fc.presentation.features.games.learn.controls.common.FieldVisualizationType
import com.syladex.fc.presentation.features.games.learn.controls.textview.ChangeTextSizeTextView
import com.syladex.fc.presentation.features.games.player.activity.viewmodels.PlayerViewModel
import com.syladex.fc.statistic.sqlite.GameType

class WordPagerAdapter (private val context: Context, private val fieldVisualization: Map<GameType, FieldVisualizationType>,
                        fontSizeInformation: PlayerViewModel.FontSizeInformation, private val onClickListener: OnSimpleClickListener? = null):
    PagerAdapter() {

    /**
     * Backing list for the pages; a page's tag is its index into this list.
     */
    private val content: MutableList<Item> = ArrayList<Item>()
    /**
     * A copy of the modifiers passed in, so updateFont changes only this adapter's list.
     */
    private val fontSizes: MutableList<PlayerViewModel.FontSizeModifier> = ArrayList<PlayerViewModel.FontSizeModifier>(
        fontSizeInformation.modifier
    )

    /**
     * Resolved from the application context on each access; the cast requires the application to
     * be a MainApplication.
     */
    private val application: MainApplication
        get() = context.applicationContext as MainApplication

    private val languageHelper: LanguageHelper
        get() = application.provider.infrastructure.helpers.languageHelper

    private val preferences: PreferenceParams
        get() = application.provider.infrastructure.preferences.preferences


    /**
     * Read on every call, so a changed preference takes effect the next time a page is filled.
     */
    private fun colorizedWordInGenderColour(): Boolean{
        return preferences.getParamBoolean(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR)
    }

    // This method returns the data for a given position
    fun getItem(position: Int): Item = content[position]


    /**
     * Matches by language code and returns null when no modifier exists for it, in which case the
     * caller leaves the text size unchanged.
     */
    private fun getFontSize(language: LanguageType): Int?{
        var fontSizeModifier: PlayerViewModel.FontSizeModifier? = fontSizes.find { fontSizeModifier ->
            fontSizeModifier.language.code == language.code
        }
        return fontSizeModifier?.modifier
    }

    /**
     * Fills the word field: font size, gender-coloured text, transcription, gender label, sample,
     * first image and the LEARN_IT visualization.
     */
    private fun updateWord(textViewWord: ChangeTextSizeTextView, item: Item){

        with(textViewWord){
            val word = item.word
            val language: LanguageType? = word.language
            // The word's language must be a LanguageType, otherwise this cast throws.
            val fontLanguage = LanguageType.getById((language as LanguageType).code)
            getFontSize(fontLanguage)?.let {  changeFontSize(it) }
            // The same exclusion is passed to both the colouring and the gender label, so both
            // hide the same genders.
            val exceptGender = languageHelper.excludeGenderFromShowing(language)
            setWord(languageHelper.colorizedWordWithGenderColor(word.word, word.genders, exceptGender,
                colorizedWordInGenderColour()))
            setTransc(word.transcription.nullToEmpty())
            // The gender label is set only when genders exist.
            if(word.genders.isNotEmptyCollection()){
                setGender(languageHelper.convertGendersIntoString(word.genders, language, exceptGender,
                    colorizedWordInGenderColour()).nullToEmptyCharSequence())
            }
            setSample(word.sample.nullToEmpty(), word.language)
            // Only the first media entry is shown, and recycle runs even when the media is empty.
            val media: ILxMedia? = (word.parent as IRecord).media
            media?.let {
                if(it.size>0){
                    val lxImage = it.getValue(0)
                    setImage(lxImage.bitmap)
                }
                it.recycle()
            }
            // The visualization changes only when the map has a LEARN_IT entry; reArrange lays the
            // field out again for the new type.
            if(fieldVisualization.containsKey(GameType.LEARN_IT)){
                setFieldVisualizationType(fieldVisualization[GameType.LEARN_IT])
                reArrange()
            }
        }

    }

    /**
     * Fills the translation field the same way as the word field, but with no image and no
     * visualization change.
     */
    private fun updateTranslation(textViewTranslation: ChangeTextSizeTextView, item: Item){
        with(textViewTranslation){
            val translation = item.translation
            val language: LanguageType? = translation.language
            val fontLanguage = LanguageType.getById((language as LanguageType).code)
            getFontSize(fontLanguage)?.let {  changeFontSize(it) }
            val exceptGender = languageHelper.excludeGenderFromShowing(language)
            setWord(translation.word)
            setWord(languageHelper.colorizedWordWithGenderColor(translation.word, translation.genders,
                exceptGender, colorizedWordInGenderColour()))
            setTransc(translation.transcription.nullToEmpty())
            setSample(translation.sample.nullToEmpty(), translation.language)
            if(translation.genders.isNotEmptyCollection()){
                setGender(languageHelper.convertGendersIntoString(
                    translation.genders, language, exceptGender,
                    colorizedWordInGenderColour()).nullToEmptyCharSequence())
            }

        }


    }


    fun addItem(item: Item ) {
        content.add(item)
    }


    /**
     * Reapplies the LEARN_IT visualization to a page that already exists; the page must contain
     * game_reviewit_word, or the !! throws.
     */
    fun updateFieldVisualization(view: View){
        val textViewWord: ChangeTextSizeTextView = view.findViewById<ChangeTextSizeTextView>(R.id.game_reviewit_word)!!
        textViewWord.let {
            if(fieldVisualization.containsKey(GameType.LEARN_IT)){
                it.setFieldVisualizationType(fieldVisualization[GameType.LEARN_IT])
                it.reArrange()
            }
        }
    }

    fun updateItem(view: View){
        // The tag written in instantiateItem must be an Int that is still a valid index into
        // content.
        val position = view.tag as Int
        val item = getItem(position)
        val textViewWord: ChangeTextSizeTextView? = view.findViewById(R.id.game_reviewit_word)
        val textTranslate: ChangeTextSizeTextView? = view.findViewById(R.id.game_reviewit_translate)
        // Both fields forward clicks to the same listener; the click does nothing when no listener
        // was given.
        textViewWord?.setOnSimpleClickListener() {
            onClickListener?.let {
                it.onClick()
            }
        }
        textTranslate?.setOnSimpleClickListener() {
            onClickListener?.let {
                it.onClick()
            }
        }

        // Content is filled only when the layout has both fields.
        if(textTranslate!=null && textViewWord!=null){
            textViewWord.showEditButton(false)
            updateWord(textViewWord, item)
            updateTranslation(textTranslate, item)
        }
    }

    /**
     * Drops every modifier with the same language code and then appends the new one. For example,
     * [en:2, de:1] with en:3 becomes [de:1, en:3]. Pages already built keep their old size until
     * they are filled again.
     */
    fun updateFont(fontInformation: PlayerViewModel.FontSizeModifier){

        fontSizes.removeAll {fontSizeModifier ->
            fontSizeModifier.language.code== fontInformation.language.code }
        fontSizes.add(PlayerViewModel.FontSizeModifier(fontInformation.language, fontInformation.modifier))

    }


    /**
     * No notifyDataSetChanged is called here, so the pager sees the change only after the caller
     * notifies it.
     */
    fun clear(){
        content.clear()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return "Title: $position"
    }


    fun destroy(){
        content.clear()
    }

    /**
     * One page's data: the word and its translation.
     */
    data class Item( var word: IWord, var translation: IWord)

    /**
     * Makes the pager destroy and rebuild every page on notifyDataSetChanged, so updated items are
     * shown.
     */
    override fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun getCount(): Int = content.size

    /**
     * The layout is inflated without attaching it and is then added by hand; the returned layout
     * serves as the page's key object.
     */
    override fun instantiateItem(collection: ViewGroup, position: Int): Any {

        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.game_reviewit_item, collection, false) as ViewGroup
        with(layout){
            tag = position
            updateItem(this)
        }
        collection.addView(layout)

        return layout
    }

    /**
     * Removes the page view returned by instantiateItem.
     */
    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    /**
     * The page view is its own key, so the view and the key object are the same instance.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view.equals(obj)
    }






}
