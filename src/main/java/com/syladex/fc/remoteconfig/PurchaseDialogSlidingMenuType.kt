/*
 * Sliding-menu style variants for the purchase dialog, each carrying a numeric id.
 */
package com.syladex.fc.remoteconfig

enum class PurchaseDialogSlidingMenuType(val id: Long) {
    OLD_ONE(1),
    VIOLETTE(2),
    GREEN(3),
    YELLOW(4),
    BLUE(5),
    RED(5)
}
