/*
 * Shows a list of products as cards and sends wishlist and cart requests for them. submitList
 * swaps in the list. onBindViewHolder fills one card from its Product: name, model, stock, price
 * and any special price, plus the image through Glide. It also attaches click listeners that keep
 * their quantity and display mode in locals of that bind. Wishlist and cart clicks go through
 * wishListAdd and addToCart. Each first copies the saved user id into the shared Config.custid,
 * then queues a Volley POST whose getParams reads that field back. Guests get Home's popup
 * instead.
 */
package com.dravitec.supplyapply.adaptor

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dravitec.supplyapply.Home
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.model.Product
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.GlideApp
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import kotlinx.android.synthetic.main.cat_product_item.view.*
import org.json.JSONException
import org.json.JSONObject

class CatProductAdaptor :
    RecyclerView.Adapter<CatProductAdaptor.CatProductModelViewholder>() {
    /**
     * Last position that setAnimation ran for; it starts at -1 so the first animated row, position
     * 0, counts as scrolling forward.
     */
    private var lastPosition = -1
    /**
     * Rows in display order; getItemCount, getItem and onBindViewHolder all index this list, so
     * positions are only valid for the list last passed to submitList.
     */
    private var data: List<Product> = ArrayList()
    override fun getItemCount(): Int {
        return data.size
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CatProductModelViewholder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.cat_product_item, parent, false)

        return CatProductModelViewholder(view)
    }


    /**
     * Replaces the reference only; the passed list is kept as is, not copied.
     */
    fun submitList(products: List<Product>) {
        data = products

    }

    fun getItem(position: Int) = data[position]


    override fun onBindViewHolder(
        holder: CatProductModelViewholder,
        pos: Int
    ) {
        val item = data[pos]
        // Quantity and display mode are locals captured by this bind's listeners. They live only
        // as long as the bind: rebinding a recycled holder resets them to 1 and by-case, and
        // cart_qtyupdate shows the quantity again from 1.
        var itemcounter = 1
        var byview = true
        holder.itemView.cart_qtyupdate.text = (itemcounter.toString())
        holder.itemView.cart_product_title.text = (item.name)
        holder.itemView.cart_p_model.text = (item.modelNo)
        holder.itemView.cart_casepc.text = (item.stockStatus)
        holder.itemView.cart_price.text = (item.price)
        // Both price views are reset on every bind so a recycled card never keeps the previous
        // product's special price or strike-through; `and inv()` clears only the strike-through
        // bit and leaves other paint flags alone.
        holder.itemView.cart_priceuint.text = ""
        holder.itemView.cart_price.setPaintFlags(holder.itemView.cart_price.getPaintFlags() and Paint.STRIKE_THRU_TEXT_FLAG.inv())


        // A special counts only when non-empty and not the text "false" in any case: "FALSE"
        // leaves the plain price, while "12.00" goes into cart_priceuint and strikes through the
        // normal price.
        if (!TextUtils.isEmpty(item.special) && !item.special.equals("false", true)) {
            holder.itemView.cart_priceuint.text = (item.special)
            holder.itemView.cart_price.setPaintFlags(holder.itemView.cart_price.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
        }

        // Loads origImage with a 10% size thumbnail first, the placeholder while loading and the
        // launcher foreground drawable if loading fails.
        GlideApp.with(holder.itemView.context)
            .asBitmap()
            .load(item.origImage)
            .placeholder(R.drawable.ic_sp_placeholder)
            .error(R.drawable.ic_launcher_sp_foreground)
            .thumbnail(0.1f)
            .apply(RequestOptions.fitCenterTransform())
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(holder.itemView.checkout_product_image)

        // Products with options can't be added from the list: the add button and quantity card are
        // hidden and cart_detail leads to the product page instead. cart_updateqty is hidden in
        // both branches.
        if (item.optionsAvailable) {
            holder.itemView.cart_updateqty.visibility = View.GONE
            holder.itemView.catthirdcardview.visibility = View.GONE
            holder.itemView.cart_remove.visibility = View.GONE
            holder.itemView.cart_detail.visibility = View.VISIBLE
        } else {
            holder.itemView.cart_remove.visibility = View.VISIBLE
            holder.itemView.cart_detail.visibility = View.GONE
            holder.itemView.cart_updateqty.visibility = View.GONE
            holder.itemView.catthirdcardview.visibility = View.VISIBLE
        }


        // The icon follows item.wishlist at bind time; wishListAdd later changes only the view's
        // background, not the Product, so a rebind shows the model's value again.
        if (item.wishlist) {
            holder.itemView.cat_wishlist.setBackgroundResource(R.drawable.ic_added_wishlist)
        } else {
            holder.itemView.cat_wishlist.setBackgroundResource(R.drawable.ic_wishlist)
        }




        holder.itemView.cart_increase.setOnClickListener {
            itemcounter++
            holder.itemView.cart_qtyupdate.text = (itemcounter.toString())
        }
        holder.itemView.cart_decrease.setOnClickListener {
            // Keeps the quantity at 1 or more: from 3 a tap gives 2, from 1 it stays 1.
            if (itemcounter > 1 && itemcounter != 0) {
                itemcounter--
            }


            holder.itemView.cart_qtyupdate.text = (itemcounter.toString())

        }
        // Both this and the card click pass productId and name under "finalcatid" and
        // "finalcatname"; the navigate call needs the current destination to own
        // action_nav_catproduct_to_nav_product.
        holder.itemView.cart_detail.setOnClickListener {
            val bundle = bundleOf(
                Pair("finalcatid", item.productId),
                Pair("finalcatname", item.name)
            )
            it.findNavController().navigate(R.id.action_nav_catproduct_to_nav_product, bundle)
        }

        holder.itemView.catfirstcardview.setOnClickListener {
            val bundle = bundleOf(
                Pair("finalcatid", item.productId),
                Pair("finalcatname", item.name)
            )
            it.findNavController().navigate(R.id.action_nav_catproduct_to_nav_product, bundle)
        }

        holder.itemView.cart_updateqty.setOnClickListener {

            // Toggle between by-piece and by-case display
            if (byview) {
                holder.itemView.cart_updateqty.setText("")
                holder.itemView.cart_updateqty.setText(holder.itemView.context.getString(R.string.by_piece))
                byview = false
                holder.itemView.cart_updateqty.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.ic_by_piece,
                    0,
                    0
                )
            } else {
                holder.itemView.cart_updateqty.setText("")
                holder.itemView.cart_updateqty.setText(holder.itemView.context.getString(R.string.by_case))
                byview = true
                holder.itemView.cart_updateqty.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.ic_by_case,
                    0,
                    0
                )
            }
        }

        // Exceptions from the request setup are only printed; the icon changes only once the
        // server answers.
        holder.itemView.cat_wishlist.setOnClickListener {
            try {
                wishListAdd(
                    item.productId,
                    holder.itemView.cat_wishlist
                )

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        holder.itemView.cart_remove.setOnClickListener {


            // to add product in cart
            try {
                // With no saved user id, the guest popup is shown; the cast needs the view's
                // context to be Home, and a failed cast lands in the catch below as a toast.
                if (SupplyApplyPref.GETUSERID() == null) {
                    (it.context as Home).GuestPopUp()
                } else {

                    // A stock status of exactly "0" blocks the add; any other text, including an
                    // empty one, goes on to the request.
                    if (item.stockStatus.equals("0",true)) {
                        RootUtil.ABHIToast("Product is out of stock! please try other products.")
                    } else {
                        // The quantity is read back from the text view that the +/- listeners keep
                        // in step with itemcounter. The empty option id and value make addToCart
                        // send the pair "option[]" = "".
                        addToCart(
                            context = holder.itemView.context,
                            productId = item.productId,
                            quantity = holder.itemView.cart_qtyupdate.text.toString(),
                            optionId = "",
                            optionValueId = ""
                        )
                    }
                }
            } catch (e: Exception) {
                RootUtil.ABHIToast(
                    "can't add product in cart! please try later.." +
                            e.localizedMessage
                )
                e.printStackTrace()
            }
        }

    }

    /**
     * The animation is picked by comparing with the previous call, then lastPosition moves on:
     * after position 5, position 6 slides up and position 4 slides down.
     */
    private fun setAnimation(viewToAnimate: View, position: Int) {
        // Slide up when scrolling forward, down when scrolling back
        val animation = AnimationUtils.loadAnimation(
            viewToAnimate.context,
            if (position > lastPosition)
                R.anim.up_from_bottom else R.anim.down_from_top
        )
        viewToAnimate.startAnimation(animation)
        lastPosition = position
    }


    /**
     * Toggles the wishlist state of proid on the server and updates view's icon from the reply.
     * For a guest it shows Home's popup instead, which needs view's context to be a Home.
     */
    fun wishListAdd(proid: String, view: View) {

        if (SupplyApplyPref.GETUSERID() != null) {
            // Config.custid is shared state; getParams reads it with !! when Volley builds the
            // request body, not here.
            Config.custid = SupplyApplyPref.GETUSERID()
            val url = Config.END_POINTS + "wishlist/add"

            val stringreq: StringRequest = object : StringRequest(
                Method.POST, url,
                Response.Listener { response ->
                    Log.d("subcat", "wishlist response : $proid $response")
                    // A reply that is not JSON, or that has no "success" or "message" key, is
                    // shown as a toast, as the cart handler does.
                    try {
                        val jsonObject = JSONObject(response)
                        // The server's "success" value is compared as the text "true"; any other
                        // value shows the plain icon, and in both cases the server's "message" is
                        // toasted.
                        if (jsonObject.getString("success") == "true") {
                            view.setBackgroundResource(R.drawable.ic_added_wishlist)
                            RootUtil.ABHIToast(jsonObject.getString("message"))
                        } else {
                            view.setBackgroundResource(R.drawable.ic_wishlist)
                            RootUtil.ABHIToast(jsonObject.getString("message"))
                        }
                    } catch (e: JSONException) {
                        RootUtil.ABHIToast(e.localizedMessage)
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    RootUtil.ABHIToast(
                        error.toString()
                    )
                }) {
                // Form body of the POST: product and customer ids.
                override fun getParams(): Map<String, String> {
                    return mapOf(
                        "product_id" to proid,
                        "customer_id" to Config.custid!!
                    )
                }

                // The saved cookie from SupplyApplyPref is sent in a "cookie_id" header.
                override fun getHeaders(): Map<String, String> {
                    return mapOf(
                        "cookie_id" to SupplyApplyPref.GETJSONCOOKIEE()
                    )
                }
            }

            // Timeout 9000 ms with one retry; Volley grows the timeout by timeout × multiplier, so
            // the retry waits 9000 + 9000 × 1.0 = 18000 ms.
            stringreq.retryPolicy =
                DefaultRetryPolicy(
                    9000,
                    1,
                    1.0f
                )
            SupplyApply.instance.addToRequestQueue(stringreq)
        } else {
            (view.context as Home).GuestPopUp()
        }
    }

    /**
     * Posts one cart line for the logged-in user and on success asks Home to refresh its cart
     * count. The option pair is sent as "option[optionId]" = optionValueId, so callers with no
     * option give "option[]" = "". Guests get the popup instead, which needs context to be a Home.
     */
    fun addToCart(
        context: Context,
        productId: String,
        quantity: String,
        optionId: String,
        optionValueId: String
    ) {

        if (SupplyApplyPref.GETUSERID() != null) {
            Config.custid = SupplyApplyPref.GETUSERID()

            val url = Config.END_POINTS + "cart/add"

            val stringreq: StringRequest = object : StringRequest(
                Method.POST, url,
                Response.Listener { response ->

                    try {
                        Log.d("caregory", "cat adapter: $response")

                        val jsonObject = JSONObject(response)
                        // Both outcomes toast the server's "message"; only "true" refreshes the
                        // badge, and a failed Home cast or CartCounter call is printed without a
                        // toast.
                        if (jsonObject.getString("success") == "true") {

                            RootUtil.ABHIToast(
                                jsonObject.getString("message")
                            )
                            try {
                                (context as Home).CartCounter()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            RootUtil.ABHIToast(
                                jsonObject.getString("message")
                            )
                        }

                    } catch (e: JSONException) {

                        // A reply that is not JSON, or lacks "success" or "message", ends here and
                        // is toasted.
                        RootUtil.ABHIToast(
                            e.localizedMessage
                        )
                        e.printStackTrace()
                    }

                },
                Response.ErrorListener { error: VolleyError ->

                    RootUtil.ABHIToast(
                        error.toString()
                    )
                }) {
                // Read when Volley sends the request, so Config.custid holds whatever user id was
                // last written before then.
                override fun getParams(): Map<String, String> {
                    return mapOf(
                        "customer_id" to Config.custid!!,
                        "product_id" to productId,
                        "quantity" to quantity,
                        "option[$optionId]" to optionValueId

                    )
                }

                override fun getHeaders(): Map<String, String> {
                    return mapOf(

                        "cookie_id" to SupplyApplyPref.GETJSONCOOKIEE()
                    )
                }
            }

            // Same timeouts as the wishlist request: 9000 ms, then one retry at 18000 ms.
            stringreq.retryPolicy =
                DefaultRetryPolicy(9000, 1, 1.0f)
            SupplyApply.instance.addToRequestQueue(stringreq)
        } else {
            (context as Home).GuestPopUp()
        }
    }

    companion object {
        private const val TYPE_CATPRODUCT = 0
        private const val TYPE_WISHLIST = 1
        private const val TYPE_DOD = 2
    }

    /**
     * Keeps only the root view; each bind reaches the child views through the synthetic properties
     * on itemView.
     */
    class CatProductModelViewholder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

}
