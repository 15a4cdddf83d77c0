/*
 * Hosts one data import. It reads an import mode and an ImportInput from the launching intent,
 * hands the input to ImportViewModel once the database exists, and then reacts to the model's
 * streams. Each stream maps to one screen action: showing or hiding a blocking progress dialog,
 * placing the proto or spreadsheet import fragment, offering, loading and showing a rewarded ad,
 * or finishing with a result. Fragments report back through fragment results, which are passed on
 * to the model. The activity ends either with RESULT_OK and the imported base ids, or with
 * RESULT_CANCELED and an error message, under the ACTIVITY_RESULT_PARAM keys.
 */
package com.syladex.fc.importing.view

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem

import androidx.fragment.app.Fragment

import androidx.lifecycle.t_2

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.syladex.fc.R
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.data.transfer.ImportInput
import com.syladex.fc.dialogs.SyladexPopupDialog
import com.syladex.fc.dialogs.SyladexProgressDialog
import com.syladex.fc.importing.auxiliary.ErrorInformation
import com.syladex.fc.importing.auxiliary.ImportSrcType
import com.syladex.fc.importing.value_objects.toImportResult
import com.syladex.fc.importing.viewmodels.ImportViewModel
import com.syladex.fc.infrastructure.services.ads.AdsService
import com.syladex.fc.infrastructure.services.ads.enums.AdType
import com.syladex.fc.infrastructure.services.ads.views.RewardedAdView
import com.syladex.fc.main.AbstractThemeActivityAppCompat
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables

import java.util.ArrayList

class ImportActivity : AbstractThemeActivityAppCompat() {
    /**
     * Holds at most one progress dialog, and is null while none is shown.
     */
    private var progressDialog: Dialog? = null

    /**
     * Created in onCreate; loadAd and showAd do nothing while it is still null.
     */
    private var rewardedAdViewer: RewardedAdView?=null
    private val adsService: AdsService by lazy {
        this.generalProvider.getServicesProvider().getAdsService()
    }

    /**
     * Tag under which the current import fragment is placed into the container.
     */
    private val FRAGMENT_TAG = "IMPORT_FRAGMENT"

    private val viewModel: ImportViewModel by lazy {
        this.viewModelsProvider.importViewModel
    }

    private val disposables = ClosableDisposables.factory.create()

    /**
     * Names used as intent extra keys by the caller: IMPORT_MODE holds an IMPORT_MODE id and
     * INPUT_DATA holds the ImportInput parcelable.
     */
    enum class ACTIVITY_PARAM{
        IMPORT_MODE, INPUT_DATA
    }

    enum class IMPORT_MODE(val id:Int){
        LOCAL_FILE(0), GOOGLE_DRIVE(1);
        companion object {
            /**
             * Linear lookup by id: for example, 1 gives GOOGLE_DRIVE, and an id matching no entry,
             * such as 5, gives null.
             */
            fun getByIdOrNull(id: Int): IMPORT_MODE? = IMPORT_MODE.entries.firstOrNull { it.id == id }
        }
    }

    /**
     * Names used as keys of the result intent: BASE_ID for the list of imported ids and
     * ERROR_MESSAGE for the failure text.
     */
    enum class ACTIVITY_RESULT_PARAM{
        BASE_ID, ERROR_MESSAGE
    }

    private fun close() {
        this.finish()
    }

    override fun onAfterDatabaseCreation() {
        super.onAfterDatabaseCreation()
        // The model is activated only after the database exists; when the bundle cannot be read,
        // an error is raised and afterDatabaseInitialization is skipped.
        if (!readBundle()){
            this.viewModel.riseError("Please contact developers and ask for fixing this error!", Exception());
            return;
        }
        this.viewModel.afterDatabaseInitialization()
    }

    // Reads the import mode and the input data passed by the caller; returns true once the model is activated
    private fun readBundle(): Boolean {
        val extras = intent.extras
        var isSuccess = false
        var errorMessage: String? = null
        if (extras != null) {
            // A missing mode extra falls back to LOCAL_FILE's id 0, so only an id matching no
            // entry yields null here.
            val importMode: IMPORT_MODE? = IMPORT_MODE.getByIdOrNull(
                extras.getInt(ImportActivity.ACTIVITY_PARAM.IMPORT_MODE.name, IMPORT_MODE.LOCAL_FILE.id)
            )
            if (importMode != null){
                var inputData: ImportInput? = null;
                // From API 33 the typed overload is used; older releases read an untyped
                // Parcelable and keep it only if it is an ImportInput, so a value of another type
                // is treated as missing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    inputData = this@ImportActivity.intent.getParcelableExtra(
                        ACTIVITY_PARAM.INPUT_DATA.name,
                        ImportInput::class.java
                    );
                } else {
                    @Suppress("DEPRECATION")
                    val inputDataExtra =
                        this@ImportActivity.intent.getParcelableExtra<Parcelable>(ACTIVITY_PARAM.INPUT_DATA.name);
                    if (inputDataExtra !is ImportInput) {
                        inputData = null;
                    } else {
                        inputData = inputDataExtra;
                    }
                }

                // A missing or wrongly typed input leaves isSuccess false without setting
                // errorMessage, so no error is raised inside this method for that case.
                if (inputData != null){
                    isSuccess = true
                    this.viewModel.activateModel(inputData)
                }
            } else {
                errorMessage = "ImportActivity::readBundle error: Wrong import mode with id: ".plus(
                    extras.getInt(ImportActivity.ACTIVITY_PARAM.IMPORT_MODE.name, IMPORT_MODE.LOCAL_FILE.id)
                )
            }
        }
        // Only an unknown mode id reaches this branch; the detailed text goes to the log, while
        // the user-facing error uses the localized generic string.
        if (errorMessage != null) {
            this.log.error(errorMessage)
            this.viewModel.riseError(this.localizer.getString(R.string.dialog_error_text), Exception())
        }
        return isSuccess
    }

    private fun activateFragment(fragment: Fragment) {
        val transaction = this.supportFragmentManager.p()
        transaction.c(R.id.import_fragment_container, fragment, this.FRAGMENT_TAG)
        transaction.h()
    }

    /**
     * GOOGLE_SHEET reuses the Excel fragment, and any other source type, such as PARENT_ACTIVITY,
     * leaves the container unchanged.
     */
    private fun activeImport(importMode: ImportSrcType) {
        when (importMode) {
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
            }
        }
    }

    private fun assignControls() {
    }

    private fun assignListeners() {
        // A successful result from the import fragment reaches the model as if the import menu
        // item were pressed; an unsuccessful one is ignored.
        this.supportFragmentManager.s1("import_result", this) { _, bundle ->
            if (bundle.toImportResult().success){
                this.viewModel.onImportMenuItemPressed()
            }
        }
        this.supportFragmentManager.s1("close_result", this) { _, bundle ->
            this.onBackPressedDispatcher.k()
        }
    }

    private fun attachObservers(){
        // Each subscription is kept in disposables so that onDestroy can clear them all together.
        this.disposables.add(this.viewModel.showProgress
            .subscribe(
                {
                    if (it) this.showProgressDialog()
                    else this.dismissProgressDialog()
                }, t_2.a(this)));
        this.disposables.add(this.viewModel.showDialogOptInRewardDialogAllowed
            .subscribe(
                { this.showDialogOptInRewardAllowed() }, t_2.a(this)));
        this.disposables.add(this.viewModel.exitWithOk
            .subscribe(
                { this.exitWithOk(it) }, t_2.a(this)));
        this.disposables.add(this.viewModel.exitWithError
            .subscribe(
                {
                    // Null error information is dropped here, so this stream reaches exitWithError
                    // only with a value.
                    it?.let { this.exitWithError(it) }
                }, t_2.a(this)));
        this.disposables.add(this.viewModel.closeSignal
            .subscribe(
                { this.close() }, t_2.a(this)));
        this.disposables.add(this.viewModel.loadAd
            .subscribe(
                {
                    if (it) this.loadAd()
                }, t_2.a(this)));
        this.disposables.add(this.viewModel.showAd
            .subscribe(
                {
                    if (it) this.showAd()
                }, t_2.a(this)));
        this.disposables.add(this.viewModel.activateImport
            .subscribe(
                {
                    it?.let {this.activeImport(it)}
                }, t_2.a(this)));
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.action_import_csv)
        this.viewModel.onCreate()
        this.assignControls()
        this.assignListeners()
        // Listeners, observers and the ad viewer are all in place before initializeDatabase runs
        // as the last setup step.
        this.attachObservers()
        this.rewardedAdViewer = this.createRewardedAdViewer()
        this.initializeDatabase();
    }

    private fun createRewardedAdViewer(): RewardedAdView{
        // Load and show callbacks are forwarded to the model, with a value taken from the
        // LoadAdError on failure; other errors are only logged.
        return RewardedAdView(this.adsService.getAdId(AdType.IMPORT_CATEGORIES_REWARDED), this.log, object: RewardedAdView.Listener{
            override fun onLoaded(rewardedAd: RewardedAd) {
                this@ImportActivity.viewModel.adLoaded()
            }

            override fun onFailedToLoad(loadAdError: LoadAdError) {
                this@ImportActivity.viewModel.adFailedToLoad(loadAdError.c())
            }

            override fun onAdShowed(earnedReward: Boolean) {
                this@ImportActivity.viewModel.onAdShowed(earnedReward)
            }

            override fun onError(errorText: CharSequence, ex: Exception) {
                this@ImportActivity.log.e(errorText.toString(), ex)
            }
        })
    }

    private fun loadAd() {
        this.rewardedAdViewer?.load(this);
    }

    private fun showAd() {
        this.rewardedAdViewer?.show(this)
    }

    private fun showDialogOptInRewardAllowed() {
        SyladexPopupDialog
            .Builder(this)
            .content(
                this.localizer.getStringFromHtml(R.string.dialog_message_opt_in_rewards_ads_allowing)
            )
            .positiveButtonText(
                this.localizer.getString(R.string.dialog_button_watch)
            )
            .negativeButtonText(
                this.localizer.getString(R.string.dialog_cancel_button)
            )
            .onPositive {
                // Only the positive button informs the model; cancelling leaves it untouched.
                this@ImportActivity.viewModel.onOptInRewardAllowed()
            }
            .show();
    }

    private fun dismissProgressDialog() {
        this.progressDialog?.let {
            it.dismiss()
        }
        this.progressDialog = null;
    }

    private fun showProgressDialog() {
        // Dismissing first keeps a single dialog even when the model signals true twice in a row;
        // the dialog cannot be cancelled, so it stays until the model signals false or the
        // activity is destroyed.
        this.dismissProgressDialog();
        this.progressDialog = SyladexProgressDialog.Builder(this)
            .content(this.localizer.getString(R.string.progressdialog_loading_data))
            .build()
            .also {
                it.setCancelable(false)
                it.show()
            }
    }

    override fun onStart() {
        super.onStart()
        this.viewModel.onStart();
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The dialog is dismissed and the model is notified before the subscriptions are cleared.
        this.dismissProgressDialog();
        this.viewModel.onDestroy()
        this.disposables.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.k()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    private fun exitWithOk(baseList: List<IBase>) {
        val intent = Intent(this, ImportActivity::class.java)
        val baseIdList = ArrayList<Int>()
        // For example, two bases with ids 4 and 9 produce the extra [4, 9], in the same order as
        // baseList.
        baseList.forEach{ base ->
            baseIdList.add(base.getId())
        }
        intent.putIntegerArrayListExtra(ImportActivity.ACTIVITY_RESULT_PARAM.BASE_ID.name, baseIdList)
        setResult(Activity.RESULT_OK, intent)
        this.finish()
    }

    private fun exitWithError(errorInformation: ErrorInformation?) {
        val intent = Intent(this, ImportActivity::class.java)

        // A non-empty error text takes priority; otherwise the message depends on the source type,
        // and a null argument gives the generic English text.
        val errorMessage: String = if (errorInformation != null){
            when{!errorInformation.error.isNullOrEmpty()->errorInformation.error!!
                else -> {
                    when(errorInformation.srcType){
                        ImportSrcType.PROTO, ImportSrcType.PARENT_ACTIVITY -> this.localizer.getString(R.string.dialog_cannot_import_the_file)
                        ImportSrcType.EXCEL -> this.localizer.getString(R.string.dialog_import_file_wrong)
                        ImportSrcType.GOOGLE_SHEET -> "Cannot import the Google Sheet"
                    }
                }
            }
        }else {
            "some error happened"
        }

        intent.putExtra(ImportActivity.ACTIVITY_RESULT_PARAM.ERROR_MESSAGE.name, errorMessage)
        // Failure is reported as RESULT_CANCELED together with the chosen message.
        setResult(Activity.RESULT_CANCELED, intent)
        this.finish()
    }

}
