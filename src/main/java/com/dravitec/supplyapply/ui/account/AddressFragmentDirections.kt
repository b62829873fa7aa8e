/*
 * Builds the navigation action from the order address screen to the delivery screen. It packs
 * three nullable strings and an optional DeliveryModel array into a Bundle. The companion factory
 * is the only way to create it, because both constructors are private.
 */
package com.dravitec.supplyapply.ui.account

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.DeliveryModel

class AddressFragmentDirections private constructor() {
  /**
   * Each string default includes the literal quote characters, so the default deliType is seven
   * characters long, not five.
   */
  private data class ActionNavOrderAddressToNavDelivery(
    val deliType: String? = "\"Billing\"",
    val addrId: String? = "\"Shipping\"",
    val addrBillId: String? = "\"Billing\"",
    val shipcall: Array<DeliveryModel>? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_order_address_to_nav_delivery

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("deli_type", this.deliType)
      result.putString("addr_id", this.addrId)
      result.putString("addr_bill_id", this.addrBillId)
      // A null shipcall is still written, so the key exists in the Bundle with a null value.
      result.putParcelableArray("shipcall", this.shipcall)
      return result
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ActionNavOrderAddressToNavDelivery) return false
      if (deliType != other.deliType) return false
      if (addrId != other.addrId) return false
      if (addrBillId != other.addrBillId) return false
      // Arrays are compared by element, not identity, and two null arrays count as equal.
      if (!shipcall.contentEquals(other.shipcall)) return false
      return true
    }

    override fun hashCode(): Int {
      var result = deliType?.hashCode() ?: 0
      result = 31 * result + (addrId?.hashCode() ?: 0)
      result = 31 * result + (addrBillId?.hashCode() ?: 0)
      // Hashing by array content keeps hashCode consistent with equals.
      result = 31 * result + (shipcall?.contentHashCode() ?: 0)
      return result
    }

    override fun toString(): String =
        "ActionNavOrderAddressToNavDelivery(deliType=$deliType, addrId=$addrId, addrBillId=${
            addrBillId}, shipcall=${shipcall.contentToString()})"
  }

  companion object {
    public fun actionNavOrderAddressToNavDelivery(
      deliType: String? = "\"Billing\"",
      addrId: String? = "\"Shipping\"",
      addrBillId: String? = "\"Billing\"",
      shipcall: Array<DeliveryModel>? = null
    ): NavDirections = ActionNavOrderAddressToNavDelivery(deliType, addrId, addrBillId, shipcall)
  }
}
