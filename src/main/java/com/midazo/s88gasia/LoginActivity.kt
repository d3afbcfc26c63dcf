/*
 * Runs the login screen. It restores saved credentials, shows a four-digit code the user must type
 * back, and posts the credentials to the server. On success it RSA-encrypts a "**"-joined session
 * string and opens MainActivity with it. Before login or registration it compares the hard-coded
 * appVersion with the apiVersion fetched by loadAppInfo, and shows an install dialog when they
 * differ. The public IP is fetched in the background into preferences and pubIP; while pubIP still
 * holds the loopback default, both buttons fetch it again instead of going on. The language is
 * read from MyPreference in attachBaseContext and can be switched live with the flag buttons.
 */
package com.midazo.s88gasia

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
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
import com.midazo.s88gasia.adapter.MyPreference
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

import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.alert_install.view.*

import org.json.JSONObject

class LoginActivity : AppCompatActivity() {
    /**
     * Tap counter for the login button. Only the tap that raises it to exactly 1 does any work. It
     * goes back to 0 through the offline and version branches, alertDialog, a successful
     * loginRequest, or the 2-second timer.
     */
    var countClick = 0
    /**
     * Set to 1 when a check finds no connection. The next connected tap then calls loadAppInfo
     * instead of comparing versions, because apiVersion may be out of date.
     */
    var iCount = 0
    /**
     * Assigned in attachBaseContext, which runs before onCreate, so onCreate and
     * changeLanguageRealtime can read it.
     */
    lateinit var myPreference: MyPreference
    val CRYPTO_METHOD = "RSA"
    val CRYPTO_BITS = 2048
    /**
     * PKCS#1 v1.5 padding limits the plaintext to the key size in bytes minus 11. For a 2048-bit
     * key that is 245 bytes, so the joined string built in loginRequest must fit in that.
     */
    val CRYPTO_TRANSFORM = "RSA/ECB/PKCS1Padding"
    /**
     * The loopback default means the public IP is not known yet. Both buttons then call
     * loadPublicIP and do nothing else.
     */
    var pubIP: String = ""
    /**
     * httpUri and newtab are filled by loadAppInfo and passed on to RegisterActivity and
     * MainActivity. They stay empty until that response arrives.
     */
    var httpUri: String = ""
    var newtab: String = ""
    /**
     * Empty until loadAppInfo succeeds. An empty value makes the next tap fetch the info instead
     * of comparing versions.
     */
    var apiVersion = ""
    var androidlink = ""
    var appVersion = ""
    /**
     * The current on-screen code. login compares it with what the user typed.
     */
    var rndCode = ""
    /**
     * Created on first use. onDestroy stops it.
     */
    private val que by lazy { Volley.newRequestQueue(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideStatusBar()
        setFullScreen()
        setContentView(R.layout.activity_login)

        val cd = ConnectionDetector()
        // getPreferences gives this activity its own preferences file. loadPublicIP,
        // savePreferences and clearPreferences use the same file.
        val pref: SharedPreferences = getPreferences(MODE_PRIVATE)
        val name = pref.getString("username", "")
        val pwd = pref.getString("password", "")
        txtusername.setText(name.toString())
        txtpwd.setText(pwd.toString())

        linear_login.setOnClickListener {
            hideKeyboard()
            setFullScreen()
        }

        // Launched with this extra, the screen wipes the saved credentials and blanks the fields
        // it just restored.
        if(intent.getStringExtra("hello")=="99") {
            clearPreferences()
            txtusername.setText("")
            txtpwd.setText("")
        }

        btnRegister.setOnClickListener {
            // When connected, a tap made after being offline, or before app info has arrived, only
            // starts loadAppInfo and does not open the screen, so the user has to tap again. A
            // version mismatch shows the install dialog and fetches again. When offline,
            // registration opens directly.
            if (pubIP != "127.0.0.1") {
                val intent = Intent(this,RegisterActivity::class.java)
                intent.putExtra("pubIP", pubIP)
                intent.putExtra("httpUri", httpUri)
                intent.putExtra("newtab", newtab)

                if (cd.isConnected(this)) {
                    if (iCount == 1 || this.apiVersion.isEmpty()) {
                        loadAppInfo(this)
                        iCount = 0
                    } else {
                        if (this.appVersion.trim() != this.apiVersion.trim()) {
                            alertInstall(this.androidlink)
                            loadAppInfo(this)
                        }else{
                            startActivity(intent)
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                        }
                    }
                } else {
                    iCount = 1
                    startActivity(intent)
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                }
            } else loadPublicIP()
        }

        btnLoginProgress.setOnClickListener {
            if (pubIP != "127.0.0.1") {
                // The spinner is hidden 2 seconds later in every branch. That is not tied to when
                // the request finishes.
                proCircular.visibility = View.VISIBLE
                countClick += 1
                // Two quick taps: the first sets 1 and goes on. The second sets 2, skips all of
                // this, and schedules a reset to 0 after 2 seconds. The login branch leaves
                // countClick at 1 until alertDialog or a successful loginRequest resets it.
                if (countClick == 1) {
                    val name = txtusername.text.toString()
                    val pwd = txtpwd.text.toString()
                    if (cd.isConnected(this)) {
                        if (iCount == 1 || this.apiVersion.isEmpty()) {
                            loadAppInfo(this)
                            iCount = 0
                            countClick = 0
                        } else {
                            if (this.appVersion.trim() != this.apiVersion.trim()) {
                                alertInstall(this.androidlink)
                                countClick = 0
                                loadAppInfo(this)
                            } else {
                                login(name, pwd)
                            }
                        }
                    } else {
                        iCount = 1
                        // Offline, login itself shows the no-connection message, because it checks
                        // connectivity again.
                        login(name, pwd)
                        countClick = 0
                    }
                    setFullScreen()
                } else {
                    Handler().postDelayed({ countClick = 0 }, 2000)
                }
                Handler().postDelayed({ proCircular.visibility = View.GONE }, 2000)
            } else loadPublicIP()
        }

        btnShowCode.setOnClickListener {
            generateCaptcha()
        }
        // The first code is shown at startup, so login always has an rndCode to compare against.
        generateCaptcha()


        // change language realtime
        val lang = myPreference.language
        // The language was stored by an earlier changeLanguageRealtime call. The !! throws if the
        // preference is null.
        changeLanguageRealtime(lang!!)

        ivFlagCn.setOnClickListener { changeLanguageRealtime("cn") }
        ivFlagEn.setOnClickListener { changeLanguageRealtime("en") }
        ivFlagMa.setOnClickListener { changeLanguageRealtime("ma") }
        ivFlagKh.setOnClickListener { changeLanguageRealtime("kh") }


        // iCount starts at 0 and is set to 1 only when the device is offline at startup.
        iCount = 0
        if (cd.isConnected(this)) {
            loadAppInfo(this)
            loadPublicIP()
        } else iCount = 1


        // Reads the IP saved by an earlier loadPublicIP response. The request started above
        // usually has not answered yet.
        pubIP = pref.getString("publicip","127.0.0.1").toString()

        // If the IP is still the default, it is read again after 3 seconds, giving the request
        // started above time to store it.
        if(pubIP == "127.0.0.1"){
            Handler().postDelayed({
                pubIP = pref.getString("publicip","127.0.0.1").toString()
            },3000)
        }
        // This hard-coded version is compared with apiVersion from the server. Any difference
        // after trimming counts as out of date.
        appVersion = "1.1.3"
        tvVersion.text = "v" + appVersion
    }

    private fun randomPublicIP(): String{
        return listOf("1.9.0.0", "1.32.0.0", "8.35.211.0", "8.39.125.0", "13.106.230.0", "14.1.128.0", "14.102.144.0", "14.192.64.0", "14.192.66.0", "14.192.69.0", "14.192.192.0", "17.92.144.0").random()
    }

    /**
     * Posts web_id to the app-info endpoint. Fields are updated only when the reply parses and its
     * code is "1". Parse errors and network errors are only logged, and the fields keep their
     * earlier values.
     */
    private fun loadAppInfo(context: Context){
        val url = "http://api.example/index.php?page=app_info"

        val listener = Response.Listener<String> { response ->
            if(response != null) {
                val gson = Gson()
                //convert json result to UserEntity class result
                val myjson: UserEntity.DomainInfo = try {
                    gson.fromJson(response, UserEntity.DomainInfo::class.java)
                } catch (err: JsonSyntaxException) {
                    Log.d("888", err.message.toString())
                    return@Listener
                }

                if(myjson.code == "1"){
                    // The reply is parsed again as a JSONObject because the nested fields are read
                    // by key.
                    val objt = JSONObject(response)
                    val arrData = objt.getJSONObject("data")
                    arrData.getString("logo")
                    this.apiVersion = arrData.getString("android_version")
                    this.androidlink = arrData.getString("android_link")

                    val arrnewtab = arrData.getJSONArray("new_tab")

                    val length = arrnewtab.length()

                    // join the tab entries with "##"
                    for (i in 0 until length) {
                        if (i == 0)
                            this.newtab = arrnewtab[i].toString()
                        else
                            this.newtab += "##" + arrnewtab[i]
                    }
                    this.httpUri = arrData.getString("domain")
                }
            }
        }
        val errorListener = Response.ErrorListener { error ->
            Log.d("888", error.message.toString())
        }

        val postRequest = object : StringRequest(Request.Method.POST,url,listener,errorListener){
            // Volley sends this map as the form body of the POST.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                val gApp = GlobalVariable()
                val webid = gApp.gweb_id
                params["web_id"] = webid
                return params
            }
        }
        que.add(postRequest)
    }
    /**
     * Four separate digits from 0 to 9. They may repeat or start with 0, as in "0472". The code is
     * kept as text so login compares it exactly, leading zero included.
     */
    private fun generateCaptcha(){
        val rnds = (0..9).random().toString()
        val rnd2 = (0..9).random().toString()
        val rnd3 = (0..9).random().toString()
        val rnd4 = (0..9).random().toString()

        rndCode = rnds + rnd2 + rnd3 + rnd4

        btnShowCode.text = rndCode
    }

    /**
     * Shows the update dialog. Install opens url with ACTION_VIEW and leaves the dialog open. Only
     * the close button dismisses it, because touching outside is turned off.
     */
    private fun alertInstall(url: String){
        val mDView = LayoutInflater.from(this).inflate(R.layout.alert_install, null)
        val mBuilder = AlertDialog.Builder(this)
            .setView(mDView)
        val mAlertDialog = mBuilder.show()
        // setLayout is called after show(), once the dialog window exists. It sets a fixed 700 by
        // 600 pixels, and the transparent background lets the layout's own shape show.
        mAlertDialog.window!!.setLayout(700,600)
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        mDView.btnInstall.text = "Install"

        val btnClose = mDView.findViewById<Button>(R.id.btnCloseInstall)
        btnClose.setOnClickListener {
            mAlertDialog.dismiss()
        }


        mDView.btnInstall.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }
        mAlertDialog.setCanceledOnTouchOutside(false)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun changeLanguageRealtime(lang: String) {
        val context = WrapperLanguage.wrap(this, lang)
        val resour = context.resources

        btnRegister.text = resour.getString(R.string.Register)
        btnLoginProgress.findViewById<TextView>(R.id.tvProgressbar).text = resour.getString(R.string.Login)
        txtusername.hint = resour.getString(R.string.Username)
        txtpwd.hint = resour.getString(R.string.Password)

        myPreference.language = lang

        when (lang) {
            "cn" -> {
                ivFlagCn.alpha = 0.5f
                ivFlagEn.alpha = 1f
                ivFlagMa.alpha = 1f
                ivFlagKh.alpha = 1f
            }
            "en" -> {
                ivFlagCn.alpha = 1f
                ivFlagEn.alpha = 0.5f
                ivFlagMa.alpha = 1f
                ivFlagKh.alpha = 1f
            }
            "kh" -> {
                ivFlagCn.alpha = 1f
                ivFlagEn.alpha = 1f
                ivFlagMa.alpha = 1f
                ivFlagKh.alpha = 0.5f
            }
            "ma" -> {
                ivFlagCn.alpha = 1f
                ivFlagEn.alpha = 1f
                ivFlagMa.alpha = 0.5f
                ivFlagKh.alpha = 1f
            }

        }
    }
    override fun attachBaseContext(newBase: Context?) {
        // This runs before onCreate, so myPreference exists before anything reads it. The base
        // context is wrapped with the saved language. Both !! throw on null.
        myPreference = MyPreference(newBase!!)

        val lang = myPreference.language
        super.attachBaseContext(WrapperLanguage.wrap(newBase, lang!!))
    }

    /**
     * Hides the keyboard for the focused view. The always-hidden input mode also keeps it from
     * coming back when the window regains focus.
     */
    private fun hideKeyboard() {
        val view = currentFocus
        if (view != null) {
            val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }
    /**
     * A GET to the ipify JSON service. Its "ip" field is saved under "publicip" and copied into
     * pubIP. On failure the error is only logged, and pubIP keeps the loopback default.
     */
    private fun loadPublicIP() {
        val url = "https://api.ipify.org?format=json"

        val postRequest = JsonObjectRequest(Request.Method.GET, url, null,
            { jsonreq ->

                val pref = getPreferences(MODE_PRIVATE)
                val edit = pref.edit()
                edit.putString("publicip",jsonreq.get("ip").toString())
                edit.apply()
                pubIP = jsonreq.get("ip").toString()

            },
            { volleyError -> Log.d("888", volleyError.message.toString()) })

        que.add(postRequest)
    }

    private fun login(username: String, password: String) {
        val cd = ConnectionDetector()
        // Checks are made in this order: no connection gives "1", both fields empty gives "3", a
        // code mismatch gives "4", otherwise the request is sent. A single empty field passes the
        // empty check.
        if (cd.isConnected(this)) {
            val myCode = txtConCode.text.toString()

            if (username.isEmpty() && password.isEmpty()) showMessage("3")
            else if(this.rndCode != myCode) showMessage("4")
            else loginRequest(this, username, password)
        } else{
            showMessage("1")
        }
    }

    /**
     * Codes "1" to "4" come from this activity. The negative codes arrive as the server's msg in
     * loginRequest. Any other value gets a generic dialog.
     */
    fun showMessage(msg: String) {
        val lang = myPreference.language
        val context = WrapperLanguage.wrap(this, lang!!)
        val resour = context.resources

        val strCancel = resour.getString(R.string.Cancel)
        when (msg) {
            "1" -> alertDialog(resour.getString(R.string.No_internet_connection), resour.getString(R.string.Please_turn_on_your_internet), strCancel)
            "2" -> alertDialog(resour.getString(R.string.Incorrect), resour.getString(R.string.Please_input_again), strCancel)
            "3" -> alertDialog(resour.getString(R.string.Data_empty), resour.getString(R.string.Please_input_your_data), strCancel)
            "4" -> alertDialog(resour.getString(R.string.Incorrect), resour.getString(R.string.your_code_not_match), strCancel)

            "-1" -> alertDialog(resour.getString(R.string.Incorrect), resour.getString(R.string.User_suspended), strCancel)
            "-2" -> alertDialog(resour.getString(R.string.Incorrect), resour.getString(R.string.Username_and_password_not_match), strCancel)
            "-3" -> alertDialog(resour.getString(R.string.Incorrect), resour.getString(R.string.Empty_some_data_requirement), strCancel)
            "-4" -> alertDialog(resour.getString(R.string.Please_waiting), resour.getString(R.string.Loginmany), strCancel)
            else -> alertDialog("Defualt!", "Defualt", strCancel)
        }
    }

    /**
     * Builds the message dialog with the same size and background as alertInstall. The cancel
     * button and the back-key cancel both restore full screen.
     */
    private fun alertDialog(setT: String, msg: String, strCancel: String) {
        val mDView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_internet, null)
        val mBuilder = AlertDialog.Builder(this)
            .setView(mDView)
        val mAlertDialog = mBuilder.show()
        mAlertDialog.window!!.setLayout(700,600)
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDView.findViewById<TextView>(R.id.tvTitle).text = setT
        mDView.findViewById<TextView>(R.id.tvContent).text = msg
        mDView.findViewById<Button>(R.id.btnCancel).text = strCancel

        val btnClose = mDView.findViewById<Button>(R.id.btnCloseInternet)
        btnClose.setOnClickListener { mAlertDialog.dismiss() }

        val btnCancel = mDView.findViewById<Button>(R.id.btnCancel)
        btnCancel.setOnClickListener {
            mAlertDialog.dismiss()
            setFullScreen()
        }

        mAlertDialog.setOnCancelListener { setFullScreen() }
        // Every message resets the tap counter, so the login button works again after an error.
        countClick =0
    }

    /**
     * super is not called, so Back never leaves the login screen. It only restores full screen.
     */
    override fun onBackPressed() {
        setFullScreen()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the queue so requests still in flight do not call back into this finished
        // activity.
        que.stop()
    }

    /**
     * Writes empty strings instead of removing the keys, so onCreate restores blank fields.
     */
    private fun clearPreferences()
    {
        val pref: SharedPreferences = getPreferences(MODE_PRIVATE)
        val edit = pref.edit()
        edit.putString("username", "")
        edit.putString("password", "")
        edit.apply()
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, InvalidKeySpecException::class,
        BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class)
    /**
     * Encrypts the UTF-8 bytes with the public key and Base64-encodes the result. With a 2048-bit
     * key the ciphertext is 256 bytes, which becomes 344 Base64 characters. Base64.DEFAULT also
     * inserts line breaks.
     */
    fun encrypt( message:String, key:String):String {
        val pubKey = toPublickey(key)
        val cipher = Cipher.getInstance(CRYPTO_TRANSFORM)

        cipher.init(Cipher.ENCRYPT_MODE, pubKey)
        val bytes = message.toByteArray(StandardCharsets.UTF_8)

        val encryptedBytes = cipher.doFinal(bytes)

        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
    }
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun toPublickey(encodedKey: String):PublicKey {
        val keyBytes = Base64.decode(encodedKey, Base64.DEFAULT)
        val spec = X509EncodedKeySpec(keyBytes)
        val keyFactory = KeyFactory.getInstance(CRYPTO_METHOD)
        return keyFactory.generatePublic(spec)
    }

    /**
     * Posts the typed credentials along with web_id, IP and from. On code "1" it saves the
     * server's account name with the typed password, builds the session string, encrypts it, and
     * opens MainActivity. Any other code is shown through showMessage.
     */
    private fun loginRequest(context: Context, username: String, password: String) {

        val url = "https://api.example/?page=login_submitter"

        val listener = Response.Listener<String> { response ->
            if(response != null) {
                val gson = Gson()
                //convert json result to UserEntity class result
                val myjson: UserEntity.MineUserInfo = try {
                    gson.fromJson(response,UserEntity.MineUserInfo::class.java)
                } catch (err: JsonSyntaxException) {
                    Log.d("888", err.message.toString())
                    return@Listener
                }

                val code: String = myjson.code
                val msg: String = myjson.msg

                if(code == "1"){
                    val gApp = GlobalVariable()

                    val webids = gApp.gweb_id
                    val usernames = myjson.data.useracc
                    val passwords = myjson.data.password
                    val froms = gApp.fromWhere
                    val ipss = this.pubIP
                    val mysess = myjson.data.session_id
                    val userids = myjson.data.user_id

                    savePreferences(usernames,password)

                    // The fields are joined with "**" in a fixed order: web id, account, server
                    // password, IP, source, session, user id.
                    val plainText = "$webids**$usernames**$passwords**$ipss**$froms**$mysess**$userids"

                    try {

                        // Encrypt with the public key and make the Base64 text URL-safe
                        val keys = encrypt(plainText,gApp.pubKey).replace("+",".").replace("/","_").replace("=","-")


                        val intent = Intent(this,MainActivity::class.java)

                        intent.putExtra("userid", userids)
                        intent.putExtra("sessid", mysess)
                        intent.putExtra("keys",keys)
                        intent.putExtra("httpUri",this.httpUri)
                        intent.putExtra("newtab",this.newtab)
                        startActivity(intent)
                        // A new code is drawn so returning to this screen needs a fresh entry.
                        generateCaptcha()
                        countClick = 0
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                    }
                    catch (err: Exception){
                        // Any failure in the encryption or in starting the activity is only
                        // logged, and the user stays on this screen.
                        Log.d("888key",err.message.toString())
                    }

                } else {
                    // The server's msg is expected to be one of the negative codes that
                    // showMessage knows.
                    showMessage(msg)
                }

            }
        }
        val errorListener = Response.ErrorListener { error ->
            Log.d("888", error.message.toString())
        }

        val postRequest = object : StringRequest(Request.Method.POST,url,listener,errorListener){
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                val gApp = GlobalVariable()
                val webid = gApp.gweb_id
                // The IP parameter has the form "<pubIP> - <fromWhere>". It holds the loopback
                // default if the lookup has not finished.
                val IPs = pubIP + " - " + gApp.fromWhere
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
     * Stores the credentials that onCreate puts back into the fields next time.
     */
    fun savePreferences(username: String, password: String){
        val pref: SharedPreferences = getPreferences(MODE_PRIVATE)

        val edit = pref.edit()
        edit.putString("username", username)
        edit.putString("password", password)
        edit.apply()
    }
    /**
     * Immersive sticky mode hides both bars, and a swipe shows them only for a moment. It is
     * applied again after taps, dialogs and Back, because those can clear the flags.
     */
    private fun setFullScreen() {
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
    }
    private fun hideStatusBar() {
        // requestWindowFeature must come before setContentView, which is why onCreate calls this
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }
}
