/*
 * Persists a personal contact card in Realm: names, phone, email, url, note, birthday, nickname,
 * address, a time text and a type, keyed by a string id declared last. Every field is private and
 * goes through its own getter and setter, and toString reads through those getters to render all
 * twelve values.
 */
package com.dalveza.qrcode.realamdatabase.realmmodels

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * This model class for realam data base mycard response
 */
open class MyCardRealmModel : RealmObject() {

    private var firstname : String? = ""

    private var lastname : String? = ""

    private var phone : String? = ""

    private var email : String? = ""

    private var url : String? = ""

    private var note : String? = ""

    /**
     * Birthday is free text; nothing here parses or checks its format, so any string, including
     * "", is accepted.
     */
    private var birthday : String? = ""

    private var nickname : String? = ""

    private var address : String? = ""

    /**
     * Textual time value, so sorting on it compares characters rather than numbers.
     */
    private var timestemp : String? = ""

    private var type : String? = ""

    /**
     * Primary key; it must be unique among stored cards and starts as "" until setId supplies a
     * real value.
     */
    @PrimaryKey
    private var id : String? = ""

    /**
     * getters and setters
     */
    fun getFirstname(): String? {
        return firstname
    }
    fun setFirstname(firstname: String?) {
        this.firstname = firstname
    }
    fun getLastname(): String? {
        return lastname
    }
    fun setLastname(lastname: String?) {
        this.lastname = lastname
    }
    fun getPhone(): String? {
        return phone
    }
    fun setPhone(phone: String?) {
        this.phone = phone
    }
    fun getEmail(): String? {
        return email
    }
    fun setEmail(email: String?) {
        this.email = email
    }
    fun getUrl(): String? {
        return url
    }
    fun setUrl(url: String?) {
        this.url = url
    }
    fun getNote(): String? {
        return note
    }
    fun setNote(note: String?) {
        this.note = note
    }
    fun getBirthday(): String? {
        return birthday
    }
    fun setBirthday(birthday: String?) {
        this.birthday = birthday
    }
    fun getNickname(): String? {
        return nickname
    }
    fun setNickname(nickname: String?) {
        this.nickname = nickname
    }
    fun getAddress(): String? {
        return address
    }
    fun setAddress(address: String?) {
        this.address = address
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
    fun getId(): String? {
        return id
    }
    fun setId(id: String?) {
        this.id = id
    }

    /**
     * initializer block
     */
    init {
        // Runs after the declaration defaults and sets all twelve fields to "" again, so a freshly
        // constructed card never starts with null fields; only a setter given null can make one
        // null.
        this.firstname = ""
        this.lastname = ""
        this.phone = ""
        this.email = ""
        this.url = ""
        this.note = ""
        this.birthday = ""
        this.nickname = ""
        this.address = ""
        this.timestemp = ""
        this.type = ""
        this.id = ""
    }

    override fun toString(): String {
        // A null field shows as the text null, e.g. phone=null.
        return "MyCardRealmModel(firstname=${getFirstname()}, lastname=${getLastname()}, phone=${getPhone()}, email=${getEmail()}, url=${getUrl()}, note=${getNote()}, birthday=${getBirthday()}, nickname=${getNickname()}, address=${getAddress()}, timestemp=${getTimestemp()}, type=${getType()}, id=${getId()})"
    }


}
