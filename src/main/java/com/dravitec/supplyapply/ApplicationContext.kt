/*
 * Lets code without an Activity reach the Context that SupplyApply.getAppContext() returns.
 */
package com.dravitec.supplyapply

import android.content.Context

object ApplicationContext {
    fun get(): Context = SupplyApply.getAppContext()
}
