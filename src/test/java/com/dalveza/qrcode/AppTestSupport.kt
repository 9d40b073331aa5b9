package com.dalveza.qrcode

import android.os.Looper
import android.support.v4.content.FileProvider
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ListView
import android.widget.TextView
import com.dalveza.qrcode.activity.MainActivity
import com.dalveza.qrcode.fragment.MainFragment
import com.dalveza.qrcode.fragment.ScannerFragment
import com.dalveza.qrcode.realamdatabase.RealamDatabase
import com.dalveza.qrcode.utils.PreferenceHandler
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Runs what is due on the main thread. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Starts the app (MainActivity with ApplicationClass) with the given permissions granted and lets
 * the 3 s splash pass; unless firstTime, the slides were seen before, so it opens on MainFragment.
 */
fun launch(firstTime: Boolean = false, vararg granted: String): MainActivity = start(firstTime, *granted).get()

/** As launch, giving the controller that recreates the activity. */
fun start(firstTime: Boolean = false, vararg granted: String): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    // FileProvider keeps the roots it read in a static map, while each test has its own cache dir.
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    // Marking the slides as already seen makes the splash screen go on to MainFragment.
    if (!firstTime) PreferenceHandler.writeBoolean(app, "FIRSTTIME", false)
    shadowOf(app).grantPermissions(*granted)
    // setup() takes the activity through create, start and resume.
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    // Moves the main clock past the 3 s splash delay.
    ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
    return controller
}

/**
 * Throws while the container holds any other screen, such as the splash screen or CreateYourCode.
 */
fun MainActivity.mainFragment() = supportFragmentManager.findFragmentById(R.id.container) as MainFragment

/** Waits for what a background thread of the app does, such as a save. */
fun waitFor(what: String, condition: () -> Boolean) {
    // Checks 500 times, 10 ms apart, which is about 5 s before the test fails.
    repeat(500) {
        if (condition()) return
        Thread.sleep(10)
    }
    fail("timed out waiting for $what")
}

/** Hands the camera stand-in of the scanner page a frame holding a QR code of text. */
fun MainActivity.scan(text: String) {
    val scanner = mainFragment().mFragmentList[0] as ScannerFragment
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
    // The frame is stored row by row, so index i maps to x = i % width and y = i / width. A set
    // module becomes a dark luminance byte (0) and any other a light one (-1, which is 255
    // unsigned).
    val frame = ByteArray(matrix.width * matrix.height) { i ->
        if (matrix.get(i % matrix.width, i / matrix.width)) 0 else -1
    }
    (scanner.view as ZXingScannerView).onPreviewFrame(frame, matrix.width, matrix.height)
    idle()
}

/** The codes created, as the My Code page reads them. */
fun store() = RealamDatabase.getInstance().fatchDataFromAllTheDatabase()

/** The full-screen views shown (android.app.DialogFragments on the activity's fragmentManager). */
fun MainActivity.views() = fragmentManager.fragments.filterIsInstance<android.app.DialogFragment>()

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/** The view of a list's row, with every row laid out. */
fun RecyclerView.row(position: Int): View {
    // The height spec is UNSPECIFIED, so every row is measured and laid out, and rows below the
    // screen get view holders too.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
    layout(0, 0, 1080, measuredHeight)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/**
 * Opens a row's menu (a support PopupMenu, which Robolectric does not track) and taps the item:
 * the menu's list is found in the popup window added last.
 */
fun RecyclerView.menu(position: Int, item: Int) {
    row(position).findViewById<View>(R.id.my_code_image_option_icon).performClick()
    idle()
    val windows = WindowManagerGlobal.getInstance()
    // The root registered last is the popup window the menu just opened.
    val menu = windows.getRootView(windows.viewRootNames.last()).listView()!!
    // The item is found by its id, so the test does not depend on the menu's order.
    menu.performItemClick(null, (0 until menu.count).first { (menu.getItemAtPosition(it) as MenuItem).itemId == item }, 0)
    idle()
}

/**
 * Searches depth first and returns the first ListView found.
 */
private fun View.listView(): ListView? = this as? ListView
    ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).listView() } }
