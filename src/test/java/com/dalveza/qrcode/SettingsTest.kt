/*
 * Checks the settings tab of MainActivity and two Utility dialogs under Robolectric. showSettings
 * selects the tab through the bottom navigation, idles, and returns the activity for chaining. The
 * tests then click the vibration, rate-us and feedback cards and inspect the stored preference and
 * the intents Robolectric records. The last test shows Utility's text dialogue and its loader,
 * with the loader put over a back-stack entry so that the effect of Back can be seen.
 */
package com.dalveza.qrcode

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.support.design.widget.BottomNavigationView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SwitchCompat
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.dalveza.qrcode.activity.MainActivity
import com.dalveza.qrcode.utils.PreferenceHandler
import com.dalveza.qrcode.utils.Utility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun vibrationCardTogglesTheSwitchAndTheStoredSetting() {
        val activity = launch().showSettings()
        activity.findViewById<View>(R.id.vibrator_card).performClick()
        assertTrue(activity.findViewById<SwitchCompat>(R.id.compatSwitch).isChecked)
        // Read with a default of false, so true proves the click wrote the setting.
        assertTrue(PreferenceHandler.readBoolean(activity, "REQUEST_VIBRATION", false))

        // A second launch reads the stored value back into the switch.
        val later = launch().showSettings()
        assertTrue(later.findViewById<SwitchCompat>(R.id.compatSwitch).isChecked)
        later.findViewById<View>(R.id.vibrator_card).performClick()
        assertFalse(later.findViewById<SwitchCompat>(R.id.compatSwitch).isChecked)
        // The default is true here, so false proves the second click wrote the setting off.
        assertFalse(PreferenceHandler.readBoolean(later, "REQUEST_VIBRATION", true))
    }

    @Test
    fun rateUsOpensTheStoreOrItsWebPageAndFeedbackAMailChooser() {
        val activity = launch().showSettings()
        activity.findViewById<View>(R.id.rate_us_card).performClick()
        // peek leaves the intent queued, so the next line reads the same intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).peekNextStartedActivity().action)
        assertEquals("market://details?id=com.dalveza.qrcode", shadowOf(activity).nextStartedActivity.dataString)

        activity.findViewById<View>(R.id.feed_back_card).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, mail.action)
        // The mail chooser wraps a mailto view whose subject is the app name followed by "
        // feedback".
        assertEquals("mailto:feedback@mail.example?subject=${activity.getString(R.string.app_name)} feedback", mail.dataString)

        // No store app: only the web page has an activity to take it.
        val web = "http://play.google.com/store/apps/details?id=com.dalveza.qrcode"
        // checkActivities(true) makes Robolectric throw on an intent that nothing resolves, so the
        // rate card must fall back to the web link registered below.
        shadowOf(activity.application).checkActivities(true)
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.browser"; name = "Browser" } })
        activity.findViewById<View>(R.id.rate_us_card).performClick()
        assertEquals(web, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun textDialogueAndLoaderShowAndGo() {
        val activity = launch()
        Utility.showTextDialogue(activity, "Saved")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.app_name),
            dialog.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals("Saved", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        // One OK button, a hidden negative button, and no cancelling by Back or by a touch
        // outside.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)

        // Over a screen on the back stack ("create first code" on My Code), Back on the loader
        // goes to the activity, which leaves that screen.
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_my_codes
        idle()
        activity.findViewById<View>(R.id.createFirstCode).performClick()
        idle()
        // The create-first-code click pushed one back-stack entry, which Back should pop.
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
        Utility.showLoder(activity)
        val loader = ShadowDialog.getLatestDialog()
        assertTrue(loader.isShowing)
        // The loader is a dialog whose whole content is a ProgressBar.
        assertTrue(loader.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) is ProgressBar)
        loader.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle()
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        // Back reached the activity but did not close the loader.
        assertTrue(loader.isShowing)
        // dissmissLoder takes no activity, so Utility keeps hold of the loader that showLoder
        // showed.
        Utility.dissmissLoder()
        assertFalse(loader.isShowing)
    }
}

/**
 * apply returns the activity, so a call chains as launch().showSettings().
 */
private fun MainActivity.showSettings() = apply {
    findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_setting
    idle()
}
