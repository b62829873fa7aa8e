/*
 * One sort option: text is the label listed in the sheet, and value is forwarded as sort_value.
 */
package com.dravitec.supplyapply.ui.dialog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SortItem (
        @SerializedName("text") @Expose val text: String,
        @SerializedName("value") @Expose val value: String
)
