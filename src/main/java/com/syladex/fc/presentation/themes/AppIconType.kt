/*
 * Lists the launcher icons, pairing each mipmap resource with a tag string that getByName matches
 * on.
 */
package com.syladex.fc.presentation.themes

import com.syladex.fc.R

enum class AppIconType(val resId: Int, val iconTag: String) {
    LegacyAppIcon(R.mipmap.ic_launcher_legacy, "ic_launcher_legacy"),
    AppIcon(R.mipmap.ic_launcher, "ic_launcher"),
    VintageAppIcon(R.mipmap.ic_launcher_vintage, "ic_launcher_vintage"),
    PremiumCrazyFoxIcon(R.mipmap.ic_launcher_premium_crazy_fox, "ic_launcher_premium_crazy_fox"),
    PremiumNiceFoxIcon(R.mipmap.ic_launcher_premium_nice_fox, "ic_launcher_premium_nice_fox"),
    PremiumCardsIcon(R.mipmap.ic_launcher_premium_cards, "ic_launcher_premium_cards"),
    PremiumBoxIcon(R.mipmap.ic_launcher_premium_box, "ic_launcher_premium_box"),
    PremiumLockerIcon(R.mipmap.ic_launcher_premium_locker, "ic_launcher_premium_locker");

    companion object {
        /**
         * Matches iconTag, not the constant name, so getByName("ic_launcher") gives AppIcon while
         * getByName("AppIcon") gives null. Any unknown tag also gives null.
         */
        fun getByName(name: String): AppIconType? {
            return entries.firstOrNull { it.iconTag == name }
        }
    }
}
