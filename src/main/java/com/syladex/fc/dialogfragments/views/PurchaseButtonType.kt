/*
 * Names the three purchase button kinds: monthly, annual and lifetime.
 */
package com.syladex.fc.dialogfragments.views

enum class PurchaseButtonType {
    MONTHLY, ANNUAL, LIFETIME
}
