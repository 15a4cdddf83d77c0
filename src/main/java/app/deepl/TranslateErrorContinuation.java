/*
 * Coroutine body that turns a caught exception into a FailureResult through
 * DeepLTranslator.toError and delivers it without suspending. Ids 0 and 1 complete a RequestParams
 * target, and ids 2 and above notify a TranslationListener; ids 0 and 2 pass the error typed as
 * InterruptedException, 1 and 3 as a plain Exception. invoke copies the lambda through create and
 * runs invokeSuspend once on the copy, so each launch delivers one failure.
 */
package app.deepl;

import kotlin.ResultKt;

import kotlin.Unit;

import kotlinx.coroutines.CoroutineScope;

import app.util2.FailureResult;

import app.requests.RequestParams;

import listeners.TranslationListener;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class TranslateErrorContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int id;
    public final DeepLTranslator translator;
    /**
     * A RequestParams for ids 0 and 1 and a TranslationListener for other ids; the type is checked
     * only by the casts in create and invokeSuspend.
     */
    public final Object target;
    /**
     * Must be an InterruptedException when the id is 0 or 2, since those paths cast it.
     */
    public final Exception error;

    /**
     * Arity 2 in super matches the scope and completion taken by invoke.
     */
    public TranslateErrorContinuation(Object target, DeepLTranslator translator, Exception error, Continuation continuation, int id) {
        super(2, continuation);
        this.id = id;
        this.target = target;
        this.translator = translator;
        this.error = error;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Builds a fresh copy with the same target, error and id; value is ignored. A target or
        // error whose type does not fit the id throws ClassCastException here.
        switch (this.id) {
            case 0:
                return new TranslateErrorContinuation((RequestParams) this.target, this.translator, (InterruptedException) this.error, continuation, 0);
            case 1:
                return new TranslateErrorContinuation((RequestParams) this.target, this.translator, this.error, continuation, 1);
            case 2:
                return new TranslateErrorContinuation((TranslationListener) this.target, this.translator, (InterruptedException) this.error, continuation, 2);
            // Ids above 3 are stored as 3 in the copy, so they keep the listener path.
            default:
                return new TranslateErrorContinuation((TranslationListener) this.target, this.translator, this.error, continuation, 3);
        }
    }

    /**
     * All four branches are the same; a scope that is not a CoroutineScope or a completion that is
     * not a Continuation throws ClassCastException.
     */
    @Override
    public final Object invoke(Object scope, Object completion) {
        switch (this.id) {
            case 0:
                {
                    TranslateErrorContinuation continuation = (TranslateErrorContinuation) create((CoroutineScope) scope, (Continuation) completion);
                    Unit unit = Unit.INSTANCE;
                    continuation.invokeSuspend(unit);
                    return unit;
                }
            case 1:
                {
                    TranslateErrorContinuation continuation = (TranslateErrorContinuation) create((CoroutineScope) scope, (Continuation) completion);
                    Unit unit = Unit.INSTANCE;
                    continuation.invokeSuspend(unit);
                    return unit;
                }
            case 2:
                {
                    TranslateErrorContinuation continuation = (TranslateErrorContinuation) create((CoroutineScope) scope, (Continuation) completion);
                    Unit unit = Unit.INSTANCE;
                    continuation.invokeSuspend(unit);
                    return unit;
                }
            default:
                {
                    TranslateErrorContinuation continuation = (TranslateErrorContinuation) create((CoroutineScope) scope, (Continuation) completion);
                    Unit unit = Unit.INSTANCE;
                    continuation.invokeSuspend(unit);
                    return unit;
                }
        }
    }

    /**
     * throwOnFailure runs first, so a failed result propagates without completing the target; with
     * the Unit passed by invoke it never throws. No branch returns COROUTINE_SUSPENDED, so
     * delivery finishes in one step.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        switch (this.id) {
            case 0:
                {
                    CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(result);
                    ((RequestParams) this.target).complete(new FailureResult(DeepLTranslator.toError((InterruptedException) this.error)));
                    return unit;
                }
            case 1:
                {
                    CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                    // Unlike case 0, the error is passed without a cast, so any Exception type is
                    // accepted here.
                    ResultKt.throwOnFailure(result);
                    ((RequestParams) this.target).complete(new FailureResult(DeepLTranslator.toError(this.error)));
                    return unit;
                }
            case 2:
                {
                    CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                    // Same as case 0, but the failure goes to the listener's onTranslation instead
                    // of completing a request.
                    ResultKt.throwOnFailure(result);
                    ((TranslationListener) this.target).onTranslation(new FailureResult(DeepLTranslator.toError((InterruptedException) this.error)));
                    return unit;
                }
            default:
                {
                    CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(result);
                    ((TranslationListener) this.target).onTranslation(new FailureResult(DeepLTranslator.toError(this.error)));
                    return unit;
                }
        }
    }
}
