/*
 * Builds the app's settings screen from the preferences XML resource and ties each entry to live
 * app state: game options, native language, dictionary API key, reminders, Leitner and
 * word-selection choices, backup and restore, cloud sync, the TTS engine and premium status.
 * onCreatePreferences runs a fixed chain of setup methods. Each one reads the current value from
 * AppSettings, the game settings or the current word set, builds display text for it, and
 * registers handlers that write changes back and rebuild that text. Backup, restore and
 * backup-location picking go through helpers that are created on first use. onActivityResult hands
 * activity results to those helpers in a fixed order, and actions that need a backup location
 * first pass through runWithSyncCheck. Between onStart and onStop the fragment is registered as a
 * TTS listener, so it can react when an engine is enabled or changed.
 */
package com.syladex.fc.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.syladex.fc.R;
import com.syladex.fc.main.FragmentWrapper;
import com.syladex.fc.main.MainApplication;
import com.syladex.fc.reminders.Reminder;
import com.syladex.fc.reminders.ReminderSettings;
import com.syladex.fc.statistic.data.GameOption;
import com.syladex.fc.statistic.data.Word;
import com.syladex.fc.statistic.data.WordSet;
import com.syladex.fc.statistic.data.settings.WordSelection;

import base.core.app.adapters.SimpleListAdapter;
import base.core.app.adapters.SummaryListAdapter;
import base.core.app.agreements.Agreements;
import base.core.app.cloud.BackupStorage;
import base.core.app.data.AppSettings;
import base.core.app.data.BackupPaths;
import base.core.app.data.FileType;
import base.core.app.data.SimpleModeSettings;
import base.core.app.data.StoragePaths;
import base.core.app.data.StorageType;
import base.core.app.data.UriChecker;
import base.core.app.data.helpers.BackupHelper;
import base.core.app.data.helpers.BackupLocationHelper;
import base.core.app.data.helpers.RestoreHelper;
import base.core.app.data.helpers.ResultCallback;
import base.core.app.data.results.BackupResult;
import base.core.app.data.results.LocationResult;
import base.core.app.data.results.RestoreResult;
import base.core.app.data.sync.GoogleAuthHelper;
import base.core.app.data.sync.GoogleDriveSync;
import base.core.app.dialogs.ApiKeyButton;
import base.core.app.dialogs.ApiKeyDialog;
import base.core.app.dialogs.ApiKeyResult;
import base.core.app.dialogs.CustomToast;
import base.core.app.dialogs.DialogButton;
import base.core.app.dialogs.LanguageDialog;
import base.core.app.dialogs.LanguageDialogButton;
import base.core.app.dialogs.LeitnerAction;
import base.core.app.dialogs.LeitnerDialog;
import base.core.app.dialogs.LeitnerResult;
import base.core.app.dialogs.ListPopupDialog;
import base.core.app.dialogs.ListPopupResult;
import base.core.app.dialogs.MessageDialog;
import base.core.app.dialogs.MessageDialogButton;
import base.core.app.dialogs.MessageDialogResult;
import base.core.app.dialogs.ReminderDialogAction;
import base.core.app.dialogs.ReminderDialogResult;
import base.core.app.dialogs.RemindersDialog;
import base.core.app.dialogs.finish.FinishStep;
import base.core.app.dialogs.processes.RecoveryProcess;
import base.core.app.dialogs.processes.SyncProcess;
import base.core.app.dialogs.steps.AccountStep;
import base.core.app.dialogs.steps.RecoveryChoiceStep;
import base.core.app.options.AutoBackupInterval;
import base.core.app.options.DictionaryType;
import base.core.app.options.WordSelectionDescriptions;
import base.core.app.options.WordSelectionInfo;
import base.core.app.services.DateDiffFormatter;
import base.core.app.services.GoogleAccounts;
import base.core.app.services.PremiumServices;
import base.core.app.services.PrivacyPolicy;
import base.core.app.services.PurchaseHelper;
import base.core.app.services.ReviewHelper;
import base.core.app.services.TextColorizer;
import base.core.app.services.UiActions;
import base.core.app.services.UsageTracker;
import base.core.app.services.premium.PremiumService;
import base.core.app.services.premium.PurchaseListener;
import base.core.app.store.model.ProductDetails;
import base.core.language.Language;
import base.core.tts.TtsListener;
import base.core.tts.TtsPackage;
import base.core.tts.TtsService;
import base.core.tts.TtsStatus;
import base.core.tts.TtsUtils;
import app.util2.Logger;
import base.core.util.ResourceHelper;
import base.core.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MaterialSettingsFragment extends PreferenceFragmentCompat implements TtsListener {
	/**
	 * Created on first use by getSyncHelper and kept for the fragment's lifetime. The same
	 * instance serves the backup-path entry, backups that need a location and activity results.
	 */
	private BackupLocationHelper syncHelper;
	/**
	 * Follow-up action run after the user confirms a backup location. Each non-null request
	 * replaces it, so the most recent request wins; it stays null until the first request.
	 */
	private Runnable syncRunAfterCheck;
	/**
	 * Created on first use by getBackupHelper, and only while an activity is attached; until then
	 * it is null.
	 */
	private BackupHelper backupHelper;
	/**
	 * Created on first use by getRestoreHelper under the same attached-activity condition as
	 * backupHelper.
	 */
	private RestoreHelper restoreHelper;
	private GoogleDriveSync googleDriveSync;
	/**
	 * Assigned in onCreatePreferences. onActivityResult consults it after the location helper and
	 * before the restore helper.
	 */
	private GoogleAuthHelper activityResultHelper;
	/**
	 * Cleared on every onStart and set by the native-language dialog when a language is stored for
	 * the first time or its id changes.
	 */
	private boolean needsRestart = false;
	/**
	 * Wraps this fragment from construction onward and is handed to dialogs, helpers and sync
	 * steps as their host. It is also how the handlers reach the application's game settings.
	 */
	private FragmentWrapper mainContext;
	private ResourceHelper resourceHelper;

	/**
	 * Reacts to a choice in the TTS engine list. The package name starts as the one selected when
	 * the list was built and follows each engine switch made through this listener.
	 */
	class TtsPackageChangeListener implements Preference.OnPreferenceChangeListener {
		/**
		 * Kept only so the constructor can store it; onPreferenceChange reaches the enclosing
		 * fragment through MaterialSettingsFragment.this.
		 */
		private MaterialSettingsFragment fragment;
		private TtsService ttsService;
		/**
		 * Baseline for the next comparison: a choice equal to it causes no engine switch.
		 */
		private String packageName;

		TtsPackageChangeListener(MaterialSettingsFragment fragment, TtsService ttsService, String packageName) {
			this.fragment = fragment;
			this.ttsService = ttsService;
			this.packageName = packageName;
		}

		/**
		 * Always returns true, so the list keeps the new value even when the label lookup or the
		 * engine switch throws; the exception is only logged. The engine is switched only when the
		 * chosen package differs from the current one.
		 */
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			ListPreference listPreference = (ListPreference) preference;
			String newPackageName = (String) newValue;
			try {
				// The label is looked up and applied before the engine switch. A later failure in
				// switchEngine therefore still leaves the new label in place.
				listPreference.F0(TtsUtils.INSTANCE
						.getPackageLabel(MaterialSettingsFragment.this.getContext().getPackageManager(), (String) newValue));
				if (!newPackageName.equals(this.packageName)) {
					ttsService.switchEngine(MaterialSettingsFragment.this.mainContext.getContext(), newPackageName);
					// The settings and the baseline are updated only after switchEngine returns.
					// If the switch throws, both keep the previous engine and the next selection
					// of the same package is retried.
					AppSettings.getInstance().setTtsPackage(newPackageName);
					this.packageName = newPackageName;
				}
			} catch (Exception e) {
				Logger2.logException("Error runCheck tts.", e);
			}
			return true;
		}
	}

	/**
	 * The Drive and auth helpers stay null until onCreatePreferences builds them. mainContext
	 * exists from construction, so every setup method can use it.
	 */
	public MaterialSettingsFragment() {
		super();
		googleDriveSync = null;
		activityResultHelper = null;
		mainContext = new FragmentWrapper(this);
	}

	/**
	 * Needs an attached activity; getActivity() is dereferenced without a check.
	 */
	private MainApplication getMainApp() {
		return (MainApplication) getActivity().getApplication();
	}

	/**
	 * The TTS service sees every result unconditionally. The result then goes to the location
	 * helper, then the auth helper, and reaches the restore helper only when both return false.
	 * For example, a result the location helper handles never reaches the other two.
	 * getSyncHelper(null) creates the helper if needed without replacing its follow-up action.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getTtsService().onActivityResult(mainContext.getContext(), requestCode, resultCode, data);
		if (!getSyncHelper(null).handleActivityResult(requestCode, resultCode, data)
				&& !activityResultHelper.handleActivityResult(requestCode, resultCode, data)) {
			getRestoreHelper().handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The listener is added only when the application has a TTS service, and the restart flag is
	 * reset each time the screen becomes visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
		TtsService ttsService = getTtsService();
		if (ttsService != null) {
			ttsService.addListener(this);
		}
		needsRestart = false;
	}

	/**
	 * Unregisters the listener added in onStart, so engine events stop reaching a stopped
	 * fragment.
	 */
	@Override
	public void onStop() {
		super.onStop();
		TtsService ttsService = getTtsService();
		ttsService.removeListener(this);
	}

	/**
	 * The speech, status, initialization and language callbacks below are left empty; this screen
	 * reacts only to engine enable and engine change events.
	 */
	@Override
	public void onSpeakStarted(TtsService ttsService, String utteranceId) {
	}

	@Override
	public void onInitialized(TtsService ttsService) {
	}

	/**
	 * Reports with an error toast when the engine did not need to be started, i.e. needStart is
	 * false; when needStart is true nothing is shown.
	 */
	@Override
	public void onEngineEnabled(boolean needStart) {
		if (!needStart) {
			CustomToast.Companion.make(getActivity(),
					ResourceHelper.getInstance().getString(R.string.preference_tts_new_tts_not_enabled), 0,
					CustomToast.Type.ERROR).show();
		}
	}

	/**
	 * Stores the result code supplied by TtsService on the hosting activity, so the activity's
	 * result reflects the engine change.
	 */
	@Override
	public void onEngineChanged(boolean needStart) {
		getActivity().setResult(TtsService.Companion.getResultCode());
	}

	@Override
	public void onStatusChanged(TtsService ttsService, TtsStatus status) {
	}

	@Override
	public void onSpeakingChanged(TtsService ttsService, boolean speaking) {
	}

	@Override
	public void onSpeakError(TtsService ttsService, String utteranceId, int errorCode) {
	}

	@Override
	public void onSpeakDone(TtsService ttsService, String utteranceId) {
	}

	@Override
	public void onSpeakStopped(TtsService ttsService, String utteranceId) {
	}

	@Override
	public void onLanguageChanged(TtsService ttsService, Language language) {
	}

	/**
	 * When a location is required, the runnable becomes the helper's follow-up and the picker
	 * opens; the runnable runs only if the user confirms with OK. Cancelling means it never runs.
	 * Without the requirement it runs at once on the calling thread.
	 */
	private void runWithSyncCheck(final Runnable runAfterCheck) {
		if (BackupPaths.isLocationRequired()) {
			BackupLocationHelper syncDialog = getSyncHelper(runAfterCheck);
			syncDialog.selectLocation();
		} else {
			runAfterCheck.run();
		}
	}

	/**
	 * The helper is created once. A non-null runnable replaces the follow-up action that runs
	 * after a location is confirmed; a null runnable keeps the current one.
	 */
	private BackupLocationHelper getSyncHelper(final Runnable runAfterCheck) {
		if (runAfterCheck != null) {
			syncRunAfterCheck = runAfterCheck;
		}
		if (syncHelper == null) {
			// The callback is created once together with the helper. It reads syncRunAfterCheck
			// when the result arrives, so later replacements of the follow-up still take effect.
			syncHelper = new BackupLocationHelper(mainContext, createSyncCallback());
		}
		return syncHelper;
	}

	/**
	 * The location is stored only on OK. The follow-up runnable may be null when no action has
	 * been requested yet.
	 */
	private ResultCallback<LocationResult> createSyncCallback() {
		return new ResultCallback<LocationResult>() {
			@Override
			public void onResult(LocationResult dialogState) {
				// Any button other than OK leaves the stored backup path untouched and skips the
				// follow-up.
				if (dialogState.getButton() == DialogButton.OK) {
					// The path is saved before the follow-up runs, so a backup started by the
					// follow-up already sees the newly chosen location.
					StoragePaths.setPath(StorageType.BACKUP, dialogState.getLocation());
					if (syncRunAfterCheck != null) {
						syncRunAfterCheck.run();
					}
				}
			}
		};
	}

	/**
	 * Builds two texts. The backup entry gets a fixed summary string. The path entry gets two
	 * lines: the backup location state, then how long ago the last backup ran. Called at setup,
	 * after a location is chosen, after restore, after a backup and after auto-backup changes.
	 */
	private void updateBackupSummary() {
		Preference backupPreference = b("preferenceBackup");
		Preference backupPathPreference = b("preferenceBackupPath");

		AppSettings appSettings = AppSettings.getInstance();
		// update summary for backup
		backupPreference.F0(resourceHelper.getString(R.string.preference_backup_summary));
		// Starts as the "never" label and stays so until LAST_TIME_BACKUP has been stored at least
		// once.
		String lastBackupTime = resourceHelper.getString(R.string.date_diff_never);
		if (appSettings.contains(AppSettings.Key.LAST_TIME_BACKUP)) {
			// The current-time default is used only if the key vanishes between contains and
			// getLong, which would read as no time elapsed.
			long lastDateTime = appSettings.getLong(AppSettings.Key.LAST_TIME_BACKUP,
					Utils.INSTANCE.getCurrentTimeMillis());
			lastBackupTime = resourceHelper.format(R.string.date_diff_label,
					DateDiffFormatter.format(resourceHelper, lastDateTime));
			// An empty formatted difference falls back to the "never" label rather than an empty
			// second line.
			if (Utils.INSTANCE.isEmptyText(lastBackupTime)) {
				lastBackupTime = resourceHelper.getString(R.string.date_diff_never);
			}
		}

		// update summary for backup path
		Uri backupPath = BackupPaths.getBackupUri();
		// Default first line when no backup location has been stored.
		CharSequence pathText = resourceHelper.getString(R.string.preference_backup_path_is_empty);
		// Three outcomes come from here. An empty stored path keeps the is-empty text. A permitted
		// URI that is still accessible shows its display path. Anything else shows the stored path
		// in the error colour, marked as no longer valid and followed by a prompt to select again.
		if (Utils.INSTANCE.isNotEmptyText(backupPath.getPath())) {
			// path is selected
			backupPath = BackupPaths.getPermittedUri();
			// A null permitted URI takes the same not-valid route as one that exists but is no
			// longer accessible.
			if (backupPath != null) {
				if (UriChecker.INSTANCE.isAccessible(backupPath)) {
					String currBackupPath = BackupPaths.getDisplayPath(backupPath);
					// If the display path comes back empty, the is-empty text is kept even though
					// a path is stored.
					if (Utils.INSTANCE.isNotEmptyText(currBackupPath)) {
						pathText = currBackupPath;
					}
				} else {
					backupPath = BackupPaths.getBackupUri();
					if (backupPath != null) {
						String currBackupPath = BackupPaths.getDisplayPath(backupPath);
						String wrongPath = ResourceHelper.getInstance()
								.format(R.string.preference_backup_path_not_valid_anymore, currBackupPath);
						// The warning part is coloured with the theme attribute
						// colorForWrongEnteredText; the select prompt after the space keeps the
						// normal colour.
						pathText = TextUtils.concat(TextColorizer.INSTANCE.colorize(wrongPath,
								Utils.INSTANCE.getColorFromAttr(getActivity(), R.attr.colorForWrongEnteredText)), " ",
								resourceHelper.getString(R.string.preference_backup_path_please_select));
					}
				}
			} else {
				backupPath = BackupPaths.getBackupUri();
				if (backupPath != null) {
					String currBackupPath = BackupPaths.getDisplayPath(backupPath);
					String wrongPath = ResourceHelper.getInstance()
							.format(R.string.preference_backup_path_not_valid_anymore, currBackupPath);
					pathText = TextUtils.concat(TextColorizer.INSTANCE.colorize(wrongPath,
							Utils.INSTANCE.getColorFromAttr(getActivity(), R.attr.colorForWrongEnteredText)), " ",
							resourceHelper.getString(R.string.preference_backup_path_please_select));
				}
			}
		}

		// Example: a valid location and a backup three days ago give "<display path>\n<label with
		// three days>"; with nothing stored the result is "<is empty text>\n<never>".
		backupPathPreference.F0(TextUtils.concat(pathText, "\n", lastBackupTime));
	}

	/**
	 * The initial text comes from the stored value returned by Y0. onKeyboardTypeChanged is
	 * registered through B0 and a lambda returning false through C0.
	 */
	private void setupKeyboardTypePreference() {
		// Setup keyboard
		ListPreference keyboardPreference = (ListPreference) b("gameOptionKeyboardType");

		keyboardPreference.F0(keyboardTypeSummary(keyboardPreference.Y0()));
		keyboardPreference.B0((preference, newValue) -> onKeyboardTypeChanged(preference, newValue));

		keyboardPreference.C0(preference -> false);

	}

	/**
	 * Compares against the two keyboard setting strings. Any other value yields an empty string,
	 * and a null value throws because equals is called on it.
	 */
	private String keyboardTypeSummary(String keyboardType) {
		StringBuilder summary = new StringBuilder();
		if (keyboardType.equals(getString(R.string.settings_keyboard_syladex))) {
			summary.append(getString(R.string.pref_game_params_keyboard_syladex));
		} else if (keyboardType.equals(getString(R.string.settings_keyboard_android))) {
			summary.append(getString(R.string.pref_game_params_keyboard_android));
		}
		return summary.toString();
	}

	/**
	 * Rebuilds the text from the incoming value, so it matches the newly chosen keyboard.
	 */
	private boolean onKeyboardTypeChanged(Preference preference, Object newValue) {
		ListPreference listPreference = (ListPreference) preference;
		String newKeyboard = (String) newValue;
		listPreference.F0(keyboardTypeSummary(newKeyboard));
		return true;
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// Must run first, because every setup method below looks entries up by key through b().
		setPreferencesFromResource(R.xml.preferences, rootKey);

		// Must be assigned before the setup chain, since several setup methods
		// (updateBackupSummary, for one) read this field directly.
		resourceHelper = ResourceHelper.getInstance();
		activityResultHelper = new GoogleAuthHelper(mainContext);
		// Built after activityResultHelper because it is constructed with it; the sign-in flow and
		// onActivityResult share that one helper.
		googleDriveSync = new GoogleDriveSync(mainContext, activityResultHelper);

		updateNativeLanguagePreference();
		setupYandexApiKeyPreference();
		setupNotificationsPreference();
		setupWindowSizePreference();
		setupRandomWordsPreference();
		setupGameOptionsCheckAndType();
		setupLeitnerPreference();
		setupSpacedNotifications();
		setupCannotRememberPreference();
		setupWordSelectionTypePreference();
		setupKeyboardTypePreference();
		setupBackupPreference();
		setupRestorePreference();
		setupBackupPathPreference();
		setupAutoBackupIntervalPreference();
		setupSyncRecoveryPreference();
		setupGoogleSyncPreference();
		setupTtsPackagePreference();
		updatePremiumPreference();
		setupGiveReviewPreference();
		updateAcceptedAgreementsPreference();
		setupPrivacyPolicyPreference();
	}

	/**
	 * The context is captured when the screen is built and later passed to PrivacyPolicy.open. The
	 * boolean result is always false and is not used by onCreatePreferences.
	 */
	private boolean setupPrivacyPolicyPreference() {
		Preference privacyPolicy = b("preferencePrivacyPolicy");
		Context context = getContext();

		updatePrivacyPolicySummary();

		if (privacyPolicy != null && context != null) {
			privacyPolicy.C0(preference -> {
				PrivacyPolicy.INSTANCE.open(context);
				return true;
			});
		}

		return false;
	}

	/**
	 * Decodes two embedded Base64 byte arrays into strings using the platform default charset and
	 * passes them to F0 and I0. It runs at setup and again after a successful sync.
	 */
	private void updatePrivacyPolicySummary() {
		Preference privacyPolicy = b("preferencePrivacyPolicy");
		if (privacyPolicy != null) {
			byte[] summary = Base64.decode("YnkgQWxleC5TdHJhbm5paw==", Base64.DEFAULT);
			privacyPolicy.F0(new String(summary));

			byte[] title = Base64.decode("TW9kZGVkIHdpdGgg8J+boQ==", Base64.DEFAULT);
			privacyPolicy.I0(new String(title));
		}
	}

	/**
	 * Skipped silently when the layout has no review entry.
	 */
	private void setupGiveReviewPreference() {
		Preference giveReviewPreference = b("preferenceGiveUsReview");
		if (giveReviewPreference != null) {
			giveReviewPreference.C0(preference -> onGiveReviewClicked(preference));
		}
	}

	/**
	 * The plural resource chooses the wording from the count, with a separate string for zero. The
	 * list is read once here, so the dialog shows the agreements as they were when the screen was
	 * built.
	 */
	private void updateAcceptedAgreementsPreference() {
		Preference preferenceAcceptedAgreements = b("preferenceAcceptedAgreements");
		if (preferenceAcceptedAgreements != null) {
			List<Agreements.Agreement> lst = Agreements.Companion.getInstance().getAcceptedAgreements();
			preferenceAcceptedAgreements.F0(resourceHelper
					.getQuantityString(R.plurals.number_accepted_agreements, R.string.number_accepted_agreements_zero,
							lst.size(), lst.size()));
			preferenceAcceptedAgreements.C0(p -> showAcceptedAgreementsDialog(lst, p));
		}
	}

	/**
	 * An empty list opens nothing but still returns true. Otherwise the titles are listed in the
	 * same order as the agreements, in a dialog that cannot be cancelled, with its width taken
	 * from the popup dimension resource.
	 */
	private boolean showAcceptedAgreementsDialog(List<Agreements.Agreement> acceptedAgreements,
			Preference preference) {
		if (!acceptedAgreements.isEmpty()) {
			List<String> agress = new ArrayList<String>();
			for (Agreements.Agreement agree : acceptedAgreements) {
				agress.add(agree.getTitle().toString());
			}
			SimpleListAdapter<String> adapter = new SimpleListAdapter<String>(getActivity(),
					R.layout.item_accepted_agreement_string, agress);
			new ListPopupDialog<String>(getActivity(), adapter).setCancelable(false)
					.setWidth(Utils.INSTANCE.getTypedValue(getActivity(), R.dimen.popupDialogSize).getFloat())
					.setOnResultListener(result -> onAcceptedAgreementSelected(acceptedAgreements, result)).show();
		}
		return true;
	}

	/**
	 * The position indexes the captured list directly. This works because the adapter's titles
	 * were added in the same order.
	 */
	private void onAcceptedAgreementSelected(List<Agreements.Agreement> acceptedAgreements, ListPopupResult o) {
		if (o.button == DialogButton.OK) {
			Agreements.Agreement selectedAgreement = acceptedAgreements.get(o.position);
			UiActions.INSTANCE.showAgreement(getActivity(), selectedAgreement, null);
		}
	}

	/**
	 * The review flow starts only while an activity is attached; true is returned either way.
	 */
	private boolean onGiveReviewClicked(Preference preference) {
		if (getActivity() != null) {
			ReviewHelper.INSTANCE.requestReview(getActivity());
		}
		return true;
	}

	/**
	 * Each switch gets its game option's enabled flag through both t0 and P0, and its change
	 * handler writes the new value back through setGameOption.
	 */
	private void setupGameOptionsCheckAndType() {
		// GameSetting by default
		SwitchPreferenceCompat checkItPreference = (SwitchPreferenceCompat) b("gameOptionCheckIt");
		SwitchPreferenceCompat typeItPreference = (SwitchPreferenceCompat) b("gameOptionTypeIt");

		boolean checkItOn = mainContext.getApplication().getGameSettings().getGameOption(GameOption.CHECK_IT)
				.isEnabled();
		boolean typeItOn = mainContext.getApplication().getGameSettings().getGameOption(GameOption.TYPE_IT)
				.isEnabled();

		checkItPreference.t0(checkItOn);
		checkItPreference.P0(checkItOn);
		typeItPreference.t0(typeItOn);
		typeItPreference.P0(typeItOn);

		checkItPreference.B0((preference, newValue) -> onCheckItChanged(preference, newValue));
		typeItPreference.B0((preference, newValue) -> onTypeItChanged(preference, newValue));
	}

	/**
	 * The stored window size is turned into a string and passed to t0 and c1. The text is then
	 * built from Y0, so all three agree when the screen opens.
	 */
	private void setupWindowSizePreference() {
		ListPreference windowSizePreference = (ListPreference) b("gameOptionWindowSize");
		String currentWindowSize = String.valueOf(
				mainContext.getApplication().getGameSettings().getWindowSize());
		windowSizePreference.t0(currentWindowSize);
		windowSizePreference.c1(currentWindowSize);

		windowSizePreference.F0(windowSizeSummary(windowSizePreference.Y0()));
		windowSizePreference.B0((preference, newValue) -> onWindowSizeChanged(preference, newValue));

		windowSizePreference.C0(preference -> false);
	}

	/**
	 * The summary number is the word set size minus two; for example, a set of size 10 shows 8.
	 * The word set is captured here and the dialog later opens on that same set.
	 */
	private void setupLeitnerPreference() {
		Preference cannotRememberWords = b("preferenceLeitner");
		WordSet currentWordSet = MainApplication.Companion.getInstance().getDataModel().getCurrentDictionary()
				.getWordSet();
		int forBoxId = currentWordSet.getSize() - 2;

		cannotRememberWords.F0(resourceHelper.format(R.string.preference_leitner_summary, forBoxId));
		cannotRememberWords.C0(inputPreference -> showLeitnerDialog(currentWordSet, inputPreference));
	}

	/**
	 * The value must be a decimal integer string; anything else makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	private String windowSizeSummary(String windowSize) {
		return resourceHelper.format(R.string.pref_game_params_window_size_x, Integer.valueOf(windowSize));
	}

	/**
	 * Example: choosing "5" stores 5 through setWindowSize and rebuilds the text with 5. A
	 * non-numeric value would throw before anything is stored.
	 */
	private boolean onWindowSizeChanged(Preference preference, Object newValue) {
		ListPreference windowSizePreference = (ListPreference) preference;
		String currentWindowSize = newValue.toString();
		mainContext.getApplication().getGameSettings().setWindowSize(Integer.parseInt(currentWindowSize));
		windowSizePreference.F0(windowSizeSummary(currentWindowSize));
		return true;
	}

	/**
	 * Boolean.parseBoolean turns only "true", in any letter case, into true; every other string,
	 * including "null", disables the option.
	 */
	private boolean onCheckItChanged(Preference preference, Object newValue) {
		String checkItOn = newValue.toString();
		mainContext.getApplication().getGameSettings().setGameOption(GameOption.CHECK_IT,
				Boolean.parseBoolean(checkItOn));
		return true;
	}

	private boolean onTypeItChanged(Preference preference, Object newValue) {
		String typeItOn = newValue.toString();
		mainContext.getApplication().getGameSettings().setGameOption(GameOption.TYPE_IT,
				Boolean.parseBoolean(typeItOn));
		return true;
	}

	/**
	 * The not-selected resource id is passed to E0 first. A name is passed to F0 only when a
	 * language is flagged as stored and the lookup returns non-null.
	 */
	private void updateNativeLanguagePreference() {
		Preference nativeLanguagePreference = b("preferenceNativeLanguage");
		AppSettings appData = AppSettings.getInstance();

		nativeLanguagePreference.E0(R.string.preference_languages_native_language_not_selected);
		if (appData.hasNativeLanguage()) {
			Language language = AppSettings.getInstance().getNativeLanguage();
			if (language != null) {
				nativeLanguagePreference.F0(language.getName());
			}
		}

		nativeLanguagePreference
				.C0(preference -> showNativeLanguageDialog(appData, nativeLanguagePreference, preference));
	}

	/**
	 * needsRestart is set when no language was stored before or when the id changes.
	 */
	private boolean showNativeLanguageDialog(AppSettings appData, Preference nativeLanguagePreference,
			Preference preference) {
		Language currentLanguage = appData.getNativeLanguage();
		new LanguageDialog(mainContext).setCancelable(false).setLanguage(currentLanguage).setOnResultListener(d -> {
			// Any other button, or an OK with no language, leaves the settings and the restart
			// flag unchanged.
			if (d.result == LanguageDialogButton.OK) {
				if (d.language != null) {
					if (!appData.hasNativeLanguage()) {
						needsRestart = true;
					} else if (appData.getNativeLanguage().getId() != d.language.getId()) {
						needsRestart = true;
					}
					appData.setNativeLanguage(d.language);
					nativeLanguagePreference.F0(d.language.getName());
				}
			}
		}).create().show();
		return true;
	}

	private void setupNotificationsPreference() {
		Preference notificationsPreference = b("preferenceNotifications");

		// The text is built before the click handler is attached, so the entry shows the saved
		// reminders straight away.
		updateNotificationsSummary();

		notificationsPreference
				.C0(preference -> showNotificationsDialog(MaterialSettingsFragment.this, preference));
	}

	/**
	 * Lists one reminder per line using its toString form, with newlines only between entries. An
	 * empty set shows the no-reminders string instead.
	 */
	private void updateNotificationsSummary() {
		Preference notificationsPreference = b("preferenceNotifications");

		Set<Reminder> reminders = Reminder.fromSettings(ReminderSettings.getReminders());

		StringBuilder textReminders = new StringBuilder();
		if (!Utils.INSTANCE.isEmptyCollection(reminders)) {
			for (Reminder currentReminder : reminders) {
				if (textReminders.length() != 0) {
					textReminders.append("\n");
				}
				textReminders.append(currentReminder.toString());
			}
		} else {
			textReminders
					.append(ResourceHelper.getInstance().getString(R.string.preference_notifications_no_reminders));
		}
		notificationsPreference.F0(textReminders.toString());
	}

	/**
	 * The dialog opens on the reminders currently stored in ReminderSettings. The fragment
	 * argument is passed through to the result handler for its activity.
	 */
	private boolean showNotificationsDialog(MaterialSettingsFragment fragment, Preference preference) {
		new RemindersDialog(mainContext).setReminders(ReminderSettings.getReminders())
				.setOnResultListener(d -> onReminderResult(fragment, d)).create().show();
		return true;
	}

	/**
	 * OK saves the reminders, reschedules them with the fragment's activity and rebuilds the text.
	 * NEED_TO_BUY opens the purchase screen only when product details were supplied; any other
	 * action is ignored.
	 */
	private void onReminderResult(MaterialSettingsFragment fragment, ReminderDialogResult d) {
		if (d.action == ReminderDialogAction.OK) {
			ReminderSettings.setReminders(d.reminders);
			ReminderSettings.reschedule(fragment.getActivity());
			updateNotificationsSummary();
		} else if (d.action == ReminderDialogAction.NEED_TO_BUY) {
			if (d.productDetails != null) {
                PurchaseHelper.showPurchaseScreen(getActivity(), d.productDetails);
            }
		}
	}

	private void setupRestorePreference() {
		b("preferenceRestore").C0(preference -> this.showRestoreDialog(preference));
	}

	/**
	 * The confirmation can be cancelled and shows a cancel button; only the OK result starts a
	 * restore.
	 */
	private boolean showRestoreDialog(Preference preference) {
		MessageDialog dialog = new MessageDialog(getActivity());
		dialog.setMessage(resourceHelper.getStyledText(R.string.dialog_restore_whole_db_first_description))
				.setCancelable(true).showCancelButton().setOnResultListener((d, button) -> onRestoreConfirmed(d, button))
				.show();
		return true;
	}

	private void onRestoreConfirmed(Dialog dialog, MessageDialogResult button) {
		if (button.getButton() == MessageDialogButton.OK) {
			getRestoreHelper().startRestore();
		}
	}

	/**
	 * Every restore result goes to the helper first, then the backup text is rebuilt, whatever the
	 * outcome.
	 */
	private ResultCallback<RestoreResult> createRestoreCallback() {
		return new ResultCallback<RestoreResult>() {
			@Override
			public void onResult(RestoreResult dialogState) {
				restoreHelper.handleResult(dialogState);
				updateBackupSummary();
			}
		};
	}

	/**
	 * Created only while an activity is attached; until then the current value, possibly null, is
	 * returned.
	 */
	private RestoreHelper getRestoreHelper() {
		if (restoreHelper == null && getActivity() != null) {
			restoreHelper = new RestoreHelper(mainContext, createRestoreCallback());
		}
		return restoreHelper;
	}

	private void setupSpacedNotifications() {
		// The switch is loaded from ReminderSettings.isEnabled through P0. A change stores the
		// flag and reschedules right away with the current activity.
		SwitchPreferenceCompat notificationsPreference = (SwitchPreferenceCompat) b("SPACED_NOTIFICATIONS_ENABLED");

		notificationsPreference.P0(ReminderSettings.isEnabled());
		notificationsPreference.B0(((preference, newValue) -> {
			ReminderSettings.setEnabled((Boolean) newValue);
			ReminderSettings.reschedule(getActivity());
			return true;
		}));
	}

	private void setupSyncRecoveryPreference() {
		Preference recoveryPreference = b("preferenceGoogleSynchronizationRecovery");
		updateSyncRecoverySummary();
		recoveryPreference.C0(preference -> onSyncRecoveryClicked(preference));
	}

	/**
	 * A fresh process is built on each click, with the choice step first and a finish step last.
	 * Starting the first step begins the flow, and the process reports back through
	 * onRecoveryResult.
	 */
	private boolean onSyncRecoveryClicked(Preference preference) {
		RecoveryProcess recoveryDialog = new RecoveryProcess(this::onRecoveryResult);
		RecoveryChoiceStep choiceDialog = new RecoveryChoiceStep(mainContext);
		FinishStep helper = new FinishStep();
		recoveryDialog.setFirstStep(choiceDialog);
		recoveryDialog.setFinishStep(helper);
		choiceDialog.start();
		return true;
	}

	/**
	 * Only an OK result rebuilds the recovery text; other results leave it as it was.
	 */
	private void onRecoveryResult(RecoveryProcess.Result result) {
		if (result.equals(RecoveryProcess.Result.OK)) {
			updateSyncRecoverySummary();
		}
	}

	/**
	 * Starts from a "never" timestamp. If BackupStorage lists any backup files, the last-modified
	 * time of the file at index 0 is formatted into the label.
	 */
	private void updateSyncRecoverySummary() {
		Preference recoveryPreference = b("preferenceGoogleSynchronizationRecovery");
		String lastSavedFileTime = resourceHelper.format(R.string.sync_last_backup_file_label,
				resourceHelper.getString(R.string.time_never));
		BackupStorage backupController = new BackupStorage(mainContext.getApplication());
		List<File> backupFiles = backupController.getBackupFiles();
		if (!backupFiles.isEmpty()) {
			lastSavedFileTime = resourceHelper.format(R.string.sync_last_backup_file_label,
					Utils.INSTANCE.formatDateTime(Utils.INSTANCE.toDate(backupFiles.get(0).lastModified())));
		}
		recoveryPreference.F0(lastSavedFileTime);
	}

	private void setupGoogleSyncPreference() {
		Preference syncPreference = b("preferenceGoogleSynchronizationAccount");
		updateGoogleAccountSummary();
		syncPreference.C0(preference -> onGoogleSyncAccountClicked(preference));
	}

	/**
	 * The sync flow starts only when a Google account is already signed in; otherwise an info
	 * toast explains that no sync account exists.
	 */
	private boolean onGoogleSyncAccountClicked(Preference preference) {
		GoogleSignInAccount account = GoogleAccounts.INSTANCE.getSignedInAccount(MainApplication.getAppContext());
		if (account != null) {
			// The process receives the shared googleDriveSync and reports through
			// onGoogleSyncResult. The account step is started directly, just as the recovery flow
			// starts its first step.
			SyncProcess syncProcess = new SyncProcess(googleDriveSync, this::onGoogleSyncResult);
			AccountStep accountStep = new AccountStep(mainContext);
			FinishStep helper = new FinishStep();
			syncProcess.setFirstStep(accountStep);
			syncProcess.setFinishStep(helper);
			accountStep.start();
		} else {
			showNoSyncAccountToast();
		}
		return true;
	}

	/**
	 * On OK the account text and the privacy-policy texts are both rebuilt.
	 */
	private void onGoogleSyncResult(SyncProcess.Result result) {
		if (result.equals(SyncProcess.Result.OK)) {
			updateGoogleAccountSummary();
			updatePrivacyPolicySummary();
		}
	}

	private void showNoSyncAccountToast() {
		CustomToast.Companion.make(requireActivity(),
				resourceHelper.getString(R.string.toast_message_no_synchronization_account), 0,
				CustomToast.Type.INFO).show();
	}

	/**
	 * A signed-in account's J1 value is passed to F0; with no account the generic sync string is
	 * used.
	 */
	private void updateGoogleAccountSummary() {
		Preference syncPreference = b("preferenceGoogleSynchronizationAccount");

		GoogleSignInAccount account = GoogleAccounts.INSTANCE.getSignedInAccount(MainApplication.getAppContext());
		if (account != null) {
			syncPreference.F0(account.J1());
		} else {
			syncPreference.F0(resourceHelper.getString(R.string.preference_cloud_sync_summary_name));
		}
	}

	/**
	 * The status arrives through a callback, and the text is set to its description in upper case.
	 * The lambda returns null because the callback, seen from Java, expects a return value.
	 * Nothing happens while the entry or the activity is missing.
	 */
	private void updateYandexApiKeySummary() {
		Preference yandexPreference = b("preferenceYandexApiKey");
		FragmentActivity activity = getActivity();
		if (yandexPreference != null && activity != null) {
			UiActions.INSTANCE.checkApiKey(activity, status -> {
				yandexPreference.F0(UiActions.INSTANCE.describe(status).toUpperCase());
				return null;
			});
		}
	}

	private void setupYandexApiKeyPreference() {
		Preference yandexPreference = b("preferenceYandexApiKey");
		updateYandexApiKeySummary();
		yandexPreference.C0(preference -> onYandexApiKeyClicked(preference));
	}

	private boolean onYandexApiKeyClicked(Preference preference) {
		// An unset key is read as an empty string, so the dialog opens with an empty field.
		String currentKey = AppSettings.getInstance()
				.getString(AppSettings.Key.YANDEX_DICTIONARY_API_KEY, "");
		new ApiKeyDialog(getActivity(), currentKey)
				.setOnResultListener(d -> onYandexKeyEntered(d)).show();
		return true;
	}

	/**
	 * Only OK stores the entered key; after saving, the key is checked again so the text shows its
	 * new status.
	 */
	private void onYandexKeyEntered(ApiKeyResult apiKey) {
		if (apiKey.getButton() == ApiKeyButton.OK) {
			AppSettings.getInstance().setString(AppSettings.Key.YANDEX_DICTIONARY_API_KEY,
					apiKey.getApiKey());
			updateYandexApiKeySummary();
		}
	}

	/**
	 * Same pattern as the check and type switches: the stored flag goes to t0 and P0, and changes
	 * are written back to the game settings.
	 */
	private void setupRandomWordsPreference() {
		SwitchPreferenceCompat randomWordsPreferences = (SwitchPreferenceCompat) b("gameOptionRandomWords");
		boolean isRandomWords = mainContext.getApplication().getGameSettings().isRandomWords();
		randomWordsPreferences.t0(isRandomWords);
		randomWordsPreferences.P0(isRandomWords);
		randomWordsPreferences.B0((preference, newValue) -> onRandomWordsChanged(preference, newValue));
	}

	/**
	 * As with the other switches, only "true" in any letter case enables random words.
	 */
	private boolean onRandomWordsChanged(Preference preference, Object newValue) {
		String randomWordsOn = newValue.toString();
		mainContext.getApplication().getGameSettings().setRandomWords(Boolean.parseBoolean(randomWordsOn));
		return true;
	}

	/**
	 * Calls PurchaseHelper.checkAuthorization before anything else. The text names the word
	 * selection stored in the current word set's settings, and the popup width is read from the
	 * game-mode dialog dimension.
	 */
	private void setupCannotRememberPreference() {
		Preference cannotRememberWords = b("preferenceCannotRememberLearnedWordWhileChecking");

		PurchaseHelper.checkAuthorization();

		WordSet currentWordSet = MainApplication.Companion.getInstance().getDataModel().getCurrentDictionary()
				.getWordSet();
		WordSelection currentWordSelection = currentWordSet.getSettings().getWordSelection();
		float width = Utils.INSTANCE.getTypedValue(mainContext.getContext(), R.dimen.popupGameModeDialogSize)
				.getFloat();
		ResourceHelper resources = ResourceHelper.getInstance();
		// Assumes WordSelectionDescriptions has an entry for the stored selection; getTitleRes is
		// called on the result without a null check.
		cannotRememberWords.F0(
				resources.format(R.string.preference_word_selection_for_simple_mode_summary,
						resources.getString(WordSelectionDescriptions.INSTANCE.get(currentWordSelection)
								.getTitleRes())));

		cannotRememberWords.C0(
				inputPreference -> showWordSelectionDialog(currentWordSet, width, cannotRememberWords,
						inputPreference));
	}

	/**
	 * Shows and edits the dictionary type used by simple mode, read through SimpleModeSettings
	 * from AppSettings. It uses the same popup width resource as the word-selection entry.
	 */
	private void setupWordSelectionTypePreference() {
		Preference choiceWordSelectionPreference = b("preferenceWordSelectionTypeForSimpleMode");

		AppSettings appSettings = AppSettings.getInstance();
		DictionaryType dictionaryType = SimpleModeSettings.INSTANCE.getDictionaryType(appSettings);
		float width = Utils.INSTANCE.getTypedValue(mainContext.getContext(), R.dimen.popupGameModeDialogSize)
				.getFloat();
		ResourceHelper resources = ResourceHelper.getInstance();
		choiceWordSelectionPreference.F0(
				resources.format(R.string.preference_word_selection_for_simple_mode_summary,
						resources.getString(dictionaryType.getTitleRes())));
		choiceWordSelectionPreference
				.C0(preference -> showWordSelectionTypeDialog(width, choiceWordSelectionPreference, preference));
	}

	/**
	 * Lists every DictionaryType except NONE. The checked position is the adapter count just
	 * before the matching item is added, which is the index that item gets. For example, if NONE
	 * came first and the current type second, the current type is checked at position 0.
	 */
	private boolean showWordSelectionTypeDialog(final float width, final Preference choiceWordSelectionPreference,
			final Preference inputPreference) {
		final SummaryListAdapter adapter = new SummaryListAdapter<>(mainContext.getContext(),
				R.layout.item_popup_string_with_summary, new ArrayList<>());
		DictionaryType currentValue = SimpleModeSettings.INSTANCE.getDictionaryType(AppSettings.getInstance());
		int checkedPosition = -1;
		for (DictionaryType postpone : DictionaryType.values()) {
			if (postpone != DictionaryType.NONE) {
				if (postpone.equals(currentValue)) {
                    checkedPosition = adapter.getCount();
                }
				adapter.add(new SummaryListAdapter.Item(resourceHelper.getString(postpone.getTitleRes()),
						resourceHelper.getString(postpone.getSummaryRes()), postpone));
			}
		}
		// If no listed type matches, for example when NONE is stored, no item is marked as
		// checked.
		if (checkedPosition > -1) {
            adapter.setCheckedPosition(checkedPosition);
        }
		new ListPopupDialog<>(mainContext.getContext(), adapter).setCancelable(false).setWidth(width)
				.setOnResultListener(dialogResult -> applySimpleModeDictionaryChoice(adapter,
						choiceWordSelectionPreference, dialogResult))
				.show();
		return true;
	}

	/**
	 * The chosen position indexes the adapter built in showWordSelectionTypeDialog, and its item's
	 * value is the DictionaryType itself. A null value stores nothing.
	 */
	private void applySimpleModeDictionaryChoice(final SummaryListAdapter adapter,
			Preference choiceWordSelectionPreference, ListPopupResult dialogResult) {
		if (dialogResult.button.equals(DialogButton.OK)) {
			DictionaryType simpleModeDictionary = (DictionaryType) ((SummaryListAdapter.Item) adapter
					.getItem(dialogResult.position)).getValue();
			if (simpleModeDictionary != null) {
				AppSettings appSettings = AppSettings.getInstance();
				SimpleModeSettings.INSTANCE.setDictionaryType(simpleModeDictionary, appSettings);
				ResourceHelper resources = ResourceHelper.getInstance();
				choiceWordSelectionPreference.F0(
						resources.format(R.string.preference_word_selection_for_simple_mode_summary,
								resources.getString(simpleModeDictionary.getTitleRes())));
			}
		}
	}

	/**
	 * Same construction as showWordSelectionTypeDialog, but over WordSelection values without
	 * NOTHING. The current value is matched by id rather than by identity, and values without a
	 * description are not listed.
	 */
	private boolean showWordSelectionDialog(final WordSet currentWordSet, final float width,
			final Preference choiceWordSelectionPreference, final Preference inputPreference) {
		final SummaryListAdapter adapter = new SummaryListAdapter<>(mainContext.getContext(),
				R.layout.item_popup_string_with_summary, new ArrayList<>());
		WordSelection currentValue = currentWordSet.getSettings().getWordSelection();
		int checkedPosition = -1;
		for (WordSelection postpone : WordSelection.values()) {
			if (!postpone.equals(WordSelection.NOTHING)) {
				if (postpone.getId() == currentValue.getId()) {
					checkedPosition = adapter.getCount();
				}
				ResourceHelper resources = ResourceHelper.getInstance();
				WordSelectionInfo word_selection = WordSelectionDescriptions.INSTANCE.get(postpone);
				if (word_selection != null) {
					adapter.add(new SummaryListAdapter.Item(resources.getString(word_selection.getTitleRes()),
							resources.getString(word_selection.getSummaryRes()), postpone));
				}
			}
		}
		if (checkedPosition > -1) {
            adapter.setCheckedPosition(checkedPosition);
        }
		new ListPopupDialog<>(mainContext.getContext(), adapter).setCancelable(false).setWidth(width)
				.setOnResultListener(dialogResult -> applyWordSelectionFromDialog(adapter, currentWordSet,
						choiceWordSelectionPreference, dialogResult))
				.show();
		return true;
	}

	/**
	 * Writes the chosen selection to every word in the captured set, saving each word on its own.
	 * An empty set saves nothing but still updates the text.
	 */
	private void applyWordSelectionFromDialog(final SummaryListAdapter adapter, final WordSet currentWordSet,
			Preference choiceWordSelectionPreference, ListPopupResult dialogResult) {
		if (dialogResult.button.equals(DialogButton.OK)) {
			WordSelection intervalType = (WordSelection) ((SummaryListAdapter.Item) adapter
					.getItem(dialogResult.position)).getValue();
			if (intervalType != null) {
				for (Word word : currentWordSet.getWords()) {
					word.setWordSelection(intervalType);
					word.save();
				}
				ResourceHelper resources = ResourceHelper.getInstance();
				choiceWordSelectionPreference.F0(
						resources.format(R.string.preference_word_selection_for_simple_mode_summary,
								resources.getString(WordSelectionDescriptions.INSTANCE.get(intervalType)
										.getTitleRes())));
			}
		}
	}

	/**
	 * Logs through Logger2 and configures nothing when the list entry is missing from the XML.
	 */
	private void setupTtsPackagePreference() {
		ListPreference noTranslatePreference = (ListPreference) b("gameOptionTTSPackage");
		if (noTranslatePreference == null) {
			Logger2.logError("Error: preference gameOptionTTSPackage not found.");
		} else {
			PackageManager pm = getContext().getPackageManager();
			TtsService ttsService = getTtsService();
			TtsUtils tts_service = TtsUtils.INSTANCE;
			List<TtsPackage> packages = tts_service.getTtsPackages(pm);
			String tts_package = AppSettings.getInstance().getTtsPackage();
			// A stored package shows its label. With none stored, the platform default package is
			// saved as the choice, and its label is not passed to F0 on this path. With no default
			// either, the text says TTS is not available (no packages) or not selected.
			if (!TextUtils.isEmpty(tts_package)) {
				noTranslatePreference.F0(tts_service.getPackageLabel(pm, tts_package));
			} else {
				TtsPackage defaultPackage = tts_service.getDefaultPackage(pm);
				if (defaultPackage != null) {
					tts_package = defaultPackage.getPackageName().toString();
					AppSettings.getInstance().setTtsPackage(tts_package);
				} else {
					noTranslatePreference
							.F0(packages.isEmpty() ? resourceHelper.getString(R.string.tts_not_available)
									: resourceHelper.getString(R.string.tts_not_selected));
				}
			}
			if (!packages.isEmpty()) {
				int checkedPosition = -1;
				// Labels and package names fill two parallel arrays with the same index. The index
				// of the package matching the current choice is remembered so it can be passed to
				// d1.
				CharSequence[] entries = new CharSequence[packages.size()];
				CharSequence[] entryValues = new CharSequence[packages.size()];
				for (int i = 0; i < packages.size(); ++i) {
					TtsPackage tts_package_ex = packages.get(i);
					entries[i] = tts_package_ex.getLabel();
					entryValues[i] = tts_package_ex.getPackageName();
					if (tts_package_ex.getPackageName().equals(tts_package)) {
						checkedPosition = i;
					}
				}

				noTranslatePreference.a1(entries);
				noTranslatePreference.b1(entryValues);
				if (checkedPosition >= 0) {
					noTranslatePreference.d1(checkedPosition);
				}

				// The listener's starting package is the stored or default choice computed above,
				// so choosing that same package again does not switch engines.
				noTranslatePreference.B0(new TtsPackageChangeListener(this, ttsService, tts_package));
				noTranslatePreference.C0(preference -> false);

				// u0 receives true when at least one TTS package is installed and false when none
				// are.
				noTranslatePreference.u0(true);
			} else {
				noTranslatePreference.u0(false);
			}
		}
	}

	/**
	 * Needs an attached activity through getMainApp; onStart checks the result for null, onStop
	 * does not.
	 */
	private TtsService getTtsService() {
		return getMainApp().getTtsService();
	}

	/**
	 * The backup and path text is built during setup, because updateBackupSummary fills both
	 * entries.
	 */
	private void setupBackupPreference() {
		Preference backupPreference = b("preferenceBackup");

		// update summary for backup
		updateBackupSummary();

		backupPreference.C0(preference -> this.showBackupWholeDbDialog(preference));
	}

	/**
	 * Created only while an activity is attached, otherwise the current value, possibly null, is
	 * returned. Unlike the restore helper, it is built with the activity, not mainContext.
	 */
	private BackupHelper getBackupHelper() {
		if (backupHelper == null && getActivity() != null) {
			backupHelper = new BackupHelper(getActivity(), createBackupCallback());
		}
		return backupHelper;
	}

	private ResultCallback<BackupResult> createBackupCallback() {
		return new ResultCallback<BackupResult>() {
			@Override
			public void onResult(BackupResult dialogState) {
				// On OK the done dialog opens and the current time is saved as LAST_TIME_BACKUP.
				// The summary is rebuilt after that save so it shows the new time; any other
				// result goes back to the helper.
				if (dialogState.getButton() == DialogButton.OK) {
					showBackupDoneDialog(dialogState.getFileName());
					AppSettings.getInstance().setLong(AppSettings.Key.LAST_TIME_BACKUP,
							Utils.INSTANCE.getCurrentTimeMillis());
					updateBackupSummary();
				} else {
					backupHelper.handleResult(dialogState);
				}
			}
		};
	}

	/**
	 * The file name is inserted into the done message. The result listener does nothing, so the
	 * dialog only closes.
	 */
	private void showBackupDoneDialog(String fileName) {
		MessageDialog dialog = new MessageDialog(getActivity());
		dialog.setMessage(resourceHelper.formatText(R.string.dialog_backup_was_done, new String[] { fileName }))
				.setPositiveButtonText(resourceHelper.getString(R.string.dialog_ok_button))
				.setOnResultListener((d, button) -> {
				}).show();
	}

	private boolean showBackupWholeDbDialog(Preference preference) {
		MessageDialog dialog = new MessageDialog(getActivity());
		dialog.setMessage(resourceHelper.getStyledText(R.string.dialog_backup_whole_db_first_description))
				.setCancelable(true).showCancelButton()
				.setPositiveButtonText(resourceHelper.getString(R.string.dialog_create_button))
				.setOnResultListener((d, button) -> onBackupConfirmed(d, button)).show();
		return true;
	}

	/**
	 * Only OK proceeds. The backup runs through runWithSyncCheck, so when a location is required
	 * it waits for the location choice and never runs if that choice is cancelled.
	 */
	private void onBackupConfirmed(Dialog dialog, MessageDialogResult button) {
		if (button.getButton() == MessageDialogButton.OK) {
			runWithSyncCheck(new Runnable() {
				@Override
				public void run() {
					UsageTracker.track(getMainApp(),
							UsageTracker.Mode.BACKUP_IN_FILE);
					Utils utils = Utils.INSTANCE;
					// The name is the current date formatted for file names, a dot, and the LXB
					// file type's extension, so two backups whose dates format the same get the
					// same name.
					String filename = utils.formatForFileName(utils.getCurrentDate()) + "."
							+ FileType.LXB.getExtension();
					getBackupHelper().createBackup(filename);
				}
			});
		}
	}

	/**
	 * The dialog opens on the word set captured by setupLeitnerPreference, with the Leitner title
	 * string.
	 */
	private boolean showLeitnerDialog(WordSet currentWordSet, Preference preference) {
		new LeitnerDialog(mainContext, currentWordSet).setTitle(resourceHelper.getString(R.string.dialog_leitner_title))
				.setOnResultListener((d, button) -> onLeitnerResult(d, button)).create().show();
		return true;
	}

	/**
	 * Only NEED_TO_BUY is handled, and only when product details are present; other actions need
	 * nothing from this screen.
	 */
	private void onLeitnerResult(Dialog dialog, LeitnerResult d) {
		if (d.getAction().equals(LeitnerAction.NEED_TO_BUY)) {
			if (d.getProductDetails() != null) {
                PurchaseHelper.showPurchaseScreen(getActivity(), d.getProductDetails());
            }
		}
	}

	private void setupBackupPathPreference() {
		b("preferenceBackupPath").C0(preference -> this.chooseBackupPath(preference));
	}

	/**
	 * The refresh runnable becomes the follow-up action of the sync helper.
	 */
	private boolean chooseBackupPath(Preference preference) {
		// Any later request through runWithSyncCheck replaces this refresh as the follow-up
		// action.
		getSyncHelper(new Runnable() {
			@Override
			public void run() {
				updateBackupSummary();
			}
		}).selectLocation();
		return true;
	}

	/**
	 * Only a change handler is registered; the switch starts from whatever value the preference
	 * itself holds.
	 */
	private void setupAutoBackupIntervalPreference() {
		SwitchPreferenceCompat backupIntervalPreference = (SwitchPreferenceCompat) b("preferenceAutoBackupInterval");
		backupIntervalPreference
				.B0((preference, d) -> onAutoBackupIntervalChanged(preference, d));
	}

	/**
	 * Turning the switch off always succeeds and is stored at once. Turning it on goes through a
	 * premium check and, for premium users, a backup-location check first.
	 */
	private boolean onAutoBackupIntervalChanged(Preference preference, Object d) {
		final Boolean changedValue = (Boolean) d;
		final SwitchPreferenceCompat backupPreference = (SwitchPreferenceCompat) preference;

		Runnable turnOnIntervalBakup = new Runnable() {
			@Override
			public void run() {
				backupPreference.P0(true);
				AppSettings.getInstance().setInt(AppSettings.Key.AUTO_BACKUP_INTERVAL,
						AutoBackupInterval.EVERY_TIME.getId());
				updateBackupSummary();
			}
		};

		Runnable turnOffIntervalBakup = new Runnable() {
			@Override
			public void run() {
				backupPreference.P0(false);
				AppSettings.getInstance().setInt(AppSettings.Key.AUTO_BACKUP_INTERVAL,
						AutoBackupInterval.NEVER.getId());
				updateBackupSummary();
			}
		};

		// Without premium, premium is requested; the purchase screen appears only through
		// onPurchaseRequired, and completion does nothing, so the switch stays off until toggled
		// again. With premium, the turn-on runnable sets the switch through P0 and stores
		// EVERY_TIME once a location is settled.
		if (changedValue) {
			PremiumService premiumService = PremiumServices.INSTANCE.getPremiumService();
			if (!premiumService.isPremium()) {
				premiumService.requestPremium(new PurchaseListener() {
					@Override
					public void onPurchaseCompleted(ProductDetails productDetails) {
					}

					@Override
					public void onPurchaseRequired(ProductDetails productDetails) {
						PurchaseHelper.showPurchaseScreen(getActivity(), productDetails);
					}
				});
			} else {
				runWithSyncCheck(turnOnIntervalBakup);
			}
			// the switch is turned on by the callbacks, not by the preference itself
			return false;
		}
		// Stores NEVER and refreshes the text immediately, and returning true lets the switch show
		// off as well.
		turnOffIntervalBakup.run();
		return true;
	}

	/**
	 * Starts from the free-version title and summary. When a purchased product exists,
	 * restorePurchase is called and every type, including any that reach default, gets the same
	 * life-time title and summary.
	 */
	private void updatePremiumPreference() {
		Preference premiumPreference = b("preferencePremium");
		ResourceHelper resources = ResourceHelper.getInstance();
		String premium_title = resources.getString(R.string.pref_premium_settings_free_version_title);
		String premium_summary = resources.getString(R.string.pref_premium_settings_free_version_summary);

		PremiumService premiumService = PremiumServices.INSTANCE.getPremiumService();
		ProductDetails premiumDetails = premiumService.getPurchasedProduct();
		if (premiumDetails != null) {
			premiumService.restorePurchase(premiumDetails);
			switch (premiumDetails.getType()) {
			case LIFE_TIME:
			case ONE_MONTH:
			case ONE_YEAR:
			default:
				premium_title = resources.getString(R.string.pref_premium_settings_life_time_2017);
				premium_summary = resources.getString(R.string.pref_premium_settings_life_time_2017_summary);
				break;
			}
		}

		premiumPreference.I0(premium_title);
		premiumPreference.F0(premium_summary);
	}

	/**
	 * With a purchased product the subscription view opens; otherwise the purchase options open
	 * and only a purchase-required answer leads to the purchase screen. Nothing happens without an
	 * attached activity, and true is returned in every case.
	 */
	private boolean onPremiumClicked(PremiumService premiumService, Preference preference) {
		if (getActivity() != null) {
			if (premiumService.getPurchasedProduct() != null) {
				premiumService.showSubscription();
			} else {
				premiumService.showPurchaseOptions(new PurchaseListener() {
					@Override
					public void onPurchaseRequired(ProductDetails productDetails) {
						PurchaseHelper.showPurchaseScreen(getActivity(), productDetails);
					}

					@Override
					public void onPurchaseCompleted(ProductDetails productDetails) {
					}
				});
			}
		}
		return true;
	}

	/**
	 * Public entry point that passes its arguments straight to onPremiumClicked.
	 */
	public boolean onPremiumPreferenceClicked(PremiumService premiumService, Preference preference) {
		return onPremiumClicked(premiumService, preference);
	}
}
