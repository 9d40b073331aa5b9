/*
 * Lists saved scan results newest first, or shows an empty-state text when there are none.
 * onCreateView binds the views and the layout manager, then runs setUpDataView. onResume runs it
 * again, so every resume re-reads the database and builds a new adapter. setUpDataView needs the
 * views bound first, or its null-safe calls quietly do nothing.
 */
package com.dalveza.qrcode.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalveza.qrcode.R
import com.dalveza.qrcode.activity.MainActivity
import com.dalveza.qrcode.adapter.HistoryScannnedAdapter
import com.dalveza.qrcode.application.ApplicationClass
import com.dalveza.qrcode.models.CommonResultModel
import com.dalveza.qrcode.realamdatabase.RealamDatabase

class HistoryFragment : BaseFragment() {

    var recyclerview: RecyclerView? = null
    var empityTextHistory: TextView? = null
    var llm: LinearLayoutManager? = null
    var arrayList: ArrayList<CommonResultModel> = ArrayList()

    override fun setUpLayout(view: View) {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun setUpDataView() {
        // Replaces the previous list outright. Each entry needs a non-null timestemp, or the
        // comparator throws.
        arrayList = RealamDatabase.getInstance().fatchScannedDataFromAllTheDatabase()
        // Newest entries first
        arrayList.sortWith(Comparator { lhs, rhs ->
            when {
                // Returning 1 when lhs is older puts it later, so timestemps 5 and 9 end up
                // ordered as 9, 5.
                lhs.timestemp!! < rhs.timestemp!! -> 1
                lhs.timestemp!! == rhs.timestemp!! -> 0
                else -> -1
            }
        })
        if (arrayList.size > 0) {
            empityTextHistory?.visibility = View.GONE
            recyclerview?.visibility = View.VISIBLE
            llm?.orientation = LinearLayoutManager.VERTICAL
            // The host activity must be a MainActivity, or this cast throws.
            val adapter = HistoryScannnedAdapter(context!!, arrayList, activity as MainActivity, this)
            recyclerview?.adapter = adapter
            recyclerview?.layoutManager = llm
        } else {
            empityTextHistory?.visibility = View.VISIBLE
            recyclerview?.visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_history, container, false)
        recyclerview = root.findViewById(R.id.recyclerViewHistory) as RecyclerView?
        empityTextHistory = root.findViewById(R.id.empityTextHistory) as TextView?
        llm = LinearLayoutManager(ApplicationClass.applicationContext())
        // Fills the list before the view is returned, since the child views are already found on
        // root.
        setUpDataView()
        return root
    }

    override fun onResume() {
        super.onResume()
        setUpDataView()
    }


    companion object {
        fun newInstance(): HistoryFragment {
            return HistoryFragment()
        }
    }
}
