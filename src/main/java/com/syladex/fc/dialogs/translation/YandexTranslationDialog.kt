/*
 * Builds and shows a dialog that lists the articles of a translation result, lets the user tick
 * translation items and examples, and reports the ticked set to a result listener. The Builder
 * holds the activity, the result and the language pair, inflates the layout in build(), and adds
 * one article view per translation that has meanings. Every tick in any article view calls one
 * shared listener, which rebuilds the checked maps from all article views and enables the OK
 * button. On OK, generateResult merges the checked items and examples per translation and hands
 * them to the listener before the dialog is dismissed.
 */
package com.syladex.fc.dialogs.translation

import I2.Example
import I2.Translation
import I2.TranslationItem
import I2.TranslationResult

import U2.Utils
import U2.Localizer

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.syladex.fc.R
import com.syladex.fc.billing.GooglePlayBilling
import com.syladex.fc.controls.layouts.MaxHeightLinearLayout
import com.syladex.fc.controls.traslation.OnCheckedTranslationListener
import com.syladex.fc.controls.traslation.YandexTranslationArticleView
import com.syladex.fc.controls.views.GeneralButton
import com.syladex.fc.main.ISupportLanguageOperationActivity
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.providers.general.GeneralProvider
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.interfaces.ISpeakable

import z2.LanguagePair

@Suppress("unused")
class YandexTranslationDialog {

    /**
     * Builds one dialog instance, created lazily; build() can run more than once on it, and each
     * run sets the content view again and adds the article views again.
     */
    class Builder(private val mParent: ISupportLanguageOperationActivity,
                  private val mSpeakable: ISpeakable,
                  private val mTranslationResult: TranslationResult?,
                  private val mLanguagePair: LanguagePair) {

        /**
         * With the strict comparison in adjustControls, the stored counts 0 to 3 still show the
         * hint, so it is shown four times and hidden from the fifth dialog on.
         */
        private val HINT_TIMES_SHOWN_BEFORE_HIDING = 3

        /**
         * The 0.8 default is replaced in init by a dimension resource, so only heightCoeff keeps
         * its initial value.
         */
        private var widthCoeff = 0.8F
        private val heightCoeff = 0.7F
        private val dialog: Dialog by lazy {
            Dialog(mParent.activity)
        }

        private var mOnTranslationResultListener: OnTranslationResultListener? = null
        private var mOnShowListener: OnShowListener? = null

        private lateinit var mLinearLayoutTranslationRoot: LinearLayout
        private lateinit var mMaxHeightLinearLayoutInnerRoot: MaxHeightLinearLayout
        private lateinit var mTextViewHint: TextView
        private lateinit var mCheckedTextViewShowExample: CheckedTextView
        private lateinit var mTextViewYandexInfo: TextView
        private lateinit var btPositive: GeneralButton
        private lateinit var btNegative: GeneralButton

        private lateinit var mListener: OnCheckedTranslationListener

        /**
         * Maps each translation that has at least one ticked item to those items; rebuilt from
         * scratch on every tick.
         */
        private val mCheckedTranslations = mutableMapOf<Translation, MutableList<TranslationItem>>()

        /**
         * Translations that have anything ticked, in the order their article views sit in the
         * layout, not the order in which the user ticked them.
         */
        private val mCheckedTranslationsOrder = mutableListOf<Translation>()

        /**
         * Same as mCheckedTranslations, but for ticked examples; a translation can appear here
         * without appearing there.
         */
        private val mCheckedExamples = mutableMapOf<Translation, MutableList<Example>>()

        // это если в вашим понимании - список вьюшек.
        private val mTranslations = arrayListOf<YandexTranslationArticleView>()

        init {
            widthCoeff = Utils.getResourceValue(mParent.activity,
                    R.dimen.popupImageGalleryDialogSize).float
        }

        /**
         * Looked up through the application on every access instead of being cached, so the
         * activity's application must be a MainApplication.
         */
        private val generalProvider: GeneralProvider
            get() = (mParent.activity.application as MainApplication).generalProvider

        private val localizer: Localizer
            get() = generalProvider.servicesProvider.localizer

        private fun adjustControls() {
            with(PreferenceParams.getInstance()) {
                // Reads how many times the hint has been shown, defaulting to 0. A stored 3 is not
                // greater than 3, so it becomes 4 and the hint shows once more; a stored 4 hides
                // it, and the counter then stops growing.
                var t = getParam(PreferenceParams.Types.YANDEX_TRANSLATION_DIALOG_HINT_SHOW_TIMES, 0)
                if (t > HINT_TIMES_SHOWN_BEFORE_HIDING) {
                    mTextViewHint.visibility = View.GONE
                } else {
                    ++t
                    setParam(PreferenceParams.Types.YANDEX_TRANSLATION_DIALOG_HINT_SHOW_TIMES, t)
                }

                // The checkbox only reflects the saved preference here; toggling it is handled by
                // the click listener set in build().
                val showExamples = getParamBoolean(PreferenceParams.Types.YANDEX_TRANSLATION_DIALOG_SHOW_EXAMPLES)
                mCheckedTextViewShowExample.isChecked = showExamples
            }
        }

        /**
         * Resets the views and all three checked collections together, so no ticked entry can
         * point at an article view that has been removed.
         */
        private fun clearTranslations() {
            mTranslations.clear()
            mLinearLayoutTranslationRoot.removeAllViews()
            mCheckedExamples.clear()
            mCheckedTranslationsOrder.clear()
            mCheckedTranslations.clear()
        }

        /**
         * метод проверяет, есть ли в данном массиве переводов, хоть какие-то примеры (сами примеры)
         */
        private fun containsTranslationExamples(translations: List<Translation>?): Boolean {
            // Returns true at the first meaning whose first usage has examples; otherwise
            // later meanings are checked too.
            translations?.forEach { t ->
                t.meanings?.let { meanings ->
                    meanings.forEach { m ->
                        m.usages?.let { usages ->
                            usages.firstOrNull()?.let { usage ->
                                if (usage.examples?.isNotEmpty() == true) return true
                            }
                        }
                    }
                }
            }
            // Also reached when the list is null or when no meaning's first usage has examples.
            return false
        }

        private fun createListener() {
            // The one listener shared by every article view; it has to exist before
            // showTranslations runs, because showTranslation attaches it.
            mListener = OnCheckedTranslationListener {
                if (mTranslationResult != null) {
                    updateCheckedTranslations()
                    // Only ticked translation items enable OK; ticked examples alone leave the
                    // button disabled.
                    btPositive.isEnabled = !mCheckedTranslations.isEmpty()
                }
            }
        }

        /**
         * The result is delivered before dismissing. The dialog is not cancelable, so the buttons
         * are the only way to leave it from the dialog itself.
         */
        private fun exit(res: DialogResultType, skuProductId: GooglePlayBilling.SkuProductId? = null) {
            generateResult(res, skuProductId)
            dialog.dismiss()
        }

        private fun generateResult(res: DialogResultType, skuProductId: GooglePlayBilling.SkuProductId?) {
            if (mOnTranslationResultListener != null) {
                // если только OK, то отдаем картеж из переводов и примеров

                if (res == DialogResultType.OK) {
                    // создание коллекции из отмеченных переводов и примеров и заполнение ее result-ом
                    val checkedTranslations = mutableMapOf<Translation, TranslationStruct>()
                    // Every key comes from the map being iterated, so the non-null assertion
                    // holds.
                    mCheckedTranslations.keys.forEach { t ->
                        checkedTranslations[t] = TranslationStruct(mCheckedTranslations[t]!!)
                    }

                    // Merges examples into the struct of the same translation. For example, A with
                    // item x and example e1, and B with only example e2, gives A→(items [x],
                    // examples [e1]) and B→(empty items, examples [e2]).
                    mCheckedExamples.keys.forEach { e ->
                        if (!checkedTranslations.containsKey(e)) {
                            checkedTranslations[e] = TranslationStruct(mutableListOf(), mCheckedExamples[e]!!)
                        } else {
                            checkedTranslations[e]!!.examples.addAll(mCheckedExamples[e]!!)
                        }
                    }

                    // The order list is passed as the field itself, which clearLanguages,
                    // updateCheckedTranslations and clearTranslations empty and refill.
                    mOnTranslationResultListener!!.onResult(
                            TranslationDialogResult(
                                    res,
                                    checkedTranslations,
                                    mCheckedTranslationsOrder,
                                    skuProductId))
                } else {
                    // иначе просто вернуть только флаг
                    mOnTranslationResultListener!!.onResult(
                            TranslationDialogResult(
                                    res,
                                    mapOf(),
                                    listOf(),
                                    skuProductId))
                }
            }
        }

        /**
         * A null translation, or one whose meanings are empty, adds no view, so mTranslations can
         * hold fewer entries than the result has translations.
         */
        private fun showTranslation(translation: Translation?) {
            translation?.let {
                if (!Utils.isEmpty(translation.meanings)
                        && !Utils.isEmpty(translation.meanings)) {

                    val v = YandexTranslationArticleView(mParent.activity)
                    v.layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)

                    // добавить в список статей
                    mLinearLayoutTranslationRoot.addView(v)
                    // The view is kept in mTranslations so updateCheckedTranslations can later
                    // read its ticked state.
                    mTranslations.add(v)

                    // привязка перевода в форму
                    v.build(translation, mSpeakable, mLanguagePair)

                    // слушатель
                    v.setOnCheckedTranslationListener(mListener)
                }
            }
        }

        /**
         * Does nothing when there is no result or its translation list is empty, leaving the
         * container empty and the examples checkbox in its layout state.
         */
        private fun showTranslations() {
            mTranslationResult?.let {
                // если массив переводов не пуст
                if (!Utils.isEmpty(mTranslationResult.translations)) {
                    // показ чекбокса "показывать примеры"
                    mCheckedTextViewShowExample.visibility =
                            if (containsTranslationExamples(mTranslationResult.translations))
                                // The checkbox is offered only when at least one translation has
                                // examples in the first usage of some meaning.
                                View.VISIBLE
                            else
                                View.GONE

                    // идет в цикле и проходит по переводам, которые в параметрах
                    mTranslationResult.translations.forEach { t ->
                        // запуск рисовальщика перевода
                        showTranslation(t)
                    }
                }
            }
        }

        /**
         * Rebuilds all state from the views rather than applying a single change. If two views
         * hold equal translations, the later view's clear() and addAll replace the earlier view's
         * entries under the same key.
         */
        private fun updateCheckedTranslations() {
            // очистка локальных мап с данными
            mCheckedTranslations.clear()
            mCheckedTranslationsOrder.clear()
            mCheckedExamples.clear()

            // в цикле проходим по списку статей
            mTranslations.forEach { v ->
                // распаковка CheckedTranslations из YandexTranslationArticleView
                val dct = v.getCheckedTranslations()

                // если список переводов в dct не пуст
                if (Utils.isNotEmpty(dct.translations)) {
                    // распаковка translation из YandexTranslationArticleView
                    val translation = v.getTranslation()
                    // если translation еще нет в списке порядка, добавить в список
                    if (!mCheckedTranslationsOrder.contains(translation))
                        // The contains check keeps a translation from being listed twice when both
                        // its items and its examples are ticked.
                        mCheckedTranslationsOrder.add(translation)

                    // если списка переводов еще нет для данного translation, добавить
                    if (!mCheckedTranslations.containsKey(translation))
                        mCheckedTranslations[translation] = mutableListOf()

                    // добавление отмеченных переводов
                    mCheckedTranslations[translation]?.apply {
                        clear()
                        addAll(dct.translations!!)
                    }
                }

                // если список примеров в dct не пуст
                if (Utils.isNotEmpty(dct.examples)) {
                    // The same translation and order handling as the items branch above, but for
                    // examples.
                    val translation = v.getTranslation()
                    // если translation еще нет в списке порядка, добавить в список
                    if (!mCheckedTranslationsOrder.contains(translation))
                        mCheckedTranslationsOrder.add(translation)

                    // если списка примеров еще нет для данного translation, добавить
                    if (!mCheckedExamples.containsKey(translation))
                        mCheckedExamples[translation] = mutableListOf()

                    // добавление отмеченных примеров
                    mCheckedExamples[translation]?.run {
                        clear()
                        addAll(dct.examples!!)
                    }
                }
            }
        }

        fun build(): Dialog {
            dialog.run {
                // Must run before setContentView, because the window feature cannot be requested
                // after content is set.
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setCancelable(false)
                setContentView(R.layout.dialog_translation)

                // The transparent window background lets the layout's own root shape show instead
                // of the default dialog frame.
                window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                mLinearLayoutTranslationRoot = findViewById(R.id.toast_layout_translation_root)
                mMaxHeightLinearLayoutInnerRoot = findViewById(R.id.toast_layout_root_inner)
                mTextViewHint = findViewById(R.id.textview_hint)

                mCheckedTextViewShowExample = findViewById(R.id.textview_show_examples)

                mTextViewYandexInfo = findViewById(R.id.textview_yandex_info)
                // Falls back to Utils.defaultText() when the localizer has no text for this
                // string.
                mTextViewYandexInfo.text = localizer.getText(R.string.dialog_message_yandex_info_text)
                        ?: Utils.defaultText()
                // Opens the localized hyperlink with ACTION_VIEW; this handler reads the string
                // through Localizer.getInstance(), not the localizer property.
                mTextViewYandexInfo.setOnClickListener {
                    mParent.activity.startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse(Localizer.getInstance().getString(R.string.dialog_message_yandex_info_hyperlink))))
                }

                // Toggles and saves the preference, then rebuilds every article view. Because
                // every tick is lost, OK is disabled until the user ticks again.
                mCheckedTextViewShowExample.setOnClickListener {
                    mCheckedTextViewShowExample.toggle()
                    PreferenceParams.getInstance().setParam(PreferenceParams.Types.YANDEX_TRANSLATION_DIALOG_SHOW_EXAMPLES,
                            mCheckedTextViewShowExample.isChecked)

                    clearTranslations()
                    showTranslations()
                    btPositive.isEnabled = false
                }
                // Runs before btPositive is bound; this is fine because adjustControls only
                // touches the hint and the checkbox.
                adjustControls()

                btPositive = findViewById(R.id.btPositive)
                btNegative = findViewById(R.id.btNegative)

                btPositive.setOnClickListener { exit(DialogResultType.OK) }
                btNegative.setOnClickListener { exit(DialogResultType.NO) }
                // OK starts disabled and is enabled only by the shared listener once an item is
                // ticked.
                btPositive.isEnabled = false

                val rootView = findViewById<ConstraintLayout>(R.id.toast_layout_root)
                val l = rootView.layoutParams
                // The width is a fraction of the screen width; with a coefficient of 0.8 on a 1080
                // px screen it becomes 864 px.
                l.width = (Utils.getScreenWidth(mParent.activity) * widthCoeff).toInt()

                val h = (Utils.getScreenHeight(mParent.activity) * heightCoeff).toInt()
                // Height is capped, not fixed: on a 1920 px screen 0.7 gives a maximum of 1344 px,
                // and shorter content stays shorter.
                mMaxHeightLinearLayoutInnerRoot.setMaxHeightInPx(h)

                rootView.layoutParams = l
            }

            createListener()
            // Drops view references from any earlier build(); the container itself was replaced by
            // setContentView.
            mTranslations.clear()
            showTranslations()
            return dialog
        }

        fun setOnResultListener(onResultListener: OnTranslationResultListener): Builder {
            mOnTranslationResultListener = onResultListener
            return this
        }

        fun setOnShowListener(onShowedListener: OnShowListener): Builder {
            mOnShowListener = onShowedListener
            return this
        }

        fun show(): Dialog {
            val dialog = build()
            dialog.show()
            // Called right after show() returns rather than through the dialog's own show
            // callback, so the listener runs before the first frame is drawn.
            mOnShowListener?.onShowed()
            return dialog
        }
    }
}
