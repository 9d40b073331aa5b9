/*
 * Splash screen that waits a fixed delay, then clears the host MainActivity's back stack and adds
 * the welcome fragment. The delayed job is posted from onCreateView and removed again in onDetach,
 * so it runs only while the fragment is still attached.
 */
package com.dalveza.qrcode.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalveza.qrcode.R
import com.dalveza.qrcode.activity.MainActivity

class SplashFragment : BaseFragment() {

    /**
     * Delay in milliseconds; 3000 gives three seconds.
     */
    private val SPLASH_DELAY = 3000
    private var mDelayHandler: Handler?=null

    override fun setUpLayout(view: View) {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_splash, null, false)
        setUpLayout(view)


        mDelayHandler = Handler()
        mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY.toLong())
        return view
    }

    override fun setUpDataView() {

    }

    override fun onDetach() {
        if (mDelayHandler != null) {
            mDelayHandler?.removeCallbacks(mRunnable)
        }

        super.onDetach()
    }

    /**
     * Runs on the thread that created mDelayHandler and casts the host activity to MainActivity.
     */
    internal val mRunnable: Runnable = Runnable {

        (activity!! as MainActivity).clearBackStack()
        (activity!! as MainActivity).addFragment(WelcomeFragment.newInstance())

    }

    companion object {
        fun newInstance(): SplashFragment {
            val fragment = SplashFragment()
            return fragment
        }
    }

}
