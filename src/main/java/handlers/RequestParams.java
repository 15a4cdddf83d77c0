/*
 * Turns a failed Volley request made for a YandexDictionary into a FailureResult for the
 * translation listener. The body is decoded with the charset from the response headers and
 * searched with the owner's errorCodePattern. The number found, or the HTTP status when the
 * pattern does not match, selects the ErrorCode that has the same code.
 */
package handlers;

import app.network.YandexDictionary;
import app.util2.CodedError;
import app.util2.FailureResult;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.syladex.fc.domain.enums.ErrorCode;

import java.util.regex.Matcher;

import listeners.TranslationListener;

/**
 * Error side of a Yandex lookup request: the service's error code (read from the answer's body)
 * becomes the failure's ErrorCode; no answer at all means no connection.
 */
public final class RequestParams implements Response.ErrorListener {
    public final YandexDictionary owner;
    public final TranslationListener listener;
    public final int kind;

    public RequestParams(YandexDictionary owner, TranslationListener listener, int kind) {
        this.owner = owner;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // A missing networkResponse means no answer arrived, so the default is no connection.
        ErrorCode errorCode = ErrorCode.ERR_NO_INTERNET_CONNECTION;
        NetworkResponse response = volleyError.networkResponse;
        if (response != null) {
            // Once an answer exists, ERROR is kept when there is no body or when no ErrorCode has
            // the number.
            errorCode = ErrorCode.ERROR;
            if (response.data != null) {
                try {
                    String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    Matcher matcher = owner.errorCodePattern.matcher(text);
                    // Group 1 must hold digits; for example, a match on 403 picks the entry whose
                    // code is 403, and text that is not a number reaches the catch and gives
                    // ERROR.
                    int code = matcher.find() ? Integer.parseInt(matcher.group(1)) : response.statusCode;
                    for (ErrorCode item : ErrorCode.getEntries()) {
                        if (item.code == code) {
                            errorCode = item;
                            break;
                        }
                    }
                } catch (Exception ex) {
                    errorCode = ErrorCode.ERROR;
                }
            }
        }
        // The Volley message and error travel inside the CodedError.
        listener.onTranslation(new FailureResult(new CodedError(errorCode, volleyError.getMessage(), volleyError)));
    }
}
