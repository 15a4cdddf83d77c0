/*
 * Shows the dialogs around predefined categories and counts the language directions already loaded
 * from them. A base counts as predefined when its author matches syladexDatabaseLabel, ignoring
 * case and surrounding spaces. The distinct pairs found this way are compared with
 * MAX_LANGUAGE_DIRECTIONS_FOR_PREMIUM_USERS to decide whether more may be added. The loading
 * prompt works with AgreementManager: its positive button stays disabled until the agreement
 * checkbox is ticked, unless the agreement was accepted earlier, and choosing it records
 * acceptance before the listener is told.
 */
package com.syladex.fc.helpers;

import U2.CommonUtils;
import U2.ResourceProvider;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syladex.fc.R;
import com.syladex.fc.agreements.AgreementManager;
import com.syladex.fc.agreements.AgreementType;
import com.syladex.fc.agreements.AndroidAgreementTypeStringProvider;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.controls.buttons.RoundedCheckbox;
import com.syladex.fc.controls.views.GeneralButton;
import com.syladex.fc.data.TemplateDatabaseList;
import com.syladex.fc.dialogs.SyladexCustomLayoutDialog;
import com.syladex.fc.dialogs.SyladexPopupDialog;
import com.syladex.fc.dialogs.OneButtonDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import z2.Language;
import z2.LanguagePair;

public class PredefinedCategoriesHelper  {
    /**
     * canAddPredefinedCategories allows additions while fewer than this many distinct pairs exist:
     * 14 gives true, 15 gives false.
     */
    static final int MAX_LANGUAGE_DIRECTIONS_FOR_PREMIUM_USERS = 15;

    private static String syladexDatabaseLabel = "Syladex database";

    /**
     * The create button reports OK to the delegate and cancel reports ERROR; the never-show
     * checkbox is switched off.
     */
    public static void showNewUserCategoryCreationDialog(Activity parentActivity, final SyladexPopupDialog.OnDialogClickListener delegate, ResourceProvider resourceProvider) {
        SyladexPopupDialog.Builder builder = new SyladexPopupDialog.Builder(parentActivity);
        builder.content(resourceProvider.getText(R.string.dialog_user_category_creation_after_skipping_predefined))
                .neverShowCheckBox(false)
                .restrictWidth(CommonUtils.INSTANCE.getDimension(parentActivity, R.dimen.investPopupDialogSize).getFloat())
                .positiveButtonText(resourceProvider.getString(R.string.dialog_create_button))
                .negativeButtonText(resourceProvider.getString(R.string.dialog_cancel_button))
                .onPositive(dialogResult -> {
                    delegate.onClick(new SyladexPopupDialog.DialogResult(SyladexPopupDialog.DialogClickResultEnum.OK));
                })
                .onNegative(dialogResult -> {
                    delegate.onClick(new SyladexPopupDialog.DialogResult(SyladexPopupDialog.DialogClickResultEnum.ERROR));
                }).show();
    }

    /**
     * Purely informational; the button listener is empty, so pressing it starts no further action.
     */
    public static void showMaxNumberOfDefaultDialog(Activity parentActivity, ResourceProvider resourceProvider) {
        new OneButtonDialog.Builder(parentActivity).content(resourceProvider.getText(R.string.dialog_too_many_default_categories))
                .setButtonText(resourceProvider.getString(R.string.dialog_ok_button))
                .setListener((dialog, buttonType) -> {

                })
                .show();
    }

    /**
     * The listener receives OK only for btPositive and ERROR for any other clicked view, which
     * here means btNegative.
     */
    public static void askAboutPredefinedCategoriesLoading(Activity activity,
                                                           final SyladexPopupDialog.OnDialogClickListener listener,
                                                           ResourceProvider resources,
                                                           AgreementManager agreementManager) {
        String message = resources.getString(R.string.dialog_ask_about_predefined_categories);
        String linkText = resources.getString(R.string.accept_agreement_checkbox_link_text);
        // The link text is wrapped in parentheses and opens the agreement text when tapped. The
        // lambda returns null to satisfy the callback's return type.
        SpannableStringBuilder agreementLink = new SpannableStringBuilder()
                .append("(")
                .append(SpannableHelper.INSTANCE.clickableText(
                        linkText,
                        () -> {
                            showPredefinedCategoryAgreementDialog(activity, resources);
                            return null;
                        }
                ))
                .append(")");

        SyladexCustomLayoutDialog.Builder dialogBuilder = new SyladexCustomLayoutDialog.Builder(activity);
        dialogBuilder
                .restrictWidth(CommonUtils.INSTANCE.getDimension(activity, R.dimen.popupImageGalleryDialogSize).getFloat())
                .layout(R.layout.dialog_ask_about_predefined_categories)
                .setResultListener((dialog, id) -> {
                    if (id == R.id.btPositive) {
                        agreementManager.setAccepted(AgreementType.PREDEFINED_CATEGORIES_AGREEMENT, true);
                    }
                    SyladexPopupDialog.DialogClickResultEnum result = id == R.id.btPositive ?
                            SyladexPopupDialog.DialogClickResultEnum.OK : SyladexPopupDialog.DialogClickResultEnum.ERROR;
                    listener.onClick(new SyladexPopupDialog.DialogResult(result));
                    dialog.dismiss();
                })
                .setTextForView(R.id.textview_agreement_link, agreementLink)
                .setAutoLinkSupport(R.id.textview_agreement_link, true)
                .addClickableView(R.id.btNegative)
                .addClickableView(R.id.btPositive)
                .setTextForView(R.id.textview_message, message)
                .setTextForView(R.id.btNegative, resources.getString(R.string.dialog_not_now_button))
                .setTextForView(R.id.btPositive, resources.getString(R.string.dialog_want_button));
        // Automatic dismissal is off because the result listener calls dismiss itself after
        // notifying the listener.
        dialogBuilder.setDialogDismissOnPress(false);
        Dialog dialog = dialogBuilder.build();
        // Views are looked up after build and before show, so the gating below is in place when
        // the dialog first appears.
        ConstraintLayout checkboxContainer = dialog.findViewById(R.id.linearlayout_never_show_again);
        // An earlier acceptance hides the checkbox row and leaves btPositive enabled. Otherwise
        // the button starts disabled and follows the checkbox state.
        if (agreementManager.isAccepted(AgreementType.PREDEFINED_CATEGORIES_AGREEMENT)) {
            checkboxContainer.setVisibility(View.GONE);
        } else {
            GeneralButton okButton = dialog.findViewById(R.id.btPositive);
            okButton.setEnabled(false);
            RoundedCheckbox checkBox = dialog.findViewById(R.id.checkbox_accept_agreement);
            checkBox.setOnCheckedChangeListener((checkbox, isChecked) -> okButton.setEnabled(isChecked));
            TextView agreementLinkTextview = dialog.findViewById(R.id.textview_agreement_link);
            // A transparent highlight stops the tapped link from showing a colored block.
            agreementLinkTextview.setHighlightColor(Color.TRANSPARENT);
        }

        dialog.show();
    }

    private static void showPredefinedCategoryAgreementDialog(Activity activity, ResourceProvider resourceProvider) {
        AndroidAgreementTypeStringProvider agreementTypeStringProvider = new AndroidAgreementTypeStringProvider(resourceProvider);
        CharSequence agreementText = agreementTypeStringProvider.getAgreementText(AgreementType.PREDEFINED_CATEGORIES_AGREEMENT);
        // Throws NullPointerException before any dialog is built if the provider has no text for
        // this agreement type.
        Objects.requireNonNull(agreementText);
        new SyladexPopupDialog.Builder(activity)
                .content(agreementText)
                .restrictWidth(CommonUtils.INSTANCE.getDimension(activity, R.dimen.fragmentPopupDialogSize).getFloat())
                .positiveButtonText(resourceProvider.getString(R.string.dialog_ok_button))
                .setCancelable(true)
                .smallFont(true)
                .onPositive(dialogResult -> {

                })
                .show();
    }

    /**
     * Collects, without duplicates, the pairs of bases whose author equals the label after
     * lower-casing and trimming. Bases with pairs A–B, A–B and A–C give two entries. A null
     * database gives an empty list.
     */
    public static List<LanguagePair> getLanguagePairsForExistedPredefinedCategories(IEntireDataBase entireDataBase) {
        List<LanguagePair> result = new ArrayList<>();
        String checkedLabel = syladexDatabaseLabel.toLowerCase().trim();
        if (entireDataBase != null) {
            for(IBase base : entireDataBase.getBases()) {
                String author = base.getAuthor();
                if (CommonUtils.INSTANCE.isNotEmpty(author) && author.toLowerCase().trim().equals(checkedLabel)) {
                    LanguagePair languagePair = base.getLanguagePair();
                    boolean alreadyContainsThisPair = false;
                    for(LanguagePair containedLp : result) {
                        // Duplicates are found with isSame on the first and second language rather
                        // than equals, and the first base's pair object is the one kept.
                        if (containedLp.isSame(languagePair.getFirst(), languagePair.getSecond())) {
                            alreadyContainsThisPair = true;
                            break;
                        }
                    }

                    if (!alreadyContainsThisPair)
                        result.add(languagePair);
                }
            }
        }

        return result;
    }

    /**
     * True only when both languages' ids are keys in the template-language array; SparseArray.get
     * returns null for a missing id.
     */
    public static boolean containsPredefinedCategoriesLanguages(TemplateDatabaseList templatesList, Language firstLang, Language secondLang) {
        SparseArray<Language> templateLangs = templatesList.getListOfTemplateLanguages();
        if (templateLangs.get(firstLang.getId()) != null && templateLangs.get(secondLang.getId()) != null)
            return true;
        else
            return false;
    }

    public static boolean canAddPredefinedCategories(IEntireDataBase entireDataBase) {
        List<LanguagePair> existedDirections = getLanguagePairsForExistedPredefinedCategories(entireDataBase);

        if (existedDirections.size() < MAX_LANGUAGE_DIRECTIONS_FOR_PREMIUM_USERS)
            return true;

        return false;
    }
}
