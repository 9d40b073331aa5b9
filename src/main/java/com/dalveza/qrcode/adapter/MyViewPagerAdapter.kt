/*
 * Pages a ViewPager through plain layouts given as resource ids. It inflates a page's view when
 * the pager asks for it and removes the view when the pager discards the page. The inflated view
 * itself is the page's key object, which isViewFromObject matches by identity.
 */
package com.dalveza.qrcode.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalveza.qrcode.application.ApplicationClass

open class MyViewPagerAdapter(var layouts: IntArray) : PagerAdapter() {

    private var layoutInflater: LayoutInflater? = null

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflates with the app context from ApplicationClass, so ApplicationClass.onCreate must
        // already have run.
        layoutInflater = ApplicationClass.applicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var view:View = layoutInflater!!.inflate(layouts[position], container, false)
        container.addView(view)

        return view
    }

    override fun getCount(): Int {
        return layouts.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val view = `object` as View
        container.removeView(view)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }
}
