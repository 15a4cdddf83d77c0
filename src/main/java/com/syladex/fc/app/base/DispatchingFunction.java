/*
 * Lets one Function1 class stand in for ten different callback targets. It pairs a delegate with
 * an integer kind chosen at construction. On invoke, the delegate and the argument are forwarded
 * to a static helper selected by that kind, and the helper's return value is returned unchanged.
 */
package com.syladex.fc.app.base;

import com.syladex.fc.presentation.features.games.player.activity.views.PlayerView;

import kotlin.jvm.functions.Function1;

import handlers.ClickHandler;

import io.ktor.client.plugins.api.MonitoringEvent;
import io.ktor.client.plugins.sse.BuildersKt;
import io.ktor.client.plugins.sse.SSEConfig;
import io.ktor.client.plugins.websocket.WebSockets;
import io.ktor.client.request.e_2;
import io.ktor.http.CodecsKt;

import kotlinx.coroutines.internal.ExceptionsConstructorKt;

public final class DispatchingFunction implements Function1 {
    // Selects which target the argument is forwarded to
    public final int kind;
    public final Function1 delegate;

    public DispatchingFunction(int kind, Function1 delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final Object invoke(Object p1) {
        // Kinds 0 through 8 each map to one target. Any other value, including negatives, falls to
        // the default branch.
        switch (kind) {
            case 0:
                return Mediator.invokeCallback(delegate, p1);
            case 1:
                return SubscriptionsHolderImpl.invokeChangeCallback(delegate, p1);
            case 2:
                return SubscriptionsHolderImpl.invokeSignalCallback(delegate, p1);
            case 3:
                return PlayerView.invokeCallback(delegate, p1);
            case 4:
                return MonitoringEvent.a(delegate, p1);
            case 5:
                // For kinds 5 to 8 and the default, the argument is cast first, so a mismatched
                // type throws ClassCastException before the helper runs.
                return BuildersKt.w(delegate, (SSEConfig) p1);
            case 6:
                return io.ktor.client.plugins.websocket.BuildersKt.l(delegate, (WebSockets.Config) p1);
            case 7:
                return io.ktor.client.plugins.websocket.BuildersKt.o(delegate, (e_2) p1);
            case 8:
                return CodecsKt.a(delegate, (ClickHandler) p1);
            default:
                return ExceptionsConstructorKt.b(delegate, (Throwable) p1);
        }
    }
}
