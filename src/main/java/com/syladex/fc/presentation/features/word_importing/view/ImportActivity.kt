/*
 * Hosts the word-import flow. It reads an import mode and an ImportInput from the launching
 * intent, hands the input to ImportViewModel, and reacts to the view model's signals by adding an
 * import fragment, showing or hiding an ads progress dialog, loading or showing a rewarded ad, or
 * finishing. Listeners, observers and the rewarded ad viewer are set up in onCreate before
 * initializeDatabase. The intent is read in onAfterDatabaseCreation, and
 * afterDatabaseInitialization runs only if that read succeeds. The caller gets either RESULT_OK
 * with the imported base ids or RESULT_CANCELED with an error message.
 */
package com.syladex.fc.presentation.features.word_importing.view

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.syladex.fc.R
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.domain.config.remote.AdsIdType
import com.syladex.fc.domain.entities.files.ImportInput
import com.syladex.fc.presentation.core.screens.AbstractThemeActivityAppCompat
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.dialogs.progress.SyladexProgressDialog
import com.syladex.fc.presentation.enums.DialogButtonsConfigurationType
import com.syladex.fc.presentation.features.word_importing.auxiliary.ErrorInformation
import com.syladex.fc.presentation.features.word_importing.auxiliary.ImportSrcType
import com.syladex.fc.presentation.features.word_importing.fragments.ExcelImportFragment
import com.syladex.fc.presentation.features.word_importing.fragments.ProtoFileImportFragment
import com.syladex.fc.presentation.features.word_importing.value_objects.FragmentResultKeys
import com.syladex.fc.presentation.features.word_importing.value_objects.toImportResult
import com.syladex.fc.presentation.features.word_importing.viewmodels.ImportViewModel
import com.syladex.fc.services.ads.AdsService
import com.syladex.fc.services.ads.views.RewardedAdView
import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Result
import app.util2.Success
import app.util2.getResourceValue
import app.util2.isEmptyString

class ImportActivity : AbstractThemeActivityAppCompat() {

	// dependencies
	private val _adsService: AdsService
		get() = this.dependencies.services.adsService

	// viewmodel
	private val _viewModel : ImportViewModel by lazy { this.viewModelsProvider.importViewModel }

	// properties
	private var _rewardedAdViewer:RewardedAdView? = null
	/**
	 * The ads-loading dialog now on screen, or null; it is kept so it can be dismissed before a
	 * new one is shown and in onDestroy.
	 */
	private var _progressDialog:Dialog? = null

	// methods
	private fun assignControls(){
	}

	/**
	 * Both listeners are registered with this activity as lifecycle owner, so fragments report
	 * back through the shared request keys.
	 */
	private fun assignListeners(){
		this.supportFragmentManager.setFragmentResultListener(FragmentResultKeys.IMPORT_RESULT_KEY, this) { requestKey, bundle ->
			val importResult = bundle.toImportResult()

			// A missing success key reads as false, so only an explicit true success reaches the
			// view model.
			if (importResult.success)
				this._viewModel.onImportMenuItemPressed()
		}

		// The close result carries no payload; it navigates back the same way as the toolbar home
		// button.
		this.supportFragmentManager.setFragmentResultListener(FragmentResultKeys.IMPORT_CLOSE_RESULT_KEY, this) { requestKey, bundle ->
			this.onBackPressedDispatcher.onBackPressed()
		}
	}

	/**
	 * Each subscription maps one view-model signal to a UI action; loadAd and showAd act only on
	 * true, and exitWithError and activateImport act only on non-null values.
	 */
	private fun attachObservers(){
		// The emitted state decides between showing and dismissing the progress dialog.
		this.subscribe(this._viewModel.showAdsLoadingProgress){
			it.runIfVisible {
				this.showAdsLoadingProgressDialog()
			}
			it.runIfHidden {
				this.hideAdsLoadingProgressDialog()
			}
		}

		this.subscribe(this._viewModel.showDialogOptInRewardDialogAllowed){
			this.showDialogOptInRewardAllowed()
		}

		// Finishes with RESULT_OK and the ids from the emitted list.
		this.subscribe(this._viewModel.exitWithOk){ list ->
			this.exitWithOk(list)
		}

		this.subscribe(this._viewModel.exitWithError){ error ->
			if (error != null)
				this.exitWithError(error)
		}

		this.subscribe(this._viewModel.closeSignal){
			this.close()
		}

		this.subscribe(this._viewModel.loadAd){
			if (it)
				this.loadAd()
		}

		this.subscribe(this._viewModel.showAd){
			if (it)
				this.showAd()
		}

		this.subscribe(this._viewModel.activateImport){ srcType ->
			if (srcType != null)
				this.activeImport(srcType)
		}
	}

	/**
	 * PROTO adds ProtoFileImportFragment, and EXCEL and GOOGLE_SHEET both add ExcelImportFragment;
	 * PARENT_ACTIVITY falls to the else branch and adds nothing.
	 */
	private fun activeImport(srcType:ImportSrcType){
		when (srcType){
			ImportSrcType.PROTO -> {
				this.activateFragment(ProtoFileImportFragment())
			}
			ImportSrcType.EXCEL -> {
				this.activateFragment(ExcelImportFragment())
			}
			ImportSrcType.GOOGLE_SHEET -> {
				this.activateFragment(ExcelImportFragment())
			}
			else -> {
				// do nothing
			}
		}
	}

	@Suppress("DEPRECATION")
	private fun readBundle(): Boolean {
		val bundle = this.intent.extras
		val result: Result = if (bundle != null) {
			// A missing mode extra defaults to LOCAL_FILE; an id matching no mode, for example 5,
			// takes the failure branch. Both known modes follow the same path, since the mode is
			// only checked and not passed on.
			val importModeId = bundle.getInt(ACTIVITY_PARAM.IMPORT_MODE.name, IMPORT_MODE.LOCAL_FILE.id)
			val importMode = IMPORT_MODE.getByIdOrNull(importModeId)

			if (importMode != null) {
				// From UPSIDE_DOWN_CAKE on, the typed lookup is used; older versions use the
				// untyped call with a safe cast, so a parcel of another type gives null.
				val data = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
					this.intent.getParcelableExtra(ACTIVITY_PARAM.INPUT_DATA.name, ImportInput::class.java)
				else
					this.intent.getParcelableExtra<Parcelable>(ACTIVITY_PARAM.INPUT_DATA.name) as? ImportInput

				if (data != null){
					// The view model gets its input here, before afterDatabaseInitialization is
					// called in onAfterDatabaseCreation.
					this._viewModel.activateModel(data)
					return true
				} else
					FailureResult(ErrorDetails())
			} else {
				val importModeValue = bundle.getInt(ACTIVITY_PARAM.IMPORT_MODE.name, IMPORT_MODE.LOCAL_FILE.id)
				FailureResult(ErrorDetails(
					"ImportActivity::readBundle error: Wrong import mode with id: $importModeValue"))
			}
		} else
			FailureResult(ErrorDetails())

		when(result){
			is Success -> {

			}
			is FailureResult -> {
				this.log.error(result.error.message)
				// The user sees only the generic dialog text; the detailed message goes to the
				// log.
				this._viewModel.riseError(this.localizer.getString(R.string.dialog_error_text), Exception())
			}
		}
		return result is Success
	}

	private fun showAdsLoadingProgressDialog(){
		// Any tracked dialog is dismissed first, so repeated visible signals leave one dialog, not
		// a stack.
		this.hideAdsLoadingProgressDialog()

		val dialog = SyladexProgressDialog.Builder(this)
			.content(this.localizer.getString(R.string.progress_dialog_ads_loading))
			.build()
		// The user cannot dismiss it; it goes away only through hideAdsLoadingProgressDialog.
		dialog.setCancelable(false)
		dialog.show()
		this._progressDialog = dialog
	}

	private fun hideAdsLoadingProgressDialog(){
		this._progressDialog?.dismiss()
		this._progressDialog = null
	}

	private fun activateFragment(targetFragment: Fragment) {
		val transaction = this.supportFragmentManager.beginTransaction()
		// The fragment is added, not replaced, in import_fragment_container under FRAGMENT_TAG.
		transaction.add(R.id.import_fragment_container, targetFragment, this.FRAGMENT_TAG)
		transaction.commit()
	}

	private fun close(){
		this.finish()
	}

	/**
	 * If isEmptyString reports the error text empty, a message is picked by source type; otherwise
	 * the text is passed through, and a null ErrorInformation gives a fixed fallback.
	 */
	private fun exitWithError(errorInformation:ErrorInformation?){
		val result = Intent(this, ImportActivity::class.java)

		val errorMessage:String =
			if (errorInformation != null)
				if (errorInformation.error.isEmptyString()) {
					when (errorInformation.srcType) {
						ImportSrcType.PROTO -> { this.localizer.getString(R.string.dialog_cannot_import_the_file) }
						ImportSrcType.EXCEL -> { this.localizer.getString(R.string.dialog_import_file_wrong) }
						ImportSrcType.PARENT_ACTIVITY -> { this.localizer.getString(R.string.dialog_cannot_import_the_file) }
						ImportSrcType.GOOGLE_SHEET -> { "Cannot import the Google Sheet" }
					}
				}
				else errorInformation.error!!
			else "some error happened"

		// The caller reads this text under ERROR_MESSAGE together with RESULT_CANCELED.
		result.putExtra(ACTIVITY_RESULT_PARAM.ERROR_MESSAGE.name, errorMessage)

		this.setResult(RESULT_CANCELED, result)
		this.finish()
	}

	private fun exitWithOk(categories:List<IBase>){
		val result = Intent(this, ImportActivity::class.java)
		// Only the bases' ids are returned, as an integer list under BASE_ID.
		result.putIntegerArrayListExtra(ACTIVITY_RESULT_PARAM.BASE_ID.name, ArrayList(categories.map { category -> category.id }))
		this.setResult(RESULT_OK, result)

		this.finish()
	}

	// AdMob methods
	private fun createRewardedAdViewer(): RewardedAdView {
		// Load, failure and show events go to the view model, which decides the next signal;
		// onError is only logged.
		val listener = object : RewardedAdView.Listener{
			override fun onLoaded(rewardedAd: RewardedAd) {
				this@ImportActivity._viewModel.adLoaded()
			}

			override fun onFailedToLoad(loadAdError: LoadAdError) {
				this@ImportActivity._viewModel.adFailedToLoad(loadAdError.message)
			}

			override fun onAdShowed(earnedReward: Boolean) {
				this@ImportActivity._viewModel.onAdShowed(earnedReward)
			}

			override fun onError(errorText: CharSequence, ex: Exception) {
				this@ImportActivity.log.error(errorText.toString(), ex)
			}
		}
		// The ad unit id comes from the ads service for the import-categories rewarded slot.
		return RewardedAdView(
			this._adsService.getAdId(AdsIdType.ImportCategoriesRewarded),
			this.log,
			listener
		)
	}

	private fun loadAd(){
		// Does nothing while the viewer is null.
		this._rewardedAdViewer?.load(this)
	}

	private fun showAd(){
		this._rewardedAdViewer?.show(this)
	}

	private fun showDialogOptInRewardAllowed(){
		// Only the positive button is given a handler here, and it tells the view model the user
		// agreed to watch.
		SyladexPopupDialog.Builder(this)
			.title(this.localizer.getStringFromHtml(R.string.dialog_message_opt_in_rewards_ads_title))
			.content(this.localizer.getStringFromHtml(
				R.string.dialog_message_opt_in_rewards_ads_allowing))
			.setButtonConfiguration(DialogButtonsConfigurationType.VERTICAL_WITH_TERTIARY)
			.restrictWidth(getResourceValue(
				R.dimen.popupInfoDialogSize).float)
			.positiveButtonText(this.localizer.getString(R.string.dialog_button_watch))
			.negativeButtonText(this.localizer.getString(R.string.dialog_not_now_button))
			.onPositive {
				this._viewModel.onOptInRewardAllowed()
			}
			.show()
	}

	// lifecycle
	override fun onAfterDatabaseCreation() {
		super.onAfterDatabaseCreation()
		// If the intent cannot be read, the view model is not told the database is ready, so the
		// error raised in readBundle stands.
		if (!this.readBundle()){
			return
		}
		this._viewModel.afterDatabaseInitialization()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		this.setContentView(R.layout.action_import_csv)

		this._viewModel.onCreate()

		// Listeners and observers are attached before initializeDatabase, so signals raised after
		// database creation already have subscribers.
		this.assignControls()
		this.assignListeners()
		this.attachObservers()

		this._rewardedAdViewer = this.createRewardedAdViewer()

		this.initializeDatabase()
	}
	override fun onDestroy() {
		super.onDestroy()
		// Dismisses any remaining progress dialog so it does not outlive the activity.
		this.hideAdsLoadingProgressDialog()
		this._viewModel.onDestroy()
	}
	override fun onStart() {
		super.onStart()
		this._viewModel.onStart()
	}
	override fun onStop() {
		super.onStop()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			// The toolbar home button goes through the back dispatcher, like the close result.
			android.R.id.home -> {
				onBackPressedDispatcher.onBackPressed()
				return true
			}
		}
		return super.onOptionsItemSelected(item)
	}

	// nested classes
	enum class IMPORT_MODE(val id:Int) {
		/**
		 * These ids are the values expected in the IMPORT_MODE extra.
		 */
		LOCAL_FILE(0),
		GOOGLE_DRIVE(1);

		companion object {
			/**
			 * Returns null for an unknown id, which readBundle treats as an error.
			 */
			fun getByIdOrNull(id:Int):IMPORT_MODE? {
				return entries.find { `val` -> `val`.id == id }
			}
		}
	}
	/**
	 * Entry names serve as the intent extra keys.
	 */
	enum class ACTIVITY_PARAM {
		IMPORT_MODE,
		INPUT_DATA
	}
	/**
	 * Entry names serve as the result extra keys.
	 */
	enum class ACTIVITY_RESULT_PARAM {
		BASE_ID,
		ERROR_MESSAGE
	}

	/**
	 * The tag given to each fragment that activateFragment adds.
	 */
	private val FRAGMENT_TAG = "IMPORT_FRAGMENT"
}
