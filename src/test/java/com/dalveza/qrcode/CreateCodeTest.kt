/*
 * Robolectric tests of creating codes from the My Code page. grid opens CreateYourCode, open taps
 * a grid cell and takes the dialog it adds, and enter types into the input dialog a field row
 * opens. Saved rows are checked through store, and the full-screen view through views, with
 * waitFor covering saves made off the main thread. The tests also cover a grid rebuilt after
 * detach and attach, a date picker that survives recreation, refusal of bad input, and
 * FieldValidator, where the first failing field decides the toast.
 */
package com.dalveza.qrcode

import android.app.DatePickerDialog
import android.os.Vibrator
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.DialogFragment
import android.support.v7.app.ActionBar
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.dalveza.qrcode.activity.MainActivity
import com.dalveza.qrcode.fragment.CreateYourCode
import com.dalveza.qrcode.fragment.MyCardDialog
import com.dalveza.qrcode.utils.FieldValidator
import com.dalveza.qrcode.utils.PreferenceHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CreateCodeTest {

    @Test
    fun createsATextCodeFromTheMyCodePage() {
        val activity = launch()
        // Vibration is turned on before the save so that the 1000 ms vibration can be checked
        // below.
        PreferenceHandler.writeBoolean(activity, "REQUEST_VIBRATION", true)
        val grid = activity.grid()
        val bar = activity.supportActionBar!!
        assertEquals("Create your code", bar.title)
        // The cell order fixes the indexes used in every test: 0 MyCard, 1 Message, 2 Email, 3
        // Text, 4 Phone, 5 Url.
        assertEquals(listOf("MyCard", "Message", "Email", "Text", "Phone", "Url"),
            (0 until 6).map { grid.row(it).findViewById<TextView>(R.id.textData).text.toString() })

        val dialog = activity.open(3)
        activity.enter(dialog, R.id.ll_text, "hello")
        dialog.click(R.id.tab_create)
        // waitFor polls up to 500 times, 10 ms apart, so about 5 s.
        waitFor("the saved text") { store().size == 1 }
        // single() also asserts that exactly one full-screen view is shown.
        val shown = activity.views().single()
        assertEquals("hello", shown.view.text(R.id.userText))
        assertEquals(1000L, shadowOf(activity.getSystemService(Vibrator::class.java)).milliseconds)

        // Closing the view closes the dialog; up goes back to the My Code page, which lists the code.
        shown.view.findViewById<View>(R.id.closePopup).performClick()
        idle()
        assertFalse(dialog.isAdded)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map(toolbar::getChildAt).filterIsInstance<ImageButton>().single().performClick()
        idle()
        // Title and up flag are compared as one pair; 0 shows the activity's back stack listener
        // turned the up arrow off once the create page was popped.
        assertEquals("My Code" to 0, bar.title to (bar.displayOptions and ActionBar.DISPLAY_HOME_AS_UP))
        assertEquals("hello", activity.findViewById<RecyclerView>(R.id.recyclerViewCode).row(0).text(R.id.text_heading))
    }

    @Test
    fun eachDialogSavesOnlyOnceItsFieldsAreFilled() {
        val activity = launch()
        // Each case holds a grid cell, the rows to fill in order with their input, and a view
        // field with the text the shown view must hold.
        val cases = listOf(
            Triple(1, listOf(R.id.ll_phone_number to "5551234567", R.id.ll_message_data to "see you"), R.id.messageText to "see you"),
            Triple(4, listOf(R.id.phone_number to "5551234567"), R.id.userText to "5551234567"),
            Triple(5, listOf(R.id.ll_url to "http://example.com/Path?q=B"), R.id.userText to "http://example.com/Path?q=B"),
            Triple(2, listOf(R.id.ll_email to "ann@example.com", R.id.ll_cc to "bob@example.com",
                R.id.ll_subject to "Hello there", R.id.ll_body to "Hi Bob"), R.id.subjectText to "Hello there"),
            Triple(0, listOf(R.id.ll_first_name to "Ann", R.id.ll_last_name to "Lee", R.id.ll_phone_number to "5551234567",
                R.id.ll_email to "ann@example.com", R.id.ll_url to "http://example.com", R.id.ll_note to "a note",
                R.id.ll_birthday to "", R.id.ll_nick_name to "Annie", R.id.ll_address to "1 Main St"),
                R.id.may_card_birthday_data to "Mar 15, 1990"))
        // i counts saves, so case i must leave i + 1 rows in store.
        cases.forEachIndexed { i, (cell, rows, shows) ->
            val dialog = activity.open(cell)
            for ((row, input) in rows) {
                dialog.click(R.id.tab_create) // a field still at its placeholder: nothing is shown
                assertEquals(0, activity.views().size)
                // Birthday takes no typed text: its row opens a date picker, so its input "" is
                // never used.
                if (row != R.id.ll_birthday) activity.enter(dialog, row, input) else {
                    dialog.click(row)
                    val picker = (activity.supportFragmentManager.findFragmentByTag("Date Picker") as DialogFragment).dialog as DatePickerDialog
                    // The month is zero-based: 2 is March, so the field reads Mar 15, 1990.
                    picker.updateDate(1990, 2, 15)
                    picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
                    idle()
                }
            }
            dialog.click(R.id.tab_create)
            waitFor("the saved code") { store().size == i + 1 }
            val shown = activity.views().single()
            assertEquals(shows.second, shown.view.text(shows.first))
            shown.dismiss()
            // dismiss is queued on the platform fragment manager; running it now keeps views()
            // from counting this view in the next case.
            activity.fragmentManager.executePendingTransactions()
        }
        // Each type maps to its non-empty fields in the order text, number, emailcc, emailsubject,
        // emailbody, last_name, birthday, address; a field outside that list, such as the card's
        // first name, is not checked. associate needs one row per type, which holds because each
        // case saves once.
        assertEquals(mapOf("phone" to listOf("5551234567"), "url" to listOf("http://example.com/Path?q=B"),
            "message" to listOf("5551234567", "see you"), "email" to listOf("bob@example.com", "Hello there", "Hi Bob"),
            "card" to listOf("Lee", "Mar 15, 1990", "1 Main St")),
            store().associate { it.type to listOf(it.text, it.number, it.emailcc, it.emailsubject, it.emailbody,
                it.last_name, it.birthday, it.address).filter { f -> f!!.isNotEmpty() } })
    }

    @Test
    fun aRebuiltGridAndARecreatedDatePickerKeepWorking() {
        val controller = start()
        val activity = controller.get()
        activity.grid()
        val create = activity.supportFragmentManager.findFragmentById(R.id.container)!!
        // Detaching and attaching destroys and rebuilds the create page's view, so the grid is
        // looked up again and must still hold all 6 cells.
        activity.supportFragmentManager.beginTransaction().detach(create).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(create).commitNow()
        assertEquals(6, activity.grid().adapter!!.itemCount)

        // The activity recreated (as on rotation) while the birthday picker shows.
        activity.open(0).click(R.id.ll_birthday)
        // get() is the new activity; the picker is looked up by tag in its fragment manager
        // because the old one is gone.
        val again = controller.recreate().get()
        idle()
        val picker = (again.supportFragmentManager.findFragmentByTag("Date Picker") as DialogFragment).dialog as DatePickerDialog
        picker.updateDate(1990, 2, 15)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The date must land in the MyCardDialog restored in the new activity.
        assertEquals("Mar 15, 1990", again.supportFragmentManager.fragments.filterIsInstance<MyCardDialog>().single().view!!.text(R.id.birthday_data))
    }

    @Test
    fun inputDialogsRefuseBadInputAndCancelLeavesTheField() {
        val activity = launch()
        // Both dialogs stay open across the cases, and each case opens a fresh input dialog over
        // one of them.
        val card = activity.open(0)
        val email = activity.open(2)
        // Each case gives a dialog, a row and the typed text, paired with the error its field must
        // show; e.g. a subject of "" gives subject_text while "Hello" gives subject_length.
        val cases = listOf(Triple(card, R.id.ll_first_name, "") to R.string.enter_text,
            Triple(card, R.id.ll_email, "") to R.string.enter_text, Triple(card, R.id.ll_url, "") to R.string.enter_url,
            Triple(card, R.id.ll_url, "not a url") to R.string.valid_url, Triple(email, R.id.ll_subject, "") to R.string.subject_text,
            Triple(email, R.id.ll_subject, "Hello") to R.string.subject_length)
        for ((case, error) in cases) {
            val input = activity.enter(case.first, case.second, case.third)
            // Refused input leaves the input dialog open with the error on its field; the pair
            // checks both at once.
            assertEquals(true to activity.getString(error), input.isShowing to input.field().error)
            // Dismissed here because OK left it open.
            input.dismiss()
        }
        // Cancel closes the dialog even with valid text, and the row keeps its placeholder.
        assertFalse(activity.enter(card, R.id.ll_first_name, "Ann", ok = false).isShowing)
        // Every row still shows its placeholder, so neither the refused entries nor the cancelled
        // one were saved.
        assertEquals(listOf("First Name", "email", "Url", "subject"), listOf(R.id.first_name_data, R.id.card_email_data,
            R.id.card_url_data).map { card.view!!.text(it) } + email.view!!.text(R.id.subject_data))
    }

    @Test
    fun fieldValidatorStopsAtTheFirstFieldThatFails() {
        val context = RuntimeEnvironment.getApplication()
        // Each case: the fields joined by '|', and the message of the rule that refuses them (0: accepted).
        fun check(cases: Map<String, Int>, validate: (List<TextView>) -> Boolean) = cases.forEach { (fields, error) ->
            ShadowToast.reset()
            assertEquals(fields, error == 0, validate(fields.split("|").map { TextView(context).apply { text = it } }))
            assertEquals(fields, if (error == 0) null else context.getString(error), ShadowToast.getTextOfLatestToast())
        }
        // Fields are address, cc, subject, body. "ab" fails valid_email while the placeholder
        // "email" fails email_text, an empty cc fails valid_email, "Hello" fails subject_length
        // where "Hello!" passes, and a body left at "body" fails enter_text.
        check(mapOf("a@b.co|c@d.co|Hello!|" to 0, "email|c@d.co|Hello!|" to R.string.email_text, "ab|c@d.co|Hello!|" to R.string.valid_email,
            "a@b.co|email|Hello!|" to R.string.email_text, "a@b.co||Hello!|" to R.string.valid_email,
            "a@b.co|c@d.co|subject|" to R.string.subject_text, "a@b.co|c@d.co|Hello|" to R.string.subject_length,
            "a@b.co|c@d.co|Hello!|body" to R.string.enter_text)) { FieldValidator.validateEmailData(it[0], it[1], it[2], it[3], context) }
        // A card that passes every rule.
        val card = "Ann|Lee|5|a@b.co|u|n|b|A|m".split("|")
        val placeholders = listOf("First Name", "Last Name", "Phone", "email", "Url", "Note", "Birthday", "Nickname", "Address")
        val errors = listOf(R.string.notNullFirstName, R.string.notNullLastName, R.string.notNullPhoneNumber, R.string.notNullEmail,
            R.string.notNullUrl, R.string.notNullNote, R.string.notNullBirthday, R.string.notNullNickName, R.string.notNullAddress)
        // For each i, the card with field i set back to its placeholder must fail with errors[i];
        // e.g. i = 3 gives "Ann|Lee|5|email|u|n|b|A|m" and notNullEmail.
        check(placeholders.indices.associate { i -> card.toMutableList().also { it[i] = placeholders[i] }.joinToString("|") to errors[i] } +
            mapOf(card.joinToString("|") to 0, "Ann|Lee|5|ab|u|n|b|A|m" to R.string.valid_email)) {
            FieldValidator.validateMyCardData(it[0], it[1], it[2], it[3], it[4], it[5], it[6], it[7], it[8], context)
        }
    }
}

/** The grid of CreateYourCode, opened through "create first code" on the My Code page. */
private fun MainActivity.grid(): RecyclerView {
    // Navigation only happens when the create page is not already shown, so repeated calls return
    // the same grid.
    if (supportFragmentManager.findFragmentById(R.id.container) !is CreateYourCode) {
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_my_codes
        idle()
        // Relies on the My Code page showing its createFirstCode button.
        findViewById<View>(R.id.createFirstCode).performClick()
        idle()
    }
    return findViewById(R.id.createCodeRecyclerView)
}

/** Taps a cell of the grid and returns the dialog it shows. */
private fun MainActivity.open(cell: Int): DialogFragment {
    grid().row(cell).performClick()
    idle()
    // The dialog a cell opens is the fragment added last.
    return supportFragmentManager.fragments.last() as DialogFragment
}

private fun DialogFragment.click(id: Int) {
    view!!.findViewById<View>(id).performClick()
    // Runs the click's queued work so that whatever it opens is there when this returns.
    idle()
}

/**
 * The input field is the only child of the AlertDialog's custom panel, where setView placed it.
 */
private fun AlertDialog.field() = findViewById<ViewGroup>(android.support.v7.appcompat.R.id.custom)!!.getChildAt(0) as EditText

/** Taps a field row of dialog, types text into the input dialog it opens and presses OK (or cancel). */
private fun MainActivity.enter(dialog: DialogFragment, row: Int, text: String, ok: Boolean = true): AlertDialog {
    dialog.click(row)
    // The input dialog is the latest dialog shown, the one the row just opened.
    val input = ShadowDialog.getLatestDialog() as AlertDialog
    input.field().setText(text)
    // OK runs the show listener's check, so the dialog stays open when the text is refused.
    input.getButton(if (ok) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
    idle()
    return input
}
