/*
 * Builds the NavDirections used to leave the settings destination, with one factory per navigation
 * action in the companion object. Actions without arguments return ActionOnlyNavDirections, which
 * carry just the action id. The wishlist and live-chat actions return private data classes that
 * put their fields into a new Bundle on each getArguments call.
 */
package com.dravitec.supplyapply.ui.setting

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dravitec.supplyapply.R

/**
 * The private constructor leaves the companion's factory functions as the only way to get these
 * directions.
 */
class SettingFragmentDirections private constructor() {
  /**
   * The defaults match the companion factory: finalcatid is "0" and finalcatname is a
   * two-character string of double quotes.
   */
  private data class ActionNavSettingToNavWishlist(
    val finalcatid: String = "0",
    val finalcatname: String = "\"\""
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_setting_to_nav_wishlist

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("finalcatid", this.finalcatid)
        result.putString("finalcatname", this.finalcatname)
        return result
      }
  }

  private data class ActionNavSettingToNavLivechat(
    val userName: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_setting_to_nav_livechat

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("userName", this.userName)
        return result
      }
  }

  companion object {
    fun actionNavSettingToNavAccount(): NavDirections =
        ActionOnlyNavDirections(R.id.action_nav_setting_to_nav_account)

    fun actionNavSettingToNavWishlist(finalcatid: String = "0", finalcatname: String = "\"\""):
        NavDirections = ActionNavSettingToNavWishlist(finalcatid, finalcatname)

    fun actionNavSettingToNavAbout(): NavDirections =
        ActionOnlyNavDirections(R.id.action_nav_setting_to_nav_about)

    fun actionNavSettingToNavOrder(): NavDirections =
        ActionOnlyNavDirections(R.id.action_nav_setting_to_nav_order)

    fun actionNavSettingToNavFaqs(): NavDirections =
        ActionOnlyNavDirections(R.id.action_nav_setting_to_nav_faqs)

    fun actionNavSettingToNavNotifications(): NavDirections =
        ActionOnlyNavDirections(R.id.action_nav_setting_to_nav_notifications)

    /**
     * userName has no default, so every caller must supply it.
     */
    fun actionNavSettingToNavLivechat(userName: String): NavDirections =
        ActionNavSettingToNavLivechat(userName)
  }
}
