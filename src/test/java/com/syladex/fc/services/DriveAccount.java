package com.syladex.fc.services;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.syladex.fc.domain.entities.UserInformation;
import com.syladex.fc.domain.enums.GoogleDriveAccessType;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.stubs.DriveServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.CompletableFuture;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * The Google account of a Drive test: the app's Drive and Sheets clients pointed at the stand-in server, and a
 * signed-in account as the sign-in step would have stored it. Play services, which hand the account's access token
 * to GoogleAccountCredential, are not on this machine: TokenService stands in for them (use it with
 * {@code @Config(shadows = DriveAccount.TokenService.class)}).
 */
public final class DriveAccount {
    public static final String EMAIL = "learner@example.com";

    private DriveAccount() {}

    @Implements(GoogleAuthUtil.class)
    public static final class TokenService {
        @Implementation
        public static String getToken(Context context, String accountName, String scope) {
            return "token-" + accountName;
        }
    }

    public static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** Points every Drive and Sheets client of the app at the server. */
    public static void use(DriveServer server) {
        new PreferenceParams(app()).setParam(PreferenceParams.Types.GOOGLE_API_ROOT_URL, server.rootUrl());
    }

    /** Stores the account as signed in for the access type, through the app's repository (once the app has started its secured store). */
    public static void signIn(GoogleDriveAccessType type) {
        CompletableFuture<Void> stored = CompletableFuture.runAsync(() -> {
            try {
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> app().getProvider().getData()
                        .getRepositories().getGoogleDriveRepository().saveUserInformation(type, new UserInformation(EMAIL, "1"), continuation));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        if (!Settle.until(stored::isDone)) throw new AssertionError("account not stored: the secured store is not ready");
    }
}
