/*
 * A single spinner entry, displayed as its name text.
 */
package com.midazo.s88gasia.adapter

class DateModel(val name: String) {
    override fun toString() = name
}
