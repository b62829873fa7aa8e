/*
 * Turns the server's product-detail reply into a filled product screen. ProductResponseListener is
 * a Volley string listener bound to one ProductFragment and its root view. onResponse reads the
 * reply envelope with org.json, maps its data object to a ProductDescModel with Gson and stores it
 * in fragment.product, then writes prices, images, option lists, discounts, similar products and
 * text sections into views found under root. Each option list gets a click handler that passes the
 * chosen value id to OptionValueSelector and then to fragment.getData as a JSON body. The outcome
 * message goes to fragment.viewModel._text, and txt_pderror is hidden on success and shown on
 * failure.
 */
package com.dravitec.supplyapply.ui.product

import android.graphics.Paint
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.ProductDescModel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.image_stuff.Customviewpager
import com.dravitec.supplyapply.stuff.image_stuff.ImagePageAdaptor
import com.dravitec.supplyapply.stuff.image_stuff.ZoomOutPageTransformer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

//<editor-fold desc="Data">
//<editor-fold desc="Method">
class ProductResponseListener(
    val fragment: ProductFragment, val root: View
) : Response.Listener<String> {
    /**
     * The progress indicator is hidden before anything else, so it goes away on every path,
     * including replies that fail to parse. A reply counts as successful only when "success" reads
     * as the string "true". If "success" or "message" is missing, getString throws a
     * JSONException, which is caught below. Only JsonParseException and JSONException are caught
     * here, so any other exception raised while the views are filled is not handled by this
     * method.
     */
    override fun onResponse(response: String?) {
        fragment.showProgress(false, root)
        Log.d(
            "FinalProduct",
            "Response is: " + Config.END_POINTS + "product/productdev " + fragment.finalcatid + " " + response
        )
        try {
            // Builds the envelope from the raw reply text. Text that is not a JSON object fails
            // here with a JSONException and goes to the second catch block.
            val jsonObject = JSONObject(response)
            if (jsonObject.getString("success") == "true") {
                // The views are filled only when a non-null "data" key exists. A successful reply
                // without it still reaches the message update after this block, so it hides the
                // error view but leaves the product views as they were.
                if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                    // getString returns the JSON text of the data object, which Gson then parses
                    // again into the model.
                    val data = jsonObject.getString("data")
                    val gsonBuilder = GsonBuilder()
                    gsonBuilder.serializeNulls()
                    val gson = gsonBuilder.create()
                    // Gson's fromJson returns null for empty input and throws a JsonParseException
                    // subtype for malformed JSON. The null check below and the first catch block
                    // cover these two cases.
                    fragment.product = gson.fromJson(
                        data.toString(), ProductDescModel::class.java
                    )
                    if (fragment.product != null) {
                        // The stored model is read through !! from here on, because the fragment
                        // property is nullable even after the null check.
                        root.findViewById<TextView>(R.id.pdesc_title).text = fragment.product!!.name
                        root.findViewById<TextView>(R.id.pdesc_model).text =
                            String.format("%s: %s", "Product Code", fragment.product!!.model)
                        // A special price is shown only when it is non-empty and is not the
                        // literal "false", compared ignoring case. For example, a special of
                        // "12.00" puts "12.00" in pdesc_pricepc and strikes through the regular
                        // price. A special of "False" leaves both views untouched.
                        if (!TextUtils.isEmpty(fragment.product!!.special) && !fragment.product!!.special.equals(
                                "false", ignoreCase = true
                            )
                        ) {
                            root.findViewById<TextView>(R.id.pdesc_pricepc).text = fragment.product!!.special
                            // The strike-through flag is ORed into the existing paint flags so
                            // that other flags on the view stay set.
                            root.findViewById<AppCompatTextView>(R.id.pdesc_pricecase).paintFlags =
                                root.findViewById<AppCompatTextView>(R.id.pdesc_pricecase).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        }
                        // The regular price is always written to pdesc_pricecase, whether or not
                        // the special branch above struck it through.
                        root.findViewById<AppCompatTextView>(R.id.pdesc_pricecase).text = fragment.product!!.price
                        root.findViewById<TextView>(R.id.pdesc_stock).text = fragment.product!!.stock
                        if (fragment.product!!.onWishList) {
                            root.findViewById<AppCompatImageView>(R.id.pdesc_wishlist).setBackgroundResource(R.drawable.ic_added_wishlist)
                        } else {
                            root.findViewById<AppCompatImageView>(R.id.pdesc_wishlist).setBackgroundResource(R.drawable.ic_wishlist)
                        }
                        //code to show image
                        val thumb_img: ArrayList<String> = ArrayList()
                        val popup_img: ArrayList<String> = ArrayList()
                        if (!fragment.product!!.images.isNullOrEmpty()) {
                            for (imageList in fragment.product!!.images) {
                                thumb_img.add(imageList.thumb)
                                popup_img.add(imageList.popup)
                            }
                            // The pager is set up only when the model has at least one image. It
                            // shows the thumbnails, and its click listener gets the list of popup
                            // images in the same order.
                            val customviewpager = root.findViewById<View>(R.id.pdesc_images) as Customviewpager
                            val adapter =
                                ImagePageAdaptor(fragment.context, thumb_img)
                            customviewpager.setPageTransformer(
                                true, ZoomOutPageTransformer()
                            )
                            customviewpager.adapter = adapter
                            customviewpager.setOnItemClickListener(ProductImageClickListener(this, popup_img))
                        }

                        // When the product has no options, the by-case/by-piece view and the whole
                        // options container are hidden (see the else branch). When options are
                        // flagged available but the list is empty, neither view is touched.
                        if (fragment.product!!.optionsAvailable) {
                            if (fragment.product!!.options.isNotEmpty()) {
                                // Each option is checked against every branch below in turn, so
                                // one option can fill more than one section.
                                for (optionModel in fragment.product!!.options) {
                                    // For the by-piece or by-case option, every value overwrites
                                    // the same price view, so the last value in the list wins. For
                                    // example, values (5.00, "pc") and then (4.50, "pack") leave
                                    // "CDN 4.50 /pack". This also replaces any special price
                                    // written above.
                                    for (i in optionModel.productOptionValue.indices) {
                                        if (optionModel.name == fragment.getString(R.string.by_piece)) {
                                            // RootUtil.fromHtml renders markup that shows the
                                            // price bold, enlarged and in a fixed colour, followed
                                            // by a slash and the value name.
                                            root.findViewById<TextView>(R.id.pdesc_pricepc).text =
                                                RootUtil.fromHtml("CDN&nbsp;<font color='#F2A7BB'><big><b>" + optionModel.productOptionValue[i].price + "</b></big></font>&nbsp;/" + optionModel.productOptionValue[i].name)
                                        } else if (optionModel.name == fragment.getString(R.string.by_case)) {
                                            root.findViewById<AppCompatTextView>(R.id.pdesc_pricecase).text =
                                                RootUtil.fromHtml("CDN&nbsp;<font color='#F2A7BB'><big><b>" + optionModel.productOptionValue[i].price + "</b></big></font>&nbsp;/" + optionModel.productOptionValue[i].name)
                                        }
                                    }
                                    // This visibility is set again for every option, so the last
                                    // option in the list decides it. For example, options [by
                                    // piece, Color] end with pdesc_BycasePc gone.
                                    if (optionModel.name == fragment.getString(R.string.by_piece) || optionModel.name == fragment.getString(
                                            R.string.by_case
                                        )
                                    ) {
                                        root.findViewById<AppCompatTextView>(R.id.pdesc_BycasePc).visibility = View.VISIBLE
                                    } else {
                                        root.findViewById<AppCompatTextView>(R.id.pdesc_BycasePc).visibility = View.GONE
                                    }
                                    // Inside the with blocks below, this is the RecyclerView, so
                                    // the listener itself is reached as
                                    // this@ProductResponseListener.
                                    if (optionModel.name.equals("Material", ignoreCase = true)) {
                                        root.findViewById<TextView>(R.id.pdesc_material_title).visibility = View.VISIBLE
                                        root.findViewById<TextView>(R.id.pdesc_material_title).text = optionModel.name
                                        with(root.findViewById<RecyclerView>(R.id.pdesc_material_recycler)) {
                                            // This branch takes its context from the recycler,
                                            // while the other option lists use
                                            // fragment.attachedContext.
                                            layoutManager = LinearLayoutManager(
                                                root.findViewById<RecyclerView>(R.id.pdesc_material_recycler).context, LinearLayoutManager.HORIZONTAL, false
                                            )
                                            itemAnimator = DefaultItemAnimator()
                                            // fragment.optionTypeAdaptor is shared by the
                                            // Material, Size, Checkbox and Product content lists.
                                            // Each branch replaces it, so afterwards the field
                                            // refers to the adapter built last, while each
                                            // recycler keeps the adapter it was given.
                                            fragment.optionTypeAdaptor = OptionTypeAdaptor()
                                            adapter = fragment.optionTypeAdaptor
                                            fragment.optionTypeAdaptor!!.SetOptionsType(optionModel.productOptionValue)
                                            // Choosing a value records it for the cart and hands
                                            // the fragment a body of the form
                                            // {"productOptions":[{"product_option_value_id":id}]}.
                                            // Only the value just picked is sent.
                                            fragment.optionTypeAdaptor!!.onItemClick = { optionsType_id -> OptionValueSelector(this@ProductResponseListener, optionModel)(optionsType_id)
                                                val jsonObject = JSONObject()
                                                val jsonArray = JSONArray()
                                                val option = JSONObject()
                                                option.put("product_option_value_id", optionsType_id)
                                                jsonArray.put(option)
                                                jsonObject.put("productOptions", jsonArray)
                                                fragment.getData(jsonObject.toString())
                                            }
                                        }
                                    }
                                    // An option goes to the colour list either by its name or when
                                    // isColor equals the string "1". So an option named "Shade"
                                    // with isColor "1" is listed here, and one named "Material"
                                    // with isColor "1" fills both the material list and the colour
                                    // list.
                                    if (optionModel.name.equals(
                                            "Color",
                                            ignoreCase = true
                                        ) || optionModel.isColor == "1") {
                                        root.findViewById<TextView>(R.id.pdesc_color_title).visibility = View.VISIBLE
                                        root.findViewById<TextView>(R.id.pdesc_color_title).text = optionModel.name
                                        with(root.findViewById<RecyclerView>(R.id.pdesc_color_recycler)) {
                                            layoutManager = LinearLayoutManager(
                                                fragment.attachedContext, LinearLayoutManager.HORIZONTAL, false
                                            )
                                            itemAnimator = DefaultItemAnimator()
                                            fragment.optionsColorAdaptor = OptionsColorAdaptor()
                                            adapter = fragment.optionsColorAdaptor
                                            // The colour adapter gets the values together with the
                                            // fixed label "Color", rather than the option's own
                                            // name that is shown in the title.
                                            fragment.optionsColorAdaptor!!.submitOptions(
                                                optionModel.productOptionValue, "Color"
                                            )

                                            // Like the other option lists, this runs
                                            // OptionValueSelector for the tapped id before
                                            // building the request body for fragment.getData.
                                            fragment.optionsColorAdaptor!!.onItemClick = { optionsColor_id -> OptionValueSelector(this@ProductResponseListener, optionModel)(optionsColor_id)
                                                val jsonObject = JSONObject()
                                                val jsonArray = JSONArray()
                                                val option1 =
                                                    JSONObject()
                                                option1.put(
                                                    "product_option_value_id",
                                                    optionsColor_id
                                                )
                                                jsonArray.put(option1)
                                                jsonObject.put(
                                                    "productOptions",
                                                    jsonArray
                                                )
                                                fragment.getData(
                                                    jsonObject.toString()
                                                )
                                            }
                                        }
                                    }
                                    // Size values reuse OptionTypeAdaptor in their own recycler,
                                    // with the same selection flow as Material.
                                    if (optionModel.name.equals("Size", ignoreCase = true)) {
                                        root.findViewById<TextView>(R.id.pdesc_size_title).visibility = View.VISIBLE
                                        root.findViewById<TextView>(R.id.pdesc_size_title).text = optionModel.name
                                        with(root.findViewById<RecyclerView>(R.id.pdesc_size_recycler)) {
                                            layoutManager = LinearLayoutManager(
                                                fragment.attachedContext, LinearLayoutManager.HORIZONTAL, false
                                            )
                                            itemAnimator = DefaultItemAnimator()
                                            fragment.optionTypeAdaptor = OptionTypeAdaptor()
                                            adapter = fragment.optionTypeAdaptor
                                            fragment.optionTypeAdaptor!!.SetOptionsType(optionModel.productOptionValue)
                                            fragment.optionTypeAdaptor!!.onItemClick = { size_id -> OptionValueSelector(this@ProductResponseListener, optionModel)(size_id)
                                                val jsonObject = JSONObject()
                                                val jsonArray = JSONArray()
                                                val option =
                                                    JSONObject()
                                                option.put("product_option_value_id", size_id)
                                                jsonArray.put(option)
                                                jsonObject.put("productOptions", jsonArray)
                                                fragment.getData(
                                                    jsonObject.toString()
                                                )
                                            }
                                        }
                                    }
                                    // Checkbox options fill the checkbox title and recycler, which
                                    // have a fixed size.
                                    if (optionModel.name.equals("Checkbox", ignoreCase = true)) {
                                        root.findViewById<TextView>(R.id.pdesc_checkbox_title).visibility = View.VISIBLE
                                        root.findViewById<TextView>(R.id.pdesc_checkbox_title).text = optionModel.name
                                        with(root.findViewById<RecyclerView>(R.id.pdesc_checkbox_recycler)) {
                                            layoutManager = LinearLayoutManager(
                                                fragment.attachedContext,
                                                LinearLayoutManager.HORIZONTAL,
                                                false
                                            )
                                            itemAnimator = DefaultItemAnimator()
                                            setHasFixedSize(true)
                                            fragment.optionTypeAdaptor = OptionTypeAdaptor()
                                            adapter = fragment.optionTypeAdaptor
                                            fragment.optionTypeAdaptor!!.SetOptionsType(optionModel.productOptionValue)
                                            fragment.optionTypeAdaptor!!.onItemClick = { checkbox_id -> OptionValueSelector(this@ProductResponseListener, optionModel)(checkbox_id)
                                                val jsonObject = JSONObject()
                                                val jsonArray = JSONArray()
                                                val option =
                                                    JSONObject()
                                                option.put(
                                                    "product_option_value_id",
                                                    checkbox_id
                                                )
                                                jsonArray.put(option)
                                                jsonObject.put("productOptions", jsonArray)
                                                fragment.getData(
                                                    jsonObject.toString()
                                                )
                                            }
                                        }
                                    }

                                    // "Product content" writes to the same checkbox title and
                                    // recycler. If both a Checkbox and a Product content option
                                    // are present, whichever comes later in the list replaces the
                                    // title and adapter.
                                    if (optionModel.name.equals("Product content", ignoreCase = true)) {
                                        root.findViewById<TextView>(R.id.pdesc_checkbox_title).visibility = View.VISIBLE
                                        root.findViewById<TextView>(R.id.pdesc_checkbox_title).text = optionModel.name
                                        with(root.findViewById<RecyclerView>(R.id.pdesc_checkbox_recycler)) {
                                            layoutManager = LinearLayoutManager(
                                                fragment.attachedContext,
                                                LinearLayoutManager.HORIZONTAL,
                                                false
                                            )
                                            itemAnimator = DefaultItemAnimator()
                                            setHasFixedSize(true)
                                            fragment.optionTypeAdaptor = OptionTypeAdaptor()
                                            adapter = fragment.optionTypeAdaptor
                                            fragment.optionTypeAdaptor!!.SetOptionsType(optionModel.productOptionValue)
                                            fragment.optionTypeAdaptor!!.onItemClick = { content_id -> OptionValueSelector(this@ProductResponseListener, optionModel)(content_id)
                                                val jsonObject = JSONObject()
                                                val jsonArray = JSONArray()
                                                val option =
                                                    JSONObject()
                                                option.put(
                                                    "product_option_value_id",
                                                    content_id
                                                )
                                                jsonArray.put(option)
                                                jsonObject.put("productOptions", jsonArray)
                                                fragment.getData(jsonObject.toString())
                                            }
                                        }
                                    }



                                }
                            }
                        } else {
                            // Hiding pdesc_alloptions removes the option sections as a group. The
                            // view ids inside it are not changed individually.
                            root.findViewById<AppCompatTextView>(R.id.pdesc_BycasePc).visibility = View.GONE
                            root.findViewById<LinearLayout>(R.id.pdesc_alloptions).visibility = View.GONE
                        }

                        // Discounts become one text block with one entry per tier. Each entry is
                        // followed by "\n" and then by appendln's line separator, which leaves a
                        // blank line between tiers. For example, quantity "10" and price "4.00"
                        // add "10 or more 4.00" and two line breaks.
                        if (fragment.product!!.discounts.isNotEmpty()) {
                            val stringBuilder = StringBuilder()
                            for (discountModel in fragment.product!!.discounts) {
                                stringBuilder.append(discountModel.quantity + " or more " + discountModel.price)
                                stringBuilder.append("\n")
                                stringBuilder.appendln()
                            }
                            root.findViewById<TextView>(R.id.pdesc_discount).visibility = View.VISIBLE
                            root.findViewById<TextView>(R.id.pdesc_discount).setText(stringBuilder.toString())
                        } else {
                            root.findViewById<TextView>(R.id.pdesc_discount).visibility = View.GONE
                        }
                        // Similar products are listed vertically. A new SimilarAdapter replaces
                        // fragment.viewAdapter, so the fragment always holds the adapter of the
                        // latest response.
                        if (fragment.product!!.similarProducts.isNotEmpty()) {
                            root.findViewById<TextView>(R.id.similiar_inst).visibility = View.VISIBLE
                            root.findViewById<RecyclerView>(R.id.similiar_recycler).visibility = View.VISIBLE
                            with(root.findViewById<RecyclerView>(R.id.similiar_recycler)) {
                                layoutManager = LinearLayoutManager(
                                    fragment.attachedContext, LinearLayoutManager.VERTICAL, false
                                )
                                itemAnimator = DefaultItemAnimator()
                                setHasFixedSize(true)
                                fragment.viewAdapter = SimilarAdapter()
                                adapter = fragment.viewAdapter
                                fragment.viewAdapter.similarList(fragment.product!!.similarProducts)
                                    // The snap helper aligns items to the start edge once
                                    // scrolling stops.
                                    val snapHelper =
                                        GravitySnapHelper(Gravity.START)
                                    snapHelper.attachToRecyclerView(root.findViewById<RecyclerView>(R.id.similiar_recycler))
                                    // A full refresh is requested after similarList, so the new
                                    // list is drawn even if similarList itself does not notify the
                                    // adapter.
                                    fragment.viewAdapter.notifyDataSetChanged()
                            }
                        } else {
                            root.findViewById<TextView>(R.id.similiar_inst).visibility = View.GONE
                            root.findViewById<RecyclerView>(R.id.similiar_recycler).visibility = View.GONE
                        }
                        // The description is rendered as HTML. Only its title's visibility is
                        // toggled, so with an empty description pdesc_uselist keeps whatever text
                        // it had before.
                        if (fragment.product!!.description.isNotEmpty()) {
                            root.findViewById<TextView>(R.id.pdesc_detailTitle).visibility = View.VISIBLE
                            root.findViewById<TextView>(R.id.pdesc_uselist).setText(
                                RootUtil.fromHtml(
                                    fragment.product!!.description
                                )
                            )
                        } else {
                            root.findViewById<TextView>(R.id.pdesc_detailTitle).visibility = View.GONE
                        }
                        // The text block starts with two line breaks. Each group name and each
                        // "name: text" attribute line is followed by two more. For example, group
                        // "Size" with attribute Width = 10cm gives "\n\nSize\n\nWidth: 10cm\n\n".
                        if (fragment.product!!.specifications.isNotEmpty()) {
                            root.findViewById<TextView>(R.id.pdesc_specTitle).visibility = View.VISIBLE
                            val stringBuilder = StringBuilder()
                            stringBuilder.append("\n")
                            stringBuilder.appendln()
                            for (specificationsModel in fragment.product!!.specifications) {
                                stringBuilder.append(specificationsModel.name)
                                stringBuilder.append("\n")
                                stringBuilder.appendln()
                                for (attributeModel in specificationsModel.attribute) {
                                    stringBuilder.append(attributeModel.name)
                                    stringBuilder.append(": ")
                                    stringBuilder.append(attributeModel.text)
                                    stringBuilder.append("\n")
                                    stringBuilder.appendln()
                                }
                            }
                            // The StringBuilder is assigned directly, since TextView accepts any
                            // CharSequence.
                            root.findViewById<TextView>(R.id.pdesc_specification).text = stringBuilder
                        } else {
                            root.findViewById<TextView>(R.id.pdesc_specTitle).visibility = View.GONE
                        }
                    }
                }
                // The server message is published on every successful reply, including one without
                // data. If "message" is missing here, the JSONException is raised after the views
                // are filled, and the catch block then shows the error view over them.
                fragment.viewModel._text.value = jsonObject.getString("message")
                root.findViewById<TextView>(R.id.txt_pderror).visibility = View.GONE
            } else {
                // On a failed reply the message is passed to RootUtil.ABHIToast and also published
                // to the view model, and the error view is made visible.
                RootUtil.ABHIToast(jsonObject.getString("message"))
                fragment.showProgress(false, root)
                fragment.viewModel._text.value = jsonObject.getString("message")
                root.findViewById<TextView>(R.id.txt_pderror).visibility = View.VISIBLE
            }
        } catch (e: JsonParseException) {
            fragment.showProgress(false, root)
            fragment.viewModel._text.value = e.localizedMessage
            root.findViewById<TextView>(R.id.txt_pderror).visibility = View.VISIBLE
        } catch (ex: JSONException) {
            fragment.showProgress(false, root)
            fragment.viewModel._text.value = ex.localizedMessage
            root.findViewById<TextView>(R.id.txt_pderror).visibility = View.VISIBLE
        }
    }
    //</editor-fold>
}
//</editor-fold>
