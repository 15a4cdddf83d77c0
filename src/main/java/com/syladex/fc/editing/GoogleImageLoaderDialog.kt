/*
 * Opens a Google image search for one word in a WebView, lets the user tap an image, and hands the
 * chosen image URL or an error message back as a fragment result under RESULT_TAG before
 * dismissing. newInstance puts the word in arguments, onCreate reads it and picks the style,
 * onViewCreated binds views and configures the WebView, and onStart sizes the window and starts
 * the search if nothing is loaded yet. After each page finishes, an injected script catches the
 * first image click and calls the "Android" interface. That interface, main-frame load errors and
 * a blank word all end in finishWithSuccess or finishWithError.
 */
package com.syladex.fc.editing

import U2.AppUtils

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.fragment.app.DialogFragment

import com.syladex.fc.R
import com.syladex.fc.dialogfragments.utils.setBackHandling
import com.syladex.fc.helpers.ActivityHelper
import com.syladex.fc.mvp.base.BaseDialogFragment

class GoogleImageLoaderDialog : BaseDialogFragment() {

    /* -------------------- UI -------------------- */
    private lateinit var webView: WebView
    private lateinit var imageViewCloseButton: ImageView
    private lateinit var progressLoading: ProgressBar

    /**
     * Search word from the arguments; if it stays blank, loading() ends the dialog with an error
     * instead of opening a page.
     */
    private var searchString: String = ""

    /* -------------------- Result model -------------------- */

    class GoogleImageResult private constructor(
        val type: Type,
        val url: String?,
        val error: String?
    ) {
        /**
         * SUCCESS results carry a url and a null error; ERROR results carry an error and a null
         * url.
         */
        enum class Type { SUCCESS, ERROR }

        /**
         * The type is stored by enum name so that fromBundle can restore it with valueOf; a null
         * url or error is stored as null.
         */
        fun toBundle() = Bundle().apply {
            putString(KEY_TYPE, type.name)
            putString(KEY_URL, url)
            putString(KEY_ERROR, error)
        }

        companion object {
            private const val KEY_TYPE = "type"
            private const val KEY_URL = "url"
            private const val KEY_ERROR = "error"

            @JvmStatic
            fun success(url: String) =
                GoogleImageResult(Type.SUCCESS, url, null)

            @JvmStatic
            fun error(message: String) =
                GoogleImageResult(Type.ERROR, null, message)

            @JvmStatic
            fun fromBundle(bundle: Bundle): GoogleImageResult {
                // A missing type key falls back to "ERROR", so a bundle without a type reads as an
                // error result.
                val typeName = bundle.getString(KEY_TYPE, "ERROR")
                // An unknown name makes valueOf throw, and the catch maps it to ERROR, so a
                // malformed bundle never crashes the receiver.
                val type = try {
                    Type.valueOf(typeName!!)
                } catch (e: Exception) {
                    Type.ERROR
                }

                return GoogleImageResult(
                    type = type,
                    url = bundle.getString(KEY_URL),
                    error = bundle.getString(KEY_ERROR)
                )
            }
        }
    }

    /* -------------------- Companion -------------------- */

    companion object {
        const val TAG = "google_images"
        /**
         * Both success and error results go out under this one key; a listener on the parent
         * FragmentManager gets the bundle and can read it with GoogleImageResult.fromBundle.
         */
        const val RESULT_TAG = "google_image_result"

        private const val ARG_SEARCH = "arg_search"

        /**
         * The word travels in arguments so that it survives the fragment being recreated; onCreate
         * reads it back.
         */
        fun newInstance(search: String): GoogleImageLoaderDialog {
            return GoogleImageLoaderDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_SEARCH, search)
                }
            }
        }
    }

    /* -------------------- Lifecycle -------------------- */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key leaves the empty default, which loading() turns into an error result.
            searchString = it.getString(ARG_SEARCH, "")
        }
        // Portrait uses the full-screen style. Landscape uses a material dialog theme, and onStart
        // then limits its width to part of the screen.
        if (!ActivityHelper.isLandscape(context))
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogFragment)
        else
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog is built with the theme chosen by setStyle in onCreate.
        val dialog = Dialog(requireContext(), theme)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses go to setBackHandling, whose callback dismisses without posting any result.
        // isCancelable is false, so the dialog is never cancelled by the default path.
        dialog.setBackHandling { dismiss() }
        isCancelable = false
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dialog_google_search, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Page loading is halted, the page blanked and the chrome client detached before destroy,
        // so page work ends before the WebView is torn down.
        webView.stopLoading()
        webView.loadUrl("about:blank")
        webView.webChromeClient = null
        webView.destroy()
    }

    override fun onStart() {
        super.onStart()

        if (ActivityHelper.isLandscape(context)) {
            // For example, a percentSize of 0.8 on a 1000 px wide screen gives an 800 px wide
            // dialog at full height.
            val percentSize = AppUtils.getDimenValue(requireActivity(), R.dimen.fragmentPopupDialogSize).float
            val dialogWidth =
                (AppUtils.getScreenWidth(requireActivity()) * percentSize).toInt()

            dialog?.window?.setLayout(
                dialogWidth,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        } else {
            dialog?.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // The search loads when the dialog first starts with a new view. onViewCreated has already assigned
        // webView by then.
        if (webView.url == null) loading()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // assignControls must run first, because each later step uses the lateinit views it sets.
        assignControls(view)
        assignListeners()
        adjustControls()
        attachObservers()
    }

    /* -------------------- UI helpers -------------------- */

    @SuppressLint("SetJavaScriptEnabled")
    private fun adjustControls() {
        // JavaScript and DOM storage are needed for the results page and for the injected click
        // script; compatibility mode lets some http images load inside the https page.
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadsImagesAutomatically = true
            blockNetworkImage = false
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            userAgentString = getUserAgent()
            cacheMode = WebSettings.LOAD_DEFAULT
            mediaPlaybackRequiresUserGesture = false

            // Запрещаем создание дополнительных WebView-окон из JS.
            javaScriptCanOpenWindowsAutomatically = false
            setSupportMultipleWindows(false)
        }

        // Because onCreateWindow returns false, page requests for a new window create nothing and
        // the user stays in this one WebView.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                return false
            }
        }

        webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                // The spinner is hidden after every finished page, including redirects and later
                // navigations.
                progressLoading.visibility = View.GONE

                // The script installs one capturing click listener per document, and a window flag
                // stops repeated onPageFinished calls from adding it twice. The first click on or
                // inside an img that has a source cancels the page's own handling and sends
                // currentSrc, or else src, to Android.onImageSelected. Later clicks are swallowed.
                val js = """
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
                """.trimIndent()

                view.evaluateJavascript(js, null)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Only failures of the main frame end the dialog; failed subresources, such as a
                // single thumbnail, are ignored.
                if (request?.isForMainFrame == true && error != null) {
                    val errorMessage = _localizer.getString(R.string.dialog_no_internet)
                    finishWithError(errorMessage)
                }
            }

            /* ---------- URL-навигация внутри WebView ---------- */
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Returning true cancels the navigation, and returning false lets the WebView load
                // it. A blank URL is always cancelled.
                val url = request?.url?.toString().orEmpty()
                if (url.isBlank()) return true

                val host = request?.url?.host?.lowercase().orEmpty()
                val path = request?.url?.path?.lowercase().orEmpty()

                val isGoogleHost =
                    host == "google.com" ||
                            host.endsWith(".google.com") ||
                            host == "gstatic.com" ||
                            host.endsWith(".gstatic.com") ||
                            host == "googleusercontent.com" ||
                            host.endsWith(".googleusercontent.com") ||
                            host == "encrypted-tbn0.gstatic.com"

                // Links to sites other than Google are cancelled, so tapping a result source keeps
                // the user on the results page.
                if (!isGoogleHost) {
                    return true
                }

                // Google pages are allowed only when the path contains one of these segments,
                // matched as a substring. A /search path loads, while a /url redirect path is
                // cancelled.
                return !(
                        path.contains("/search") ||
                                path.contains("/imgres") ||
                                path.contains("/images") ||
                                path.contains("/sorry") ||
                                path.contains("/consent") ||
                                path.contains("/setprefs") ||
                                path.contains("/preferences")
                        )
            }
        }
    }

    private fun assignControls(view: View) {
        // The layout dialog_google_search must provide these three ids, or the lateinit fields get
        // null views.
        webView = view.findViewById(R.id.googleWebView)
        imageViewCloseButton = view.findViewById(R.id.imageview_close)
        progressLoading = view.findViewById(R.id.progressbar_loading)
    }

    private fun assignListeners() {
        // Closing dismisses without posting any result.
        imageViewCloseButton.setOnClickListener { dismiss() }

        // The object is exposed to page script as window.Android, the name the injected script
        // calls.
        webView.addJavascriptInterface(object {
            // The flag is volatile because interface calls arrive on a WebView thread, not the
            // main thread. It stops a second call from posting a second result, on top of the
            // script's own per-page flag.
            @Volatile
            private var imageSelectionHandled = false

            @JavascriptInterface
            fun onImageSelected(url: String) {
                if (imageSelectionHandled) {
                    return
                }

                imageSelectionHandled = true
                finishWithSuccess(url)
            }
        }, "Android")
    }

    private fun attachObservers() {}

    /* -------------------- Navigation / load -------------------- */

    private fun loading() {
        // Only a non-blank word starts a search; otherwise the dialog ends with the no-word error.
        if (AppUtils.isNotBlank(searchString))
            webView.loadUrl(getRequest())
        else {
            val errorMessage = _localizer.getString(R.string.dialog_edit_word_no_word_for_image_searching)
            finishWithError(errorMessage)
        }
    }

    private fun getProtocol(): String = "https://"
    /**
     * Uri.encode escapes the word, so "red apple" becomes q=red%20apple; tbm=isch asks for image
     * results.
     */
    private fun getRequest(): String =
        "${getProtocol()}www.google.com/search?tbm=isch&q=${Uri.encode(searchString)}"

    /**
     * The device WebView's default agent is used; if getting it throws, a fixed mobile Chrome
     * agent string is used instead.
     */
    private fun getUserAgent(): String = try {
        WebSettings.getDefaultUserAgent(requireActivity())!!
    } catch (_: Exception) {
        "Mozilla/5.0 (Linux; Android 14; Pixel 8 Pro) " +
                "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.0.0 Mobile Safari/537.36"
    }

    /* -------------------- Result -------------------- */

    private fun finishWithSuccess(url: String) {
        // runOnUiThread is needed because onImageSelected runs on a WebView thread, while
        // setFragmentResult and dismiss belong on the main thread.
        requireActivity().runOnUiThread {
            val result = GoogleImageResult.success(url)
            parentFragmentManager.setFragmentResult(
                RESULT_TAG,
                result.toBundle()
            )
            dismiss()
        }
    }

    private fun finishWithError(message: String) {
        // When called from loading() or a WebViewClient callback, this is already the main thread,
        // so runOnUiThread runs the block at once.
        requireActivity().runOnUiThread {
            val result = GoogleImageResult.error(message)
            parentFragmentManager.setFragmentResult(
                RESULT_TAG,
                result.toBundle()
            )
            dismiss()
        }
    }

}
