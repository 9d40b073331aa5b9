/*
 * Robolectric tests that drive MainActivity end to end. The first test walks the first-launch
 * slides, which request the camera permission and then open MainFragment. It also checks that a
 * second launch skips the slides once the FIRSTTIME preference is false. The other tests check
 * that the bottom bar, the pager and the action bar title follow each other in both directions.
 * They also check that a scan saved through RealamDatabase shows in the history list when that
 * page is selected, even after the main fragment's view is rebuilt.
 */
package com.dalveza.qrcode

import android.Manifest
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dalveza.qrcode.activity.MainActivity
import com.dalveza.qrcode.fragment.MainFragment
import com.dalveza.qrcode.realamdatabase.RealamDatabase
import com.dalveza.qrcode.realamdatabase.models.SingleScannedText
import com.dalveza.qrcode.utils.PreferenceHandler
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The Robolectric runner lets the activity, its views and the main looper run on a plain JVM.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstLaunchGoesThroughTheSlidesAndALaterLaunchSkipsThem() {
        val activity = launch(firstTime = true)
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        val button = activity.findViewById<TextView>(R.id.btn_next)
        val next = activity.findViewById<View>(R.id.btn_nextll)
        assertEquals(0, pager.currentItem)
        assertEquals("next", button.text)

        next.performClick()
        assertEquals(1, pager.currentItem)
        next.performClick()
        assertEquals(2, pager.currentItem)
        assertEquals("start", button.text)
        // Reaching the last slide is expected to have requested exactly one permission, CAMERA,
        // which is read from the activity's shadow.
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA),
            shadowOf(activity).lastRequestedPermission.requestedPermissions)

        next.performClick()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is MainFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toolbar).visibility)
        // The read defaults to true, so this passes only if the flag was actually written as
        // false.
        assertFalse(PreferenceHandler.readBoolean(activity, "FIRSTTIME", true))

        val later = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Advances the main looper clock by three seconds so delayed posted work runs before the
        // container is checked.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertTrue(later.supportFragmentManager.findFragmentById(R.id.container) is MainFragment)
    }

    @Test
    fun bottomBarPagerAndTitleStayInStep() {
        val activity = launch()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        // The pair order must match the pager's page order, because each item's position in this
        // list is compared with pager.currentItem.
        val pages = listOf(R.id.navigation_scanner to "Scanner", R.id.navigation_history to "History",
            R.id.navigation_my_codes to "My Code", R.id.navigation_setting to "Setting")
        pages.forEachIndexed { index, (item, title) ->
            navigation.selectedItemId = item
            idle()
            assertEquals(index, pager.currentItem)
            assertEquals(title, activity.supportActionBar!!.title)
        }

        // This is the reverse direction: moving the pager to page 2 must check the third menu
        // item.
        pager.currentItem = 2
        assertTrue(navigation.menu.getItem(2).isChecked)

        // A scan saved while the history page is off screen shows once that page is selected.
        RealamDatabase.getInstance().saveScannedTextData(SingleScannedText("hello", "text"))
        pager.currentItem = 1
        val history = activity.findViewById<RecyclerView>(R.id.recyclerViewHistory)
        assertEquals(1, history.adapter!!.itemCount)
    }

    @Test
    fun aRebuiltMainScreenKeepsItsFourPages() {
        val activity = launch()
        val main = activity.mainFragment()
        // Detaching and then attaching with commitNow tears down and recreates the fragment's view
        // at once, so the pager found next is the rebuilt one.
        activity.supportFragmentManager.beginTransaction().detach(main).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(main).commitNow()
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        assertEquals(4, pager.adapter!!.count)

        // Selecting history still reloads the page shown.
        RealamDatabase.getInstance().saveScannedTextData(SingleScannedText("hello", "text"))
        pager.currentItem = 1
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recyclerViewHistory).adapter!!.itemCount)
    }
}
