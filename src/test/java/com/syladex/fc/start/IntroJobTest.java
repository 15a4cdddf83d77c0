/*
 * Drives the first run end to end. MainActivity starts the intro, and the test builds the intro
 * from that intent, picks German as the learning language, steps through its pages and allows at
 * the last one. It then hands the intro's result back to MainActivity, which offers the starter
 * categories. A second test starts past the intro and checks the instructions dialog that the
 * local import option opens.
 */
package com.syladex.fc.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syladex.core.languages.LanguageType;

import com.syladex.fc.R;
import com.syladex.fc.categories.MainScreen;
import com.syladex.fc.presentation.controls.buttons.GeneralButton;
import com.syladex.fc.presentation.features.main.screens.MainActivity;
import com.syladex.fc.presentation.intro.view.IntroNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** On a first run MainActivity opens the intro; its answer gives the pair's starter categories. */
@RunWith(RobolectricTestRunner.class)
public class IntroJobTest {

    @Test
    public void firstRunIntroGivesThePairsStarterCategories() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The intro is not started by Robolectric itself; its intent is taken from the activities
        // MainActivity asked to start, and the same intent is used below to build the intro and to
        // deliver its result.
        Intent introIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroNewActivity.class.getName(), introIntent.getComponent().getClassName());

        IntroNewActivity intro = Robolectric.buildActivity(IntroNewActivity.class, introIntent).setup().get();
        ShadowLooper.idleMainLooper();
        // A field with no height would still accept performClick, so layout is checked before the
        // tap.
        assertTrue("the language field has room", intro.findViewById(R.id.constraintlayout_learninglanguage).getHeight() > 0);
        StartSteps.tap(intro.findViewById(R.id.constraintlayout_learninglanguage));
        StartSteps.pickLanguage(intro, LanguageType.GER);
        TextView learning = intro.findViewById(R.id.textview_learninglanguage);
        // The label changes after the pick, so it is polled; the assert fails when waitFor gives
        // up after its 200 tries.
        assertTrue(StartSteps.waitFor(() -> LanguageType.GER.displayName.contentEquals(learning.getText())));
        // Five presses of next, idling after each; the buttons checked below are those on the page
        // they lead to.
        for (int i = 0; i < 5; i++) {
            StartSteps.tap(intro.findViewById(R.id.button_next));
            ShadowLooper.idleMainLooper();
        }
        for (int button : new int[]{R.id.button_allow, R.id.button_no_thanks, R.id.button_privacy_policy})
            assertNotEquals("default", String.valueOf(((GeneralButton) intro.findViewById(button)).getText()));
        StartSteps.tap(intro.findViewById(R.id.button_allow));
        ShadowLooper.idleMainLooper();
        // The wait's result is ignored; the result code assertion below checks the outcome either
        // way.
        StartSteps.waitFor(intro::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());

        // Delivers the intro's result to MainActivity as if the started activity had returned,
        // with the extras the intro put in its result intent.
        shadowOf(main).receiveResult(introIntent, Activity.RESULT_OK, shadowOf(intro).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The newest dialog after the result is expected to be the starter-categories offer with
        // its agreement checkbox label.
        TextView agreement = ShadowDialog.getLatestDialog().findViewById(R.id.roundedCheckboxLabel);
        assertFalse("the agreement box says what it accepts", agreement.getText().toString().isEmpty());
        StartSteps.acceptStarterCategories(main);
        assertTrue(main.getBasesAdapter().getCount() > 0);
    }

    /** A first import from the empty main screen: the local option explains the picker, with a worded Ok. */
    @Test
    public void firstImportFromTheEmptyScreenExplainsThePicker() throws Exception {
        MainScreen.pastIntro(LanguageType.ENG, LanguageType.GER);
        MainActivity main = MainScreen.start();
        MainScreen.tap(main.findViewById(R.id.button_import_category));
        // The sheet is a fragment added by tag, so the test waits until the fragment manager has
        // it before reading its view.
        MainScreen.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("ImportOptionsBottomSheet") != null);
        androidx.fragment.app.Fragment sheet = main.getSupportFragmentManager().findFragmentByTag("ImportOptionsBottomSheet");
        MainScreen.tap(((ViewGroup) sheet.requireView().findViewById(R.id.linear_layout_items_container)).getChildAt(0));   // import a local file
        Dialog instructions = MainScreen.dialogWith(R.id.checkbox_never_show_again);
        // The positive button must show the string resource's text.
        assertEquals(main.getString(R.string.dialog_ok_button), String.valueOf(((GeneralButton) instructions.findViewById(R.id.btPositive)).getText()));
    }
}
