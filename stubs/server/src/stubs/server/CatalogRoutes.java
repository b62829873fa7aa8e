package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import static stubs.server.StoreServer.obj;

/** The catalog: a category's children or its products (filtered, sorted, paged), its filter data, the sort options, cart and wishlist adds. */
class CatalogRoutes {
    /** Products per page. */
    static final int LIMIT = 2;

    static void register(StoreServer s) {
        // A category with children lists them; a leaf answers a page of its products narrowed by
        // &option (option_value_ids), &brand, &minprice/&maxprice and ordered by &sortby.
        s.route("category", r -> {
            String id = r.p("category_id");
            JsonArray children = new JsonArray();
            for (JsonElement e : s.db().getAsJsonArray("categories")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("parent_id").getAsString().equals(id))
                    children.add(obj("category_id", c.get("category_id"), "name", c.get("name"),
                            "count", String.valueOf(products(s, c.get("category_id").getAsString()).size()), "thumb", c.get("thumb")));
            }
            if (children.size() > 0) return obj("success", "true", "message", children.size() + " categories", "category", children);
            List<JsonObject> all = products(s, id), list = narrow(all, r);
            sort(list, r.p("sortby"));
            int page = r.p("page").isEmpty() ? 1 : Integer.parseInt(r.p("page"));
            JsonArray rows = new JsonArray();
            String customer = customer(s, r.headers.get("cookie_id"));
            for (JsonObject p : list.subList(Math.min((page - 1) * LIMIT, list.size()), Math.min(page * LIMIT, list.size())))
                rows.add(row(s, p, customer));
            boolean ok = rows.size() > 0;
            return obj("success", String.valueOf(ok), "message", ok ? list.size() + " products" : page > 1 ? "No more products" : "No products found",
                    "products", rows, "filter_available", !all.isEmpty(), "total_product", String.valueOf(list.size()),
                    "total_page", (list.size() + LIMIT - 1) / LIMIT, "current_page", String.valueOf(page), "limit", String.valueOf(LIMIT));
        });

        // filter_data in the order the app reads it: Color, Packet Size, price, brand, categories; computed from
        // the category's products (filter_type "search": the products whose name or model holds category_id).
        s.route("category/filters", r -> {
            List<JsonObject> list = new ArrayList<>();
            if (r.p("filter_type").equals("search")) {
                for (JsonElement e : s.db().getAsJsonArray("products"))
                    if (matches(e.getAsJsonObject(), r.p("category_id"))) list.add(e.getAsJsonObject());
            } else list = products(s, r.p("category_id"));
            if (list.isEmpty()) return obj("success", "false", "message", "No filters found");
            Set<String> values = new TreeSet<>(), brands = new TreeSet<>();
            TreeMap<String, Integer> cats = new TreeMap<>();
            double min = Double.MAX_VALUE, max = 0;
            for (JsonObject p : list) {
                for (JsonElement o : p.getAsJsonArray("options"))
                    for (JsonElement v : o.getAsJsonObject().getAsJsonArray("values")) values.add(v.getAsJsonObject().get("option_value_id").getAsString());
                brands.add(p.get("manufacturer").getAsString());
                cats.merge(p.get("category_id").getAsString(), 1, Integer::sum);
                min = Math.min(min, price(p));
                max = Math.max(max, price(p));
            }
            JsonArray brand = new JsonArray(), categories = new JsonArray();
            for (String b : brands) brand.add(obj("name", b));
            cats.forEach((id, n) -> {
                JsonObject c = s.find("categories", "category_id", id);
                categories.add(obj("category_id", id, "name", c.get("name"), "count", String.valueOf(n), "thumb", c.get("thumb")));
            });
            JsonArray data = new JsonArray();
            data.add(obj("Color", optionValues(s, "Color", values)));
            data.add(obj("Packet Size", optionValues(s, "Packet Size", values)));
            data.add(obj("price", obj("minprice", String.valueOf((int) Math.floor(min)), "maxprice", String.valueOf((int) Math.ceil(max)),
                    "currency_title", s.db().getAsJsonObject("store").get("currency"))));
            data.add(obj("brand", brand));
            data.add(obj("categories", categories));
            return obj("success", "true", "message", list.size() + " products", "filter_data", data);
        });

        s.route("product/sorts", r -> obj("success", true, "message", "Sort options", "sorts", s.db().get("sorts")));

        // Adds quantity of product_id with its option[<product_option_id>]=<product_option_value_id> choices to the
        // customer's cart, merging with a line of the same product and options.
        s.route("cart/add", r -> {
            JsonObject p = s.find("products", "product_id", r.p("product_id"));
            if (p == null) return obj("success", "false", "message", "Product not found!");
            if (p.get("quantity").getAsInt() <= 0) return obj("success", "false", "message", p.get("name").getAsString() + " is out of stock!");
            JsonObject option = new JsonObject();
            r.params.forEach((k, v) -> {
                if (k.startsWith("option[") && k.length() > 8 && !v.isEmpty()) option.addProperty(k.substring(7, k.length() - 1), v);
            });
            for (JsonElement e : p.getAsJsonArray("options")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("required").getAsString().equals("1") && !option.has(o.get("product_option_id").getAsString()))
                    return obj("success", "false", "message", o.get("name").getAsString() + " required! Please select product options.");
            }
            int quantity = Integer.parseInt(r.p("quantity"));
            JsonObject carts = s.db().getAsJsonObject("carts");
            if (!carts.has(r.p("customer_id"))) carts.add(r.p("customer_id"), new JsonArray());
            JsonArray cart = carts.getAsJsonArray(r.p("customer_id"));
            JsonObject line = null;
            for (JsonElement e : cart)
                if (e.getAsJsonObject().get("product_id").getAsString().equals(r.p("product_id")) && e.getAsJsonObject().get("option").equals(option))
                    line = e.getAsJsonObject();
            if (line != null) line.addProperty("quantity", line.get("quantity").getAsInt() + quantity);
            else cart.add(obj("cart_id", String.valueOf(StoreServer.nextId(cart, "cart_id")), "product_id", r.p("product_id"), "quantity", quantity, "option", option));
            return obj("success", "true", "message", "Success: You have added " + p.get("name").getAsString() + " to your shopping cart!");
        });

        s.route("wishlist/add", r -> {
            JsonObject p = s.find("products", "product_id", r.p("product_id"));
            if (p == null) return obj("success", "false", "message", "Product not found!");
            JsonObject lists = s.db().getAsJsonObject("wishlists");
            if (!lists.has(r.p("customer_id"))) lists.add(r.p("customer_id"), new JsonArray());
            JsonArray list = lists.getAsJsonArray(r.p("customer_id"));
            if (!list.contains(p.get("product_id"))) list.add(p.get("product_id"));
            return obj("success", "true", "message", "Success: You have added " + p.get("name").getAsString() + " to your wish list!");
        });
    }

    /** The products of a category and of all categories below it, in seed order. */
    static List<JsonObject> products(StoreServer s, String categoryId) {
        Set<String> ids = HomeRoutes.subtree(s, categoryId);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.db().getAsJsonArray("products"))
            if (ids.contains(e.getAsJsonObject().get("category_id").getAsString())) out.add(e.getAsJsonObject());
        return out;
    }

    static boolean matches(JsonObject p, String query) {
        String q = query.toLowerCase();
        return p.get("name").getAsString().toLowerCase().contains(q) || p.get("model").getAsString().toLowerCase().contains(q);
    }

    /** The price a customer pays: the special when there is one. */
    static double price(JsonObject p) {
        return (p.has("special") ? p.get("special") : p.get("price")).getAsDouble();
    }

    /** The products that pass &option (any of the option_value_ids), &brand, &minprice and &maxprice; empty params pass all. */
    static List<JsonObject> narrow(List<JsonObject> all, StoreServer.Req r) {
        List<String> option = Arrays.asList(r.p("option").split(","));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : all) {
            boolean hasOption = r.p("option").isEmpty();
            for (JsonElement o : p.getAsJsonArray("options"))
                for (JsonElement v : o.getAsJsonObject().getAsJsonArray("values"))
                    hasOption |= option.contains(v.getAsJsonObject().get("option_value_id").getAsString());
            if (hasOption && (r.p("brand").isEmpty() || p.get("manufacturer").getAsString().equalsIgnoreCase(r.p("brand")))
                    && (r.p("minprice").isEmpty() || price(p) >= Double.parseDouble(r.p("minprice")))
                    && (r.p("maxprice").isEmpty() || price(p) <= Double.parseDouble(r.p("maxprice")))) out.add(p);
        }
        return out;
    }

    /** Orders by a sorts[].value such as "p.price-ASC" or "pd.name-DESC": name, price, rating; anything else keeps seed order. */
    static void sort(List<JsonObject> list, String sortby) {
        String[] by = sortby.split("-");
        String field = by[0].substring(by[0].indexOf('.') + 1);
        Comparator<JsonObject> c = field.equals("name") ? Comparator.comparing(p -> p.get("name").getAsString().toLowerCase())
                : field.equals("price") ? Comparator.comparingDouble(CatalogRoutes::price)
                : field.equals("rating") ? Comparator.comparingDouble(p -> p.get("rating").getAsDouble()) : null;
        if (c != null) list.sort(by.length > 1 && by[1].equalsIgnoreCase("DESC") ? c.reversed() : c);
    }

    /** The values of the global option `name` whose option_value_id is in ids, in the filter's shape. */
    static JsonArray optionValues(StoreServer s, String name, Set<String> ids) {
        JsonObject option = s.find("options", "name", name);
        JsonArray out = new JsonArray();
        for (JsonElement e : option.getAsJsonArray("values")) {
            JsonObject v = e.getAsJsonObject();
            if (ids.contains(v.get("option_value_id").getAsString()))
                out.add(obj("option_value_id", v.get("option_value_id"), "name", v.get("name"), "sort_order", v.get("sort_order"),
                        "is_color", option.get("is_color"), "hex_code", v.get("hex_code")));
        }
        return out;
    }

    /** The customer signed in with this cookie_id, or "". */
    static String customer(StoreServer s, String cookie) {
        for (Map.Entry<String, JsonElement> e : s.db().getAsJsonObject("sessions").entrySet())
            if (e.getValue().getAsJsonObject().get("cookie_id").getAsString().equals(cookie)) return e.getValue().getAsJsonObject().get("customer_id").getAsString();
        return "";
    }

    /** A product in the list shape (model Product): money as "$x.xx" strings, wishlist for the customer. */
    static JsonObject row(StoreServer s, JsonObject p, String customer) {
        JsonArray wished = s.db().getAsJsonObject("wishlists").getAsJsonArray(customer);
        JsonElement image = p.getAsJsonArray("images").get(0);
        JsonObject row = obj("product_id", p.get("product_id"), "thumb", image, "orig_image", image, "name", p.get("name"),
                "stock_status", p.get("stock_status"), "model_no.", p.get("model"), "options", p.get("options"),
                "options_available", p.getAsJsonArray("options").size() > 0, "wishlist", wished != null && wished.contains(p.get("product_id")),
                "price", s.money(p.get("price").getAsDouble()), "minimum", p.get("minimum").getAsString());
        if (p.has("special")) row.addProperty("special", s.money(p.get("special").getAsDouble()));
        return row;
    }
}
