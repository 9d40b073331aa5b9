/*
 * Same shape as SingleScannedText; Serializable, holding two required mutable strings.
 */
package com.dalveza.qrcode.realamdatabase.models

import java.io.Serializable

class SingleText(var message: String, var type: String) : Serializable
