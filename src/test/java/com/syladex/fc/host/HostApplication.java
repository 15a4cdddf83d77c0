package com.syladex.fc.host;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.syladex.fc.presentation.features.app.MainApplication;

import org.koin.core.context.GlobalContext;

/**
 * The app's MainApplication as Robolectric hosts it (robolectric.properties names it). Android installs the
 * content providers of the merged manifest (FirebaseInitProvider among them) before Application.onCreate;
 * Robolectric does not, so this does that first and then runs the app's own onCreate unchanged.
 * Each test is a new process on a device, but Robolectric keeps static state in one JVM: the previous
 * test's Koin context is stopped first.
 */
public class HostApplication extends MainApplication {

    @Override
    public void onCreate() {
        GlobalContext.INSTANCE.stopKoin();
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers) {
                ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
                provider.attachInfo(this, info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
