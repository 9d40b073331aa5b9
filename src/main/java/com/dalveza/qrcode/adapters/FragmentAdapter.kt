/*
 * Serves a fixed list of fragments to a ViewPager by position, and the number of pages equals the
 * size of the list. A position outside the list throws.
 */
package com.dalveza.qrcode.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import java.util.ArrayList

class FragmentAdapter(fragmentManager: FragmentManager, private val fragmentList: ArrayList<Fragment>)
    : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment? {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }
}
