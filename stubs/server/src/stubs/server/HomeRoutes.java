/*
 * Answers the top-level category list, counting products in each category's subtree, and the cart
 * count, summing the customer's line quantities; subtree rescans the categories until a pass adds
 * no id.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import static stubs.server.StoreServer.obj;

/** The home shell: store (top-level) categories and the cart badge. */
class HomeRoutes {
    static void register(StoreServer s) {
        s.route("category/categories", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.db().getAsJsonArray("categories")) {
                JsonObject c = e.getAsJsonObject();
                if (!c.get("parent_id").getAsString().equals("0")) continue;
                Set<String> ids = subtree(s, c.get("category_id").getAsString());
                int count = 0;
                for (JsonElement p : s.db().getAsJsonArray("products"))
                    if (ids.contains(p.getAsJsonObject().get("category_id").getAsString())) count++;
                out.add(obj("category_id", c.get("category_id"), "name", c.get("name"), "count", String.valueOf(count),
                        "thumb", c.get("thumb"), "background_color", c.get("background_color")));
            }
            return obj("success", "true", "message", out.size() + " categories", "category", out);
        });

        s.route("cart/cartcount", r -> {
            int count = 0;
            JsonArray cart = s.db().getAsJsonObject("carts").getAsJsonArray(r.p("customer_id"));
            if (cart != null) for (JsonElement line : cart) count += line.getAsJsonObject().get("quantity").getAsInt();
            return obj("success", true, "count", count);
        });
    }

    /** The category id and the ids of all categories below it. */
    static Set<String> subtree(StoreServer s, String id) {
        Set<String> ids = new HashSet<>();
        ids.add(id);
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JsonElement e : s.db().getAsJsonArray("categories")) {
                JsonObject c = e.getAsJsonObject();
                if (ids.contains(c.get("parent_id").getAsString())) grew |= ids.add(c.get("category_id").getAsString());
            }
        }
        return ids;
    }
}
