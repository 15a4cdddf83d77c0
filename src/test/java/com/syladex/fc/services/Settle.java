package com.syladex.fc.services;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** The app's models and signals hop through Dispatchers.Default: idle the main looper until a condition holds. */
public final class Settle {
    private Settle() {}

    public static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }
}
