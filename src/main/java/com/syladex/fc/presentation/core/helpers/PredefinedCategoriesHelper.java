/*
 * Decides whether predefined categories may still be added and shows the dialogs around creating
 * categories and accepting the predefined-categories agreement. Language directions are counted
 * from bases whose author matches a fixed label, deduplicated, and compared with a limit of 15.
 * askAboutPredefinedCategoriesLoading builds a custom-layout dialog whose positive button stays
 * disabled until the agreement checkbox is ticked, through a CheckedChangeDispatcher of kind 0
 * that calls onAgreementCheckedChanged. A button press then goes through onAgreementDialogButton,
 * which records acceptance, runs the matching Runnable and dismisses the dialog. The public run
 * and on methods are entry points that forward to private implementations.
 */
package com.syladex.fc.presentation.core.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.domain.repositories.TemplateDatabaseSource;
import com.syladex.fc.infrastructure.managers.agreements.AgreementManager;
import com.syladex.fc.infrastructure.managers.agreements.AndroidAgreementTypeStringProvider;
import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType;
import com.syladex.fc.presentation.controls.buttons.GeneralButton;
import com.syladex.fc.presentation.controls.buttons.RoundedCheckbox;
import com.syladex.fc.presentation.dialogs.popup.SyladexCustomLayoutDialog;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;
import com.syladex.fc.presentation.dialogs.popup.OneButtonDialog;
import com.syladex.fc.presentation.enums.DialogResultType;

import com.syladex.core.languages.LanguageType;
import app.grammar.LanguagePair2;
import app.util2.AppUtilsKt;
import app.util2.Localizer;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class PredefinedCategoriesHelper {
    /**
     * This is an exclusive upper bound on distinct language directions: with 14 directions
     * canAddPredefinedCategories is true, and with 15 it is false.
     */
    final static int MAX_LANGUAGE_DIRECTIONS_FOR_PREMIUM_USERS = 15;
    /**
     * Compared lower-cased and trimmed against each base's author, so the match ignores case and
     * outer spaces.
     */
    private static String syladexDatabaseLabel = "Syladex database";

    /**
     * Collects the language pairs of bases authored under the label above, one per distinct
     * direction. A null database yields an empty list, and the first base seen for a direction
     * supplies the pair that is kept.
     */
    public static List<LanguagePair2> getLanguagePairsForExistedPredefinedCategories(final IEntireDataBase entireDataBase) {
        final List<LanguagePair2> result = new ArrayList<>();
        final String syladexAuthor = syladexDatabaseLabel.toLowerCase().trim();
        if (entireDataBase != null) {
            List<IBase> bases = entireDataBase.getBases();
            nextBase:
            for(IBase base : bases) {
                String anAuthor = base.getAuthor();
                // A null or empty author never matches, and " SYLADEX database " does match.
                boolean sameDatabase = AppUtilsKt.isNotEmptyString(anAuthor) && anAuthor.toLowerCase().trim().equals(syladexAuthor);
                if (sameDatabase) {
                    LanguagePair2 languagePair = base.getLanguagePair();
                    // Skip a pair that is already collected
                    for (LanguagePair2 existingPair : result) {
                        LanguagePair2 pair = (LanguagePair2) languagePair;
                        LanguageType firstLanguage = pair.getFirst();
                        LanguageType secondLanguage = pair.getSecond();
                        // The whole base is skipped as soon as any collected pair containsBoth its
                        // first and second language; continue nextBase moves on to the next base,
                        // not to the next collected pair.
                        if (((LanguagePair2) existingPair).containsBoth(firstLanguage, secondLanguage)) {
                            continue nextBase;
                        }
                    }
                    result.add(languagePair);
                }
            }
        }
        return result;
    }

    public static boolean canAddPredefinedCategories(final IEntireDataBase entireDataBase) {
        final List<LanguagePair2> languagePairs = getLanguagePairsForExistedPredefinedCategories(entireDataBase);
        // For example, three Syladex bases covering two directions give size 2, and 2 < 15 allows
        // adding more.
        boolean result = languagePairs.size() < MAX_LANGUAGE_DIRECTIONS_FOR_PREMIUM_USERS;
        return result;
    }

    /**
     * True only when both language ids are in the template's supported set; both arguments must be
     * LanguageType.
     */
    public static boolean containsPredefinedCategoriesLanguages(final TemplateDatabaseSource templateDatabaseSource, final LanguageType language1, final LanguageType language2) {
        final SparseArray<LanguageType> languages = templateDatabaseSource.getSupportedLanguages();
        // SparseArray.get returns null for a missing key, which is how an unsupported id is
        // detected.
        return languages.get(language1.id) != null && languages.get(language2.id) != null;
    }

    /**
     * Asks whether to create a user category, with neverShowCheckBox set to false. The positive
     * button runs doIfPositive and the negative button runs doIfNegative, each through the public
     * run...Action wrappers.
     */
    public static void showNewUserCategoryCreationDialog(final Activity context, Runnable doIfPositive, Runnable doIfNegative, final Localizer localizer) {
        SyladexPopupDialog.Builder dlgBuilder = new SyladexPopupDialog.Builder(context)
                .content(localizer.getText(localizer.context, R.string.dialog_user_category_creation_after_skipping_predefined)).neverShowCheckBox(false)
                .restrictWidth(AppUtilsKt.getResourceValue(context, R.dimen.investPopupDialogSize).getFloat())
                .positiveButtonText(localizer.getString(R.string.dialog_button_create))
                .negativeButtonText(localizer.getString(R.string.dialog_cancel_button))
                .onPositive(result -> {
                            runCreateCategoryAction(doIfPositive, result);
                        })
                .onNegative(result -> {
                    runSkipCategoryAction(doIfNegative, result);
                });

        dlgBuilder.show();
    }

    /**
     * Tells the user that the default-category limit is reached. Its single button reports to
     * onMaxDefaultDialogResult, which does nothing, so the dialog only informs.
     */
    public static void showMaxNumberOfDefaultDialog(final Activity context, final Localizer localizer) {
        OneButtonDialog.Builder dlgBuilder = new OneButtonDialog.Builder(context)
                .content(localizer.getText(localizer.context, R.string.dialog_too_many_default_categories))
                .setButtonText(localizer.getString(R.string.dialog_ok_button))
                .setListener((dialogResultType, checkBoxChecked) -> {
                    onMaxDefaultDialogResult(dialogResultType, checkBoxChecked);
                });
        dlgBuilder.show();
    }

    /**
     * Shows only the agreement text. Its positive button goes to ClickDispatcher kind 0, which
     * calls the empty onPredefinedAgreementResult, and setCancelable is passed true.
     */
    private static void showPredefinedCategoryAgreementDialog(final Activity context, final Localizer localizer) {
        final AndroidAgreementTypeStringProvider textProvider = new AndroidAgreementTypeStringProvider(localizer);
        SyladexPopupDialog.Builder dlgBuilder = new SyladexPopupDialog.Builder(context)
                .smallFont(true)
                .content(textProvider.getAgreementText(com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType.PREDEFINED_CATEGORIES_AGREEMENT))
                .restrictWidth(AppUtilsKt.getResourceValue(context, R.dimen.fragmentPopupDialogSize).getFloat())
                .positiveButtonText(localizer.getString(R.string.dialog_ok_button))
                .setCancelable(true)
                .onPositive(new ClickDispatcher(0));
        dlgBuilder.show();
    }

    /**
     * Opened from the clickable agreement link built in askAboutPredefinedCategoriesLoading; it
     * shows the agreement text dialog.
     */
    public static Unit askPredefinedAgreement(final Activity activity, final Localizer localizer) {
        showPredefinedCategoryAgreementDialog(activity, localizer);
        return null;
    }

    public static void askAboutPredefinedCategoriesLoading(final Activity activity, Runnable doAction, Runnable notLoad, Localizer localizer, final AgreementManager agreementManager) {
        String message = localizer.getString(R.string.dialog_ask_about_predefined_categories);
        String linkText = localizer.getString(R.string.accept_agreement_checkbox_link_text);
        // Wraps the link text in parentheses; tapping it opens the agreement text dialog through
        // askPredefinedAgreement.
        SpannableStringBuilder agreementLink = new SpannableStringBuilder()
                .append("(")
                .append(
                        SpannableHelper.INSTANCE.clickableText(linkText,
                                () -> askPredefinedAgreement(activity, localizer)))
                .append(")");

        SyladexCustomLayoutDialog.Builder dlgBuilder =
                new SyladexCustomLayoutDialog.Builder(activity)
                .restrictWidth(AppUtilsKt.getResourceValue(activity, R.dimen.popupImageGalleryDialogSize).getFloat())
                .layout(R.layout.dialog_ask_about_predefined_categories)
                .setResultListener((dialog, clickedViewId) -> {
                    onAgreementDialogButton(agreementManager, doAction, notLoad, dialog, clickedViewId);
                })
                .setTextForView(R.id.textview_agreement_link, agreementLink)
                .setAutoLinkSupport(R.id.textview_agreement_link, true)
                .addClickableView(R.id.btNegative)
                .addClickableView(R.id.btPositive)
                .setTextForView(R.id.textview_message, message)
                .setTextForView(R.id.btNegative, localizer.getString(R.string.dialog_not_now_button))
                .setTextForView(R.id.btPositive, localizer.getString(R.string.dialog_want_button));
        // Presses are set not to dismiss the dialog; handleAgreementDialogButton dismisses it
        // after running the callback.
        dlgBuilder.setDialogDismissOnPress(false);
        // The dialog is built but not yet shown, so its views can be looked up and adjusted before
        // the show call at the end.
        Dialog dlg = dlgBuilder.build();
        ConstraintLayout linearlayoutNeverShowAgain = (ConstraintLayout) dlg.findViewById(R.id.linearlayout_never_show_again);
        boolean isAgreementAccepted = agreementManager.isAccepted(AgreementType.PREDEFINED_CATEGORIES_AGREEMENT);
        // Once the agreement is accepted, its row is hidden and the positive button keeps its
        // default state; otherwise the checkbox controls the button.
        if (isAgreementAccepted) {
            linearlayoutNeverShowAgain.setVisibility(View.GONE);
        } else {
            GeneralButton btPositive = (GeneralButton) dlg.findViewById(R.id.btPositive);
            // isAgreementAccepted is always false in this branch, so the button starts disabled
            // until the checkbox is ticked.
            btPositive.setEnabled(isAgreementAccepted);
            final RoundedCheckbox roundedCheckbox = (RoundedCheckbox) dlg.findViewById(R.id.checkbox_accept_agreement);
            roundedCheckbox.setOnCheckedChangeListener(
                    new CheckedChangeDispatcher(btPositive, 0));
            TextView textView = (TextView) dlg.findViewById(R.id.textview_agreement_link);
            // A transparent highlight keeps a tapped link from showing a colored background.
            textView.setHighlightColor(Color.TRANSPARENT);
        }
        dlg.show();
    }

    private static void runCreateCategoryCallback(Runnable doIfPositive, SyladexPopupDialog.DialogResult result) {
        doIfPositive.run();
    }

    private static void runSkipCategoryCallback(Runnable doIfNegative, SyladexPopupDialog.DialogResult result) {
        doIfNegative.run();
    }

    /**
     * Public entry used by the positive lambda; the result argument is passed on but never read.
     */
    public static void runCreateCategoryAction(Runnable doIfPositive, SyladexPopupDialog.DialogResult result) {
        runCreateCategoryCallback(doIfPositive, result);
    }

    public static void runSkipCategoryAction(Runnable doIfNegative, SyladexPopupDialog.DialogResult result) {
        runSkipCategoryCallback(doIfNegative, result);
    }

    public static void onMaxDefaultDialogResult(DialogResultType dialogResultType, boolean checkBoxChecked) {
        // do nothing
    }

    public static void onPredefinedAgreementResult(SyladexPopupDialog.DialogResult dialogResult) {
        // do nothing
    }

    // The positive button accepts the agreement and runs doIfPositive; any other view runs doIfNegative
    private static void handleAgreementDialogButton(final AgreementManager agreementManager, Runnable doIfPositive, Runnable doIfNegative, Dialog dialog, int clickedViewId) {
        // Acceptance is stored before doIfPositive runs, so that callback already sees the
        // agreement as accepted.
        if (clickedViewId == R.id.btPositive) {
            agreementManager.setAccepted(AgreementType.PREDEFINED_CATEGORIES_AGREEMENT, true);
        }
        if (clickedViewId == R.id.btPositive) {
            doIfPositive.run();
        } else {
            doIfNegative.run();
        }
        // This call is needed because presses were set not to dismiss the dialog; it runs after
        // either callback.
        dialog.dismiss();
    }

    public static void onAgreementDialogButton(final AgreementManager agreementManager, Runnable doIfPositive, Runnable doIfNegative, Dialog dialog, int clickedViewId) {
        handleAgreementDialogButton(agreementManager, doIfPositive, doIfNegative, dialog, clickedViewId);
    }

    private static void applyAgreementCheckedChanged(final GeneralButton positiveButton, RoundedCheckbox checkbox, boolean isChecked) {
        // Ticking the box enables the positive button and unticking disables it; the checkbox
        // argument is not used.
        positiveButton.setEnabled(isChecked);
    }

    public static void onAgreementCheckedChanged(final GeneralButton positiveButton, RoundedCheckbox checkbox, boolean isChecked) {
        applyAgreementCheckedChanged(positiveButton, checkbox, isChecked);
    }

}
