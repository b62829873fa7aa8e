/*
 * Search keeps products matching the search text, narrows and sorts them with the catalog helpers,
 * filters to the picked categories when given, and returns one page of CatalogRoutes.LIMIT rows
 * with totals. Autocomplete matches names that start with the text or hold a word starting with
 * it. Deals lists products whose deal has not ended, within a category subtree when given, with an
 * HH:MM:SS countdown to midnight or the earlier deal end. Barcode lookup returns the product's id
 * and name.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static stubs.server.StoreServer.obj;

/** Search with autocomplete, the deals of the day and the barcode lookup. */
class SearchRoutes {
    static void register(StoreServer s) {
        // The products whose name or model holds &search (as the filter screen's "search" data), narrowed and
        // ordered like a category's products, plus &filter_category_id (the category tiles picked), paged.
        s.route("search", r -> {
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : s.db().getAsJsonArray("products"))
                if (CatalogRoutes.matches(e.getAsJsonObject(), r.p("search"))) all.add(e.getAsJsonObject());
            List<JsonObject> list = CatalogRoutes.narrow(all, r);
            List<String> cats = Arrays.asList(r.p("filter_category_id").split(","));
            if (!r.p("filter_category_id").isEmpty()) list.removeIf(p -> !cats.contains(p.get("category_id").getAsString()));
            CatalogRoutes.sort(list, r.p("sortby"));
            int page = r.p("page").isEmpty() ? 1 : Integer.parseInt(r.p("page")), limit = CatalogRoutes.LIMIT;
            String customer = CatalogRoutes.customer(s, r.headers.get("cookie_id"));
            JsonArray rows = new JsonArray();
            for (JsonObject p : list.subList(Math.min((page - 1) * limit, list.size()), Math.min(page * limit, list.size())))
                rows.add(CatalogRoutes.row(s, p, customer));
            boolean ok = rows.size() > 0;
            return obj("success", String.valueOf(ok), "message", ok ? list.size() + " products" : page > 1 ? "No more products" : "No products found for " + r.p("search"),
                    "products", rows, "filter_available", !all.isEmpty(), "total_product", String.valueOf(list.size()),
                    "total_page", (list.size() + limit - 1) / limit, "current_page", String.valueOf(page), "limit", String.valueOf(limit));
        });

        s.route("search/autocomplete", r -> {
            String q = r.p("filter_name").toLowerCase(Locale.ROOT);
            JsonArray out = new JsonArray();
            for (JsonElement e : s.db().getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                String name = p.get("name").getAsString().toLowerCase(Locale.ROOT);
                // like ArrayAdapter's filter: the name or one of its words starts with the text
                if (!q.isEmpty() && (name.startsWith(q) || name.contains(" " + q)))
                    out.add(obj("product_id", p.get("product_id"), "name", p.get("name"), "image", p.getAsJsonArray("images").get(0),
                            "model", p.get("model"), "price", CatalogRoutes.row(s, p, "").get("price")));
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
                JsonObject row = CatalogRoutes.row(s, p, "");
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
}
