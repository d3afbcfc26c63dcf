/*
 * Pairs a bank's id with the name that a spinner displays.
 */
package com.midazo.s88gasia.adapter

class BankModel(val id: String, val name: String) {
    override fun toString() = name
}
