/*
 * Stores one text message as a Realm row: message text, number, time text and type, keyed by a
 * string id declared last. Fields stay private and are reached through getter and setter pairs.
 */
package com.dalveza.qrcode.realamdatabase.realmmodels

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * This model class for realam data base messages
 */
open class MessageRealmModel : RealmObject() {

    private var text : String? = ""

    /**
     * Kept as a String, so leading zeros or a plus sign in the number stay exactly as written.
     */
    private var number : String? = ""

    private var timestemp : String? = ""

    private var type : String? = ""

    /**
     * The primary key must differ between stored messages; its "" default would make two unset
     * objects collide.
     */
    @PrimaryKey
    private var id : String? = ""



    /**
     * getter and setters
     */
    fun getText(): String? {
        return text
    }
    fun setText(text: String?) {
        this.text = text
    }
    fun getNumber(): String? {
        return number
    }
    fun setNumber(number: String?) {
        this.number = number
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
        this.text = ""
        this.number = ""
        this.timestemp = ""
        this.type = ""
        this.id = ""
    }

    override fun toString(): String {
        return "MessageRealmModel(text=${getText()}, number=${getNumber()}, timestemp=${getTimestemp()}, type=${getType()}, id=${getId()})"
    }

}
