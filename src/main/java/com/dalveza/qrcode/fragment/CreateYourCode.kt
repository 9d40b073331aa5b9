/*
 * Shows the create-code screen: a two-column grid of six cells, each with a name and an icon. The
 * fragment builds listOfWays from the parallel name and images arrays and passes it to MyAdapter,
 * which maps each position to a dialog. It casts its host to MainActivity to set up the toolbar,
 * so it works only inside that activity.
 */
package com.dalveza.qrcode.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalveza.qrcode.R
import com.dalveza.qrcode.activity.MainActivity
import com.dalveza.qrcode.adapter.MyAdapter
import com.dalveza.qrcode.application.ApplicationClass
import com.dalveza.qrcode.models.ModelClass
import java.util.ArrayList

class CreateYourCode : BaseFragment() {


    val listOfWays: ArrayList<ModelClass> = ArrayList()

    /**
     * name and images are parallel arrays, so index i of each forms cell i. Their order must match
     * MyAdapter's mapping from position to dialog.
     */
    val name = arrayOf("MyCard", "Message", "Email", "Text", "Phone", "Url")

    val images = intArrayOf(R.drawable.ic_mycardnew, R.drawable.ic_chat, R.drawable.ic_mail, R.drawable.ic_paragraph, R.drawable.ic_notebook, R.drawable.ic_linknew)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view: View = inflater.inflate(R.layout.create_your_code, container, false)

        setUpLayout(view)

        return view

    }


    /**
     * Runs from onCreateView, so the fragment is already attached. The cast throws if the host is
     * not a MainActivity.
     */
    override fun setUpLayout(view: View) {

        (activity as MainActivity).showToolbar()

        (activity as MainActivity).setUpHomeEnable()

        (activity as MainActivity).setToolbarTitle("Create your code")



        // Fills listOfWays anew, so a view rebuilt on the same instance shows the six cells once.
        setValuesInsdideList()

        // A span count of 2 lays the six cells out in three rows.
        view.findViewById<RecyclerView>(R.id.createCodeRecyclerView).layoutManager = GridLayoutManager(ApplicationClass.applicationContext(), 2)

        view.findViewById<RecyclerView>(R.id.createCodeRecyclerView).adapter = MyAdapter(context!!, listOfWays, activity as MainActivity)

        view.findViewById<RecyclerView>(R.id.createCodeRecyclerView).isNestedScrollingEnabled =false



    }


    private fun setValuesInsdideList() {
        listOfWays.clear()
        // Walks indices 0 through 5 of name, so images must have at least as many entries as name.
        for (items in 0..name.size - 1) {
            listOfWays.add(ModelClass(name[items], images[items]))
        }
    }

    override fun setUpDataView() {

    }

}
