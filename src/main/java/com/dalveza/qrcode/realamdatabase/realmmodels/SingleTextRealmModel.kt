/*
 * Realm-stored text entry with the same fields as SingleScannedTextRealmModel, kept in its own
 * Realm table; id is the non-null primary key.
 */
package com.dalveza.qrcode.realamdatabase.realmmodels

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class SingleTextRealmModel : RealmObject(){
    var message : String? = ""
    var timestemp : String? = ""  // timestemp as string
    var type : String? = ""

    @PrimaryKey
    var id : String = ""


    override fun toString(): String {
        return "SingleTextRealmModel(message=$message, timestemp=$timestemp, type=$type, id='$id')"
    }

}
