/*
 * Adapts an AndroidCoordinatorsProvider to a Kotlin Function0 so that one coordinator is built
 * each time invoke runs. The int id fixed at construction picks the factory method, and the
 * provider is passed to that static method rather than called directly.
 */
package app.bootstrap.providers;

import com.syladex.fc.data.providers.coordinators.AndroidCoordinatorsProvider;

import kotlin.jvm.functions.Function0;

public final class CoordinatorSupplier implements Function0 {
    public final int id;
    public final AndroidCoordinatorsProvider provider;

    public CoordinatorSupplier(AndroidCoordinatorsProvider provider, int id) {
        this.id = id;
        this.provider = provider;
    }

    // the id selects which coordinator is created from the provider
    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                return AndroidCoordinatorsProvider.createWordsCoordinator(this.provider);
            case 1:
                return AndroidCoordinatorsProvider.createCategoriesCoordinator(this.provider);
            case 2:
                return AndroidCoordinatorsProvider.createLanguagesCoordinator(this.provider);
            case 3:
                return AndroidCoordinatorsProvider.createStatisticsCoordinator(this.provider);
            // Ids other than 0 to 3, negatives included, all land here and produce a settings
            // coordinator instead of failing.
            default:
                return AndroidCoordinatorsProvider.createSettingsCoordinator(this.provider);
        }
    }
}
