/*
 * Hosts the login page in a WebView built in code. Loads of http or https addresses stay in the
 * WebView. Any other scheme goes to RsLoginSdk.onRedirect, and the activity then finishes. The
 * redirected flag is set before finish, so onDestroy reports RsLoginSdk.onCancel only when no
 * redirect happened.
 */
package com.calroto.android.sdk

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows the H5 login page. Loading an address other than http(s) is the page's redirect: it is
 * handed to RsLoginSdk and the page closes. Leaving the page any other way cancels the login.
 */
class RsLoginActivity : Activity() {

    /**
     * Set only in handleUrl. onDestroy reads it to decide whether a cancel must be reported.
     */
    private var redirected = false
    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Both overloads delegate to handleUrl, so the scheme check runs whichever one the WebView
        // calls.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return handleUrl(request.url)
            }

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return handleUrl(Uri.parse(url))
            }
        }
        val url = intent.getStringExtra(EXTRA_URL)
        // A missing or empty url closes the page at once. onDestroy then reports a cancel, since
        // redirected is still false.
        if (url.isNullOrEmpty()) {
            finish()
            return
        }
        webView.loadUrl(url)
    }

    private fun handleUrl(uri: Uri): Boolean {
        val scheme = uri.scheme
        if (scheme == "http" || scheme == "https") {
            return false
        }
        redirected = true
        RsLoginSdk.onRedirect(uri)
        finish()
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back first walks the WebView's history and closes the page only from its first entry.
        if (::webView.isInitialized && webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        if (!redirected) {
            RsLoginSdk.onCancel()
        }
        if (::webView.isInitialized) {
            webView.destroy()
        }
        super.onDestroy()
    }

    companion object {
        const val EXTRA_URL = "url"
    }
}
