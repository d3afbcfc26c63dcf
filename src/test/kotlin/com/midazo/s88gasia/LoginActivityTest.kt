package com.midazo.s88gasia

import android.os.Looper
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Test
    fun start() {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 10000
        while (a.httpUri == "" && System.currentTimeMillis() < deadline) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals("http://site.example/", a.httpUri)
        assertEquals("v1.1.3", a.tvVersion.text.toString())
        println("pref: " + a.getPreferences(0).getString("publicip", "?"))
    }
}
