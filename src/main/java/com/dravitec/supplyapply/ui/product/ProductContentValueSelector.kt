package com.dravitec.supplyapply.ui.product

import com.dravitec.supplyapply.model.Options
import com.dravitec.supplyapply.model.ProductOptionValuedesc
import com.dravitec.supplyapply.stuff.RootUtil

class ProductContentValueSelector(private val listener:ProductResponseListener,private val optionsdata:Options): (ProductOptionValuedesc) -> Unit {
    override fun invoke(it: ProductOptionValuedesc) {
        RootUtil.ABHIToast(it.name)
        // A new value for an option already in the map replaces the old entry.
        listener.fragment.addcartparams["option["+optionsdata.productOptionId+"]"]=it.productOptionValueId
        // optid and optvalueid reflect only the last option chosen.
        listener.fragment.optid=optionsdata.productOptionId
        listener.fragment.optvalueid=  it.productOptionValueId

    }
}
