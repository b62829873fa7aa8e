/*
 * Converts checkout navigation arguments to and from a Bundle under four fixed keys. Defaults are
 * used only when a key is absent; a key present with a null value yields null. For shipcall, every
 * parcelable is cast to DeliveryModel, so any other element type throws ClassCastException.
 */
package com.dravitec.supplyapply.ui.checkout

import android.os.Bundle
import androidx.navigation.NavArgs
import com.dravitec.supplyapply.model.DeliveryModel

data class DeliveryMethodArgs(val deliType: String? = "\"Billing\"",
                              val addrId: String? = "\"Shipping\"",
                              val addrBillId: String? = "\"Billing\"", val shipcall : Array<DeliveryModel>? = null) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("deli_type", this.deliType)
        result.putString("addr_id", this.addrId)
        result.putString("addr_bill_id", this.addrBillId)
        result.putParcelableArray("shipcall", this.shipcall)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DeliveryMethodArgs {
            // Sets the class loader so that DeliveryModel parcelables can be unparcelled.
            bundle.setClassLoader(DeliveryMethodArgs::class.java.classLoader)
            val __deliType : String?
            if (bundle.containsKey("deli_type")) {
                __deliType = bundle.getString("deli_type")
            } else {
                __deliType = "\"Billing\""
            }
            val __addrId : String?
            if (bundle.containsKey("addr_id")) {
                __addrId = bundle.getString("addr_id")
            } else {
                __addrId = "\"Shipping\""
            }
            val __addrBillId : String?
            if (bundle.containsKey("addr_bill_id")) {
                __addrBillId = bundle.getString("addr_bill_id")
            } else {
                __addrBillId = "\"Billing\""
            }

            val __shipcall : Array<DeliveryModel>?
            if (bundle.containsKey("shipcall")) {

                // A null array stored under "shipcall" stays null.
                __shipcall = bundle.getParcelableArray("shipcall")?.map {
                    it as DeliveryModel }?.toTypedArray()

            } else {
                __shipcall = null
            }
            return DeliveryMethodArgs(__deliType, __addrId, __addrBillId, __shipcall)
        }
    }
}
