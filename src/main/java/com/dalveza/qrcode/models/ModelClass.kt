/*
 * Pairs a name with an Int image; only this module can reassign either.
 */
package com.dalveza.qrcode.models

class ModelClass(name: String, image: Int) {

    var name: String
        internal set
    var image: Int
        internal set

    init {
        this.name = name
        this.image = image
    }

}
