/*
 * Bundles a BoxAction with its label and description string resource ids.
 */
package com.syladex.fc.presentation.wrappers

import androidx.annotation.StringRes
import com.syladex.fc.statistic.sqlite.impl.BoxAction

data class BoxActionResources (val action: BoxAction, @StringRes val resId: Int, @StringRes val descriptionId: Int);
