package com.dravitec.supplyapply.ui.product

import com.dravitec.supplyapply.model.Options
import com.dravitec.supplyapply.model.ProductOptionValuedesc
import com.dravitec.supplyapply.stuff.RootUtil

class ColorValueSelector(private val listener:ProductResponseListener,private val optionsdata:Options): (ProductOptionValuedesc) -> Unit {
    override fun invoke(it: ProductOptionValuedesc) {
        RootUtil.ABHIToast(it.name)
        // Keyed by option id, so choosing again for the same option overwrites the earlier value.
        listener.fragment.addcartparams["option["+optionsdata.productOptionId+"]"]=it.productOptionValueId
        // optid and optvalueid are overwritten by whichever option was picked last.
        listener.fragment.optid=optionsdata.productOptionId
        listener.fragment.optvalueid = it.productOptionValueId

    }
}
