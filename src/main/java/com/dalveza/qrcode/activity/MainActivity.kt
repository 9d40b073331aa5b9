package com.dalveza.qrcode.activity

import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import com.dalveza.qrcode.R
import com.dalveza.qrcode.fragment.MainFragment
import com.dalveza.qrcode.fragment.SplashFragment
import com.racestake.utils.PermissionUtils

/**
 * The single activity: hosts every screen as a fragment in R.id.container under its toolbar.
 */
class MainActivity : AppCompatActivity() {

    private var toolbar: Toolbar? = null
    private val permissionUtils = PermissionUtils()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // On recreation the fragment manager restores the screen that was in the container, so the
        // splash screen is put in only on a fresh start.
        if (savedInstanceState == null) {
            replaceFragment(SplashFragment.newInstance())
        }
        // A screen added over the main one (CreateYourCode) leaves it resumed under it: once that
        // screen is popped, the main screen's bar is set up again for its page and its shown
        // pages reload.
        supportFragmentManager.addOnBackStackChangedListener {
            val main = supportFragmentManager.findFragmentById(R.id.container)
            if (main is MainFragment && main.isResumed) {
                // A resumed fragment has its view, so the bar and its selected page can be read
                // from it.
                val navigation = main.view!!.findViewById<BottomNavigationView>(R.id.navigation)
                supportActionBar!!.setDisplayHomeAsUpEnabled(false)
                main.onNavigationItemSelected(navigation.menu.findItem(navigation.selectedItemId))
                // Pages still resumed under the popped screen are not resumed again by the system,
                // so onResume is called on them directly.
                main.mFragmentList.filter { it.isResumed }.forEach { it.onResume() }
            }
        }
    }

    /**
     * The screen below stays in place, and the transaction goes on the back stack under the class
     * name, so back or up removes only this screen.
     */
    fun addFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().add(R.id.container, fragment)
            .addToBackStack(fragment.javaClass.name).commit()
    }

    /**
     * Nothing goes on the back stack, so back cannot return to the screen this one replaced.
     */
    fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    fun clearBackStack() {
        // Pops every back stack entry, leaving only the screen last set by replaceFragment.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    fun showToolbar() {
        toolbar!!.visibility = View.VISIBLE
    }

    fun setUpHomeEnable() {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    fun setToolbarTitle(title: String) {
        supportActionBar!!.title = title
    }

    /**
     * Sets the bar up for the named screen: the main screen has no up arrow and opens on the
     * scanner page.
     */
    fun callToolbar(name: String) {
        if (name == "MainFragment") {
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            setToolbarTitle("Scanner")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow behaves like back and pops the screen added by addFragment.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun checkPermissions(permissions: ArrayList<String>, message: String, requestCode: Int,
                         callback: PermissionUtils.CommonPermissionResultCallback) {
        permissionUtils.checkPermissions(this, permissions, message, requestCode, callback)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to PermissionUtils, which calls back whoever is waiting on this
        // request.
        permissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }
}
