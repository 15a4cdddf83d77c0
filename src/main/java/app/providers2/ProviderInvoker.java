/*
 * A Kotlin Function0 that, each time it is invoked, calls one AndroidHelpersProvider static
 * factory chosen by a fixed index and passes it the stored provider. Several instances with
 * different indices can share this class as zero-argument suppliers.
 */
package app.providers2;

import com.syladex.fc.infrastructure.providers.helpers.AndroidHelpersProvider;
import kotlin.jvm.functions.Function0;

public final class ProviderInvoker implements Function0 {
    /**
     * Set at construction. Values 0 to 12 pick specific factories; every other value, negatives
     * included, falls through to createStreamHelper.
     */
    public final int dispatchIndex;

    public final AndroidHelpersProvider provider;

    public ProviderInvoker(AndroidHelpersProvider provider, int dispatchIndex) {
        this.dispatchIndex = dispatchIndex;
        this.provider = provider;
    }

    /** Dispatches to the AndroidHelpersProvider factory selected by dispatchIndex. */
    @Override
    public final Object invoke() {
        // The chosen factory runs on every invoke call; nothing is cached here, so any reuse of
        // results is up to the factory.
        switch (dispatchIndex) {
            case 0: return AndroidHelpersProvider.resolveApplication(provider);
            case 1: return AndroidHelpersProvider.createDocumentFileHelper(provider);
            case 2: return AndroidHelpersProvider.createUriResolver(provider);
            case 3: return AndroidHelpersProvider.createTransferHelper(provider);
            case 4: return AndroidHelpersProvider.createPathHelper(provider);
            case 5: return AndroidHelpersProvider.createGenderHelper(provider);
            case 6: return AndroidHelpersProvider.createLanguageHelper(provider);
            case 7: return AndroidHelpersProvider.createStringEqualityChecker(provider);
            case 8: return AndroidHelpersProvider.createTextHelper(provider);
            case 9: return AndroidHelpersProvider.createDateFormatHelper(provider);
            case 10: return AndroidHelpersProvider.createStringHelper(provider);
            case 11: return AndroidHelpersProvider.createPolicyHelper(provider);
            case 12: return AndroidHelpersProvider.createGeneralCoroutineScope(provider);
            default: return AndroidHelpersProvider.createStreamHelper(provider);
        }
    }
}
