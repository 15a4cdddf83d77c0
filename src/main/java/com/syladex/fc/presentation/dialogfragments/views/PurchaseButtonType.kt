/*
 * Lists the purchase options a button can stand for: monthly, annual and lifetime.
 */
package com.syladex.fc.presentation.dialogfragments.views

enum class PurchaseButtonType { MONTHLY, ANNUAL, LIFETIME }
