/*
 * Shows the cart's products as RecyclerView rows and lets the user change a row's quantity or
 * remove it, asking the server to confirm each change. setCartList supplies the list that
 * onBindViewHolder reads by position. A quantity edit stays in a counter for that bind and in the
 * row's quantity text until the user presses the update icon and confirms; updateCart then posts
 * to cart/edit. The remove icon posts to cart/remove through removeCart. Both calls copy the user
 * id into the shared Config.custid, refresh the Home activity's cart counter on success and
 * navigate along action_nav_cart_self.
 */
package com.dravitec.supplyapply.ui.cart

import android.content.DialogInterface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dravitec.supplyapply.Home
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.model.ProductList
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.GlideApp
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import org.json.JSONException
import org.json.JSONObject

class CheckOutAdapter : RecyclerView.Adapter<CheckOutAdapter.ViewHolder>() {

    /**
     * Starts empty, so getItemCount is 0 until setCartList runs. setCartList stores the caller's
     * list itself, not a copy, so removeCart's removeAt also shrinks the caller's list.
     */
    private var checkoutList: MutableList<ProductList> = arrayListOf()

    class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.cart_checkout_item,
            parent,
            false
        )
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product = checkoutList[position]

        // A local counter that this bind's click listeners share. Each rebind resets it to the
        // product's quantity, e.g. "3" gives 3. toInt throws if the quantity text is not a whole
        // number.
        var qtyCounter = product.quantity.toInt()

        holder.item.findViewById<AppCompatTextView>(R.id.checkout_product_title).text = product.name
        holder.item.findViewById<AppCompatTextView>(R.id.checkout_p_model).text = product.model
        holder.item.findViewById<TextView>(R.id.checkout_qtyupdate).text = product.quantity
        holder.item.findViewById<AppCompatTextView>(R.id.checkout_price).text = product.price           // product price
        holder.item.findViewById<AppCompatTextView>(R.id.checkout_total_price).text = product.total

        // Each option overwrites the same view, so only the last option's value is shown; with no
        // options the view is blank.
        holder.item.findViewById<AppCompatTextView>(R.id.checkout_casepc).text = ""
        for (option in product.option) {
            holder.item.findViewById<AppCompatTextView>(R.id.checkout_casepc).text = option.value
                ?: ""
        }

        // Shows the placeholder while loading and on error, and first shows a thumbnail at a tenth
        // of full size.
        GlideApp.with(holder.itemView.context)
            .load(product.thumb)
            .placeholder(R.drawable.ic_sp_placeholder)
            .error(R.drawable.ic_sp_placeholder)
            .thumbnail(0.1f)
            .centerCrop()
            .apply(RequestOptions.fitCenterTransform())
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(holder.item.findViewById(R.id.checkout_product_image))

        holder.item.findViewById<TextView>(R.id.checkout_decrease).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // The counter never drops below 1: 2 becomes 1, and at 1 a press leaves it at 1
                // but rewrites the text.
                if (qtyCounter > 1 && qtyCounter != 0) {
                    qtyCounter -= 1
                }
                holder.item.findViewById<TextView>(R.id.checkout_qtyupdate).text = "$qtyCounter"

            }
        })

        holder.item.findViewById<TextView>(R.id.checkout_increase).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // No upper limit is set here; the server's reply decides whether the new quantity
                // is accepted.
                qtyCounter += 1
                holder.item.findViewById<TextView>(R.id.checkout_qtyupdate).text = "$qtyCounter"

            }
        })

        holder.item.findViewById<AppCompatImageView>(R.id.checkout_updateqty).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // Checks the shown text, not the counter; both listeners above keep the two in
                // step.
                if (holder.item.findViewById<TextView>(R.id.checkout_qtyupdate).text.isNullOrEmpty()) {
                    RootUtil.ABHIToast("Something went wrong.. quantity can't be empty or null..")
                } else if (qtyCounter == product.quantity.toInt()) {
                    RootUtil.ABHIToast("No Quantity changes detected! Please update quantity..")
                } else {
                    try {
                        // The dialog has only a positive button; dismissing it leaves the icon
                        // enabled and sends nothing. Confirming disables the update icon so the
                        // request cannot be sent twice; updateCart enables it again on a server or
                        // network failure, because the view passed in is that same icon.
                        MaterialAlertDialogBuilder(holder.item.context)
                            .setMessage("To update quantity of this product please confirm?")
                            .setPositiveButton("Yes",
                                DialogInterface.OnClickListener { _, _ ->
                                    holder.item.findViewById<AppCompatImageView>(R.id.checkout_updateqty).isEnabled =  false
                                    // The quantity is sent as the shown text, which holds the same
                                    // value as qtyCounter.
                                    updateCart(
                                        view!!,
                                        product.cartId,
                                        holder.item.findViewById<TextView>(R.id.checkout_qtyupdate).text.toString()
                                    )
                                }).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })

        holder.item.findViewById<AppCompatImageView>(R.id.checkout_remove).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A blank cart id cannot be named in the remove request, so only a toast is shown.
                if (product.cartId.isNotEmpty() && product.cartId.length > 0) {
                    try {
                        MaterialAlertDialogBuilder(holder.item.context)
                            .setMessage("To remove this product from cart please confirm?")
                            .setPositiveButton("Yes",
                                DialogInterface.OnClickListener { _, _ ->
                                    holder.item.findViewById<AppCompatImageView>(R.id.checkout_remove).isEnabled = false
                                    // adapterPosition is -1 if the row has left the adapter before
                                    // the user confirms; removeCart then skips the local removal.
                                    removeCart(v, product.cartId, holder.adapterPosition)
                                })
                            .show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    RootUtil.ABHIToast("can't remove product from cart, try after some time..")
                }
            }
        })

        holder.item.findViewById<AppCompatImageView>(R.id.checkout_product_image).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // Clears the shared Config.mColorBar before opening the product screen with the
                // product id and name. The title listener below does exactly the same.
                Config.mColorBar = ""
                val bundle = bundleOf("finalcatid" to product.productId, "finalcatname" to product.name)
                view!!.findNavController().navigate(R.id.nav_cart_to_nav_products, bundle)
            }
        })

        holder.item.findViewById<AppCompatTextView>(R.id.checkout_product_title).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                Config.mColorBar = ""
                val bundle = bundleOf("finalcatid" to product.productId, "finalcatname" to product.name)
                view!!.findNavController().navigate(R.id.nav_cart_to_nav_products, bundle)
            }
        })

    }

    /**
     * Does not notify the adapter, so the caller must set the list before the first layout or
     * notify on its own.
     */
    fun setCartList(products: MutableList<ProductList>) {
        this.checkoutList = products
    }

    override fun getItemCount() = checkoutList.size

    /**
     * Posts the new quantity for one cart line. The reply is handled on Volley's response
     * listeners, and the UI is refreshed only on a success reply.
     */
    internal fun updateCart(view : View, cartid: String, quantity: String) {
            if (SupplyApplyPref.GETUSERID() != null) {
            // Stored in the shared Config rather than locally; getParams reads Config.custid when
            // Volley builds the request body.
            Config.custid = SupplyApplyPref.GETUSERID()
            val stringRequest = object : StringRequest(Request.Method.POST, Config.END_POINTS + "cart/edit", Response.Listener<String> { response ->

                try {
                    Log.d("checkout", "checkout cart qty : ${cartid} ${quantity} ${response}")

                    val jsonObject = JSONObject(response)

                    // getString turns a JSON boolean true into "true", so a boolean or a string
                    // value both count as success. A missing key throws JSONException, which is
                    // caught below.
                    if (jsonObject.getString("success") == "true") {
                        RootUtil.ABHIToast(jsonObject.getString("message"))
                        (view.context as Home).CartCounter()
                        view.findNavController().navigate(R.id.action_nav_cart_self)
                    } else {
                        // On a "success" other than "true", the update icon is enabled again so
                        // the user can retry.
                        view.isEnabled = true
                        RootUtil.ABHIToast(jsonObject.getString("message"))
                    }

                } catch (je: JSONException) {
                    // Bad JSON only shows a toast. The icon stays disabled until the screen
                    // reloads.
                    RootUtil.ABHIToast(je.localizedMessage)
                    je.printStackTrace()
                }
            }, object : Response.ErrorListener {
                override fun onErrorResponse(volleyError: VolleyError) { //displaying the error in toast if occurrs
                    // A timeout or HTTP error enables the icon again and shows Volley's error
                    // text.
                    view.isEnabled = true
                    RootUtil.ABHIToast(volleyError.toString())
                }
            }) {
                @Throws(AuthFailureError::class)
                override fun getParams(): Map<String, String> {

                    val parameters = HashMap<String, String>()
                    parameters.put("customer_id", Config.custid!!)
                    // The quantity is keyed by cart id in form-field style. For example, cart id
                    // 57 and quantity 4 are sent as quantity[57]=4.
                    parameters.put("quantity[$cartid]", quantity)

                    return parameters
                }
            }
            //adding the string request to request queue
            stringRequest.retryPolicy = DefaultRetryPolicy(
                9000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
            // The request goes onto the app-wide queue. Each try times out after 9000 ms, with
            // Volley's default retry count and backoff.
            SupplyApply.instance.addToRequestQueue(stringRequest)
        } else {
            // Without a stored user id, no request is made and the control stays disabled.
            RootUtil.ABHIToast("Something wrong---- customer id not found")
        }
    }

    /**
     * Posts a removal for one cart line. On success it also drops the row at pos from the list,
     * unless pos is -1.
     */
    internal fun removeCart(view: View, cartid: String, pos : Int) {
        if (SupplyApplyPref.GETUSERID() != null) {
        Config.custid = SupplyApplyPref.GETUSERID()
        val stringRequest = object : StringRequest(Request.Method.POST, Config.END_POINTS + "cart/remove", Response.Listener<String> { response ->

            try {
                Log.d("checkout", "checkout remove cart: $cartid  $response")

                val jsonObject = JSONObject(response)

                if (jsonObject.getString("success") == "true") {
                    RootUtil.ABHIToast(jsonObject.getString("message"))
                    // Wrapped so that a failing counter refresh, such as a context that is not
                    // Home, does not stop the row removal below.
                    try {
                        (view.context as Home).CartCounter()
                    } catch (e: Exception){
                        e.printStackTrace()
                    }
                    // The row is removed and the adapter notified before navigating, so the list
                    // and the adapter agree while the screen reloads.
                    if (pos != -1) {
                        checkoutList.removeAt(pos)
                        notifyItemRemoved(pos)
                    }
                    // Runs even when pos was -1, so the screen reloads from the server's cart
                    // either way.
                    view.findNavController().navigate(R.id.action_nav_cart_self)

                } else {
                    // On a failure reply the remove icon is enabled again for another try.
                    view.isEnabled = true
                    RootUtil.ABHIToast(jsonObject.getString("message"))
                }

            } catch (je: JSONException) {
                // Bad JSON only shows a toast. The remove icon stays disabled.
                RootUtil.ABHIToast(je.localizedMessage)
                je.printStackTrace()
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(volleyError: VolleyError) { //displaying the error in toast if occurrs
                // A network failure enables the remove icon again and shows the error.
                view.isEnabled = true
                RootUtil.ABHIToast(volleyError.toString())
            }
        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {

                val parameters = HashMap<String, String>()
                parameters.put("customer_id", Config.custid!!)
                // Unlike the edit call, removal names the cart line through the "key" field.
                parameters.put("key", cartid)

                return parameters
            }
        }
        //adding the string request to request queue
        stringRequest.retryPolicy = DefaultRetryPolicy(
            9000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Uses the same 9000 ms timeout and default retry policy as updateCart.
        SupplyApply.instance.addToRequestQueue(stringRequest)
        } else {
            // Without a stored user id, nothing is removed locally or on the server.
            RootUtil.ABHIToast("Something wrong---- customer id not found")
        }
    }

}
