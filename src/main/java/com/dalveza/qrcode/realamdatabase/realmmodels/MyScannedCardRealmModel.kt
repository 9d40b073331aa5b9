/*
 * Realm-stored record of a scanned contact card. Every field is a nullable String defaulting to
 * empty, so dates like birthday and timestemp are kept as text. The class is open because Realm
 * extends model classes.
 */
package com.dalveza.qrcode.realamdatabase.realmmodels

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class MyScannedCardRealmModel : RealmObject() {
    open var firstname : String? = ""
    open var lastname : String? = ""
    open var phone : String? = ""
    open var email : String? = ""
    open var url : String? = ""
    open var note : String? = ""
    open var birthday : String? = ""
    open var nickname : String? = ""
    open var address : String? = ""
    open var timestemp : String? = ""
    open var type : String? = ""
    /**
     * Primary key: Realm keeps at most one stored card per id value.
     */
    @PrimaryKey
    open var id : String? = ""

    override fun toString(): String {
        return "MyCardRealmModel(firstname=$firstname, lastname=$lastname, phone=$phone, email=$email, " +
                "url=$url, note=$note, birthday=$birthday, nickname=$nickname, address=$address, " +
                "timestemp=$timestemp, type=$type, id=$id)"
    }
}
