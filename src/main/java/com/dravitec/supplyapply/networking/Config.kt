/*
 * Holds process-wide networking constants, input-validation regexes and mutable selection state in
 * one companion object. The endpoint prefix is built once from the base URL stored in
 * SupplyApplyPref when the companion is first touched, so a base URL saved afterwards is not
 * picked up. The remaining vars hold filter choices (categories, price bounds, colors, brand,
 * sort) and checkout codes. They stay null or at their defaults until a setter runs, and they are
 * shared without synchronization.
 */
package com.dravitec.supplyapply.networking

import com.dravitec.supplyapply.stuff.SupplyApplyPref

class Config {
    companion object {
        /**
         * Evaluated once during companion initialization; later changes to the preference do not
         * update this value or END_POINTS.
         */
        private val BASE_URL: String = SupplyApplyPref.GETCENTRALIZE_BASEURL()

        /**
         * Base URL plus the same suffix as BASE_URL_DYNAMIC, so a base of X yields
         * X/index.php?route=openapi/.
         */
        @JvmField val END_POINTS: String = "$BASE_URL/index.php?route=openapi/"
        const val BASE_URL_CAT = ""
        const val TAG_SUCCESS = "success"
        const val TAG_RESPONSE = "message"
        const val JSON_CATEGORY = "category"
        const val JSON_Header = ""
        const val JSON_PRODUCTS = "products"
        const val JSON_HEADER = ""

        const val namePattern = "^[a-zA-Z ]+\$"
        /**
         * Six to fourteen letters or digits with at least one of each: abc123 matches, abcdef
         * fails.
         */
        const val passwordPattern = "^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,14}$\$"
        const val BASE_URL_DYNAMIC = "/index.php?route=openapi/"
        /**
         * Unanchored; the domain must be lowercase and \\.+ accepts repeated dots, so a@b..c fits.
         */
        const val emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+"
        /**
         * Eight or more non-space characters including a digit, a lower and an upper letter and
         * one listed symbol, e.g. Abcdef1!.
         */
        const val passwordPatternkotlin =
            "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%!\\-_?&])(?=\\S+$).{8,}"

        const val Privacy_TNC = "https://www.store.example/who-we-are"

        fun getBASE_URL(): String {
            return BASE_URL
        }

        fun getEND_POINTS(): String {
            return END_POINTS
        }


        @JvmField var mColorBar: String? = null
        fun getMColorBar(): String? {
            return mColorBar
        }

        fun setMColorBar(mColorBar: String?) {
            // Qualified name needed because the parameter shadows the field.
            Config.mColorBar = mColorBar
        }

        private var OutletIDMM: String? = null
        fun getOutletIDMM(): String? {
            return OutletIDMM
        }

        fun setOutletIDMM(outletIDMM: String?) {
            OutletIDMM = outletIDMM
        }

        @JvmField var custid: String? = null
        fun getCustid(): String? {
            return custid
        }

        fun setCustid(custid: String?) {
            Companion.custid = custid
        }

        /**
         * Stays -1 until setSortId is called.
         */
        @JvmField var sortId: Int = -1
        fun getSortId(): Int {
            return sortId
        }

        fun setSortId(sortId: Int) {
            Config.sortId = sortId
        }

        @JvmField var selcategory: ArrayList<String>? = null
        fun getSelcategory(): ArrayList<String>? {
            return selcategory
        }

        fun setSelcategory(selcategory: ArrayList<String>?) {
            Companion.selcategory = selcategory
        }

        @JvmField var selMinPrice: Int? = null
        fun getSelMinPrice(): Int? {
            return selMinPrice
        }

        fun setSelMinPrice(selminprice: Int?) {
            Companion.selMinPrice = selminprice
        }

        @JvmField var selMaxprice: Int? = null
        fun getSelMaxprice(): Int? {
            return selMaxprice
        }

        fun setSelMaxprice(selMaxprice: Int?) {
            Companion.selMaxprice = selMaxprice
        }

        @JvmField var selColor: ArrayList<String>? = null
        fun getSelColor(): ArrayList<String>? {
            return selColor
        }

        fun setSelColor(selcolor: ArrayList<String>?) {
            Companion.selColor = selcolor
        }

        @JvmField var selBrand: String = ""
        fun getSelBrand(): String {
            return selBrand
        }

        fun setSelBrand(selBrand: String) {
            Companion.selBrand = selBrand
        }

        @JvmField var delicode: String? = null

        fun getDelicode(): String? {
            return delicode
        }

        fun setDelicode(delicode: String?) {
            Companion.delicode = delicode
        }

        @JvmField var shipcode: String? = null
        fun getShipcode(): String? {
            return shipcode
        }

        fun setShipcode(shipcode: String?) {
            Companion.shipcode = shipcode
        }

        @JvmField var paycode: String? = null
        fun getPaycode(): String? {
            return paycode
        }

        fun setPaycode(paycode: String?) {
            Companion.paycode = paycode
        }
    }
}
