/*
 * Holds a single name string and has no behaviour of its own.
 */
package com.midazo.s88gasia.adapter

class UserModel(val name: String)
