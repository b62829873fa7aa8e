package com.dravitec.supplyapply.ui.product

import com.dravitec.supplyapply.model.Options
import com.dravitec.supplyapply.model.ProductOptionValuedesc
import com.dravitec.supplyapply.stuff.RootUtil

class SizeValueSelector(private val listener:ProductResponseListener,private val optionsdata:Options): (ProductOptionValuedesc) -> Unit {
    override fun invoke(it: ProductOptionValuedesc) {
        RootUtil.ABHIToast(it.name)
        // One map entry per option id; a repeat pick for the same option replaces the value.
        listener.fragment.addcartparams["option["+optionsdata.productOptionId+"]"]=it.productOptionValueId
        // Only the last pick across all options stays in optid and optvalueid.
        listener.fragment.optid=optionsdata.productOptionId
        listener.fragment.optvalueid = it.productOptionValueId

    }
}
