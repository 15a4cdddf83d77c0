/*
 * Supplies the localizer and the logger, each built lazily on first access. The localizer is built
 * from the application context and a map from resource-name strings to LanguagePair entries that
 * hold drawable ids. Reading localizer for the first time therefore also builds that map.
 */
package com.syladex.fc.infrastructure.providers.core

import android.content.Context
import com.syladex.fc.R
import util.LanguagePair
import app.util2.Localizer
import app.util2.Logger
import app.util2.dpToPx

class AndroidCoreProviders(
    context: Context,
) : CoreProviders {
    /**
     * Keeps the application context instead of the passed-in context, so this long-lived provider
     * does not hold on to an Activity.
     */
    private val _applicationContext = context.applicationContext

    override val localizer: Localizer
            by lazy {
                createLocalizer(this)
            }
    override val log: Logger by lazy {
        createLog()
    }
    private val resourceStringToInteger: Map<String, LanguagePair> by lazy {
        buildResourceStringToInteger()
    }

    companion object {
        private fun buildResourceStringToInteger(): Map<String, LanguagePair> {
            val imageWidthDp = 21
            // The dp-to-pixel conversion runs when the map is first built. Only the
            // add-subcategory entry uses the result.
            val imageWidthPx = imageWidthDp.dpToPx
            return mapOf(
                "ic_image_swipe" to LanguagePair(R.drawable.ic_image_swipe_tinted),
                "ic_image_find_pair" to LanguagePair(R.drawable.ic_image_find_pair_tinted),
                "ic_image_select_translation" to LanguagePair(R.drawable.ic_image_select_translation_tinted),
                "ic_image_recall" to LanguagePair(R.drawable.ic_image_recall_tinted),
                "ic_image_type" to LanguagePair(R.drawable.ic_image_type_tinted),
                "ic_image_add_subcategory" to
                    LanguagePair().apply {
                        // Unlike the other entries, this one sets its resource id after
                        // construction and also carries a size taken from the 21 dp width.
                        resourceId = R.drawable.ic_image_add_sub_category
                        dpSize = imageWidthPx
                    },
            )
        }

        private fun createLocalizer(providers: AndroidCoreProviders): Localizer =
            Localizer(
                providers._applicationContext,
                providers.resourceStringToInteger,
            )

        private fun createLog(): Logger = Logger.getLogger()
    }
}
