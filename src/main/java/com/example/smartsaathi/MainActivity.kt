/*
 * Hosts one site in a Compose screen around a WebView and decides, for each link, whether it opens
 * in that WebView or in another app. routeUrl sends non-web links out, loads links on expectedHost
 * or its subdomains in place, and hands any other web link to resolveAndRoute, whose hidden
 * WebView follows redirects until finishRouting applies the same domain test to the final URL. The
 * mutable state fields are passed to the page and chrome clients, and Screen reads them to draw
 * progress and overlays. webView is set only once Screen's AndroidView is built, so routing must
 * not run before setContent has composed.
 */
package com.example.smartsaathi

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import kotlin.jvm.internal.Ref

/** The site the app shows. */
const val HOME_URL = "https://example.com/"
const val SUPPORT_EMAIL = "support@example.com"

class MainActivity : ComponentActivity() {
    val TAG = "MainActivity"
    var expectedHost = normalizeHost(HOME_URL, "")
    var homeDomainSynced = false
    lateinit var webView: WebView

    /** A test may set it before onResume. */
    var appUpdateManager: AppUpdateManager? = null
    private val updateAvailable = mutableStateOf(false)
    /**
     * Load percent from 0 to 100; below 100 Screen shows the linear bar, and the value also fills
     * the first-load spinner.
     */
    private val loadProgress = mutableStateOf(0)
    private val hasLoadError = mutableStateOf(false)
    private val isInitialLoad = mutableStateOf(true)
    private var fullscreenView: View? = null
    private var fullscreenCallback: WebChromeClient.CustomViewCallback? = null
    private val root get() = window.decorView as ViewGroup
    private val bars get() = WindowCompat.getInsetsController(window, window.decorView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { Screen() }
    }

    override fun onResume() {
        super.onResume()
        // A manager set before resume is kept; otherwise a real one is made once and stored, so
        // later resumes reuse it.
        val manager = appUpdateManager ?: AppUpdateManagerFactory.create(this).also { appUpdateManager = it }
        // The check runs on every resume, and any state other than UPDATE_AVAILABLE sets the flag
        // back to false and hides the prompt.
        manager.appUpdateInfo.addOnSuccessListener {
            updateAvailable.value = it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
        }
    }

    fun normalizeHost(url: String, fallback: String): String =
        Uri.parse(url).host?.lowercase()?.removePrefix("www.") ?: fallback

    /**
     * Matches the host itself or any subdomain, so m.example.com passes for example.com but
     * notexample.com fails because it lacks the dot; a null host is never own.
     */
    fun isOwnDomain(host: String?): Boolean {
        val lower = host?.lowercase() ?: return false
        return lower == expectedHost || lower.endsWith(".$expectedHost")
    }

    fun openInBrowser(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Log.d(TAG, "No app can open $url")
        }
    }

    /**
     * Non-web schemes always leave the app and own-domain web URLs load in place; any other web
     * URL is resolved first, because after its redirects it may land on the own domain and then
     * loads in place.
     */
    fun routeUrl(url: String) {
        when {
            !isWebUrl(url) -> openInBrowser(url)
            isOwnDomain(Uri.parse(url).host) -> webView.loadUrl(url)
            else -> resolveAndRoute(url)
        }
    }

    /** Follows url's redirects in a hidden WebView; finishRouting routes where it settles. */
    fun resolveAndRoute(url: String) {
        // Each call makes a fresh resolver with its own BooleanRef, so several can run at once and
        // each routes only once.
        val resolver = WebView(this)
        resolver.visibility = View.GONE
        resolver.settings.javaScriptEnabled = true
        resolver.webViewClient = MainActivityResolveWebViewClient(Ref.BooleanRef(), this, resolver, url, root)
        root.addView(resolver)
        resolver.loadUrl(url)
    }

    /**
     * A null view returns early and leaves any earlier view and callback in place; otherwise the
     * view covers the whole window and the system bars are hidden.
     */
    fun showWebViewFullscreen(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        fullscreenView = view ?: return
        fullscreenCallback = callback
        root.addView(view, MATCH_PARENT, MATCH_PARENT)
        bars.hide(WindowInsetsCompat.Type.systemBars())
    }

    fun hideWebViewFullscreen() {
        root.removeView(fullscreenView)
        fullscreenView = null
        bars.show(WindowInsetsCompat.Type.systemBars())
        fullscreenCallback?.onCustomViewHidden()
        fullscreenCallback = null
    }

    @Composable
    private fun Screen() {
        val cover = Modifier.fillMaxSize().background(Color.White)
        // Children declared later draw on top, so the update prompt covers the error screen, which
        // covers the buttons and the WebView.
        Box(Modifier.fillMaxSize()) {
            Column(Modifier.fillMaxSize()) {
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceEvenly) {
                    Button({ routeUrl(HOME_URL + "request") }, content = ComposableSingletonsMainActivity.requestButtonContent)
                    Button({ routeUrl(HOME_URL + "create-app") }, content = ComposableSingletonsMainActivity.createAppButtonContent)
                    Button({ routeUrl(HOME_URL + "movies-api") }, content = ComposableSingletonsMainActivity.moviesApiButtonContent)
                }
                if (loadProgress.value < 100) {
                    LinearProgressIndicator({ loadProgress.value / 100f }, Modifier.fillMaxWidth())
                }
                Box(Modifier.fillMaxSize()) {
                    AndroidView({
                        WebView(it).apply {
                            settings.javaScriptEnabled = true
                            settings.setSupportMultipleWindows(true)
                            settings.javaScriptCanOpenWindowsAutomatically = true
                            webViewClient = MainActivityWebViewClient(loadProgress, hasLoadError, this@MainActivity, isInitialLoad)
                            webChromeClient = MainActivityWebChromeClient(loadProgress, isInitialLoad, this@MainActivity)
                            webView = this
                            loadUrl(HOME_URL)
                        }
                    }, Modifier.fillMaxSize())
                    if (isInitialLoad.value) {
                        Box(cover, Alignment.Center) { CircularProgressIndicator({ loadProgress.value / 100f }) }
                    }
                }
            }
            if (hasLoadError.value) {
                Column(cover, Arrangement.Center, Alignment.CenterHorizontally) {
                    Text("The page could not be loaded.")
                    Button({ webView.reload() }, content = ComposableSingletonsMainActivity.retryNowButtonContent)
                    Button({ openInBrowser("mailto:$SUPPORT_EMAIL") }, content = ComposableSingletonsMainActivity.contactSupportButtonContent)
                }
            }
            if (updateAvailable.value) {
                Column(cover, Arrangement.Center, Alignment.CenterHorizontally) {
                    Text("A new version is out.")
                    Button({ openInBrowser("market://details?id=$packageName") }, content = ComposableSingletonsMainActivity.updateNowButtonContent)
                }
            }
        }
    }
}

/**
 * True only for http and https in any letter case; a URL with no scheme gives null, which matches
 * neither.
 */
private fun isWebUrl(url: String) = Uri.parse(url).scheme?.lowercase().let { it == "http" || it == "https" }

/** Routes the url the resolver settled on, once per finished ref, and removes the resolver. */
fun finishRouting(
    finished: Ref.BooleanRef,
    activity: MainActivity,
    resolver: WebView,
    startUrl: String,
    root: ViewGroup,
    url: String
) {
    // The ref is checked and set first, so a later onPageFinished from the same resolver, such as
    // after another redirect, does nothing.
    if (finished.element) return
    finished.element = true
    root.removeView(resolver)
    resolver.destroy()
    Log.d(activity.TAG, "Resolved $startUrl -> $url")
    // Same split as routeUrl but with no further resolving: own-domain web URLs load in webView,
    // and everything else, including other schemes, opens outside.
    if (isWebUrl(url) && activity.isOwnDomain(Uri.parse(url).host)) activity.webView.loadUrl(url) else activity.openInBrowser(url)
}
