package com.dravitec.supplyapply.ui.product

import com.dravitec.supplyapply.model.Options
import com.dravitec.supplyapply.model.ProductOptionValuedesc
import com.dravitec.supplyapply.stuff.RootUtil

class CheckboxValueSelector(private val listener:ProductResponseListener,private val optionsdata:Options): (ProductOptionValuedesc) -> Unit {
    override fun invoke(it: ProductOptionValuedesc) {
        RootUtil.ABHIToast(it.name)
        // The map key embeds the option id, so a later pick for that option overwrites the earlier
        // one.
        listener.fragment.addcartparams["option["+optionsdata.productOptionId+"]"]=it.productOptionValueId
        // optid and optvalueid keep just the most recent pick of any option.
        listener.fragment.optid=optionsdata.productOptionId
        listener.fragment.optvalueid = it.productOptionValueId

    }
}
