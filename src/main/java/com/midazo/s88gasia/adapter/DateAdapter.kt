/*
 * Feeds a spinner with DateModel items, using the platform's standard layouts for the closed view
 * and the drop-down list.
 */
package com.midazo.s88gasia.adapter

import android.content.Context
import android.widget.ArrayAdapter

class DateAdapter(context: Context, list: ArrayList<DateModel>) :
    ArrayAdapter<DateModel>(context, android.R.layout.simple_spinner_item, list) {
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
