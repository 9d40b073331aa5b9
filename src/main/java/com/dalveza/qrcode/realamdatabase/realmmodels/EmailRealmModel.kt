/*
 * Holds one email record as a Realm-persisted row: address, cc, subject, body, a time text and a
 * type, keyed by a string id. Each field is private and is read or written only through its getter
 * and setter pair, and toString reads through those same getters.
 */
package com.dalveza.qrcode.realamdatabase.realmmodels

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 *
 * This model class for realam data base email response
 */
open class EmailRealmModel : RealmObject() {
    /**
     * Realm keeps primary keys unique within this class, and the default here is an empty string,
     * so a distinct id must be set before an object is stored, or two unset objects would share
     * the key "".
     */
    @PrimaryKey
    private var id : String? = ""

    private var email : String? = ""

    private var emailcc : String? = ""

    private var emailsubject : String? = ""

    private var emailbody : String? = ""

    /**
     * Stored as text, so any sort on it compares characters: "9" orders after "10" unless the
     * values share a width.
     */
    private var timestemp : String? = ""

    private var type : String? = ""

    /**
     * getters and setters
     */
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
     * initializer block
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
        return "EmailRealmModel(id=${getId()}, email=${getEmail()}, emailcc=${getEmailcc()}, emailsubject=${getEmailsubject()}, emailbody=${getEmailbody()}, timestemp=${getTimestemp()}, type=${getType()})"
    }

}
