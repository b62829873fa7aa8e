/*
 * Host callbacks for status-bar colour, bottom-navigation visibility and touch blocking.
 */
package com.dravitec.supplyapply

interface DynamicToolbar {
    fun updateStatusBarColor(abhi: String, type: Boolean)
    fun hideBottomNavigationView(status: Boolean)
    fun blockTouch(isLoading: Boolean)
}
