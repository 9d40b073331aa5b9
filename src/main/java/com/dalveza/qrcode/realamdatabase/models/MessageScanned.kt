/*
 * Same three required strings as Message, declared as a separate class.
 */
package com.dalveza.qrcode.realamdatabase.models

class MessageScanned(
    var text: String,
    var number: String,
    var type: String,
)
