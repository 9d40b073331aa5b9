/*
 * Holds the same five required, mutable strings as EmailModel in a distinct class.
 */
package com.dalveza.qrcode.realamdatabase.models

class EmailScannedModel(
    var email: String,
    var emailcc: String,
    var emailsubject: String,
    var emailbody: String,
    var type: String,
)
