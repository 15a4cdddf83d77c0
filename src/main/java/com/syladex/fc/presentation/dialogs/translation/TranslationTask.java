/*
 * Runs one of three unrelated jobs, chosen by kind, on four untyped object fields. Kind 0 applies
 * a Multitran dialog result to word controls. Kind 1 cancels a work item in every given scheduler
 * and then schedules work again with the given configuration and database. Any other kind looks up
 * a transport backend for an event and reports the outcome to a callback. Each branch casts the
 * fields to the types it expects, so the constructor arguments must match the kind.
 */
package com.syladex.fc.presentation.dialogs.translation;

import androidx.work.impl.WorkDatabase;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.syladex.fc.presentation.controls.WordControl;

import scheduling.TaskScheduler;
import scheduling.WorkScheduler;

import java.util.List;
import java.util.logging.Logger;

import workconfig.WorkConfiguration;
import workspec.WorkIdentifier;

/* Runs one of several tasks, chosen by kind. */
public final class TranslationTask implements java.lang.Runnable {
    public final int kind;
    public final java.lang.Object subject;
    public final java.lang.Object callback;
    public final java.lang.Object context;
    public final java.lang.Object payload;

    /**
     * Fixes kind 0 and stores the arguments in the order the kind 0 branch reads them back.
     */
    public TranslationTask(WordControl wordControl, TranslationDialogResult translationDialogResult, WordControl otherWordControl, MultitranTranslation multitranTranslation) {
        this.kind = 0;
        this.subject = wordControl;
        this.callback = translationDialogResult;
        this.context = otherWordControl;
        this.payload = multitranTranslation;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MultitranTranslation$showMultiTranDialog$dialog$2.applyTranslationResult((WordControl) this.subject, (TranslationDialogResult) this.callback, (WordControl) this.context, (MultitranTranslation) this.payload);
                return;
            case 1:
                {
                    // For kind 1 the second constructor must get the scheduler list as subject,
                    // the work identifier as context, the configuration as callback and the
                    // database as payload.
                    List<TaskScheduler> schedulers = (List<TaskScheduler>) this.subject;
                    WorkIdentifier workId = (WorkIdentifier) this.context;
                    WorkConfiguration configuration = (WorkConfiguration) this.callback;
                    WorkDatabase database = (WorkDatabase) this.payload;
                    // Cancellation runs in each scheduler before WorkScheduler.schedule is called,
                    // so the identifier has been cancelled everywhere when scheduling starts.
                    for (TaskScheduler scheduler : schedulers) {
                        scheduler.cancel(workId.workSpecId);
                    }
                    WorkScheduler.schedule(configuration, database, schedulers);
                    return;
                }
            default:
                {
                    // For the default kind, subject is the DefaultScheduler, context the
                    // TransportContext, callback the TransportScheduleCallback and payload the
                    // EventInternal.
                    DefaultScheduler defaultScheduler = (DefaultScheduler) this.subject;
                    TransportContext transportContext = (TransportContext) this.context;
                    TransportScheduleCallback scheduleCallback = (TransportScheduleCallback) this.callback;
                    EventInternal event = (EventInternal) this.payload;
                    Logger logger = DefaultScheduler.f;
                    try {
                        TransportBackend backend = defaultScheduler.c.get(transportContext.b());
                        // A null lookup result logs the warning and hands scheduleCallback an
                        // IllegalArgumentException built from the same message, without throwing.
                        if (backend == null) {
                            String message = "Transport backend '" + transportContext.b() + "' is not registered";
                            logger.warning(message);
                            scheduleCallback.b(new IllegalArgumentException(message));
                        } else {
                            EventInternal decoratedEvent = backend.b(event);
                            defaultScheduler.e.d(new com.google.firebase.crashlytics.internal.concurrency.a_2(defaultScheduler, transportContext, decoratedEvent, 9));
                            // scheduleCallback receives null only after the work has been handed
                            // on through defaultScheduler.e without an exception.
                            scheduleCallback.b(null);
                        }
                    } catch (Exception exception) {
                        logger.warning("Error scheduling event " + exception.getMessage());
                        scheduleCallback.b(exception);
                    }
                    return;
                }
        }
    }

    /**
     * The parameter order here (subject, context, callback, payload) differs from the field
     * declaration order, so callers must pass context before callback.
     */
    public TranslationTask(java.lang.Object subject, java.lang.Object context, java.lang.Object callback, java.lang.Object payload, int kind) {
        this.kind = kind;
        this.subject = subject;
        this.context = context;
        this.callback = callback;
        this.payload = payload;
    }
}
