/*
 * Exercises MainActivity under Robolectric by calling its WebView's page and chrome clients
 * directly with hand-made requests, then checking what the main WebView last loaded and which
 * activity was started. request builds a main-frame GET unless told otherwise, since main-frame
 * and subresource loads are handled differently. started pops the next started intent, so each
 * call sees a newer one and null means nothing else left the app.
 */
package com.example.smartsaathi

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val webView get() = rule.activity.webView
    private val client get() = shadowOf(webView).webViewClient

    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf<String, String>()
    }

    private fun loaded() = shadowOf(webView).lastLoadedUrl
    private fun started() = shadowOf(rule.activity).nextStartedActivity?.dataString

    @Test
    fun startsOnHomeAndAdoptsFirstSettledHost() {
        assertEquals(HOME_URL, loaded())
        client.onPageFinished(webView, "https://www.Example.org/")
        client.onPageFinished(webView, "https://other.net/")
        assertEquals("example.org", rule.activity.expectedHost)
    }

    @Test
    fun mainFrameErrorShowsErrorScreen() {
        val error = object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "down"
        }
        // A failed subresource, here an image, does not show the error screen; only a main-frame
        // failure does.
        client.onReceivedError(webView, request(HOME_URL + "a.png", false), error)
        rule.onNodeWithText("Retry Now").assertDoesNotExist()
        client.onReceivedError(webView, request(HOME_URL), error)
        rule.onNodeWithText("Retry Now").performClick()
        assertEquals(1, shadowOf(webView).reloadInvocations)
        rule.onNodeWithText("Contact Support").performClick()
        assertEquals("mailto:$SUPPORT_EMAIL", started())
    }

    @Test
    fun nonWebLinksLeaveAndOwnDomainStays() {
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:123")))
        assertEquals("tel:123", started())
        // Own subdomains stay in the WebView whatever their case, and off-domain subresources are
        // not intercepted.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://m.EXAMPLE.com/a")))
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://cdn.net/a.js", false)))
        assertNull(started())
    }

    private fun resolve(url: String, settled: String) {
        assertTrue(client.shouldOverrideUrlLoading(webView, request(url)))
        val root = rule.activity.window.decorView as ViewGroup
        // resolveAndRoute adds the resolver to the decor view last, so it is the last child.
        val resolver = root.getChildAt(root.childCount - 1) as WebView
        assertEquals(url, shadowOf(resolver).lastLoadedUrl)
        shadowOf(resolver).webViewClient.onPageFinished(resolver, settled)
        // This second finish stands for a later redirect; finishRouting ignores it, so only
        // settled is routed.
        shadowOf(resolver).webViewClient.onPageFinished(resolver, "https://again.org/")
        assertTrue(shadowOf(resolver).wasDestroyCalled() && resolver.parent == null)
    }

    @Test
    fun offDomainLinksAreResolvedAndRoutedOnce() {
        resolve("https://short.link/a", HOME_URL + "page")
        // The resolver settled on the own domain, so the page loads in place and nothing is
        // launched.
        assertEquals(HOME_URL + "page", loaded())
        assertNull(started())
        resolve("https://short.link/b", "https://elsewhere.org/")
        assertEquals("https://elsewhere.org/", started())
    }

    @Test
    fun newWindowIsRouted() {
        val transport = webView.WebViewTransport()
        // The message carries a WebViewTransport, and the chrome client puts its new window's
        // WebView in it.
        shadowOf(webView).webChromeClient.onCreateWindow(webView, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport))
        val window = transport.webView!!
        window.webViewClient.shouldOverrideUrlLoading(window, request(HOME_URL + "new"))
        assertEquals(HOME_URL + "new", loaded())
    }

    @Test
    fun fullscreenViewIsShownAndHidden() {
        val video = View(rule.activity)
        var hidden = false
        shadowOf(webView).webChromeClient.onShowCustomView(video) { hidden = true }
        assertEquals(rule.activity.window.decorView, video.parent)
        shadowOf(webView).webChromeClient.onHideCustomView()
        assertTrue(video.parent == null && hidden)
    }

    @Test
    fun buttonsOpenTheirPages() {
        for ((text, page) in listOf("Request" to "request", "Create App" to "create-app", "Movies API" to "movies-api")) {
            rule.onNodeWithText(text).performClick()
            assertEquals(HOME_URL + page, loaded())
        }
    }

    @Test
    fun updateNowShownWhileStoreHasAnUpdate() {
        rule.onNodeWithText("Update Now").assertDoesNotExist()
        // Replacing the manager takes effect only on the next onResume, so the activity is moved
        // back to STARTED and resumed again.
        rule.activity.appUpdateManager = FakeAppUpdateManager(rule.activity).apply { setUpdateAvailable(2) }
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        rule.onNodeWithText("Update Now").performClick()
        assertEquals("market://details?id=com.example.smartsaathi", started())
    }
}
