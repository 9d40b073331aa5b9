/*
 * Holds text, number and type as required, mutable non-null strings.
 */
package com.dalveza.qrcode.realamdatabase.models

class Message(
    var text: String,
    var number: String,
    var type: String,
)
