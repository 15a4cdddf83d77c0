/*
 * Wraps a CommonUseCasesProvider and an integer selector as a no-argument Kotlin function, so one
 * of the provider's six static initializers runs only when invoke is called.
 */
package com.syladex.fc.domain.providers.use_cases;

import kotlin.jvm.functions.Function0;

public final class CommonUseCasesProviderInvoker implements Function0 {
    public final int type;
    public final CommonUseCasesProvider provider;

    public CommonUseCasesProviderInvoker(CommonUseCasesProvider commonUseCasesProvider, int i) {
        this.type = i;
        this.provider = commonUseCasesProvider;
    }

    @Override // functions.NoArgFunction
    public final Object invoke() {
        // Selectors 0 through 4 run the first through fifth initializers in order; any other
        // value, such as 5 or -1, runs the sixth.
        switch (this.type) {
            case 0:
                return CommonUseCasesProvider.initFirstValue(this.provider);
            case 1:
                return CommonUseCasesProvider.initSecondValue(this.provider);
            case 2:
                return CommonUseCasesProvider.initThirdValue(this.provider);
            case 3:
                return CommonUseCasesProvider.initFourthValue(this.provider);
            case 4:
                return CommonUseCasesProvider.initFifthValue(this.provider);
            default:
                return CommonUseCasesProvider.initSixthValue(this.provider);
        }
    }
}
