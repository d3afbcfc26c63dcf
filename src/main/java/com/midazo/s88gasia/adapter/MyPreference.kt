/*
 * Keeps the user's chosen language in private shared preferences so that it survives restarts;
 * reading it when nothing is stored gives "en".
 */
package com.midazo.s88gasia.adapter

import android.content.Context

class MyPreference(context: Context) {
    private val pref = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE)

    // the language the user chose with a flag: cn, en, ma or kh
    var language: String?
        get() = pref.getString("loginCount", "en")
        set(value) = pref.edit().putString("loginCount", value).apply()
}
