/*
 * Loads a Google Images search page in a WebView and reports pictures back through ICallback, with
 * all WebView work posted to the main looper through mainHandler. request shows the page over an
 * Activity's content, injects a capture-phase click listener, and reports the single image URL the
 * user taps through the "Android" JavaScript bridge. request1 waits EXTRACTION_DELAY_MS after each
 * page load, runs a script that lists every img source, filters the list, and reports decoded
 * data-URL bytes plus remote links. Each request1 run gets a generation number; page, error,
 * timeout and extraction callbacks act only while isRequestActive holds for it, and
 * finishWithResult or finishWithError set isCompleted and clear callback, so later calls for that
 * generation return early.
 */
package com.syladex.fc.editing.auxiliary

import app.util2.Logger
import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import org.json.JSONArray
import org.json.JSONObject

import java.util.Locale

/**
 * Holds at most one WebView and one pending callback at a time; starting either request first
 * destroys the previous WebView, so a newer request replaces an older one.
 */
class GoogleImageRequester(private val context: Context) {

    private companion object {
        /**
         * Counted from when request1 posts its timeout, before loadUrl, so it covers page loading,
         * the extraction delay and the script run together.
         */
        private const val REQUEST_TIMEOUT_MS = 12_000L
        /**
         * Each onPageFinished of the active request schedules its own extraction after this delay;
         * if the page finishes twice, the first extraction to complete ends the generation and the
         * other returns early.
         */
        private const val EXTRACTION_DELAY_MS = 2_000L

        /**
         * Minimum width and height in pixels for a candidate, checked against reported sizes and
         * against decoded bitmap bounds; for example 64x40 is rejected because 40 < 60.
         */
        private const val MIN_IMAGE_SIDE_PX = 60
    }

    /**
     * Both methods are invoked on the main thread; onError receives a method label such as
     * "GoogleImageRequester::request" rather than a user-facing text.
     */
    interface ICallback {
        fun onResult(images: List<ByteArray>, links: List<String>)
        fun onError(message: String, ex: Exception)
    }

    /**
     * Shared result lists; they are refilled per request and handed to callbacks only as toList()
     * copies, so later clearing does not change what a callback received.
     */
    private val images = mutableListOf<ByteArray>()
    private val imageLinks = mutableListOf<String>()
    private val mainHandler = Handler(Looper.getMainLooper())

    private var callback: ICallback? = null
    private var webView: WebView? = null
    private var timeoutRunnable: Runnable? = null
    /**
     * Counter of request1 runs; only request1 advances it, so generation 0 means no request1 run
     * has started.
     */
    private var requestGeneration = 0
    /**
     * Generation whose callbacks may still act; a newer request1 overwrites it, which makes every
     * callback of the older run inactive.
     */
    private var activeRequestGeneration = 0
    /**
     * Set once a generation has delivered a result or error; reset only when request1 starts a new
     * generation.
     */
    private var isCompleted = false

    private val protocol: String
        get() = "https://"

    /**
     * Uri.encode escapes the query, e.g. "red fox" becomes "red%20fox", so spaces and symbols
     * cannot break the URL.
     */
    private fun buildRequest(searchString: String): String =
        protocol + "www.google.com/search?tbm=isch&q=" + Uri.encode(searchString)

    /**
     * Interactive mode: the page stays visible until the user taps an image, and there is no
     * timeout and no generation tracking on this path.
     */
    fun request(searchString: String, callback: ICallback) {
        // The lists are cleared on the caller's thread at once, while the WebView setup runs later
        // on the main thread.
        images.clear()
        imageLinks.clear()

        mainHandler.post {
            try {
                // Removes any earlier WebView before this.callback is replaced, so only one page
                // can deliver a selection.
                destroyWebView()
                this.callback = callback

                webView = WebView(context).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.loadsImagesAutomatically = true
                    settings.blockNetworkImage = false
                    settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                    settings.userAgentString = getUserAgent()

                    // Returning false from onCreateWindow refuses any popup window the page asks
                    // for, keeping navigation inside this WebView.
                    webChromeClient = object : WebChromeClient() {
                        override fun onCreateWindow(
                            view: WebView?,
                            isDialog: Boolean,
                            isUserGesture: Boolean,
                            resultMsg: android.os.Message?
                        ): Boolean {
                            return false
                        }
                    }

                    webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView, url: String) {
                            super.onPageFinished(view, url)

                            // The window flag stops a second listener from being installed when
                            // onPageFinished fires again for the same document; a new document
                            // gets a fresh window and is set up again. The listener is registered
                            // in the capture phase (true), so it sees a click before the page's
                            // own handlers. closest('img') matches only a click on an img or on
                            // something inside it, and once one image is taken, every later click
                            // is swallowed.
                            view.evaluateJavascript(
                                """
                                (function() {
                                    if (window.__syladexImageClickHandlerInstalled) {
                                        return;
                                    }

                                    window.__syladexImageClickHandlerInstalled = true;
                                    window.__syladexImageClickHandled = false;

                                    function handleImageEvent(e) {
                                        if (window.__syladexImageClickHandled) {
                                            e.preventDefault();
                                            e.stopPropagation();
                                            if (e.stopImmediatePropagation) {
                                                e.stopImmediatePropagation();
                                            }
                                            return false;
                                        }

                                        var img = e.target && e.target.closest ? e.target.closest('img') : null;
                                        if (!img) {
                                            return;
                                        }

                                        var src = img.currentSrc || img.src || img.getAttribute('src');
                                        if (!src) {
                                            return;
                                        }

                                        window.__syladexImageClickHandled = true;

                                        e.preventDefault();
                                        e.stopPropagation();
                                        if (e.stopImmediatePropagation) {
                                            e.stopImmediatePropagation();
                                        }

                                        Android.onImageSelected(src);
                                        return false;
                                    }

                                    document.addEventListener('click', handleImageEvent, true);
                                })();
                                """.trimIndent(),
                                null
                            )
                        }

                        override fun shouldOverrideUrlLoading(
                            view: WebView?,
                            request: WebResourceRequest?
                        ): Boolean {
                            val url = request?.url?.toString().orEmpty()
                            if (url.isBlank()) return true

                            val host = request?.url?.host?.lowercase(Locale.ROOT).orEmpty()
                            val path = request?.url?.path?.lowercase(Locale.ROOT).orEmpty()

                            val isGoogleHost =
                                host == "google.com" ||
                                        host.endsWith(".google.com") ||
                                        host == "gstatic.com" ||
                                        host.endsWith(".gstatic.com") ||
                                        host == "googleusercontent.com" ||
                                        host.endsWith(".googleusercontent.com") ||
                                        host == "encrypted-tbn0.gstatic.com"

                            if (!isGoogleHost) {
                                return true
                            }

                            // A Google host whose path starts with none of these prefixes is
                            // blocked as well, e.g. a link to /maps.
                            val isAllowedGooglePath =
                                path.startsWith("/search") ||
                                        path.startsWith("/imgres") ||
                                        path.startsWith("/images") ||
                                        path.startsWith("/sorry") ||
                                        path.startsWith("/consent") ||
                                        path.startsWith("/setprefs") ||
                                        path.startsWith("/preferences")

                            return !isAllowedGooglePath
                        }
                    }

                    // Exposes this object to page scripts as window.Android; the name must match
                    // the Android.onImageSelected call in the injected script.
                    addJavascriptInterface(
                        object {
                            // JavaScript bridge methods are called off the main thread, so the
                            // flag is volatile and the real work is posted to mainHandler.
                            @Volatile
                            private var imageSelectionHandled = false

                            @JavascriptInterface
                            fun onImageSelected(url: String) {
                                // Later selections are ignored even if the page-side flag is reset
                                // by a reload, so at most one selection is reported per WebView.
                                if (imageSelectionHandled) {
                                    return
                                }
                                imageSelectionHandled = true
                                Logger.getInstance().error("Selected image = $url")
                                mainHandler.post {
                                    // The reported links list is replaced by exactly the tapped
                                    // URL; images is passed as it stands.
                                    imageLinks.clear()
                                    imageLinks.add(url)

                                    // The callback is taken and cleared before the call, so a
                                    // later failure path finds nothing to report to.
                                    val cb = this@GoogleImageRequester.callback
                                    this@GoogleImageRequester.callback = null
                                    cb?.onResult(images.toList(), imageLinks.toList())
                                    destroyWebView()
                                }
                            }
                        },
                        "Android"
                    )
                }

                // The WebView is shown only when the context is an Activity; otherwise it is not
                // added to any view, and it is destroyed with the rest of the state.
                if (context is Activity) {
                    context.addContentView(
                        webView,
                        android.widget.FrameLayout.LayoutParams(
                            android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                            android.widget.FrameLayout.LayoutParams.MATCH_PARENT
                        )
                    )
                }

                webView?.loadUrl(buildRequest(searchString))
            } catch (e: Exception) {
                // A failure during setup reports through the same take-and-clear pattern and tears
                // the WebView down first.
                val cb = this@GoogleImageRequester.callback
                this@GoogleImageRequester.callback = null
                destroyWebView()
                cb?.onError("GoogleImageRequester::request", e)
            }
        }
    }

    /**
     * Automatic mode: no user interaction; the result comes from scraping the page, an error, or
     * the REQUEST_TIMEOUT_MS timeout, whichever ends the generation first.
     */
    fun request1(searchString: String, callback: ICallback) {
        images.clear()
        imageLinks.clear()

        mainHandler.post {
            try {
                destroyWebView()

                this.callback = callback

                // Example: the first run gets generation 1 and the next run gets 2; once 2 is
                // active, any pending callback carrying 1 fails isRequestActive and does nothing.
                val generation = requestGeneration + 1
                requestGeneration = generation
                activeRequestGeneration = generation
                isCompleted = false

                webView = WebView(context).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.loadsImagesAutomatically = true
                    settings.blockNetworkImage = false
                    settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                    settings.userAgentString = getUserAgent()
                    settings.cacheMode = android.webkit.WebSettings.LOAD_DEFAULT
                    settings.mediaPlaybackRequiresUserGesture = false
                    // Popups and extra windows are disabled here through settings, rather than
                    // through onCreateWindow as in request.
                    settings.javaScriptCanOpenWindowsAutomatically = false
                    settings.setSupportMultipleWindows(false)

                    webChromeClient = object : WebChromeClient() {}

                    webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView, url: String) {
                            super.onPageFinished(view, url)

                            // onPageFinished can fire after the request has already finished or
                            // been replaced, so it checks the generation before scheduling
                            // extraction.
                            if (!isRequestActive(generation)) {
                                return
                            }

                            // Извлекаем картинки с задержкой после загрузки страницы.
                            mainHandler.postDelayed({
                                // Checked again because the run may have timed out, failed or been
                                // replaced during the delay.
                                if (!isRequestActive(generation)) {
                                    return@postDelayed
                                }

                                extractImagesFromWebView(view, generation)
                            }, EXTRACTION_DELAY_MS)
                        }

                        override fun onReceivedError(
                            view: WebView?,
                            request: WebResourceRequest?,
                            error: WebResourceError?
                        ) {
                            super.onReceivedError(view, request, error)

                            // Only a failure of the main document ends the request; failed
                            // subresources such as single images are ignored.
                            if (request?.isForMainFrame == true && isRequestActive(generation)) {
                                val message = error?.description?.toString() ?: "Page loading error"
                                finishWithError(
                                    generation = generation,
                                    methodName = "GoogleImageRequester::request",
                                    ex = Exception(message)
                                )
                            }
                        }

                        override fun onReceivedHttpError(
                            view: WebView?,
                            request: WebResourceRequest?,
                            errorResponse: android.webkit.WebResourceResponse?
                        ) {
                            super.onReceivedHttpError(view, request, errorResponse)

                            // onReceivedHttpError reports error status codes; -1 stands in the
                            // message when no response object was given.
                            if (request?.isForMainFrame == true && isRequestActive(generation)) {
                                finishWithError(
                                    generation = generation,
                                    methodName = "GoogleImageRequester::request",
                                    ex = Exception("HTTP ${errorResponse?.statusCode ?: -1}")
                                )
                            }
                        }

                        // Unlike request, every navigation, including redirects to other hosts,
                        // loads inside the WebView.
                        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                            return false
                        }
                    }
                }

                // Kept in a field so clearTimeout can cancel it once the request finishes.
                timeoutRunnable = Runnable {
                    if (isRequestActive(generation)) {
                        finishWithError(
                            generation = generation,
                            methodName = "GoogleImageRequester::request",
                            ex = Exception("Timed out while loading Google Images")
                        )
                    }
                }
                mainHandler.postDelayed(timeoutRunnable!!, REQUEST_TIMEOUT_MS)

                webView?.loadUrl(buildRequest(searchString))
            } catch (e: Exception) {
                // The local generation lives inside the try block, so the catch uses
                // activeRequestGeneration instead.
                finishWithError(
                    generation = activeRequestGeneration,
                    methodName = "GoogleImageRequester::request",
                    ex = e
                )
            }
        }
    }

    /**
     * Uses the system WebView's default user agent, and the fixed string only if that call throws.
     */
    private fun getUserAgent(): String {
        return try {
            android.webkit.WebSettings.getDefaultUserAgent(context)
        } catch (_: Exception) {
            "Mozilla/5.0 (Linux; Android 14; Pixel 8 Pro) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.0.0 Mobile Safari/537.36"
        }
    }

    private fun extractImagesFromWebView(webView: WebView, generation: Int) {
        // The script gives each distinct source string its own item, with the owning image's
        // natural and displayed sizes; one img can yield several items, e.g. currentSrc plus a
        // data-src. Sources already seen are skipped, so every src appears once, in document
        // order.
        val js = """
            (() => {
                const items = [];
                const seen = new Set();

                const addItem = (img, src) => {
                    if (!src || seen.has(src)) {
                        return;
                    }

                    seen.add(src);

                    items.push({
                        index: items.length,
                        src: src,
                        alt: img.alt || "",
                        width: img.naturalWidth || 0,
                        height: img.naturalHeight || 0,
                        clientWidth: img.clientWidth || 0,
                        clientHeight: img.clientHeight || 0,
                        complete: !!img.complete
                    });
                };

                Array.from(document.images).forEach((img) => {
                    const candidates = [
                        img.currentSrc,
                        img.src,
                        img.getAttribute('src'),
                        img.getAttribute('data-src'),
                        img.getAttribute('data-iurl'),
                        img.getAttribute('data-thumb'),
                        img.getAttribute('data-deferred'),
                        img.getAttribute('data-lazy-src')
                    ].filter(Boolean);

                    candidates.forEach((src) => addItem(img, src));
                });

                return JSON.stringify(items);
            })();
        """.trimIndent()

        // The result arrives on the main thread as a JSON-encoded value, and the generation is
        // checked again because the run may have ended while the script ran.
        webView.evaluateJavascript(js) { rawJson ->
            if (!isRequestActive(generation)) return@evaluateJavascript

            try {
                val normalizedJson = normalizeEvaluateJavascriptResult(rawJson)
                val jsonArray = JSONArray(normalizedJson)

                val bytesResult = mutableListOf<ByteArray>()
                val linksResult = mutableListOf<String>()
                // LinkedHashSet.add returns false for a repeat, which drops duplicate sources
                // while keeping their order.
                val seenLinks = linkedSetOf<String>()

                for (i in 0 until jsonArray.length()) {
                    val item = jsonArray.getJSONObject(i)

                    if (!isUsableImageCandidate(item)) {
                        continue
                    }

                    val source = item.optString("src")

                    if (!seenLinks.add(source)) {
                        continue
                    }

                    when {
                        // Data URLs are decoded and must also pass a bounds check; remote links
                        // are kept without being fetched.
                        source.startsWith("data:image/") -> {
                            // An undecodable data URL is skipped instead of failing the whole
                            // extraction.
                            val decoded = decodeDataImage(source) ?: continue
                            if (isDecodedImageUsable(decoded)) {
                                bytesResult.add(decoded)
                            }
                        }

                        else -> {
                            linksResult.add(source)
                        }
                    }
                }

                // The shared lists are replaced and then passed on as copies, so later clears
                // cannot change what the callback holds.
                images.clear()
                images.addAll(bytesResult)

                imageLinks.clear()
                imageLinks.addAll(linksResult)

                finishWithResult(
                    generation = generation,
                    images = images.toList(),
                    links = imageLinks.toList()
                )
            } catch (e: Exception) {
                finishWithError(
                    generation = generation,
                    methodName = "GoogleImageRequester::extractImagesFromWebView",
                    ex = e
                )
            } finally {
                if (isRequestActive(generation)) {
                    destroyWebView()
                }
            }
        }
    }

    /**
     * Removing the runnable from the handler stops a pending timeout from firing after the request
     * has already finished.
     */
    private fun clearTimeout() {
        timeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        timeoutRunnable = null
    }

    //region fun normalizeEvaluateJavascriptResult(rawJson: String): String
    private fun normalizeEvaluateJavascriptResult(rawJson: String): String {
        if (rawJson.isBlank() || rawJson == "null") {
            return "[]"
        }

        val wrappedArray = JSONArray("[$rawJson]")
        return wrappedArray.getString(0)
    }
    //endregion

    //region fun isUsableImageCandidate(obj: JSONObject): Boolean
    private fun isUsableImageCandidate(obj: JSONObject): Boolean {
        val src = obj.optString("src")
        val alt = obj.optString("alt")

        // The larger of natural and displayed size counts. Example: an image not yet loaded
        // reports 0x0 natural but 120x90 on screen, so it is treated as 120x90 and passes.
        val width = maxOf(obj.optInt("width", 0), obj.optInt("clientWidth", 0))
        val height = maxOf(obj.optInt("height", 0), obj.optInt("clientHeight", 0))

        val normalizedAlt = alt.trim().lowercase(Locale.ROOT)

        if (src.isBlank()) {
            return false
        }

        // Thumbnails from the encrypted-tbn0 host skip the size check, so they pass even when they
        // report 0x0.
        if (!isCapturedGoogleThumbnail(src) && (width < MIN_IMAGE_SIDE_PX || height < MIN_IMAGE_SIDE_PX)) {
            return false
        }

        // GIF в data-URL отбрасываем.
        if (src.startsWith("data:image/gif")) {
            return false
        }

        // Only http, https and data:image sources pass; other schemes such as blob: are dropped.
        if (!src.startsWith("http://") && !src.startsWith("https://") && !src.startsWith("data:image/")) {
            return false
        }

        // Пользователь должен выбирать только результат Google, а не интерфейс Google.
        if (isGoogleUiImage(src, alt)) {
            return false
        }

        // data-картинку с пустым alt отбрасываем.
        return normalizedAlt.isNotBlank() || !src.startsWith("data:image/")
    }
    //endregion

    //region fun isCapturedGoogleThumbnail(link: String): Boolean
    private fun isCapturedGoogleThumbnail(link: String): Boolean {
        val normalizedLink = link.lowercase(Locale.ROOT)
        return normalizedLink.startsWith("https://encrypted-tbn0.gstatic.com/") ||
                normalizedLink.startsWith("http://encrypted-tbn0.gstatic.com/")
    }
    //endregion

    //region fun isDecodedImageUsable(bytes: ByteArray): Boolean
    private fun isDecodedImageUsable(bytes: ByteArray): Boolean {
        return try {
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }

            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)

            options.outWidth >= MIN_IMAGE_SIDE_PX &&
                    options.outHeight >= MIN_IMAGE_SIDE_PX
        } catch (_: Exception) {
            false
        }
    }
    //endregion

    //region fun isGoogleUiImage(link: String, alt: String): Boolean
    private fun isGoogleUiImage(link: String, alt: String): Boolean {
        val normalizedLink = link.lowercase(Locale.ROOT)
        val normalizedAlt = alt.lowercase(Locale.ROOT)

        if (isCapturedGoogleThumbnail(link)) {
            return false
        }

        // Иконки/шрифты Google.
        if (normalizedLink.contains("fonts.gstatic.com")) {
            return true
        }

        // Картинки googleusercontent без alt или с alt "google".
        if (normalizedLink.contains("googleusercontent") && (normalizedAlt.isBlank() || normalizedAlt == "google")) {
            return true
        }

        // Типичные служебные элементы Google.
        if (normalizedAlt == "google") {
            return true
        }

        return false
    }
    //endregion

    private fun decodeDataImage(link: String): ByteArray? {
        // Takes everything after the first comma as base64 without checking the media type or the
        // ";base64" marker. For "data:image/png;base64,AAAA" the part decoded is "AAAA". Any
        // decoding failure yields null.
        return try {
            val commaIndex = link.indexOf(',')
            // A result of -1 means there is no comma, and 0 means the string starts with one; both
            // are rejected.
            if (commaIndex <= 0) {
                return null
            }

            val base64 = link.substring(commaIndex + 1)
            if (base64.isBlank()) {
                return null
            }

            Base64.decode(base64, Base64.NO_WRAP)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Generation 0 is never active, so nothing counts as active until request1 has assigned a
     * generation.
     */
    private fun isRequestActive(generation: Int): Boolean {
        return generation != 0 &&
                generation == activeRequestGeneration &&
                !isCompleted
    }

    /**
     * State is torn down before the callback is called, so the callback sees no pending timeout
     * and no WebView, and an exception it throws cannot leave the request half finished.
     */
    private fun finishWithResult(
        generation: Int,
        images: List<ByteArray>,
        links: List<String>
    ) {
        if (!isRequestActive(generation)) {
            return
        }

        isCompleted = true

        val cb = callback
        callback = null

        clearTimeout()
        destroyWebView()

        cb?.onResult(images, links)
    }

    /**
     * Unlike finishWithResult, a generation of 0 passes the first check, so a setup failure can
     * still report; a mismatched nonzero generation or a completed run returns early.
     */
    private fun finishWithError(
        generation: Int,
        methodName: String,
        ex: Exception
    ) {
        if (generation != 0 && generation != activeRequestGeneration) {
            return
        }

        if (isCompleted) {
            return
        }

        isCompleted = true

        val cb = callback
        callback = null

        // The log entry is written before teardown, and the callback comes last.
        Logger.getInstance().error("$methodName error = ${ex.localizedMessage ?: ex.message}", ex)

        clearTimeout()
        destroyWebView()

        cb?.onError(methodName, ex)
    }

    /**
     * Stops the load and points the WebView at about:blank before it is detached and destroyed;
     * exceptions during teardown are swallowed so the field is still cleared.
     */
    private fun destroyWebView() {
        webView?.apply {
            try {
                stopLoading()
                loadUrl("about:blank")
                webChromeClient = null

                (parent as? ViewGroup)?.removeView(this)
                destroy()
            } catch (_: Exception) {
            }

            // The timeout is cleared only when a WebView existed; webView is nulled in every case.
            clearTimeout()
        }

        webView = null
    }
}
