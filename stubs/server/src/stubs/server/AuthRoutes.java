package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.UUID;

import static stubs.server.StoreServer.obj;

/** customer/*: login, register, password reset by e-mailed code, licence upload, logout. Sessions live in db.sessions by fcm_token; their cookie_id is the OCSESSID cookie. */
class AuthRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StoreServer s) {
        s.route("customer/login", r -> {
            JsonObject c = s.find("customers", "email", r.p("email"));
            if (c == null || !c.get("password").getAsString().equals(r.p("password")))
                return obj("success", "false", "message", "Warning: No match for E-Mail Address and/or Password.");
            String message = !c.get("license_upload").getAsBoolean() ? "Please upload your business licence to continue."
                    : !c.get("license_verify").getAsBoolean() ? "Your licence is waiting for approval. We will let you know once it is verified."
                    : "Welcome back, " + c.get("firstname").getAsString() + "!";
            return signIn(s, c, r, message);
        });

        s.route("customer/register", r -> {
            if (s.find("customers", "email", r.p("email")) != null)
                return obj("success", "false", "message", "Warning: E-Mail Address is already registered!");
            if (!r.p("password").equals(r.p("confirm")))
                return obj("success", "false", "message", "Password confirmation does not match password!");
            JsonArray customers = s.db().getAsJsonArray("customers");
            JsonObject c = obj("customer_id", String.valueOf(StoreServer.nextId(customers, "customer_id")), "firstname", r.p("firstname"),
                    "email", r.p("email"), "telephone", r.p("telephone"), "password", r.p("password"),
                    "license_upload", false, "license_verify", false, "license_url", "", "newsletter", false, "notification", true,
                    "reset_code", "", "addresses", new JsonArray());
            customers.add(c);
            return signIn(s, c, r, "Your account has been created. Please upload your business licence.");
        });

        s.route("customer/forgotpassword", r -> {
            JsonObject c = s.find("customers", "email", r.p("email"));
            if (c == null)
                return obj("success", false, "message", "Warning: The E-Mail Address was not found in our records, please try again!");
            // The code is only stored on the customer and nothing is e-mailed, so it must be read
            // from db. It runs 0 to 999999, zero-padded to six digits, so 42 becomes "000042".
            c.addProperty("reset_code", String.format("%06d", RANDOM.nextInt(1_000_000)));
            return obj("success", true, "message", "A verification code has been sent to your e-mail address.");
        });

        s.route("customer/checkPasswordOtp", r -> {
            JsonObject c = s.find("customers", "email", r.p("email"));
            if (c == null || c.get("reset_code").getAsString().isEmpty() || !c.get("reset_code").getAsString().equals(r.p("otp")))
                return obj("success", false, "message", "Invalid verification code.");
            c.addProperty("password", r.p("password"));
            c.addProperty("reset_code", "");
            return obj("success", true, "message", "Your password has been updated. Please log in.");
        });

        s.route("customer/uploadlicense", r -> {
            JsonObject c = s.find("customers", "customer_id", r.p("customer_id"));
            StoreServer.Part file = r.parts.get("file");
            if (c == null) return obj("success", false, "message", "Customer not found.");
            if (file == null || file.filename == null) return obj("success", false, "message", "Please choose a licence file.");
            String name = "license-" + c.get("customer_id").getAsString() + "-" + System.currentTimeMillis()
                    + r.p("extension").replaceAll("[^.A-Za-z0-9]", "");
            Files.createDirectories(StoreServer.UPLOADS);
            Files.write(StoreServer.UPLOADS.resolve(name), file.data);
            String url = s.baseUrl() + "/uploads/" + name;
            c.addProperty("license_upload", true);
            c.addProperty("license_verify", false);
            c.addProperty("license_url", url);
            return obj("success", true, "message", "Thank you! Your licence has been uploaded and is waiting for approval.", "license_url", url);
        });

        s.route("customer/logout", r -> {
            s.db().getAsJsonObject("sessions").remove(r.p("fcm_token"));
            return obj("success", "true", "message", "You have been logged out.");
        });
    }

    /** Opens a session for the device (keyed by fcm_token), sets its cookie and answers the shape login and register share. */
    private static JsonObject signIn(StoreServer s, JsonObject c, StoreServer.Req r, String message) {
        String id = c.get("customer_id").getAsString(), cookie = UUID.randomUUID().toString(), token = UUID.randomUUID().toString();
        s.db().getAsJsonObject("sessions").add(r.p("fcm_token"), obj("customer_id", id, "cookie_id", cookie, "app_token", token,
                "device_type", r.p("device_type"), "device_model", r.p("device_model")));
        r.reply.put("Set-Cookie", "OCSESSID=" + cookie + "; path=/");
        return obj("success", "true", "message", message,
                "license_upload", c.get("license_upload"), "license_verify", c.get("license_verify"),
                "data", obj("app_token", token, "cookie_id", cookie,
                        "customer", obj("customer_id", id, "first_name", c.get("firstname"), "telephone", c.get("telephone"))));
    }
}
