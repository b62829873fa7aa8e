/*
 * Maps one set of filter options from JSON: colour, packet size and brand lists, a single price
 * option, and a list of FilterCat categories.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FilterDatum(@Expose
                       @SerializedName("Color")
                       val color: List<ColorOption>,
                       @Expose
                       @SerializedName("Packet Size")
                       val packetSize: List<PacketSizeOption>,
                       @Expose
                       @SerializedName("price")
                       val price: PriceOption,
                       @Expose
                       @SerializedName("brand")
                       val brand: List<BrandOption>,
                       @Expose
                       @SerializedName("categories")
                       val categories: List<FilterCat>)
