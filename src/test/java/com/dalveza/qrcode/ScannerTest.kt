/*
 * Feeds decoded text to MainActivity's scanner page through scan and checks what follows: which
 * full-screen dialog fragment opens under its tag, what it shows, what its code image decodes to,
 * and which Realm table gets a row. Views are found through the framework fragmentManager by tag
 * and read through small DialogFragment extensions. Each view is closed with its own button before
 * the next scan, since a scan while a view is open is ignored. Saves are awaited with waitFor and
 * read back with rows from the default Realm. everyView holds one payload per view kind, with its
 * close, share and image ids, so tests can loop over all four.
 */
package com.dalveza.qrcode

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.DialogFragment
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalveza.qrcode.activity.MainActivity
import com.dalveza.qrcode.fragment.FullScreenCardDialogFragment
import com.dalveza.qrcode.fragment.FullScreenDialogFragment
import com.dalveza.qrcode.fragment.FullScreenEmailFragment
import com.dalveza.qrcode.fragment.FullScreenMessageDialogFragment
import com.dalveza.qrcode.realamdatabase.realmmodels.EmailScannedRealmModel
import com.dalveza.qrcode.realamdatabase.realmmodels.MessageScanneRealmModel
import com.dalveza.qrcode.realamdatabase.realmmodels.MyScannedCardRealmModel
import com.dalveza.qrcode.realamdatabase.realmmodels.SingleScannedTextRealmModel
import com.dalveza.qrcode.utils.PreferenceHandler
import com.dalveza.qrcode.utils.Utility
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import io.realm.Realm
import io.realm.RealmObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScannerTest {

    @Test
    fun aScannedUrlIsSavedAndOpensInTheFullScreenView() {
        val activity = launch(false, CAMERA)
        activity.scan("https://example.com/a")

        // openView fails unless a dialog under that tag is showing, so this also checks which of
        // the four views a URL picks.
        val view = activity.openView(FullScreenDialogFragment.TAG)
        assertEquals("Url", view.text(R.id.userTextTitle))
        assertEquals("https://example.com/a", view.text(R.id.userText))
        // Decoding the shown bitmap proves that the image encodes exactly the scanned text, not
        // just that an image is there.
        assertEquals("https://example.com/a", view.code(R.id.fullScreenBarcodeImage))
        // The row is not assumed to be written when the view opens; waitFor polls until it
        // appears.
        waitFor("the row") { rows(SingleScannedTextRealmModel::class.java).isNotEmpty() }
        val row = rows(SingleScannedTextRealmModel::class.java).single()
        assertEquals(listOf("https://example.com/a", "url"), listOf(row.message, row.type))
    }

    @Test
    fun tenDigitsArePhoneAndOtherTextIsText() {
        val activity = launch(false, CAMERA)
        // Text holding a marker of the JSON codes but no JSON object is text too.
        for ((text, type) in listOf("0123456789" to "phone", "012345678" to "text", "Hello World" to "text",
                "MESSAGE me" to "text", "EMAIL us" to "text", "MY_CARD" to "text")) {
            // Only exactly ten digits are saved as phone; nine digits are text. All six strings
            // show under the Text title, whatever type they are saved with.
            activity.scan(text)
            val view = activity.openView(FullScreenDialogFragment.TAG)
            assertEquals(listOf("Text", text), listOf(view.text(R.id.userTextTitle), view.text(R.id.userText)))
            waitFor("the $type row") { rows(SingleScannedTextRealmModel::class.java).any { it.message == text } }
            assertEquals(type, rows(SingleScannedTextRealmModel::class.java).single { it.message == text }.type)
            // Closing resumes scanning, so the next pass's scan opens a new view.
            view.click(R.id.closePopup)
        }
    }

    @Test
    fun messageEmailAndCardCodesGoToTheirTablesAndViews() {
        val activity = launch(false, CAMERA)
        // Each JSON payload is built by Utility, the same helpers that everyView uses.
        activity.scan(Utility.createMessageJSon("0123456789", "see you").toString())
        val messageView = activity.openView(FullScreenMessageDialogFragment.TAG)
        assertEquals(listOf("0123456789", "see you"), messageView.texts(R.id.phoneText, R.id.messageText))
        messageView.click(R.id.closePopupMessage)

        activity.scan(Utility.createEmailJSon("a@b.c", "d@e.f", "Lunch", "Noon?").toString())
        val emailView = activity.openView(FullScreenEmailFragment.TAG)
        assertEquals(listOf("a@b.c", "d@e.f", "Lunch", "Noon?"),
            emailView.texts(R.id.emailText, R.id.ccText, R.id.subjectText, R.id.bodyText))
        emailView.click(R.id.closePopupEmail)

        // The nine card fields, in createMyCardJson's parameter order, which is also the order of
        // the view ids below and of the row fields compared later.
        val card = listOf("Ann", "Lee", "0123", "a@b.c", "http://a.b", "met", "1/2/90", "annie", "Main St")
        activity.scan(Utility.createMyCardJson(card[0], card[1], card[2], card[3], card[4], card[5], card[6], card[7], card[8]).toString())
        assertEquals(card, activity.openView(FullScreenCardDialogFragment.TAG).texts(R.id.may_card_first_name_data,
            R.id.may_card_last_name_data, R.id.may_card_phone_number_data, R.id.may_card_email_data,
            R.id.may_card_url_data, R.id.may_card_note_data, R.id.may_card_birthday_data,
            R.id.may_card_nick_name_data, R.id.may_card_address_data))

        // All three tables are awaited together, after every view has been checked.
        waitFor("the saves") { listOf(MessageScanneRealmModel::class.java, EmailScannedRealmModel::class.java,
            MyScannedCardRealmModel::class.java).all { rows(it).isNotEmpty() } }
        // The app keeps a message's phone under "text" and its message under "number" throughout.
        val m = rows(MessageScanneRealmModel::class.java).single()
        assertEquals(listOf("0123456789", "see you", "message"), listOf(m.getText(), m.getNumber(), m.getType()))
        val e = rows(EmailScannedRealmModel::class.java).single()
        assertEquals(listOf("a@b.c", "d@e.f", "Lunch", "Noon?", "email"),
            listOf(e.getEmail(), e.getEmailcc(), e.getEmailsubject(), e.getEmailbody(), e.getType()))
        val c = rows(MyScannedCardRealmModel::class.java).single()
        // card + "card" appends the type to the nine fields, giving the ten values the row must
        // match.
        assertEquals(card + "card", listOf(c.firstname, c.lastname, c.phone, c.email, c.url, c.note,
            c.birthday, c.nickname, c.address, c.type))
    }

    @Test
    fun aMessageOrEmailCodeWithoutSomeFieldsShowsAndSavesThemEmpty() {
        val activity = launch(false, CAMERA)
        // Hand-written JSON with only a type and a phone: the missing message must show and save
        // as an empty string.
        activity.scan("{\"Type\":\"MESSAGE\",\"Phone\":\"0123\"}")
        assertEquals(listOf("0123", ""), activity.openView(FullScreenMessageDialogFragment.TAG).texts(R.id.phoneText, R.id.messageText))
        // openView returns the same showing fragment again, and it is closed before the email
        // scan.
        activity.openView(FullScreenMessageDialogFragment.TAG).click(R.id.closePopupMessage)
        // The same holds for an email code that carries only its address: cc, subject and body
        // come out empty.
        activity.scan("{\"Type\":\"EMAIL\",\"email\":\"a@b.c\"}")
        assertEquals(listOf("a@b.c", "", "", ""),
            activity.openView(FullScreenEmailFragment.TAG).texts(R.id.emailText, R.id.ccText, R.id.subjectText, R.id.bodyText))
        waitFor("the saves") { rows(MessageScanneRealmModel::class.java).isNotEmpty() && rows(EmailScannedRealmModel::class.java).isNotEmpty() }
        assertEquals("", rows(MessageScanneRealmModel::class.java).single().getNumber())
        assertEquals("", rows(EmailScannedRealmModel::class.java).single().getEmailbody())
    }

    @Test
    fun aViewTheSystemRecreatesAfterTheProcessDiedShowsItsCodeAndCloses() {
        for (kind in everyView) {
            val controller = start(false, CAMERA)
            controller.get().scan(kind.payload)
            val state = Bundle()
            // Saving state and then destroying the activity leaves the open view's state only in
            // the bundle.
            controller.pause().saveInstanceState(state).stop().destroy()
            // The static text and dismiss callback of all four views are cleared, as a new process
            // would have them, so the recreated view must rebuild its code from its saved state.
            FullScreenDialogFragment.text = null; FullScreenDialogFragment.onFullScreenPopupDismiss = null
            FullScreenMessageDialogFragment.text = null; FullScreenMessageDialogFragment.onFullScreenPopupDismiss = null
            FullScreenEmailFragment.text = null; FullScreenEmailFragment.onFullScreenPopupDismiss = null
            FullScreenCardDialogFragment.text = null; FullScreenCardDialogFragment.onFullScreenPopupDismiss = null

            // setup(state) recreates the activity from the bundle, which restores the open dialog
            // fragment.
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup(state).get()
            idle()
            val view = activity.openView(kind.tag)
            assertEquals(kind.payload, view.code(kind.image))
            view.click(kind.close)
            // Closing the restored view must leave no view open, even though its static callback
            // was null.
            assertTrue(activity.views().isEmpty())
        }
    }

    @Test
    fun whileAViewIsOpenFramesOpenNothingAndCloseOrBackResumesScanning() {
        val activity = launch(false, CAMERA)
        for (kind in everyView) {
            activity.scan(kind.payload)
            val view = activity.openView(kind.tag)
            // A frame that arrives while a view is open must neither open a second view nor be
            // saved.
            activity.scan("ignored")
            assertEquals(listOf(view), activity.views())

            view.click(kind.close)
            assertTrue(activity.views().isEmpty())
            activity.scan(kind.payload)
            // Back is sent to the dialog itself. It must close the view just as the close button
            // does, after which scanning resumes.
            activity.openView(kind.tag).dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            idle()
            assertTrue(activity.views().isEmpty())
            activity.scan("after back")
            activity.openView(FullScreenDialogFragment.TAG).click(R.id.closePopup)
        }
        // Six rows: "some text" is scanned twice in the first pass, and "after back" once in each
        // of the four passes, so 2 + 4 = 6. The other payloads go to other tables, and "ignored"
        // goes to none.
        waitFor("the saves") { rows(SingleScannedTextRealmModel::class.java).size == 6 }
        assertFalse(rows(SingleScannedTextRealmModel::class.java).any { it.message == "ignored" })
    }

    @Test
    fun aScanVibratesOnlyWithTheSettingOn() {
        val activity = launch(false, CAMERA)
        val vibrator = shadowOf(activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        // With no stored setting, a scan does not vibrate. The view is then closed so the next
        // scan is not ignored.
        activity.scan("quiet")
        assertFalse(vibrator.isVibrating)
        activity.openView(FullScreenDialogFragment.TAG).click(R.id.closePopup)

        // The same key the settings switch writes, as SettingsTest reads it back.
        PreferenceHandler.writeBoolean(activity, "REQUEST_VIBRATION", true)
        activity.scan("loud")
        assertTrue(vibrator.isVibrating)
    }

    @Test
    fun withoutTheCameraPermissionThePageAsksAndScansOnceGranted() {
        // Launched without CAMERA, the page asks for it on start, and a scan before the answer
        // opens nothing.
        val activity = launch()
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(CAMERA), request.requestedPermissions)
        activity.scan("too early")
        assertTrue(activity.views().isEmpty())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA)
        // The grant is set on Robolectric's application shadow and then delivered to the activity
        // with the request's own code.
        activity.onRequestPermissionsResult(request.requestCode, arrayOf(CAMERA), intArrayOf(PERMISSION_GRANTED))
        activity.scan("in time")
        assertEquals("in time", activity.openView(FullScreenDialogFragment.TAG).text(R.id.userText))
    }

    @Test
    fun copyAndOpenInBrowserWithAUrlOrOtherText() {
        val activity = launch(false, CAMERA)
        activity.scan("HTTPS://example.com/A?b=C")
        val view = activity.openView(FullScreenDialogFragment.TAG)
        assertEquals("HTTPS://example.com/A?b=C", view.text(R.id.userText))
        view.click(R.id.copy)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("HTTPS://example.com/A?b=C", clipboard.primaryClip!!.getItemAt(0).text)
        view.click(R.id.openInBrowser)
        val url = shadowOf(activity).nextStartedActivity
        // Only the scheme is lowercased, so a browser takes the intent and the path keeps its case.
        assertEquals(Intent.ACTION_VIEW to Uri.parse("https://example.com/A?b=C"), url.action to url.data)
        view.click(R.id.closePopup)

        activity.scan("qr codes")
        activity.openView(FullScreenDialogFragment.TAG).click(R.id.openInBrowser)
        val search = shadowOf(activity).nextStartedActivity
        // Text that is not a URL opens a Google search for it, with the space encoded as +: "qr
        // codes" gives q=qr+codes.
        assertEquals(Intent.ACTION_VIEW to Uri.parse("http://www.google.com/#q=qr+codes"), search.action to search.data)
    }

    @Test
    fun shareAsksForStorageFirstThenSharesTheCodeImage() {
        val app = RuntimeEnvironment.getApplication()
        for (kind in everyView) {
            // A fresh activity each time: calling onRequestPermissionsResult leaves its request pending.
            shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
            val activity = launch(false, CAMERA)
            activity.scan(kind.payload)
            activity.openView(kind.tag).share(kind)
            val request = shadowOf(activity).lastRequestedPermission
            assertArrayEquals(arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), request.requestedPermissions)
            // Robolectric records the permission request as a started activity. Consuming it here
            // and then getting null proves no chooser was started before the grant.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity.action)
            assertNull(shadowOf(activity).nextStartedActivity)

            shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
            // The grant delivered through onRequestPermissionsResult must carry on with the share
            // that asked for it.
            activity.assertSharedTheCodeImage()
            activity.openView(kind.tag).share(kind) // with the permission: straight to the chooser
            activity.assertSharedTheCodeImage()
        }
    }

    /** A code, the view it opens, and that view's close and share buttons and code image. */
    private class Kind(val payload: String, val tag: String, val close: Int, val share: Int, val image: Int)

    /**
     * One entry per full-screen view: plain text, a message, an email with an empty cc, and a card
     * with only its names set.
     */
    private val everyView = listOf(
        Kind("some text", FullScreenDialogFragment.TAG, R.id.closePopup, R.id.share, R.id.fullScreenBarcodeImage),
        Kind(Utility.createMessageJSon("0123", "hi").toString(), FullScreenMessageDialogFragment.TAG,
            R.id.closePopupMessage, R.id.shareMessage, R.id.fullScreenMessageBarcodeImage),
        Kind(Utility.createEmailJSon("a@b.c", "", "Hi", "Body").toString(), FullScreenEmailFragment.TAG,
            R.id.closePopupEmail, R.id.shareEmail, R.id.fullScreenBarcodeImageEmail),
        Kind(Utility.createMyCardJson("Ann", "Lee", "", "", "", "", "", "", "").toString(), FullScreenCardDialogFragment.TAG,
            R.id.my_card_closePopup, R.id.my_card_share, R.id.my_card_fullScreenBarcodeImage))

    private fun MainActivity.openView(tag: String): DialogFragment {
        /**
         * The framework fragmentManager is used because these views are android.app
         * DialogFragments. The isShowing check makes a dismissed view fail too.
         */
        val view = fragmentManager.findFragmentByTag(tag) as DialogFragment?
        assertTrue("no view open under $tag", view != null && view.dialog.isShowing)
        return view!!
    }

    /**
     * Converts to String so assertions compare against plain strings rather than CharSequence.
     */
    private fun DialogFragment.text(id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun DialogFragment.texts(vararg ids: Int) = ids.map { text(it) }

    private fun DialogFragment.click(id: Int) {
        view.findViewById<View>(id).performClick()
        // idle lets work that the click posts on the main looper, such as a dismiss or an activity
        // start, run before the test checks it.
        idle()
    }

    /** Share draws the code image into a bitmap of its size, so the dialog must be laid out. */
    private fun DialogFragment.share(kind: Kind) {
        assertTrue(view.findViewById<View>(kind.image).width > 0)
        click(kind.share)
    }

    /** The text of the QR code an image view shows (transparent modules read as white). */
    private fun DialogFragment.code(id: Int): String {
        val bitmap = (view.findViewById<ImageView>(id).drawable as BitmapDrawable).bitmap
        // getPixels fills the array row by row, width pixels per row, which is the layout
        // RGBLuminanceSource expects.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Alpha below 128 counts as transparent, and painting it white keeps those modules light
        // for the binarizer.
        for (i in pixels.indices) if (Color.alpha(pixels[i]) < 128) pixels[i] = Color.WHITE
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // decode throws if it finds no code, which fails the test.
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    /** A chooser over an ACTION_SEND of the image written in the external cache dir. */
    private fun MainActivity.assertSharedTheCodeImage() {
        val chooser = shadowOf(this).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        @Suppress("DEPRECATION")
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Scheme and authority together pin the shared URI to the app's content provider.
        assertEquals("content://com.dalveza.qrcode.provider", "${stream.scheme}://${stream.authority}")
        // The URI's last segment names the written file, so a non-empty file of that name in the
        // external cache is the shared image.
        assertTrue(File(externalCacheDir, stream.lastPathSegment!!).length() > 0)
    }

    /**
     * Reads every row of one table from the default Realm, which is where the scanner's saves
     * land.
     */
    private fun <E : RealmObject> rows(cls: Class<E>): List<E> = Realm.getDefaultInstance().where(cls).findAll()
}
