/*
 * Gson target for the product/sorts response. The sheet reads only sorts, and with a plain Gson()
 * the @Expose marks have no effect.
 */
package com.dravitec.supplyapply.ui.dialog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SortModel (
    @SerializedName("success") @Expose val success: Boolean,
    @SerializedName("message") @Expose val message: String,
    @SerializedName("sorts")@Expose val sorts: List<SortItem>,
    @SerializedName("time_taken") @Expose val timeTaken: Double
)
