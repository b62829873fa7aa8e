package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Set;

import static stubs.server.StoreServer.obj;

/** Search with autocomplete, the deals of the day and the barcode lookup. */
class SearchRoutes {
    static void register(StoreServer s) {
        s.route("search/autocomplete", r -> {
            String q = r.p("filter_name").toLowerCase(Locale.ROOT);
            JsonArray out = new JsonArray();
            for (JsonElement e : s.db().getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                String name = p.get("name").getAsString().toLowerCase(Locale.ROOT);
                // like ArrayAdapter's filter: the name or one of its words starts with the text
                if (!q.isEmpty() && (name.startsWith(q) || name.contains(" " + q)))
                    out.add(obj("product_id", p.get("product_id"), "name", p.get("name"), "image", p.getAsJsonArray("images").get(0),
                            "model", p.get("model"), "price", money(s, p.get("price").getAsDouble())));
            }
            if (out.size() == 0) return obj("success", "false", "message", "No product matches " + r.p("filter_name"));
            return obj("success", "true", "message", out.size() + " products", "products", out);
        });

        s.route("home/dealproduct", r -> {
            Set<String> ids = r.p("category_id").isEmpty() ? null : HomeRoutes.subtree(s, r.p("category_id"));
            LocalDateTime now = LocalDateTime.now(), midnight = LocalDate.now().plusDays(1).atStartOfDay();
            JsonArray out = new JsonArray();
            for (JsonElement e : s.db().getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                if (!p.has("deal") || ids != null && !ids.contains(p.get("category_id").getAsString())) continue;
                LocalDateTime end = LocalDateTime.parse(p.get("deal_end").getAsString(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                if (!end.isAfter(now)) continue;
                // the deal of the day runs to midnight, or to its own end when that comes first
                long left = Duration.between(now, end.isBefore(midnight) ? end : midnight).getSeconds();
                JsonObject row = row(s, p, "");
                row.addProperty("count_down", String.format("%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60));
                out.add(row);
            }
            return obj("success", "true", "message", out.size() == 0 ? "No deals of the day in this category" : out.size() + " deals", "products", out);
        });

        s.route("product/scanbarcode", r -> {
            JsonObject p = s.find("products", "barcode", r.p("barcode"));
            if (p == null) return obj("success", "false", "message", "No product with barcode " + r.p("barcode"));
            return obj("success", "true", "message", "Barcode found", "product_id", p.get("product_id"), "name", p.get("name"));
        });
    }

    /** A product as the product lists show it (SProduct, DODProduct); wishlist for the given customer. */
    static JsonObject row(StoreServer s, JsonObject p, String customerId) {
        JsonArray options = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("options")) {
            JsonObject o = e.getAsJsonObject();
            options.add(obj("product_option_id", o.get("product_option_id"), "option_id", o.get("option_id"), "name", o.get("name"),
                    "type", o.get("type"), "value", "", "required", o.get("required"), "product_option_value", o.get("values")));
        }
        JsonArray wish = s.db().getAsJsonObject("wishlists").getAsJsonArray(customerId);
        return obj("product_id", p.get("product_id"), "thumb", p.getAsJsonArray("images").get(0), "orig_image", p.getAsJsonArray("images").get(0),
                "name", p.get("name"), "stock_status", p.get("stock_status"), "model_no.", p.get("model"), "options", options,
                "options_available", options.size() > 0, "wishlist", wish != null && wish.contains(p.get("product_id")),
                "price", money(s, p.get("price").getAsDouble()), "special", p.has("special") ? money(s, p.get("special").getAsDouble()) : "",
                "minimum", p.get("minimum").getAsString());
    }

    static String money(StoreServer s, double v) {
        return s.db().getAsJsonObject("store").get("currency").getAsString() + String.format(Locale.ROOT, "%.2f", v);
    }
}
