/*
 * Shared test helpers. They run the main looper while real network replies arrive, launch screens,
 * wait for the login screen's site info and public address, fill and submit the login form, and
 * read message boxes and started intents. They also decrypt the session line the way the site does
 * and change the backend's settings through its admin pages. Every helper that waits polls with
 * waitUntil, which fails the test after ten seconds.
 */
package com.midazo.s88gasia

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.time.Duration
import java.util.Base64
import javax.crypto.Cipher

// Helpers of the tests: the app runs against the stand-ins of stubs/ (stubs/run.sh starts them).

fun app() = RuntimeEnvironment.getApplication()

fun str(id: Int): String = app().getString(id)

/** Lets the main looper run while the stand-ins' replies arrive, until [done] or 10 s. */
fun waitUntil(done: () -> Boolean) {
    // Real time is used because replies arrive over the network; each 50 ms pause is followed by
    // running everything queued on the main looper.
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }
    // done is checked once more, so a condition met in the last round passes and anything else
    // fails with "timed out".
    assertTrue("timed out", done())
}

/**
 * setup takes the activity through create, start, resume and visible, so the screen is fully shown
 * when it is returned.
 */
fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get()

/** The login screen once it has the site's info and, 3 s after its start, the public address. */
fun startLogin(): LoginActivity {
    val a = launch(LoginActivity::class.java)
    // httpUri stays empty until the site info arrives, and publicip is saved once the address is
    // known.
    waitUntil { a.httpUri != "" && a.getPreferences(0).contains("publicip") }
    // Advancing the clock by three seconds lets the screen's delayed read of the public address
    // run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    return a
}

/**
 * The code defaults to the one shown, so the form passes the code check unless a test passes
 * another.
 */
fun fillLogin(a: LoginActivity, name: String, pwd: String, code: String = a.btnShowCode.text.toString()) {
    a.txtusername.setText(name)
    a.txtpwd.setText(pwd)
    a.txtConCode.setText(code)
}

/** Logs the known user in and returns the intent of the main screen that it opens. */
fun logInAsDemo(a: LoginActivity): Intent {
    fillLogin(a, "demo", "demo123")
    a.btnLoginProgress.performClick()
    return nextStarted(a)
}

/**
 * Only a dialog that is still showing counts, so a dismissed latest dialog gives null.
 */
fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

/** Clicks [v] and returns the message of the message box that it opens, once it shows. */
fun messageOf(v: View): String {
    // Dismissing the old box first means the wait below sees only the box that this click opens.
    dialog()?.dismiss()
    v.performClick()
    waitUntil { dialog() != null }
    return dialog()!!.findViewById<TextView>(R.id.tvContent)!!.text.toString()
}

fun nextStarted(a: Activity): Intent {
    var intent: Intent? = null
    // The first intent found is kept, because nextStartedActivity removes it from the queue and a
    // later call would return null.
    waitUntil { intent = intent ?: shadowOf(a).nextStartedActivity; intent != null }
    return intent!!
}

/** What the site reads from `keys` with its private key (stubs/site-key.pem). */
fun siteDecrypt(keys: String): String {
    // Removes the PEM header and footer lines and joins the base64 body into one string.
    val pem = File("stubs/site-key.pem").readText().lines().filter { !it.startsWith("-----") }.joinToString("")
    val key = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)))
    // A single doFinal decrypts one RSA block with PKCS#1 v1.5 padding, so this reads lines that
    // were encrypted as one block.
    val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
    cipher.init(Cipher.DECRYPT_MODE, key)
    // keys uses '.', '_' and '-' in place of '+', '/' and '='. They are mapped back before MIME
    // base64 decoding, which also skips line breaks.
    val bytes = Base64.getMimeDecoder().decode(keys.replace(".", "+").replace("_", "/").replace("-", "="))
    return String(cipher.doFinal(bytes))
}

/** The backend's admin publishes new settings of this app's site. */
fun publishSite(settings: String) = admin("site", "web_id=${GlobalVariable().gweb_id}&$settings")

/** The backend's [page] answers with an HTML error page while [on]. */
fun outage(page: String, on: Boolean) = admin("outage", "page=$page&on=${if (on) 1 else 0}")

/**
 * Posts a form to the backend's admin path and fails the test unless the response code is 200.
 */
private fun admin(path: String, form: String) {
    val c = URL("http://api.example/_admin/$path").openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.doOutput = true
    c.outputStream.use { it.write(form.toByteArray()) }
    assertTrue(c.responseCode == 200)
}
