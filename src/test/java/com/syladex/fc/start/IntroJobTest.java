package com.syladex.fc.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.syladex.core.languages.LanguageType;

import com.syladex.fc.R;
import com.syladex.fc.presentation.features.main.screens.MainActivity;
import com.syladex.fc.presentation.intro.view.IntroNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 1: on a first run MainActivity opens the intro; its answer gives the pair's starter categories. */
@RunWith(RobolectricTestRunner.class)
public class IntroJobTest {

    @Test
    public void firstRunIntroGivesThePairsStarterCategories() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent introIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroNewActivity.class.getName(), introIntent.getComponent().getClassName());

        IntroNewActivity intro = Robolectric.buildActivity(IntroNewActivity.class, introIntent).setup().get();
        StartSteps.tap(intro.findViewById(R.id.constraintlayout_learninglanguage));
        StartSteps.pickLanguage(intro, LanguageType.GER);
        TextView learning = intro.findViewById(R.id.textview_learninglanguage);
        assertTrue(StartSteps.waitFor(() -> LanguageType.GER.displayName.contentEquals(learning.getText())));
        for (int i = 0; i < 5; i++) {
            StartSteps.tap(intro.findViewById(R.id.button_next));
            ShadowLooper.idleMainLooper();
        }
        StartSteps.tap(intro.findViewById(R.id.button_allow));
        ShadowLooper.idleMainLooper();
        StartSteps.waitFor(intro::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());

        shadowOf(main).receiveResult(introIntent, Activity.RESULT_OK, shadowOf(intro).getResultIntent());
        StartSteps.acceptStarterCategories(main);
        assertTrue(main.getBasesAdapter().getCount() > 0);
    }
}
