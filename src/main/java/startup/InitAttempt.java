package startup;

import app.network.YandexDictionary;
import app.util2.Result;
import app.util2.Success;

import com.syladex.fc.presentation.interfaces.OnResultListener;

import listeners.InitListener;

/**
 * One initialization of a YandexDictionary with a key. A Success marks the dictionary initialized
 * and keeps the key for its requests; the listener is told once, whatever the outcome.
 */
public final class InitAttempt implements OnResultListener<Result> {
    public final int kind;
    public final YandexDictionary owner;
    public final String key;
    public final InitListener listener;
    public boolean delivered;

    public InitAttempt(int kind, YandexDictionary owner, String key, InitListener listener, boolean delivered) {
        this.kind = kind;
        this.owner = owner;
        this.key = key;
        this.listener = listener;
        this.delivered = delivered;
    }

    public void deliver(Result result) {
        if (delivered) {
            return;
        }
        delivered = true;
        if (result instanceof Success) {
            owner.apiKey = key;
            owner.initialized = true;
        }
        if (listener != null) {
            listener.onInitialization(result);
        }
    }

    @Override
    public void onResult(Result result) {
        deliver(result);
    }
}
