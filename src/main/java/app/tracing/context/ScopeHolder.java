/*
 * Creates one shared ContextScope at class load, after touching ExecutionContext.logger so that
 * ExecutionContext initializes first.
 */
package app.tracing.context;

import contexts.ExecutionContext;

import java.util.logging.Logger;

import scopes.ContextScope;

public abstract class ScopeHolder {
    public static final ContextScope INSTANCE;
    static {
        Logger logger = ExecutionContext.logger;
        INSTANCE = new ContextScope();
    }
}
