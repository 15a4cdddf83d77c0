/*
 * Builds the main settings screen from an XML preference resource. For each entry it computes a
 * summary from application singletons and attaches a click handler. Most handlers open a dialog
 * whose result is written back to the settings and then shown again in the summary. The helpers
 * share stringResources, backupFormatter and settingsProvider, which onCreatePreferences assigns
 * before calling any of them. The fragment also receives text-to-speech events: its activity-bound
 * listener is registered with the TtsManager in onStart and removed in onStop. The host activity
 * calls refreshSummaries after a child screen is closed.
 */
package com.syladex.fc.app_settings.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.syladex.fc.R;
import com.syladex.fc.dialogs.AgreementResultCode;
import com.syladex.fc.dialogs.AgreementsDialog;
import com.syladex.fc.dialogs.AgreementsResult;
import com.syladex.fc.dialogs.NativeLanguageDialog;
import com.syladex.fc.dialogs.NativeLanguageResult;
import com.syladex.fc.dialogs.NativeLanguageResultCode;
import com.syladex.fc.dialogs.Snackbars;
import com.syladex.fc.dialogs.SubscriptionDialog;
import com.syladex.fc.dialogs.UnlockDialogResult;
import com.syladex.fc.dialogs.UnlockResultCode;
import com.syladex.fc.dialogs.YandexKeyDialog;
import com.syladex.fc.dialogs.YandexKeyResult;
import com.syladex.fc.dialogs.YandexKeyResultCode;
import com.syladex.fc.helpers.AppLanguageHelper;
import com.syladex.fc.helpers.GoogleAccounts;
import com.syladex.fc.helpers.PremiumHelper;
import com.syladex.fc.helpers.PurchaseHelper;
import com.syladex.fc.helpers.ReviewLauncher;
import com.syladex.fc.helpers.premium.PremiumListener;
import com.syladex.fc.helpers.premium.PremiumManager;
import com.syladex.fc.main.application.MainApplication;
import com.syladex.fc.viewadapter.AgreementsAdapter;
import tts.data.TtsEngineInfo;
import com.syladex.tts.TtsEngines;
import com.syladex.tts.TtsError;
import com.syladex.tts.TtsListener;
import app.tts.TtsManager;

import agreements.AgreementsStore;
import billing.Billing;
import callbacks.ConsentCallback;
import consent.ConsentHelper;
import languages.LanguageItem;
import listeners.TtsPackageChangeListener;
import model.Language;
import privacy.ConsentInfo;
import privacy.ConsentStatus;
import privacy.EeaStatus;
import reminders.ReminderSettings;
import reminders.ReminderType;
import settings.AppSettings;
import summaries.BackupFormatter;
import ui.ActivityTtsListener;
import ui.SettingsProvider;
import utils.AppUtils;
import app.util2.Logger;
import utils.StringResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

public class MaterialSettingsFragment extends PreferenceFragmentCompat implements TtsListener {

    /**
     * Assigned in onCreatePreferences; every summary builder reads it, so none of them may run
     * earlier.
     */
    private StringResources stringResources;
    private BackupFormatter backupFormatter;
    /**
     * Created only while null, so the same helper is kept if onCreatePreferences runs again on
     * this instance.
     */
    private ConsentHelper consentHelper = null;
    /**
     * Cached listener tied to one activity; getTtsActivityListener rebuilds it when the host
     * activity changes.
     */
    private ActivityTtsListener ttsActivityListener = null;
    private SettingsProvider settingsProvider;


    /**
     * Requires the fragment to be attached; a null activity here throws.
     */
    private MainApplication getMainApplication() {
        return (MainApplication) getActivity().getApplication();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The XML must be inflated before any findPreference call below, or every lookup would
        // return null.
        setPreferencesFromResource(R.xml.settings_main, rootKey);

        settingsProvider = new SettingsProvider(this);

        stringResources = StringResources.getInstance();
        // The application state is updated before the summaries below read from it.
        getMainApplication().getAppState().update();

        backupFormatter = new BackupFormatter(stringResources, AppSettings.getInstance());

        if (consentHelper == null) {
            ConsentInfo consentInfo = getMainApplication().getConsentProvider().getConsentInfo();
            consentHelper = new ConsentHelper(consentInfo);
            consentHelper.update();
        }

        // Several of these helpers use their preference without a null check, so the native
        // language, API key, notifications, Leitner, game parameter, backup, sync and premium keys
        // must exist in the XML.
        setupNativeLanguagePref();
        setupYandexPref();
        setupNotificationsPref();
        updateLeitnerSummary();
        updateGameParamsSummary();
        updateBackupSummary();
        updateGoogleSyncSummary();
        setupTtsPackagePref();
        setupPremiumPref();
        setupReviewPref();
        setupAcceptedAgreementsPref();
        setupPrivacyPolicyPref();
        setupGdprPref();
    }

    /**
     * Joins a label and a value, e.g. label "Interval" and value "On" give "Interval: On".
     */
    private String formatSettingLine(int resId, String value) {
        return stringResources.getString(resId) + ": " + value;
    }

    private String getOnOffText(boolean state) {
        int resId = state ? R.string.setting_is_switched_on : R.string.setting_is_switched_off;
        return stringResources.getString(resId);
    }

    /**
     * The summary has three lines: backup folder, last backup, and the interval label followed by
     * on or off depending on whether backup is enabled.
     */
    private void updateBackupSummary() {
        Preference backupPref = findPreference("preferenceBackupGroup");

        boolean backupEnabled = backupFormatter.isBackupEnabled();
        SpannableStringBuilder summaryBuilder = new SpannableStringBuilder();
        summaryBuilder.append(backupFormatter.getBackupFolderText(requireActivity()));
        summaryBuilder.append("\n");
        summaryBuilder.append(backupFormatter.getLastBackupText());
        summaryBuilder.append("\n");
        summaryBuilder.append(formatSettingLine(R.string.preference_backup_interval, getOnOffText(backupEnabled)));
        backupPref.setSummary(summaryBuilder);
    }

    private void updateGoogleSyncSummary() {
        Preference preferenceGoogleSynchronizationGroup = findPreference("preferenceGoogleSynchronizationGroup");
        GoogleAccounts googleAccounts = GoogleAccounts.INSTANCE;
        // With no signed-in Google account, the generic cloud-sync summary is shown instead.
        GoogleSignInAccount account = googleAccounts.getLastSignedInAccount(getMainApplication());
        if (account != null) {
            preferenceGoogleSynchronizationGroup.setSummary(account.U1());
        } else {
            preferenceGoogleSynchronizationGroup.setSummary(stringResources.getString(R.string.preference_cloud_sync_summary_name));
        }
    }

    // ============================================
    // TTS PACKAGE SELECTION
    // ============================================

    private void setupTtsPackagePref() {
        ListPreference pref = (ListPreference) findPreference("gameOptionTTSPackage");
        // A missing preference is logged and TTS setup stops; nothing else on the screen depends
        // on it.
        if (pref == null) {
            Logger2.error("Error: preference gameOptionTTSPackage not found.");
            return;
        }

        PackageManager pm = getContext().getPackageManager();
        TtsManager ttsManager = getTtsManager();
        TtsEngines ttsEngines = TtsEngines.INSTANCE;
        List<TtsEngineInfo> engineList = ttsEngines.getEngines(pm);

        // A stored package takes precedence; an empty value means no engine has been chosen yet.
        String packageName = AppSettings.getInstance().getTtsPackage();

        if (!TextUtils.isEmpty(packageName)) {
            pref.setSummary(ttsEngines.getEngineLabel(pm, packageName));
        } else {
            // With nothing stored, the system default engine is adopted and saved, so later visits
            // take the stored-package branch.
            TtsEngineInfo ttsInfo = ttsEngines.getDefaultEngine(pm);
            if (ttsInfo == null) {
                // With no default engine, the text depends on what is installed: "not available"
                // when there are no engines, otherwise "not selected".
                pref.setSummary(engineList.isEmpty()
                        ? stringResources.getString(R.string.tts_not_available)
                        : stringResources.getString(R.string.tts_not_selected));
            } else {
                packageName = ttsInfo.getPackageName().toString();
                AppSettings.getInstance().setTtsPackage(packageName);
                pref.setSummary(ttsEngines.getEngineLabel(pm, packageName));
            }
        }

        // With no engines, the list is disabled so an empty choice dialog can't open.
        if (engineList.isEmpty()) {
            pref.setEnabled(false);
        } else {
            CharSequence[] entries = new CharSequence[engineList.size()];
            CharSequence[] values = new CharSequence[engineList.size()];
            // Stays -1 when the current package is not among the installed engines; the
            // preference's value is then left untouched.
            int entryIndex = -1;
            for (int pos = 0; pos < engineList.size(); pos++) {
                TtsEngineInfo ttsInfo = engineList.get(pos);
                entries[pos] = ttsInfo.getLabel();
                values[pos] = ttsInfo.getPackageName();
                // Example: engines A and B with packageName equal to B's package give entryIndex
                // 1, so B is shown as selected.
                if (ttsInfo.getPackageName().equals(packageName)) {
                    entryIndex = pos;
                }
            }
            pref.setEntries(entries);
            pref.setEntryValues(values);
            if (entryIndex >= 0) {
                pref.setValueIndex(entryIndex);
            }
            // The change listener receives the package known at setup time, which is either the
            // stored package or the default adopted above.
            pref.setOnPreferenceChangeListener(new TtsPackageChangeListener(this, ttsManager, packageName));
            pref.setOnPreferenceClickListener(preference -> onTtsPackageClick(preference));
            pref.setEnabled(true);
        }
    }

    /**
     * Returning false lets the ListPreference run its default click handling and open its choice
     * dialog.
     */
    private static boolean onTtsPackageClick(Preference preference) {
        return false;
    }

    // ============================================
    // GAME PARAMETERS
    // ============================================

    private void updateGameParamsSummary() {
        Preference pref = findPreference("gameParameterSettings");

        // The window size, the random word order flag and the keyboard type make up the three
        // summary lines.
        String totalNumberOfWords = String.valueOf(settingsProvider.getDataProvider().getGameParameters().getWindowSize());
        boolean sameLanguagesWordOrder = settingsProvider.getDataProvider().getGameParameters().isRandomWordOrder();
        // When no keyboard type is stored, the text of the standard Android keyboard string is
        // used as the default.
        String keyboardType = AppSettings.getInstance().getString(
                AppSettings.AppSettingKey.KEYBOARD_TYPE,
                stringResources.getString(R.string.settings_keyboard_android)
        );

        String builder = formatSettingLine(R.string.pref_game_params_window_size,
                backupFormatter.getWindowSizeText(totalNumberOfWords)) +
                "\n" +
                formatSettingLine(R.string.pref_game_params_random_words,
                        getOnOffText(sameLanguagesWordOrder)) +
                "\n" +
                formatSettingLine(R.string.pref_game_params_keyboard_summary,
                        backupFormatter.getKeyboardName(keyboardType));
        pref.setSummary(builder);
    }

    // ============================================
    // PURCHASES AND GDPR
    // ============================================

    private void setupGdprPref() {
        Preference pref = findPreference("preferenceGDPRConsent");
        ConsentInfo consentInfo = getMainApplication().getConsentProvider().getConsentInfo();
        ConsentStatus status = consentInfo.getConsentStatus();
        EeaStatus eeaStatus = consentInfo.getEeaStatus();
        // The consent info is read before this check, but nothing is shown when the preference is
        // missing.
        if (pref == null) {
            return;
        }

        PremiumManager premiumManager = PremiumHelper.INSTANCE.getPremiumManager();
        // Shown only outside the NOT_EEA status and only when premium is absent or unconfirmed.
        // Example: an EEA user with confirmed premium gets false, so the entry is hidden.
        boolean isEea = !eeaStatus.equals(EeaStatus.NOT_EEA) && (!premiumManager.isPremium() || !premiumManager.isPremiumConfirmed());
        // The "ads relevant" summary is chosen only for the SHOW_PERSONALIZED status; any other
        // status shows the "not relevant" text.
        boolean allowConsent = isEea && status.equals(ConsentStatus.SHOW_PERSONALIZED);
        pref.setVisible(isEea);
        if (isEea) {
            int resId = allowConsent ? R.string.menu_gdpr_user_ads_relevant : R.string.menu_gdpr_user_ads_not_relevant;
            pref.setSummary(stringResources.getString(resId));
        }
        // The click listener is attached even when the entry is hidden.
        pref.setOnPreferenceClickListener(this::onGdprClick);
    }

    private boolean onGdprClick(Preference preference) {
        consentHelper.showConsentDialog(requireActivity(), new ConsentCallback() {
            @Override
            public void onConsentResult(boolean premium) {
                // A true result starts the premium purchase flow. Otherwise setupGdprPref runs
                // again so the visibility and summary reflect the new consent status.
                if (premium) {
                    registerPremiumListener();
                } else {
                    setupGdprPref();
                }
            }
        });
        return true;
    }

    private void registerPremiumListener() {
        PremiumManager premiumManager = PremiumHelper.INSTANCE.getPremiumManager();
        // Only onPurchaseSelected acts; it hands the purchase to PurchaseHelper and needs the
        // fragment to still be attached, because requireActivity throws otherwise.
        premiumManager.buyPremium(new PremiumListener() {

            @Override
            public void onPurchaseSelected(Billing.Purchase purchase) {
                PurchaseHelper.handlePurchase(MaterialSettingsFragment.this.requireActivity(), purchase);
            }

            @Override
            public void onPurchaseCancelled() {

            }

            @Override
            public void onPurchaseCompleted(Billing.Purchase purchase) {

            }


        });
    }

    private void setupPremiumPref() {
        Preference pref = findPreference("preferencePremium");
        StringResources resources = StringResources.getInstance();

        // The free-version texts are the default and are replaced only when a purchase exists.
        String title = resources.getString(R.string.pref_premium_settings_free_version_title);
        String summary = resources.getString(R.string.pref_premium_settings_free_version_summary);
        PremiumManager premiumManager = PremiumHelper.INSTANCE.getPremiumManager();
        Billing.Purchase premiumPurchase = premiumManager.getPurchase();
        if (premiumPurchase != null) {
            // The price text is used only by the two subscription summaries; the lifetime summary
            // ignores it.
            String price = premiumManager.getPurchaseInfo(premiumPurchase);
            switch (premiumPurchase.getType()) {
                case LIFE_TIME:
                    title = resources.getString(R.string.pref_premium_settings_life_time_2017);
                    summary = resources.getString(R.string.pref_premium_settings_life_time_2017_summary);
                    break;
                case ONE_MONTH:
                    title = resources.getString(R.string.pref_premium_settings_subscription_2020_one_month);
                    summary = resources.formatString(R.string.pref_premium_settings_subscription_2020_one_month_summary, price);
                    break;
                case ONE_YEAR:
                    title = resources.getString(R.string.pref_premium_settings_subscription_2021_one_year);
                    summary = resources.formatString(R.string.pref_premium_settings_subscription_2021_one_year_summary, price);
                    break;
                // Any other purchase type keeps the free-version title and summary.
                default:
                    break;
            }
        }

        pref.setTitle(title);
        pref.setSummary(summary);

        // The manager captured at setup time is the one used on click.
        pref.setOnPreferenceClickListener(preference ->
                onPremiumClick(premiumManager, preference)
        );
    }

    /**
     * A detached fragment does nothing, but the click is still reported as handled.
     */
    private boolean onPremiumClick(PremiumManager premiumManager, Preference preference) {
        if (getActivity() != null) {
            // An existing purchase opens purchase management; without one, a new purchase flow
            // starts.
            if (premiumManager.getPurchase() != null) {
                premiumManager.managePurchase();
            } else {
                premiumManager.startPurchase(new PremiumListener() {

                    @Override
                    public void onPurchaseSelected(Billing.Purchase purchase) {
                        PurchaseHelper.handlePurchase(MaterialSettingsFragment.this.getActivity(), purchase);
                    }

                    @Override
                    public void onPurchaseCancelled() {

                    }

                    @Override
                    public void onPurchaseCompleted(Billing.Purchase purchase) {

                    }


                });
            }

        }
        return true;
    }

    /**
     * Static; it uses the context captured when the listener was created.
     */
    private static boolean onPrivacyPolicyClick(Context context, Preference preference) {
        PremiumHelper.INSTANCE.getPrivacyPolicyViewer().show(context);
        return true;
    }

    /**
     * The return value is ignored by onCreatePreferences. The listener is attached only when a
     * context exists at setup time.
     */
    private boolean setupPrivacyPolicyPref() {
        Preference pref = findPreference("preferencePrivacyPolicy");
        Context context = getContext();
        updatePrivacyPolicySummary();
        if (pref != null) {
            if (context != null) {
                pref.setOnPreferenceClickListener(preference -> onPrivacyPolicyClick(context, preference));
            }
        }
        return false;
    }

    private void updatePrivacyPolicySummary() {
        Preference pref = findPreference("preferencePrivacyPolicy");
        if (pref != null) {
            CharSequence summary;
            // Shows the "accepted" text once the privacy policy is accepted; otherwise the summary
            // comes from AppUtils.
            boolean accepted = AgreementsStore.Companion.getInstance().isAccepted(AgreementsStore.Agreement.PRIVACY_POLICY);
            if (accepted) {
                summary = stringResources.getString(R.string.preference_privacy_policy_accepted);
            } else {
                summary = AppUtils.INSTANCE.getPrivacyPolicySummary();
            }
            pref.setSummary(summary);
        }
    }

    // ============================================
    // REVIEWS
    // ============================================

    private void setupReviewPref() {
        Preference pref = findPreference("preferenceGiveUsReview");
        if (pref != null) {
            pref.setOnPreferenceClickListener(preference ->
                    openReviewPage(preference)
            );
        }
    }

    private boolean openReviewPage(Preference preference) {
        if (getActivity() != null) {
            ReviewLauncher.Companion.launch(getActivity());
        }
        return true;
    }

    // ============================================
    // AGREEMENTS
    // ============================================

    private void setupAcceptedAgreementsPref() {
        Preference pref = findPreference("preferenceAcceptedAgreements");
        if (pref != null) {
            // This list is captured once at setup, and clicking shows the same list even if
            // agreements change later.
            List<AgreementsStore.Agreement> agreements = AgreementsStore.Companion.getInstance().getAcceptedAgreements();
            // The count is passed twice, after a separate resource for the zero case; e.g. three
            // agreements produce the plural text formatted with 3.
            pref.setSummary(stringResources.getQuantityString(R.plurals.number_accepted_agreements,
                    R.string.number_accepted_agreements_zero,
                    agreements.size(),
                    agreements.size())
            );
            pref.setOnPreferenceClickListener(preference ->
                    showAcceptedAgreements(agreements, preference)
            );
        }
    }

    private boolean showAcceptedAgreements(List<AgreementsStore.Agreement> acceptedAgreements, Preference preference) {
        // With no accepted agreements, no dialog opens, but the click still counts as handled.
        if (!acceptedAgreements.isEmpty()) {
            List<String> items = new ArrayList<String>();
            for (AgreementsStore.Agreement agreement : acceptedAgreements) {
                // Titles are added in list order, so a dialog position maps straight back to an
                // index in acceptedAgreements.
                items.add(agreement.getTitle().toString());
            }
            AgreementsAdapter adapter = new AgreementsAdapter<>(this.getActivity(), R.layout.item_accepted_agreement_string, items);
            new AgreementsDialog<>(this.getActivity(), adapter)
                    .setCancelable(false)
                    .setWidthFraction(AppUtils.INSTANCE.getTypedValue(this.getActivity(), R.dimen.popupDialogSize).getFloat())
                    .setOnResultListener(result -> onAgreementSelected(acceptedAgreements, result))
                    .show();
        }
        return true;
    }

    private void onAgreementSelected(List<AgreementsStore.Agreement> agreements, AgreementsResult result) {
        if (result.resultCode == AgreementResultCode.OK) {
            // result.position indexes the same list that built the dialog.
            AgreementsStore.Agreement selectedAgreement = agreements.get(result.position);
            AppLanguageHelper appLanguageHelper = AppLanguageHelper.INSTANCE;
            appLanguageHelper.showAgreement(getActivity(), selectedAgreement, null);
        }
    }

    // ============================================
    // YANDEX API KEY
    // ============================================

    private void setupYandexPref() {
        Preference preference = findPreference("preferenceYandexApiKey");
        // The summary is filled asynchronously once the language has loaded.
        updateYandexSummary();
        preference.setOnPreferenceClickListener(preference1 ->
                onYandexKeyClick(preference1)
        );
    }

    private void updateYandexSummary() {
        final Preference preference = findPreference("preferenceYandexApiKey");
        final FragmentActivity activity = getActivity();
        if (preference != null && activity != null) {
            AppLanguageHelper.INSTANCE.loadLanguage(activity, languageItem -> updateYandexKeySummary(preference, languageItem));
        }
    }

    /**
     * Returns Unit to match the Kotlin callback type that loadLanguage accepts. The summary
     * becomes the upper-cased language code, e.g. "en" becomes "EN".
     */
    private static Unit updateYandexKeySummary(final Preference preference, LanguageItem languageItem) {
        final String uiLanguageCode = AppLanguageHelper.INSTANCE.getLanguageCode(languageItem);
        preference.setSummary(uiLanguageCode.toUpperCase());
        return null;
    }

    private boolean onYandexKeyClick(Preference preference) {
        // An empty default opens the dialog blank when no key is stored.
        String key = AppSettings.getInstance().getString(AppSettings.AppSettingKey.YANDEX_DICTIONARY_API_KEY, "");
        new YandexKeyDialog(getActivity(), key)
                .setOnResultListener(this::onYandexKeyEntered)
                .show();
        return true;
    }

    private void onYandexKeyEntered(YandexKeyResult result) {
        // Only an OK result stores the key; cancelling leaves the stored key unchanged.
        if (result.getResultCode() == YandexKeyResultCode.OK) {
            AppSettings.getInstance().setString(
                    AppSettings.AppSettingKey.YANDEX_DICTIONARY_API_KEY,
                    result.getKey());
            updateYandexSummary();
        }
    }

    // ============================================
    // NOTIFICATIONS
    // ============================================

    private void setupNotificationsPref() {
        Preference notificationsPref = findPreference("preferenceNotifications");
        updateNotificationsSummary();
        notificationsPref.setOnPreferenceClickListener(preference1 ->
                onNotificationsClick(this, preference1)
        );
    }

    private void updateLeitnerSummary() {
        Preference pref = findPreference("gameOptionSettings");
        // Shows the box count minus two, e.g. seven boxes give 5.
        int leitnerSize = getMainApplication().getDataManager().getLeitnerSystem().getBoxes().getSize() - 2;
        int notificationsStateId = ReminderSettings.isNotificationEnabled() ? R.string.setting_is_switched_on : R.string.setting_is_switched_off;
        String summary =
                stringResources.formatString(R.string.preference_leitner_summary,
                        leitnerSize) +
                        "\n" +
                        formatSettingLine(R.string.preference_leitner_notification,
                                stringResources.getString(notificationsStateId)
                        );
        pref.setSummary(summary);
    }

    private void updateNotificationsSummary() {
        Preference notificationsPref = findPreference("preferenceNotifications");

        // The stored flags are decoded into the set of enabled reminder types, and each type goes
        // on its own line.
        Set<ReminderType> enabledReminders = ReminderType.fromFlags(ReminderSettings.getReminderFlags());
        StringBuilder builder = new StringBuilder();
        if (!AppUtils.INSTANCE.isEmpty(enabledReminders)) {
            for (ReminderType reminderType : enabledReminders) {
                // A newline is added only between entries, so the summary has no leading blank
                // line.
                if (builder.length() != 0) {
                    builder.append("\n");
                }
                builder.append(reminderType.toString());
            }
        } else {
            // An empty set shows the "no reminders" text instead.
            builder.append(StringResources.getInstance().getString(R.string.preference_notifications_no_reminders));
        }

        notificationsPref.setSummary(builder.toString());
    }

    private boolean onNotificationsClick(MaterialSettingsFragment fragment, Preference preference) {
        // The dialog starts with the currently stored reminder flags.
        new SubscriptionDialog(settingsProvider)
                .setReminderFlags(ReminderSettings.getReminderFlags())
                .setOnResultListener(result -> onUnlockResult(fragment, result))
                .build()
                .show();
        return true;
    }

    private void onUnlockResult(MaterialSettingsFragment fragment, UnlockDialogResult unlockResult) {
        UnlockResultCode resultCode = unlockResult.resultCode;
        // OK stores the new flags, reschedules notifications and refreshes the summary.
        // NEED_TO_BUY only acts when a purchase comes with it. Any other code is ignored.
        if (resultCode == UnlockResultCode.OK) {
            ReminderSettings.setReminderFlags(unlockResult.reminderFlags);
            ReminderSettings.scheduleNotifications(fragment.getActivity());
            updateNotificationsSummary();
        } else if (resultCode == UnlockResultCode.NEED_TO_BUY) {
            if (unlockResult.purchase != null) {
                PurchaseHelper.handlePurchase(getActivity(), unlockResult.purchase);
            }
        }
    }

    // ============================================
    // NATIVE LANGUAGE
    // ============================================

    private void setupNativeLanguagePref() {
        Preference pref = findPreference("preferenceNativeLanguage");
        AppSettings appSettings = AppSettings.getInstance();
        // The summary is reset to "not selected" and replaced only when a native language is set
        // and non-null.
        pref.setSummary(R.string.preference_languages_native_language_not_selected);
        if (appSettings.isNativeLanguageSet()) {
            Language nativeLanguage = AppSettings.getInstance().getNativeLanguage();
            if (nativeLanguage != null) {
                pref.setSummary(nativeLanguage.getName());

            }
        }
        // appSettings and pref are captured so the result handler can update both without looking
        // them up again.
        pref.setOnPreferenceClickListener(preference ->
                onNativeLanguageClick(appSettings, pref, preference)
        );
    }

    private boolean onNativeLanguageClick(AppSettings appSettings,
                                          Preference nativeLanguagePreference,
                                          Preference preference) {
        Language currentLang = appSettings.getNativeLanguage();
        new NativeLanguageDialog(settingsProvider)
                .setCancelable(false)
                .setLanguage(currentLang)
                .setOnResultListener(result -> onNativeLanguageSelected(appSettings, nativeLanguagePreference, result))
                .build()
                .show();

        return true;
    }

    private static void onNativeLanguageSelected(AppSettings appSettings, Preference pref, NativeLanguageResult result) {
        // Only an OK result with a language changes the setting and the summary.
        if (result.resultCode == NativeLanguageResultCode.OK && result.language != null) {
            appSettings.setNativeLanguage(result.language);
            pref.setSummary(result.language.getName());
        }
    }

    // ============================================
    // TTS CALLBACKS
    // ============================================

    private TtsManager getTtsManager() {
        return getMainApplication().getTtsManager();
    }

    private ActivityTtsListener getTtsActivityListener() {
        // Rebuilt when the host activity changes, e.g. after recreation, because each listener is
        // bound to one activity.
        if (ttsActivityListener == null || ttsActivityListener.getActivity() != requireActivity()) {
            ttsActivityListener = new ActivityTtsListener(requireActivity(), this);
        }
        return ttsActivityListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent userData) {
        super.onActivityResult(requestCode, resultCode, userData);
        // Activity results are forwarded to the TtsManager along with the host activity.
        getTtsManager().onActivityResult(settingsProvider.getHostActivity(), requestCode, resultCode, userData);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so TTS events arrive only while the screen
        // is started.
        getTtsManager().addListener(getTtsActivityListener());
    }

    @Override
    public void onStop() {
        super.onStop();
        getTtsManager().removeListener(getTtsActivityListener());
    }

    @Override
    public void onEngineEnabled(boolean status) {
        if (!status) {
            // Only a failed enable produces feedback: an error snackbar.
            Snackbars.INSTANCE.make(getActivity(), StringResources.getInstance().getString(R.string.preference_tts_new_tts_not_enabled), 0, Snackbars.SnackbarType.ERROR).show();
        }
    }

    /**
     * The remaining TtsListener callbacks have no effect on this screen.
     */
    @Override
    public void onSpeechStarted(TtsManager ttsManager, String packageName) {

    }

    @Override
    public void onSpeechDone(TtsManager ttsManager, String packageName) {

    }

    @Override
    public void onError(TtsManager ttsManager, TtsError error) {

    }

    @Override
    public void onLanguageChanged(TtsManager ttsManager, Language lang) {

    }

    @Override
    public void onEngineSelected(TtsManager ttsManager, String packageName) {
    }

    @Override
    public void onSpeechError(TtsManager ttsManager, String packageName, int status) {

    }

    @Override
    public void onReadyChanged(TtsManager ttsManager, boolean status) {

    }

    @Override
    public void onInitialized(TtsManager ttsManager) {

    }

    @Override
    public void onSettingsChanged(boolean status) {
        // Any settings change, whatever its status, sets the host activity's result to the
        // TtsManager result code.
        getActivity().setResult(TtsManager.Companion.getResultCode());
    }

    /**
     * Refreshes only the Leitner, game parameter, backup and sync summaries, the ones a child
     * screen can affect; other summaries keep their text.
     */
    public void refreshSummaries() {
        updateLeitnerSummary();
        updateGameParamsSummary();
        updateBackupSummary();
        updateGoogleSyncSummary();
    }
}
