/*
 * Shows the user's saved codes as a newest-first list and opens a type-specific dialog for a
 * tapped entry. onCreateView inflates the layout, binds the three views and calls setUpDataView.
 * setUpDataView reads every record from RealamDatabase, sorts it and either binds a
 * MyCodeHistoryAdapter or shows the empty text. updateData hands each dialog a listener that
 * reruns onResume, so a change made in a dialog reloads the list.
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
import com.dalveza.qrcode.adapter.MyCodeHistoryAdapter
import com.dalveza.qrcode.application.ApplicationClass
import com.dalveza.qrcode.models.CommonResultModel
import com.dalveza.qrcode.realamdatabase.RealamDatabase

import java.util.ArrayList
import java.util.Comparator

class MyCodeFragment : BaseFragment() {

    companion object {
        /**
         * Takes no arguments and sets no bundle, so it is the same as calling the constructor.
         */
        fun newInstance(): MyCodeFragment {
            return MyCodeFragment()
        }
    }

    /**
     * These views stay null until onCreateView binds them, and the ?. calls below skip their work
     * while they are null.
     */
    var recyclerViewCode: RecyclerView? = null
    var empityText: TextView? = null
    var createFirstCode: TextView? = null
    var llm: LinearLayoutManager? = null

    override fun setUpLayout(view: View) {
    }

    /**
     * Runs from onCreateView and again from onResume, so a first display loads the database twice,
     * and each run builds a fresh adapter.
     */
    override fun setUpDataView() {
        // The cast requires the host activity to be MainActivity, otherwise the click throws
        // ClassCastException.
        createFirstCode?.setOnClickListener {
            (activity as MainActivity).addFragment(CreateYourCode())
        }

        val list = RealamDatabase.getInstance().fatchDataFromAllTheDatabase()
        // Newest codes first
        list.sortWith(Comparator { model, model1 -> model1.timestemp!!.compareTo(model.timestemp!!) })
        if (list.size > 0) {
            // Any exception while binding is only printed, which leaves the empty text hidden and
            // the list visible.
            try {
                empityText?.visibility = View.GONE
                recyclerViewCode?.visibility = View.VISIBLE
                // Replaces the manager created in onCreateView on every non-empty load.
                llm = LinearLayoutManager(ApplicationClass.applicationContext())
                llm?.orientation = LinearLayoutManager.VERTICAL
                val myHistoryAdapter = MyCodeHistoryAdapter(context!!, list, activity as MainActivity, this)
                recyclerViewCode?.adapter = myHistoryAdapter
                recyclerViewCode?.layoutManager = (llm)
            }catch (ex : Exception){
                ex.printStackTrace()
            }
        } else {
            // The empty branch only hides the list and keeps whatever adapter a previous load
            // attached.
            empityText?.visibility = View.VISIBLE
            recyclerViewCode?.visibility = View.GONE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * The fragment passes this callback to each detail dialog and implements it by calling
     * onResume.
     */
    interface OnDataUpdateListener{
        fun onDataUpdate()
    }


    override fun onResume() {
        super.onResume()
        setUpDataView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_my_codes, container, false)
        recyclerViewCode = view.findViewById(R.id.recyclerViewCode)
        empityText = view.findViewById(R.id.empityText)
        createFirstCode = view.findViewById(R.id.createFirstCode)
        llm = LinearLayoutManager(ApplicationClass.applicationContext())
        setUpDataView()
        return view
    }

    fun refreshAdapter(){
    }

    /**
     * arrayList[position] throws IndexOutOfBoundsException for a bad position. A type other than
     * the six strings matched below opens nothing. activity!! throws if the fragment is detached.
     */
    fun updateData(position: Int, arrayList: ArrayList<CommonResultModel>) {
        when(arrayList[position].type){
            "url" -> {
                val dialog = MyUrlDialog.newInstance()
                dialog.setModel(arrayList[position], object : OnDataUpdateListener{
                    override fun onDataUpdate() {
                        // Calling onResume directly also repeats super.onResume, and it reruns
                        // setUpDataView to reload the list.
                        onResume()
                    }
                })
                dialog.show(activity!!.supportFragmentManager, MyUrlDialog.TAG)
            }

            "card"->{
                val dialog = MyCardDialog.newInstance()
                dialog.setModel(arrayList[position], object : OnDataUpdateListener{
                    override fun onDataUpdate() {
                        onResume()
                    }
                })
                dialog.show(activity!!.supportFragmentManager, MyCardDialog.TAG)
            }
            "text"->{
                val dialog = MyTextDialog.newInstance()
                dialog.setModel(arrayList[position], object : OnDataUpdateListener{
                    override fun onDataUpdate() {
                        onResume()
                    }
                })

                dialog.show(activity!!.supportFragmentManager, MyTextDialog.TAG)
            }
            "email"->{
                val dialog = MyEmailDialog.newInstance()
                dialog.setModel(arrayList[position], object : OnDataUpdateListener{
                    override fun onDataUpdate() {
                        onResume()
                    }
                })

                dialog.show(activity!!.supportFragmentManager, MyEmailDialog.TAG)
            }
            "phone"->{
                val dialog = MyPhoneDialog.newInstance()
                dialog.setModel(arrayList[position], object : OnDataUpdateListener{
                    override fun onDataUpdate() {
                        onResume()
                    }
                })

                dialog.show(activity!!.supportFragmentManager, MyPhoneDialog.TAG)
            }
            "message"->{

                // Follows the same steps as the other branches: create the dialog, set the model
                // and reload listener, then show it under the dialog's TAG.
                val dialog = MyMessageDialog.newInstance()
                dialog.setModel(arrayList[position], object : OnDataUpdateListener{
                    override fun onDataUpdate() {
                        onResume()
                    }
                })

                dialog.show(activity!!.supportFragmentManager, MyMessageDialog.TAG)
            }
        }
    }

}
