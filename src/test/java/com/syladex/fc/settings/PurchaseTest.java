/*
 * Opens Premium as a free user, presses Explore, and checks that the purchase dialog shows three
 * plan rows, each named and laid out. It then advances the main looper's clock in 500 ms steps
 * until the purchase window hides. It expects a new not-supported notice that is distinct from
 * both the offer and the purchase dialogs.
 */
package com.syladex.fc.settings;

import android.app.Dialog;

import com.syladex.fc.R;
import com.syladex.fc.presentation.dialogfragments.views.NewPurchaseDialog;
import com.syladex.fc.presentation.features.app_settings.activities.AppSettingsActivity;
import com.syladex.fc.services.Settle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * Settings › Premium for a free user offers premium; "Explore" opens the purchase dialog.
 * No Play Store answers here, so after its one retry the dialog says purchases are not supported.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Test
    public void freeUserOpensPurchaseDialogAndTheStoreCannotSell() {
        AppSettingsActivity activity = SettingsScreens.openSettings();
        SettingsScreens.press(activity, "preferencePremium");
        Dialog offer = SettingsScreens.latestDialog();
        assertTrue(SettingsScreens.click(offer.findViewById(R.id.button_explore_premium)));
        SettingsScreens.idle();
        Settle.until(() -> activity.getSupportFragmentManager().findFragmentByTag("NewPurchaseDialog") != null);

        NewPurchaseDialog purchase = (NewPurchaseDialog) activity.getSupportFragmentManager().findFragmentByTag("NewPurchaseDialog");
        assertNotNull("purchase dialog opened", purchase);
        // The monthly, annual and lifetime rows each need a positive height and non-blank text,
        // gathered with AboutAndLicensesTest.text.
        for (int row : new int[]{R.id.constraintlayout_monthly_subscription, R.id.constraintlayout_annual_subscription, R.id.constraintlayout_inapp_lifetime}) {
            android.view.View plan = purchase.requireView().findViewById(row);
            assertTrue("plan row named and shown", plan.getHeight() > 0 && AboutAndLicensesTest.text(plan).trim().length() > 0);
        }

        // Each round advances the looper clock by 500 ms and runs due tasks. The loop stops early
        // once the purchase dialog hides, or after 20 rounds, which is 10 simulated seconds.
        for (int i = 0; i < 20 && purchase.requireDialog().isShowing(); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            SettingsScreens.idle();
        }
        // Ten more rounds, 5 simulated seconds, always run so the notice has time to appear after
        // the purchase window hides.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            SettingsScreens.idle();
        }
        assertFalse("purchase window hidden without a store", purchase.requireDialog().isShowing());
        Dialog notSupported = SettingsScreens.latestDialog();
        // The notice must be a new dialog, not the offer or the purchase window.
        assertNotSame(offer, notSupported);
        assertNotSame(purchase.requireDialog(), notSupported);
        assertTrue("not-supported notice shown", notSupported.isShowing());
    }
}
