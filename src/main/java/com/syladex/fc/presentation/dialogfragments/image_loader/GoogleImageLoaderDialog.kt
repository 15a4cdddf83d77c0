/*
 * Shows a full-screen dialog that hosts a WebView running Google image searches, and reports back
 * the image the user taps. onViewCreated binds the views, wires the listeners and the JavaScript
 * bridge, and configures the WebView. It then subscribes to the view model's searchText and
 * closeSignal before calling viewModel.onCreate. Each emitted search string is loaded as a search
 * URL. After each page finishes, an injected script catches taps on images and hands the source to
 * the "Android" bridge, which forwards the first one to viewModel.onSuccess. Main-frame load
 * failures and empty searches go to viewModel.onError instead, and close signals dismiss the
 * dialog.
 */
package com.syladex.fc.presentation.dialogfragments.image_loader

import android.app.Dialog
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
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.fragment.app.FragmentManager

import com.syladex.fc.R
import com.syladex.fc.app.base.BaseEdgeToEdgeDialogFragment
import com.syladex.fc.presentation.controls.edits.SearchEditText
import com.syladex.fc.presentation.dialogfragments.utils.setBackHandling
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.listeners.EditTextListener

import app.util2.isNotEmptyCharSequence
import app.util2.isNotEmptyString

class GoogleImageLoaderDialog : BaseEdgeToEdgeDialogFragment() {

    companion object {
        /**
         * Fragment tag passed to show, so the dialog can be looked up in the FragmentManager under
         * this name.
         */
        const val TAG: String = "google_images"

        fun show (fragmentManager: FragmentManager) {
            GoogleImageLoaderDialog().show(fragmentManager, TAG)
        }
    }

    private val mainApplication: MainApplication
        get() {
            // requireActivity throws when the fragment is detached, and the cast throws if the
            // application is not a MainApplication.
            return (this.requireActivity().application) as MainApplication
        }

    /**
     * Lazy, so the provider is first read from onViewCreated, once the fragment is attached and
     * requireActivity can succeed.
     */
    private val viewModelDelegate: Lazy<GoogleImageLoaderViewMode> = kotlin.lazy {
        (mainApplication.dependencies.presentation.viewModelsProvider.googleImageLoaderViewMode)
    }

    private val viewModel: GoogleImageLoaderViewMode get() {
        return viewModelDelegate.value
    }

    /**
     * These lateinit views are set in assignControls; touching any of them before onViewCreated
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var webView: WebView
    private lateinit var imageViewCloseButton: ImageView
    private lateinit var searchEditText: SearchEditText
    private lateinit var changeDirectionButton: ImageButton
    private lateinit var progressLoading: ProgressBar

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), theme);
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout is drawn.
        dialog.window?.let { it.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0)) }
        dialog.setBackHandling { dismiss() }
        // Turns off the framework's cancel on outside touch, leaving the back handler above and
        // the close button as the ways out.
        isCancelable = false
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the DialogFragment adds the returned view to the dialog
        // itself.
        val view: View = inflater.inflate(R.layout.dialog_google_search, container, false)
        return view
    }

    private fun assignControls(view: View) {
        webView = view.findViewById(R.id.googleWebView)
        imageViewCloseButton = view.findViewById(R.id.imageview_close)
        searchEditText = view.findViewById(R.id.search_edit_text)
        changeDirectionButton = view.findViewById(R.id.imageview_change_direction)
        progressLoading = view.findViewById(R.id.progressbar_loading)
    }

    private fun assignListeners() {
        // This only asks the view model; the dialog is dismissed when closeSignal is observed in
        // attachObservers.
        imageViewCloseButton.setOnClickListener { viewModel.onCloseButtonPressed() }

        searchEditText.setListener(object: EditTextListener {
            override fun onDonePressed(text: CharSequence?) {
                // Text that fails isNotEmptyCharSequence is ignored and no new search starts.
                if (text != null && text.isNotEmptyCharSequence()) {
                    // The view model drops text that fails hasText, so a non-empty but blank entry
                    // may still start nothing.
                    viewModel.onChangeSearchingString(text.toString())
                }
            }
        })

        changeDirectionButton.setOnClickListener { viewModel.onChangeDirectionPressed() }

        // Bridge called from the injected page script; only the first selected image is reported.
        webView.addJavascriptInterface(object {
            // WebView calls JavascriptInterface methods on its own background thread, so @Volatile
            // makes the flag's update visible across threads. The flag is never reset, so this
            // view reports at most one image.
            @Volatile private var _imageSelectionHandled = false

            @JavascriptInterface
            fun onImageSelected(imageUrl: String) {
                if (_imageSelectionHandled) {
                    return
                }

                _imageSelectionHandled = true
                // The view model stores the result and fires closeSignal, so a tap ends the
                // dialog.
                onSuccess(imageUrl)
            }
        }, "Android")
    }

    private val protocol: String get() = "https://"

    private fun getRequest (search: String): String {
        return protocol + "www.google.com/search?tbm=isch&q=" + Uri.encode(search)
    }

    private fun getUserAgent(): String {
        // getDefaultUserAgent can throw, for example when the WebView provider cannot load, so a
        // fixed user-agent string is used in that case.
        return try {
            WebSettings.getDefaultUserAgent(requireActivity())
        } catch (_: Exception) {
            "Mozilla/5.0 (Linux; Android 14; Pixel 8 Pro) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Chrome/122.0.0.0 Mobile Safari/537.36"
        }
    }

    private fun adjustControls() {
        // The WebView state is not saved, so a recreated view starts with a null url; onStart
        // relies on this.
        webView.isSaveEnabled = false
        webView.settings.apply {
            // JavaScript must be on both for the results page and for the click script injected in
            // onPageFinished.
            javaScriptEnabled = true
            domStorageEnabled = true
            loadsImagesAutomatically = true
            blockNetworkImage = false
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            userAgentString = this@GoogleImageLoaderDialog.getUserAgent()
            cacheMode = WebSettings.LOAD_DEFAULT
            mediaPlaybackRequiresUserGesture = false
            // Together with onCreateWindow returning false, pop-up and new-window requests are
            // refused, and navigation stays in this single view.
            javaScriptCanOpenWindowsAutomatically = false
            setSupportMultipleWindows(false)
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean = false
        }

        webView.webViewClient = object: WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // onPageFinished runs for every page load, so the script is injected each time. A
                // window flag keeps one listener per document. The listener is registered in the
                // capture phase, so it sees taps before the page's own handlers and can stop them.
                super.onPageFinished(view, url)
                // Nothing in this class makes the progress bar visible again after the first
                // finished page.
                progressLoading.visibility = View.GONE
                // Installs a one-time click handler that passes the tapped image's source to the bridge.
                view.evaluateJavascript(
                    """
                    (function() {
                        if (window.__acmeImageClickHandlerInstalled) {
                            return;
                        }

                        window.__acmeImageClickHandlerInstalled = true;
                        window.__acmeImageClickHandled = false;

                        function handleImageEvent(e) {
                            if (window.__acmeImageClickHandled) {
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

                            window.__acmeImageClickHandled = true;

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

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Failures of sub-resources such as thumbnails are ignored; any main-frame failure
                // is reported as the no-internet message, which also closes the dialog.
                if (request?.isForMainFrame == true && error != null) {
                    onError(_localizer.getString(R.string.dialog_no_internet))
                }
            }

            // Only Google search pages stay inside the WebView; every other navigation is blocked.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Returning true cancels the navigation, and nothing opens it elsewhere, so a null
                // or blank URL is simply dropped.
                val uri = request?.url?.toString() ?: return true
                if (uri.isBlank()) {
                    return true
                }

                val parsed = request.url
                // Hosts and paths are lowercased for case-insensitive matching; a missing host
                // becomes "" and fails every check below.
                val host = parsed.host?.lowercase().orEmpty()
                val path = parsed.path?.lowercase().orEmpty()

                // The suffix checks require a leading dot: "images.google.com" passes, while
                // "notgoogle.com" does not.
                val allowedDomain =
                    host == "google.com" || host.endsWith(".google.com") ||
                            host == "gstatic.com" || host.endsWith(".gstatic.com") ||
                            host == "googleusercontent.com" || host.endsWith(".googleusercontent.com") ||
                            host == "encrypted-tbn0.gstatic.com"

                if (!allowedDomain) {
                    return true
                }

                val allowedPaths =
                    path.startsWith("/search") ||
                            path.startsWith("/imgres") ||
                            path.startsWith("/images") ||
                            path.startsWith("/sorry") ||
                            path.startsWith("/consent") ||
                            path.startsWith("/setprefs") ||
                            path.startsWith("/preferences")

                return !allowedPaths
            }
        }
    }

    private fun attachObservers() {
        // The view model fires closeSignal on the close button, on success and on error, so every
        // one of those ends in dismiss here.
        subscribe(
            viewState = viewModel.closeSignal,
            onUpdate = { it.runIfActed { dismiss() } }
        )

        subscribe(
            viewState = viewModel.searchText,
            onUpdate = { it.runIfActed { data -> onSearch(data) } }
        )
    }

    private fun onSearch(search: String) {
        // The view model turns a null search string into "", so that case lands in the error
        // branch and closes the dialog.
        if (search.isNotEmptyString()) {
            webView.loadUrl(getRequest(search))
            // Writing the string back keeps the field in step when the search changed through the
            // direction button rather than typing.
            searchEditText.setText(search)
        } else {
            onError(_localizer.getString(R.string.dialog_edit_word_no_word_for_image_searching))
        }
    }

    private fun onError(message: String) {
        viewModel.onError(message)
    }

    private fun onSuccess(imageUrl: String) {
        viewModel.onSuccess(imageUrl)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: the lateinit views must be assigned before listeners and settings touch
        // them, and the observers exist before the view model is initialised.
        assignControls(view)
        assignListeners()
        adjustControls()
        attachObservers()
        viewModel.onCreate()
    }

    override fun onStart() {
        // This runs after onViewCreated, so webView is already assigned when its url is checked.
        super.onStart()
        // Only a new WebView loads the search, so returning to the dialog keeps the user's place.
        if (webView.url == null) viewModel.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.onDestroy()
        // Pending loads are stopped and the page is replaced with a blank one before destroy, so
        // no page script keeps running. destroy comes last because the WebView cannot be used
        // afterwards.
        webView.stopLoading()
        webView.loadUrl("about:blank")
        webView.webChromeClient = null
        webView.destroy()
    }
}
