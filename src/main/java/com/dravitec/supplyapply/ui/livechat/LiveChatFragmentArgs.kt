/*
 * Carries the one required navigation argument, userName, for the live chat screen. It writes that
 * argument into a Bundle under the key "userName" and reads it back out.
 */
package com.dravitec.supplyapply.ui.livechat

import android.os.Bundle

import androidx.navigation.NavArgs

data class LiveChatFragmentArgs(
    val userName: String
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("userName", this.userName)

        return result
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun fromBundle(bundle: Bundle): LiveChatFragmentArgs {
            // Sets the class loader before any read, so the bundle can unparcel its contents with
            // this app's classes.
            bundle.setClassLoader(LiveChatFragmentArgs::class.java.classLoader)

            // A missing key and a key holding null are both rejected with
            // IllegalArgumentException, so a built instance always has a non-null userName.
            val __userName : String?
            if (bundle.containsKey("userName")) {
                __userName = bundle.getString("userName")
                if (__userName == null) {
                    throw IllegalArgumentException("Argument \"userName\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"userName\" is missing and does not have an android:defaultValue")
            }
            return LiveChatFragmentArgs(__userName)
        }
    }
}
