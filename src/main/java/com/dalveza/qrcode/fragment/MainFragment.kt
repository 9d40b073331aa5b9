/*
 * Hosts a four-page ViewPager kept in step with a BottomNavigationView. setUpLayout, run from
 * onCreateView, builds the page list once, attaches the adapter and registers this fragment as
 * listener on both the pager and the navigation bar. Swipes reach onPageSelected, which moves the
 * checked menu item to match. Taps reach onNavigationItemSelected, which hands the item and the
 * pager to Utility.
 */
package com.dalveza.qrcode.fragment

import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.os.Bundle

import com.dalveza.qrcode.R
import com.dalveza.qrcode.activity.MainActivity
import com.dalveza.qrcode.adapters.FragmentAdapter
import com.dalveza.qrcode.utils.Utility
import com.racestake.utils.transformer.DepthPageTransformer

class MainFragment : BaseFragment(), ViewPager.OnPageChangeListener, BottomNavigationView.OnNavigationItemSelectedListener {

    var pager: ViewPager? = null
    /**
     * The menu item last checked by onPageSelected; it stays null until the first page change.
     */
    var prevMenuItem: MenuItem? = null
    /**
     * Keeps the pages across view rebuilds; list positions line up with menu item positions in
     * onPageSelected.
     */
    var mFragmentList: ArrayList<Fragment> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_main, null, false)
        setUpLayout(view)
        return view
    }

    override fun setUpDataView() {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // On the first page change nothing is stored yet, so item 0, the one shown at start, is
        // checked instead of unchecking a previous item.
        if (prevMenuItem != null) {
            prevMenuItem!!.setChecked(false)
        } else {
            val navigation = view!!.findViewById(R.id.navigation) as BottomNavigationView
            navigation.menu.getItem(0).isChecked = true
        }

        pager!!.refreshDrawableState()

        val navigation1 = view!!.findViewById(R.id.navigation) as BottomNavigationView

        navigation1.menu.getItem(position).isChecked = true
        val navigation2 = view!!.findViewById(R.id.navigation) as BottomNavigationView
        // Remembered so that the next page change can uncheck it.
        prevMenuItem = navigation2.menu.getItem(position)
        // A page the pager already keeps alive is not resumed again when it is selected, so the
        // history page is resumed by hand here to reload its list from the database.
        if (pager!!.currentItem == 1) {
            if (mFragmentList[pager!!.currentItem].isVisible)
                mFragmentList[pager!!.currentItem].onResume()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val pager = view!!.findViewById(R.id.viewpager) as ViewPager
        Utility.setBottmBarNevifgation(item, pager, activity as MainActivity)
        // Returning true keeps the tapped item displayed as selected.
        return true
    }

    override fun setUpLayout(view: View) {
        (activity as MainActivity).showToolbar()
        // Page order here fixes the indices used by onPageSelected: 0 scanner, 1 history, 2 my
        // code, 3 settings. A rebuilt view keeps the pages it has, which childFragmentManager
        // still holds.
        if (mFragmentList.isEmpty()) {
            mFragmentList.add(ScannerFragment.newInstance())
            mFragmentList.add(HistoryFragment.newInstance())
            mFragmentList.add(MyCodeFragment.newInstance())
            mFragmentList.add(SettingsFragment.newInstance())
        }
        pager = view.findViewById(R.id.viewpager) as ViewPager
        val adapter = FragmentAdapter(childFragmentManager, mFragmentList)
        pager!!.adapter = adapter
        // A new pager is found each time the view is built, so this listener is registered once
        // per pager.
        pager!!.addOnPageChangeListener(this)
        pager!!.setPageTransformer(true, DepthPageTransformer())
        val navigation = view.findViewById(R.id.navigation) as BottomNavigationView
        Utility.disableShiftMode(navigation)
        val navigation1 = view.findViewById(R.id.navigation) as BottomNavigationView
        navigation1.setOnNavigationItemSelectedListener(this)
        (activity as MainActivity).callToolbar("MainFragment")
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {

        fun newInstance(): MainFragment {
            return MainFragment()
        }
    }
}
