package com.syladex.fc.categories;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import org.robolectric.RuntimeEnvironment;

import app.grammar.LanguagePair2;

import com.syladex.billing.enums.PurchaseState;
import com.syladex.core.languages.LanguageType;
import com.syladex.fc.R;
import com.syladex.fc.domain.entities.purchases.CachedPurchaseEntity;
import com.syladex.fc.domain.entities.purchases.CachedPurchaseSnapshot;
import com.syladex.fc.domain.enums.ConsentAnswer;
import com.syladex.fc.domain.enums.ConsentDialogVersion;
import com.syladex.fc.domain.repositories.AnalyticsConsentRepository;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.infrastructure.managers.hints.HintManager;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.presentation.features.main.screens.MainActivity;
import com.syladex.fc.services.billing.GooglePlayBilling;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts MainActivity past the intro (what the intro leaves behind) and drives the category dialog. */
public final class MainScreen {
    private MainScreen() {
    }

    public static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** What the intro stores when done: IntroViewModel (hint), its privacy step (consent answer), MainActivity.addTemplateDatabaseAtFirstRun (pair). */
    public static void pastIntro(LanguageType nativeLanguage, LanguageType learningLanguage) {
        app().getDependencies().getInfrastructure().getManagers().getHintManager()
                .setDisplayed(HintManager.Types.INTRO_WAS_SHOWED, true);
        selectPair(nativeLanguage, learningLanguage);
        AnalyticsConsentRepository consent = app().getDependencies().getData().getRepositories().getAnalyticsConsentRepository();
        consent.setAnalytics(ConsentAnswer.DENIED);
        consent.setPerformance(ConsentAnswer.DENIED);
        consent.setCrashReports(ConsentAnswer.DENIED);
        consent.saveDialogAnswered(ConsentDialogVersion.Companion.getCURRENT(), System.currentTimeMillis());
        app().getDependencies().getInfrastructure().getPreferences().getPreferences().setNativeLanguage(nativeLanguage);
    }

    public static void selectPair(LanguageType first, LanguageType second) {
        app().getDependencies().getData().getRepositories().getLanguageRepository().saveLanguagePair(pair(first, second));
    }

    public static LanguagePair2 pair(LanguageType first, LanguageType second) {
        LanguagePair2 pair = new LanguagePair2();
        pair.setLanguages(first, second);
        return pair;
    }

    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The test's own call: a lifetime purchase as the billing cache holds it. */
    public static void premium() {
        GooglePlayBilling.SkuProductId sku = GooglePlayBilling.SkuProductId.PREMIUM_VERSION_2021;
        app().getProvider().getData().getRepositories().getPremiumInformationRepository().setDeepCachedPremiumPurchases(
                Collections.singletonList(new CachedPurchaseSnapshot(System.currentTimeMillis(), new CachedPurchaseEntity(
                        sku.getSkuId(), sku.getSkuType(), sku.getSkuPeriod(), sku.name(), sku.ordinal(), "token", System.currentTimeMillis(),
                        PurchaseState.PURCHASED, "order"))));
        assertTrue(app().getProvider().getServices().getBillingService().isPremium());
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Idles the main looper until the condition holds (work of background threads posts back to it). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        return condition.getAsBoolean();
    }

    /** Waits for the latest shown dialog that holds the view id (the app's popup dialogs). */
    public static Dialog dialogWith(int viewId) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null ? dialog : null;
    }

    public static DialogFragment categoryDialog(androidx.fragment.app.FragmentActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AddUserCategoryDialog");
    }

    /** MainActivity's "add category" → AddUserCategoryDialog; types the first name and presses the accept button. */
    public static DialogFragment createCategory(MainActivity activity, String name) throws InterruptedException {
        waitFor(() -> categoryDialog(activity) == null);   // the previous one closed (its close signal comes from a coroutine)
        activity.addNewCategory();
        return nameInCategoryDialog(activity, name);
    }

    /** Types the first name into the AddUserCategoryDialog the activity shows and presses its accept button. */
    public static DialogFragment nameInCategoryDialog(androidx.fragment.app.FragmentActivity activity, String name) throws InterruptedException {
        waitFor(() -> categoryDialog(activity) != null && categoryDialog(activity).getView() != null   // and its names came from the view model (accept needs them)
                && ((EditText) categoryDialog(activity).requireView().findViewById(R.id.edittext_first_language)).getHint() != null);
        DialogFragment dialog = categoryDialog(activity);
        assertNotNull("AddUserCategoryDialog shown", dialog);
        ((EditText) dialog.requireView().findViewById(R.id.edittext_first_language)).setText(name);
        tap(dialog.requireView().findViewById(R.id.button_create));
        idle();
        return dialog;
    }

    /** A user's tap: the app's buttons (PrimaryButton ...) keep their click listener on an inner view. */
    public static void tap(View view) {
        View target = clickable(view);
        assertNotNull("clickable view", target);
        target.performClick();
        idle();
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The empty main screen's "load predefined categories" button, its agreement ticked and accepted. */
    public static void loadPredefined(MainActivity activity) throws InterruptedException {
        tap(activity.findViewById(R.id.button_load_predefined_categories));
        Dialog ask = dialogWith(R.id.btPositive);
        assertNotNull("predefined categories offered", ask);
        View agree = ask.findViewById(R.id.checkbox_accept_agreement);
        if (agree != null && agree.isShown()) tap(agree);
        tap(ask.findViewById(R.id.btPositive));
        waitFor(() -> activity.getDatabase().getBases().size() > 1 && activity.getBasesAdapter() != null
                && activity.getBasesAdapter().getCount() >= activity.getDatabase().getBases().size());
        waitFor(() -> ShadowDialog.getLatestDialog() != ask);
        Dialog loaded = dialogWith(R.id.btPositive);   // "predefined categories loaded"
        if (loaded != null && loaded != ask) tap(loaded.findViewById(R.id.btPositive));
    }

    /** The colour a list row's background shows now (0: none): ListView marks a checked row activated, which tints it. */
    public static int tint(android.widget.ListView list, int position) {
        android.graphics.drawable.Drawable shown = list.getChildAt(position - list.getFirstVisiblePosition()).getBackground().getCurrent();
        return shown instanceof android.graphics.drawable.ColorDrawable ? ((android.graphics.drawable.ColorDrawable) shown).getColor() : 0;
    }

    /** The texts a view shows, one after another. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof android.widget.TextView) out.append(((android.widget.TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    public static IBase findCategory(MainActivity activity, String name) {
        List<IBase> bases = activity.getDatabase().getBases();
        for (IBase base : bases) {
            if (name.equals(base.getName(IndexType.FIRST)) || name.equals(base.getName(IndexType.SECOND))) return base;
        }
        return null;
    }
}
