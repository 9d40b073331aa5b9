/*
 * Stores and reads back four kinds of records (plain text, messages with a number and text,
 * emails, and contact cards) in the default Realm. Each kind has one set of Realm classes and a
 * parallel "Scanned" set. Every method runs the same cycle: open the default Realm, commit any
 * transaction already open on it, begin a write, do its work, commit, and close in finally. Save
 * methods copy a plain model into a new Realm object with a fresh id and the current time. Remove
 * and update methods look a record up by its string id, and the two fetch methods flatten four
 * Realm classes into one list of CommonResultModel. Errors are printed and swallowed, so callers
 * never learn that a call failed.
 */
package com.dalveza.qrcode.realamdatabase

import com.dalveza.qrcode.models.CommonResultModel
import com.dalveza.qrcode.realamdatabase.models.EmailModel
import com.dalveza.qrcode.realamdatabase.models.EmailScannedModel
import com.dalveza.qrcode.realamdatabase.models.Message
import com.dalveza.qrcode.realamdatabase.models.MessageScanned
import com.dalveza.qrcode.realamdatabase.models.MyCardModel
import com.dalveza.qrcode.realamdatabase.models.MyScannedCardModel
import com.dalveza.qrcode.realamdatabase.models.SingleScannedText
import com.dalveza.qrcode.realamdatabase.models.SingleText
import com.dalveza.qrcode.realamdatabase.realmmodels.EmailRealmModel
import com.dalveza.qrcode.realamdatabase.realmmodels.EmailScannedRealmModel
import com.dalveza.qrcode.realamdatabase.realmmodels.MessageRealmModel
import com.dalveza.qrcode.realamdatabase.realmmodels.MessageScanneRealmModel
import com.dalveza.qrcode.realamdatabase.realmmodels.MyCardRealmModel
import com.dalveza.qrcode.realamdatabase.realmmodels.MyScannedCardRealmModel
import com.dalveza.qrcode.realamdatabase.realmmodels.SingleScannedTextRealmModel
import com.dalveza.qrcode.realamdatabase.realmmodels.SingleTextRealmModel
import com.dalveza.qrcode.utils.Utility
import io.realm.Realm
import io.realm.RealmResults

/**
 * Holds no fields of its own, so any instance behaves the same; every method opens and closes its
 * own Realm on the calling thread.
 */
class RealamDatabase {

    companion object {
        /**
         * Nothing in this class assigns this field, so it stays null unless outside code sets it;
         * getInstance only reads it.
         */
        var realamDatabase: RealamDatabase? = null

        // Returns the stored instance if one was set, otherwise a fresh one (not stored)
        fun getInstance(): RealamDatabase {
            return if (realamDatabase != null) {
                realamDatabase!!
            } else {
                RealamDatabase()
            }
        }

    }

    /**
     * Stores one SingleText as a new SingleTextRealmModel. The id is Utility.ranNumber as a string
     * and the timestamp is the current time in milliseconds as a string.
     * fatchDataFromAllTheDatabase later parses these back with toInt and toLong, so the id must
     * stay a decimal integer string that fits in an Int.
     */
    fun saveTextData(messageModel: SingleText) {

        val realm: Realm = Realm.getDefaultInstance()
        try {
            // Realm refuses to begin a transaction while one is open, and getDefaultInstance on
            // one thread shares that state. Any open write is therefore committed first, including
            // one begun by another caller on this thread.
            if (realm.isInTransaction) {
                realm.commitTransaction();
            }

            realm.beginTransaction()
            var singletextrealmModel: SingleTextRealmModel = SingleTextRealmModel()
            singletextrealmModel.id = Utility.ranNumber.toString()
            singletextrealmModel.timestemp =  System.currentTimeMillis().toString()
            singletextrealmModel.message = messageModel.message
            singletextrealmModel.type = messageModel.type

            // copyToRealmOrUpdate matches on the class's primary key. If that key is id, a
            // repeated value from Utility.ranNumber replaces the stored record instead of adding a
            // new one.
            realm.copyToRealmOrUpdate(singletextrealmModel)
            realm.commitTransaction()

        } catch (e: Exception) {
            e.printStackTrace()
            // On failure the open transaction is committed, not cancelled, so writes made before
            // the exception are kept. The exception is only printed.
            if (realm.isInTransaction) {
                realm.commitTransaction()
            }
        } finally {
            // Closing in finally balances getDefaultInstance on every path. No object read from
            // this Realm may be used after this.
            realm.close()
        }
    }

    /**
     * Same steps as saveTextData, but into SingleScannedTextRealmModel, the table that
     * fatchScannedDataFromAllTheDatabase reads.
     */
    fun saveScannedTextData(singleScannedText: SingleScannedText) {

        val realm: Realm = Realm.getDefaultInstance()
        try {
            if (realm.isInTransaction) {
                realm.commitTransaction();
            }

            realm.beginTransaction()
            var singletextrealmModel: SingleScannedTextRealmModel = SingleScannedTextRealmModel()
            singletextrealmModel.id = Utility.ranNumber.toString()
            singletextrealmModel.timestemp =  System.currentTimeMillis().toString()
            singletextrealmModel.message = singleScannedText.message
            singletextrealmModel.type = singleScannedText.type

            realm.copyToRealmOrUpdate(singletextrealmModel)
            realm.commitTransaction()

        } catch (e: Exception) {
            e.printStackTrace()
            if (realm.isInTransaction) {
                realm.commitTransaction()
            }
        } finally {
            realm.close()
        }
    }

    /**
     * Stores a Message (number, text, type) as a MessageRealmModel. The object is wrapped in a
     * one-element list and passed to the Iterable overload of copyToRealmOrUpdate. The stored
     * result is the same single record that saveScannedMessageData gets by passing the object
     * directly.
     */
    fun saveMessageData(messageModel: Message) {

        val realm: Realm = Realm.getDefaultInstance()
        try {
            if (realm.isInTransaction) {
                realm.commitTransaction();
            }

            realm.beginTransaction()
            var messageRealmModel: MessageRealmModel = MessageRealmModel()
            var arraylist: ArrayList<MessageRealmModel> = ArrayList()
            messageRealmModel.setId(Utility.ranNumber.toString())
            messageRealmModel.setNumber(messageModel.number)
            messageRealmModel.setText(messageModel.text)
            messageRealmModel.setTimestemp(System.currentTimeMillis().toString())
            messageRealmModel.setType(messageModel.type)
            arraylist.add(messageRealmModel)
            realm.copyToRealmOrUpdate(arraylist)
            realm.commitTransaction()

        } catch (e: Exception) {
            e.printStackTrace()
            if (realm.isInTransaction) {
                realm.commitTransaction()
            }
        } finally {
            realm.close()
        }
    }

    /**
     * Same fields and id and timestamp rules as saveMessageData, written into
     * MessageScanneRealmModel.
     */
    fun saveScannedMessageData(messageModel: MessageScanned) {

        val realm: Realm = Realm.getDefaultInstance()
        try {
            if (realm.isInTransaction) {
                realm.commitTransaction();
            }

            realm.beginTransaction()
            var messageRealmModel: MessageScanneRealmModel = MessageScanneRealmModel()
            messageRealmModel.setId(Utility.ranNumber.toString())
            messageRealmModel.setNumber(messageModel.number)
            messageRealmModel.setText(messageModel.text)
            messageRealmModel.setTimestemp(System.currentTimeMillis().toString())
            messageRealmModel.setType(messageModel.type)
            realm.copyToRealmOrUpdate(messageRealmModel)
            realm.commitTransaction()

        } catch (e: Exception) {
            e.printStackTrace()
            if (realm.isInTransaction) {
                realm.commitTransaction()
            }
        } finally {
            realm.close()
        }
    }


    /**
     * Copies every contact field of MyCardModel into a new MyCardRealmModel. The model's
     * first_name, last_name and nick_name land in firstname, lastname and nickname, and the fetch
     * methods map them back.
     */
    fun saveCardData(myCardModel: MyCardModel){
        val realm: Realm = Realm.getDefaultInstance()
        try {
            if (realm.isInTransaction) {
                realm.commitTransaction();
            }

            realm.beginTransaction()
            var mycardrealmModel: MyCardRealmModel = MyCardRealmModel()
            mycardrealmModel.setId(Utility.ranNumber.toString())
            mycardrealmModel.setFirstname(myCardModel.first_name)
            mycardrealmModel.setLastname(myCardModel.last_name)
            mycardrealmModel.setPhone(myCardModel.phone)
            mycardrealmModel.setEmail(myCardModel.email)
            mycardrealmModel.setUrl(myCardModel.url)
            mycardrealmModel.setNote(myCardModel.note)
            mycardrealmModel.setBirthday(myCardModel.birthday)
            mycardrealmModel.setNickname(myCardModel.nick_name)
            mycardrealmModel.setAddress(myCardModel.address)
            mycardrealmModel.setType(myCardModel.type)
            mycardrealmModel.setTimestemp(System.currentTimeMillis().toString())

            realm.copyToRealmOrUpdate(mycardrealmModel)
            realm.commitTransaction()

        } catch (e: Exception) {
            e.printStackTrace()
            if (realm.isInTransaction) {
                realm.commitTransaction()
            }
        } finally {
            realm.close()
        }
    }

    /**
     * Same mapping as saveCardData into MyScannedCardRealmModel, which is written through Kotlin
     * properties rather than setters.
     */
    fun saveScannedCardData(myCardModel: MyScannedCardModel){
        val realm: Realm = Realm.getDefaultInstance()
        try {
            if (realm.isInTransaction) {
                realm.commitTransaction();
            }

            realm.beginTransaction()
            var mycardrealmModel: MyScannedCardRealmModel = MyScannedCardRealmModel()
            mycardrealmModel.id = Utility.ranNumber.toString()
            mycardrealmModel.firstname = myCardModel.first_name
            mycardrealmModel.lastname = myCardModel.last_name
            mycardrealmModel.phone = myCardModel.phone
            mycardrealmModel.email = myCardModel.email
            mycardrealmModel.url = myCardModel.url
            mycardrealmModel.note = myCardModel.note
            mycardrealmModel.birthday = myCardModel.birthday
            mycardrealmModel.nickname = myCardModel.nick_name
            mycardrealmModel.address = myCardModel.address
            mycardrealmModel.type = myCardModel.type
            mycardrealmModel.timestemp =  System.currentTimeMillis().toString()


            realm.copyToRealmOrUpdate(mycardrealmModel)
            realm.commitTransaction()

        } catch (e: Exception) {
            e.printStackTrace()
            if (realm.isInTransaction) {
                realm.commitTransaction()
            }
        } finally {
            realm.close()
        }
    }

    /**
     * Stores address, cc, subject, body and type as given, with no checks on their content.
     */
    fun saveEmailData(myEmailModel: EmailModel){
        val realm: Realm = Realm.getDefaultInstance()
        try {
            if (realm.isInTransaction) {
                realm.commitTransaction();
            }

            realm.beginTransaction()
            var emailrealmModel: EmailRealmModel = EmailRealmModel()
            emailrealmModel.setId(Utility.ranNumber.toString())
            emailrealmModel.setTimestemp(System.currentTimeMillis().toString())
            emailrealmModel.setEmail(myEmailModel.email)
            emailrealmModel.setEmailcc(myEmailModel.emailcc)
            emailrealmModel.setEmailsubject(myEmailModel.emailsubject)
            emailrealmModel.setEmailbody(myEmailModel.emailbody)
            emailrealmModel.setType(myEmailModel.type)

            realm.copyToRealmOrUpdate(emailrealmModel)
            realm.commitTransaction()

        } catch (e: Exception) {
            e.printStackTrace()
            if (realm.isInTransaction) {
                realm.commitTransaction()
            }
        } finally {
            realm.close()
        }
    }

    /**
     * Mirror of saveEmailData for EmailScannedRealmModel.
     */
    fun saveScannedEmailData(myEmailModel: EmailScannedModel){
        val realm: Realm = Realm.getDefaultInstance()
        try {
            if (realm.isInTransaction) {
                realm.commitTransaction();
            }

            realm.beginTransaction()
            var emailrealmModel: EmailScannedRealmModel = EmailScannedRealmModel()
            emailrealmModel.setId(Utility.ranNumber.toString())
            emailrealmModel.setTimestemp(System.currentTimeMillis().toString())
            emailrealmModel.setEmail(myEmailModel.email)
            emailrealmModel.setEmailcc(myEmailModel.emailcc)
            emailrealmModel.setEmailsubject(myEmailModel.emailsubject)
            emailrealmModel.setEmailbody(myEmailModel.emailbody)
            emailrealmModel.setType(myEmailModel.type)

            realm.copyToRealmOrUpdate(emailrealmModel)
            realm.commitTransaction()

        } catch (e: Exception) {
            e.printStackTrace()
            if (realm.isInTransaction) {
                realm.commitTransaction()
            }
        } finally {
            realm.close()
        }
    }

    /**
     * Builds one flat list of every stored non-scanned record. All SingleText rows come first,
     * then messages, emails and cards, each group in the order findAll returns it; the list is not
     * sorted by timestamp. Fields a kind lacks keep CommonResultModel's defaults, so the caller
     * must rely on type to know which fields are filled.
     */
    fun fatchDataFromAllTheDatabase(): ArrayList<CommonResultModel> {
        val realm: Realm = Realm.getDefaultInstance()
        // Created before the try, so if a conversion throws midway, the records added before the
        // failure are still returned instead of an empty list.
        var totallist : ArrayList<CommonResultModel> = ArrayList()
        try {
            if (realm.isInTransaction) {
                realm.commitTransaction();
            }

            // The reads run inside a write transaction, which takes Realm's write lock. This call
            // therefore waits for, and holds up, writers on other threads until the commit below.
            realm.beginTransaction()

            // RealmResults are live views tied to this Realm. Every value is copied into plain
            // CommonResultModel objects so the list stays usable after the close in finally.
            var singleTextModel: RealmResults<SingleTextRealmModel> = realm.where(SingleTextRealmModel::class.java).findAll()
            var messagemodel: RealmResults<MessageRealmModel> = realm.where(MessageRealmModel::class.java).findAll()
            var emailmodel: RealmResults<EmailRealmModel> = realm.where(EmailRealmModel::class.java).findAll()
            var mycardmodel: RealmResults<MyCardRealmModel> = realm.where(MyCardRealmModel::class.java).findAll()


            if (singleTextModel != null) {
                // For an empty table, size-1 is -1 and 0..-1 is an empty range, so the body is
                // skipped. For three rows the loop visits 0, 1 and 2.
                for(i in 0..singleTextModel.size-1){
                    var model: CommonResultModel = CommonResultModel()
                    model.type = singleTextModel.get(i)!!.type
                    model.text = singleTextModel.get(i)!!.message
                    // The timestamp was stored as currentTimeMillis().toString(), a millisecond
                    // count far above Int's maximum of 2147483647, so it must be parsed as Long.
                    model.timestemp = singleTextModel.get(i)!!.timestemp!!.toLong()
                    // The id is a String in the table but an Int here: "4821" becomes 4821. A null
                    // id throws from !!, and a non-numeric or out-of-range id throws
                    // NumberFormatException. Either one skips every later record, leaving only
                    // those added so far.
                    model.id = singleTextModel.get(i)!!.id!!.toInt()
                    totallist.add(model)
                }
            }

            // Messages add number and text. Type, timestamp and id follow the parsing rules above,
            // so one bad row ends the fetch here as well.
            if (messagemodel != null) {
                for(i in 0..messagemodel.size-1){
                    var model: CommonResultModel = CommonResultModel()
                    model.type = messagemodel.get(i)!!.getType()
                    model.number = messagemodel.get(i)!!.getNumber()
                    model.text = messagemodel.get(i)!!.getText()
                    model.timestemp = messagemodel.get(i)!!.getTimestemp()!!.toLong()
                    model.id = messagemodel.get(i)!!.getId()!!.toInt()
                    totallist.add(model)
                }
            }

            // Emails add address, cc, subject and body, with the same timestamp and id parsing as
            // the other groups.
            if (emailmodel != null) {
                for(i in 0..emailmodel.size-1){
                    var model: CommonResultModel = CommonResultModel()
                    model.type = emailmodel.get(i)!!.getType()
                    model.email = emailmodel.get(i)!!.getEmail()
                    model.emailcc = emailmodel.get(i)!!.getEmailcc()
                    model.emailsubject = emailmodel.get(i)!!.getEmailsubject()
                    model.emailbody = emailmodel.get(i)!!.getEmailbody()
                    model.timestemp = emailmodel.get(i)!!.getTimestemp()!!.toLong()
                    model.id = emailmodel.get(i)!!.getId()!!.toInt()
                    totallist.add(model)
                }
            }

            // Cards copy all nine contact fields, renaming firstname, lastname and nickname back
            // to first_name, last_name and nick_name.
            if (mycardmodel != null) {
                for(i in 0..mycardmodel.size-1){
                    var model: CommonResultModel = CommonResultModel()
                    model.type = mycardmodel.get(i)!!.getType()
                    model.first_name = mycardmodel.get(i)!!.getFirstname()
                    model.last_name = mycardmodel.get(i)!!.getLastname()
                    model.phone = mycardmodel.get(i)!!.getPhone()
                    model.email = mycardmodel.get(i)!!.getEmail()
                    model.url = mycardmodel.get(i)!!.getUrl()
                    model.note = mycardmodel.get(i)!!.getNote()
                    model.birthday = mycardmodel.get(i)!!.getBirthday()
                    model.nick_name = mycardmodel.get(i)!!.getNickname()
                    model.address = mycardmodel.get(i)!!.getAddress()
                    model.timestemp = mycardmodel.get(i)!!.getTimestemp()!!.toLong()
                    model.id = mycardmodel.get(i)!!.getId()!!.toInt()
                    totallist.add(model)
                }
            }

            // Nothing was written, so this commit only ends the transaction and releases the write
            // lock taken above.
            realm.commitTransaction()

        } catch (e: Exception) {
            e.printStackTrace()
            if (realm.isInTransaction) {
                realm.commitTransaction()
            }
        } finally {
            realm.close()
        }
        return totallist
    }

    /**
     * Mirror of fatchDataFromAllTheDatabase over the four scanned tables. It keeps the same group
     * order, the same parsing rules and the same partial result when a row fails to convert.
     */
    fun fatchScannedDataFromAllTheDatabase(): ArrayList<CommonResultModel> {
        val realm: Realm = Realm.getDefaultInstance()
        var totallist : ArrayList<CommonResultModel> = ArrayList()
        try {
            if (realm.isInTransaction) {
                realm.commitTransaction();
            }

            realm.beginTransaction()

            var singleTextModel: RealmResults<SingleScannedTextRealmModel> = realm.where(SingleScannedTextRealmModel::class.java).findAll()
            var messagemodel: RealmResults<MessageScanneRealmModel> = realm.where(MessageScanneRealmModel::class.java).findAll()
            var emailmodel: RealmResults<EmailScannedRealmModel> = realm.where(EmailScannedRealmModel::class.java).findAll()
            var mycardmodel: RealmResults<MyScannedCardRealmModel> = realm.where(MyScannedCardRealmModel::class.java).findAll()


            if (singleTextModel != null) {
                for(i in 0..singleTextModel.size-1){
                    var model: CommonResultModel = CommonResultModel()
                    model.type = singleTextModel.get(i)!!.type
                    model.text = singleTextModel.get(i)!!.message
                    model.timestemp = singleTextModel.get(i)!!.timestemp!!.toLong()
                    model.id = singleTextModel.get(i)!!.id!!.toInt()
                    totallist.add(model)
                }
            }

            if (messagemodel != null) {
                for(i in 0..messagemodel.size-1){
                    var model: CommonResultModel = CommonResultModel()
                    model.type = messagemodel.get(i)!!.getType()
                    model.number = messagemodel.get(i)!!.getNumber()
                    model.text = messagemodel.get(i)!!.getText()
                    model.timestemp = messagemodel.get(i)!!.getTimestemp()!!.toLong()
                    model.id = messagemodel.get(i)!!.getId()!!.toInt()
                    totallist.add(model)
                }
            }

            if (emailmodel != null) {
                for(i in 0..emailmodel.size-1){
                    var model: CommonResultModel = CommonResultModel()
                    model.type = emailmodel.get(i)!!.getType()
                    model.email = emailmodel.get(i)!!.getEmail()
                    model.emailcc = emailmodel.get(i)!!.getEmailcc()
                    model.emailsubject = emailmodel.get(i)!!.getEmailsubject()
                    model.emailbody = emailmodel.get(i)!!.getEmailbody()
                    model.timestemp = emailmodel.get(i)!!.getTimestemp()!!.toLong()
                    model.id = emailmodel.get(i)!!.getId()!!.toInt()
                    totallist.add(model)
                }
            }

            if (mycardmodel != null) {
                for(i in 0..mycardmodel.size-1){
                    var model: CommonResultModel = CommonResultModel()
                    // MyScannedCardRealmModel is read through properties rather than getters, but
                    // the field mapping matches the non-scanned card loop.
                    model.type = mycardmodel.get(i)!!.type
                    model.first_name = mycardmodel.get(i)!!.firstname
                    model.last_name = mycardmodel.get(i)!!.lastname
                    model.phone = mycardmodel.get(i)!!.phone
                    model.email = mycardmodel.get(i)!!.email
                    model.url = mycardmodel.get(i)!!.url
                    model.note = mycardmodel.get(i)!!.note
                    model.birthday = mycardmodel.get(i)!!.birthday
                    model.nick_name = mycardmodel.get(i)!!.nickname
                    model.address = mycardmodel.get(i)!!.address
                    model.timestemp = mycardmodel.get(i)!!.timestemp!!.toLong()
                    model.id = mycardmodel.get(i)!!.id!!.toInt()
                    totallist.add(model)
                }
            }

            realm.commitTransaction()

        } catch (e: Exception) {
            e.printStackTrace()
            if (realm.isInTransaction) {
                realm.commitTransaction()
            }
        } finally {
            realm.close()
        }
        return totallist
    }

    /**
     * Deletes the SingleTextRealmModel whose id equals the given string. The lookup runs before
     * the try, so an exception there is not caught here. If no row matches, findFirst returns null
     * and the !! below throws inside the try; that exception is printed and nothing is deleted.
     */
    fun removeTextData(id: String){
        val realm: Realm = Realm.getDefaultInstance()
        // The filter is an exact string match on id. If several rows share an id, only the first
        // one found is deleted.
        var singletextRealmModel : SingleTextRealmModel? = realm.where(SingleTextRealmModel::class.java).findAll().where().equalTo("id", id).findFirst()
        try {
            if (realm.isInTransaction) {
                realm.commitTransaction();
            }

            realm.beginTransaction()
            // deleteFromRealm needs a managed object from this same Realm and an open write
            // transaction, which is why the object is deleted only after beginTransaction.
            singletextRealmModel!!.deleteFromRealm()
            realm.commitTransaction()
        } catch (e: Exception) {
            e.printStackTrace()
            if (realm.isInTransaction) {
                realm.commitTransaction()
            }
        } finally {
            realm.close()
        }
    }

    /**
     * Same lookup-then-delete steps as removeTextData, on SingleScannedTextRealmModel; an unknown
     * id deletes nothing.
     */
    fun removeScannedTextData(id: String){
        val realm: Realm = Realm.getDefaultInstance()
        var singletextRealmModel : SingleScannedTextRealmModel? = realm.where(SingleScannedTextRealmModel::class.java).findAll().where().equalTo("id", id).findFirst()
        try {
            if (realm.isInTransaction) {
                realm.commitTransaction();
            }

            realm.beginTransaction()
            singletextRealmModel!!.deleteFromRealm()
            realm.commitTransaction()
        } catch (e: Exception) {
            e.printStackTrace()
            if (realm.isInTransaction) {
                realm.commitTransaction()
            }
        } finally {
            realm.close()
        }
    }

    /**
     * Removes one MessageRealmModel by exact id match, with the same null and error handling as
     * removeTextData.
     */
    fun removeMessageData(id: String){
        val realm: Realm = Realm.getDefaultInstance()
        var messageRealmModel : MessageRealmModel? = realm.where(MessageRealmModel::class.java).findAll().where().equalTo("id", id).findFirst()
        try {
            if (realm.isInTransaction) {
                realm.commitTransaction();
            }

            realm.beginTransaction()
            messageRealmModel!!.deleteFromRealm()
            realm.commitTransaction()
        } catch (e: Exception) {
            e.printStackTrace()
            if (realm.isInTransaction) {
                realm.commitTransaction()
            }
        } finally {
            realm.close()
        }
    }

    /**
     * Scanned counterpart of removeMessageData, acting on MessageScanneRealmModel.
     */
    fun removeScannedMessageData(id: String){
        val realm: Realm = Realm.getDefaultInstance()
        var messageRealmModel : MessageScanneRealmModel? = realm.where(MessageScanneRealmModel::class.java).findAll().where().equalTo("id", id).findFirst()
        try {
            if (realm.isInTransaction) {
                realm.commitTransaction();
            }

            realm.beginTransaction()
            messageRealmModel!!.deleteFromRealm()
            realm.commitTransaction()
        } catch (e: Exception) {
            e.printStackTrace()
            if (realm.isInTransaction) {
                realm.commitTransaction()
            }
        } finally {
            realm.close()
        }
    }


    /**
     * Removes one EmailRealmModel by id. The query runs outside the try, while the delete and
     * commit run inside it.
     */
    fun removeEmailData(id: String){
        val realm: Realm = Realm.getDefaultInstance()
        var emailModel : EmailRealmModel? = realm.where(EmailRealmModel::class.java).findAll().where().equalTo("id", id).findFirst()
        try {
            if (realm.isInTransaction) {
                realm.commitTransaction();
            }

            realm.beginTransaction()
            emailModel!!.deleteFromRealm()
            realm.commitTransaction()
        } catch (e: Exception) {
            e.printStackTrace()
            if (realm.isInTransaction) {
                realm.commitTransaction()
            }
        } finally {
            realm.close()
        }
    }

    /**
     * Same steps as removeEmailData on EmailScannedRealmModel.
     */
    fun removeScannedEmailData(id: String){
        val realm: Realm = Realm.getDefaultInstance()
        var emailModel : EmailScannedRealmModel? = realm.where(EmailScannedRealmModel::class.java).findAll().where().equalTo("id", id).findFirst()
        try {
            if (realm.isInTransaction) {
                realm.commitTransaction();
            }

            realm.beginTransaction()
            emailModel!!.deleteFromRealm()
            realm.commitTransaction()
        } catch (e: Exception) {
            e.printStackTrace()
            if (realm.isInTransaction) {
                realm.commitTransaction()
            }
        } finally {
            realm.close()
        }
    }

    /**
     * Removes one MyCardRealmModel by id. A missing id fails at !! and is only printed.
     */
    fun removecardData(id: String){
        val realm: Realm = Realm.getDefaultInstance()
        var cardModel : MyCardRealmModel? = realm.where(MyCardRealmModel::class.java).findAll().where().equalTo("id", id).findFirst()
        try {
            if (realm.isInTransaction) {
                realm.commitTransaction();
            }

            realm.beginTransaction()
            cardModel!!.deleteFromRealm()
            realm.commitTransaction()
        } catch (e: Exception) {
            e.printStackTrace()
            if (realm.isInTransaction) {
                realm.commitTransaction()
            }
        } finally {
            realm.close()
        }
    }

    /**
     * Scanned counterpart of removecardData, acting on MyScannedCardRealmModel.
     */
    fun removeScannedCardData(id: String){
        val realm: Realm = Realm.getDefaultInstance()
        var cardModel : MyScannedCardRealmModel? = realm.where(MyScannedCardRealmModel::class.java).findAll().where().equalTo("id", id).findFirst()
        try {
            if (realm.isInTransaction) {
                realm.commitTransaction();
            }

            realm.beginTransaction()
            cardModel!!.deleteFromRealm()
            realm.commitTransaction()
        } catch (e: Exception) {
            e.printStackTrace()
            if (realm.isInTransaction) {
                realm.commitTransaction()
            }
        } finally {
            realm.close()
        }
    }

    /**
     * Changes only the message and timestamp of the record with this id. The id and type stay as
     * stored, so the record keeps its key and its kind. A missing id throws from !!, is printed,
     * and changes no record.
     */
    fun updateTheSingleData(id: String,singleText: SingleText){
        val realm: Realm = Realm.getDefaultInstance()
        var singletextRealmModel : SingleTextRealmModel? = realm.where(SingleTextRealmModel::class.java).findAll().where().equalTo("id", id).findFirst()
        try {
            if (realm.isInTransaction) {
                realm.commitTransaction();
            }

            realm.beginTransaction()

            // The found object is managed, so these assignments write straight to the database.
            // They are allowed only between beginTransaction and the commit, which is why the
            // query result is changed only here.
            singletextRealmModel!!.message = singleText.message
            singletextRealmModel.timestemp =  System.currentTimeMillis().toString()

            realm.copyToRealmOrUpdate(singletextRealmModel)
            realm.commitTransaction()
        } catch (e: Exception) {
            e.printStackTrace()
            if (realm.isInTransaction) {
                realm.commitTransaction()
            }
        } finally {
            realm.close()
        }
    }

    /**
     * Replaces the text and number of the stored message and refreshes its timestamp; the type and
     * id stay as stored.
     */
    fun updateTheMessageData(id: String,messageData: Message){
        val realm: Realm = Realm.getDefaultInstance()
        var messageRealmModel : MessageRealmModel? = realm.where(MessageRealmModel::class.java).findAll().where().equalTo("id", id).findFirst()
        try {
            if (realm.isInTransaction) {
                realm.commitTransaction();
            }

            realm.beginTransaction()
            // Setting fields on the managed result must happen inside the transaction begun just
            // above, or Realm rejects the write.
            messageRealmModel!!.setText(messageData.text)
            messageRealmModel.setNumber(messageData.number)
            messageRealmModel.setTimestemp(System.currentTimeMillis().toString())

            realm.copyToRealmOrUpdate(messageRealmModel)
            realm.commitTransaction()
        } catch (e: Exception) {
            e.printStackTrace()
            if (realm.isInTransaction) {
                realm.commitTransaction()
            }
        } finally {
            realm.close()
        }
    }

    /**
     * Rewrites all nine contact fields and the timestamp with mycardData's values exactly as
     * given, without merging them with the stored ones. The type and id are left as stored.
     */
    fun updateTheCardData(id: String,mycardData: MyCardModel){
        val realm: Realm = Realm.getDefaultInstance()
        var cardModel : MyCardRealmModel? = realm.where(MyCardRealmModel::class.java).findAll().where().equalTo("id", id).findFirst()
        try {
            if (realm.isInTransaction) {
                realm.commitTransaction();
            }

            realm.beginTransaction()

            // A missing id makes cardModel null, so this !! throws before any field changes, and
            // the catch commits an empty transaction.
            cardModel!!.setFirstname(mycardData.first_name)
            cardModel.setLastname(mycardData.last_name)
            cardModel.setPhone(mycardData.phone)
            cardModel.setEmail(mycardData.email)
            cardModel.setUrl(mycardData.url)
            cardModel.setNote(mycardData.note)
            cardModel.setBirthday(mycardData.birthday)
            cardModel.setNickname(mycardData.nick_name)
            cardModel.setAddress(mycardData.address)
            cardModel.setTimestemp(System.currentTimeMillis().toString())

            realm.copyToRealmOrUpdate(cardModel)
            realm.commitTransaction()
        } catch (e: Exception) {
            e.printStackTrace()
            if (realm.isInTransaction) {
                realm.commitTransaction()
            }
        } finally {
            realm.close()
        }
    }

    /**
     * Replaces the address, cc, subject and body and refreshes the timestamp; the type and id keep
     * their stored values.
     */
    fun updateTheEmailData(id: String,emailModell: EmailModel){
        val realm: Realm = Realm.getDefaultInstance()
        var emailModel : EmailRealmModel? = realm.where(EmailRealmModel::class.java).findAll().where().equalTo("id", id).findFirst()
        try {
            if (realm.isInTransaction) {
                realm.commitTransaction();
            }

            realm.beginTransaction()

            // As in the other update methods, the setters act on the managed object found by the
            // query, inside the open transaction.
            emailModel!!.setEmail(emailModell.email)
            emailModel.setEmailcc(emailModell.emailcc)
            emailModel.setEmailsubject(emailModell.emailsubject)
            emailModel.setEmailbody(emailModell.emailbody)
            emailModel.setTimestemp(System.currentTimeMillis().toString())

            realm.copyToRealmOrUpdate(emailModel)
            realm.commitTransaction()
        } catch (e: Exception) {
            e.printStackTrace()
            if (realm.isInTransaction) {
                realm.commitTransaction()
            }
        } finally {
            realm.close()
        }

    }
}
