/*
 * Hosts the import screen and connects a shared ImportModel to three presenters. In onCreate the
 * main presenter is attached to this activity, a rewarded ad loader is built and initDatabase
 * runs. When performImport runs, the launching Intent's extras are passed to the presenter and it
 * is started. From then on the presenter drives the screen through the ImportView callbacks: the
 * progress dialog, the title, the database or category fragment, and the rewarded ad. Both finish
 * paths release all three presenters and return a result Intent keyed by ImportResultKey names.
 */
package com.syladex.fc.importing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.core.app.NavUtils
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.syladex.fc.R
import com.syladex.fc.importing.model.ImportModel
import com.syladex.fc.importing.presenters.CategoryImportPresenter
import com.syladex.fc.importing.presenters.DatabaseImportPresenter
import com.syladex.fc.importing.fragments.CategoryImportFragment
import com.syladex.fc.importing.fragments.DatabaseImportFragment
import com.syladex.fc.main.BaseActivity
import lib.shared.core.ads.AdsConfig
import lib.shared.core.ads.rewarded.AdPlacementSource
import lib.shared.core.ads.rewarded.RewardedAdLoader
import lib.shared.core.billing.Billing
import lib.shared.core.billing.BillingListener
import lib.shared.core.common.AppSettings
import lib.shared.core.common.FileInformation
import lib.shared.core.data.model.DefaultBase
import lib.shared.core.ui.ProgressDialog
import lib.shared.tools.Localizer
import app.util2.Logger as LogManager
class ImportActivity : BaseActivity(), ImportView, BillingListener {

    /**
     * Keys for the launching Intent's extras. handleIntentExtras reads WHOLE_DB_IMPORT with name
     * and FILE_INFORMATION with toString, which give the same string for an enum constant.
     * FILENAME is not read here.
     */
    enum class ImportExtra {
        FILENAME,
        WHOLE_DB_IMPORT,
        FILE_INFORMATION
    }

    /**
     * Keys of the result Intent: BASE_ID carries the imported base ids with RESULT_OK, and
     * ERROR_MESSAGE carries the message with RESULT_CANCELED.
     */
    enum class ImportResultKey {
        BASE_ID,
        ERROR_MESSAGE
    }

    private val fragmentTag = "IMPORT_FRAGMENT"
    private val adPlacementSource: AdPlacementSource = AdsConfig.getAdPlacementSource()
    /**
     * One model instance is handed to importPresenter and to whichever child presenter gets
     * attached, so they work on the same import state.
     */
    private val importModel: ImportModel = ImportModel()
    private val importPresenter: ImportPresenter =
        ImportPresenter(
            adPlacementSource,
            LogManager.getLog(),
            AppSettings.getInstance()
        )
    private val databaseImportPresenter = DatabaseImportPresenter(
        LogManager.getLog(),
        AppSettings.getInstance()
    )
    private val categoryImportPresenter = CategoryImportPresenter(
        LogManager.getLog(),
        AppSettings.getInstance()
    )

    /**
     * Null while no dialog is shown; showProgressDialog and hideProgressDialog keep at most one
     * instance alive.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Set by showCategoryFragment or showDatabaseFragment right before showFragment, which needs
     * it to be non-null.
     */
    private var currentFragment: Fragment? = null

    private var rewardedAdLoader: RewardedAdLoader? = null

    /**
     * If no fragment has been chosen, an error is reported through the presenter and the method
     * returns without touching the fragment manager. Otherwise the fragment, the container id and
     * fragmentTag are handed to the transaction.
     */
    private fun showFragment() {
        val fragment = this.currentFragment
        if (fragment == null) {
            importPresenter.reportError(
                "BaseImport::onAfterDatabaseCreation. Please contact developers and ask for fixing this error!",
                Exception()
            )
            return
        }
        val transaction = this.supportFragmentManager.let {
            it.m()
        }
        transaction.c(R.id.import_fragment_container, fragment, fragmentTag)
        transaction.j()
    }

    /**
     * Load-state changes, load failures and successful loads are forwarded to importPresenter,
     * while other errors are only logged. The ad unit comes from the IMPORT_CATEGORIES_REWARDED
     * placement.
     */
    private fun createRewardedAdLoader(): RewardedAdLoader {
        val callback = object : RewardedAdLoader.Callback {
            override fun onLoadingChanged(isLoading: Boolean) {
                importPresenter.onAdLoadingChanged(isLoading)
            }

            override fun onAdLoadFailed(loadAdError: LoadAdError) {
                importPresenter.onAdLoadFailed(loadAdError.message)
            }

            override fun onAdLoaded(ad: RewardedAd) {
                importPresenter.onAdLoaded()
            }

            override fun onError(message: CharSequence, exception: Exception) {
                LogManager.getLog().error(message.toString(), exception)
            }
        }
        val adUnitId = adPlacementSource.getAdUnitId(AdPlacementSource.Placement.IMPORT_CATEGORIES_REWARDED)
        return RewardedAdLoader(callback, adUnitId)
    }

    /**
     * Returns false only when the intent has no extras, after reporting an error. A missing
     * FILE_INFORMATION parcel throws at the !! instead of returning false. WHOLE_DB_IMPORT
     * defaults to false when absent.
     */
    private fun handleIntentExtras(): Boolean {
        val extras = intent.extras
        if (extras == null) {
            importPresenter.reportError(localizer.getString(R.string.dialog_error_text), Exception())
            return false
        }
        val wholeDbImport = extras.getBoolean(ImportExtra.WHOLE_DB_IMPORT.name, false)
        val fileInformation =
            extras.getParcelable<FileInformation>(ImportExtra.FILE_INFORMATION.toString())!!
        val importDbPref = this.entireDataseBase
        importPresenter.setImportData(importDbPref, wholeDbImport, fileInformation)
        return true
    }

    /**
     * Called on both finish paths before the result is set, so no presenter stays attached once
     * the activity finishes.
     */
    private fun stopPresenters() {
        databaseImportPresenter.release()
        categoryImportPresenter.release()
        importPresenter.release()
    }

    override fun onBillingAvailable(billing: Billing) {
        this.importPresenter.onBillingAvailable()
    }

    /**
     * Does nothing if a dialog already exists, so repeated calls never stack dialogs. The dialog
     * is not cancelable, so the user cannot dismiss it while data loads.
     */
    override fun showProgressDialog() {
        if (progressDialog == null) {
            val dialog = ProgressDialog
                .Builder(this)
                .setMessage(Localizer.getInstance().getString(R.string.progressdialog_loading_data))
                .build()
            dialog.setCancelable(false)
            dialog.show()
            this.progressDialog = dialog
        }
    }

    /**
     * Before the fragment is shown, the category presenter is wired to the shared model, to this
     * activity as parent view and to importPresenter.
     */
    override fun showCategoryFragment() {
        val fragment = CategoryImportFragment()
        this.currentFragment = fragment
        categoryImportPresenter.attach(this.importModel, fragment )
        categoryImportPresenter.setParentView(this)
        categoryImportPresenter.setImportPresenter(this.importPresenter)
        showFragment()
    }

    /**
     * When extras are missing, two errors are reported: one from handleIntentExtras and this one.
     * start is reached only after setImportData has run.
     */
    override fun performImport() {
        super.performImport()
        if (!handleIntentExtras()) {
            importPresenter.reportError(
                "Please contact developers and ask for fixing this error!",
                Exception()
            )
            return
        }

        this.importPresenter.start()
    }

    /**
     * The localized caption gets a leading tab. For example, wholeDbImport true gives the restore
     * caption and false gives the import caption.
     */
    override fun updateTitle(wholeDbImport: Boolean) {
        val titleId = if (wholeDbImport)
            R.string.action_caption_restore_title
        else
            R.string.action_caption_import_title
        val centerTitle = localizer.getString(titleId)
        title = "\t$centerTitle"
    }

    /**
     * Does nothing while the loader is null, which is the case before onCreate creates it.
     */
    override fun showRewardedAd() {
        rewardedAdLoader?.show(this)
    }

    /**
     * Copies each base id, in list order, into an ArrayList as the extra requires. An empty list
     * still finishes with RESULT_OK and an empty id list.
     */
    override fun finishWithCategories(bases: List<DefaultBase>) {
        stopPresenters()

        val i = Intent(this, ImportActivity::class.java)
        val ids = ArrayList<Int>()
        bases.forEach { base ->
            ids.add(base.id)
        }
        i.putIntegerArrayListExtra(
            ImportResultKey.BASE_ID.name,
            ids
        )
        setResult(Activity.RESULT_OK, i)
        finish()
    }

    /**
     * A null message is stored as an empty string, so the ERROR_MESSAGE extra is always present.
     */
    override fun finishWithError(messsage: String?) {
        stopPresenters()
        val i = Intent(this, ImportActivity::class.java)
        i.putExtra(ImportResultKey.ERROR_MESSAGE.name, messsage ?: "")
        setResult(Activity.RESULT_CANCELED, i)
        finish()
    }

    /**
     * The presenter is attached and the ad loader, whose callbacks forward to importPresenter, is
     * created before initDatabase runs last.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.action_import_csv)
        importPresenter.attach(importModel, this)

        setActivityTitle(R.string.action_caption_import_title)

        rewardedAdLoader = createRewardedAdLoader()
        initDatabase()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.import_base_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The import item is passed to the presenter and home navigates up; any other item falls
     * through to the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val result = when (item.itemId) {
            R.id.import_base_menu_item -> {
                importPresenter.onImportMenuClicked()
                true
            }
            android.R.id.home -> {
                NavUtils.navigateUpFromSameTask(this)
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
        return result
    }

    override fun onStart() {
        super.onStart()
        importPresenter.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun hideProgressDialog() {
        this.progressDialog?.dismiss()
        this.progressDialog = null
    }

    override fun isProgressDialogShowing(): Boolean {
        // Reports false when no dialog exists.
        return this.progressDialog?.isShowing ?: false
    }

    override fun pauseRewardedAd() {
        this.rewardedAdLoader?.pause(this)
    }

    /**
     * Unlike the category path, the database presenter is not given importPresenter, only the
     * shared model and this activity as parent view.
     */
    override fun showDatabaseFragment() {
        val fragment = DatabaseImportFragment()
        this.currentFragment = fragment
        databaseImportPresenter.attach(this.importModel, fragment )
        databaseImportPresenter.setParentView(this)
        showFragment()
    }

}
