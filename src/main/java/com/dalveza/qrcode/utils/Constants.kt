/*
 * Shared compile-time constants: one permission request code plus string keys and labels. Some
 * values differ only by case or naming, such as email and EMAIL, so lookups must use the exact
 * constant.
 */
package com.dalveza.qrcode.utils

object Constants {

    /**
     * Code echoed back in the permission result callback.
     */
    const val REQUEST_PERMISSION = 115
    const val FIRSTTIME = "FIRSTTIME"
    const val type = "Type"
    const val my_card = "MyCard"
    const val mess = "MESSAGE"
    const val Url = "Url"
    const val Text = "Text"
    const val card = "MY_CARD"
    const val first_name = "First Name"
    const val last_name = "Last Name"
    const val phone = "Phone"
    const val email = "email"
    const val note = "Note"
    const val birthday = "Birthday"
    const val nick_name = "Nickname"
    const val cc = "cc"
    const val subject = "subject"
    const val body = "body"
    const val ema = "EMAIL"
    const val address = "Address"
    const val message = "SingleText"
    const val REQUEST_VIBRATION = "REQUEST_VIBRATION"


}
