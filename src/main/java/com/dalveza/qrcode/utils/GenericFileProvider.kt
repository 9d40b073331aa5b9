/*
 * Subclasses FileProvider unchanged, giving the app its own provider class.
 */
package com.dalveza.qrcode.utils

import android.support.v4.content.FileProvider

class GenericFileProvider : FileProvider()
