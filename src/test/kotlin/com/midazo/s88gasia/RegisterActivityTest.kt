/*
 * Checks the sign-up screen against the backend. It covers the date, code and bank spinners, the
 * currency and banks that a public address leads to, a sign-up that logs the user in, an error
 * page that keeps the form open, the order of the form's checks, refusals from the backend, and
 * the new-code and back buttons. open builds the screen from the extras the login screen passes,
 * fill completes a valid form and submit returns the button whose tap is checked.
 */
package com.midazo.s88gasia

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import kotlinx.android.synthetic.main.activity_login.txtusername
import kotlinx.android.synthetic.main.activity_register.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {
    /**
     * With banks set to false, open does not wait for the bank list, for tests that never use it.
     */
    private fun open(ip: String, banks: Boolean = true): RegisterActivity {
        val intent = Intent(app(), RegisterActivity::class.java).putExtra("pubIP", ip)
            .putExtra("httpUri", "http://site.example/").putExtra("newtab", "http://site.example/promo")
        val a = launch(RegisterActivity::class.java, intent)
        if (banks) waitUntil { a.spnBank.count > 0 }
        return a
    }

    /**
     * Reads the spinner entries through getItemAtPosition, so each one appears as its model's
     * toString.
     */
    private fun items(s: Spinner) = (0 until s.count).map { s.getItemAtPosition(it).toString() }

    /**
     * The displayed code is copied into the confirmation field and both password fields match, so
     * the form passes the app's own checks.
     */
    private fun fill(a: RegisterActivity, user: String, tel: String = "0123456789") {
        a.txtaccname.setText(user)
        a.txtpwd.setText("pw1234")
        a.txtconpwd.setText("pw1234")
        a.txtBankAcc.setText("$user holder")
        a.txtBankNum.setText("5550001")
        a.txtPhoneNum.setText(tel)
        a.txtconcode.setText(a.btnshowcode.text)
    }

    private fun submit(a: RegisterActivity): View = a.findViewById(R.id.btnRegisterProgress)

    @Test
    fun opensWithDatesCodeAndTheBanksOfTheCountry() {
        val a = open("203.0.113.7")
        // Days and months are padded to two digits, from 01 up to 31 and 12.
        assertEquals((1..31).map { "%02d".format(it) }, items(a.spnDay))
        assertEquals((1..12).map { "%02d".format(it) }, items(a.spnMonth))
        assertEquals((1950..2020).map { "$it" }, items(a.spnYear))
        assertTrue(a.btnshowcode.text.matches(Regex("\\d{4}")))
        // This address gives curId "3", which decides the banks that are listed.
        assertEquals("3", a.curId)
        assertEquals(listOf("Maybank", "CIMB Bank"), items(a.spnBank))
        a.spnBank.setSelection(1)
        // Selecting the second bank sets bank_id to that bank's id; the wait lets the selection
        // callback run on the looper.
        waitUntil { a.bank_id == "12" }
    }

    @Test
    fun cambodiaGetsUsdBanksAndNoAddressAsksThePublicIpService() {
        // A different address gives curId "1" and a different bank list.
        val kh = open("198.51.100.20")
        assertEquals("1", kh.curId)
        assertEquals(listOf("ABA Bank", "ACLEDA Bank"), items(kh.spnBank))
        // A loopback address also ends with curId "3".
        assertEquals("3", open("127.0.0.1").curId)
    }

    @Test
    fun signUpLogsTheNewUserIn() {
        val a = open("203.0.113.7")
        fill(a, "newbie")
        submit(a).performClick()
        // nextStarted waits, because the main screen starts only after the backend replies.
        val main = nextStarted(a)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        val line = siteDecrypt(main.getStringExtra("keys")!!).split("**")
        assertEquals(listOf("88", "newbie", "pw1234", "203.0.113.7", "app"), line.take(5))
        assertEquals(listOf(main.getStringExtra("sessid"), main.getStringExtra("userid")), line.drop(5))
        assertEquals("http://site.example/", main.getStringExtra("httpUri"))
        // Sign-up saves the new username, so the next login screen shows it.
        assertEquals("newbie", launch(LoginActivity::class.java).txtusername.text.toString())
    }

    @Test
    fun errorPageFromTheBackendLeavesTheFormOpen() {
        val a = open("203.0.113.7")
        fill(a, "paged")
        // The sign-up page answers with an HTML error page until it is switched back below.
        outage("signup_submitter", true)
        try {
            submit(a).performClick()
            waitUntil { ShadowLog.getLogsForTag("888").isNotEmpty() }
        } finally {
            outage("signup_submitter", false)
        }
        // No screen was started, so the user stays on the form.
        assertNull(shadowOf(a).nextStartedActivity)
    }

    /** Fills [field] with [text]; the next tap then fails on the check that shows [message]. */
    private fun step(a: RegisterActivity, field: EditText?, text: String, message: Int) {
        // A null field leaves the form unchanged, which is used to check the first message.
        field?.setText(text)
        assertEquals(str(message), messageOf(submit(a)))
    }

    @Test
    fun formIsCheckedInOrder() {
        // For this address the screen gets no currency, so once the username and both passwords
        // are filled the currency check fails before the passwords are compared.
        val a = open("192.0.2.1", banks = false)
        step(a, null, "", R.string.Please_input_your_data)
        step(a, a.txtpwd, "pw1234", R.string.please_enter_data_username)
        step(a, a.txtaccname, "someone", R.string.please_enter_data_confirm_password)
        step(a, a.txtconpwd, "pw9999", R.string.please_enter_data_currency)
        // b has a currency and banks, so the checks go further; each step fills the field that the
        // previous message asked for.
        val b = open("203.0.113.7")
        step(b, b.txtaccname, "someone", R.string.please_enter_data_password)
        step(b, b.txtpwd, "pw1234", R.string.please_enter_data_confirm_password)
        step(b, b.txtconpwd, "pw9999", R.string.Bank_account_unavailable)
        step(b, b.txtBankAcc, "Some One", R.string.Please_enter_your_bank_account_number)
        step(b, b.txtBankNum, "5550002", R.string.Please_enter_your_valid_phone_number)
        step(b, b.txtPhoneNum, "0120002", R.string.please_enter_data_verify_code_empty)
        // When both the passwords and the code are wrong, the password mismatch is reported first.
        step(b, b.txtconcode, "x", R.string.your_password_not_match)
        step(b, b.txtconpwd, "pw1234", R.string.your_code_not_match)
    }

    @Test
    fun backendRefusalsShowTheirMessages() {
        val a = open("203.0.113.7")
        // A name with a space is refused with the special-symbols message.
        fill(a, "bad name")
        assertEquals(str(R.string.User_names_containing_special_symbols), messageOf(submit(a)))
        // "demo" already exists on the backend.
        fill(a, "demo")
        assertEquals(str(R.string.Username_has_been_used), messageOf(submit(a)))
        fill(a, "caller", tel = "012-ab")
        assertEquals(str(R.string.Invalid_phone_number), messageOf(submit(a)))
    }

    @Test
    fun newCodeAndBackToLogin() {
        val a = open("192.0.2.1", banks = false)
        val codes = (1..5).map { a.btnshowcode.performClick(); a.btnshowcode.text.toString() }
        assertTrue(codes.all { it.matches(Regex("\\d{4}")) } && codes.toSet().size > 1)
        a.btnBack.performClick()
        val login = shadowOf(a).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Back on this screen sends hello "88", whereas the main screen sends "99".
        assertEquals("88", login.getStringExtra("hello"))
        // Back also sets the slide-in-left enter animation.
        assertEquals(R.anim.slide_in_left, shadowOf(a).pendingTransitionEnterAnimationResourceId)
    }
}
