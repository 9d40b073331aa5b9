/*
 * Exercises the My Codes tab of MainActivity under Robolectric, against codes put straight into
 * RealamDatabase. The first test checks the empty state, the newest-first order of the six kinds,
 * and the view that a tap on a row opens. The second drives each row's popup menu through share,
 * update and delete. Both depend on saveOneOfEach saving oldest first with gaps in time, and on
 * myCodes selecting the tab and idling before the RecyclerView is read.
 */
package com.dalveza.qrcode

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dalveza.qrcode.activity.MainActivity
import com.dalveza.qrcode.realamdatabase.RealamDatabase
import com.dalveza.qrcode.realamdatabase.models.EmailModel
import com.dalveza.qrcode.realamdatabase.models.Message
import com.dalveza.qrcode.realamdatabase.models.MyCardModel
import com.dalveza.qrcode.realamdatabase.models.SingleText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyCodesTest {

    @Test
    fun listsTheCodesNewestFirstAndATapOpensTheirView() {
        var activity = launch()
        activity.myCodes()
        // With an empty store, the empty text and the create-first-code button show and the list
        // is gone.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE),
            listOf(R.id.empityText, R.id.createFirstCode, R.id.recyclerViewCode).map { activity.findViewById<View>(it).visibility })

        saveOneOfEach()
        // A fresh activity is launched after saving, so the list is built from the six stored
        // codes.
        activity = launch()
        val list = activity.myCodes()
        // Newest first is the reverse of saveOneOfEach: the card, saved last, is row 0, and the
        // text, saved first, is row 5. A message row's heading is its phone, not its message.
        assertEquals(listOf("card" to "Ann  Lee", "email" to "ann@example.com", "message" to "5551234567",
            "phone" to "5550000000", "url" to "http://example.com", "text" to "hello"),
            (0 until 6).map { list.row(it).let { row -> row.text(R.id.text_type) to row.text(R.id.text_heading) } })

        // Row positions paired with the fields of the view they open: 0 card, 1 email, 2 message,
        // 5 text. The phone and url rows are not opened.
        val opened = listOf(0 to mapOf(R.id.may_card_first_name_data to "Ann", R.id.may_card_birthday_data to "Mar 15, 1990"),
            1 to mapOf(R.id.emailText to "ann@example.com", R.id.subjectText to "Hello there"),
            2 to mapOf(R.id.phoneText to "5551234567", R.id.messageText to "see you"), 5 to mapOf(R.id.userText to "hello"))
        for ((position, fields) in opened) {
            list.row(position).findViewById<View>(R.id.card_view_items).performClick()
            idle()
            // single() also proves the previous view is gone. A dismiss is only committed once
            // executePendingTransactions runs, which is why that call ends each pass.
            val shown = activity.views().single()
            fields.forEach { (id, text) -> assertEquals(text, shown.view.text(id)) }
            shown.dismiss()
            activity.fragmentManager.executePendingTransactions()
        }
    }

    @Test
    fun rowMenuSharesUpdatesAndDeletes() {
        saveOneOfEach()
        // The storage permissions are passed to launch so that share goes straight to the chooser,
        // as the next assertions expect.
        val activity = launch(false, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val list = activity.myCodes()

        // Row 0 is the card, and sharing it sends a PNG through the app's content provider,
        // wrapped in a chooser.
        list.menu(0, R.id.popup_share)
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_CHOOSER, Intent.ACTION_SEND, "image/png", "com.dalveza.qrcode.provider"),
            listOf(chooser.action, send.action, send.type, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority))

        // Update opens each kind's dialog in "Update" mode, filled with the saved values.
        val fields = listOf(R.id.first_name_data to "Ann", R.id.email_data to "ann@example.com", R.id.message_message_data to "see you",
            R.id.phone_data to "5550000000", R.id.url_data to "http://example.com", R.id.text_data to "hello")
        // The index is the row position, so the fields follow the list order: card, email,
        // message, phone, url, text. Every dialog except the text one is dismissed, so the text
        // dialog stays open for the edit below.
        fields.forEachIndexed { position, (id, text) ->
            list.menu(position, R.id.popup_update)
            val dialog = activity.supportFragmentManager.fragments.last() as DialogFragment
            assertEquals("Update" to text, dialog.view!!.text(R.id.createBarCode) to dialog.view!!.text(id))
            // The message dialog also fills its phone field, with the phone the message was saved
            // with.
            if (position == 2) assertEquals("5551234567", dialog.view!!.text(R.id.message_phone_data))
            if (position < 5) dialog.dismiss()
        }

        // Saving a change keeps the id, takes a new time and reloads the list, which shows it.
        val text = store().single { it.type == "text" }
        val adapter = list.adapter
        val dialog = activity.supportFragmentManager.fragments.last() as DialogFragment
        dialog.view!!.findViewById<TextView>(R.id.text_data).text = "bye"
        // Clicking the create tab of the open text dialog saves the edit.
        dialog.view!!.findViewById<View>(R.id.tab_create).performClick()
        idle()
        // The edited text is now row 0, because its new time makes it the newest.
        assertEquals("bye", list.row(0).text(R.id.text_heading))
        val updated = store().single { it.type == "text" }
        assertEquals(text.id, updated.id)
        assertTrue(updated.timestemp!! > text.timestemp!!)
        // A different adapter object shows that the list got a new adapter when it reloaded.
        assertNotSame(adapter, list.adapter)

        // Delete removes each kind from the store and the list.
        for (left in 5 downTo 0) {
            // Each pass deletes row 0, so rows go in list order: the edited text first, then card,
            // email, message, phone and url. The store and the list shrink together from 5 to 0.
            list.menu(0, R.id.popup_delete)
            assertEquals(left to left, store().size to list.adapter!!.itemCount)
        }
    }
}

/** One code of each kind, saved as the create dialogs save them, oldest first. */
private fun saveOneOfEach() {
    // Each save is followed by a 2 ms sleep, so the six codes get increasing times and the
    // newest-first list is exactly the reverse of this order.
    val db = RealamDatabase.getInstance()
    listOf({ db.saveTextData(SingleText("hello", "text")) },
        { db.saveTextData(SingleText("http://example.com", "url")) },
        { db.saveTextData(SingleText("5550000000", "phone")) },
        { db.saveMessageData(Message("5551234567", "see you", "message")) },
        { db.saveEmailData(EmailModel("ann@example.com", "bob@example.com", "Hello there", "Hi Bob", "email")) },
        { db.saveCardData(MyCardModel("Ann", "Lee", "5551234567", "ann@example.com", "http://example.com", "a note", "Mar 15, 1990", "Annie", "1 Main St", "card")) })
        .forEach { it(); Thread.sleep(2) }
}

private fun MainActivity.myCodes(): RecyclerView {
    // Setting selectedItemId acts like a tap on that tab, and idle lets the resulting screen
    // change finish before the RecyclerView is looked up.
    findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_my_codes
    idle()
    return findViewById(R.id.recyclerViewCode)
}
