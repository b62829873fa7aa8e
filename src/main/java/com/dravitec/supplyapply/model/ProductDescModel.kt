/*
 * ProductDescModel holds one product's detail record, with each property bound by Gson to a JSON
 * key, and lets Android carry that record between components as a Parcelable. writeToParcel
 * flattens the fields in a fixed order, and the Parcel constructor reads them back in that same
 * order. Each list travels as a count followed by its elements, and each boolean travels as an
 * int. Elements are rebuilt through each nested type's CREATOR, which is read by reflection for
 * BestSeller, SimilarProduct and Specification.
 */
package com.dravitec.supplyapply.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

// The CREATOR that @Parcelize generates is not visible to Kotlin code: fetch it as Android does.
@Suppress("UNCHECKED_CAST")
private fun <T> creator(type: Class<T>) = type.getField("CREATOR").get(null) as Parcelable.Creator<T>

/**
 * All text values are non-null Strings, so every readString() in the Parcel constructor is forced
 * with !!. A null string in the parcel therefore throws a NullPointerException instead of building
 * a partial object.
 */
data class ProductDescModel(

    @Expose @SerializedName("product_id") val productId: String,
    @Expose @SerializedName("name") val name: String,
    @Expose @SerializedName("quantity") val quantity: String,
    @Expose @SerializedName("minimum") val minimum: String,
    @Expose @SerializedName("model") val model: String,
    @Expose @SerializedName("points") val points: String,
    @Expose @SerializedName("date_added") val dateAdded: String,
    @Expose @SerializedName("date_modified") val dateModified: String,
    @Expose @SerializedName("reviews") val reviews: String,
    @Expose @SerializedName("rating") val rating: Int,
    @Expose @SerializedName("description") val description: String,
    @Expose @SerializedName("stock") val stock: String,
    @Expose @SerializedName("images") val images: List<ImageList>,
    @Expose @SerializedName("price") val price: String,
    @Expose @SerializedName("special") val special: String,
    @Expose @SerializedName("tax") val tax: String,
    @Expose @SerializedName("discounts") val discounts: List<Discount>,
    @Expose @SerializedName("options") val options: List<Options>,
    @Expose @SerializedName("options_available") val optionsAvailable: Boolean,
    @Expose @SerializedName("configurable") val configurable: Boolean,
    @Expose @SerializedName("on_wish_list") val onWishList: Boolean,
    @Expose @SerializedName("recent_viewed") val recentViewed: List<RecentViewed>,
    @Expose @SerializedName("best_seller") val bestSeller: List<BestSeller>,
    @Expose @SerializedName("similar_products") val similarProducts: List<SimilarProduct>,
    @Expose @SerializedName("specifications") val specifications: List<Specification>

) : Parcelable {
    // Lists are stored as a size followed by each element, without per-element null markers
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readString()!!,
        source.readString()!!,
        source.readInt().let { size -> ArrayList<ImageList>(size).apply { repeat(size) { add(ImageList.CREATOR.createFromParcel(source)) } } },
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readInt().let { size -> ArrayList<Discount>(size).apply { repeat(size) { add(Discount.CREATOR.createFromParcel(source)) } } },
        source.readInt().let { size -> ArrayList<Options>(size).apply { repeat(size) { add(Options.CREATOR.createFromParcel(source)) } } },
        source.readInt() != 0,
        source.readInt() != 0,
        source.readInt() != 0,
        source.readInt().let { size -> ArrayList<RecentViewed>(size).apply { repeat(size) { add(RecentViewed.CREATOR.createFromParcel(source)) } } },
        source.readInt().let { size -> ArrayList<BestSeller>(size).apply { repeat(size) { add(creator(BestSeller::class.java).createFromParcel(source)) } } },
        source.readInt().let { size -> ArrayList<SimilarProduct>(size).apply { repeat(size) { add(creator(SimilarProduct::class.java).createFromParcel(source)) } } },
        source.readInt().let { size -> ArrayList<Specification>(size).apply { repeat(size) { add(creator(Specification::class.java).createFromParcel(source)) } } }
    )

    // Returns 0 because the flattened data carries no file descriptors.
    override fun describeContents() = 0

    // The writes here must match the Parcel constructor's reads one for one, in type and in order.
    // If one write is added, dropped or moved without the same change to the constructor, every
    // later field is read from the wrong position. Nested elements are always written with flags 0
    // rather than the incoming flags.
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(productId)
        writeString(name)
        writeString(quantity)
        writeString(minimum)
        writeString(model)
        writeString(points)
        writeString(dateAdded)
        writeString(dateModified)
        writeString(reviews)
        writeInt(rating)
        writeString(description)
        writeString(stock)
        // For example, two images write the int 2 followed by two ImageList records. The
        // constructor reads 2 and then calls ImageList.CREATOR twice. An empty list writes only 0.
        writeInt(images.size)
        images.forEach { it.writeToParcel(this, 0) }
        writeString(price)
        writeString(special)
        writeString(tax)
        writeInt(discounts.size)
        discounts.forEach { it.writeToParcel(this, 0) }
        writeInt(options.size)
        options.forEach { it.writeToParcel(this, 0) }
        // True is written as 1 and false as 0. On reading, any nonzero int counts as true.
        writeInt((if (optionsAvailable) 1 else 0))
        writeInt((if (configurable) 1 else 0))
        writeInt((if (onWishList) 1 else 0))
        writeInt(recentViewed.size)
        recentViewed.forEach { it.writeToParcel(this, 0) }
        writeInt(bestSeller.size)
        // These elements are read back through the reflective creator helper instead of a direct
        // CREATOR reference.
        bestSeller.forEach { it.writeToParcel(this, 0) }
        writeInt(similarProducts.size)
        similarProducts.forEach { it.writeToParcel(this, 0) }
        writeInt(specifications.size)
        specifications.forEach { it.writeToParcel(this, 0) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductDescModel> = object : Parcelable.Creator<ProductDescModel> {
            // Delegates to the secondary constructor, which consumes the parcel from its current
            // position.
            override fun createFromParcel(source: Parcel): ProductDescModel = ProductDescModel(source)
            // The returned array holds only nulls, and Android fills its slots afterwards.
            override fun newArray(size: Int): Array<ProductDescModel?> = arrayOfNulls(size)
        }
    }
}
