/*
 * Checks the login screen against the backend that the tests run with. It covers what the screen
 * shows on start, the verification code, the language flags, the encrypted session passed to the
 * main screen, refusal messages, the new-version box, a retry after a failed request, a late
 * public address, the hand-off to sign-up and clearing the saved login. Tests that change the
 * backend's settings or outages restore them in finally blocks, because that state outlives the
 * test.
 */
package com.midazo.s88gasia

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.Button
import com.midazo.s88gasia.adapter.MyPreference
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_register.spnBank
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * Activity.getPreferences stores values in a file named after the activity's class, hence
     * "LoginActivity". Using commit makes the write finish before the screen is launched.
     */
    private fun saveLogin(name: String, pwd: String) =
        app().getSharedPreferences("LoginActivity", 0).edit().putString("username", name).putString("password", pwd).commit()

    @Test
    fun startShowsVersionCodeSavedLoginAndStoredLanguage() {
        saveLogin("demo", "demo123")
        // The language is stored before the start, so the labels checked below come from the
        // strings of "ma".
        MyPreference(app()).language = "ma"
        val a = startLogin()
        assertEquals("v1.1.3", a.tvVersion.text.toString())
        // btnShowCode displays a four-digit verification code.
        assertTrue(a.btnShowCode.text.matches(Regex("\\d{4}")))
        assertEquals("demo", a.txtusername.text.toString())
        assertEquals("demo123", a.txtpwd.text.toString())
        assertEquals("Daftar", a.btnRegister.text.toString())
        assertEquals("Nama Pengguna", a.txtusername.hint.toString())
        // newtab and pubIP come from the backend's replies for the site info and the public
        // address.
        assertEquals("http://site.example/livechat##http://site.example/promo", a.newtab)
        assertEquals("203.0.113.7", a.pubIP)
    }

    @Test
    fun showCodeGivesANewCode() {
        val a = startLogin()
        // Five taps collect five codes. Requiring more than one distinct value shows that the code
        // changes, while an occasional repeat is still allowed.
        val codes = (1..5).map { a.btnShowCode.performClick(); a.btnShowCode.text.toString() }
        assertTrue(codes.all { it.matches(Regex("\\d{4}")) } && codes.toSet().size > 1)
    }

    @Test
    fun flagChangesLanguageAndTheChoiceHolds() {
        val a = startLogin()
        // Tapping the cn flag changes the labels at once, dims that flag to half alpha and leaves
        // the other flags opaque.
        a.ivFlagCn.performClick()
        assertEquals("注册", a.btnRegister.text.toString())
        assertEquals("登录", a.tvProgressbar.text.toString())
        assertEquals("密码", a.txtpwd.hint.toString())
        assertEquals(0.5f, a.ivFlagCn.alpha)
        assertEquals(1f, a.ivFlagEn.alpha)
        assertEquals("请输入您的资料", messageOf(a.btnLoginProgress))
        // A freshly launched login screen still shows the cn text, so the choice was stored.
        assertEquals("注册", launch(LoginActivity::class.java).btnRegister.text.toString())
        a.btnRegister.performClick()
        // Robolectric only records started activities, so the register intent is launched here by
        // hand. The wait for the bank list lets that screen finish its requests before its empty
        // form is submitted.
        val r = launch(RegisterActivity::class.java, shadowOf(a).nextStartedActivity)
        waitUntil { r.spnBank.count > 0 }
        // The sign-up screen uses the language chosen on the login screen.
        assertEquals("请输入用户名", messageOf(r.findViewById(R.id.btnRegisterProgress)))
    }

    @Test
    fun loginOpensTheMainScreenWithTheEncryptedSession() {
        val a = startLogin()
        val main = logInAsDemo(a)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The keys extra is decrypted with the site's private key and split on "**". The first
        // five fields are the web id, the user, the password, the public address and the origin
        // tag.
        val line = siteDecrypt(main.getStringExtra("keys")!!).split("**")
        assertEquals(listOf("88", "demo", "demo123", "203.0.113.7", "app"), line.take(5))
        // The remaining fields must equal the sessid and userid extras in that order, so the line
        // has exactly seven fields.
        assertEquals(listOf(main.getStringExtra("sessid"), main.getStringExtra("userid")), line.drop(5))
        // The demo user's id on the backend is "1001".
        assertEquals("1001", line[6])
        assertEquals("http://site.example/", main.getStringExtra("httpUri"))
        assertEquals(a.newtab, main.getStringExtra("newtab"))
        // A successful login saves the username in the activity's preferences.
        assertEquals("demo", a.getPreferences(0).getString("username", ""))
    }

    @Test
    fun refusalsShowTheirMessages() {
        val a = startLogin()
        // An empty form fails with the first check.
        assertEquals(str(R.string.Please_input_your_data), messageOf(a.btnLoginProgress))
        fillLogin(a, "demo", "demo123", "x")
        // A wrong code is refused even when the credentials are correct.
        assertEquals(str(R.string.your_code_not_match), messageOf(a.btnLoginProgress))
        fillLogin(a, "frozen", "frozen123")
        assertEquals(str(R.string.User_suspended), messageOf(a.btnLoginProgress))
        fillLogin(a, "demo", "")
        assertEquals(str(R.string.Empty_some_data_requirement), messageOf(a.btnLoginProgress))
        fillLogin(a, "guessed", "wrong")
        // The first three taps with a wrong password each report a mismatch, and the fourth shows
        // the too-many-attempts message.
        repeat(3) { assertEquals(str(R.string.Username_and_password_not_match), messageOf(a.btnLoginProgress)) }
        assertEquals(str(R.string.Loginmany), messageOf(a.btnLoginProgress))
        // With no active network, ConnectionDetector reports no connection, so the tap stops with
        // the internet message.
        shadowOf(a.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertEquals(str(R.string.Please_turn_on_your_internet), messageOf(a.btnLoginProgress))
    }

    @Test
    fun newVersionShowsTheInstallBox() {
        // When the site publishes an android_version above the app's own, both login and register
        // open the install box instead of going on.
        publishSite("android_version=1.2.0")
        try {
            val a = startLogin()
            for (button in listOf(a.btnLoginProgress, a.btnRegister)) {
                button.performClick()
                val box = dialog()!!
                box.findViewById<Button>(R.id.btnInstall)!!.performClick()
                val install = shadowOf(a).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW, install.action)
                // Install opens the site's download link in another app through ACTION_VIEW, and
                // close dismisses the box.
                assertEquals("http://site.example/download/app.apk", install.dataString)
                box.findViewById<Button>(R.id.btnCloseInstall)!!.performClick()
                assertFalse(box.isShowing)
            }
        } finally {
            // The backend's setting outlives the test, so the app's own version is published back
            // here whatever the outcome.
            publishSite("android_version=1.1.3")
        }
    }

    @Test
    fun failedAppInfoIsAskedForAgainInsteadOfTheInstallBox() {
        // A public address is already saved in the preferences, as an earlier start would have
        // left it.
        app().getSharedPreferences("LoginActivity", 0).edit().putString("publicip", "203.0.113.7").commit()
        // The site-info page now answers with an HTML error page.
        outage("app_info", true)
        try {
            val a = launch(LoginActivity::class.java)
            // Any log under the tag "888" shows that the failed reply has been handled.
            waitUntil { ShadowLog.getLogsForTag("888").isNotEmpty() }
            fillLogin(a, "demo", "demo123")
            a.btnLoginProgress.performClick()
            // Without site info, login opens no install box.
            assertNull(dialog())
            outage("app_info", false)
            // Once the page works again, the next tap asks for the site info again; after that
            // httpUri is filled and the usual login goes through.
            a.btnLoginProgress.performClick()
            waitUntil { a.httpUri != "" }
            assertEquals(MainActivity::class.java.name, logInAsDemo(a).component!!.className)
        } finally {
            outage("app_info", false)
        }
    }

    @Test
    fun publicAddressArrivingAfterTheThreeSecondReadStillEnablesLogin() {
        // Three seconds of looper time pass between create and start while no real time passes.
        // The timed read of the public address therefore runs before the address reply has had a
        // chance to arrive, and the test shows that login still works once the reply lands.
        val a = Robolectric.buildActivity(LoginActivity::class.java).create()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val login = a.start().resume().visible().get()
        waitUntil { login.httpUri != "" && login.getPreferences(0).contains("publicip") }
        assertEquals(MainActivity::class.java.name, logInAsDemo(login).component!!.className)
    }

    @Test
    fun registerOpensSignUpWithTheSiteInfo() {
        val a = startLogin()
        a.btnRegister.performClick()
        // The sign-up intent carries on the public address, the site's address and the newtab
        // prefixes.
        val signUp = shadowOf(a).nextStartedActivity
        assertEquals(RegisterActivity::class.java.name, signUp.component!!.className)
        assertEquals("203.0.113.7", signUp.getStringExtra("pubIP"))
        assertEquals("http://site.example/", signUp.getStringExtra("httpUri"))
        assertEquals(a.newtab, signUp.getStringExtra("newtab"))
    }

    @Test
    fun startFromLeavingTheMainScreenClearsTheSavedLogin() {
        saveLogin("demo", "demo123")
        // Starting with hello set to "99", as back on the main screen does, clears the saved
        // login, so the next start shows empty fields.
        launch(LoginActivity::class.java, Intent(app(), LoginActivity::class.java).putExtra("hello", "99"))
        val next = launch(LoginActivity::class.java)
        assertEquals("", next.txtusername.text.toString())
        assertEquals("", next.txtpwd.text.toString())
    }
}
