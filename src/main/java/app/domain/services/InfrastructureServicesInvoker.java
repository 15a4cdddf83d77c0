/*
 * Defers a call into CommonDomainServicesProvider, forwarding the captured services and
 * infrastructure objects; kind 0 selects d and any other kind selects c. Each invoke makes the
 * call anew, with no caching.
 */
package app.domain.services;

import com.syladex.fc.domain.providers.services.CommonDomainServicesProvider;
import com.syladex.fc.infrastructure.providers.InfrastructureProvider;

import kotlin.jvm.functions.Function0;

public final class InfrastructureServicesInvoker
        implements Function0 {
    public final int kind;
    public final CommonDomainServicesProvider services;
    public final InfrastructureProvider infrastructure;

    public InfrastructureServicesInvoker(CommonDomainServicesProvider services, InfrastructureProvider infrastructure, int kind) {
        this.kind = kind;
        this.services = services;
        this.infrastructure = infrastructure;
    }

    @Override
    public final Object invoke() {
        // Only kind 0 is matched here, and all other values fall through to the c call.
        switch (this.kind) {
            case 0: {
                return CommonDomainServicesProvider.d(this.services, this.infrastructure);
            }
        }
        return CommonDomainServicesProvider.c(this.services, this.infrastructure);
    }
}
