/*
 * Coroutine body that reports a speech outcome for a TtsManager session, with the kind fixed at
 * construction choosing the action. Kind 0 tells every registered listener about a speak error,
 * and kind 1 tells each one that the request was skipped as empty. Any other kind stops the
 * session's speaker if one exists. create copies the session and kind into a fresh instance, and
 * invoke runs that copy straight through.
 */
package app.tts;

import utils.CoroutineUtils;

import java.util.Iterator;

import lang.Unit;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.functions.Function2;

import continuations.Continuation2;

import intrinsics.CoroutineSingletons;

import lambdas.SuspendLambda;

import text.Pattern2;

import events.ListenerEntry;

import app.tts.listener.TtsManagerListener;

public final class SpeechCoroutine extends SuspendLambda implements Function2 {

	public final int kind;
	public final TtsManager session;

	public SpeechCoroutine(TtsManager session, Continuation2 continuation, int kind) {
		super(2, continuation);
		this.kind = kind;
		this.session = session;
	}

	@Override
	public final Continuation2 create(Object value, Continuation2 continuation) {
        // Kinds 0 and 1 are kept as they are; any other value, such as 5, becomes 2, which still
        // takes the stop branch.
        switch (this.kind) {
            case 0: {
                continuation = new SpeechCoroutine(this.session, (Continuation2)continuation, 0);
                return continuation;
            }
            case 1: {
                continuation = new SpeechCoroutine(this.session, (Continuation2)continuation, 1);
                return continuation;
            }
        }
        continuation = new SpeechCoroutine(this.session, (Continuation2)continuation, 2);
        return continuation;
    }

	@Override
	public final Object invoke(Object value, Object continuationValue) {
        int kind = this.kind;
        CoroutineScope scope = (CoroutineScope)value;
        Continuation2 continuation = (Continuation2)continuationValue;
        SpeechCoroutine speechCoroutine;
        switch (kind) {
            case 0: {
                speechCoroutine = (SpeechCoroutine)this.create(scope, continuation);
                break;
            }
            case 1: {
                speechCoroutine = (SpeechCoroutine)this.create(scope, continuation);
                break;
            }
            default: {
                speechCoroutine = (SpeechCoroutine)this.create(scope, continuation);
                break;
            }
        }
        Unit unit = Unit.INSTANCE;
        // Runs the copy synchronously; every branch of invokeSuspend returns Unit without
        // suspending, so invoke returns Unit as well.
        speechCoroutine.invokeSuspend(unit);
        return unit;
    }

	@Override
	public final Object invokeSuspend(Object result) {
        int kind = this.kind;
        Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        TtsManager session = this.session;
        switch (kind) {
            case 0: {
                // Checks the resumed result before any listener is notified.
                CoroutineUtils.throwOnFailure(result);
                Iterator iterator = session.listeners.entries.iterator();
                while (iterator.hasNext()) {
                    TtsManagerListener listener = (TtsManagerListener)((ListenerEntry)iterator.next()).listener;
                    Pattern2 pattern2 = TtsManager.roundBracketsRegex;
                    // Each listener receives the session, a null second argument and the fixed
                    // code -1000.
                    listener.onSpeakError(session, null, -1000);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                CoroutineUtils.throwOnFailure(result);
                Iterator iterator = session.listeners.entries.iterator();
                while (iterator.hasNext()) {
                    ((TtsManagerListener)((ListenerEntry)iterator.next()).listener).onSpeakSkipped(session, "empty");
                }
                return Unit.INSTANCE;
            }
        }
        CoroutineUtils.throwOnFailure(result);
        Speaker speaker = session.speaker;
        // A session without a speaker is left untouched rather than failing.
        if (speaker != null) {
            speaker.textToSpeech.stop();
        }
        return Unit.INSTANCE;
    }
}
