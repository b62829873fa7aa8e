package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.server.StoreServer.obj;

/**
 * cart/*, address/*, checkout/*: the cart's lines and totals, the customer's addresses, the checkout steps
 * (kept per customer in db.checkout: shipping_method, payment_method, coupon, last_order), the order placement
 * (payment.action) into db.orders, and the card payment's intents (db.payment_intents).
 */
class CheckoutRoutes {
    private static final Pattern QUANTITY = Pattern.compile("quantity\\[(.+)]");

    static void register(StoreServer s) {
        s.route("cart/index", r -> {
            JsonArray lines = lines(s, r.p("customer_id"));
            if (lines.size() == 0) return obj("success", "false", "message", "Your shopping cart is empty!");
            JsonArray products = new JsonArray();
            for (JsonElement e : lines) {
                JsonObject l = e.getAsJsonObject();
                products.add(obj("cart_id", l.get("cart_id"), "product_id", l.get("product_id"), "name", l.get("name"),
                        "model", l.get("model"), "thumb", l.get("thumb"), "option", l.get("option"),
                        "quantity", l.get("quantity").getAsString(), "price", s.money(l.get("price").getAsDouble()),
                        "total", s.money(l.get("total").getAsDouble())));
            }
            JsonArray totals = totals(s, r.p("customer_id"), lines, "", "");
            return obj("success", "true", "message", "", "products", products, "totals", texts(s, totals),
                    "total", s.money(last(totals)), "time_taken", 0.0);
        });

        s.route("cart/edit", r -> {
            JsonArray cart = cart(s, r.p("customer_id"));
            for (Map.Entry<String, String> p : r.params.entrySet()) {
                Matcher m = QUANTITY.matcher(p.getKey());
                if (!m.matches()) continue;
                JsonObject line = line(cart, m.group(1));
                if (line == null) return obj("success", false, "message", "Warning: This product is no longer in your cart!");
                int quantity;
                try {
                    quantity = Integer.parseInt(p.getValue().trim());
                } catch (NumberFormatException e) {
                    return obj("success", false, "message", "Warning: Please enter a valid quantity!");
                }
                if (quantity > 0) line.addProperty("quantity", quantity);
                else cart.remove(line);
            }
            return obj("success", true, "message", "Success: You have modified your shopping cart!");
        });

        s.route("cart/remove", r -> {
            JsonArray cart = cart(s, r.p("customer_id"));
            JsonObject line = line(cart, r.p("key"));
            if (line == null) return obj("success", false, "message", "Warning: This product is no longer in your cart!");
            cart.remove(line);
            return obj("success", true, "message", "Success: You have removed an item from your shopping cart!");
        });

        s.route("checkout/getpaymentaddress", r -> {
            JsonObject c = s.find("customers", "customer_id", r.p("customer_id"));
            if (c == null) return obj("success", false, "message", "Customer not found.");
            JsonArray billing = new JsonArray(), shipping = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("addresses")) {
                JsonObject a = e.getAsJsonObject();
                JsonObject country = s.find("countries", "country_id", a.get("country_id").getAsString());
                String zone = zoneName(country, a.get("zone_id").getAsString());
                (a.get("default").getAsBoolean() ? billing : shipping).add(obj("address_id", a.get("address_id"),
                        "firstname", a.get("firstname"), "email_id", c.get("email"), "phone", c.get("telephone"),
                        "address", a.get("address_1").getAsString() + "<br>" + a.get("city").getAsString() + (zone.isEmpty() ? "" : ", " + zone)
                                + " " + a.get("postcode").getAsString() + "<br>" + country.get("name").getAsString(),
                        "zone_id", a.get("zone_id"), "country_id", a.get("country_id")));
            }
            if (billing.size() == 0) return obj("success", false, "message", "Please add a billing address to continue.");
            return obj("success", true, "message", "", "payment_address", billing, "shipping_address", shipping, "time_taken", 0.0);
        });

        s.route("address/getForm", r -> {
            JsonObject a = address(s, r.p("customer_id"), r.p("address_id"));
            if (a == null) return obj("success", false, "message", "Address not found.");
            JsonObject country = s.find("countries", "country_id", a.get("country_id").getAsString());
            JsonObject form = a.deepCopy();
            form.add("country_name", country.get("name"));
            form.addProperty("state_name", zoneName(country, a.get("zone_id").getAsString()));
            JsonArray data = new JsonArray();
            data.add(form);
            return obj("success", true, "data", data);
        });

        s.route("address/getCountries", r -> {
            JsonArray countries = new JsonArray();
            for (JsonElement e : s.db().getAsJsonArray("countries"))
                countries.add(obj("country_id", e.getAsJsonObject().get("country_id"), "name", e.getAsJsonObject().get("name")));
            return obj("success", true, "countries", countries);
        });

        s.route("address/getStates", r -> {
            JsonObject country = s.find("countries", "country_id", r.p("country_id"));
            if (country == null) return obj("success", false, "message", "Country not found.");
            return obj("success", true, "states", country.get("zones"));
        });

        s.route("address/add", r -> {
            JsonObject c = s.find("customers", "customer_id", r.p("customer_id"));
            JsonObject country = s.find("countries", "country_id", r.p("country_id"));
            if (c == null) return obj("success", false, "message", "Customer not found.");
            for (String field : new String[]{"firstname", "address_1", "city", "postcode"})
                if (r.p(field).trim().isEmpty()) return obj("success", false, "message", "Warning: " + field + " is required!");
            if (country == null) return obj("success", false, "message", "Please select a country!");
            if (country.getAsJsonArray("zones").size() > 0 && zoneName(country, r.p("zone_id")).isEmpty())
                return obj("success", false, "message", "Please select a region / state!");
            int id = 1;
            for (JsonElement e : s.db().getAsJsonArray("customers"))
                id = Math.max(id, StoreServer.nextId(e.getAsJsonObject().getAsJsonArray("addresses"), "address_id"));
            boolean isDefault = r.p("default").equals("true");
            if (isDefault) for (JsonElement e : c.getAsJsonArray("addresses")) e.getAsJsonObject().addProperty("default", false);
            c.getAsJsonArray("addresses").add(obj("address_id", String.valueOf(id), "firstname", r.p("firstname"),
                    "address_1", r.p("address_1"), "city", r.p("city"), "postcode", r.p("postcode"),
                    "country_id", r.p("country_id"), "zone_id", r.p("zone_id"), "default", isDefault));
            return obj("success", true, "message", "Success: Your address has been successfully added.");
        });

        s.route("checkout/getshippingmethods", r -> {
            if (cart(s, r.p("customer_id")).size() == 0) return obj("success", false, "message", "Your shopping cart is empty!");
            JsonArray methods = new JsonArray();
            for (JsonElement e : s.db().getAsJsonArray("shipping_methods")) {
                JsonObject m = e.getAsJsonObject();
                String code = m.get("code").getAsString();
                JsonObject quote = new JsonObject();
                quote.add(code.substring(code.indexOf('.') + 1), obj("code", code, "title", m.get("title"),
                        "cost", m.get("cost").getAsString(), "tax_class_id", m.get("tax_class_id"), "text", s.money(m.get("cost").getAsDouble())));
                methods.add(obj("title", m.get("title"), "quote", quote, "error", false));
            }
            return obj("success", true, "message", "", "shipping_methods", methods);
        });

        s.route("checkout/submitshippingmethod", r -> {
            if (cart(s, r.p("customer_id")).size() == 0) return obj("success", false, "message", "Your shopping cart is empty!");
            if (s.find("shipping_methods", "code", r.p("shipping_method")) == null)
                return obj("success", false, "message", "Warning: Shipping method required!");
            state(s, r.p("customer_id")).addProperty("shipping_method", r.p("shipping_method"));
            return obj("success", true, "message", "Success: You have changed shipping method!");
        });

        s.route("checkout/getpaymentmethods", r -> {
            if (!state(s, r.p("customer_id")).has("shipping_method"))
                return obj("success", false, "message", "Warning: Shipping method required!");
            return obj("success", true, "message", "", "payment_methods", s.db().get("payment_methods"), "time_taken", 0.0);
        });

        s.route("checkout/submitpaymentmethod", r -> {
            String id = r.p("customer_id");
            JsonObject state = state(s, id);
            JsonArray lines = lines(s, id);
            if (lines.size() == 0) return obj("success", false, "message", "Your shopping cart is empty!");
            if (!state.has("shipping_method")) return obj("success", false, "message", "Warning: Shipping method required!");
            if (s.find("payment_methods", "code", r.p("payment_method")) == null)
                return obj("success", false, "message", "Warning: Payment method required!");
            state.addProperty("payment_method", r.p("payment_method"));
            JsonArray products = new JsonArray();
            for (JsonElement e : lines) {
                JsonObject l = e.getAsJsonObject();
                products.add(obj("cart_id", l.get("cart_id"), "product_id", l.get("product_id"), "name", l.get("name"),
                        "model", l.get("model"), "option", l.get("option"), "recurring", "", "quantity", l.get("quantity").getAsString(),
                        "subtract", "1", "price", s.money(l.get("price").getAsDouble()), "total", s.money(l.get("total").getAsDouble()),
                        "href", l.get("thumb")));
            }
            JsonArray totals = totals(s, id, lines, state.get("shipping_method").getAsString(), coupon(state));
            double total = last(totals);
            return obj("success", true, "message", "Success: You have changed payment method!", "time_taken", 0.0,
                    "data", obj("products", products, "totals", texts(s, totals), "complete_total", String.format("%.2f", total),
                            "complete_total_currency", s.money(total), "payment_method", r.p("payment_method"),
                            "payment", obj("webview", false, "redirect", "", "action", s.baseUrl() + "/index.php?route=openapi/checkout/confirm")));
        });

        s.route("checkout/coupon_check", r -> {
            JsonObject coupon = s.find("coupons", "code", r.p("coupon"));
            double subTotal = subTotal(lines(s, r.p("customer_id")));
            if (coupon == null || subTotal == 0 || subTotal < coupon.get("total").getAsDouble())
                return obj("success", false, "message", "Warning: Coupon is either invalid, expired or reached its usage limit!");
            state(s, r.p("customer_id")).add("coupon", coupon.get("code"));
            return obj("success", true, "message", "Success: Your coupon discount has been applied!");
        });

        s.route("checkout/confirm", r -> {
            JsonObject state = state(s, r.p("customer_id"));
            if (!state.has("payment_method") || !state.get("payment_method").getAsString().equals("cod"))
                return obj("success", false, "message", "Warning: Payment method required!");
            String coupon = r.p("coupon_code").trim().isEmpty() ? coupon(state) : r.p("coupon_code").trim();
            return placeOrder(s, r.p("customer_id"), "cod", coupon);
        });

        s.route("checkout/success", r -> {
            JsonObject state = state(s, r.p("customer_id"));
            JsonObject order = state.has("last_order") ? s.find("orders", "order_id", state.get("last_order").getAsString()) : null;
            if (order == null) return obj("success", false, "message", "No order has been placed.");
            JsonArray totals = order.getAsJsonArray("totals");
            return obj("success", true, "message", "<p>Your order #" + order.get("order_id").getAsString() + " has been placed!</p><p>Total: "
                            + s.money(totals.get(totals.size() - 1).getAsJsonObject().get("value").getAsDouble()) + "</p>",
                    "track_text", "Track your order", "tracking_link", "", "time_taken", 0.0);
        });

        s.route("checkout/createstripeintent", r -> {
            JsonArray lines = lines(s, r.p("customer_id"));
            JsonObject state = state(s, r.p("customer_id"));
            if (lines.size() == 0 || !state.has("shipping_method")) return obj("success", false, "message", "Your shopping cart is empty!");
            // Stripe assigns PaymentIntent ids itself. Here one is made locally in the same pi_
            // form, and Stripe is never called.
            String id = "pi_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
            if (!s.db().has("payment_intents")) s.db().add("payment_intents", new JsonArray());
            // The amount is in currency units with cents as decimals, e.g. 12.5. A Stripe amount
            // is an integer in the smallest unit, so 12.50 would be 1250.
            s.db().getAsJsonArray("payment_intents").add(obj("id", id, "customer_id", r.p("customer_id"),
                    "amount", last(totals(s, r.p("customer_id"), lines, state.get("shipping_method").getAsString(), coupon(state))),
                    "payment_method_id", r.p("payment_method_id"), "status", "requires_confirmation"));
            // The publishable key is fixed and the client secret is made up here. With Stripe, the
            // key belongs to the account and the secret comes from the created PaymentIntent.
            return obj("publishableKey", "pk_test_stand_in", "clientSecret", id + "_secret_" + UUID.randomUUID().toString().substring(0, 8));
        });

        s.route("checkout/stripeconfirm", r -> {
            JsonObject intent = s.db().has("payment_intents") ? s.find("payment_intents", "id", r.p("id")) : null;
            if (intent == null) return obj("success", false, "message", "Payment not found.");
            if (!r.p("status").equalsIgnoreCase("succeeded") || !intent.get("status").getAsString().equals("requires_confirmation"))
                return obj("success", false, "message", "The payment was not completed.");
            intent.addProperty("status", "succeeded");
            String customer = intent.get("customer_id").getAsString();
            return placeOrder(s, customer, "stripepro", coupon(state(s, customer)));
        });
    }

    /** Turns the customer's cart into an order (the seed's order shape), empties the cart and ends the checkout. */
    private static JsonObject placeOrder(StoreServer s, String customer, String payment, String coupon) {
        JsonObject state = state(s, customer);
        JsonArray lines = lines(s, customer);
        JsonObject c = s.find("customers", "customer_id", customer);
        if (lines.size() == 0) return obj("success", false, "message", "Your shopping cart is empty!");
        if (!state.has("shipping_method")) return obj("success", false, "message", "Warning: Shipping method required!");
        String address = "";
        for (JsonElement e : c.getAsJsonArray("addresses"))
            if (e.getAsJsonObject().get("default").getAsBoolean()) address = e.getAsJsonObject().get("address_id").getAsString();
        JsonArray products = new JsonArray();
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            products.add(obj("product_id", l.get("product_id"), "name", l.get("name"), "model", l.get("model"),
                    "quantity", l.get("quantity"), "price", l.get("price"), "option", l.get("option")));
        }
        JsonArray orders = s.db().getAsJsonArray("orders");
        String id = String.valueOf(StoreServer.nextId(orders, "order_id"));
        JsonArray totals = totals(s, customer, lines, state.get("shipping_method").getAsString(), coupon);
        orders.add(obj("order_id", id, "customer_id", customer,
                "date_added", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "status", "Pending",
                "address_id", address, "shipping_method", state.get("shipping_method"), "payment_method", payment,
                "coupon", hasCoupon(totals) ? s.find("coupons", "code", coupon).get("code") : "", "products", products, "totals", totals));
        s.db().getAsJsonObject("carts").add(customer, new JsonArray());
        s.db().getAsJsonObject("checkout").add(customer, obj("last_order", id));
        return obj("success", true, "message", "Your order #" + id + " has been placed!", "order_id", id);
    }

    /** The customer's cart lines (db.carts), created empty when absent. */
    private static JsonArray cart(StoreServer s, String customer) {
        JsonObject carts = s.db().getAsJsonObject("carts");
        if (!carts.has(customer)) carts.add(customer, new JsonArray());
        return carts.getAsJsonArray(customer);
    }

    private static JsonObject line(JsonArray cart, String cartId) {
        for (JsonElement e : cart) if (e.getAsJsonObject().get("cart_id").getAsString().equals(cartId)) return e.getAsJsonObject();
        return null;
    }

    /** The customer's checkout choices (db.checkout), created empty when absent. */
    private static JsonObject state(StoreServer s, String customer) {
        if (!s.db().has("checkout")) s.db().add("checkout", new JsonObject());
        JsonObject all = s.db().getAsJsonObject("checkout");
        if (!all.has(customer)) all.add(customer, new JsonObject());
        return all.getAsJsonObject(customer);
    }

    private static String coupon(JsonObject state) {
        return state.has("coupon") ? state.get("coupon").getAsString() : "";
    }

    private static JsonObject address(StoreServer s, String customer, String addressId) {
        JsonObject c = s.find("customers", "customer_id", customer);
        if (c != null) for (JsonElement e : c.getAsJsonArray("addresses"))
            if (e.getAsJsonObject().get("address_id").getAsString().equals(addressId)) return e.getAsJsonObject();
        return null;
    }

    private static String zoneName(JsonObject country, String zoneId) {
        for (JsonElement z : country.getAsJsonArray("zones"))
            if (z.getAsJsonObject().get("zone_id").getAsString().equals(zoneId)) return z.getAsJsonObject().get("name").getAsString();
        return "";
    }

    /**
     * The cart's lines priced from the products: the base price, or the discount for the largest quantity reached,
     * or the special (which wins), plus the chosen option values' prices; options as {name, value}.
     */
    private static JsonArray lines(StoreServer s, String customer) {
        JsonArray out = new JsonArray();
        for (JsonElement e : cart(s, customer)) {
            JsonObject l = e.getAsJsonObject(), p = s.find("products", "product_id", l.get("product_id").getAsString());
            int quantity = l.get("quantity").getAsInt(), reached = 0;
            double price = p.get("price").getAsDouble();
            for (JsonElement d : p.getAsJsonArray("discounts")) {
                int q = d.getAsJsonObject().get("quantity").getAsInt();
                if (q <= quantity && q > reached) {
                    reached = q;
                    price = d.getAsJsonObject().get("price").getAsDouble();
                }
            }
            if (p.has("special")) price = p.get("special").getAsDouble();
            JsonArray options = new JsonArray();
            for (Map.Entry<String, JsonElement> o : l.getAsJsonObject("option").entrySet())
                for (JsonElement po : p.getAsJsonArray("options"))
                    if (po.getAsJsonObject().get("product_option_id").getAsString().equals(o.getKey()))
                        for (JsonElement v : po.getAsJsonObject().getAsJsonArray("values"))
                            if (v.getAsJsonObject().get("product_option_value_id").getAsString().equals(o.getValue().getAsString())) {
                                price += v.getAsJsonObject().get("price").getAsDouble();
                                options.add(obj("name", po.getAsJsonObject().get("name"), "value", v.getAsJsonObject().get("name")));
                            }
            price = Math.round(price * 100) / 100.0;
            out.add(obj("cart_id", l.get("cart_id"), "product_id", p.get("product_id"), "name", p.get("name"), "model", p.get("model"),
                    "thumb", p.getAsJsonArray("images").get(0), "option", options, "quantity", quantity, "price", price,
                    "total", Math.round(price * quantity * 100) / 100.0));
        }
        return out;
    }

    private static double subTotal(JsonArray lines) {
        double sum = 0;
        for (JsonElement e : lines) sum += e.getAsJsonObject().get("total").getAsDouble();
        return Math.round(sum * 100) / 100.0;
    }

    /** {code, title, value}: sub_total, coupon (when the code is valid for the sub-total), shipping (when chosen), total. */
    private static JsonArray totals(StoreServer s, String customer, JsonArray lines, String shipping, String code) {
        JsonArray totals = new JsonArray();
        double subTotal = subTotal(lines), total = subTotal;
        totals.add(obj("code", "sub_total", "title", "Sub-Total", "value", subTotal));
        JsonObject coupon = code.isEmpty() ? null : s.find("coupons", "code", code);
        if (coupon != null && subTotal >= coupon.get("total").getAsDouble()) {
            double discount = coupon.get("type").getAsString().equals("P") ? subTotal * coupon.get("discount").getAsDouble() / 100
                    : Math.min(subTotal, coupon.get("discount").getAsDouble());
            discount = Math.round(discount * 100) / 100.0;
            totals.add(obj("code", "coupon", "title", "Coupon (" + coupon.get("code").getAsString() + ")", "value", -discount));
            total -= discount;
        }
        JsonObject method = shipping.isEmpty() ? null : s.find("shipping_methods", "code", shipping);
        if (method != null) {
            totals.add(obj("code", "shipping", "title", method.get("title"), "value", method.get("cost")));
            total += method.get("cost").getAsDouble();
        }
        totals.add(obj("code", "total", "title", "Total", "value", Math.round(total * 100) / 100.0));
        return totals;
    }

    private static boolean hasCoupon(JsonArray totals) {
        for (JsonElement t : totals) if (t.getAsJsonObject().get("code").getAsString().equals("coupon")) return true;
        return false;
    }

    private static double last(JsonArray totals) {
        return totals.get(totals.size() - 1).getAsJsonObject().get("value").getAsDouble();
    }

    /** Totals as the app shows them: {title, text}. */
    private static JsonArray texts(StoreServer s, JsonArray totals) {
        JsonArray out = new JsonArray();
        for (JsonElement t : totals)
            out.add(obj("title", t.getAsJsonObject().get("title"), "text", s.money(t.getAsJsonObject().get("value").getAsDouble())));
        return out;
    }

}
