/*
 * Runs a sign-up screen that collects account, bank, phone and birth-date fields, checks them on
 * the device, posts them to a sign-up endpoint and, on success, logs the new account in and opens
 * the main screen with an RSA-encrypted token. Setup in onCreate finds the device's public IP,
 * which feeds a location lookup that sets curId and loads the matching banks into spnBank. curId
 * and bank_id stay "0" until those network callbacks and the spinner selection run, and validation
 * refuses to submit while either is "0". All requests share one Volley queue. A four-digit code
 * generated here must be typed back before submitting, and it is replaced after each submit or
 * server message.
 */
package com.midazo.s88gasia

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.midazo.s88gasia.adapter.BankAdapter
import com.midazo.s88gasia.adapter.BankModel
import com.midazo.s88gasia.adapter.DateAdapter
import com.midazo.s88gasia.adapter.DateModel
import com.midazo.s88gasia.adapter.MyPreference
import com.midazo.s88gasia.adapter.UserModel
import com.midazo.s88gasia.adapter.WrapperLanguage

import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

import kotlinx.android.synthetic.main.activity_register.*

import org.json.JSONException
import org.json.JSONObject

class RegisterActivity : AppCompatActivity() {
    /**
     * Guard on the register button: a press does the work only when the count is exactly 1 after
     * incrementing, and every path sets it back to 0.
     */
    var countClick = 0
    /**
     * Assigned in attachBaseContext, which the framework calls before onCreate, so it is set
     * before any other use.
     */
    lateinit var myPreference: MyPreference

    /**
     * Algorithm name given to KeyFactory in toPublickey. CRYPTO_TRANSFORM is the full Cipher spec
     * used by encrypt: one RSA block with PKCS#1 v1.5 padding.
     */
    val CRYPTO_METHOD = "RSA"
    val CRYPTO_BITS   = 2048
    val CRYPTO_TRANSFORM   = "RSA/ECB/PKCS1Padding"

    /**
     * Language tag used to wrap contexts for dialog strings. attachBaseContext copies the saved
     * preference here but writes "in" as "id".
     */
    var langs:String = ""

    /**
     * Four-digit code currently shown on btnshowcode. registerValidate compares the typed code
     * against it.
     */
    var rndCode:String = ""

    /**
     * Currency id. It stays "0" until loadLocation or loadCurrency sets it; loadLocation uses "1"
     * together with USD banks and "3" together with MYR banks. registerValidate rejects "0".
     */
    var curId:String = "0"

    /**
     * Id of the bank spinner's current row. "0" means no bank list has been loaded and selected
     * yet.
     */
    var bank_id:String = "0"

    /**
     * Taken from the starting intent and handed on unchanged to MainActivity, together with
     * newtab.
     */
    var httpUri:String = ""

    /**
     * Birth-date parts as text. Day and month are two digits; the date spinners' selections
     * replace these starting values.
     */
    var days:String = "01"

    var months:String = "01"

    var years:String = "2020"

    var newtab:String = ""

    /**
     * Public IP reported to the sign-up and login endpoints. loadPublicIP's callback may replace
     * it later.
     */
    var pubIP:String = ""

    /**
     * Created on first use and shared by every request in this screen; stopped in onDestroy.
     */
    private val que by lazy { Volley.newRequestQueue(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied before setContentView so the layout is inflated into a window that is already
        // full-screen.
        setFullScreen()
        setContentView(R.layout.activity_register)
        // Fill the day, month and year spinners; each spinner's first selection sets days, months
        // and years.
        loadDay()
        loadMonth()
        loadYear()

        // Tapping the empty form area hides the keyboard and reapplies full-screen mode.
        lnRegisterForm.setOnClickListener {
            setFullScreen()
            hideKeyboard()
        }

        // Opens the login screen with a slide-back animation. This screen is not finished here, so
        // it stays on the back stack.
        btnBack.setOnClickListener {
            val intent = Intent(this,LoginActivity::class.java)
            intent.putExtra("hello","88")
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }

        // Show a code right away; tapping the code button replaces it with a new one.
        generateCaptcha()
        btnshowcode.setOnClickListener {
            generateCaptcha()
        }

        // Activity-private preferences, the same file that loadPublicIP writes the IP into.
        val pref = getPreferences(MODE_PRIVATE)
        val intent = getIntent()

        // A missing extra becomes the text "null" here, because toString on a null String? returns
        // that text. That text is then sent to the location lookup as an IP.
        pubIP = intent.getStringExtra("pubIP").toString()
        if(pubIP == "127.0.0.1"){
            // no usable IP passed in: look it up, meanwhile use the stored one or a random fallback
            loadPublicIP()
            // The stored IP is read now because loadPublicIP answers later. When it does, its
            // callback overwrites pubIP and saves the new value for the next start.
            pubIP = pref.getString("publicip", randomPublicIP()).toString()
        }else{
            // A real IP was passed in, so go straight to the location lookup that picks the
            // currency and banks.
            loadLocation(pubIP)
        }
        // httpUri and newtab are only forwarded to MainActivity after login.
        httpUri = intent.getStringExtra("httpUri").toString()
        newtab = intent.getStringExtra("newtab").toString()

        val btnRegisterProgress = findViewById<View>(R.id.btnRegisterProgress)
        // Shows the progress spinner, then validates and submits once. The spinner is hidden after
        // two seconds, whatever the request does.
        btnRegisterProgress.setOnClickListener {
            val registerPro = findViewById<ProgressBar>(R.id.proRegister)
            registerPro.visibility = View.VISIBLE
            // Validation runs only when the incremented count is exactly 1. The count is reset to
            // 0 right after that branch, or two seconds later otherwise.
            countClick++
            if(countClick == 1) {
                val username = findViewById<EditText>(R.id.txtaccname).text.toString()
                val password = findViewById<EditText>(R.id.txtpwd).text.toString()
                val conpwd = findViewById<EditText>(R.id.txtconpwd).text.toString()
                val referral = findViewById<EditText>(R.id.txtreferal).text.toString()
                val code = findViewById<EditText>(R.id.txtconcode).text.toString()
                val bankno = findViewById<EditText>(R.id.txtBankNum).text.toString()
                val bankacc = findViewById<EditText>(R.id.txtBankAcc).text.toString()
                // Built from the spinner values, so every part is zero-padded: years 1990, months
                // 05 and days 07 give 1990-05-07.
                val dob = "$years-$months-$days"
                val tel = findViewById<EditText>(R.id.txtPhoneNum).text.toString()
                // rndCode, curId and bank_id come from the activity's state, not from form fields,
                // so the result depends on the network callbacks having run.
                val isValid = registerValidate(
                    username,
                    password,
                    conpwd,
                    code,
                    rndCode,
                    curId,
                    bank_id,
                    bankacc,
                    bankno,
                    tel
                )
                if (isValid) {
                    // The typed code, already checked against rndCode, is sent as the captcha
                    // field along with the other fields.
                    registerRequest(
                        this,
                        username,
                        password,
                        curId,
                        code,
                        pubIP,
                        referral,
                        bank_id,
                        bankacc,
                        bankno,
                        dob,
                        tel
                    )
                    // A new code is shown as soon as the request is queued, so after a server
                    // rejection the user must type the new code.
                    generateCaptcha()
                }
                countClick = 0
            }else{
                Handler().postDelayed({ countClick = 0 }, 2000)
            }

            Handler().postDelayed({
                registerPro.visibility = View.GONE
            }, 2000)
        }


    }

    /**
     * Hides the soft keyboard from the focused view, then sets the window's input mode so the
     * keyboard stays hidden when focus changes. With no focused view, only the mode is set.
     */
    private fun AppCompatActivity.hideKeyboard() {
        val view = this.currentFocus
        if (view != null) {
            val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Closing the screen by any path uses the same slide-out animation as the back button.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the queue's dispatchers, so requests still waiting in the queue are not sent after
        // the screen is gone.
        que.stop()
    }
    /**
     * Fallback IP picked at random from a fixed list. It is evaluated on each onCreate call as
     * getString's default argument, but its value is used only when no "publicip" entry exists.
     */
    private fun randomPublicIP(): String {
        val ipList = listOf(
                "1.9.0.0",
                "1.32.0.0",
                "8.35.211.0",
                "8.39.125.0",
                "13.106.230.0",
                "14.1.128.0",
                "14.102.144.0",
                "14.192.64.0",
                "14.192.66.0",
                "14.192.69.0",
                "14.192.192.0",
                "17.92.144.0"
        )
        return ipList.random()
    }

    /**
     * Asks a public service for the device's public IP as JSON with an "ip" field. On success it
     * sets pubIP, starts the location lookup and saves the IP for later starts. A failure is only
     * logged, so pubIP keeps the stored or random value and curId stays "0".
     */
    private fun loadPublicIP() {
        val url = "https://api.ipify.org?format=json"

        val postRequest = object:JsonObjectRequest(
                Request.Method.GET,url,null,Response.Listener { response ->
            val pref = getPreferences(MODE_PRIVATE)
            val edit = pref.edit()
            val myIps = response.get("ip").toString()
            pubIP = myIps
            loadLocation(myIps)
            edit.putString("publicip",myIps)
            edit.apply()

        }, Response.ErrorListener { err->
            Log.d("888",err.message.toString())
        }){
        }
        que.add(postRequest)
    }

    /**
     * Looks up the IP's location. When the reply's code is "1", a country of Cambodia selects
     * currency "1" and USD banks, and any other country selects "3" and MYR banks. Any other code,
     * or a failed request, leaves curId as it was, so registration stays blocked at the currency
     * check.
     */
    private fun loadLocation(myIP:String){
        val url = "http://geo-lookup.example/2.php?ip=$myIP"

        val postRequest = object:JsonObjectRequest(
                Request.Method.GET,url,null,Response.Listener { response ->
            response?.apply {
                val code = response.getString("code")
                val data = response.getJSONObject("data")
                if(code == "1"){
                    if(data.getString("country") == "Cambodia"){
                        curId = "1"
                        loadBank("USD")
                    }else{
                        curId = "3"
                        loadBank("MYR")
                    }
                }
            }
        }, Response.ErrorListener { err->
            Log.d("888",err.message.toString())
        }){
        }
        que.add(postRequest)
    }

    /**
     * Posts the form fields to the sign-up endpoint as form parameters. On code "1" it logs in
     * with the same username, password and IP; any other code passes the reply's msg to
     * showMessageRegister. A reply that is not JSON, or a network error, is only logged, and the
     * user sees no dialog.
     */
    private fun registerRequest(context:Context, username:String,password:String,currency:String,captcha:String,ip:String,referral:String,bank_id:String,bankacc:String,bankno:String,dob:String,tel:String){
        val url = "https://app-backend.example/?page=signup_submitter"

        val postRequest = object:StringRequest(
            Request.Method.POST,url,Response.Listener { response->
                response?.apply {
                    val root = try {
                        JSONObject(response)
                    } catch (err: JSONException) {
                        Log.d("888", err.message.toString())
                        return@Listener
                    }
                    val code = root.getString("code")
                    val msg = root.getString("msg")
                    if(code == "1"){
                        loginRequest(this@RegisterActivity,username,password,ip)
                    }else{
                        showMessageRegister(msg)
                    }
                }

            }, Response.ErrorListener { error->
                Log.d("888",error.message.toString())
            }){
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String,String>()
                val gApp = GlobalVariable()
                val webid = gApp.gweb_id
                val IPs = "$ip - ${gApp.fromWhere}"
                val frm = gApp.fromWhere
                params["web_id"] = webid
                params["useracc"] = username
                params["password"] = password
                params["currency"] = currency
                params["captcha"] = captcha
                params["ip"] = IPs
                params["from"] = frm
                params["referrall_id"] = referral
                params["bank"] = bank_id
                params["bankaccount"] = bankacc
                params["bankno"] = bankno
                params["dob"] = dob
                params["tel"] = tel
                return params
            }
        }

        que.add(postRequest)
    }
    /**
     * Logs in and, on code "1", builds a token from the reply and opens MainActivity; other codes
     * go to showMessageLogin. The token is seven values joined with "**" (web id, the returned
     * account name and password, IP, source, session id, user id) and encrypted with the app's RSA
     * public key.
     */
    fun loginRequest(context:Context,username:String,password:String,pip:String){
        val url = "https://app-backend.example?page=login_submitter"

        val postRequest = object:StringRequest(Request.Method.POST,url,
            Response.Listener { response->
                response?.apply{
                    val gson = Gson()
                    val myjson = try {
                        // A body that is not valid JSON for UserEntity.MineUserInfo ends the
                        // callback after a log line.
                        gson.fromJson<UserEntity.MineUserInfo>(response,UserEntity.MineUserInfo::class.java)
                    } catch (err: JsonSyntaxException) {
                        Log.d("888", err.message.toString())
                        return@Listener
                    }
                    val code = myjson.code
                    val msg = myjson.msg

                    if(code == "1"){
                        val gApp = GlobalVariable()
                        val webids = gApp.gweb_id
                        val usernames = myjson.data.useracc
                        val passwords = myjson.data.password
                        val froms = gApp.fromWhere
                        val ipss = pip
                        val mysess = myjson.data.session_id
                        val userids = myjson.data.user_id
                        // Saves the account name from the reply together with the password the
                        // user typed, not the password in the reply.
                        savePreferences(usernames,password)
                        val plainText = "$webids**$usernames**$passwords**$ipss**$froms**$mysess**$userids"
                        try{
                            // Base64 characters are mapped to URL-friendly ones: + becomes ., /
                            // becomes _ and = becomes -, so "ab+/=" turns into "ab._-".
                            val keys = encrypt(plainText,gApp.pubKey)
                                    .replace("+",".")
                                    .replace("/","_")
                                    .replace("=","-")
                            val intent = Intent(this@RegisterActivity,MainActivity::class.java)
                            intent.putExtra("userid",userids)
                            intent.putExtra("sessid",mysess)
                            intent.putExtra("keys",keys)
                            intent.putExtra("httpUri",httpUri)
                            intent.putExtra("newtab",newtab)
                            startActivity(intent)
                            // Reset here as well, so the register button works when the user
                            // returns to this screen.
                            countClick = 0
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                        }catch (err:Exception){
                            Log.d("888key",err.message.toString())
                        }
                    }else{
                        showMessageLogin(msg)
                    }
                }

            }, Response.ErrorListener { error->
                Log.d("888",error.message.toString())
            }){
            // Login form parameters. The IP field is built the same way as in the sign-up request.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String,String>()
                val gApp = GlobalVariable()
                val webid = gApp.gweb_id
                val IPs = "$pip - ${gApp.fromWhere}"
                val frm = gApp.fromWhere
                params["username"] = username
                params["password"] = password
                params["web_id"] = webid
                params["IP"] = IPs
                params["from"] = frm
                return params
            }
        }

        que.add(postRequest)

    }

    /**
     * Checks the form in a fixed order and stops at the first problem, showing a localised dialog
     * and focusing the related field when there is one. Currency and bank have no field to focus,
     * because they come from callback and spinner state. The password-match and code-match checks
     * run only when every field is filled: passwords pw1 and pw2 fail there, with focus on
     * txtconpwd.
     */
    private fun registerValidate(username:String, password:String,conpwd:String,code:String,showcode:String,currencyid:String,bank_id:String,bankacc:String,bankno:String,tel:String):Boolean{
        // Strings are read through a context wrapped with langs, so the dialogs follow the chosen
        // app language.
        val context = WrapperLanguage.wrap(this@RegisterActivity,langs)
        val resour = context.resources
        val cd = ConnectionDetector()

        if(cd.isConnected(this@RegisterActivity)){
            // When the main fields are all untouched, one general message is shown instead of the
            // username message.
            if(username.isEmpty()&&password.isEmpty()&&conpwd.isEmpty()&&currencyid=="0"&&code.isEmpty()){
                alertDialog(
                        resour.getString(R.string.Incorrect),
                        resour.getString(R.string.Please_input_your_data))
                txtaccname.requestFocus()
                return false
            }else{
                if(username.isEmpty()){
                    alertDialog(
                            resour.getString(R.string.Incorrect),
                            resour.getString(R.string.please_enter_data_username))
                    txtaccname.requestFocus()
                    return false
                }else if(password.isEmpty()){
                    alertDialog(
                            resour.getString(R.string.Incorrect),
                            resour.getString(R.string.please_enter_data_password))
                    txtpwd.requestFocus()
                    return false
                }else if(conpwd.isEmpty()){
                    alertDialog(
                            resour.getString(R.string.Incorrect),
                            resour.getString(R.string.please_enter_data_confirm_password))
                    txtconpwd.requestFocus()
                    return false
                }else if(currencyid == "0"){
                    alertDialog(
                            resour.getString(R.string.Incorrect),
                            resour.getString(R.string.please_enter_data_currency))
                    return false
                }else if(bankacc.isEmpty()){
                    alertDialog(
                            resour.getString(R.string.Incorrect),
                            resour.getString(R.string.Bank_account_unavailable))
                    txtBankAcc.requestFocus()
                    return false
                }else if (bank_id == "0"){
                    alertDialog(
                            resour.getString(R.string.Incorrect),
                            resour.getString(R.string.Please_select_bank))
                    return false
                }else if (bankno.isEmpty()){
                    alertDialog(
                            resour.getString(R.string.Incorrect),
                            resour.getString(R.string.Please_enter_your_bank_account_number))
                    txtBankNum.requestFocus()
                    return false
                }else if (tel.isEmpty()){
                    alertDialog(
                            resour.getString(R.string.Incorrect),
                            resour.getString(R.string.Please_enter_your_valid_phone_number))
                    txtPhoneNum.requestFocus()
                    return false
                }else if(code.isEmpty()){
                    alertDialog(
                            resour.getString(R.string.Incorrect),
                            resour.getString(R.string.please_enter_data_verify_code_empty))
                    txtconcode.requestFocus()
                    return false
                }else{
                  if(password != conpwd && password!=""){
                      alertDialog(
                              resour.getString(R.string.Incorrect),
                              resour.getString(R.string.your_password_not_match))
                      txtconpwd.requestFocus()
                      return false
                  }else if(code != showcode){
                      alertDialog(
                              resour.getString(R.string.Incorrect),
                              resour.getString(R.string.your_code_not_match))
                      txtconcode.requestFocus()
                      return false
                  }else{
                      return true
                  }
                }
            }
        }else{
            // Offline: reuse the login message table, where "1" means no internet.
            showMessageLogin("1")
            return false
        }
    }

    /**
     * Four independent digits, each 0 to 9, kept as text so leading zeros survive: 0, 4, 7, 2 give
     * "0472".
     */
    private fun generateCaptcha(){
        var rnds = (0..9).random().toString()
        var rnd2 = (0..9).random().toString()
        var rnd3 = (0..9).random().toString()
        var rnd4 = (0..9).random().toString()
        rndCode = "$rnds$rnd2$rnd3$rnd4"

        btnshowcode.text = rndCode
    }

    /**
     * Runs before onCreate. It reads the saved language, stores it in langs with "in" written as
     * "id", and gives the framework a base context wrapped with the saved value unchanged. A null
     * context or null language throws here through !!.
     */
    override fun attachBaseContext(newBase: Context?) {
        myPreference = MyPreference(newBase!!)
        val lang = myPreference.language
        if(lang == "in"){
            langs = "id"
        }else{
            langs = lang.toString()
        }

        super.attachBaseContext(WrapperLanguage.wrap(newBase,lang!!))
    }

    /**
     * Maps login reply codes, plus "1" for no connection, to a title and a message; any other
     * value gets fixed text. Every path ends with a new code, so the old code cannot be used
     * again.
     */
    fun showMessageLogin(msg:String){
        val context = WrapperLanguage.wrap(this@RegisterActivity,langs)
        val resour = context.resources

        when(msg){
            "1"->{
                alertDialog(resour.getString(R.string.No_internet_connection),
                        resour.getString(R.string.Please_turn_on_your_internet))
            }
            "2"->{
                alertDialog(resour.getString(R.string.Incorrect),
                        resour.getString(R.string.Please_input_again))

            }
            "3"->{
                alertDialog(resour.getString(R.string.Data_empty),
                        resour.getString(R.string.Please_input_your_data))
            }
            "-1"->{
                alertDialog(resour.getString(R.string.Incorrect),
                        resour.getString(R.string.User_suspended))
            }
            "-2"->{
                alertDialog(resour.getString(R.string.Incorrect),
                        resour.getString(R.string.Username_and_password_not_match))
            }
            "-3"->{
                alertDialog(resour.getString(R.string.Incorrect),
                        resour.getString(R.string.Empty_some_data_requirement))
            }
            "-4"->{
                alertDialog(resour.getString(R.string.Please_waiting),
                        resour.getString(R.string.Loginmany))
            }
            else->{
                alertDialog("Defualt!","Defualt")
            }
        }
        generateCaptcha()
    }

    /**
     * Maps sign-up reply codes to warning messages. Codes without a branch, such as "-8", get the
     * fixed text. A new code follows, as in showMessageLogin.
     */
    fun showMessageRegister(msg:String){
        val context = WrapperLanguage.wrap(this@RegisterActivity,langs)
        val resour = context.resources
        when(msg){
            "-1"->{
                alertDialog(resour.getString(R.string.Warnning),
                        resour.getString(R.string.User_names_containing_special_symbols))
            }
            "-2"->{
                alertDialog(resour.getString(R.string.Warnning),
                        resour.getString(R.string.Bank_account_unavailable))
            }
            "-3"->{
                alertDialog(resour.getString(R.string.Warnning),
                        resour.getString(R.string.Incorrect_information))
            }
            "-4"->{
                alertDialog(resour.getString(R.string.Warnning),
                        resour.getString(R.string.Username_has_been_used))
            }
            "-5"->{
                alertDialog(resour.getString(R.string.Warnning),
                        resour.getString(R.string.Bank_account_number_has_been_used))
            }
            "-6"->{
                alertDialog(resour.getString(R.string.Warnning),
                        resour.getString(R.string.Phone_number_has_been_used))
            }
            "-7"->{
                alertDialog(resour.getString(R.string.Warnning),
                        resour.getString(R.string.Field_referral_cannot_empty))
            }
            "-9"->{
                alertDialog(resour.getString(R.string.Warnning),
                        resour.getString(R.string.Full_name_has_been_used))
            }
            "-10"->{
                alertDialog(resour.getString(R.string.Warnning),
                        resour.getString(R.string.Bank_account_name_has_been_used))
            }
            "-11"->{
                alertDialog(resour.getString(R.string.Warnning),
                        resour.getString(R.string.Email_has_been_used))
            }
            "-12"->{
                alertDialog(resour.getString(R.string.Warnning),
                        resour.getString(R.string.Invalid_phone_number))
            }
            "-13"->{
                alertDialog(resour.getString(R.string.Warnning),
                        resour.getString(R.string.Invalid_verification_code))
            }
            "-20"->{
                alertDialog(resour.getString(R.string.Warnning),
                        resour.getString(R.string.Line_can_only_contain_alphanumeric))
            }
            "-30"->{
                alertDialog(resour.getString(R.string.Warnning),
                        resour.getString(R.string.Invalid_contact_number))
            }
            else->{
                alertDialog("Defualt!","Defualt")
            }
        }
        generateCaptcha()
    }


    /**
     * Inflates the shared alert layout, shows the dialog, then fills in the title and message.
     * Text set after show still appears, because these views belong to the dialog being shown.
     */
    private fun alertDialog(setT:String,msg:String) {
        val mDView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_internet, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(mDView)
        val dialog = builder.show()

        //set text to show
        val tv = mDView.findViewById<TextView>(R.id.tvTitle)
        tv.text = setT

        val tvc = mDView.findViewById<TextView>(R.id.tvContent)
        tvc.text = msg
        // setLayout takes pixels, so 700 by 600 is not scaled for screen density. The cleared
        // background leaves only the layout's own drawing visible.
        dialog.window!!.setLayout(700, 600)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //set onclick close button
        mDView.findViewById<Button>(R.id.btnCloseInternet).setOnClickListener {
            dialog.dismiss()
        }


        mDView.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dialog.dismiss()
            setFullScreen()
        }
        dialog.setOnCancelListener {
            setFullScreen()
        }
    }

    /**
     * Fetches the site's banks and keeps those whose logo value matches the currency: "1" for MYR,
     * "1.1" for USD. It then drops repeated names, keeping the first id for each name. For
     * example, rows (7, BankA, 1), (9, BankA, 1) and (4, BankB, 1.1) with MYR leave only id 7,
     * BankA. The result becomes spnBank's adapter.
     */
    private fun loadBank(currency:String){
        val list = ArrayList<BankModel>()
        val url = "http://app-backend.example/index.php?page=get_bank_submitter"

        val postRequest = object:StringRequest(Request.Method.POST,url,
            Response.Listener { response->
                response?.apply{
                    val root = try {
                        JSONObject(response)
                    } catch (err: JSONException) {
                        Log.d("88888", err.message.toString())
                        return@Listener
                    }
                    val code = root.getString("code")
                    val data = root.getJSONArray("data")
                    val lists = ArrayList<BankModel>()
                    if(code == "1"){
                        for(i in 0 until data.length()){
                            val item = data.getJSONObject(i)

                            val bank_name = item.getString("name")
                            val id_mod_bank = item.getString("id_mod_bank")
                            val logos = item.getString("logo")

                            if(logos == "1" && currency == "MYR"){
                                lists.add(BankModel(id_mod_bank,bank_name))
                            }else if(logos == "1.1" && currency == "USD"){
                                lists.add(BankModel(id_mod_bank,bank_name))
                            }
                        }
                        // De-duplication by bank name. containsBank scans the growing list, so the
                        // work grows with the square of the row count.
                        val size = lists.size
                        for (i in 0 until size step 1)
                        {
                            if(containsBank(list,lists[i].name) == false)
                            {
                                list.add(BankModel(lists[i].id,lists[i].name))
                            }
                        }
                        val adapter = BankAdapter(this@RegisterActivity,list)
                        spnBank.adapter = adapter
                        spnBank.onItemSelectedListener = object:AdapterView.OnItemSelectedListener{
                            override fun onNothingSelected(parent: AdapterView<*>?) {
                            }

                            // position indexes list, the same de-duplicated list given to the
                            // adapter, so each id matches its displayed row.
                            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position:Int, id: Long) {
                                bank_id = list[position].id
                            }
                        }
                    }else{
                        Log.d("88888","Zero")
                    }
                } ?: Log.d("88888","Data Empty!")
            }, Response.ErrorListener { error->
                Log.d("88888",error.message.toString())
            }){
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String,String>()
                val gApp = GlobalVariable()
                val webid = gApp.gweb_id
                params["web_id"] = webid
                params["from"] = "app"
                return params
            }
        }

        que.add(postRequest)
    }

    /**
     * Linear scan comparing names exactly and case-sensitively. It returns true on the first match
     * and false for an empty list.
     */
    fun containsBank(list: ArrayList<BankModel>, names: String): Boolean {
        for (item in list) {
            if (item.name.equals(names)) {
                return true
            }
        }
        return false
    }

    /**
     * Days 01 to 31 as text, zero-padded below 10. Every month offers all 31 days.
     */
    private fun loadDay(){
        val dlist = ArrayList<DateModel>()
        for(i in 1 until 32){
            if(i>=10){
                dlist.add(DateModel("$i"))
            }else{
                dlist.add(DateModel("0$i"))
            }

        }
        val adapter = DateAdapter(this@RegisterActivity,dlist)
        spnDay.adapter = adapter
        spnDay.onItemSelectedListener = object:AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position:Int, id: Long) {
                days = dlist[position].name
            }
        }
    }

    /**
     * Months 01 to 12, padded the same way as days.
     */
    private fun loadMonth(){
        val mlist = ArrayList<DateModel>()
        for(i in 1 until 13){
            if(i>=10){
                mlist.add(DateModel("$i"))
            }else{
                mlist.add(DateModel("0$i"))
            }

        }
        val adapter = DateAdapter(this@RegisterActivity,mlist)
        spnMonth.adapter = adapter
        spnMonth.onItemSelectedListener = object:AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position:Int, id: Long) {
                months = mlist[position].name
            }
        }
    }

    /**
     * Years 1950 to 2020; until excludes its end, so 2021 is not in the list.
     */
    private fun loadYear(){
        val ylist = ArrayList<DateModel>()
        for(i in 1950 until 2021){
            ylist.add(DateModel("$i"))
        }
        val adapter = DateAdapter(this@RegisterActivity,ylist)
        spnYear.adapter = adapter
        spnYear.onItemSelectedListener = object:AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position:Int, id: Long) {
                years = ylist[position].name
            }
        }
    }

    /**
     * Reads the site's currency from the first entry of the reply's data array into curId. Other
     * entries are ignored, and a code other than "1" or a network error leaves curId as it was.
     */
    private fun loadCurrency(){
        val url = "http://app-backend.example/index.php?page=get_bankacc_submitter"

        val postRequest = object:StringRequest(Request.Method.POST,url,
            Response.Listener { response->
                response?.apply{
                    val root = try {
                        JSONObject(response)
                    } catch (err: JSONException) {
                        Log.d("88888", err.message.toString())
                        return@Listener
                    }
                    val code = root.getString("code")
                    val data = root.getJSONArray("data")
                    if(code == "1"){
                                val item = data.getJSONObject(0)
                                val curs = item.getString("currency")
                                    curId = curs

                    }else{
                        Log.d("88888","Zero")
                    }
                } ?: Log.d("88888","Data Empty!")
            }, Response.ErrorListener { error->
                Log.d("88888",error.message.toString())
            }){
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String,String>()
                val gApp = GlobalVariable()
                val webid = gApp.gweb_id
                params["web_id"] = webid
                return params
            }
        }

        que.add(postRequest)
    }

    /**
     * Same exact-name scan as containsBank, for UserModel lists.
     */
    fun contains(list: ArrayList<UserModel>, names: String): Boolean {
        for (item in list) {
            if (item.name.equals(names)) {
                return true
            }
        }
        return false
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, InvalidKeySpecException::class,
            BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class)
    /**
     * Encrypts the UTF-8 bytes of message in one RSA block with PKCS#1 v1.5 padding and returns
     * Base64 text. A 2048-bit key gives 256 output bytes, 344 Base64 characters, and accepts at
     * most 245 input bytes. Longer input makes doFinal throw IllegalBlockSizeException.
     */
    fun encrypt(message: String,key:String): String {
        val pubKey = toPublickey(key)
        val cipher = Cipher.getInstance(CRYPTO_TRANSFORM)
        cipher.init(Cipher.ENCRYPT_MODE, pubKey)
        val bytes = message.toByteArray(StandardCharsets.UTF_8)
        val encryptedBytes = cipher.doFinal(bytes)
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun toPublickey(key:String):PublicKey{
        val keyBytes = Base64.decode(key,Base64.DEFAULT)
        val spec = X509EncodedKeySpec(keyBytes)
        val keyFactory = KeyFactory.getInstance(CRYPTO_METHOD)
        return keyFactory.generatePublic(spec)
    }

    /**
     * Writes the name and password to the preferences file named LoginActivity. apply saves in the
     * background and reports no failure.
     */
    fun savePreferences(username:String,password:String){
        val pref = getSharedPreferences("LoginActivity", MODE_PRIVATE)
        val edit = pref.edit()
        edit.putString("username",username)
        edit.putString("password",password)
        edit.apply()
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode, where a swipe shows them
     * briefly and they then hide again. The layout flags lay content out as if the bars were
     * absent, so it does not jump when they appear.
     */
    private fun setFullScreen(){
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

}
