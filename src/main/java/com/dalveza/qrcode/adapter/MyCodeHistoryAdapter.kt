/*
 * Lists saved codes of six kinds (url, card, text, email, phone, message), giving each row an
 * icon, its kind and a heading. Tapping a row opens a full-screen dialog built from that row's
 * fields. The option icon opens a popup that deletes the row from RealamDatabase and the list,
 * hands it to myCodeFragment for updating, or shares it. Sharing builds the code bitmap, renders
 * it at 500x500 into bitmapImage, then checkCondition sends it at once or after storage permission
 * is granted. sendImage always sends the last bitmapImage that shareImage stored.
 */
package com.dalveza.qrcode.adapter

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.CardView
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.dalveza.qrcode.R
import com.dalveza.qrcode.activity.MainActivity
import com.dalveza.qrcode.application.ApplicationClass
import com.dalveza.qrcode.fragment.FullScreenCardDialogFragment
import com.dalveza.qrcode.fragment.FullScreenDialogFragment
import com.dalveza.qrcode.fragment.FullScreenEmailFragment
import com.dalveza.qrcode.fragment.FullScreenMessageDialogFragment
import com.dalveza.qrcode.fragment.MyCodeFragment
import com.dalveza.qrcode.interfaces.OnFullScreenPopupDismiss
import com.dalveza.qrcode.models.CommonResultModel
import com.dalveza.qrcode.realamdatabase.RealamDatabase
import com.dalveza.qrcode.utils.Constants
import com.dalveza.qrcode.utils.MyCanvas
import com.dalveza.qrcode.utils.Utility
import com.racestake.utils.PermissionUtils

import java.io.File
import java.io.FileOutputStream

/**
 * context is cast to MainActivity when permission must be requested, so it has to be one then;
 * activity is dereferenced with !! on every click, popup and share, so it must be non-null by the
 * time the user interacts.
 */
class MyCodeHistoryAdapter(var context: Context, var arrayList: ArrayList<CommonResultModel>, var activity: FragmentActivity?, var myCodeFragment: MyCodeFragment) : RecyclerView.Adapter<MyCodeHistoryAdapter.MyViewHolder>() {
    /**
     * Raw code bitmap returned by Utility.createBarCode; it is only an input to getBitmapFromView.
     */
    var bitmap: Bitmap? = null
    /**
     * The 500x500 rendering that sendImage compresses; it stays set between shareImage and a later
     * permission grant, which is what lets the callback send the right image.
     */
    var bitmapImage: Bitmap? = null
    /**
     * Filled only by the share menu item, right before shareImage, and handed to
     * MainActivity.checkPermissions as the set to request.
     */
    private val permissions = ArrayList<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.my_code_list_items, parent, false))
    }

    /**
     * The heading comes from a different field per type: card joins first_name and last_name with
     * two spaces, email shows email, and url, text, phone and message show text. A type matching
     * no branch sets no views, so the holder keeps whatever it showed before.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        when (arrayList[position].type) {
            "url" -> {
                holder.imageIcon.setImageResource(R.drawable.ic_link_green)
                holder.textType.text = arrayList[position].type
                holder.headingText.text = arrayList[position].text
            }
            "card" -> {
                holder.imageIcon.setImageResource(R.drawable.ic_my_card)
                holder.textType.text = arrayList[position].type
                holder.headingText.text = arrayList[position].first_name + "  " + arrayList[position].last_name
            }
            "text" -> {
                holder.imageIcon.setImageResource(R.drawable.ic_text_green)
                holder.textType.text = arrayList[position].type
                holder.headingText.text = arrayList[position].text
            }
            "email" -> {
                holder.imageIcon.setImageResource(R.drawable.ic_email)
                holder.textType.text = arrayList[position].type
                holder.headingText.text = arrayList[position].email
            }
            "phone" -> {
                holder.imageIcon.setImageResource(R.drawable.ic_local_phone)
                holder.textType.text = arrayList[position].type
                holder.headingText.text = arrayList[position].text
            }
            "message" -> {
                holder.imageIcon.setImageResource(R.drawable.ic_message)
                holder.textType.text = arrayList[position].type
                holder.headingText.text = arrayList[position].text
            }
            else -> {
            }
        }
        // position is captured when the row is bound; it stays correct only because every delete
        // calls notifyDataSetChanged, which rebinds all rows with fresh positions.
        holder.optionImage.setOnClickListener { showPopupMenu(holder.optionImage, position) }

        // url, text and phone pass the raw text to FullScreenDialogFragment, while card, email and
        // message first pack their fields into JSON strings with Utility helpers. Every field is
        // read with !!, so one null field throws before any dialog is shown. The dismiss callbacks
        // do nothing.
        holder.cardView.setOnClickListener {
            when (arrayList[position].type) {
                "url" -> {

                    val fullScreenDialogFragment = FullScreenDialogFragment.newInstance(arrayList[position].text!!, object : OnFullScreenPopupDismiss {
                        override fun onPopupDismiss() {

                        }
                    })
                    // Shown through the framework fragmentManager of the activity, not the support
                    // one.
                    fullScreenDialogFragment.show(activity!!.fragmentManager, FullScreenDialogFragment.TAG)

                }
                "card" -> {

                    val fullScreenCardDialogFragment = FullScreenCardDialogFragment.newInstance(Utility.createMyCardJson(arrayList[position].first_name!!, arrayList[position].last_name!!, arrayList[position].phone!!, arrayList[position].email!!, arrayList[position].url!!, arrayList[position].note!!, arrayList[position].birthday!!, arrayList[position].nick_name!!, arrayList[position].address!!).toString(), object : OnFullScreenPopupDismiss {
                        override fun onPopupDismiss() {

                        }
                    })
                    fullScreenCardDialogFragment.show(activity!!.fragmentManager, FullScreenCardDialogFragment.TAG)
                }
                "text" -> {
                    val fullScreenDialogFragment = FullScreenDialogFragment.newInstance(arrayList[position].text!!, object : OnFullScreenPopupDismiss {
                        override fun onPopupDismiss() {

                        }
                    })
                    fullScreenDialogFragment.show(activity!!.fragmentManager, FullScreenDialogFragment.TAG)
                }
                "email" -> {
                    val fullScreenEmailDialogFragment = FullScreenEmailFragment.newInstance(Utility.createEmailJSon(arrayList[position].email!!, arrayList[position].emailcc!!, arrayList[position].emailsubject!!, arrayList[position].emailbody!!).toString(), object : OnFullScreenPopupDismiss {
                        override fun onPopupDismiss() {

                        }
                    })
                    fullScreenEmailDialogFragment.show(activity!!.fragmentManager, FullScreenEmailFragment.TAG)
                }
                "phone" -> {
                    val fullScreenDialogFragment = FullScreenDialogFragment.newInstance(arrayList[position].text!!, object : OnFullScreenPopupDismiss {
                        override fun onPopupDismiss() {

                        }
                    })
                    fullScreenDialogFragment.show(activity!!.fragmentManager, FullScreenDialogFragment.TAG)
                }
                "message" -> {

                    val fullScreenMessageDialogFragment = FullScreenMessageDialogFragment.newInstance(Utility.createMessageJSon(arrayList[position].text!!, arrayList[position].number!!).toString(), object : OnFullScreenPopupDismiss {
                        override fun onPopupDismiss() {

                        }
                    })
                    fullScreenMessageDialogFragment.show(activity!!.fragmentManager, FullScreenDialogFragment.TAG)
                }
            }
        }

    }

    /**
     * The popup is anchored to the row's option icon and acts on the position captured at bind
     * time.
     */
    private fun showPopupMenu(optionImage: LinearLayout, position: Int) {
        val popup = PopupMenu(activity!!, optionImage)
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.popup, popup.menu)
        popup.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.popup_delete -> {
                    // Removes the stored record and the list entry, then refreshes the list.
                    deleteDataFromRealm(position)
                    return@setOnMenuItemClickListener true
                }
                R.id.popup_update -> {
                    // The whole list and the position go to the fragment, which decides how the
                    // update is done.
                    myCodeFragment.updateData(position, arrayList)
                    return@setOnMenuItemClickListener true
                }
                R.id.popup_share -> {
                    // Cleared first so repeated shares do not pile up duplicates; the list must be
                    // filled before shareImage, because shareImage may reach checkCondition and
                    // pass it to checkPermissions.
                    permissions.clear()
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    shareImage(position)
                    return@setOnMenuItemClickListener true
                }
                else -> false
            }
        }
        popup.show()


    }

    /**
     * url, text and phone records are removed with removeTextData, while card, email and message
     * each have their own remove method; the id is passed as a String. The record is read for its
     * id before removeAt, so the database and list drop the same item. Example: deleting position
     * 1 of 3 moves the old position 2 to 1, and the full rebind gives its listeners position 1.
     */
    private fun deleteDataFromRealm(position: Int) {
        when (arrayList[position].type) {
            "url" -> {
                RealamDatabase.getInstance().removeTextData(arrayList[position].id.toString())
                arrayList.removeAt(position)
                notifyDataSetChanged()
            }
            "card" -> {
                RealamDatabase.getInstance().removecardData(arrayList[position].id.toString())
                arrayList.removeAt(position)
                notifyDataSetChanged()

            }
            "text" -> {
                RealamDatabase.getInstance().removeTextData(arrayList[position].id.toString())
                arrayList.removeAt(position)
                notifyDataSetChanged()
            }
            "email" -> {

                RealamDatabase.getInstance().removeEmailData(arrayList[position].id.toString())
                arrayList.removeAt(position)
                notifyDataSetChanged()


            }
            "phone" -> {
                RealamDatabase.getInstance().removeTextData(arrayList[position].id.toString())
                arrayList.removeAt(position)
                notifyDataSetChanged()
            }
            "message" -> {
                RealamDatabase.getInstance().removeMessageData(arrayList[position].id.toString())
                arrayList.removeAt(position)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Each branch encodes the same string its dialog would show, including the card, email and
     * message JSON, so the shared image matches what the row opens. An unknown type builds nothing
     * and never reaches checkCondition.
     */
    private fun shareImage(position: Int) {

        when (arrayList[position].type) {
            "url" -> {
                bitmap = Utility.createBarCode(arrayList[position].text!!)
                bitmapImage = getBitmapFromView(bitmap)
                checkCondition()
            }
            "card" -> {
                bitmap = Utility.createBarCode(Utility.createMyCardJson(arrayList[position].first_name!!, arrayList[position].last_name!!, arrayList[position].phone!!, arrayList[position].email!!, arrayList[position].url!!, arrayList[position].note!!, arrayList[position].birthday!!, arrayList[position].nick_name!!, arrayList[position].address!!).toString())
                bitmapImage = getBitmapFromView(bitmap)
                checkCondition()

            }
            "text" -> {
                bitmap = Utility.createBarCode(arrayList[position].text!!)
                bitmapImage = getBitmapFromView(bitmap)
                checkCondition()
            }
            "email" -> {
                bitmap = Utility.createBarCode(Utility.createEmailJSon(arrayList[position].email!!, arrayList[position].emailcc!!, arrayList[position].emailsubject!!, arrayList[position].emailbody!!).toString())
                bitmapImage = getBitmapFromView(bitmap)
                checkCondition()
            }
            "phone" -> {
                bitmap = Utility.createBarCode(arrayList[position].text!!)
                bitmapImage = getBitmapFromView(bitmap)
                checkCondition()
            }
            "message" -> {
                bitmap = Utility.createBarCode(Utility.createMessageJSon(arrayList[position].text!!, arrayList[position].number!!).toString())
                bitmapImage = getBitmapFromView(bitmap)
                checkCondition()
            }
        }
    }

    /**
     * The result is always 500x500 whatever the input size. With ARGB_8888 at 4 bytes per pixel,
     * that is 500 × 500 × 4 = 1,000,000 bytes per share. What appears in it depends entirely on
     * how MyCanvas draws the given bitmap.
     */
    private fun getBitmapFromView(bitmap: Bitmap?): Bitmap {
        val view = MyCanvas(ApplicationClass.applicationContext(), bitmap)
        val neBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(neBitmap))
        return neBitmap
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    /**
     * Looks up the row's views once per inflation, so binding only sets values and listeners.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView: CardView = itemView.findViewById(R.id.card_view_items)
        var imageIcon: AppCompatImageView = itemView.findViewById(R.id.my_code_image_icon)
        var headingText: TextView = itemView.findViewById(R.id.text_heading)
        var textType: TextView = itemView.findViewById(R.id.text_type)
        var optionImage: LinearLayout = itemView.findViewById(R.id.my_code_image_option_icon)
    }

    /* Permission check condition strated  ========================================================*/
    private fun checkCondition() {
        // Runtime permission checks apply only from API 23. Both read and write storage must be
        // granted before sending; if either is missing, MainActivity asks for the permissions list
        // with permissionResultCallback. Below API 23 the image is sent directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    sendImage()
                } else {
                    (context as MainActivity).checkPermissions(permissions, "Image sharing required storage permission", Constants.REQUEST_PERMISSION,
                            permissionResultCallback)
                }

            } else {
                (context as MainActivity).checkPermissions(permissions, "Image sharing required storage permission", Constants.REQUEST_PERMISSION,
                        permissionResultCallback)
            }

        } else {
            sendImage()
        }

    }

    /**
     * On grant this re-runs checkCondition instead of sending at once, so both permissions are
     * checked again. It relies on bitmapImage still holding the image from the share that asked.
     */
    var permissionResultCallback: PermissionUtils.CommonPermissionResultCallback =
    object : PermissionUtils.CommonPermissionResultCallback() {
        override fun PermissionGranted(request_code: Int) {
            checkCondition()

        }

    }

    /**
     * Every share writes the same abc.png in the external cache, overwriting the previous one. use
     * closes the stream even when compress or flush throws.
     */
    private fun sendImage() {
        try {
            val cachePath = File(activity!!.externalCacheDir, "abc.png")
            FileOutputStream(cachePath).use { stream ->
                // PNG is lossless, so the QR code's edges stay intact, which matters for scanning.
                // setReadable makes the cached file readable by other apps as well.
                bitmapImage!!.compress(Bitmap.CompressFormat.PNG, 100, stream)
                stream.flush()
            }
            cachePath.setReadable(true, false)
            val newIntent = Intent(Intent.ACTION_SEND)
            newIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // getUriForFile only succeeds if a provider with this authority is declared and its
            // paths cover the external cache; otherwise it throws IllegalArgumentException, which
            // the catch below absorbs.
            newIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ApplicationClass.applicationContext(), "com.dalveza.qrcode.provider", cachePath))
            // The store link is built from the runtime package name, so it follows whichever
            // package the app is installed under.
            newIntent.putExtra(Intent.EXTRA_TEXT, "Try this ${activity!!.resources.getString(R.string.app_name)} App: https://play.google.com/store/apps/details?id=${activity!!.applicationContext.packageName}")
            newIntent.type = "image/png"
            // The chooser lets the user pick the target app each time.
            activity!!.startActivity(Intent.createChooser(newIntent, "Share image via"))

        } catch (e: Exception) {
            // Any failure in writing, URI creation or starting the chooser is only printed;
            // nothing is shown to the user.
            e.printStackTrace()

        }

    }
}
