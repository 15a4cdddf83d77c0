/*
 * Checks the analytics consent flow. With the intro marked shown and a language pair selected,
 * starting MainActivity with no stored answer shows a dialog, found by its Allow button. Tapping
 * Allow must leave GRANTED in the analytics consent repository.
 */
package com.syladex.fc.privacy;

import static com.syladex.fc.categories.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.R;
import com.syladex.fc.domain.enums.ConsentAnswer;
import com.syladex.fc.presentation.controls.buttons.GeneralButton;
import com.syladex.fc.infrastructure.managers.hints.HintManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With no consent answer stored, MainActivity asks for it at start; "Allow" stores the answer. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyJobsTest {

    @Test
    public void consentAskedAtStartAndStored() throws Exception {
        // The intro is marked as already shown so that start() does not begin with it, and the
        // consent dialog is the one to look for.
        app().getDependencies().getInfrastructure().getManagers().getHintManager().setDisplayed(HintManager.Types.INTRO_WAS_SHOWED, true);
        selectPair(LanguageType.ENG, LanguageType.GER);
        start();
        Dialog consent = dialogWith(R.id.button_allow);
        assertNotNull("consent dialog", consent);
        // Each of the three buttons must show text other than the literal "default", so any of
        // them left without its label fails the test.
        for (int button : new int[]{R.id.button_allow, R.id.button_no_thanks, R.id.button_privacy_policy})
            assertNotEquals("default", String.valueOf(((GeneralButton) consent.findViewById(button)).getText()));
        tap(consent.findViewById(R.id.button_allow));
        assertEquals(ConsentAnswer.GRANTED, app().getDependencies().getData().getRepositories().getAnalyticsConsentRepository().getAnalytics());
    }
}
