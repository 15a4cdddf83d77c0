/*
 * Feature-list layout variants for the purchase dialog, each tagged with a numeric id in steps of
 * ten.
 */
package com.syladex.fc.remoteconfig

enum class PurchaseDialogFeatureListType(val id: Long) {
    MESSAGE_CLASSIC(10),
    MESSAGE_CLASSIC_WITH_ICONS(20),
    MESSAGE_HOMOGENEOUS(30),
    MESSAGE_HOMOGENEOUS_STARTED(40),
    MESSAGE_EVEN_ODD_VIOLETTE(50),
    MESSAGE_EVEN_ODD_GREEN(60),
    MESSAGE_EVEN_ODD_BLUE(70),
    MESSAGE_EVEN_ODD_YELLOW(80)
}
