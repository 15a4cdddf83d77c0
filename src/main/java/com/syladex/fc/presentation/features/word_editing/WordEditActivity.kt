/*
 * Lets the user create several word cards, or edit one existing record, within one category; each
 * card pairs a word in two languages with transcription, sample, genders and an optional image.
 * onCreate reads the intent extras and builds helpers. The database hook then resolves the
 * category, its language pair and the duplicate checkers, and builds the first card through
 * addNewWordField. Cards live in tvNames in on-screen order, which drives numbering, removal,
 * focus and the 50-card cap. Leaving validates and saves every card. Image, translation and speech
 * requests come back through shared activity state.
 */
package com.syladex.fc.presentation.features.word_editing

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Bundle
import android.util.Pair
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.ump.FormError
import com.google.common.collect.ImmutableList
import com.syladex.fc.R
import com.syladex.fc.app.properties.disposables.containers.ClosableDisposables
import com.syladex.fc.base.sqlite.Factory
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.ILxMedia
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.domain.config.remote.AdsIdType
import com.syladex.fc.infrastructure.managers.hints.HintManager
import com.syladex.fc.presentation.controls.GenderView
import com.syladex.fc.presentation.controls.ImageViewElement
import com.syladex.fc.presentation.controls.WordControl
import com.syladex.fc.presentation.controls.WordItem
import com.syladex.fc.presentation.controls.WordTranslation
import com.syladex.fc.presentation.controls.edits.SyladexEditText
import com.syladex.fc.presentation.core.helpers.SpannableHelper
import com.syladex.fc.presentation.core.screens.AbstractThemeActivityAppCompat
import com.syladex.fc.presentation.core.settings.WordEditSettings
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.image_provider.CameraAndGalleryNewImageProvider
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.image_provider.ImageProviderListener
import com.syladex.fc.presentation.dialogs.SyladexEditWordSettingsDialog
import com.syladex.fc.presentation.dialogs.UnlockPremiumImagesDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexToast
import com.syladex.fc.presentation.dialogs.popup.OneButtonDialog
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.enums.ImageAppType
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.enums.TranslatorType
import com.syladex.fc.presentation.features.category_navigation.screens.CategoryNavigationActivity
import com.syladex.fc.presentation.features.main.helpers.ActivityHelper
import com.syladex.fc.presentation.interfaces.DuplicateCheckerListener
import com.syladex.fc.presentation.interfaces.ISpeak
import com.syladex.fc.presentation.interfaces.IWordEdit
import com.syladex.fc.presentation.utils.TextPair
import com.syladex.fc.services.ads.AdsConsentManager
import com.syladex.fc.services.ads.AdsService
import com.syladex.fc.services.ads.views.BannerAdView
import com.syladex.fc.services.billing.BillingNotifyListener
import com.syladex.fc.services.counters.GoogleImageUsingTimersCounter
import com.syladex.fc.services.counters.TranslationUsingTimesCounter
import com.syladex.fc.statistic.sqlite.IState
import app.util2.*
import app.util2.Logger
import com.syladex.core.languages.LanguageType as Language
import app.grammar.LanguagePair2 as LanguagePair
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import app.tts.TtsManager
import tts.TtsSettingsMode
import java.util.ArrayList
import java.util.Formatter
import java.util.HashMap
import java.util.Locale
import com.syladex.fc.presentation.enums.ActivityRequestCodes

/**
 * Also a BillingNotifyListener, so a billing change re-decides the ad banner through changed().
 */
class WordEditActivity : AbstractThemeActivityAppCompat(),  BillingNotifyListener {
    /**
     * Cleared at the end of onDestroy.
     */
    private val disposables = ClosableDisposables.factory.create()

    /**
     * Looked up in assignControls; adjustControls requires it to be present, while show and hide
     * touch it through safe calls.
     */
    private var adViewContainer: FrameLayout? = null

    private var bannerAdView: BannerAdView? = null

    /**
     * The mode id travels as an Int extra under MODE_ID. CREATE allows several new cards. Both
     * edit modes show one existing record. EDIT_FROM_DICTIONARY also turns the category title into
     * a link to the category screen.
     */
    enum class DIALOG_MODE(private val mId: Int) {
        CREATE(1),
        EDIT(2),
        EDIT_FROM_DICTIONARY(3);

        val id: Int
            get() = this.mId

        companion object {
            /**
             * Linear search over the entries. Any unmatched id falls back to CREATE: 7 gives
             * CREATE, and so does 0, which Bundle.getInt returns when the extra is missing.
             */
            fun getModeById(value: Int): DIALOG_MODE {
                for (m in entries) {
                    if (m.id == value) {
                        return m
                    }
                }
                return CREATE
            }
        }
    }

    /**
     * Result of checkWord for one card. EMPTY_WORDS means both words are blank, EMPTY_ONE_WORD
     * exactly one, DUPLICATE means a control reports a duplicate, and OK covers the rest.
     */
    enum class WordCheckingResult {
        OK,
        EMPTY_WORDS,
        EMPTY_ONE_WORD,
        DUPLICATE
    }

    /**
     * The enum names, taken through .name, are the intent extra keys read in onCreate.
     */
    enum class ACTIVITY_PARAM {
        MODE_ID,
        CATEGORY_ID,
        RECORD_ID,
        DEFAULT_WORD
    }


    /**
     * Menu entries whose icons are tinted with the toolbar icon colour each time the menu is
     * prepared.
     */
    private val menuItems = ImmutableList.of(
        R.id.settings_menu_item_show_word,
        R.id.settings_menu_item_hide_word,
        R.id.settings_menu_item,
        R.id.settings_menu_about_item
    )

    /**
     * Bound to the view model in onCreate and released in onDestroy.
     */
    private val observers = WordEditObserver(this)
    private var viewModel: WordEditViewModel? = null
    /**
     * Direction flag from the language preferences. LanguageSide.getType(languageDirection) maps a
     * screen side to the record side it is stored under, so every read and write of record words
     * goes through it.
     */
    private var languageDirection: Boolean = false
    private var mSettings: WordEditSettings? = null
    private var mode: DIALOG_MODE? = null
    private var categoryId: Int? = null
    private var recordId: Int? = null
    /**
     * Optional text that calculateDefaultWords places into a new record.
     */
    private var defaultWord: String? = null
    private var layout: LinearLayout? = null
    private var scrollView: ScrollView? = null
    private var base: IBase? = null
    /**
     * Record of the card most recently built or saved; saveWord reassigns it from the card it
     * saves.
     */
    private var record: IRecord? = null
    private var child: View? = null
    /**
     * Filled in onAfterDatabaseCreation with whether each side's language has genders.
     * addNewWordField dereferences both entries, so it must run after that.
     */
    private val gendersExistance: MutableMap<LanguageSide, Boolean> = HashMap()
    /**
     * One checker per side is passed to every card's control on that side. Settings changes and
     * setRecord therefore reach all cards at once.
     */
    protected var duplicateCheckerListenerFirst: DuplicateCheckerListener? = null
    protected var duplicateCheckerListenerSecond: DuplicateCheckerListener? = null

    /**
     * Cards in on-screen order. Index i is numbered i + 1, the last card owns the visible add
     * button, and the size caps new cards at 50.
     */
    internal val tvNames = ArrayList<WordItem>()
    private var mFab: AppCompatImageButton? = null
    /**
     * Turned false once an OutOfMemoryError hits card creation. From then on no more cards are
     * added and add buttons stay hidden.
     */
    private var mEnoughMemory: Boolean = true
    private var mMenu: Menu? = null
    /**
     * Placeholder decoded in onCreate, handed to the controls through WordEditProvider and
     * recycled in onDestroy.
     */
    internal var mEmptyImageBitmap: Bitmap? = null

    private var mWordEditProvider: IWordEdit? = null

    internal var wordTranslation: WordTranslation? = null
    private var imageProvider: CameraAndGalleryNewImageProvider? = null

    /**
     * Which picker the current image request came from. It is set just before the camera or
     * gallery is launched and passed along with the returned bytes.
     */
    private var pendingImageType: ImageAppType = ImageAppType.GALLERY

    /**
     * Image element waiting for a result. Each request clears it first and sets it only once
     * something is actually launched, so results without a target are dropped.
     */
    private var mImageViewElementAsParent: ImageViewElement? = null
    private var mWordItemAsParent: WordItem? = null

    private val googleImageUsingTimersCounter: GoogleImageUsingTimersCounter get() = mainApplication.provider.services.googleImageTimesCounter

    /**
     * Handed to WordTranslation so it can open the purchase dialog.
     */
    private val purchaseListener = Runnable {
        purchaseDialogManager.start(supportFragmentManager)
    }

    private var speakListener: ISpeak? = null

    /**
     * Lets the anonymous ISpeak in getSpeakListener reach the activity's methods; inside that
     * object, this would mean the listener.
     */
    private val self = this

    /**
     * Builds one card. It gets or creates the record, inflates the card layout and wires a
     * first-side and a second-side WordControl to their views. It loads the record's words and
     * image into them, registers the card in tvNames, renumbers all cards and focuses the first
     * word field. It relies on base, languagePair, gendersExistance and the duplicate checkers set
     * in onAfterDatabaseCreation.
     */
    private fun addNewWordField() {
        val firstSide = LanguageSide.FIRST
        val secondSide = LanguageSide.SECOND

        // Once memory has run out, no card is attempted.
        if (!mEnoughMemory) return
        // Cleared so the OutOfMemoryError handler only hides a button that was found in this card.
        mFab = null
        try {
            // Create mode starts a fresh record. The edit modes load the record by recordId and
            // hand it to both shared duplicate checkers.
            if (mode === DIALOG_MODE.CREATE) {
                createNewWord()
            } else {
                record = base!!.getRecorById(recordId!!)
                duplicateCheckerListenerFirst!!.setRecord(record)
                duplicateCheckerListenerSecond!!.setRecord(record)
            }

            layout = findViewById<View?>(R.id.layoutCell) as LinearLayout
            scrollView = findViewById<View?>(R.id.scrollView) as ScrollView

            // Inflated without a parent and appended to the layout, so cards stack in creation
            // order.
            child = layoutInflater.inflate(R.layout.action_edit_word_sub_layout, null)
            // The card layout's ad placeholder is hidden whenever it exists.
            if (child!!.findViewById<View?>(R.id.fl_adplaceholder) != null) {
                child!!.findViewById<View?>(R.id.fl_adplaceholder).visibility =
                    View.GONE
            }

            layout!!.addView(child)
            mFab = child!!.findViewById<View>(R.id.fab) as AppCompatImageButton

            // Side-to-control map that becomes the card's WordItem controls.
            val controlsContainer = HashMap<LanguageSide, WordControl>()


            // The pressed button hides itself, then a new card is added.
            mFab!!.setOnClickListener { view: View ->
                onAddNewWordClicked(view)
            }

            val tvTitle = child!!.findViewById<View?>(R.id.textview_category_name) as TextView
            // The category name shows only in the edit modes. In EDIT_FROM_DICTIONARY it takes the
            // link colour and opens the category screen on tap.
            tvTitle.visibility =
                if (mode === DIALOG_MODE.CREATE) View.GONE else View.VISIBLE
            if (mode == DIALOG_MODE.EDIT_FROM_DICTIONARY) {
                tvTitle.setTextColor(getThemeColor(R.attr.colorTextLink))
            } else {
                tvTitle.setTextColor(getThemeColor(R.attr.colorDisabledText))
            }
            // Text comes from base.getName for the first side mapped through the direction.
            tvTitle.text = base!!.getName(firstSide.getType(languageDirection))
            if (mode === DIALOG_MODE.EDIT_FROM_DICTIONARY) {
                tvTitle.setOnClickListener { view -> onEditBaseClicked(view) }
            }

            // The card's image area. It is given only to the second-side control.
            val image = ImageViewElement(
                mWordEditProvider,
                child!!.findViewById<View?>(R.id.relative_layout_image) as ConstraintLayout,
                child!!.findViewById<View?>(R.id.imageview_image) as ImageView,
                child!!.findViewById<View?>(R.id.imageview_image_empty) as ImageView,
                child!!.findViewById<View?>(R.id.progressbar_loading) as ProgressBar,
                child!!.findViewById<View?>(R.id.imageview_close_for_image) as ImageView,
                child!!.findViewById<View?>(R.id.linearlayout_empty) as LinearLayout,
                child!!.findViewById<View?>(R.id.linearlayout_button_image_from_google) as LinearLayout,
                child!!.findViewById<View?>(R.id.linearlayout_button_image_from_camera) as LinearLayout,
                child!!.findViewById<View?>(R.id.linearlayout_button_image_from_gallery) as LinearLayout
            )
            val genderImage_first =
                child!!.findViewById<View?>(R.id.genderview_first_gender) as GenderView
            val tvGenderTitle_first =
                child!!.findViewById<View?>(R.id.text_view_first_gender) as TextView?
            val gender_image_second =
                child!!.findViewById<View?>(R.id.genderview_second_gender) as GenderView
            val tvGenderTitle_second =
                child!!.findViewById<View?>(R.id.text_view_second_gender) as TextView?

            genderImage_first.setLocalizer(this.localizer)
            gender_image_second.setLocalizer(this.localizer)

            // A side whose language has no genders loses its gender picker and label. The same
            // flags decide below whether the control receives those views at all.
            if (!gendersExistance[firstSide]!!) {
                genderImage_first.visibility=View.GONE
                tvGenderTitle_first!!.visibility=View.GONE
            }
            if (!gendersExistance[secondSide]!!) {
                tvGenderTitle_second!!.visibility=View.GONE
                gender_image_second.visibility=View.GONE
            }

            val multitran_first  =
                child!!.findViewById<View?>(R.id.textview_first_language_multitran_translate) as TextView
            val yandex_first =
                child!!.findViewById<View?>(R.id.textview_first_language_yandex_translate) as TextView
            val google_first =
                child!!.findViewById<View?>(R.id.textview_first_language_google_free_translate) as TextView
            val deepl_second=
                child!!.findViewById<View?>(R.id.textview_first_language_deepl_translate) as TextView
            // All four translator links start hidden. Only Yandex and DeepL can be revealed, by
            // the availability callback below.
            multitran_first.visibility = View.GONE
            yandex_first.visibility = View.GONE
            google_first.visibility = View.GONE
            deepl_second.visibility = View.GONE

            // Recolours the first character of the Yandex label with a theme colour.
            yandex_first.text = SpannableHelper.changeColorForFirstLetters(
                    yandex_first.text,
                    1,
                    getThemeColor(R.attr.colorAuxiliaryYandexFirstLetterButtonText)
                )

                // This map always holds two entries, so the first-side control always receives it,
                // while the second side gets no translator links.
                val possibleFirstLanguageTranslatorsMap = HashMap<TranslatorType, TextView>()
                possibleFirstLanguageTranslatorsMap[TranslatorType.YANDEX] = yandex_first
                possibleFirstLanguageTranslatorsMap[TranslatorType.DEEPL] = deepl_second
                // Shows each link asynchronously, only if that translator is reported available.
                // This runs after startRequestingPossibleTranslators, which
                // onAfterDatabaseCreation calls first.
                wordTranslation!!.isPossibleToGetTranslationAsync { possibleTranslators ->
                    val yandexTranslatorAvailable = possibleTranslators.contains(TranslatorType.YANDEX)
                    val deeplTranslatorAvailable = possibleTranslators.contains(TranslatorType.DEEPL)
                    yandex_first.visibility = if (yandexTranslatorAvailable) View.VISIBLE else View.GONE
                    deepl_second.visibility = if (deeplTranslatorAvailable) View.VISIBLE else View.GONE
                }

            // First-side control: word, transcription and sample editors, optional gender views,
            // translator links and no image.
            val wordControlFirst = WordControl(
                mWordEditProvider,
                mSettings,
                child!!.findViewById<View?>(R.id.relative_layout_first_language) as RelativeLayout,
                languagePair.getLanguage(firstSide),
                languagePair,
                child!!.findViewById<View?>(R.id.edit_text_first_language_word) as SyladexEditText,
                showSayButton(firstSide),
                if (possibleFirstLanguageTranslatorsMap.isEmpty()) null else possibleFirstLanguageTranslatorsMap,
                child!!.findViewById<View?>(R.id.textview_first_lang_duplicate) as TextView,
                child!!.findViewById<View?>(R.id.textview_first_is_cyrillic_chars) as TextView?,
                if (gendersExistance[firstSide]!!) child!!.findViewById<GenderView>(
                    R.id.genderview_first_gender
                ) else null,
                child!!.findViewById<View?>(R.id.edit_text_first_language_transcription) as SyladexEditText,
                child!!.findViewById<View?>(R.id.edit_text_first_language_sample) as SyladexEditText,
                null,
                if (gendersExistance[firstSide]!!) child!!.findViewById<TextView>(
                    R.id.text_view_first_gender
                ) else null,
                child!!.findViewById<View?>(R.id.text_view_first_transcription) as TextView,
                child!!.findViewById<View?>(R.id.text_view_first_sample) as TextView,
                null,
                duplicateCheckerListenerFirst,
                getSpeakListener(),
            )

            // The second-side control also owns the card's image element and image label, so
            // saveWord reads images from the SECOND control.
            val wordControlSecond = WordControl(
                mWordEditProvider,
                mSettings,
                child!!.findViewById<View?>(R.id.relative_layout_second_language) as RelativeLayout,
                languagePair.getLanguage(secondSide),
                languagePair,
                child!!.findViewById<View?>(R.id.edit_text_second_language_word) as SyladexEditText,
                showSayButton(secondSide),
                null,
                child!!.findViewById<View?>(R.id.textview_second_lang_duplicate) as TextView,
                child!!.findViewById<View?>(R.id.textview_second_is_cyrillic_chars) as TextView?,
                if (gendersExistance[secondSide]!!) child!!.findViewById<GenderView>(
                    R.id.genderview_second_gender
                ) else null,
                child!!.findViewById<View?>(R.id.edit_text_second_language_transcription) as SyladexEditText,
                child!!.findViewById<View?>(R.id.edit_text_second_language_sample) as SyladexEditText,
                image,
                if (gendersExistance[secondSide]!!) child!!.findViewById<TextView>(
                    R.id.text_view_second_gender
                ) else null,
                child!!.findViewById<View?>(R.id.text_view_second_transcription) as TextView,
                child!!.findViewById<View?>(R.id.text_view_second_sample) as TextView,
                child!!.findViewById<View?>(R.id.textview_image) as TextView,
                duplicateCheckerListenerSecond,
                getSpeakListener(),
            )

            controlsContainer[firstSide] = wordControlFirst
            controlsContainer[secondSide] = wordControlSecond

            // Loads each side's word, transcription, sample and, where the language has genders,
            // genders from the record side mapped by direction. For a new record this is the
            // default-word pair with empty extras.
            val it_cards3 = LanguageSide.values().iterator()
            while (it_cards3.hasNext()) {
                val wordField = it_cards3.next()
                val word = record!!.getWord(wordField.getType(languageDirection))
                controlsContainer[wordField]!!.setWord(word.word)
                controlsContainer[wordField]!!.setTranscription(word.transcription)
                controlsContainer[wordField]!!.setSample(word.sample)
                if (gendersExistance[wordField]!!) {
                    controlsContainer[wordField]!!.setGenders(word.genders)
                }
            }



            // Only the first media value is shown. A value with a bitmap shows the image, and no
            // media at all hides it. Media whose first value has no bitmap leaves the visibility
            // as ImageViewElement set it.
            val media = record!!.media
            if (media != null && media.size > 0) {
                val mediaValue = media.getValue(0)
                if (mediaValue != null) {
                    val bitmap = mediaValue.bitmap
                    if (bitmap != null) {
                        controlsContainer[secondSide]!!.setImage(bitmap)
                        image.setVisibility(View.VISIBLE)
                    }
                }
            } else {
                image.setVisibility(View.GONE)
            }

            if (mode === DIALOG_MODE.CREATE) {
                // the listener keeps the add button that belongs to this word
                val fab = mFab
                // In create mode, key code 5 in this card's second word field can add a card, as
                // the add button would.
                wordControlSecond.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent? -> onKeyForLastControl(fab, wordControlSecond, v, keyCode, event) }
            }

            // Word hints name each side's language.
            updateHints(controlsContainer)

            val tvItemNumber = child!!.findViewById<View?>(R.id.textViewWordNumber) as TextView
            val btClose = child!!.findViewById<View?>(R.id.btClose) as ImageView
            // Create-mode cards get a delayed close button. The edit modes hold a single card, so
            // its number and close button are hidden.
            if (mode === DIALOG_MODE.CREATE) {
                updateAllWords()
                btClose.setOnClickListener(WordCloseClickListener(this, child!!))
            } else if (mode === DIALOG_MODE.EDIT || mode === DIALOG_MODE.EDIT_FROM_DICTIONARY) {
                tvItemNumber.visibility = View.GONE
                btClose.visibility = View.GONE
            }

            // Registered only after every view lookup succeeded, so the OutOfMemoryError handler
            // can tell a half-built card from a finished one.
            val item = WordItem(child, controlsContainer, record)
            tvNames.add(item)

            // The add button is hidden in the edit modes, at 50 cards, or once memory has run out.
            if (mode === DIALOG_MODE.EDIT || mode === DIALOG_MODE.EDIT_FROM_DICTIONARY || maxWordsWasReached() || !mEnoughMemory) {
                mFab!!.visibility = View.GONE
            }

            // Renumbers every card and shows close buttons only when at least two cards exist.
            updateAllWords()
            // Scrolls to the new card after 100 ms, puts the cursor at the start of its first word
            // and opens the keyboard for it.
            scrollToCurrentView(scrollView!!, layout!!, child!!)
            controlsContainer[firstSide]!!.word.askFocus()
            controlsContainer[firstSide]!!.word.setSelection(0)
            window.showKeyboard(this, controlsContainer[firstSide]!!.word.editTextControl)
        } catch (e: OutOfMemoryError) {
            mEnoughMemory = false
            if (mFab != null) {
                mFab!!.visibility = View.GONE
            }
            // a card that never reached tvNames is taken off the screen again
            val partial = child
            if (partial != null && tvNames.none { it.child == partial }) {
                layout?.removeView(partial)
            }
            Logger.error("no free memory", e)
        }
    }

    /**
     * Hiding the pressed button before adding keeps the add button only on the newest card.
     */
    private fun onAddNewWordClicked(view: View) {
        view.visibility = View.GONE
        addNewWordField()
    }

    /**
     * Opens the category screen for this base and the edited record. Nothing happens until base is
     * loaded.
     */
    private fun onEditBaseClicked(view: View) {
        val base = this.base
        if (base != null) {
            runEditBase(base.id, recordId!!)
        }
    }

    /**
     * Returns true, which consumes the key, only when it adds a card. That needs key code 5, the
     * captured button still visible, memory available, fewer than 50 cards, and control being the
     * SECOND control of the last card. Example: with 3 cards, the key in card 2 returns false
     * because card 3 is last.
     */
    private fun onKeyForLastControl(
        button: AppCompatImageButton?,
        control: WordControl?,
        v: View?,
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {
        if (keyCode == 5) {
            if (button!!.visibility == View.VISIBLE && mEnoughMemory && !this.maxWordsWasReached() && isLastControl(
                    control!!
                ) && mEnoughMemory
            ) {
                button.visibility = View.GONE
                this.addNewWordField()
                return true
            }
        }
        return false
    }

    /**
     * Creates the banner for the word-edit ad id inside adViewContainer, so assignControls must
     * run first, as onCreate does. Whether it shows is decided later by decideShowAdBanner.
     */
    private fun adjustControls() {
        bannerAdView = BannerAdView(
            getAdsService().getAdId(AdsIdType.WordEditBanner),
            this,
            adViewContainer!!,
            Logger.getInstance(),
            null
        )
    }

    /**
     * The only card is never removed: with one card or none in tvNames the call returns at once.
     */
    internal fun askForRemoveWord(btCloseParent: View) {
        if (tvNames.size <= 1) return
        removeWord(btCloseParent)
    }

    /**
     * Usage limits apply only to users without the premium version.
     */
    private fun askForRestrictionTimes(): Boolean {
        return !viewModel!!.isPremiumVersion()
    }

    private fun assignControls() {
        adViewContainer = findViewById<View?>(R.id.ad_view_container) as FrameLayout?
    }

    private fun assignListeners() {
        // Back presses go through WordEditBackPressedCallback, which validates the cards before
        // saving and finishing.
        onBackPressedDispatcher.addCallback(this, WordEditBackPressedCallback(this, true))
    }

    /**
     * Returns (word, translation) for a new record, with at most one of them non-empty.
     * otherLanguage is the native language's partner when the pair contains the native language,
     * else the pair's second language. The text goes to the first slot when the side holding
     * otherLanguage equals the first side under the current direction, and to the second slot
     * otherwise. When defaultWord has no text, both are empty strings.
     */
    private fun calculateDefaultWords(): Pair<String, String> {
        var word = ""
        var translate = ""
        if (defaultWord.hasText()) {
            val nativeLanguage = preferences.nativeLanguage
            val lp = languagePair
            val otherLanguage = if (lp.languages.contains(nativeLanguage)) {
                lp.getPartner(nativeLanguage)
            } else {
                lp.getSecondLanguage()
            }
            val firstWordLang = LanguageSide.FIRST
            val firstWordLanguage = lp.getLanguage(firstWordLang.getType(languageDirection))
            val defaultWordSide = if ((firstWordLanguage as Language).id == (otherLanguage as Language).id) {
                LanguageSide.FIRST
            } else {
                LanguageSide.SECOND
            }
            if (defaultWordSide == firstWordLang.getType(languageDirection)) {
                word = defaultWord!!
            } else {
                translate = defaultWord!!
            }
        }

        return Pair(word, translate)
    }

    /**
     * Users without premium may search Google images while the counter is below 3: counts 0, 1 and
     * 2 pass and 3 blocks. Premium users always pass.
     */
    internal fun canGetImageWithGoogle(): Boolean {
        if (askForRestrictionTimes()) {
            val times = googleImageUsingTimersCounter.times
            return times < 3
        }
        return true
    }

    /**
     * Scans the cards in order and stops at the first one with exactly one blank word or a
     * duplicate; cards with both words blank are passed over. A half-blank card is focused and a
     * warning is shown without running runnable. A duplicate is focused and a dialog offers to
     * continue, and its positive button runs runnable anyway. If neither case is found, runnable
     * runs at once.
     */
    internal fun checkAllWordsBeforeExist(runnable: Runnable) {
        var checkingResult = WordCheckingResult.OK
        var itemToFocus: WordItem? = null

        for (item in tvNames) {

            val itemResult = checkWord(item)
            if (itemResult === WordCheckingResult.EMPTY_ONE_WORD || itemResult === WordCheckingResult.DUPLICATE) {
                checkingResult = itemResult
                itemToFocus = item
                break
            }
        }
        val firstSide = LanguageSide.FIRST
        if (checkingResult === WordCheckingResult.EMPTY_ONE_WORD) {
            // Focus always goes to the first-side word of the offending card, even when the blank
            // or duplicate word is on the second side.
            itemToFocus!!.controls[firstSide]!!.word.askFocus()
            scrollToCurrentView(scrollView!!, layout!!, itemToFocus.child!!)
            SyladexToast.makeText(
                this,
                localizer.getString(R.string.toast_message_we_cannot_create_null_word),
                Toast.LENGTH_SHORT,
                SeverityType.WARNING
            )
                .show()
        } else if (checkingResult === WordCheckingResult.DUPLICATE) {
            itemToFocus!!.controls[firstSide]!!.word.askFocus()
            scrollToCurrentView(scrollView!!, layout!!, itemToFocus.child!!)
            val localizer = localizer
            SyladexPopupDialog.Builder(activity).content(localizer.getText(localizer.context, R.string.toast_message_we_cannot_create_duplicate_word)).negativeButton()
                .negativeButtonText(this.localizer.getString(R.string.toast_message_we_cannot_create_duplicate_word_button_check_word))
                .positiveButtonText(this.localizer.getString(R.string.toast_message_we_cannot_create_duplicate_word_button_save))
                .makeButtonTextCapital(true).onPositive { runnable.run() }.show()
        }

        if (checkingResult === WordCheckingResult.OK) {
            runnable.run()
        }
    }

    internal fun checkAndSaveWord(item: WordItem?) {
        checkAndSaveWord(item, false)
    }

    /**
     * force skips the checkWord gate, but saveWord still returns without saving when both words
     * are blank. A null item is ignored.
     */
    internal fun checkAndSaveWord(item: WordItem?, force: Boolean) {
        if (item != null && (force || checkWord(item) === WordCheckingResult.OK)) {
            saveWord(item)
        }
    }

    /**
     * False while the image provider has not been created.
     */
    private fun checkCameraAvailability(): Boolean {
        return imageProvider?.checkCameraAvailability() ?: false
    }

    /**
     * Both words are trimmed of every character up to the space, which also strips control
     * characters. ("cat", "  ") gives EMPTY_ONE_WORD and ("", " ") gives EMPTY_WORDS. ("cat",
     * "gato") gives DUPLICATE if either control reports one, else OK. Emptiness is judged before
     * duplicates.
     */
    private fun checkWord(item: WordItem): WordCheckingResult {
        val controls = item.controls
        val word1 = controls[LanguageSide.FIRST]!!.word.text.toString()
        val word2 = controls[LanguageSide.SECOND]!!.word.text.toString()
        val copyOfWords = arrayOf(word1.trim { it <= ' ' }, word2.trim { it <= ' ' })

        var oneWordIsNotEmpty = false
        for (word in copyOfWords) {
            val trim = word.trim { it <= ' ' }

            if (!trim.isEmpty()) {
                oneWordIsNotEmpty = true
                break
            }
        }

        if (oneWordIsNotEmpty) {
            var oneWordIsEmpty = false
            for (word in copyOfWords) {
                val trim = word.trim { it <= ' ' }

                if (trim.isEmpty()) {
                    oneWordIsEmpty = true
                    break
                }
            }

            if (oneWordIsEmpty)
                return WordCheckingResult.EMPTY_ONE_WORD
        } else {
            return WordCheckingResult.EMPTY_WORDS
        }

        // A duplicate reported by either control makes the whole card DUPLICATE.
        for (control in controls.values) {
            if (control!!.containsDuplicate()) {
                return WordCheckingResult.DUPLICATE
            }
        }
        return WordCheckingResult.OK
    }

    /**
     * Builds a new record holding a word for each side, stored under the sides mapped by
     * direction. Only the word text comes from calculateDefaultWords; the other three fields start
     * empty. The record joins the base only later, in saveWord.
     */
    private fun createNewWord() {
        val factory = Factory.getFactory()
        record = Factory.getFactory().createRecord()
        val defaultPair = calculateDefaultWords()
        record!!.setWord(LanguageSide.FIRST.getType(languageDirection), factory.createWord(defaultPair.first, "", "", ""))
        record!!.setWord(LanguageSide.SECOND.getType(languageDirection), factory.createWord(defaultPair.second, "", "", ""))
    }

    internal val agreementManager get() = mainApplication.provider.infrastructure.managers.agreementManager

    private fun getAdsService(): AdsService {
        return mainApplication.provider.services.adsService
    }

    /**
     * Reads whether the hide-word item is visible, which saveWord treats as excluding the record
     * from learning. False while the menu does not exist.
     */
    private val hideWordMenuItem: Boolean
        get() {
            val menu = mMenu
            if (menu != null) {
                val item = menu.findItem(R.id.settings_menu_item_hide_word)
                return item.isVisible
            }
            return false
        }

    /**
     * Searches Google images with the text the element's card supplies. The element becomes the
     * result target only when that text is non-empty; otherwise a warning toast appears and no
     * search runs.
     */
    private fun getImageFromGoogle(element: ImageViewElement) {
        mImageViewElementAsParent = null
        mWordItemAsParent = element.wordControls.wordItem
        val textPair = getTextPairByImageViewElement(element)
        val text = textPair!!.getString()

        if (text != null && text.isNotEmptyString()) {
            mImageViewElementAsParent = element
            viewModel!!.onGoogleSearch(textPair)
        }else {
            showErrorToast(R.string.dialog_edit_word_no_word_for_image_searching)
        }
    }

    /**
     * Language to speak when a word's language needs a partner. For a marked pair it is the match
     * of the first language if that needs a partner, else the match of the second. For other pairs
     * it is the match of the native language if the pair covers it, else the learning language.
     */
    private fun getTTSLanguage(): Language {
        val nativeLanguage = preferences.nativeLanguage
        val learningLanguage = super.getLearningLanguage()
        val languages = languagePair
        return if (languages.isMarked()) {
            if ((languages.getFirstLanguage() as Language).needsPartner()) {
                languages.findMatch(
                    languages.getFirstLanguage()
                )
            } else {
                languages.findMatch(
                    languages.getSecondLanguage()
                )
            }
        } else {
            if (languages.isCovered(nativeLanguage)) languages.findMatch(
                nativeLanguage
            ) else learningLanguage
        }
    }

    /**
     * Created once and shared by every WordControl. Languages that need a partner are swapped for
     * getTTSLanguage before speaking; the other calls go straight to the activity.
     */
    private fun getSpeakListener(): ISpeak {
        if (speakListener == null) {
            speakListener = object :ISpeak {
                override fun onSpeak(s: String?, c: Language) {
                    val language = (c as Language).let {
                        if (it.needsPartner()) {
                            getTTSLanguage()
                        } else it
                    }
                    self.onSpeak(s, language)
                }

                override fun onSpeakByButton(word: IWord) {
                    self.onSpeakByButton(word)
                }

                override fun onSpeak(word: IWord, sayKeyDirection: Boolean) {
                    self.onSpeak(word, sayKeyDirection)
                }

            }
        }

        return speakListener!!
    }
    /**
     * Finds the card containing element and asks it for the text pair. Null when element is null
     * or no card holds it.
     */
    private fun getTextPairByImageViewElement(element: ImageViewElement?): TextPair? {
        if (element != null) {
            for (item in tvNames) {
                if (item.contains(element)) {
                    return item.getByImageViewElement(element)
                }
            }
        }
        return null
    }

    private val translationTimerCounter: TranslationUsingTimesCounter get() {
        return mainApplication.provider.services.translationTimerCounter
    }

    private val translatorService get() = mainApplication.provider.infrastructure.services.translationService
    private val UseCaseProvider get() = mainApplication.provider.domain.useCases

    /**
     * Picks the source text for translation: the control itself if its word is not empty, else its
     * paired control on the same card if that has text, else null. Example: control "" with pair
     * "dog" returns the pair, and both empty returns null.
     */
    internal fun getWordControlForTranslation(control: WordControl?): WordControl? {
        if (control != null) {
            val item = control.wordItem
            val pair = item.getPairedWordControls(control)
            if (!control.getWord().isEmptyString() || !pair.getWord().isEmptyString()) {
                return if (control.getWord().isEmptyString()) pair else control
            }
        }
        return null
    }

    private fun hideAdBanner() {
        adViewContainer?.visibility = View.GONE
    }

    /**
     * Counts a use only for users without premium, matching the gate in canGetImageWithGoogle.
     */
    internal fun increaseTimesForGettingImageWithGoogle(element: ImageViewElement) {
        if (askForRestrictionTimes()) {
            googleImageUsingTimersCounter.addTimes(1)
        }
    }

    /**
     * Picked bytes go to the view model with the pending source type, but only when runCameraApp
     * or runGalleryApp set a target element. Soft input returns to adjust-pan after every picked
     * image.
     */
    private fun initImageProvider() {
        imageProvider = CameraAndGalleryNewImageProvider(
            this,
            this,
            dependencies.infrastructure.services.fileService,
            dependencies.infrastructure.services.imagesService,
            dependencies.infrastructure.helpers.streamHelper,
            dependencies.infrastructure.services.systemEnvironment,
            log
        ).apply {
            addListener(object : ImageProviderListener {
                override fun onImage(bytes: ByteArray) {
                    if (mImageViewElementAsParent != null) {
                        viewModel!!.onImage(bytes, pendingImageType)
                    }
                    window.setSoftInputAdjustPan()
                }

                override fun onCancel() {
                }

                // Errors are only logged, and a cancel does nothing, so the target element stays
                // as it was.
                override fun onError(message: String, throwable: Exception) {
                    log.error(message, throwable)
                }
            })
        }
    }

    /**
     * True only when control is the SECOND control of the last card. False for an empty list.
     */
    private fun isLastControl(control: WordControl): Boolean {
        if (tvNames.size > 0) {
            val item = tvNames[tvNames.size - 1]
            return item.controls[LanguageSide.SECOND] == control
        }
        return false
    }

    /**
     * Cap of 50 cards: at 50 the add button hides and key-triggered adds stop.
     */
    private fun maxWordsWasReached(): Boolean {
        return tvNames.size >= 50
    }

    /**
     * If consent already allows ads, the banner shows once the ads service is prepared. Otherwise
     * consent is gathered first and onConsentResult decides.
     */
    private fun prepareAndShowAdBanner() {
        val consentManager = getAdsService().getConsentManager()
        if (consentManager.canRequestAds) {
            getAdsService().prepareForAdsShowing { showAdBanner() }
            return
        }

        consentManager.gatherConsent(this) { error: FormError? ->
            onConsentResult(consentManager, error)
        }
    }

    /**
     * A consent error is logged but does not block the banner while ads may still be requested.
     */
    private fun onConsentResult(manager: AdsConsentManager, error: FormError?) {
        if (error != null) {
            log.error("Cannot initialize AdsConsentManager: ${error.message} code: ${error.errorCode}", Exception(error.message))
        }
        if (manager.canRequestAds) {
            getAdsService().prepareForAdsShowing { showAdBanner() }
        }
    }

    /**
     * Finds the card whose root view is btCloseParent and picks a neighbour to focus: the next
     * card for index 0, otherwise the previous one. Focus and scrolling use that index before
     * removeAt, so it still points at the neighbour. Example: removing index 0 of 3 focuses old
     * index 1, which then becomes index 0. askForRemoveWord guarantees at least two cards.
     */
    private fun removeWord(btCloseParent: View) {
        var idx = -1
        var itemToRemove: WordItem? = null
        var itemToFocusIdx = -1

        for (i in this.tvNames.indices) {
            if (tvNames[i].child == btCloseParent) {
                itemToRemove = tvNames[i]
                itemToFocusIdx = if (i == 0) 1 else i - 1
                idx = i
                break
            }
        }

        // Records already stored (id >= 0) are deleted from the database, while unsaved ones are
        // simply dropped. The card is recycled in both cases.
        if (itemToRemove != null && itemToRemove.record != null) {
            if (itemToRemove.record.id >= 0) {
                itemToRemove.record.delete()
            }
            itemToRemove.recycle()
        }

        layout!!.removeView(btCloseParent)

        scrollToCurrentView(scrollView!!, layout!!, tvNames[itemToFocusIdx].child!!)
        tvNames[itemToFocusIdx].controls[LanguageSide.FIRST]!!.word.askFocus()
        this.tvNames.removeAt(idx)
        this.updateAllWords()

        // The new last card shows its add button again unless memory has run out.
        if (mEnoughMemory) {
            val item = tvNames[tvNames.size - 1]
            item.child!!.findViewById<View?>(R.id.fab).visibility = View.VISIBLE
        }
    }

    /**
     * Target and source are set before launching, because the provider's listener reads both when
     * bytes arrive.
     */
    private fun runCameraApp(image: ImageViewElement) {
        mImageViewElementAsParent = image
        pendingImageType = ImageAppType.CAMERA
        imageProvider!!.getCameraImage()
    }

    /**
     * RECORD_ID is passed only for ids above -1, and the screen is started for a result under
     * CATEGORY_EDIT_ACTIVITY_REQUEST_CODE.
     */
    private fun runEditBase(id: Int, recorId: Int) {
        val intent = Intent(this, CategoryNavigationActivity::class.java)
        intent.putExtra(CategoryNavigationActivity.ACTIVITY_PARAM.BASE_ID.name, id)
        if (recorId > -1) {
            intent.putExtra(CategoryNavigationActivity.ACTIVITY_PARAM.RECORD_ID.name, recorId)
        }

        startActivityForResult(intent, ActivityRequestCodes.CATEGORY_EDIT_ACTIVITY_REQUEST_CODE)
    }

    private fun runGalleryApp(image: ImageViewElement) {
        mImageViewElementAsParent = image
        pendingImageType = ImageAppType.GALLERY
        imageProvider!!.getGalleryImage()
    }

    /**
     * Persists both usage counters on pause; loadRestrictionTimes reads them back on resume.
     */
    private fun saveRestrictionTimes() {
        googleImageUsingTimersCounter.save()
        translationTimerCounter.saveRestrictionTimes()
    }

    private fun loadRestrictionTimes() {
        googleImageUsingTimersCounter.load()
        translationTimerCounter.loadRestrictionTimes()
    }

    /**
     * Writes one card into its record. A new record (id < 0) or one missing from the base is added
     * in create mode. The image is updated only if the SECOND control reports a change. All four
     * word fields are copied per side, the learning status comes from the hide-word menu item, and
     * the record is saved. A card with both words blank is skipped entirely.
     */
    private fun saveWord(item: WordItem) {
        val controls = item.controls
        record = item.record
        val checkingResult = checkWord(item)
        if (checkingResult === WordCheckingResult.EMPTY_WORDS) {
            return
        }

        if ((record!!.id < 0 || base!!.getRecorById(record!!.id) == null) && mode === DIALOG_MODE.CREATE) {
            base!!.addRecord(record)
        }

        val control = controls[LanguageSide.SECOND]
        // The change flag is cleared before the image is read. New data replaces media value 0, or
        // creates a media object parented to the record. No data deletes the existing media.
        if (control != null && control.isImageWasUpdated) {
            control.clearImageUpdatedIndex()
            val imageData = control.getImage(true)
            if (imageData != null) {
                var media: ILxMedia? = record!!.media
                val mediaValue = Factory.getFactory().createMediaValue(imageData)
                if (media == null) {
                    media = Factory.getFactory().createMedia()
                    media.setParent(record!!)
                    media.addValue(mediaValue)
                } else {
                    media.setValue(0, mediaValue)
                }
                record!!.setMedia(media)
            } else {
                val media = record!!.media
                media?.delete()
            }
        }

        // Each screen side writes into the record word of its mapped side, mirroring how
        // addNewWordField loaded them.
        for (wordIndex in LanguageSide.values()) {
            updateWord(controls[wordIndex]!!, record!!.getWord(wordIndex.getType(languageDirection)))
        }

        if (record != null) {
            // A visible hide-word item marks the record EXCLUDED_FROM_LEARNING, otherwise NORMAL.
            // The state is saved separately from the record.
            val status = if (this.hideWordMenuItem) IState.ExtraStatus.EXCLUDED_FROM_LEARNING else IState.ExtraStatus.NORMAL
            record!!.state.extraStatus = status
            record!!.state.save()
        }
        record!!.save()
    }

    /**
     * Delayed 100 ms so the view is laid out before it is measured. getHitRect gives the card's
     * bounds in the coordinates of its parent, the layout, which requestChildRectangleOnScreen
     * then brings into view.
     */
    private fun scrollToCurrentView(scrollView: ScrollView, layout: ViewGroup, view: View) {
        scrollView.postDelayed(
            {
                val rect = Rect()
                view.getHitRect(rect)
                scrollView.requestChildRectangleOnScreen(layout, rect, false)
            }, 100
        )
    }

    /**
     * Keeps the hide and show items opposite: true shows hide and hides show. Does nothing before
     * the menu exists.
     */
    private fun setHideWordMenuItem(flag: Boolean) {
        val menu = mMenu
        if (menu != null) {
            val item = menu.findItem(R.id.settings_menu_item_hide_word)
            val itemShow = menu.findItem(R.id.settings_menu_item_show_word)
            if (item != null) item.isVisible = flag
            if (itemShow != null) itemShow.isVisible = !flag
        }
    }

    /**
     * Called from both onAfterDatabaseCreation and onSpeakerInited, and does nothing until the
     * speaker is ready and the database is initialized. Whichever finishes second updates every
     * card's say buttons.
     */
    private fun setSpeakerLanguage() {
         if (this.ttsManager.isSpeakerReady() && isDatabaseInitialized()) {
             for (item in tvNames) {
                 for (g in LanguageSide.values()) {
                     val wordControl = item.controls[g]
                     if (wordControl != null) {
                         wordControl.showSayButton(this.showSayButton(g))
                         wordControl.updateSayButton()
                     }
                 }
             }
         }
    }

    private fun showAdBanner() {
        adViewContainer?.visibility = View.VISIBLE
        bannerAdView?.show()
    }

    /**
     * The dialog's explore button opens the purchase dialog.
     */
    internal fun showDialogForReachingLimitForGettingImageWithGoogle() {
        UnlockPremiumImagesDialog.Builder(
            this,
        ).restrictWidth(
            getResourceValue(R.dimen.popupImageGalleryDialogSize).float,
        ).setExploreButtonListener {
            this.startPurchaseFromLimitDialog(it)
        }.build().show()
    }

    private fun startPurchaseFromLimitDialog(dialog: Dialog) {
        purchaseDialogManager.start(supportFragmentManager)
    }


    private fun showErrorToast(res: Int) {
        showErrorToast(localizer.getString(res))
    }

    private fun showErrorToast(msg: String) {
        SyladexToast.makeText(this, msg, Toast.LENGTH_LONG, SeverityType.WARNING)
            .show()
    }

    private fun showHelpDialog() {
        val localizer = localizer
        SyladexPopupDialog.Builder(this)
            .content(localizer.getText(localizer.context, R.string.dialog_word_edit_help))
            .onPositive { }
            .show()
    }

    /**
     * A side gets a say button when the TTS settings support ttsLanguage and the pair has a slot
     * for it. Beyond that, either language of the pair must need a partner, which enables both
     * sides, or that slot must be side g.
     */
    private fun showSayButton(g: LanguageSide): Boolean {
        val ttsLanguage = this.ttsLanguage
        return ttsManager.currentSettings?.isLanguageSupported(ttsLanguage) == true &&
                languagePair.getSlotOf(ttsLanguage) != null &&
                (
                        languagePair.let {
                            it.getFirstLanguage() != null && it.getSecondLanguage() != null &&
                                    ((it.getFirstLanguage() as Language).needsPartner() || (it.getSecondLanguage() as Language).needsPartner())
                        } ||
                                languagePair.getSlotOf(ttsLanguage) == g
                        )

    }

    private fun showSettingsDialog() {
        SyladexEditWordSettingsDialog
            .Builder(this)
            .onResultPositive { result: SyladexEditWordSettingsDialog.ResultEnum? ->
                this.onSettingsDialogResult(
                    result
                )
            }
            .show()
    }

    /**
     * Only an OK result applies the stored duplicate settings: both shared checkers are updated,
     * then every card's controls refresh.
     */
    private fun onSettingsDialogResult(result: SyladexEditWordSettingsDialog.ResultEnum?) {
        if (result != null && result == SyladexEditWordSettingsDialog.ResultEnum.OK) {
            val checkDuplicates = mSettings!!.checkDuplicates
            val checkDuplicatesInAllCategories = mSettings!!.checkDuplicatesInAllCategories
            val listenerFirst = duplicateCheckerListenerFirst
            if (listenerFirst != null) {
                listenerFirst.setCheck(checkDuplicates)
                listenerFirst.setCheckInWholeDatabase(checkDuplicatesInAllCategories)
            }
            val listenerSecond = duplicateCheckerListenerSecond
            if (listenerSecond != null) {
                listenerSecond.setCheck(checkDuplicates)
                listenerSecond.setCheckInWholeDatabase(checkDuplicatesInAllCategories)
            }
            for (item in tvNames) {
                item.controls[LanguageSide.FIRST]!!.updateSettings()
                item.controls[LanguageSide.SECOND]!!.updateSettings()
            }
        }
    }

    /**
     * Flips between hide and show. The choice takes effect when the word is next saved.
     */
    private fun switchHideWordMenuItem() {
        this.setHideWordMenuItem(!hideWordMenuItem)
    }

    /**
     * The target is cleared first, so an unavailable camera leaves no stale target. The camera
     * opens only if available, and any type other than gallery or camera does nothing.
     */
    internal fun tryToGetImage(element: ImageViewElement, type: ImageAppType) {
        mImageViewElementAsParent = null
        mWordItemAsParent = element.wordControls.wordItem
        if (type === ImageAppType.GALLERY) {
            runGalleryApp(element)
        } else if (type === ImageAppType.CAMERA) {
            if (checkCameraAvailability()) {
                runCameraApp(element)
            }
        }
    }

    /**
     * The tip dialog keeps appearing until the user ticks its checkbox. Either way the search runs
     * after the dialog.
     */
    internal fun tryToGetImageFromGoogle(element: ImageViewElement) {
        val hintManager = dependencies.infrastructure.managers.hintManager
        if (hintManager.isDisplayed(HintManager.Types.GOOGLE_IMAGES_TIPS) == false) {
            OneButtonDialog.Builder(this)
                .title(localizer.getString(R.string.dialog_google_images_tip_title))
                .content(localizer.getString(R.string.dialog_google_images_tip_text))
                .restrictWidth(getResourceValue(R.dimen.investPopupDialogSize).float)
                .setButtonText(localizer.getString(R.string.dialog_ok_button))
                .showCheckBox(true)
                .setListener { type, checked ->
                    onGoogleImagesTipResult(hintManager, element, type, checked)
                }
                .build().show()
        } else {
            getImageFromGoogle(element)
        }
    }

    private fun onGoogleImagesTipResult(
        hintManager: HintManager,
        element: ImageViewElement,
        type: DialogResultType,
        doNotShowAgain: Boolean
    ) {
        if (doNotShowAgain) {
            hintManager.setDisplayed(HintManager.Types.GOOGLE_IMAGES_TIPS, true)
        }
        getImageFromGoogle(element)
    }

    private fun updateAllMenuItems(menu: Menu?) {
        if (menu != null) {
            val color = getThemeColor(R.attr.toolbarIconColor)

            for (menuItemId in menuItems) {
                val item = menu.findItem(menuItemId)
                tintMenuIcon(color, item)
            }
        }
    }

    /**
     * Renumbers from 1 and sets the close buttons. Needed after every change to tvNames.
     */
    private fun updateAllWords() {
        for (i in tvNames.indices) {
            val item = tvNames[i]
            val tvItemNumber = item.child!!.findViewById<View?>(R.id.textViewWordNumber) as TextView
            val btClose = item.child!!.findViewById<View?>(R.id.btClose) as ImageView
            updateWordNumberTextView(tvItemNumber, i)
            updateWordCloseButtonState(btClose)
        }
    }

    /**
     * The hint is the base language pair's name for the side mapped by direction.
     */
    private fun updateHint(g: LanguageSide, edithView: SyladexEditText) {
        val tmp_fmt = Formatter()
        val baseLanguagePair = base!!.languagePair
        val wordFieldName = languageHelper.getLanguageName(
            baseLanguagePair!!,
            g.getType(languageDirection),
            false
        )
        edithView.setHint(wordFieldName)
        tmp_fmt.close()
    }

    private fun updateHints(cards: HashMap<LanguageSide, WordControl>) {
        for (wordField in LanguageSide.values()) {
            updateHint(wordField, cards[wordField]!!.word!!)
        }
    }

    /**
     * Copies all four fields from the control into the record word.
     */
    private fun updateWord(control: WordControl, word: IWord) {
        word.setWord(control.getWord())
        word.setTranscription(control.getTranscription())
        word.setSample(control.getSample())
        word.setGenders(control.getGenders())
    }

    /**
     * Hidden when one card or none remains, so the last card cannot be closed.
     */
    private fun updateWordCloseButtonState(btClose: ImageView) {
        val visibility = if (tvNames.size <= 1) View.GONE else View.VISIBLE
        btClose.visibility = visibility
    }

    /**
     * Numbering starts at 1: index 0 shows "1". Digits follow the default locale.
     */
    private fun updateWordNumberTextView(tvItemNumber: TextView, i: Int) {
        val text = String.format(Locale.getDefault(), "%d", i + 1)
        tvItemNumber.text = text
    }

    /**
     * Billing changed, so decide again whether ads are shown.
     */
    override fun changed() {
        decideShowAdBanner()
    }

    fun decideShowAdBanner() {
        if (getAdsService().shouldWeShowAds()) {
            prepareAndShowAdBanner()
        } else {
            hideAdBanner()
        }
    }

    /**
     * Runs the same validation as back. finishWithResultCode runs only if the cards pass or the
     * user confirms the duplicates.
     */
    fun finishWithResult(flag: Int) {
        checkAllWordsBeforeExist { finishWithResultCode(flag) }
    }

    /**
     * Saves every card with force before the views are removed and the cards recycled, then clears
     * Glide's memory cache. Returns the base id, plus the first card's record id when that record
     * is valid.
     */
    private fun finishWithResultCode(resultCode: Int) {
        for (item in tvNames) {
            checkAndSaveWord(item, true)
        }
        layout = findViewById<View?>(R.id.layoutCell) as LinearLayout?
        layout?.removeAllViews()
        for (item in tvNames) {
            item.recycle()
        }
        com.bumptech.glide.Glide.get(this).clearMemory()
        val intent = Intent()
        intent.putExtra(ActivityHelper.ActivityCommonResultCode.CATEGORY_ID.name, base!!.id)
        if (tvNames.isNotEmptyCollection()) {
            val firstRecord = tvNames[0].record
            if (firstRecord.isValid) {
                intent.putExtra(ActivityHelper.ActivityCommonResultCode.RECORD_ID.name, firstRecord.id)
            }
        }
        setResult(resultCode, intent)
        finish()
    }

    fun hideImageLoadingProgress() {
        mImageViewElementAsParent?.hideImageLoadingProgress()
    }

    /**
     * Second setup phase, using categoryId, mode, mSettings and wordTranslation from onCreate. It
     * resolves the base and language pair, applies the direction and records gender support per
     * side. It then builds the duplicate checkers from the settings and starts translator
     * discovery, and only after that builds the first card.
     */
    public override fun onAfterDatabaseCreation() {
        super.onAfterDatabaseCreation()

        base = getDatabase().entireDataBase.getBaseById(categoryId!!)
        recoverLanguages()
        title = if (mode === DIALOG_MODE.CREATE) getResources().getString(R.string.action_create_word_title) else getResources().getString(R.string.action_edit_word_title)
        languageDirection = languagePreferenceSources.getLanguageDirection()
        languagePair = base!!.languagePair
        // The pair is reversed to follow the direction before anything reads its languages by
        // side.
        languagePair.reversed = languageDirection
        setSpeakerLanguage()

        val firstGenders = (languagePair.getFirstLanguage() as Language).id.let { data -> Language.fromId(data).getGenders() }
        val isGender1 = firstGenders.isNotEmpty()
        gendersExistance[LanguageSide.FIRST] = isGender1

        val secondGenders = (languagePair.getSecondLanguage() as Language).id.let { data -> Language.fromId(data).getGenders() }
        val isGender2 = secondGenders.isNotEmpty()
        gendersExistance[LanguageSide.SECOND] = isGender2

        // Both checkers are configured from the current settings before any card is built, since
        // every card receives these same objects.
        duplicateCheckerListenerFirst = DuplicateCheckerListener(base, LanguageSide.FIRST, languagePair!!, languageDirection)
        duplicateCheckerListenerSecond = DuplicateCheckerListener(base, LanguageSide.SECOND, languagePair!!, languageDirection)
        duplicateCheckerListenerFirst!!.setCheck(mSettings!!.checkDuplicates)
        duplicateCheckerListenerSecond!!.setCheck(mSettings!!.checkDuplicates)
        duplicateCheckerListenerFirst!!.setCheckInWholeDatabase(mSettings!!.checkDuplicatesInAllCategories)
        duplicateCheckerListenerSecond!!.setCheckInWholeDatabase(mSettings!!.checkDuplicatesInAllCategories)
        wordTranslation!!.startRequestingPossibleTranslators()
        addNewWordField()
    }

    /**
     * Without extras it logs and returns before the database is initialized, so no card is built.
     * assignControls must precede adjustControls, and everything onAfterDatabaseCreation reads is
     * set before initializeDatabase.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.action_edit_word)
        mSettings = WordEditSettings(this.preferences)
        viewModel = this.viewModelsProvider.wordEditViewModel
        viewModel!!.onCreate()
        observers.onCreate(viewModel!!)

        this.initToolbar(R.string.action_edit_word_title)
        val extras = intent.extras
        if (extras == null) {
            Logger.warning("Error create word edit form")
            return
        }

        mode = DIALOG_MODE.getModeById(extras.getInt(ACTIVITY_PARAM.MODE_ID.name))

        assignControls()
        assignListeners()
        adjustControls()

        // Missing extras read as 0 through Bundle.getInt, and defaultWord as null.
        categoryId = extras.getInt(ACTIVITY_PARAM.CATEGORY_ID.name)
        recordId = extras.getInt(ACTIVITY_PARAM.RECORD_ID.name)
        defaultWord = extras.getString(ACTIVITY_PARAM.DEFAULT_WORD.name)

        mEmptyImageBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.image_empty)
        mWordEditProvider = WordEditProvider(this)
        wordTranslation = WordTranslation(
            mainApplication,
            getSupportLanguageOperationActivity()!!,
            this.purchaseListener,
            agreementManager,
            preferences,
            translatorService,
            UseCaseProvider.checkTranslationApiAvailability,
            translationTimerCounter,
            log
        )

        initImageProvider()
        this.initializeDatabase()
    }

    /**
     * In the edit modes with a loaded record, the help item is hidden (mode cannot be CREATE
     * here). The hide/show pair reflects whether the record is excluded from learning. Create mode
     * keeps the menu's default visibility.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menuInflater.inflate(R.menu.create_base_menu, menu)
        mMenu = menu
        if ((mode === DIALOG_MODE.EDIT || mode === DIALOG_MODE.EDIT_FROM_DICTIONARY) && menu != null && record != null) {
            val item: MenuItem? = menu.findItem(R.id.settings_menu_about_item)
            item?.isVisible = (mode === DIALOG_MODE.CREATE)
            this.setHideWordMenuItem(record!!.state.extraStatus == IState.ExtraStatus.EXCLUDED_FROM_LEARNING)
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Releases cards, views, image caches, the placeholder bitmap, the banner, the translation
     * helper, the view model and the subscriptions.
     */
    override fun onDestroy() {
        if (tvNames.size > 0) {
            for (item in tvNames) {
                item.recycle()
            }
        }

        layout = findViewById<View?>(R.id.layoutCell) as LinearLayout?
        layout?.removeAllViews()

        com.bumptech.glide.Glide.get(this).clearMemory()
        if (mEmptyImageBitmap != null) mEmptyImageBitmap!!.recycle()
        bannerAdView?.destroy()
        wordTranslation!!.destroy()
        viewModel!!.onDestroy()
        observers.onDestroy()
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Passes the bytes to the card that owns the current target element. Null bytes or no target
     * do nothing.
     */
    fun onGoogleImageReturned(bytes: ByteArray?, typeImage: ImageAppType) {
        if (bytes != null) {
            val mFieldImageView = mImageViewElementAsParent
            if (mFieldImageView != null) {
                val controls = mFieldImageView.wordControls
                if (controls != null) {
                    val parent = controls.wordItem
                    if (parent != null) {
                        parent.passImage(bytes, typeImage)
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.settings_menu_item) {
            this.showSettingsDialog()
            return true
        } else if (id == R.id.settings_menu_item_show_word || id == R.id.settings_menu_item_hide_word) {
            this.switchHideWordMenuItem()
            return true
        } else if (id == R.id.settings_menu_about_item) {
            this.showHelpDialog()
            return true
        } else if (id == android.R.id.home) {
            // The toolbar home button leaves through the same validation and saving as back, but
            // returns result data.
            this.finishWithResult(RESULT_OK)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only the last card's record, when valid, gets update(1, 0) and has its state saved. The
     * usage counters are persisted and the banner paused.
     */
    override fun onPause() {
        super.onPause()
        if (tvNames.size > 0) {
            val last = tvNames[tvNames.size - 1]
            if (last != null && last.record != null && last.record!!.isValid) {
                last.record!!.update(1, 0)
                last.record!!.state.save()
            }
        }
        bannerAdView?.pause()
        saveRestrictionTimes()
        window.setSoftInputAdjustPan()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        updateAllMenuItems(menu)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Create mode forces the keyboard visible, and the edit modes use adjust-pan. Usage counters
     * are reloaded on every resume.
     */
    override fun onResume() {
        super.onResume()

        if (mode === DIALOG_MODE.CREATE) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        } else {
            window.setSoftInputAdjustPan()
        }
        bannerAdView?.resume()
        loadRestrictionTimes()
    }

    /**
     * Speaks the word's text in the word's own language with the general TTS settings.
     */
    override fun onSpeak(word: IWord, sayenKeyDirection: Boolean) {
        ttsManager.speak(word.word, word.language, TtsSettingsMode.GENERAL)
    }

    override fun onSpeakerInited(ttsManager: TtsManager, speakerState: Boolean) {
        super.onSpeakerInited(ttsManager, speakerState)
        this.setSpeakerLanguage()
    }

    /**
     * The banner decision is made again on every start.
     */
    override fun onStart() {
        super.onStart()
        decideShowAdBanner()
    }

    fun showImageLoadingProgress() {
        mImageViewElementAsParent?.showImageLoadingProgress()
    }

    companion object {
        /** The help dialog's OK: nothing to do beyond closing the dialog. */
        @JvmStatic
        fun onPopupDialogResult(result: SyladexPopupDialog.DialogResult) {
        }
    }
}
