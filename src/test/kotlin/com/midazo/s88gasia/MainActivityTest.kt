/*
 * Checks the main screen built from the intent of a real login. The WebView loads the site with
 * the keys extra as a query parameter. Links under a newtab prefix go to another app while the
 * others load in place, and back returns to the login screen with hello "99".
 */
package com.midazo.s88gasia

import android.content.Intent
import android.net.Uri
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun showsTheSiteSignedInOpensNewTabsInTheBrowserAndBackLeaves() {
        val intent = logInAsDemo(startLogin())
        val main = launch(MainActivity::class.java, intent)

        val url = Uri.parse(main.webView.url)
        assertEquals("site.example", url.host)
        assertEquals(intent.getStringExtra("keys"), url.getQueryParameter("keys"))

        // The installed client is taken from the WebView's shadow and its shouldOverrideUrlLoading
        // is called directly for each link.
        val client = shadowOf(main.webView).webViewClient
        // The promo address starts with one of the newtab prefixes from the site info, so it is
        // diverted to the browser.
        assertTrue(client.shouldOverrideUrlLoading(main.webView, "http://site.example/promo?id=7"))
        val browser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("http://site.example/promo?id=7", browser.dataString)
        // The games address matches no prefix, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(main.webView, "http://site.example/games"))

        main.onBackPressed()
        val back = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, back.component!!.className)
        assertEquals("99", back.getStringExtra("hello"))
    }
}
