package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

//Api Response Data Model Class
data class AboutUsModel(//Api Response Data Model Class
    @SerializedName("success") @Expose val success: Boolean,
    @SerializedName("message") @Expose val message: String,
    @SerializedName("description") @Expose val description: String,
    @SerializedName("store_telephone") @Expose val storeTelephone: String,
    @SerializedName("store_address") @Expose val storeAddress: String,
    @SerializedName("store_email") @Expose val storeEmail: String,
    @SerializedName("store_mobile") @Expose val storeMobile: String,
    @SerializedName("store_fax") @Expose val storeFax: String,
    @SerializedName("store_lat") @Expose val storeLat: String,
    @SerializedName("store_long") @Expose val storeLong: String,
    @SerializedName("facebook_url") @Expose val facebookUrl: String,
    @SerializedName("instagram_url") @Expose val instagramUrl: String,
    @SerializedName("whatsapp") @Expose val whatsapp: String,
    @SerializedName("messenger") @Expose val messenger: String,
    @SerializedName("time_taken") @Expose val timeTaken: String
)
