package com.dalveza.qrcode

import android.os.Looper
import com.dalveza.qrcode.activity.MainActivity
import com.dalveza.qrcode.fragment.MainFragment
import com.dalveza.qrcode.fragment.ScannerFragment
import com.dalveza.qrcode.utils.PreferenceHandler
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Runs what is due on the main thread. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Starts the app (MainActivity with ApplicationClass) with the given permissions granted and lets
 * the 3 s splash pass; unless firstTime, the slides were seen before, so it opens on MainFragment.
 */
fun launch(firstTime: Boolean = false, vararg granted: String): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    if (!firstTime) PreferenceHandler.writeBoolean(app, "FIRSTTIME", false)
    shadowOf(app).grantPermissions(*granted)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
    return activity
}

fun MainActivity.mainFragment() = supportFragmentManager.findFragmentById(R.id.container) as MainFragment

/** Waits for what a background thread of the app does, such as a save. */
fun waitFor(what: String, condition: () -> Boolean) {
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
    val frame = ByteArray(matrix.width * matrix.height) { i ->
        if (matrix.get(i % matrix.width, i / matrix.width)) 0 else -1
    }
    (scanner.view as ZXingScannerView).onPreviewFrame(frame, matrix.width, matrix.height)
    idle()
}
