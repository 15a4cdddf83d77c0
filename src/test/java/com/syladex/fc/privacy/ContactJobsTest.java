package com.syladex.fc.privacy;

import static com.syladex.fc.categories.MainScreen.pastIntro;
import static com.syladex.fc.categories.MainScreen.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.presentation.features.main.screens.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 36: tell a friend from MainActivity opens the share sheet with the app's message. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

    @Test
    public void tellFriendsSharesTheMessage() throws Exception {
        pastIntro(LanguageType.ENG, LanguageType.GER);
        MainActivity activity = start();
        activity.tellFriends();
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
