/*
 * Mirrors the message model field for field: text, number, time text and type in a Realm row keyed
 * by a string id, with private fields behind accessor pairs.
 */
package com.dalveza.qrcode.realamdatabase.realmmodels

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class MessageScanneRealmModel : RealmObject(){
    private var text : String? = ""

    private var number : String? = ""

    private var timestemp : String? = ""

    private var type : String? = ""

    /**
     * No two stored objects of this class may share this key, so each saved instance needs its own
     * id rather than the "" default.
     */
    @PrimaryKey
    private var id : String? = ""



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
     * Reassigns the same "" defaults after the property initializers have run.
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
