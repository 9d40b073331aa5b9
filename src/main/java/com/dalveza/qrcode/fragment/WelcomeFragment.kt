/*
 * First-run onboarding: a non-swipeable pager shows three slide layouts, and a single button moves
 * forward one page at a time. On the step to the third slide, the camera permission is requested
 * through MainActivity if it has not been granted yet. Pressing the button on the last slide
 * stores FIRSTTIME as false and replaces the screen with MainFragment. When onCreateView finds
 * FIRSTTIME already false, it launches MainFragment straight away. The page change listener keeps
 * the button label in step, showing start on the last slide and next on the others.
 */
package com.dalveza.qrcode.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dalveza.qrcode.R
import com.dalveza.qrcode.activity.MainActivity
import com.dalveza.qrcode.adapter.MyViewPagerAdapter
import com.dalveza.qrcode.utils.Constants
import com.dalveza.qrcode.utils.PreferenceHandler
import com.dalveza.qrcode.views.NonSwipeableViewPager
import com.racestake.utils.PermissionUtils

class WelcomeFragment : BaseFragment() {

    private var viewPager: NonSwipeableViewPager? = null
    private var myViewPagerAdapter: MyViewPagerAdapter? = null
    private var btnNext: TextView? = null
    private var btn_nextll: LinearLayout? = null
    private var layouts: IntArray? = null
    /**
     * Index of the page the button moves to; it is recomputed on each click.
     */
    private var currentFrag: Int = 0
    /**
     * Filled with CAMERA in onCreateView and passed to MainActivity.checkPermissions.
     */
    private val permissions = ArrayList<String>()


    /**
     * [ViewPager.OnPageChangeListener] that updates the button text for the selected page
     */
    internal var viewPagerPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            // With three layouts the last index is 2, so only page 2 shows the start label.
            when {
                position == layouts!!.size - 1 -> // last page: button shows start
                    btnNext!!.text = getString(R.string.start)
                else -> // still pages are left
                    btnNext!!.text = getString(R.string.next)
            }

        }

        override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {

        }

        override fun onPageScrollStateChanged(arg0: Int) {

        }
    }

    override fun setUpLayout(view: View) {

        viewPager = view.findViewById(R.id.view_pager) as NonSwipeableViewPager

        btn_nextll = view.findViewById(R.id.btn_nextll) as LinearLayout
        btnNext = view.findViewById(R.id.btn_next) as TextView


        // The pager's page count comes from this array, and the click handler compares target
        // indices against its size of 3.
        layouts = intArrayOf(R.layout.welcome_slide1, R.layout.welcome_slide2, R.layout.welcome_slide3)

        myViewPagerAdapter = MyViewPagerAdapter(layouts!!)
        viewPager!!.adapter = myViewPagerAdapter
        viewPager!!.addOnPageChangeListener(viewPagerPageChangeListener)


        btn_nextll!!.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View?) {

                    // For example, on page 0 this gives 1, which is moved to directly. On page 1
                    // it gives 2, which triggers the camera check. On page 2 it gives 3, equal to
                    // the size, so the else branch launches MainFragment.
                    currentFrag = getItem(1)
                    if (currentFrag < layouts!!.size) {
                        when (currentFrag) {
                            2 -> {

                                // Runtime permission requests exist only from API 23 (Android
                                // 6.0); on older versions the camera permission is granted at
                                // install.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                    if (ContextCompat.checkSelfPermission(
                                            context!!,
                                            Manifest.permission.CAMERA
                                        ) != PackageManager.PERMISSION_GRANTED
                                    ) {

                                        (context as MainActivity).checkPermissions(permissions,
                                            "Camera  Permission  required", Constants.REQUEST_PERMISSION, permissionResultCallback)

                                    }
                                }

                                // The pager moves to the third slide whether or not the permission
                                // has been granted yet.
                                viewPager!!.currentItem = currentFrag
                                 }

                            3 -> {
                                viewPager!!.currentItem = currentFrag
                            }
                            else -> {
                                viewPager!!.currentItem = currentFrag
                            }
                        }
                    } else {
                        launchMainFragment()
                    }
                }
            })
        }


      private fun launchMainFragment() {
          // Writing false makes later visits skip the slides, through the check in onCreateView.
          PreferenceHandler.writeBoolean(activity!!, "FIRSTTIME",false)
        (activity!! as MainActivity).clearBackStack()
        (activity!! as MainActivity).replaceFragment(MainFragment.newInstance())
        }

      private fun getItem(i: Int): Int {
           // Adds i to the pager's current index with no bounds check; the caller compares the
           // result against the size of layouts.
           return viewPager!!.currentItem + i
        }



        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val view = inflater.inflate(R.layout.activity_welcome, null, false)

            permissions.add(Manifest.permission.CAMERA)

            // The default of true means a fresh install, which has no stored value, shows the
            // slides.
            if(PreferenceHandler.readBoolean(activity!!,"FIRSTTIME",true) == false){
                   launchMainFragment()
            }

            setUpLayout(view)
            return view
        }

    override fun setUpDataView() {

    }


    /**
     * Passed along with the permission request; its grant handler is empty, so the flow moves on
     * only when the button is pressed.
     */
    var permissionResultCallback: PermissionUtils.CommonPermissionResultCallback = object :
    PermissionUtils.CommonPermissionResultCallback() {

        override fun PermissionGranted(request_code: Int) {
        }
    }

    companion object {

        fun newInstance(): WelcomeFragment {
            val welcomeFragment = WelcomeFragment()
            return welcomeFragment
        }
    }

}
