package com.example.smartsaathi

import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlin.jvm.internal.Ref

/**
 * Follows http(s) redirects inside the resolver WebView and calls finishRouting with the url it
 * settles on. Several callbacks can reach finishRouting for one load, and each receives the same
 * finished ref.
 */
class MainActivityResolveWebViewClient(
    private val finished: Ref.BooleanRef,
    private val activity: MainActivity,
    private val resolver: WebView,
    private val startUrl: String,
    private val root: ViewGroup
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(v: WebView?, request: WebResourceRequest?): Boolean {
        // http(s) navigations keep being followed inside the resolver.
        val url = request?.url ?: return false
        // Lowercased so "HTTP" is also followed.
        val scheme = url.scheme?.lowercase()
        if (scheme != "http" && scheme != "https") {
            // Non-web scheme: the resolver can't follow it — finish with it and stop.
            finishRouting(finished, activity, resolver, startUrl, root, url.toString())
            return true
        }
        return false
    }

    override fun onPageFinished(v: WebView?, url: String?) {
        // about:blank is skipped because it is not a real destination.
        if (url != null && url != "about:blank") {
            finishRouting(finished, activity, resolver, startUrl, root, url)
        }
    }

    override fun onReceivedError(
        v: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        // A main-frame load failed: finish with the resolver's current url, or the start url.
        if (request != null && request.isForMainFrame) {
            // v.url can be null before anything commits. startUrl is the fallback, so routing
            // always receives a url.
            val url = v?.url ?: startUrl
            finishRouting(finished, activity, resolver, startUrl, root, url)
        }
    }
}
