/*
 * Builds one product's detail reply from the seed: option value prices as two-decimal strings,
 * discounts and prices in the server's money format, related products as similar ones, stock "Out
 * Of Stock" unless quantity is above zero, and on_wish_list from the wishlist of the OCSESSID
 * cookie's customer; an unknown id gives success "false".
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import static stubs.server.StoreServer.obj;

/** product/productdev: one product as the product screen reads it (ProductDescModel), built from the seed; on_wish_list for the session cookie's customer. */
class ProductRoutes {
    static void register(StoreServer s) {
        s.route("product/productdev", r -> {
            JsonObject p = s.find("products", "product_id", r.p("product_id"));
            if (p == null) return obj("success", "false", "message", "Product not found");

            JsonArray images = new JsonArray();
            for (JsonElement i : p.getAsJsonArray("images")) images.add(obj("thumb", i, "popup", i));

            JsonArray options = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("options")) {
                JsonObject o = e.getAsJsonObject();
                JsonArray values = new JsonArray();
                for (JsonElement v : o.getAsJsonArray("values")) {
                    JsonObject value = v.getAsJsonObject().deepCopy();
                    value.addProperty("price", String.format(Locale.ROOT, "%.2f", value.get("price").getAsDouble()));
                    values.add(value);
                }
                options.add(obj("product_option_id", o.get("product_option_id"), "option_id", o.get("option_id"),
                        "name", o.get("name"), "type", o.get("type"), "required", o.get("required"),
                        "is_color", s.find("options", "option_id", o.get("option_id").getAsString()).get("is_color"),
                        "product_option_value", values));
            }

            JsonArray discounts = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("discounts"))
                discounts.add(obj("quantity", e.getAsJsonObject().get("quantity").getAsString(),
                        "price", s.money(e.getAsJsonObject().get("price").getAsDouble())));

            JsonArray similar = new JsonArray();
            for (JsonElement id : p.getAsJsonArray("related")) {
                JsonObject q = s.find("products", "product_id", id.getAsString());
                similar.add(obj("product_id", q.get("product_id"), "name", q.get("name"),
                        "thumb", q.getAsJsonArray("images").get(0), "price", s.money(q.get("price").getAsDouble())));
            }

            JsonArray wishlist = s.db().getAsJsonObject("wishlists").getAsJsonArray(CatalogRoutes.customer(s, r.cookie("OCSESSID")));
            JsonObject d = obj("product_id", p.get("product_id"), "name", p.get("name"), "model", p.get("model"),
                    "quantity", p.get("quantity").getAsString(), "minimum", p.get("minimum").getAsString(),
                    "description", p.get("description"),
                    "stock", p.get("quantity").getAsInt() > 0 ? p.get("stock_status").getAsString() : "Out Of Stock",
                    "images", images, "price", s.money(p.get("price").getAsDouble()),
                    "discounts", discounts, "options", options, "options_available", options.size() > 0,
                    "on_wish_list", wishlist != null && wishlist.contains(p.get("product_id")),
                    "similar_products", similar, "specifications", p.get("attributes"));
            if (p.has("special")) d.addProperty("special", s.money(p.get("special").getAsDouble()));
            return obj("success", "true", "message", "Product details", "data", d);
        });
    }

}
