package com.syladex.fc.editing.auxiliary

import U2.b_2
import app.util2.Logger as c_2
import app.util2.Logger as h_2
import kotlinx.coroutines.CoroutineScope as K_2
import android.content.Context
import android.util.Base64
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.google.common.collect.Lists
import java.net.URLEncoder
import java.util.regex.Pattern

/**
 * Sends an image search for a text to Google through a process-wide Volley queue. From the
 * returned HTML it decodes the inline base64 JPEG thumbnails and collects image links. The results
 * are delivered through a Listener, and the same instance lists are reused on every call.
 */
class GoogleImageProvider(
        private val _context: Context,
        private val _coroutineScope: K_2,
        private val _log: c_2
) {
    private var _requestString: String? = null
    private val _images: MutableList<ByteArray> = ArrayList()
    private val _imageLinks: MutableList<String> = ArrayList()
    /**
     * Must stay declared above _detectionOptions, because that initializer reads it and properties
     * initialize in declaration order.
     */
    private val _userAgentType: UserAgentType = UserAgentType.MOBILE

    private enum class UserAgentType {
        DESKTOP,
        MOBILE
    }

    private enum class PlaceType {
        HEADER
    }

    /**
     * Holds one header entry for each agent type. Because _userAgentType is MOBILE, there are
     * exactly two keys, so the !! lookups in getHeaders always find a value.
     */
    private val _detectionOptions = LinkedHashMap<UserAgentType, MutableMap<PlaceType, MutableList<String>>>().apply {
        clear()
        put(UserAgentType.DESKTOP, mutableMapOf())
        put(_userAgentType, mutableMapOf())
        this[UserAgentType.DESKTOP]?.apply {
            put(PlaceType.HEADER, Lists.k(
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.169 Safari/537.36"))
        }
        this[_userAgentType]?.apply {
            put(PlaceType.HEADER, Lists.k(
                    "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36"))
        }
    }

    /**
     * Ordered from most specific to most general. For example, markup that holds `<img
     * data-src="a"` is read with the first pattern, and the bare data-src pattern is used only
     * when neither earlier one matches.
     */
    private val _listOfPatterns =  listOf(Pattern.compile("<img data-src=\"(.*?)\""),
            Pattern.compile("<img data-ilite=\".*?\" data-src=\"(.*?)\""),
            Pattern.compile("data-src=\"(.*?)\"")
    )


    private val _requestQueue: RequestQueue = sharedQueue(_context)

    companion object {
        @Volatile
        private var _sharedQueue: RequestQueue? = null

        // Double-checked locking on the @Volatile field creates the queue once per process. It
        // uses the application context, so the queue never holds on to the caller's context.
        private fun sharedQueue(context: Context): RequestQueue =
                _sharedQueue ?: synchronized(this) {
                    _sharedQueue ?: Volley.newRequestQueue(context.applicationContext).also { _sharedQueue = it }
                }
    }


    interface Listener {
        fun onResult(images: List<ByteArray>, links: List<String>)
        fun onError(message: String, exception: Exception)
    }

    private val protocol: String
        get() = if (android.os.Build.VERSION.SDK_INT >= 28) "https://" else "http://"

    private fun getRequest(searchString: String): String {
        // URLEncoder turns spaces into "+", so "red cat" becomes q=red+cat. The tbm=isch parameter
        // asks for image results.
        return protocol + String.format("www.google.com/search?q=%s&source=lnms&tbm=isch", URLEncoder.encode(searchString, "UTF-8"))
    }

    /**
     * A null response gives onResult with two empty lists. Because listener.onResult runs inside
     * the try, an exception thrown by the listener is reported through onError after onResult has
     * already been called.
     */
    private fun parseResult(resultString: String?, listener: Listener) {
        _images.clear()
        _imageLinks.clear()
        try {
            resultString?.let { result ->
                val pattern = Pattern.compile("data:image[\\S]*jpeg;base64,([A-Za-z0-9\\=\\+\\/\\\\]*)")
                val matcher = pattern.matcher(resultString)

                while (matcher.find()) {
                    try {
                        // A match that fails to decode is skipped, so the image count can be lower
                        // than the match count.
                        val ba = Base64.decode(matcher.group(1), Base64.DEFAULT)
                        _images.add(ba)
                    } catch (e: Exception) {
                    }
                }

                // Links are taken only from the first pattern that matches anything
                val pattern_ = _listOfPatterns.firstOrNull { pat -> pat.matcher(resultString).find() }
                pattern_?.let{ pat ->
                    val matcher = pat.matcher(resultString)
                    while (matcher.find()) {
                        try {
                            matcher.group(1)?.let {
                                _imageLinks.add(it)
                            }
                        } catch (e: Exception) {
                        }
                    }
                }

            }
            // Passes the instance's own lists, not copies. The next request or parse clears them,
            // so a listener that keeps the results must copy them.
            listener.onResult(_images, _imageLinks)
        } catch(e: Exception){
            transferError("GoogleImageRequest::parseResult", e, listener)
        } finally {
            b_2.a.w0()
        }
    }

    private fun transferError(errorText: String, ex: Exception, listener: Listener) {
        val outOfMemoryText = ex.localizedMessage ?: ex.message
        h_2.error("$errorText error = $outOfMemoryText", ex)
        listener.onError(errorText, ex)
    }

    fun request(searchString: String, listener: Listener) {
        _requestString = getRequest(searchString)
        try {
            _images.clear()
            _imageLinks.clear()

            val stringRequest = object : com.android.volley.toolbox.StringRequest(0, _requestString,
                    Response.Listener<String> { response ->
                        parseResult(response, listener)
                    },
                    Response.ErrorListener {
                        // Wraps only the Volley error's message, so the original error type is not
                        // passed on.
                        transferError ("That didn't work!", Exception(it.message), listener)
                    }
            ) {
                override fun getBodyContentType(): String {
                    return "application/x-www-form-urlencoded; charset=UTF-8"
                }

                // Sends the first user-agent string stored for _userAgentType. With MOBILE, that
                // is the Android WebView string.
                override fun getHeaders(): MutableMap<String, String> {
                    val params = HashMap<String, String>()
                    val agentOption = _detectionOptions[_userAgentType]!!
                    val headerOption = agentOption[PlaceType.HEADER]!!
                    val userAgentOption = headerOption[0]
                    params["User-agent"] = userAgentOption
                    return params
                }
            }

            // Volley's policy allows 2 retries after the first try. With multiplier 1.0, each
            // retry's timeout adds 100% of the previous one: 5000 ms, then 10000 ms, then 20000
            // ms.
            stringRequest.setRetryPolicy(
                    com.android.volley.DefaultRetryPolicy(
                            5000,
                            2,
                            1.0f
                    )
            )

            // Add the request to the RequestQueue.
            _requestQueue.add(stringRequest)
        } catch (e: Exception){
            transferError("GoogleImageRequester::request", e, listener)
        }
    }
}
