/*
 * Serves the account endpoints that register() binds with StandIns, keeping all state in static
 * maps guarded by the class lock. Sign-up stores a user under the mobile number and sends a
 * six-digit OTP, which is recorded for lastOtp() and appended to the outbox file. verifyOtp must
 * then match that OTP within ten minutes and receive two matching passwords, after AES decryption,
 * before login can succeed. Login finds the user by mobile number or email, compares the decrypted
 * password and maps a new UUID token to the user. The profile, password, image and signout calls
 * look the user up by that token.
 */
package stubs;

import com.google.gson.JsonObject;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Backend stand-in, accounts: sign-up with an OTP (delivered to the outbox: stdout and
 * target/otp-outbox.txt, SMS can't be had), password set by OTP, login tokens, profile and the
 * legacy wsUser/* calls. Passwords, amounts and PNRs arrive AES-encrypted with the key of the
 * screen that sends them.
 */
public final class Accounts {

    /** AES keys (key = IV) of the screens that send encrypted fields. */
    public static final String LOGIN_KEY = "AES_KEY_16_BYTES";
    static final String OTP_KEY = "KEY_PLACEHOLDER_";
    static final String PROFILE_KEY = "AES_KEY_16_CHARS";

    public static final Path OUTBOX = Paths.get("target", "otp-outbox.txt").toAbsolutePath();
    private static final long OTP_VALIDITY_MS = 10 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class User {
        final String id;
        String firstName = "", lastName = "", email = "", mobile = "", password;
        String gender = "", dob = "", address = "", city = "", state = "", country = "", zipcode = "";
        String imagePath = "";

        User(String id) {
            this.id = id;
        }
    }

    private static final Map<String, User> USERS = new HashMap<>();      // by mobile
    private static final Map<String, User> TOKENS = new HashMap<>();
    private static final Map<String, String> OTPS = new HashMap<>();     // mobile -> pending OTP
    private static final Map<String, Long> OTP_EXPIRY = new HashMap<>();
    private static final Map<String, String> SENT = new HashMap<>();     // mobile -> last OTP sent
    private static final Map<String, byte[]> IMAGES = new HashMap<>();   // path -> uploaded image

    private Accounts() {
    }

    static void register() {
        StandIns.post("b2c/user/signup", r -> signup(r.json()));
        StandIns.post("b2c/user/resend_otp", r -> resendOtp(r.json()));
        StandIns.post("b2c/user/verify_otp", r -> verifyOtp(r.json()));
        StandIns.post("b2c/user/forgotPassword", r -> forgotPassword(r.json()));
        StandIns.post("b2c/user/login", r -> login(r.json()));
        StandIns.post("b2c/authUser/getUserProfile", r -> profile(r.accessToken()));
        StandIns.post("b2c/authUser/changePassword", r -> changePassword(r.accessToken(), r.json(), PROFILE_KEY));
        StandIns.post("wsUser/myProfile", r -> legacyProfile(r.json()));
        StandIns.post("wsUser/updateProfile", r -> updateProfile(r.json()));
        StandIns.post("wsUser/changePassword", r -> {
            JsonObject body = r.json();
            return changePassword(StandIns.str(body, "token"), body, null);
        });
        StandIns.post("wsUser/profileImage", r -> profileImage(r.json()));
        StandIns.post("wsUser/signout", r -> signout(r.json()));
        StandIns.prefix("images/profile/", r -> {
            byte[] image = image(r.path);
            return image == null ? new StandIns.Reply(404, "text/plain", new byte[0])
                    : new StandIns.Reply(200, "image/jpeg", image);
        });
    }

    /** The last OTP sent to this mobile number (the outbox as a test reads it), or null. */
    public static synchronized String lastOtp(String mobile) {
        return SENT.get(mobile == null ? null : mobile.trim());
    }

    /** The user id a token belongs to, or null for an unknown or signed-out token. */
    public static synchronized String userIdForToken(String token) {
        User u = token == null ? null : TOKENS.get(token);
        return u == null ? null : u.id;
    }

    static synchronized User userForToken(String token) {
        return token == null ? null : TOKENS.get(token);
    }

    /** Decrypts an AES/CBC/PKCS5Padding Base64 field sent with the given key (key = IV); null if it can't. */
    public static String decrypt(String key, String base64) {
        if (base64 == null) return null;
        try {
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
            // A '+' that URL-decoding turned into a space is put back.
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64.replace(' ', '+'))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The OAuth-style reply of the access_token calls for a missing, unknown or signed-out token. */
    static JsonObject tokenError(String token) {
        JsonObject o = new JsonObject();
        if (token == null || token.isEmpty()) {
            o.addProperty("error", "unauthorized");
            o.addProperty("error_description", "Full authentication is required to access this resource");
        } else {
            o.addProperty("error", "invalid_token");
            o.addProperty("error_description", "Invalid access token: " + token);
        }
        return o;
    }

    private static String mobileOf(JsonObject body) {
        String m = StandIns.str(body, "mobile");
        return m == null ? "" : m.trim();
    }

    private static User byLogin(String name) {
        for (User u : USERS.values())
            if (u.mobile.equals(name) || (!u.email.isEmpty() && u.email.equalsIgnoreCase(name))) return u;
        return null;
    }

    private static void sendOtp(String mobile) {
        String otp = String.format("%06d", RANDOM.nextInt(1_000_000));
        OTPS.put(mobile, otp);
        OTP_EXPIRY.put(mobile, System.currentTimeMillis() + OTP_VALIDITY_MS);
        SENT.put(mobile, otp);
        String line = LocalDateTime.now().withNano(0) + " to " + mobile + ": your one-time password is " + otp;
        System.out.println("stand-ins: OTP outbox: " + line);
        try {
            Files.createDirectories(OUTBOX.getParent());
            Files.writeString(OUTBOX, line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("stand-ins: cannot write " + OUTBOX + ": " + e);
        }
    }

    static synchronized JsonObject signup(JsonObject body) {
        String mobile = mobileOf(body);
        String email = StandIns.str(body, "email");
        email = email == null ? "" : email.trim();
        String first = StandIns.str(body, "firstName");
        if (!mobile.matches("\\d{10}") || first == null || first.trim().isEmpty())
            return StandIns.status(400, "First name and a 10 digit mobile number are required");
        User existing = USERS.get(mobile);
        if (existing != null && existing.password != null)
            return StandIns.status(409, "This mobile number is already registered");
        for (User u : USERS.values())
            if (u != existing && u.password != null && !email.isEmpty() && u.email.equalsIgnoreCase(email))
                return StandIns.status(409, "This email is already registered");
        User u = existing != null ? existing : new User("U" + (USERS.size() + 1));
        u.firstName = first.trim();
        String last = StandIns.str(body, "lastName");
        u.lastName = last == null ? "" : last.trim();
        u.email = email;
        u.mobile = mobile;
        USERS.put(mobile, u);
        sendOtp(mobile);
        return StandIns.status(200, "An OTP has been sent to your mobile number");
    }

    static synchronized JsonObject resendOtp(JsonObject body) {
        String mobile = mobileOf(body);
        if (!USERS.containsKey(mobile)) return StandIns.status(404, "This mobile number is not registered");
        sendOtp(mobile);
        return StandIns.status(200, "An OTP has been resent to your mobile number");
    }

    static synchronized JsonObject forgotPassword(JsonObject body) {
        String mobile = mobileOf(body);
        User u = USERS.get(mobile);
        if (u == null || u.password == null) return StandIns.status(404, "This mobile number is not registered");
        sendOtp(mobile);
        return StandIns.status(200, "An OTP has been sent to your registered mobile number");
    }

    /** Checks the OTP sent to the mobile number and sets the password (sign-up and forgot password). */
    static synchronized JsonObject verifyOtp(JsonObject body) {
        String mobile = mobileOf(body);
        User u = USERS.get(mobile);
        String otp = OTPS.get(mobile);
        String given = StandIns.str(body, "guestOtp");
        if (u == null || otp == null || given == null || !otp.equals(given.trim())
                || System.currentTimeMillis() > OTP_EXPIRY.get(mobile))
            return StandIns.status(400, "Invalid or expired OTP");
        String password = decrypt(OTP_KEY, StandIns.str(body, "password"));
        String confirm = decrypt(OTP_KEY, StandIns.str(body, "conformPassword"));
        if (password == null || password.isEmpty() || !password.equals(confirm))
            return StandIns.status(400, "Password and confirm password do not match");
        u.password = password;
        OTPS.remove(mobile);
        return StandIns.status(200, "Password generated successfully");
    }

    static synchronized JsonObject login(JsonObject body) {
        String name = decrypt(LOGIN_KEY, StandIns.str(body, "userName"));
        String password = decrypt(LOGIN_KEY, StandIns.str(body, "password"));
        User u = name == null ? null : byLogin(name.trim());
        JsonObject o = new JsonObject();
        if (u == null || u.password == null || !u.password.equals(password)) {
            o.addProperty("error", "invalid_grant");
            o.addProperty("error_description", "Bad credentials");
            return o;
        }
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, u);
        o.addProperty("access_token", token);
        o.addProperty("token_type", "bearer");
        return o;
    }

    static JsonObject profile(String token) {
        User u = userForToken(token);
        if (u == null) return tokenError(token);
        JsonObject o = StandIns.status(200, "Success");
        synchronized (Accounts.class) {
            o.addProperty("firstName", u.firstName);
            o.addProperty("lastName", u.lastName);
            o.addProperty("email", u.email);
            o.addProperty("mobile", u.mobile);
            o.addProperty("zipcode", u.zipcode);
            o.addProperty("dob", u.dob);
            o.addProperty("address", u.address);
            o.addProperty("city", u.city);
            o.addProperty("state", u.state);
            o.addProperty("country", u.country);
            o.addProperty("gender", u.gender);
            o.addProperty("imageEncoder", u.imagePath);
        }
        o.addProperty("bookedFlightsCount", Bookings.ofUser(u.id, false).size());
        o.addProperty("upcomingCount", Bookings.ofUser(u.id, true).size());
        return o;
    }

    /** key null: plain passwords (wsUser/changePassword), else AES with that key. */
    static synchronized JsonObject changePassword(String token, JsonObject body, String key) {
        User u = userForToken(token);
        if (u == null)
            return key == null ? StandIns.status(401, "Session expired. Please login again") : tokenError(token);
        String old = StandIns.str(body, "oldPassword");
        String password = StandIns.str(body, "password");
        if (key != null) {
            old = decrypt(key, old);
            password = decrypt(key, password);
        }
        if (old == null || !old.equals(u.password)) return StandIns.status(400, "Old password is incorrect");
        if (password == null || password.isEmpty()) return StandIns.status(400, "New password is required");
        u.password = password;
        return StandIns.status(200, "Password changed successfully");
    }

    static synchronized JsonObject legacyProfile(JsonObject body) {
        User u = userForToken(StandIns.str(body, "token"));
        if (u == null) return StandIns.status(401, "Session expired. Please login again");
        JsonObject o = StandIns.status(200, "Success");
        String[][] fields = {{"firstName", u.firstName}, {"lastName", u.lastName}, {"gender", u.gender},
                {"mobile", u.mobile}, {"zipcode", u.zipcode}, {"address", u.address}, {"city", u.city},
                {"country", u.country}};
        // Only what the user has: the screen fills a field for each key present.
        for (String[] f : fields)
            if (!f[1].isEmpty()) o.addProperty(f[0], f[1]);
        return o;
    }

    static synchronized JsonObject updateProfile(JsonObject body) {
        User u = userForToken(StandIns.str(body, "token"));
        if (u == null) return StandIns.status(401, "Session expired. Please login again");
        String mobile = mobileOf(body);
        if (!mobile.isEmpty() && !mobile.equals(u.mobile)) {
            if (USERS.containsKey(mobile)) return StandIns.status(409, "This mobile number is already registered");
            USERS.remove(u.mobile);
            u.mobile = mobile;
            USERS.put(mobile, u);
        }
        if (StandIns.str(body, "firstName") != null) u.firstName = StandIns.str(body, "firstName").trim();
        if (StandIns.str(body, "lastName") != null) u.lastName = StandIns.str(body, "lastName").trim();
        return StandIns.status(200, "Profile updated successfully");
    }

    static synchronized JsonObject profileImage(JsonObject body) {
        User u = userForToken(StandIns.str(body, "token"));
        if (u == null) return StandIns.status(401, "Session expired. Please login again");
        String image = StandIns.str(body, "imageEncoder");
        if (!"Save".equals(StandIns.str(body, "operation")) || image == null)
            return StandIns.status(400, "No image to save");
        u.imagePath = "images/profile/" + u.id + ".jpg";
        IMAGES.put(u.imagePath, Base64.getMimeDecoder().decode(image));
        JsonObject o = StandIns.status(200, "Profile image saved");
        o.addProperty("imageEncoder", u.imagePath);
        return o;
    }

    static synchronized byte[] image(String path) {
        return IMAGES.get(path);
    }

    static synchronized JsonObject signout(JsonObject body) {
        if (TOKENS.remove(StandIns.str(body, "token")) == null)
            return StandIns.status(401, "Session expired. Please login again");
        return StandIns.status(200, "Logged out successfully");
    }
}
