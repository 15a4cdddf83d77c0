/*
 * Lists the launcher icon choices. Each pairs a mipmap resource with the tag it is stored under,
 * and an icon can be looked up again from that tag.
 */
package com.syladex.fc.theme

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
         * Scans entries in order and compares tags exactly, so "ic_launcher" gives AppIcon, while
         * "IC_LAUNCHER" or an empty string gives null.
         */
        fun getByName(name: String): AppIconType? {
            for (item in entries) {
                if (item.iconTag == name) {
                    return item
                }
            }
            return null
        }
    }
}
