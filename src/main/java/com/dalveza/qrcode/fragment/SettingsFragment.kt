/*
 * Settings screen with three tappable cards: one flips the stored REQUEST_VIBRATION flag and
 * mirrors it on a switch, one opens the app's store listing, and one opens an email composer for
 * feedback. onCreateView inflates the layout and lets setUpLayout find the switch and wire the
 * card listeners. It then sets the switch from the stored flag, so setUpLayout must run before
 * that read or compatSwitch is still null.
 */
package com.dalveza.qrcode.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.CardView
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalveza.qrcode.R
import com.dalveza.qrcode.utils.PreferenceHandler

class SettingsFragment : BaseFragment() {

    /**
     * Assigned in setUpLayout and null until then; both the vibration listener and onCreateView
     * dereference it with !!.
     */
    var compatSwitch : SwitchCompat? =null

    companion object {

        fun newInstance() : SettingsFragment{
            val settingsFragment = SettingsFragment()
            return settingsFragment
        }
    }

    override fun setUpLayout(view: View) {

        compatSwitch = view.findViewById<SwitchCompat>(R.id.compatSwitch)

        view.findViewById<CardView>(R.id.vibrator_card).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {

                  // The stored preference, not the switch, decides the new state. If it reads
                  // false, or is unset and falls back to false, the switch and the preference both
                  // become true; otherwise both become false.
                  if(PreferenceHandler.readBoolean(context!!,"REQUEST_VIBRATION",false) == false){
                      compatSwitch!!.isChecked = true
                      PreferenceHandler.writeBoolean(context!!,"REQUEST_VIBRATION",true)
                  }else{
                      compatSwitch!!.isChecked = false
                      PreferenceHandler.writeBoolean(context!!,"REQUEST_VIBRATION",false)
                  }
            }
        })

        view.findViewById<CardView>(R.id.rate_us_card).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {

                val uri = Uri.parse("market://details?id=" + context!!.packageName)
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                // NO_HISTORY keeps the store screen from staying in the history once the user
                // leaves it, and CLEAR_WHEN_TASK_RESET lets it be cleared when the task is reset.
                goToMarket.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    // Reached when no installed app handles the market scheme; the same package id
                    // is then opened as a web page over http.
                    startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + context!!.packageName)))
                }
            }
        })

        view.findViewById<CardView>(R.id.feed_back_card).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {

                try {
                    val emailIntent = Intent(Intent.ACTION_VIEW)
                    // The subject travels as a query parameter of the mailto URI, built from the
                    // app_name string followed by the word feedback.
                    emailIntent.data = Uri.parse(
                        "mailto:" + "feedback@mail.example" + "?subject=" + resources.getString(R.string.app_name) + " feedback"
                    )
                    // The chooser lets the user pick among the apps that can handle this mailto
                    // view intent.
                    startActivity(Intent.createChooser(emailIntent, "E_mail"))
                } catch (e: ActivityNotFoundException) {
                    // cannot send email for some reason
                }

            }
        })

    }

    override fun setUpDataView() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
         val view= inflater.inflate(R.layout.fragment_settings, container, false)
         setUpLayout(view)

        compatSwitch!!.isChecked = PreferenceHandler.readBoolean(context!!,"REQUEST_VIBRATION",false)

         return view
    }



}
