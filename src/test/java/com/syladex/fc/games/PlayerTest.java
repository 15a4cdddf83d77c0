/*
 * Three Robolectric tests of the category's background player, each starting from a main screen
 * holding a category and its play menu. A free user is refused the player row, takes auto-play
 * instead, and after that screen is stopped the returning main screen shows a new dialog with the
 * premium message. A premium user whose service binding fails sees the player finish on back. A
 * premium user with PlayerService bound gets the service started in the foreground with a
 * notification, settings pointing at the category, and, after a play command, at least two
 * category words spoken.
 */
package com.syladex.fc.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;
import android.speech.tts.TextToSpeech;

import androidx.media.MediaBrowserServiceCompat;

import com.syladex.fc.R;
import com.syladex.fc.categories.MainScreen;
import com.syladex.fc.presentation.features.games.auto_play.AutoPlayActivity;
import com.syladex.fc.presentation.features.games.player.activity.PlayerActivity;
import com.syladex.fc.presentation.features.games.player.service.PlayerService;
import com.syladex.fc.presentation.features.games.player.service.PlayerSettingsService;
import com.syladex.fc.presentation.features.main.helpers.ActivityGameHelper;
import com.syladex.fc.presentation.features.main.screens.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The background player of a category, premium only. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** A free user gets auto-play in place of the player; when auto-play is left for the background, the app offers premium. */
    @Test
    public void aFreeUserGetsNoPlayerAndIsOfferedPremiumWhenAutoPlayGoesToTheBackground() throws Exception {
        MainActivity main = GamesTestSupport.mainWithCategory();
        Dialog menu = GamesTestSupport.playMenu(main);
        // The menu reports false for the player row and true for auto-play.
        assertFalse(GamesTestSupport.pick(menu, ActivityGameHelper.ListItemType.PLAYER));
        assertTrue(GamesTestSupport.pick(menu, ActivityGameHelper.ListItemType.AUTO_PLAY));
        ActivityController<AutoPlayActivity> autoPlay = GamesTestSupport.startedScreen(main, AutoPlayActivity.class);
        // The main screen is stopped as it would be under the auto-play screen, so the restart
        // below can replay the return to it.
        GamesTestSupport.mainScreen.pause().stop();

        autoPlay.pause().stop();   // the Home key: auto-play cannot go on in the background
        assertTrue(autoPlay.get().isFinishing());
        // Restart, start, resume is the lifecycle order of a stopped activity coming back to the
        // front.
        GamesTestSupport.mainScreen.restart().start().resume();
        // The new dialog must be a different one from the play menu and still showing.
        assertTrue(GamesTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != menu && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(GamesTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(main.getString(R.string.dialog_message_background_player_premium)));
    }

    /** Back pressed in the player when it could not reach its service: the player closes. */
    @Test
    public void backWithoutAConnectionToTheServiceClosesThePlayer() throws Exception {
        // Premium and the speech engine are set up before the main screen is built; speech is made
        // ready only afterwards.
        GamesTestSupport.premiumPurchased();
        GamesTestSupport.installSpeechEngine();
        MainActivity main = GamesTestSupport.mainWithCategory();
        GamesTestSupport.speechReady();
        // Notifications need this runtime permission on newer Android before a foreground
        // notification can be posted.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(main.getApplication()).declareComponentUnbindable(new ComponentName(main, PlayerService.class));   // the connection fails
        assertTrue(GamesTestSupport.pick(GamesTestSupport.playMenu(main), ActivityGameHelper.ListItemType.PLAYER));
        MainScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btNegative));   // battery optimization hint: later
        PlayerActivity player = GamesTestSupport.started(main, PlayerActivity.class);
        // Back goes through the dispatcher, as the system back key would.
        player.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(player.isFinishing());
    }

    /** A premium user's player starts PlayerService for the category: foreground with its media notification; played, it speaks the words. */
    @Test
    public void aPremiumUserPlaysTheCategoryInTheBackgroundService() throws Exception {
        GamesTestSupport.premiumPurchased();
        GamesTestSupport.installSpeechEngine();
        MainActivity main = GamesTestSupport.mainWithCategory();
        TextToSpeech tts = GamesTestSupport.speechReady();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(GamesTestSupport.pick(GamesTestSupport.playMenu(main), ActivityGameHelper.ListItemType.PLAYER));
        MainScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btNegative));   // battery optimization hint: later
        // the system binds the player's media browser to the app's PlayerService
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
        // Registered before the player starts, so the player's bind receives this service's
        // binder.
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(main, PlayerService.class),
                service.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        PlayerActivity player = GamesTestSupport.started(main, PlayerActivity.class);
        assertNotNull("font size in the toolbar, where its window is anchored", player.findViewById(R.id.game_font_size_menu_item));

        // The start intent is handed to the service by hand, since Robolectric does not deliver
        // started services on its own.
        Intent start = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), start.getComponent().getClassName());
        // Flags 0 and start id 1.
        service.withIntent(start).startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        PlayerSettingsService settings = MainScreen.app().getDependencies().getInfrastructure().getServices().getPlayerSettingsService();
        assertTrue(settings.isServiceEnabled());
        // The stored service category must be the one named Animals.
        assertEquals(MainScreen.findCategory(main, "Animals").getId(), settings.getServiceCategoryId());

        // Robolectric's media session does not route transport controls: "play" goes to the session's callback as the system would
        MediaSession session = (MediaSession) ((MediaSessionCompat) ReflectionHelpers.getField(service.get(), "_mediaSession")).getMediaSession();
        // The session's stored callback wraps another; the inner mCallback is the service's own.
        MediaSession.Callback callback = ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mCallback"), "mCallback");
        callback.onPlay();
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        // Up to 40 rounds of 200 ms of looper time until two utterances are recorded.
        for (int i = 0; i < 40 && spoken.size() < 2; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            GamesTestSupport.settle();
            spoken = shadowOf(tts).getSpokenTextList();
        }
        // Every spoken text must be one of the category's words; the list is the failure message.
        assertTrue(spoken.toString(), spoken.size() >= 2 && GamesTestSupport.words().containsAll(spoken));
    }
}
