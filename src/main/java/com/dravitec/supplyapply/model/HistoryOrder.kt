package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One past order: its number, status and the products and totals shown when it is unfolded.
 */
data class HistoryOrder(
    @Expose @SerializedName("order_id") val orderId: String,
    @Expose @SerializedName("status") val status: String,
    @Expose @SerializedName("order_info") val orderInfo: HistoryOrderInfo
) {
    /**
     * Whether the order is unfolded; outside the constructor, so equals and copy ignore it.
     */
    var isSelected: Boolean = false
}

data class HistoryOrderInfo(
    @Expose @SerializedName("products") val products: List<HistoryProduct>,
    @Expose @SerializedName("totals") val totals: List<Total>
)

/**
 * Quantity and total stay text, as the reply sends them.
 */
data class HistoryProduct(
    @Expose @SerializedName("name") val name: String,
    @Expose @SerializedName("quantity") val quantity: String,
    @Expose @SerializedName("total") val total: String
)
