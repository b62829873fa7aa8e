/*
 * Fills search-result rows from a product list: each row shows name, stock status, model, price
 * and a thumbnail, and has quantity steppers, a by-case/by-piece toggle, a card tap that opens the
 * product screen and an add-to-cart button. submitSearch replaces the whole list, and the row
 * builder reads from it by position. The add-to-cart button takes the quantity text shown in the
 * row and hands it to addToCart. addToCart sends a form POST to the cart endpoint through the
 * app-wide Volley queue and shows the server's message as a toast.
 */
package com.dravitec.supplyapply.search

import android.graphics.Paint
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dravitec.supplyapply.Home
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.model.SProduct
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.GlideApp
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import kotlinx.android.synthetic.main.search_result_item.view.*
import org.json.JSONException
import org.json.JSONObject

class SearchResultAdaptor: RecyclerView.Adapter<SearchResultAdaptor.Viewholder>() {
    /**
     * Every position reads from this list. submitSearch replaces it by reference, so later changes
     * to the caller's list are seen here too.
     */
    private var data = mutableListOf<SProduct>()
    companion object {
        private const val TYPE_CATPRODUCT = 0
    }


    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val v: View =
            LayoutInflater.from(parent.context).inflate(R.layout.search_result_item, parent, false)
        return Viewholder(v)
    }







    /**
     * Swaps in the caller's list without copying it and without calling any notify method, so the
     * RecyclerView redraws only when it is notified elsewhere.
     */
    fun submitSearch(products: MutableList<SProduct>) {
        data = products
    }
    fun getItem(position: Int): SProduct{
        return data[position]
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        val item = data[position]
        // Both counters are locals captured by this bind's listeners, so they restart at 1 and "by
        // case" on every rebind; the quantity shown in sr_qtyupdate restarts with itemcounter.
        var itemcounter = 1
        holder.itemView.sr_qtyupdate.setText(itemcounter.toString())

        var byview = true

        holder.itemView.sr_product_title.text = item.name

        holder.itemView.sr_instock.text = item.stockStatus

        holder.itemView.sr_p_model.text = item.modelNo

        // The regular price is drawn in bold coloured HTML, padded with non-breaking spaces.
        holder.itemView.sr_pricepiece.text = RootUtil.fromHtml(
            "&nbsp;&nbsp;<font color='#F2A7BB'><big><b>" + item.price + "</b></big></font>&nbsp;"
        )
        // The special price text and the strike-through are reset first, because a recycled row
        // may still show the previous item's special price.
        holder.itemView.sr_pricecase.text = ""
        holder.itemView.sr_pricepiece.setPaintFlags(holder.itemView.sr_pricepiece.getPaintFlags() and Paint.STRIKE_THRU_TEXT_FLAG.inv())

        // A special counts only when it is non-empty and is not "false" in any letter case. For
        // example, "FALSE" keeps the plain price, while "12.50" shows that value beside a
        // struck-through regular price.
        if (!TextUtils.isEmpty(item.special) && !item.special.equals("false",true)) {

            holder.itemView.sr_pricecase.text = RootUtil.fromHtml(
                "&nbsp;&nbsp;<font color='#748a9d'><big><b>" + item.special + "</b></big></font>&nbsp;"
            )


            holder.itemView.sr_pricepiece.setPaintFlags(holder.itemView.sr_pricepiece.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)

        }

        // Glide shows the placeholder while loading and the launcher icon on failure.
        // thumbnail(0.1f) first shows a tenth-size image until the full one arrives.
        GlideApp.with(holder.itemView.context)
            .load(item.thumb)
            .placeholder(R.drawable.ic_sp_placeholder)
            .error(R.drawable.ic_launcher_sp_foreground)
            .thumbnail(0.1f)
            .apply(RequestOptions.fitCenterTransform())
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(holder.itemView.sr_product_image)




        // Products with options hide the srclickview and srqtyview groups. The card tap still
        // opens the product screen.
        if (item.optionsAvailable){
            holder.itemView.srclickview.visibility = View.GONE
            holder.itemView.srqtyview.visibility = View.GONE
        }else{
            holder.itemView.srclickview.visibility = View.VISIBLE
            holder.itemView.srqtyview.visibility = View.VISIBLE
        }


        holder.itemView.sr_increase.setOnClickListener {
                ++itemcounter
                holder.itemView.sr_qtyupdate.setText(itemcounter.toString())

        }
        holder.itemView.sr_decrease.setOnClickListener {
                // Keeps the quantity at 1 or above: a tap at 1 leaves it at 1 and only rewrites
                // the text.
                if (itemcounter > 1 && itemcounter != 0) {
                    --itemcounter
                }
                holder.itemView.sr_qtyupdate.setText(itemcounter.toString())

        }


        // Clears Config.mColorBar, then passes the product id and name to the product screen under
        // the "finalcatid" and "finalcatname" keys.
        holder.itemView.srcardview.setOnClickListener {
            Config.mColorBar = ""

            val bundle = bundleOf(
                "finalcatid" to item.productId,
                "finalcatname" to item.name
            )

            it.findNavController().navigate(R.id.action_nav_result_to_nav_product,bundle)
        }



        // The first tap switches to the by-piece label and icon, and the next switches back to
        // by-case. The toggle only changes this button; addToCart is not given its state.
        holder.itemView.sr_bycasepc.setOnClickListener { view->
            if (byview){
                view.sr_bycasepc.setText("")
                view.sr_bycasepc.setText(holder.itemView.context.getString(R.string.by_piece))
                byview = false
                view.sr_bycasepc.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.ic_by_piece,
                    0,
                    0
                );
            }else{
                view.sr_bycasepc.setText("")
                view.sr_bycasepc.setText(holder.itemView.context.getString(R.string.by_case))
                byview = true
                view.sr_bycasepc.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.ic_by_case,
                    0,
                    0
                );
            }



        }


        // Guests get the popup. Otherwise the quantity text shown in the row is sent with empty
        // option ids. Any exception, such as the context not being a Home, is only printed.
        holder.itemView.sr_addtocart.setOnClickListener {
            try {

                if (SupplyApplyPref.GETUSERID() == null){
                    (it.context as Home).GuestPopUp()
                }else{

                    addToCart(holder.itemView,item.productId, holder.itemView.sr_qtyupdate.text.toString(),"","")

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }



    /**
     * Stops any animation still running on the row once it leaves the window.
     */
    override fun onViewDetachedFromWindow(holder: Viewholder) {
        super.onViewDetachedFromWindow(holder)
        holder.itemView.clearAnimation()
    }






    class Viewholder(itemView: View) : RecyclerView.ViewHolder(itemView)

    
    
    
    /**
     * Checks the user id again, so a direct call from a guest also gets the popup and sends no
     * request.
     */
    fun addToCart(view: View,productId: String, quantity: String, optionId: String, optionValueId: String){
        var custId: String? = null;
        if (SupplyApplyPref.GETUSERID() != null) {
            custId = SupplyApplyPref.GETUSERID()

        }else{
            (view.context as Home).GuestPopUp()
            return
        }


        /**
         * Expects a JSON reply with string fields "success" and "message". A reply that is not
         * JSON shows the parse error as a toast.
         */
        val addcartrequest = object : StringRequest(
            Request.Method.POST, Config.END_POINTS + "cart/add",
            Response.Listener { response ->
                try {
                    Log.d("caregory", "search adapter: $response")
                    val json = JSONObject(response)

                    // success is compared as the exact string "true". Any other value shows the
                    // server's message without refreshing the cart counter.
                    if (json.getString("success") == "true") {
                        RootUtil.ABHIToast(json.getString("message"))
                        // The counter refresh has its own try, so a failed cast to Home happens
                        // after the toast and is only printed.
                        try {
                            (view.context as Home).CartCounter()

                        }catch (e: Exception){
                            e.printStackTrace()
                        }
                    }else{
                        RootUtil.ABHIToast(json.getString("message"))
                    }
                } catch (e: JSONException) {
                    RootUtil.ABHIToast(e.localizedMessage)
                    e.printStackTrace()
                }

            }, Response.ErrorListener {
                RootUtil.ABHIToast(it.toString())
            })

            {
                // Volley builds the body from this map. custId is non-null here, because the
                // function returned earlier when no user id was stored. The option id goes inside
                // brackets in the key name, with the option value id as the value.
                override fun getParams(): Map<String, String> {
                    return mapOf(
                        "customer_id" to custId!!,
                        "product_id" to productId,
                        "quantity" to quantity,
                        "option["+optionId+"]" to optionValueId
                    )
                }

                // Sends the stored cookie value as a "cookie_id" header.
                override fun getHeaders(): Map<String, String?> {
                    return mapOf("cookie_id" to SupplyApplyPref.GETJSONCOOKIEE())

                }
            }

        /**
         * Each attempt waits 9000 ms, using Volley's default retry count and backoff multiplier.
         */
        addcartrequest.retryPolicy = DefaultRetryPolicy(
            9000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        /**
         * The request goes on the application singleton's queue, and Volley delivers the listeners
         * on the main thread, where the toasts and Home calls run.
         */
        SupplyApply.getInstance().addToRequestQueue(addcartrequest)

    }
}
