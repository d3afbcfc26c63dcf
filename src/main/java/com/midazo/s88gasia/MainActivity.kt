/*
 * Shows the site in a WebView that is signed in with the session line handed over by the login or
 * sign-up screen, and sends chosen links to another app. The extras keys, httpUri and newtab all
 * come from the starting intent, and newtab holds URL prefixes joined by "##". Back does not
 * simply close the screen: it starts the login screen again with a marker extra.
 */
package com.midazo.s88gasia

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val keys = intent.getStringExtra("keys").toString()
        val httpUri = intent.getStringExtra("httpUri").toString()
        // Splitting on "##" and dropping empty parts turns "a##b" into two prefixes and an empty
        // value into none, so that no link matches.
        val newtab = intent.getStringExtra("newtab").toString().split("##").filter { it.isNotEmpty() }

        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from loading a link that starts with any prefix and
            // opens it through an ACTION_VIEW intent instead; returning false lets every other
            // link load in place.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && newtab.any { url.startsWith(it) }) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    return true
                }
                return false
            }
        }
        // the site signs the user in with the encrypted session line
        webView.loadUrl(Uri.parse(httpUri).buildUpon().appendQueryParameter("keys", keys).build().toString())
    }

    // The "hello" extra set to "99" makes the next login screen clear the saved login, as
    // LoginActivityTest checks.
    override fun onBackPressed() {
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("hello", "99")
        startActivity(intent)
        finish()
    }
}
