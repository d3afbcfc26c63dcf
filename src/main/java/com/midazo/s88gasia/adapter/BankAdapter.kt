/*
 * Feeds a spinner with BankModel items, showing each one through its toString in both the closed
 * view and the drop-down list.
 */
package com.midazo.s88gasia.adapter

import android.content.Context
import android.widget.ArrayAdapter

class BankAdapter(context: Context, list: ArrayList<BankModel>) :
    ArrayAdapter<BankModel>(context, android.R.layout.simple_spinner_item, list) {
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
