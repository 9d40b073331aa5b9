/*
 * Mutable holder that gathers contact, message, email and text fields in one object; each field is
 * nullable but starts as an empty string rather than null.
 */
package com.dalveza.qrcode.models

class CommonResultModel{

    var first_name: String? = ""
    var last_name: String? = ""
    var phone: String? = ""
    var email: String? = ""
    var url: String? = ""
    var note: String? = ""
    var birthday: String? = ""
    var nick_name: String? = ""
    var address: String? = ""
    var text: String? = ""
    var number: String? = ""
    var emailcc: String? = ""
    var emailsubject: String? = ""
    var emailbody: String? = ""
    var message : String? = ""
    var type : String? = ""
    /**
     * id starts at -1 and timestemp at 0, so both numeric fields are non-null until a caller sets
     * them.
     */
    var id : Int? = -1
    var timestemp : Long? = 0L

    /**
     * Lists every field by name, printing any field set to null as null.
     */
    override fun toString(): String {
        return "CommonResultModel(first_name=$first_name, last_name=$last_name, phone=$phone, email=$email, url=$url, note=$note, birthday=$birthday, nick_name=$nick_name, address=$address, text=$text, number=$number, emailcc=$emailcc, emailsubject=$emailsubject, emailbody=$emailbody, message=$message, type=$type, id=$id, timestemp=$timestemp)"
    }


}
