/*
 * Shows settings entries in a RecyclerView and sends taps to other screens. submitList sets the
 * backing list, and getItemCount and onBindViewHolder read from it. Each bound row gets a click
 * listener that branches on the entry's id. The account and order entries first check the stored
 * user id and show the guest popup when it is null. The other entries navigate directly, and every
 * navigation passes the entry's id under USERNAME_KEY.
 */
package com.dravitec.supplyapply.ui.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.dravitec.supplyapply.Home
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.SettingModel
import com.dravitec.supplyapply.stuff.SupplyApplyPref

class SettingAdapter() : RecyclerView.Adapter<SettingAdapter.ViewHolder>() {

    /**
     * Starts empty, so getItemCount returns zero until submitList is called.
     */
    private var settinglist: List<SettingModel> = emptyList()

    class ViewHolder constructor(val item: View) : RecyclerView.ViewHolder(item)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.setting_view_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val setting = settinglist[position]
        val itemName= holder.item.findViewById<TextView>(R.id.setting_name_text)
        itemName.setText(setting.title.toString())

        val itemimage = holder.item.findViewById<ImageView>(R.id.user_avatar_image)
        itemimage.setImageResource(setting.placeholder)
        // The listener keeps the setting captured at bind time and does not look the entry up
        // again by position when tapped.
        holder.item.setOnClickListener(View.OnClickListener {
            // Ids other than "1" to "6" match no branch, so tapping them does nothing.
            when (setting.id) {
                "1" -> {
                // When no user id is stored, the tap shows the guest popup instead of navigating.
                // The view's context must be a Home, or the cast throws ClassCastException.
                if (SupplyApplyPref.GETUSERID() ==null){
                    (it.context as Home).GuestPopUp()
                }else{
                    // The key is named USERNAME_KEY, but its value is the setting id, which is "1"
                    // in this branch.
                    val args = bundleOf(USERNAME_KEY to setting.id)
                    it.findNavController().navigate(R.id.action_nav_setting_to_nav_account, args)
                } }
                "2" ->   { if (SupplyApplyPref.GETUSERID() ==null){
                (it.context as Home).GuestPopUp()
            }else{
                    val args = bundleOf(USERNAME_KEY to setting.id)
                    it.findNavController().navigate(R.id.action_nav_setting_to_nav_order, args)
                }}
                "3" ->  {
                    // Ids "3" to "6" skip the user id check and navigate even for guests.
                    val args = bundleOf(USERNAME_KEY to setting.id)
                    it.findNavController().navigate(R.id.action_nav_setting_to_nav_livechat, args)
                }
                "4" ->{
                    val args = bundleOf(USERNAME_KEY to setting.id)
                    it.findNavController().navigate(R.id.action_nav_setting_to_nav_wishlist, args)
                }
                "5" ->{
                    val args = bundleOf(USERNAME_KEY to setting.id)
                    it.findNavController().navigate(R.id.action_nav_setting_to_nav_about, args)
                }
                "6" ->{
                    val args = bundleOf(USERNAME_KEY to setting.id)
                    it.findNavController().navigate(R.id.action_nav_setting_to_nav_faqs, args)
                }

            }})
    }

    fun submitList(settings: List<SettingModel>) {
        // Only replaces the list reference; later binds and item counts read the new list.
        this.settinglist = settings

    }

    override fun getItemCount(): Int {
        return settinglist.size
    }

    companion object {
        /**
         * Bundle key under which every navigation passes the tapped entry's id.
         */
        const val USERNAME_KEY = "userName"
    }
}
