/*
 * Fills a RecyclerView of deal-of-the-day product cards from a list of DODProduct and wires up
 * each card's controls. onBindViewHolder sets the title, stock, prices and image. It keeps a local
 * quantity and a case/piece toggle that the click listeners capture, and starts a per-row
 * CountDownTimer stored on the view holder so a later bind or onViewRecycled can cancel it.
 * Tapping the card opens the product screen with the product id and name; tapping the cart icon
 * sends the shown quantity through addToCart, which posts a Volley form request and toasts the
 * server's message. Guests, marked by a null stored user id, get the Home activity's guest popup
 * instead.
 */
package com.dravitec.supplyapply.ui.deals

import android.graphics.Paint
import android.os.CountDownTimer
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
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.card.MaterialCardView
import com.dravitec.supplyapply.Home
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.model.DODProduct
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.GlideApp
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class DODProductAdaptor : RecyclerView.Adapter<DODProductAdaptor.DODProductViewholder>() {
    /**
     * Starts empty, so getItemCount returns 0 until submitList is called.
     */
    private var data: List<DODProduct> = ArrayList()

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DODProductViewholder {
        var view = LayoutInflater.from(parent.context)
            .inflate(R.layout.dod_products_item, parent, false)

        return DODProductViewholder(view)
    }

    companion object {
        private const val TYPE_DOD = 2
    }

    /**
     * Only swaps the list reference and calls no notify method, so rows change on screen only
     * after the adapter is told of the change; the given list is kept as is, not copied.
     */
    fun submitList(products: List<DODProduct>) {
        data = products
    }

    /**
     * Indexes straight into the list, so a position outside 0 until itemCount throws.
     */
    fun getItem(position: Int) = data[position]

    override fun onBindViewHolder(holder: DODProductViewholder, position: Int) {
        val item = getItem(position)
        // This is per-bind state captured by the click listeners below. Every rebind resets the
        // quantity to 1, with its text, and the case/piece toggle to its starting state.
        var itemcounter = 1
        holder.itemView.findViewById<TextView>(R.id.dod_qtyupdate).text = itemcounter.toString()
        var byview = true;

        holder.itemView.findViewById<AppCompatTextView>(R.id.dod_product_title).text = item.name
        holder.itemView.findViewById<AppCompatTextView>(R.id.dod_instock).text = item.stockStatus

        // The strike-through flag is cleared first because a reused view may still carry it from
        // an earlier item; it is set again below only when a special price exists.
        holder.itemView.findViewById<AppCompatTextView>(R.id.dod_wasprice).text = item.price
        holder.itemView.findViewById<AppCompatTextView>(R.id.dod_price).text = ""
        holder.itemView.findViewById<AppCompatTextView>(R.id.dod_wasprice).paintFlags =
            holder.itemView.findViewById<AppCompatTextView>(R.id.dod_wasprice).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        // A special that is null, empty or "false" in any letter case counts as no special.
        // Otherwise the special is shown bold in the price view and the regular price is struck
        // through, e.g. price "$10.00" with special "$8.00".
        if (!item.special.isNullOrEmpty() && !item.special.equals("false", true)) {
            holder.itemView.findViewById<AppCompatTextView>(R.id.dod_price).text =
                RootUtil.fromHtml(
                    "&nbsp;&nbsp;" + "<font color='#748a9d'><big><b>" + item.special + "</b></big></font>" + "&nbsp;"
                )



            holder.itemView.findViewById<AppCompatTextView>(R.id.dod_wasprice).paintFlags =
                holder.itemView.findViewById<AppCompatTextView>(R.id.dod_wasprice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG


        }
        // Glide shows the placeholder while loading and the logo drawable if loading fails,
        // scaling the image to fit inside the view.
        GlideApp.with(holder.itemView.context)

            .load(item.thumb)

            .placeholder(R.drawable.ic_sp_placeholder)

            .error(R.drawable.ic_logo)

            .apply(RequestOptions.fitCenterTransform())

            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

            .into(holder.itemView.findViewById<AppCompatImageView>(R.id.dod_product_image))


        if (item.optionsAvailable) {
            holder.itemView.findViewById<MaterialCardView>(R.id.dodclickview).visibility =
                View.GONE
            holder.itemView.findViewById<MaterialCardView>(R.id.dodqtyview).visibility = View.GONE
        } else {
            holder.itemView.findViewById<MaterialCardView>(R.id.dodclickview).visibility =
                View.GONE
            holder.itemView.findViewById<MaterialCardView>(R.id.dodqtyview).visibility = View.GONE
        }


        // Each tap raises the count by one, with no upper bound here, and writes it to the
        // quantity text, which is where the cart tap reads it.
        holder.itemView.findViewById<TextView>(R.id.dod_increase)

            .setOnClickListener {
                itemcounter += 1
                holder.itemView.findViewById<TextView>(R.id.dod_qtyupdate).text =
                    itemcounter.toString()
            }


        holder.itemView.findViewById<TextView>(R.id.dod_decrease)

            .setOnClickListener {
                // The count never drops below 1; at 1 a tap leaves it at 1 and rewrites the same
                // text.
                if (itemcounter > 1) {
                    if (itemcounter != 0) {
                        itemcounter -= 1
                    }
                }

                holder.itemView.findViewById<TextView>(R.id.dod_qtyupdate).text =
                    itemcounter.toString()
            }


        holder.itemView.findViewById<MaterialCardView>(R.id.dod_product_cardview)

            .setOnClickListener {
                // A shared value in Config is emptied before moving to the product screen, which
                // gets the product id under "finalcatid" and the name under "finalcatname".
                Config.mColorBar = ""

                val bundle = bundleOf(
                    "finalcatid" to item.productId,

                    "finalcatname" to item.name
                )

                it.findNavController().navigate(R.id.action_nav_deals_to_nav_product, bundle)
            }


        holder.itemView.findViewById<AppCompatTextView>(R.id.dod_bycasepc)

            .setOnClickListener {
                // True means the label is in its starting, by-case state; each tap swaps text and
                // top icon to by piece or back and flips the flag.
                if (byview) {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.dod_bycasepc).text = ""
                    holder.itemView.findViewById<AppCompatTextView>(R.id.dod_bycasepc).text =
                        holder.itemView.context.getString(R.string.by_piece)
                    byview = false
                    holder.itemView.findViewById<AppCompatTextView>(R.id.dod_bycasepc)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            0, R.drawable.ic_by_piece,
                            0, 0
                        )

                } else {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.dod_bycasepc).text = ""
                    holder.itemView.findViewById<AppCompatTextView>(R.id.dod_bycasepc).text =
                        holder.itemView.context.getString(R.string.by_case)
                    byview = true
                    holder.itemView.findViewById<AppCompatTextView>(R.id.dod_bycasepc)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            0, R.drawable.ic_by_case,
                            0, 0
                        )
                }
            }

        holder.itemView.findViewById<AppCompatImageView>(R.id.dod_addtocart)

            .setOnClickListener {
                try {
                    // A null stored user id marks a guest. Any exception thrown in here, for
                    // example from a context that is not Home or a null productId, is printed and
                    // the tap has no other effect.
                    if (SupplyApplyPref.GETUSERID() == null) {


                        (it.context as Home).GuestPopUp()
                    } else {

                        // The quantity comes from the shown text, so it matches itemcounter. The
                        // option id and value are empty, so the request carries the key "option[]"
                        // with an empty value.
                        addToCart(
                            holder.itemView,
                            item.productId!!,
                            holder.itemView.findViewById<TextView>(R.id.dod_qtyupdate).text.toString(),
                            "",
                            ""
                        )
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        // A null or malformed countDown makes parse throw. The exception is swallowed, so no timer
        // starts and the offer text is left unchanged. The row's timer of its last item stops first.
        holder.timer?.cancel()
        try {
            val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            // The countdown string is parsed as a UTC time of day, so its epoch millis equal the remaining duration
            val date = sdf.parse(item.countDown)

            // Example: "01:02:05" parses to 3,725,000 ms, giving a timer of just over an hour that
            // ticks once a second.
            val counttime = date.time;
            holder.timer = object : CountDownTimer(counttime, 1000) {
                override fun onTick(ms: Long) {


                    // The remaining ms are split into hours, minutes within the hour and seconds
                    // within the minute. For 3,725,000 ms that is 1, 62-60 = 2 and 3725-3720 = 5,
                    // shown as 01:02:05 after the offers text. Hours are not capped, so 25 hours
                    // shows as 25.
                    val hms = String.format(
                        holder.itemView.context.getString(R.string.offers_status) + " in %02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(ms),
                        TimeUnit.MILLISECONDS.toMinutes(ms) - TimeUnit.HOURS.toMinutes(
                            TimeUnit.MILLISECONDS.toHours(
                                ms
                            )
                        ),
                        TimeUnit.MILLISECONDS.toSeconds(ms) - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(
                                ms
                            )
                        )
                    )
                    holder.itemView.findViewById<AppCompatTextView>(R.id.dod_offerends).text =
                        "" + hms
                }

                // At zero only the offers text remains, without a time.
                override fun onFinish() {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.dod_offerends).text =
                        "" + holder.itemView.context.getString(R.string.offers_status)
                }
            }.start()
        } catch (e: Exception) {
            e.localizedMessage
        }


    }




    // A row let go, for example when the screen's view is destroyed, stops its timer.
    override fun onViewRecycled(holder: DODProductViewholder) {
        holder.timer?.cancel()
    }

    /**
     * The holder keeps the row's running timer so it can be cancelled when the row is bound again
     * or recycled.
     */
    class DODProductViewholder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var timer: CountDownTimer? = null
    }

    /**
     * Posts the item to the cart endpoint as form fields. The listeners run when Volley delivers
     * the result, after this method has returned.
     */
    fun addToCart(
        view: View,
        productId: String,
        quantity: String,
        optionId: String,
        optionValueId: String
    ) {
        var userid: String? = null

        // The id is read again here, so a guest gets the popup even if a caller skipped its own
        // check.
        if (SupplyApplyPref.GETUSERID() != null) {


            userid = SupplyApplyPref.GETUSERID()

            val addCartRequest = object : StringRequest(

                Method.POST, Config.END_POINTS + "cart/add",

                Response.Listener { response ->

                    try {

                        Log.d("caregory", "deal add cart: $quantity $response")
                        val obj = JSONObject(response)

                        // Both outcomes toast the server's message. Only success also asks Home to
                        // refresh its cart count, and a failure there is printed without stopping
                        // the toast. A missing key or a non-JSON body throws JSONException, and
                        // that message is toasted instead.
                        if (obj.getString("success") == "true") {
                            try {
                                (view.context as Home).CartCounter()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            RootUtil.ABHIToast(obj.getString("message"))
                        } else {
                            RootUtil.ABHIToast(obj.getString("message"))
                        }

                    } catch (e: JSONException) {
                        RootUtil.ABHIToast(e.localizedMessage)
                        e.printStackTrace()
                    }

                },

                Response.ErrorListener { error ->

                    RootUtil.ABHIToast(error.toString())

                }

            ) {


                // Volley form-encodes this map as the POST body.
                override fun getParams(): Map<String, String> {
                    return mapOf(

                        "customer_id" to userid!!,
                        "product_id" to productId,
                        "quantity" to quantity,
                        "option[$optionId]" to optionValueId
                    )
                }

                override fun getHeaders(): Map<String, String> {
                    val map = mutableMapOf<String, String>()
                    // The stored cookie value is sent under a custom header named cookie_id.
                    map["cookie_id"] = SupplyApplyPref.GETJSONCOOKIEE()
                    return map
                }
            }
            // The timeout is 9000 ms with one retry and multiplier 1.0. After a failed attempt
            // Volley adds timeout times multiplier, so the retry waits up to 18000 ms.
            addCartRequest.retryPolicy = DefaultRetryPolicy(9000, 1, 1.0f)

            // The request goes on the application-wide queue held by SupplyApply.
            SupplyApply.getInstance().addToRequestQueue(addCartRequest)
        } else {
            (view.context as Home).GuestPopUp()
        }
    }

}
