package app.deepl;

import i3.u_2;

import k9.y_2;

import kotlinx.coroutines.CoroutineScope;

import app.util2.CodedError;
import app.util2.FailureResult;

import app.errors.ErrorCode;

import app.translation.TranslationListener;

import aa.c_2;

import p9.d_2;

import q9.a_2;

import r9.i_2;

/**
 * Id 0 reports an unsupported language; any other id reports that the API is not initialized. Both
 * report through the listener as a failure.
 */
public final class LanguageErrorContinuation extends i_2 implements c_2 {
    public final int id;
    public final TranslationListener listener;
    public final DeepLTranslator translator;

    public LanguageErrorContinuation(TranslationListener listener, DeepLTranslator translator, d_2 continuation, int id) {
        super(2, continuation);
        this.id = id;
        this.listener = listener;
        this.translator = translator;
    }

    @Override
    public final d_2 create(Object obj, d_2 continuation) {
        // obj is ignored. Any id other than 0 is stored as 1, so both outcomes are kept.
        switch (this.id) {
            case 0:
                return new LanguageErrorContinuation(this.listener, this.translator, continuation, 0);
            default:
                return new LanguageErrorContinuation(this.listener, this.translator, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each branch builds a fresh instance and runs its body at once. Nothing suspends, so unit
        // is always returned.
        switch (this.id) {
            case 0:
                {
                    LanguageErrorContinuation continuation = (LanguageErrorContinuation) create((CoroutineScope) obj, (d_2) obj2);
                    y_2 unit = y_2.a;
                    continuation.invokeSuspend(unit);
                    return unit;
                }
            default:
                {
                    LanguageErrorContinuation continuation = (LanguageErrorContinuation) create((CoroutineScope) obj, (d_2) obj2);
                    y_2 unit = y_2.a;
                    continuation.invokeSuspend(unit);
                    return unit;
                }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        y_2 unit = y_2.a;
        switch (this.id) {
            case 0:
                {
                    a_2 coroutineSingletons = a_2.COROUTINE_SUSPENDED;
                    u_2.P(result);
                    ErrorCode code = ErrorCode.ERR_LANG_NOT_SUPPORTED;
                    boolean initialized = DeepLTranslator.initialized;
                    // Only a failure is delivered here. Its code and message are fixed and carry
                    // no detail from the request.
                    this.listener.onTranslation(new FailureResult(new CodedError(code, "Cannot support languages", null)));
                    return unit;
                }
            default:
                {
                    a_2 coroutineSingletons = a_2.COROUTINE_SUSPENDED;
                    u_2.P(result);
                    ErrorCode code = ErrorCode.ERROR;
                    boolean initialized = DeepLTranslator.initialized;
                    // Sent whatever the initialized flag holds. That value is read but does not
                    // affect what is sent.
                    this.listener.onTranslation(new FailureResult(new CodedError(code, "API is not initialized", null)));
                    return unit;
                }
        }
    }
}
