/*
 * Coroutine body that reports a translation failure to a TranslationListener without ever
 * suspending. The id picks the failure: 0 sends ERR_LANG_NOT_SUPPORTED with the message about
 * unsupported languages, and any other id sends the general ERROR code saying the API is not
 * initialized. invoke makes a fresh copy through create and runs invokeSuspend on it once, so each
 * invoke notifies the stored listener once.
 */
package app.deepl;

import kotlin.ResultKt;

import kotlin.Unit;

import kotlinx.coroutines.CoroutineScope;

import app.util2.CodedError;
import app.util2.FailureResult;

import com.syladex.fc.domain.enums.ErrorCode;

import listeners.TranslationListener;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class LanguageErrorContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int id;
    public final TranslationListener listener;
    public final DeepLTranslator translator;

    /**
     * Arity 2 matches the scope and completion arguments taken by invoke.
     */
    public LanguageErrorContinuation(TranslationListener listener, DeepLTranslator translator, Continuation continuation, int id) {
        super(2, continuation);
        this.id = id;
        this.listener = listener;
        this.translator = translator;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // value is ignored. Any id other than 0 is stored as 1, so both outcomes are kept.
        switch (this.id) {
            case 0:
                return new LanguageErrorContinuation(this.listener, this.translator, continuation, 0);
            default:
                return new LanguageErrorContinuation(this.listener, this.translator, continuation, 1);
        }
    }

    /**
     * Both branches are the same; scope must be a CoroutineScope and completion a Continuation, or
     * the casts throw ClassCastException before the listener is reached.
     */
    @Override
    public final Object invoke(Object scope, Object completion) {
        switch (this.id) {
            case 0:
                {
                    LanguageErrorContinuation continuation = (LanguageErrorContinuation) create((CoroutineScope) scope, (Continuation) completion);
                    Unit unit = Unit.INSTANCE;
                    continuation.invokeSuspend(unit);
                    return unit;
                }
            default:
                {
                    LanguageErrorContinuation continuation = (LanguageErrorContinuation) create((CoroutineScope) scope, (Continuation) completion);
                    Unit unit = Unit.INSTANCE;
                    continuation.invokeSuspend(unit);
                    return unit;
                }
        }
    }

    /**
     * throwOnFailure rethrows a failed result before any listener call; invoke passes Unit, so on
     * that path the listener is always reached. COROUTINE_SUSPENDED is never returned, so the body
     * finishes in one step.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        switch (this.id) {
            case 0:
                {
                    CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(result);
                    ErrorCode code = ErrorCode.ERR_LANG_NOT_SUPPORTED;
                    boolean initialized = DeepLTranslator.Companion.getSessionValid();
                    // The FailureResult carries the code and message with no cause attached.
                    this.listener.onTranslation(new FailureResult(new CodedError(code, "Cannot support languages", null)));
                    return unit;
                }
            default:
                {
                    CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(result);
                    ErrorCode code = ErrorCode.ERROR;
                    boolean initialized = DeepLTranslator.Companion.getSessionValid();
                    this.listener.onTranslation(new FailureResult(new CodedError(code, "API is not initialized", null)));
                    return unit;
                }
        }
    }
}
