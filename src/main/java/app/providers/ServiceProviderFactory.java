/*
 * A zero-argument function with four untyped slots whose meaning depends on the index. Indexes 0
 * to 2 cast the slots to providers and call one provider factory each. Any other index treats the
 * slots as a foreground updater, a work id, notification info and a context. For those indexes it
 * moves the pending worker for that id into the foreground under the processor lock, starting the
 * foreground service. It then sends an ACTION_NOTIFY intent to SystemForegroundService with the
 * notification details.
 */
package app.providers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import androidx.work.impl.foreground.SystemForegroundService;

import com.syladex.fc.domain.providers.GeneralDomainProviders;
import com.syladex.fc.domain.providers.repositories.RepositoriesProvider;
import com.syladex.fc.domain.providers.services.CommonDomainServicesProvider;
import com.syladex.fc.domain.providers.states.StatesProvider;
import com.syladex.fc.infrastructure.providers.InfrastructureProvider;
import com.syladex.fc.infrastructure.providers.preferences.PreferencesProvider;

import app.core.ServiceLauncher;
import app.util.DataStoreDelegates;
import app.util2.Logger;

import common.ForegroundNotification;
import androidx.work.Logger;

import foreground.ForegroundUpdater;
import foreground.WakeLocks;

import kotlin.jvm.functions.Function0;

import intents.ForegroundIntents;

import java.util.UUID;

import model.WorkIdentity;
import model.WorkSpecification;

import processing.WorkProcessor;
import processing.WorkerHandle;

public final class ServiceProviderFactory implements Function0
{
	public final int index;
	public final Object preferences, services, infrastructure, states;

	/**
	 * Fixes index 1, which passes the four providers to the visibility-controls factory.
	 */
	public ServiceProviderFactory(CommonDomainServicesProvider services, InfrastructureProvider infrastructure, StatesProvider states, PreferencesProvider preferences)
	{
		this.index = 1;
		this.services = services;
		this.infrastructure = infrastructure;
		this.states = states;
		this.preferences = preferences;
	}

	/**
	 * Fixes index 2 and stores the logger in states and the states provider in preferences, which
	 * is the slot order case 2 casts them from.
	 */
	public ServiceProviderFactory(Logger2 logger2, StatesProvider statesProvider, InfrastructureProvider infrastructure, CommonDomainServicesProvider services)
	{
		this.index = 2;
		this.states = logger2;
		this.preferences = statesProvider;
		this.infrastructure = infrastructure;
		this.services = services;
	}

	/**
	 * Callers must pass objects whose types match the casts of the chosen index, or invoke throws
	 * ClassCastException.
	 */
	public ServiceProviderFactory(Object preferences, Object services, Object infrastructure, Object states, int index)
	{
		this.index = index;
		this.preferences = preferences;
		this.services = services;
		this.infrastructure = infrastructure;
		this.states = states;
	}

	@Override
	public final Object invoke()
	{
		switch (index)
		{
			case 0:
				return GeneralDomainProviders.createStatesProvider((PreferencesProvider) preferences, (RepositoriesProvider) services, (InfrastructureProvider) infrastructure, (Logger2) states);
			case 1:
				return CommonDomainServicesProvider.createVisibilityControlsProvider((CommonDomainServicesProvider) services, (InfrastructureProvider) infrastructure, (StatesProvider) states, (PreferencesProvider) preferences);
			case 2:
				return CommonDomainServicesProvider.createGoogleDriveService((Logger2) states, (StatesProvider) preferences, (InfrastructureProvider) infrastructure, (CommonDomainServicesProvider) services);
		}
		// From here on the slots are reused: preferences holds the updater, services the work
		// UUID, infrastructure the notification info and states the context.
		ForegroundUpdater localForegroundUpdater = (ForegroundUpdater) preferences;
		UUID id = (UUID) services;
		ForegroundNotification foregroundInfo = (ForegroundNotification) infrastructure;
		Context context = (Context) states;
		String uuidString = id.toString();
		WorkSpecification workSpec = localForegroundUpdater.workSpecs.getWorkSpec(uuidString);
		// A missing or finished work spec makes the call fail instead of moving the work to the
		// foreground.
		if ((workSpec == null) || workSpec.state.isFinished())
			throw new IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
		WorkProcessor foregroundProcessor = (WorkProcessor) localForegroundUpdater.processor;
		synchronized (foregroundProcessor.lock)
		{
			Logger.get().debug(WorkProcessor.TAG, "Moving WorkSpec (" + uuidString + ") to the foreground");
			// The handle leaves the pending map and goes into foregroundWorkers. If no pending
			// handle exists, no service is started here, but the notify intent below is still
			// sent.
			WorkerHandle workForegroundToken = (WorkerHandle) foregroundProcessor.pendingWorkers.remove(uuidString);
			if (workForegroundToken != null)
			{
				// One wake lock is shared: it is created and acquired only when none is held yet,
				// so later promotions reuse it.
				if (foregroundProcessor.foregroundLock == null)
				{
					PowerManager.WakeLock wakeLock = WakeLocks.newWakeLock(foregroundProcessor.appContext);
					foregroundProcessor.foregroundLock = wakeLock;
					wakeLock.acquire();
				}
				foregroundProcessor.foregroundWorkers.put(uuidString, workForegroundToken);
				Intent intent = ForegroundIntents.createStartIntent(foregroundProcessor.appContext, DataStoreDelegates.toWorkIdentity(workForegroundToken.workSpec), foregroundInfo);
				Context foregroundContext = foregroundProcessor.appContext;
				// API level 26 and above uses the foreground-service start, while older versions
				// use a plain startService.
				if (Build.VERSION.SDK_INT >= 26)
					ServiceLauncher.startForegroundService(foregroundContext, intent);
				else
					foregroundContext.startService(intent);
			}
		}
		// This part runs on every path that passed the state check, whether or not a pending
		// worker was found.
		WorkIdentity id2 = DataStoreDelegates.toWorkIdentity(workSpec);
		String tag = ForegroundIntents.TAG;
		Intent intent = new Intent(context, SystemForegroundService.class);
		intent.setAction("ACTION_NOTIFY");
		intent.putExtra("KEY_NOTIFICATION_ID", foregroundInfo.notificationId);
		intent.putExtra("KEY_FOREGROUND_SERVICE_TYPE", foregroundInfo.serviceType);
		intent.putExtra("KEY_NOTIFICATION", foregroundInfo.notification);
		intent.putExtra("KEY_WORKSPEC_ID", id2.workSpecId);
		intent.putExtra("KEY_GENERATION", id2.generation);
		context.startService(intent);
		// The foreground branch has no value to return; its effects are the map changes and the
		// started services.
		return null;
	}
}
