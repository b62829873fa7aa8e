/*
 * Function called with a chosen option value; it toasts the value's name and records the choice on
 * the fragment reached through the listener.
 */
package com.dravitec.supplyapply.ui.product

import com.dravitec.supplyapply.model.Options
import com.dravitec.supplyapply.model.ProductOptionValuedesc
import com.dravitec.supplyapply.stuff.RootUtil

class OptionValueSelector(private val listener:ProductResponseListener,private val optionsdata:Options): (ProductOptionValuedesc) -> Unit {
    override fun invoke(it: ProductOptionValuedesc) {
        RootUtil.ABHIToast(it.name)
        // The key takes the form option[productOptionId], so a later pick for the same option
        // overwrites the earlier one.
        listener.fragment.addcartparams["option["+optionsdata.productOptionId+"]"]=it.productOptionValueId
        listener.fragment.optid=optionsdata.productOptionId
        listener.fragment.optvalueid = it.productOptionValueId

    }
}
