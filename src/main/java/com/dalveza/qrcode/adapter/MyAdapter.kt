/*
 * Shows a list of ModelClass entries as a grid of cards, each with an icon and a name, and opens a
 * code-creation dialog when a card is tapped. The adapter keeps the list it was given and reads it
 * on each bind. The host activity's support fragment manager shows the dialogs. Positions 0 to 5
 * map to fixed dialog types, so the order of the list must follow that mapping.
 */
package com.dalveza.qrcode.adapter

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalveza.qrcode.R
import com.dalveza.qrcode.activity.MainActivity
import com.dalveza.qrcode.fragment.MyCardDialog
import com.dalveza.qrcode.fragment.MyEmailDialog
import com.dalveza.qrcode.fragment.MyMessageDialog
import com.dalveza.qrcode.fragment.MyPhoneDialog
import com.dalveza.qrcode.fragment.MyTextDialog
import com.dalveza.qrcode.fragment.MyUrlDialog
import com.dalveza.qrcode.models.ModelClass
import java.util.ArrayList

/**
 * The list is the caller's own instance, so changes the caller makes appear only after the adapter
 * is notified of them.
 */
class MyAdapter(

        val context: Context,
        private val listOfWays: ArrayList<ModelClass>,
        val activity: MainActivity
) : RecyclerView.Adapter<MyAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // The parent is passed so the item gets the parent's layout params, and attachToRoot is
        // false because RecyclerView attaches the view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.home_category_items, parent, false)

        return MyViewHolder(view)

    }

    override fun getItemCount(): Int {
        return listOfWays.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The image field is a drawable resource id, not a bitmap.
        holder.icons.setImageResource(listOfWays.get(position).image)
        holder.textData.text = listOfWays.get(position).name

        // Each grid position opens the matching code-creation dialog
        holder.cardView.setOnClickListener {
            // The branch depends only on the position, not on the item's contents. For example, a
            // tap on position 2 ("Email" in CreateYourCode's list) opens MyEmailDialog. Any
            // position above 5 matches no branch, so its tap does nothing.
            when (position) {

                0 -> {
                    val fragobj = MyCardDialog.newInstance()
                    // The tag lets the fragment manager find this dialog again later.
                    fragobj.show(activity.supportFragmentManager, MyCardDialog.TAG)
                }

                1 -> {
                    val fragobj = MyMessageDialog.newInstance()
                    fragobj.show(activity.supportFragmentManager, MyMessageDialog.TAG)

                }
                2 -> {
                    val fragobj = MyEmailDialog.newInstance()
                    fragobj.show(activity.supportFragmentManager, MyEmailDialog.TAG)
                }
                3 -> {
                    val fragobj = MyTextDialog.newInstance()
                    fragobj.show(activity.supportFragmentManager, MyTextDialog.TAG)
                }
                4 -> {
                    val fragobj = MyPhoneDialog.newInstance()
                    fragobj.show(activity.supportFragmentManager, MyPhoneDialog.TAG)
                }
                5 ->{
                    val fragobj = MyUrlDialog.newInstance()
                    fragobj.show(activity.supportFragmentManager, MyUrlDialog.TAG)
                }



            }
        }
    }

    /**
     * Looks up the three views once per holder, so rebinding reuses them without repeating
     * findViewById.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        var icons: ImageView = itemView.findViewById(R.id.icons)
        var textData: TextView = itemView.findViewById(R.id.textData)
        val cardView: CardView = itemView.findViewById(R.id.cardview)


    }

}
