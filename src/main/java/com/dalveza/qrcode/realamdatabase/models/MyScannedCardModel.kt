/*
 * Mirrors MyCardModel's ten required strings in an unrelated class, so conversion copies each
 * field.
 */
package com.dalveza.qrcode.realamdatabase.models

class MyScannedCardModel(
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
