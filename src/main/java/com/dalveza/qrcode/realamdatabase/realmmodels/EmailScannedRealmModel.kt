/*
 * Same layout as the email model: a Realm row of address, cc, subject, body, time text and type,
 * keyed by a string id, with private fields behind getter and setter pairs.
 */
package com.dalveza.qrcode.realamdatabase.realmmodels

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class EmailScannedRealmModel : RealmObject() {
    /**
     * Unique key for this class; it stays at its "" default unless setId is called before the
     * object is saved.
     */
    @PrimaryKey
    private var id : String? = ""

    private var email : String? = ""

    private var emailcc : String? = ""

    private var emailsubject : String? = ""

    private var emailbody : String? = ""

    private var timestemp : String? = ""

    private var type : String? = ""

    fun getId(): String? {
        return id
    }

    fun setId(id: String?) {
        this.id = id
    }

    fun getEmail(): String? {
        return email
    }

    fun setEmail(email: String?) {
        this.email = email
    }

    fun getEmailcc(): String? {
        return emailcc
    }

    fun setEmailcc(emailcc: String?) {
        this.emailcc = emailcc
    }

    fun getEmailsubject(): String? {
        return emailsubject
    }

    fun setEmailsubject(emailsubject: String?) {
        this.emailsubject = emailsubject
    }

    fun getEmailbody(): String? {
        return emailbody
    }

    fun setEmailbody(emailbody: String?) {
        this.emailbody = emailbody
    }

    fun getTimestemp(): String? {
        return timestemp
    }

    fun setTimestemp(timestemp: String?) {
        this.timestemp = timestemp
    }

    fun getType(): String? {
        return type
    }

    fun setType(type: String?) {
        this.type = type
    }


    /**
     * Kotlin runs initializers in declaration order, so this block executes after the field
     * defaults above and leaves every field at "" either way.
     */
    init {
        this.id = ""
        this.email = ""
        this.emailcc = ""
        this.emailsubject = ""
        this.emailbody = ""
        this.timestemp = ""
        this.type = ""
    }

    override fun toString(): String {
        // Nullable fields print as the word null through the string template, e.g. a null cc
        // yields emailcc=null.
        return "EmailScannedRealmModel(id=${getId()}, email=${getEmail()}, emailcc=${getEmailcc()}, emailsubject=${getEmailsubject()}, emailbody=${getEmailbody()}, timestemp=${getTimestemp()}, type=${getType()})"
    }

}
