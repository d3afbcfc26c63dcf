/*
 * Field names must match the JSON keys of a reply exactly, because the nested classes are filled
 * by name.
 */
package com.midazo.s88gasia

// what Gson reads from the backend's replies
class UserEntity {
    class DomainInfo(val code: String)

    class MineUserInfo(val code: String, val msg: String, val data: Data)

    class Data(val useracc: String, val password: String, val session_id: String, val user_id: String)
}
