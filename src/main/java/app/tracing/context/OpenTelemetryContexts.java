/*
 * Picks a process-wide context manager once at class load, preferring an implementation loaded by
 * name and falling back to DefaultContextManager. It also exposes the current execution context
 * wrapped in a MultiTypeAdapter.
 */
package app.tracing.context;

import app.adapter.MultiTypeAdapter;

import app.billing.PlayStoreChecks;

import contexts.ExecutionContext;
import contexts.StorageHolder;
import contexts.ThreadStorage;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class OpenTelemetryContexts {
    public static final Logger LOGGER = Logger.getLogger(OpenTelemetryContexts.class.getName());
    public static final DefaultContextManager CONTEXT_MANAGER;

    static {
        DefaultContextManager contextManager;
        ClassLoader classLoader = DefaultContextManager.class.getClassLoader();
        try {
            // forName with initialize set to true runs the loaded class's static setup here. Only
            // ClassNotFoundException is caught, so any other failure escapes the static block and
            // fails class initialization.
            contextManager = (DefaultContextManager)PlayStoreChecks.createInstance(Class.forName("io.opentelemetry.opencensusshim.OpenTelemetryContextManager", true, classLoader), DefaultContextManager.class);
        }
        catch (ClassNotFoundException classNotFoundException) {
            LOGGER.log(Level.FINE, "Couldn't load full implementation for OpenTelemetry context manager, now loading original implementation.", classNotFoundException);
            contextManager = new DefaultContextManager();
        }
        CONTEXT_MANAGER = contextManager;
    }

    /**
     * A null stored value falls back to ExecutionContext.root, so the adapter gets the root
     * context when none is set.
     */
    public static MultiTypeAdapter currentContext() {
        CONTEXT_MANAGER.getClass();
        Logger logger = ExecutionContext.logger;
        ((ThreadStorage)StorageHolder.storage).getClass();
        ExecutionContext context = (ExecutionContext)ThreadStorage.current.get();
        if (context == null) {
            context = ExecutionContext.root;
        }
        return new MultiTypeAdapter(context == null ? ExecutionContext.root : context, 7);
    }
}
