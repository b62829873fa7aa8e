/*
 * Builds the navigation actions that leave the cart screen. Each private data class pairs one
 * action id with a Bundle of arguments. The companion functions are the only public way to create
 * these actions, and they return them as plain NavDirections.
 */
package com.dravitec.supplyapply.ui.cart

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.DeliveryModel

/**
 * The private constructor leaves the companion object as the only entry point, so the class itself
 * is never instantiated.
 */
class CartFragmentDirections private constructor() {
  private data class NavCartToNavProducts(
    val finalcatid: String = "0",
    val finalcatname: String = "\"\""
  ) : NavDirections {
    override fun getActionId(): Int = R.id.nav_cart_to_nav_products

    override fun getArguments(): Bundle
      {
        val result = Bundle()
        // Both values are written on every call, so defaults such as "0" reach the destination
        // whenever the caller omits them.
        result.putString("finalcatid", this.finalcatid)
        result.putString("finalcatname", this.finalcatname)
        return result
      }
  }

  private data class ActionNavCartSelf(
    val finalcatid: String = "0",
    val finalcatname: String = "\"\""
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_cart_self

    override fun getArguments(): Bundle
      {
        val result = Bundle()
        result.putString("finalcatid", this.finalcatid)
        result.putString("finalcatname", this.finalcatname)
        return result
      }
  }

  /**
   * Its string defaults contain literal quote characters inside the text, and shipcall defaults to
   * null.
   */
  private data class ActionNavCartToNavCheckout(
    val deliType: String? = "\"Billing\"",
    val addrId: String? = "\"Shipping\"",
    val addrBillId: String? = "\"Billing\"",
    val shipcall: Array<DeliveryModel>? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_cart_to_nav_checkout

    override fun getArguments(): Bundle
      {
        val result = Bundle()
        // The Bundle keys use snake_case names that differ from the property names.
        result.putString("deli_type", this.deliType)
        result.putString("addr_id", this.addrId)
        result.putString("addr_bill_id", this.addrBillId)
        // A null shipcall is stored as a null entry under "shipcall" rather than being left out.
        result.putParcelableArray("shipcall", this.shipcall as Array<Parcelable>?)
        return result
      }
  }

  companion object {
    public fun navCartToNavProducts(finalcatid: String = "0", finalcatname: String = "\"\""):
        NavDirections = NavCartToNavProducts(finalcatid, finalcatname)

    public fun actionNavCartSelf(finalcatid: String = "0", finalcatname: String = "\"\""):
        NavDirections = ActionNavCartSelf(finalcatid, finalcatname)

    public fun actionNavCartToNavCheckout(
      deliType: String? = "\"Billing\"",
      addrId: String? = "\"Shipping\"",
      addrBillId: String? = "\"Billing\"",
      shipcall: Array<DeliveryModel>? = null
    ): NavDirections =
        ActionNavCartToNavCheckout(deliType, addrId, addrBillId, shipcall)
  }
}
