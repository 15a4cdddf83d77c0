/*
 * Declares the shared helpers and managers a provider must expose, covering privacy policy,
 * default categories, reminders, data manipulation, date and string formatting, review prompts and
 * purchase dialogs. It also extends Initializer, so every implementation takes on that contract as
 * well.
 */
package com.syladex.fc.mvp.providers.helpers

import com.syladex.fc.data.services.DefaultCategoryManager
import com.syladex.fc.dialogfragments.views.PurchaseDialogHelper
import com.syladex.fc.helpers.ReviewUsHelper
import com.syladex.fc.helpers.StringHelper
import com.syladex.fc.helpers.data_format.DateFormatHelper
import com.syladex.fc.main.data_manipulation.managers.DataManipulationManager
import com.syladex.fc.privacypolicy.PolicyHelper
import com.syladex.fc.reminders.ReminderManager

import g2.Initializer

interface HelpersProvider : Initializer {

    val policyHelper: PolicyHelper

    val defaultCategoriesManager: DefaultCategoryManager

    val reminderManager: ReminderManager

    val dataManipulationManager: DataManipulationManager

    val dateFormatHelper: DateFormatHelper

    val stringHelper: StringHelper

    val reviewUsHelper: ReviewUsHelper

    val purchaseDialogHelper: PurchaseDialogHelper
}
