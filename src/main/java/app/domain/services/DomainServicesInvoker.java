/*
 * Defers a call into CommonDomainServicesProvider until invoke runs, passing the captured
 * infrastructure, repositories, settings and scope in that order. The constructor's kind picks the
 * target: 0 calls g, and any other value calls b. Nothing is cached, so each invoke repeats the
 * call.
 */
package app.domain.services;

import com.syladex.fc.domain.providers.repositories.RepositoriesProvider;
import com.syladex.fc.domain.providers.services.CommonDomainServicesProvider;
import com.syladex.fc.infrastructure.providers.InfrastructureProvider;

import app.util2.Logger;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineScope;

public final class DomainServicesInvoker
        implements Function0 {
    /**
     * Set once at construction; only 0 is distinguished, and every other value takes the fallback
     * branch.
     */
    public final int kind;
    public final InfrastructureProvider infrastructure;
    public final RepositoriesProvider repositories;
    public final Logger2 settings;
    public final CoroutineScope scope;

    public DomainServicesInvoker(InfrastructureProvider infrastructure, RepositoriesProvider repositories, Logger2 settings, CoroutineScope scope, int kind) {
        this.kind = kind;
        this.infrastructure = infrastructure;
        this.repositories = repositories;
        this.settings = settings;
        this.scope = scope;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                Logger2 logger2 = this.settings;
                CoroutineScope coroutineScope = this.scope;
                return CommonDomainServicesProvider.g(this.infrastructure, this.repositories, logger2, coroutineScope);
            }
        }
        // Reached for every kind except 0, including negative values.
        Logger2 logger2 = this.settings;
        CoroutineScope coroutineScope = this.scope;
        return CommonDomainServicesProvider.b(this.infrastructure, this.repositories, logger2, coroutineScope);
    }
}
