package com.syladex.fc.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.syladex.fc.R;
import com.syladex.fc.presentation.features.main.screens.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Steps the start tests share: run the main looper until a condition holds; a first run that gets starter categories. */
final class StartSteps {

    /** Taps a view as a finger would: the app's buttons may hand their click listener to an inner view. */
    static boolean tap(android.view.View view) {
        if (!view.isEnabled()) return false;
        if (view.hasOnClickListeners()) return view.performClick();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (tap(((android.view.ViewGroup) view).getChildAt(i))) return true;
        return false;
    }

    /** Picks a language in the LanguageSelectionDialog the activity shows, as a tap on its row. */
    static void pickLanguage(androidx.fragment.app.FragmentActivity activity, com.syladex.core.languages.LanguageType language) throws InterruptedException {
        android.widget.ListView[] list = new android.widget.ListView[1];
        waitFor(() -> {
            for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments())
                if (f instanceof com.syladex.fc.presentation.dialogfragments.views.LanguageSelectionDialog && f.getView() != null)
                    list[0] = f.getView().findViewById(R.id.listview_items);
            return list[0] != null && list[0].getAdapter().getCount() > 0;
        });
        for (int i = 0; i < list[0].getAdapter().getCount(); i++)
            if (((com.syladex.fc.presentation.viewadapter.languages.lang_adapter.LangAdapterItemData) list[0].getAdapter().getItem(i)).lang == language)
                list[0].performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    /** Taps row `position` of the list in the newest dialog (popup menus, pickers). */
    static void pickInLatestDialog(int position) {
        android.widget.ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview_items);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        ShadowLooper.idleMainLooper();
    }

    /** Position of the first category row of the main list (rows 0.. may be section headers). */
    static int firstCategoryRow(MainActivity main) {
        for (int i = 0; i < main.getBasesAdapter().getCount(); i++)
            if (main.getBasesAdapter().getCategoryId(i) >= 0) return i;
        return -1;
    }

    /** The texts a view shows, one after another. */
    static String texts(android.view.View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof android.widget.TextView) out.append(((android.widget.TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Accepts the starter-categories dialog MainActivity shows after the intro and waits for the categories. */
    static void acceptStarterCategories(MainActivity main) throws InterruptedException {
        ShadowLooper.idleMainLooper();
        Dialog ask = ShadowDialog.getLatestDialog();
        tap(ask.findViewById(R.id.checkbox_accept_agreement));   // the predefined-categories agreement
        tap(ask.findViewById(R.id.btPositive));
        waitFor(() -> main.getBasesAdapter() != null && main.getBasesAdapter().getCount() > 0
                && ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().findViewById(R.id.btPositive) != null);   // and the "categories loaded" note, signalled after them
    }

    /** MainActivity after a first run that chose English (native) and German (learning) and took the starter categories. */
    static MainActivity mainWithStarterCategories() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent intro = shadowOf(main).getNextStartedActivity();
        Intent result = new Intent().putExtra("NATIVE_LANGUAGE_ID", com.syladex.core.languages.LanguageType.ENG.getId())
                .putExtra("LEARNING_LANGUAGE_ID", com.syladex.core.languages.LanguageType.GER.getId());
        shadowOf(main).receiveResult(intro, Activity.RESULT_OK, result);
        acceptStarterCategories(main);
        return main;
    }
}
