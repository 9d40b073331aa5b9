/*
 * Contact card fields plus a type; all ten are required, mutable non-null strings.
 */
package com.dalveza.qrcode.realamdatabase.models

class MyCardModel(
    var first_name: String,
    var last_name: String,
    var phone: String,
    var email: String,
    var url: String,
    var note: String,
    var birthday: String,
    var nick_name: String,
    var address: String,
    var type: String,
)
