/*
 * Exposes many application factories through one Kotlin Function0 type, where the int id given at
 * construction decides which static factory or provider method runs on each invoke. Nothing is
 * cached here: every invoke runs the selected method again, so any single-instance behaviour
 * depends on that method. The targets range from coordinator, model, repository and source
 * providers through use cases and screen view models to billing entries and purchase serializers.
 */
package app.bootstrap.providers;

import com.syladex.fc.data.providers.coordinators.AndroidCoordinatorsProvider;
import com.syladex.fc.data.providers.models.CommonModelsProvider;
import com.syladex.fc.data.providers.repositories.CommonRepositoriesProvider;
import com.syladex.fc.data.providers.sources.AndroidSourcesProviders;
import com.syladex.fc.data.sources.SecuredDataStore;
import com.syladex.fc.domain.entities.purchases.CachedPurchaseEntity;
import com.syladex.fc.domain.providers.use_cases.CommonUseCasesProvider;
import com.syladex.fc.infrastructure.external_providers.AndroidFirebaseProvider;
import com.syladex.fc.infrastructure.preferences.WorkerObserverInfo;
import com.syladex.fc.presentation.bottom_sheets.themes.ThemesBottomSheet;
import com.syladex.fc.presentation.dialogfragments.image_gallery.ImageGalleryDialog;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.presentation.intro.view.IntroNewActivity;
import com.syladex.fc.services.age_restriction.AndroidAgeRestrictionService;
import com.syladex.fc.services.billing.GooglePlayBilling;
import com.syladex.fc.userstatistic.sqlite.UserStatisticFactory;

import kotlin.jvm.functions.Function0;

import io.ktor.util.date.GMTDate;

public final class ProviderSupplier implements Function0 {
    /**
     * Chosen once by the creator; the switch in invoke maps 0 to 28 to explicit methods.
     */
    public final int id;

    public ProviderSupplier(int id) {
        this.id = id;
    }

    // the id selects which value is supplied
    @Override
    public final Object invoke() {
        // The cases run consecutively from 0, and callers pick behaviour by number alone, so a new
        // supplier must take the next free number while existing numbers stay unchanged.
        switch (this.id) {
            case 0:
                return AndroidCoordinatorsProvider.create();
            // Ids 1 and 2 both come from GMTDate but from different methods, so they are not
            // interchangeable.
            case 1:
                return GMTDate.f();
            case 2:
                return GMTDate.e();
            case 3:
                return CommonModelsProvider.create();
            case 4:
                return CommonRepositoriesProvider.create();
            case 5:
                return SecuredDataStore.create();
            case 6:
                return CommonUseCasesProvider.provideLearningUseCase();
            case 7:
                return CommonUseCasesProvider.provideSettingsUseCase();
            case 8:
                return CommonUseCasesProvider.provideStatisticsUseCase();
            case 9:
                return AndroidFirebaseProvider.provideAnalytics();
            case 10:
                return AndroidFirebaseProvider.provideCrashlytics();
            case 11:
                return WorkerObserverInfo.create();
            case 12:
                return ThemesBottomSheet.provideViewModel();
            case 13:
                return ThemesBottomSheet.provideAdapter();
            case 14:
                return ImageGalleryDialog.provideViewModel();
            case 15:
                return MainApplication.provideModules();
            case 16:
                return MainApplication.provideDatabase();
            case 17:
                return IntroNewActivity.provideViewModel();
            case 18:
                return IntroNewActivity.provideLocalizer();
            case 19:
                return IntroNewActivity.provideSettings();
            case 20:
                return IntroNewActivity.provideAnalytics();
            case 21:
                return IntroNewActivity.provideBilling();
            case 22:
                return IntroNewActivity.provideNavigator();
            case 23:
                return AndroidAgeRestrictionService.create();
            case 24:
                return GooglePlayBilling.SkuProductId.provideEntries();
            case 25:
                return UserStatisticFactory.Companion.create();
            case 26:
                return AndroidSourcesProviders.create();
            case 27:
                return CachedPurchaseEntity.provideTypeSerializer();
            case 28:
                return CachedPurchaseEntity.provideStateSerializer();
            // Reached by 29, every larger id and any negative id, so an unexpected number quietly
            // yields the purchase SKU serializer rather than an error.
            default:
                return CachedPurchaseEntity.provideSkuSerializer();
        }
    }
}
