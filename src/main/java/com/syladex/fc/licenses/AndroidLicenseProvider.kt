/*
 * Maps license types to a localized display name and an asset file path, and reads the license
 * text from the app's assets on demand. Any type absent from the map yields null for both the name
 * and the text.
 */
package com.syladex.fc.licenses

import U2.Localizer
import app.util2.Logger as Log
import U4.Encodings
import android.content.Context
import androidx.annotation.StringRes
import com.syladex.fc.R
import com.syladex.fc.agreements.LicenseType
import java.io.IOException

class AndroidLicenseProvider(
    private val _context: Context,
    private val _log: Log,
    private val _localizer: Localizer
) : LicenseProvider {

    private data class LicenseContainer(
        @StringRes val nameId: Int,
        val assetTextId: String
    )

    /**
     * Only INTER_FONT has an entry, so getName and getText return null for every other
     * LicenseType.
     */
    private val _map = mapOf(
        LicenseType.INTER_FONT to LicenseContainer(R.string.settings_menu_inter_font_license, "licenses/OFL.txt")
    )

    override fun getName(type: LicenseType): String? {
        return _map[type]?.let { container ->
            _localizer.localize(container.nameId)
        }
    }

    override fun getText(type: LicenseType): CharSequence? {
        val assetTextId = _map[type]?.assetTextId ?: return null
        // An empty asset path is treated like a missing entry and gives null.
        return if (assetTextId.isNotEmpty()) {
            // Text that was read stays available even if closing the reader fails
            var text: String? = null
            try {
                // The whole asset is read with the shared charset, and use closes the reader. On
                // an IOException the error is logged and the method still returns whatever was
                // assigned to text.
                _context.assets.open(assetTextId).bufferedReader(Encodings.charset).use { text = it.readText() }
            } catch (e: IOException) {
                _log.error("AndroidLicenseProvider::getText = $e")
            }
            text
        } else {
            null
        }
    }
}
