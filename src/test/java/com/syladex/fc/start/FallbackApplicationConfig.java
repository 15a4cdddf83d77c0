package com.syladex.fc.start;

import android.app.Application;

import org.robolectric.annotation.Config;
import org.robolectric.pluginapi.config.GlobalConfigProvider;

/**
 * Robolectric creates the manifest's Application; while that class is not in the build yet
 * (README: left out), a plain Application stands in so that the tests and the start command run.
 */
public class FallbackApplicationConfig implements GlobalConfigProvider {
    static final String APPLICATION = "com.syladex.fc.presentation.features.app.MainApplication";

    @Override
    public Config get() {
        try {
            Class.forName(APPLICATION);
            return new Config.Builder().build();
        } catch (ClassNotFoundException e) {
            return new Config.Builder().setApplication(Application.class).build();
        }
    }
}
