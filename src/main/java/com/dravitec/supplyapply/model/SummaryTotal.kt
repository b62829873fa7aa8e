/*
 * Carries a title and text pair read from JSON, made Parcelable by @Parcelize so it can travel in
 * a Bundle or Intent.
 */
package com.dravitec.supplyapply.model

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class SummaryTotal (
    @SerializedName("title")
    @Expose
    val title: String,

    @SerializedName("text")
    @Expose
    val text: String
): Parcelable
