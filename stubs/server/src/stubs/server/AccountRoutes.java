package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


import static stubs.server.StoreServer.obj;

/** The account area: order history, account details, wishlist, store information and the live-chat link. */
class AccountRoutes {
    static void register(StoreServer s) {
        s.route("order/orders", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.db().getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (!o.get("customer_id").getAsString().equals(r.p("customer_id"))) continue;
                JsonArray products = new JsonArray(), totals = new JsonArray();
                for (JsonElement p : o.getAsJsonArray("products")) {
                    JsonObject line = p.getAsJsonObject();
                    int qty = line.get("quantity").getAsInt();
                    products.add(obj("name", line.get("name"), "quantity", String.valueOf(qty),
                            "total", s.money(qty * line.get("price").getAsDouble())));
                }
                for (JsonElement t : o.getAsJsonArray("totals"))
                    totals.add(obj("title", t.getAsJsonObject().get("title"), "text", s.money(t.getAsJsonObject().get("value").getAsDouble())));
                out.add(obj("order_id", o.get("order_id"), "status", o.get("status"), "date_added", o.get("date_added"),
                        "order_info", obj("products", products, "totals", totals)));
            }
            if (out.size() == 0) return obj("success", false, "message", "You have not made any previous orders!");
            JsonArray newestFirst = new JsonArray();
            for (int i = out.size() - 1; i >= 0; i--) newestFirst.add(out.get(i));
            return obj("success", true, "message", out.size() + " orders", "orders", newestFirst);
        });

        s.route("account", r -> {
            JsonObject c = s.find("customers", "customer_id", r.p("customer_id"));
            if (c == null) return obj("success", false, "message", "Customer not found.");
            JsonObject a = null, address = null;
            for (JsonElement e : c.getAsJsonArray("addresses"))
                if (a == null || e.getAsJsonObject().get("default").getAsBoolean()) a = e.getAsJsonObject();
            if (a != null) {
                JsonObject country = s.find("countries", "country_id", a.get("country_id").getAsString());
                String zone = "";
                for (JsonElement z : country.getAsJsonArray("zones"))
                    if (z.getAsJsonObject().get("zone_id").getAsString().equals(a.get("zone_id").getAsString()))
                        zone = z.getAsJsonObject().get("name").getAsString() + " ";
                address = obj("address_id", a.get("address_id"), "name", a.get("firstname"),
                        "address", a.get("address_1").getAsString() + "<br>" + a.get("city").getAsString() + ", " + zone
                                + a.get("postcode").getAsString() + "<br>" + country.get("name").getAsString());
            }
            // Passwords are never sent back: the app then shows its placeholder.
            return obj("success", true, "message", "Account details",
                    "account_info", obj("name", c.get("firstname"), "email", c.get("email"), "phone", c.get("telephone"), "password", "",
                            "license", c.get("license_url"), "address", address),
                    "preferences", obj("notification", c.get("notification"), "newsletter", c.get("newsletter")));
        });

        s.route("wishlist/list", r -> {
            JsonArray ids = s.db().getAsJsonObject("wishlists").getAsJsonArray(r.p("customer_id")), out = new JsonArray();
            if (ids != null) for (JsonElement id : ids) {
                JsonObject p = s.find("products", "product_id", id.getAsString());
                JsonArray opts = new JsonArray();
                for (JsonElement e : p.getAsJsonArray("options")) {
                    JsonObject o = e.getAsJsonObject();
                    JsonArray values = new JsonArray();
                    for (JsonElement v : o.getAsJsonArray("values"))
                        values.add(obj("product_option_value_id", v.getAsJsonObject().get("product_option_value_id"), "option_value_id",
                                v.getAsJsonObject().get("option_value_id"), "name", v.getAsJsonObject().get("name"),
                                "price", s.money(v.getAsJsonObject().get("price").getAsDouble())));
                    opts.add(obj("product_option_id", o.get("product_option_id"), "product_option_value", values, "option_id", o.get("option_id"),
                            "name", o.get("name"), "type", o.get("type"), "value", "", "required", o.get("required")));
                }
                out.add(obj("product_id", p.get("product_id"), "thumb", p.getAsJsonArray("images").get(0), "name", p.get("name"),
                        "model", p.get("model"), "model_no.", p.get("model"), "options", opts, "options_available", opts.size() > 0,
                        "wishlist", true, "price", s.money(p.get("price").getAsDouble()),
                        "special", p.has("special") ? s.money(p.get("special").getAsDouble()) : "",
                        "minimum", p.get("minimum").getAsString(), "stock_status", p.get("stock_status")));
            }
            if (out.size() == 0) return obj("success", false, "message", "Your wish list is empty.");
            return obj("success", true, "message", out.size() + " products", "wishlist", out);
        });

        s.route("information/aboutus", r -> {
            JsonObject st = s.db().getAsJsonObject("store");
            return obj("success", true, "message", "About us", "description", st.get("about"), "store_telephone", st.get("telephone"),
                    "store_address", st.get("address"), "store_email", st.get("email"), "store_mobile", st.get("mobile"),
                    "store_fax", st.get("fax"), "store_lat", st.get("lat"), "store_long", st.get("long"),
                    "facebook_url", st.get("facebook_url"), "instagram_url", st.get("instagram_url"),
                    "whatsapp", st.get("whatsapp"), "messenger", st.get("messenger"));
        });

        s.route("information/faq", r -> obj("success", true, "message", "FAQs", "description", s.db().getAsJsonObject("store").get("faq")));

        s.route("account/livechat", r -> {
            if (s.find("customers", "customer_id", r.p("customer_id")) == null) return obj("success", false, "message", "Customer not found.");
            return obj("success", true, "message", "Live chat", "livechat_api", s.db().getAsJsonObject("store").get("livechat_url"));
        });
    }

}
