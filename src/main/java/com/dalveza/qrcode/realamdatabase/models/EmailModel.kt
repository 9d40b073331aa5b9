/*
 * Email fields plus a type, all required non-null strings that stay mutable.
 */
package com.dalveza.qrcode.realamdatabase.models

class EmailModel(
    var email: String,
    var emailcc: String,
    var emailsubject: String,
    var emailbody: String,
    var type: String,
)
