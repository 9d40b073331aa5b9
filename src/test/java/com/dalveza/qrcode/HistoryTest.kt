package com.dalveza.qrcode

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalveza.qrcode.activity.MainActivity
import com.dalveza.qrcode.fragment.FullScreenCardDialogFragment
import com.dalveza.qrcode.fragment.FullScreenDialogFragment
import com.dalveza.qrcode.fragment.FullScreenEmailFragment
import com.dalveza.qrcode.fragment.FullScreenMessageDialogFragment
import com.dalveza.qrcode.realamdatabase.RealamDatabase
import com.dalveza.qrcode.utils.Utility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HistoryTest {

    /**
     * These scans give no shown texts, so their view and heading show the text itself.
     */
    private val url = Scan("https://example.com", "url", FullScreenDialogFragment::class.java)
    private val phone = Scan("0123456789", "phone", FullScreenDialogFragment::class.java)
    private val text = Scan("hello world", "text", FullScreenDialogFragment::class.java)
    // A scanned message keeps its phone under "text", so the row's heading is the phone.
    private val message = Scan(Utility.createMessageJSon("0987654321", "see you").toString(), "message",
        FullScreenMessageDialogFragment::class.java, "0987654321", "see you")
    private val email = Scan(Utility.createEmailJSon("ada@mail.example", "bob@mail.example", "Hello", "Hi").toString(),
        "email", FullScreenEmailFragment::class.java, "ada@mail.example", "bob@mail.example", "Hello", "Hi")
    private val card = Scan(Utility.createMyCardJson("Ada", "Lovelace", "0123456789", "ada@mail.example", "ada.example",
        "note", "1815", "Countess", "London").toString(), "card", FullScreenCardDialogFragment::class.java,
        "Ada", "Lovelace", "0123456789", "ada@mail.example", "ada.example", "note", "1815", "Countess", "London")

    @Test
    fun historyListsScansNewestFirstOpensAndSharesThem() {
        // The camera permission lets the scanner page run without asking for it.
        val activity = launch(false, Manifest.permission.CAMERA)
        val list = activity.showHistory()
        // With no scans yet, the empty text shows and the list is hidden.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empityTextHistory).visibility)
        assertEquals(View.GONE, list.visibility)

        val scans = listOf(url, phone, text, message, email, card)
        // n counts the rows saved so far: 1 after the first scan.
        scans.forEachIndexed { i, scan -> activity.scanAndClose(scan.text, i + 1) }
        activity.showHistory()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.empityTextHistory).visibility)
        // Rows are listed newest first.
        assertEquals(scans.reversed().map { it.type to it.heading }, list.rows())

        scans.reversed().forEachIndexed { i, scan ->
            list.row(i).performClick()
            idle()
            val view = activity.shownView()
            assertEquals(scan.type, scan.view, view.javaClass)
            // Only the expected texts are kept from the view, in layout order, so they must appear
            // in the given order.
            assertEquals(scan.type, scan.shown.toList(), 
                view.view.tree().filterIsInstance<TextView>().map { it.text.toString() }.filter { it in scan.shown })
            activity.closeShownView()
        }

        // Share from the row menu asks for the storage permission, then shares the code image.
        list.menu(0, R.id.popup_share)
        val asked = shadowOf(activity).lastRequestedPermission
        // The storage request for sharing uses request code 115.
        assertEquals(115, asked.requestCode)
        shadowOf(activity.application).grantPermissions(*asked.requestedPermissions)
        // Robolectric does not deliver the permission result, so the test delivers it with every
        // permission granted.
        activity.onRequestPermissionsResult(115, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // The share intent is wrapped in a chooser, which holds it under EXTRA_INTENT.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("image/png", share.type)
        // The image is shared through the app's FileProvider.
        assertEquals("com.dalveza.qrcode.provider", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
    }

    @Test
    fun deleteRemovesARowOfEachScannedTableForGood() {
        val activity = launch(false, Manifest.permission.CAMERA)
        val scans = listOf(text, message, email, card)
        scans.forEachIndexed { i, scan -> activity.scanAndClose(scan.text, i + 1) }
        val list = activity.showHistory()

        // The newest row goes each time: card, email, message, text.
        for (deleted in scans.indices.reversed()) {
            val left = scans.take(deleted).reversed().map { it.type to it.heading }
            list.menu(0, R.id.popup_delete)
            assertEquals(scans[deleted].type, left, list.rows())
            // The row is removed from storage as well as from the list.
            assertFalse(RealamDatabase.getInstance().fatchScannedDataFromAllTheDatabase().any { it.type == scans[deleted].type })
            // Reloading the page from storage must not bring the row back.
            activity.showHistory()
            assertEquals(scans[deleted].type, left, list.rows())
        }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empityTextHistory).visibility)
    }
}

/**
 * A code to scan, the type of its history row, its full-screen view and the texts that view shows
 * in order (the text itself when none are given); the row's heading is the first of them.
 */
private class Scan(val text: String, val type: String, val view: Class<*>, vararg shown: String) {
    val shown = if (shown.isEmpty()) arrayOf(text) else shown
    /**
     * A card's heading is the first and last name joined by two spaces, for example "Ada
     * Lovelace".
     */
    val heading = if (type == "card") "${this.shown[0]}  ${this.shown[1]}" else this.shown[0]
}

/** Scans text, waits for the nth saved row, closes the view the scan opened and lets a second pass. */
private fun MainActivity.scanAndClose(text: String, n: Int) {
    scan(text)
    waitFor("scanned row $n") { RealamDatabase.getInstance().fatchScannedDataFromAllTheDatabase().size == n }
    closeShownView()
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
}

/** Selects the History tab (coming from Scanner, so the page reloads) and returns its list. */
private fun MainActivity.showHistory(): RecyclerView {
    val navigation = findViewById<BottomNavigationView>(R.id.navigation)
    // Selecting Scanner first makes History a new selection, so its page reloads.
    navigation.selectedItemId = R.id.navigation_scanner
    navigation.selectedItemId = R.id.navigation_history
    idle()
    return findViewById(R.id.recyclerViewHistory)
}

private fun MainActivity.shownView() = views().single()

private fun MainActivity.closeShownView() {
    // A back key on the dialog closes the view.
    shownView().dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    idle()
}

/** Type and heading of every row shown (none when the list is hidden). */
private fun RecyclerView.rows() = if (visibility != View.VISIBLE) emptyList() else (0 until adapter!!.itemCount).map {
    row(it).run { text(R.id.text_type) to text(R.id.text_heading) }
}

/** The view and every view inside it, in layout order. */
private fun View.tree(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())
