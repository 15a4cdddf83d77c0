/*
 * Maps each LicenseType to a localized display name and a text asset path; only INTER_FONT is
 * registered. A type missing from the map gets null for both its name and its text.
 */
package com.syladex.fc.infrastructure.external_providers

import android.content.Context
import com.syladex.fc.R
import com.syladex.fc.infrastructure.managers.agreements.enums.LicenseType
import java.io.IOException
import app.util2.Localizer
import app.util2.Logger

class AndroidLicenseProvider(
    context: Context,
    log: Logger,
    localizer: Localizer
) : LicenseProvider {

    /**
     * nameId is a string resource id passed to the localizer, and assetTextId is a path inside the
     * app's assets.
     */
    data class LicenseContainer(val nameId:Int, val assetTextId:String)

    private val _context = context
    private val _log = log
    private val _localizer = localizer

    private val _map = mapOf(
        LicenseType.INTER_FONT to LicenseContainer(R.string.settings_menu_inter_font_license, "licenses/OFL.txt")
    )

    override fun getName(type: LicenseType): String? {
        return  _map[type]?.let{
            _localizer.getString(it.nameId)
        }
    }

    override fun getText(type: LicenseType): CharSequence? {
        // An empty asset path gives null without touching the assets.
        _map[type]?.assetTextId?.let{assetId ->
            if (assetId.isNotEmpty()){
                // Text already read is still returned when only closing the reader fails
                var text: String? = null
                try {
                    _context.assets.open(assetId).bufferedReader().use { reader ->
                        text = reader.readText()
                    }
                } catch (e: IOException) {
                    // If the open or the read fails, text is still null, so the method returns
                    // null after logging.
                    _log.error("AndroidLicenseProvider::getText = $e")
                }
                return text
            }
        }

        return null
    }
}
