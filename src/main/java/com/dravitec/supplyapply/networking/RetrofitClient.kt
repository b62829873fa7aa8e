/*
 * Builds one Retrofit service for multipart POSTs to the store's openapi routes, parsing replies
 * with Gson and delivering callbacks on the main thread. Callers take the shared instance from
 * getInstance() and enqueue the Call objects its Api methods return, reading a LicenseModel or
 * SecretModel from the reply.
 */
package com.dravitec.supplyapply.networking

import androidx.core.content.ContextCompat
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.model.LicenseModel
import com.dravitec.supplyapply.model.SecretModel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/** Retrofit calls of the store's openapi that send files or form parts. */
class RetrofitClient private constructor() {

    interface Api {
        @Multipart
        @POST("index.php?route=openapi/customer/uploadlicense")
        fun uploadLicense(
            @Part("customer_id") customerId: RequestBody,
            @Part("fcm_token") fcmToken: RequestBody,
            @Part("extension") extension: RequestBody,
            @Part file: MultipartBody.Part
        ): Call<LicenseModel>

        @Multipart
        @POST("index.php?route=openapi/checkout/createstripeintent")
        fun createStripeIntent(
            @Part("customer_id") userId: RequestBody,
            @Part("total") total: RequestBody,
            @Part("payment_method_id") paymentMethodId: RequestBody
        ): Call<SecretModel>
    }

    /**
     * Retrofit needs a base URL ending in a slash for the relative index.php routes to resolve
     * under it; the main-thread executor lets callbacks touch views directly.
     */
    val api: Api = Retrofit.Builder()
        .baseUrl(Config.getBASE_URL() + "/")
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor(ContextCompat.getMainExecutor(SupplyApply.getAppContext()))
        .build()
        .create(Api::class.java)

    companion object {
        private var instance: RetrofitClient? = null

        // Synchronized, so two first calls at once still build only one client.
        @Synchronized
        fun getInstance(): RetrofitClient = instance ?: RetrofitClient().also { instance = it }
    }
}
