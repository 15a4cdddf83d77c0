/*
 * Manages in-app billing for a text-to-speech unlock. It sets up an IabHelper lazily, queries
 * owned purchases, and checks each purchase's encrypted developer payload and SKU; features that
 * pass are kept in availFeatures. Setup runs asynchronously in init(). On success it registers a
 * purchase-update receiver and queries the inventory, whose listener verifies purchases, starts
 * any purchase requested before setup finished, notifies the IAPPurchaseListener, then chains a
 * second query that fills SKU prices. The flags inited, initStarted, billingAvailable and
 * purchaseAfterInit are shared between these callbacks and the public methods, and dispose()
 * resets them.
 */
package com.syladex.fc.iap;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

import com.crashlytics.android.Crashlytics;
import com.syladex.fc.R;
import com.syladex.fc.crypto.EncryptionManager;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.dialogs.SyladexPopupDialog;
import com.syladex.fc.iap.util.IabBroadcastReceiver;
import com.syladex.fc.iap.util.IabHelper;
import com.syladex.fc.iap.util.IabResult;
import com.syladex.fc.iap.util.Inventory;
import com.syladex.fc.iap.util.Purchase;
import com.syladex.fc.iap.util.SkuDetails;
import com.syladex.fc.util.Localizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IAPManager {
	/**
	 * Each constant pairs a store SKU with the plain payload string that is encrypted into a
	 * purchase and compared after decryption; the three test constants use the store's reserved
	 * test SKUs and share the TTS payload.
	 */
	public enum IAPFeature {
		TTS("word_to_speech", "TextToSpeechPayload"),
		TTS_TEST("android.test.purchased", "TextToSpeechPayload"),
		INVALID_TTS_TEST("android.test.canceled", "TextToSpeechPayload"),
		REFUNDED_TTS_TEST("android.test.refunded", "TextToSpeechPayload");
		
		private String purchaseId, payload;

		private IAPFeature(String purchaseId, String payload) {
			this.purchaseId = purchaseId;
			this.payload = payload;
		}

		String getPayload() {
			return payload;
		}

		String getPurchaseId() {
			return purchaseId;
		}		
	}

	private class QueryInventoryListener implements
			IabHelper.QueryInventoryFinishedListener {

		/**
		 * Handles the ownership query: a failure drops every unlocked feature, a success
		 * re-verifies them, and the listener is notified in both cases.
		 */
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			try{
				if (iabHelper == null)
					return;
	
				if (result.isFailure()) {
					Log.e(getClass().getSimpleName(),
							"Error query inventory for clear, result=" + result);
					availFeatures.clear();
				} else {
					onQueryInventorySuccess(inventory);
				}
	
				fireListener();
			}catch(Exception e){
				Log.e(getClass().getName(), "Error in QueryInventoryListener : ", e);
				Crashlytics.log(Log.ERROR, "Error in QueryInventoryListener : ", e.getMessage());
				Crashlytics.logException(e);	
			}finally {
				
				try {					
					// The finally clears initStarted and then asks for SKU details of skuList, so
					// price lookup only happens after an ownership query and only while the helper
					// is idle.
					initStarted = false;	
									
					if (iabHelper.isSetupDone() && !iabHelper.isAsyncInProgress()) {
						iabHelper.queryInventoryAsync(true, skuList, null, gotInventoryListenerSku);
					}
					
				}catch(Exception e){
					Log.e(getClass().getName(), "finally Error in QueryInventoryListener : ", e);
					Crashlytics.log(Log.ERROR, "finally Error in QueryInventoryListener : ", e.getMessage());
					Crashlytics.logException(e);	
				}
			}
		}

	}

	/**
	 * Completes a TTS purchase flow; the feature is removed first, so it stays locked unless the
	 * returned purchase passes payload verification.
	 */
	class PurchaseTTS implements IabHelper.OnIabPurchaseFinishedListener {
		private final IAPFeature feature = IAPFeature.TTS;

		private PurchaseTTS() {}

		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (iabHelper == null)
				return;

			if (PreferenceParams.getInstance().getDebugMode()) {
				Log.d(getClass().getSimpleName(), "onIabPurchaseFinished: "
						+ purchase);
			}
			availFeatures.remove(feature);

			// A failure with response code 7 is not logged as an error: with no purchase attached
			// the inventory is reloaded so ownership comes from the store, and with a purchase it
			// falls through to payload verification like a success.
			if (result.isFailure() && result.getResponse() != 7) {
				Log.e(getClass().getSimpleName(),
						"Purchase " + purchase + " is failed, result=" + result);
			} else if (result.getResponse() == 7 && purchase == null) {
				refreshInventory();
			} else if (!verifyDeveloperPayload(feature, purchase)) {
				showMessageDialog(new Localizer(activity)		
						.getString(R.string.dialog_purchase_result_failed_authentication));
			}
			// Fires even while a refresh is pending, so the listener may see TTS as not purchased
			// until the refreshed inventory notifies it again.
			fireListener();
		}

	}

	/**
	 * Fills price details for every key of availInAppPurchases, replacing an entry only when the
	 * inventory holds details for its SKU, so a missing SKU keeps the earlier value, possibly
	 * null.
	 */
	private class QueryInventoryListenerForSku implements
			IabHelper.QueryInventoryFinishedListener {

		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			try {
			if (iabHelper == null)
				return;

			if (result.isFailure()) {
				Log.e(getClass().getSimpleName(),
						"Error query inventory for clear, result=" + result);

			} else {

				if (null != inventory){
					for (IAPFeature feature: availInAppPurchases.keySet()) {
						SkuDetails skuDetails = inventory.getSkuDetails(feature.purchaseId);
						if(null != skuDetails) {
							availInAppPurchases.put(feature, skuDetails);
						}
	            	}
				}
			}
			}catch(Exception e){
				Log.e(getClass().getName(), "finally Error in QueryInventoryListenerForSku : ", e);
				Crashlytics.log(Log.ERROR, "finally Error in QueryInventoryListenerForSku : ", e.getMessage());
				Crashlytics.logException(e);	
			}

		}

	}

	public interface IAPPurchaseListener {
		void onPurchased(IAPFeature feature, boolean purchased);
	}

	/**
	 * Volatile so the double-checked locking in getInstance(Activity) publishes a fully built
	 * instance.
	 */
	private static volatile IAPManager instance;
	private IabBroadcastReceiver broadcastReceiver;
	private IabHelper iabHelper;

	private Activity activity;
	private IAPPurchaseListener listener;
	private EncryptionManager manager;
	private volatile boolean inited = false;
	/**
	 * Features whose purchase passed verification; membership is what check() and fireListener()
	 * report.
	 */
	private List<IAPFeature> availFeatures = new ArrayList<IAPManager.IAPFeature>(
			IAPFeature.values().length);

	/**
	 * Its keys decide which features get a price lookup; TTS maps to null until the SKU query
	 * answers.
	 */
	private Map<IAPManager.IAPFeature, SkuDetails> availInAppPurchases = new HashMap<IAPManager.IAPFeature, SkuDetails>();
	
	ArrayList<String> skuList = new ArrayList<String>();

	private volatile boolean billingAvailable = false;
	/**
	 * A purchase asked for before setup finished; consumed once by onQueryInventorySuccess.
	 */
	private volatile IAPFeature purchaseAfterInit;
	/**
	 * Guards against a second setup starting while one is still pending.
	 */
	private volatile boolean initStarted = false;

	private IAPManager(Activity activity) {
		this.activity = activity;
		
		skuList.add("word_to_speech");
		availInAppPurchases.put(IAPFeature.TTS, null);
		
		manager = new EncryptionManager();
	}

	private void fireListener() {
		// The local copy keeps a concurrent setListener(null) from clearing the reference
		// mid-loop; every constant is reported, test ones included.
		IAPPurchaseListener localRef = listener;
		if (localRef != null) {
			for (IAPFeature feature : IAPFeature.values()) {
				localRef.onPurchased(feature, availFeatures.contains(feature));
			}
		}
	}

	public static IAPManager getInstance() {
		// Returns null until getInstance(Activity) has run; after that the first activity passed
		// in is the one kept, and later ones are ignored.
		return instance;
	}

	public static IAPManager getInstance(Activity activity) {
		if (instance == null) {
			synchronized (IAPManager.class) {
				if (instance == null) {
					instance = new IAPManager(activity);
				}
			}
		}
		return instance;
	}

	
	private void init() {
		// Setup runs only when it has neither finished nor started; the rest happens in the
		// callback.
		if (!inited && !initStarted) {			
			initStarted = true;
			String key = new Localizer(activity).getString(R.string.license_key);  
			iabHelper = new IabHelper(activity, key);
			iabHelper.enableDebugLogging(PreferenceParams.getInstance().getDebugMode(), this.getClass()
					.getSimpleName());		
			
			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

				@Override
				public void onIabSetupFinished(IabResult result) {
					try{
						// On failure initStarted is cleared, but the finally still sets inited, so
						// later runTTSPurchase calls take the billing-unavailable branch instead
						// of retrying setup.
						if (!result.isSuccess()) {
							Log.w(getClass().getSimpleName(), "Setup error: " + result);
							billingAvailable = false;
							initStarted = false;
							return;
						}
		
						if (iabHelper == null) {
							 initStarted = false;
							 return;
						}
		
						// The receiver is tied to the activity; dispose() unregisters it only when
						// inited is set.
						broadcastReceiver = new IabBroadcastReceiver(
								broadcastReceiverListener);
						IntentFilter broadcastFilter = new IntentFilter(
								"com.android.vending.billing.PURCHASES_UPDATED");
						activity.registerReceiver(broadcastReceiver,
								broadcastFilter);
		
						billingAvailable = true;
		
						try {
							if (iabHelper.isSetupDone()
									&& !iabHelper.isAsyncInProgress()) {							
								iabHelper.queryInventoryAsync(gotInventoryListener);
							}
		
						}
						 catch (Exception e) {
							 Log.e(getClass().getName(), "IAPManager::init second try catch block :", e);
							 Crashlytics.log(Log.ERROR, "IAPManager::init second try catch block : ", e.getMessage());
							 Crashlytics.logException(e);
							 initStarted = false;					
						} 
					}catch(Exception e){
							Log.e(getClass().getName(), "IAPManager::init first try catch block : ", e);
							Crashlytics.log(Log.ERROR, "IAPManager::init first try catch block : ", e.getMessage());
							Crashlytics.logException(e);
							initStarted = false;					
					}
					finally {
							 // Set after every setup callback, successful or not.
							 inited = true;
					}
					
				}// onIabSetupFinished
			});
				
		}

	}

	private void onQueryInventorySuccess(Inventory inventory) {
		// All features are verified first, so a pending purchase is launched only when not already
		// owned; the request is cleared before launching so it runs once.
		verifyDeveloperPayload(inventory);

		if (purchaseAfterInit != null) {
			IAPFeature feature = purchaseAfterInit;
			purchaseAfterInit = null;
			if (!availFeatures.contains(feature)) {
				runPurchase(feature);
			}
		}
	}

	/*
	 * If developer payload from purchase and feature is correct then feature is
	 * added to avail features
	 */
	boolean verifyDeveloperPayload(IAPFeature feature, Purchase purchase) {
		// Removing first means a missing or mismatched purchase revokes the feature. Example: a
		// purchase with SKU "word_to_speech" decrypting to "TextToSpeechPayload" adds TTS and
		// returns true, while the same payload under "android.test.purchased" returns false for
		// TTS.
		availFeatures.remove(feature);
		if (purchase != null) {
			String payload = manager.decrypt(purchase.getDeveloperPayload());
			if (feature.getPayload().equals(payload)
					&& feature.getPurchaseId().equals(purchase.getSku())) {
				availFeatures.add(feature);
				return true;
			}
		}
		return false;
	}

	void verifyDeveloperPayload(Inventory result) {
		// A null inventory gives a null purchase for each feature, so every feature is revoked.
		for (IAPFeature feature : IAPFeature.values()) {
			Purchase purchase = result != null ? result.getPurchase(feature
					.getPurchaseId()) : null;
			verifyDeveloperPayload(feature, purchase);
		}
	}

	private void runPurchase(IAPFeature feature) {
		try {
			// The payload is encrypted so the verification step can decrypt and compare it; the
			// request code passed here is the one handleActivityResult must route back to the
			// helper. A busy or unready helper is only logged, leaving the feature locked.
			String payload = manager.encrypt(feature.getPayload());
			iabHelper.launchPurchaseFlow(activity, feature.getPurchaseId(),
					11111, new PurchaseTTS(), payload);
		} catch (IabHelper.IabAsyncInProgressException e) {
			Log.e(getClass().getSimpleName(), "Error run TTS purchase.", e);
		} catch (IllegalStateException e) {
			Log.e(getClass().getSimpleName(), "Error run TTS purchase.", e);
		}
	}

	private void refreshInventory() {
		try {
			// Skipped without notice when the helper is gone, not set up, or busy.
			if (iabHelper != null && iabHelper.isSetupDone()
					&& !iabHelper.isAsyncInProgress()) {
				iabHelper.queryInventoryAsync(gotInventoryListener);
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "Error query inventory for owned item.", e);
		}
	}

	private void showMessageDialog(String text) {
		new SyladexPopupDialog.Builder(activity)
				.content(text)
				.show();
	}

	private QueryInventoryListener gotInventoryListener = new QueryInventoryListener();
	private QueryInventoryListenerForSku gotInventoryListenerSku = new QueryInventoryListenerForSku();
	
	/**
	 * On a store purchase-update broadcast, reloads ownership if the helper is idle.
	 */
	private IabBroadcastReceiver.IabBroadcastListener broadcastReceiverListener = new IabBroadcastReceiver.IabBroadcastListener() {
		
		@Override
		public void receivedBroadcast() {
			try {
				if (iabHelper.isSetupDone() && !iabHelper.isAsyncInProgress()) {
					iabHelper.queryInventoryAsync(gotInventoryListener);
				}
			}
			
			catch (Exception e) {
				Log.e(getClass().getName(), "IabBroadcastReceiver.IabBroadcastListener : ", e);
				Crashlytics.log(Log.ERROR, "IabBroadcastReceiver.IabBroadcastListener : ", e.getMessage());
				Crashlytics.logException(e);	
				initStarted = false;				
			} 
		}
		
	};
		
	public boolean check(IAPFeature feature) {
		// In debug mode TTS also counts as owned when TTS_TEST was verified: with availFeatures
		// holding only TTS_TEST, check(TTS) is true in debug mode and false otherwise.
		if (PreferenceParams.getInstance().getDebugMode()
				&& IAPFeature.TTS.equals(feature)) {
			return availFeatures.contains(feature)
					|| availFeatures.contains(IAPFeature.TTS_TEST);
		} else {
			return availFeatures.contains(feature);
		}
	}

	public void dispose() {
		try {
			// Receiver and helper are released only after setup completed; the finally resets the
			// fields regardless so the next init starts from scratch, while the singleton and
			// availFeatures stay.
			if (inited) {
				if (broadcastReceiver != null) {
					activity.unregisterReceiver(broadcastReceiver);
				}

				if (iabHelper != null) {
					Log.i(getClass().getSimpleName(), "Disposing IAB.");
					iabHelper.disposeWhenFinished();
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "Error dispose IAPManager.", e);
		} finally {
			iabHelper = null;
			broadcastReceiver = null;
			inited = false;
			initStarted = false;
			purchaseAfterInit = null;
		}
	}
	
	public String getPrice(IAPFeature feature) {
		// Null until the SKU query has filled the entry, and for features never registered.
		SkuDetails rDetails = availInAppPurchases.get(feature);
		if(null != rDetails) {
			return rDetails.getPrice();
		}
		return null;
	}

	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		// False when no helper exists, so the caller handles the result itself.
		return iabHelper != null
				&& iabHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public boolean isBillingAvailable() {
		return billingAvailable;
	}

	public boolean runCheck(IAPFeature feature) {
		if (feature == null) {
			throw new NullPointerException("feature is null");
		}
		// Clearing initStarted lets init run again if setup has not completed; once inited is set
		// init does nothing, and the returned value does not reflect ownership.
		initStarted = false;
		init();
		return false;
	}

	public void runTTSPurchase() {
		// Before setup the purchase is queued and setup started; after a failed setup it is only
		// logged; otherwise the flow launches at once.
		if (!inited) {
			purchaseAfterInit = IAPFeature.TTS;
			init();
		} else if (!billingAvailable) {
			Log.e(getClass().getSimpleName(),
					"Invalid run TTS purhcase - billing not available");
		} else {
			runPurchase(IAPFeature.TTS);
		}
	}

	public void setListener(IAPPurchaseListener listener) {
		// Replaces any earlier listener; null stops notifications.
		this.listener = listener;
	}

}
