/*
 * Decides where main WebView navigations go and tracks load state for the activity. onPageStarted
 * resets progress and clears hasLoadError, and a main-frame error sets that flag again and ends
 * the initial-load phase. Main-frame navigations split three ways: non-http(s) schemes go to
 * openInBrowser, hosts accepted by isOwnDomain stay in the WebView, and other web urls go to
 * resolveAndRoute. The first finished page updates activity.expectedHost once, guarded by
 * homeDomainSynced.
 */
package com.example.smartsaathi

import android.graphics.Bitmap
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

class MainActivityWebViewClient(
    private val progress: MutableState<Int>,
    private val hasLoadError: MutableState<Boolean>,
    private val activity: MainActivity,
    private val isInitialLoad: MutableState<Boolean>
) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Starting at 10 rather than 0 shows some progress at once; MainActivityWebChromeClient
        // then overwrites it with real values.
        progress.value = 10
        hasLoadError.value = false
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        if (request != null && request.isForMainFrame) {
            Log.d(activity.TAG, "Main page load error: ${error?.description}")
            hasLoadError.value = true
            isInitialLoad.value = false
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        // Subresource requests (images/scripts/iframe src) proceed normally.
        if (request != null && !request.isForMainFrame) return false

        // A null request or url falls through to false, so the WebView loads normally.
        val url = request?.url?.toString() ?: return false
        val scheme = request.url?.scheme?.lowercase()
        Log.d(activity.TAG, "shouldOverrideUrlLoading: url=$url scheme=$scheme")

        // Example: mailto:x has scheme mailto and goes to the browser, with true cancelling the
        // WebView load; an https url on an own host returns false and loads here.
        when {
            // Non-web URIs (tel:, mailto:, sms:, market:, intent://, etc.) are handed to the browser.
            scheme != "http" && scheme != "https" -> {
                activity.openInBrowser(url)
                return true
            }
            // Same-origin navigations stay inside our WebView.
            activity.isOwnDomain(request.url?.host) -> return false
            // Off-domain http(s) is resolved and routed by the activity.
            else -> {
                activity.resolveAndRoute(url)
                return true
            }
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // First finished load only: adopt the loaded url's host as expectedHost.
        if (!activity.homeDomainSynced) {
            // The flag is set before the host is computed, so a null or blank result still ends
            // syncing, and later pages never change expectedHost here.
            activity.homeDomainSynced = true
            val settledHost = url?.let { activity.normalizeHost(it, activity.expectedHost) }
            if (!settledHost.isNullOrBlank() && settledHost != activity.expectedHost) {
                Log.d(
                    activity.TAG,
                    "expectedHost sync (first load): ${activity.expectedHost} -> $settledHost (from $url)"
                )
                activity.expectedHost = settledHost
            }
        }
    }
}
