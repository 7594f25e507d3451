package stubs;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the payment gateway (billing can't be had): b2b/pg/paymentRedirection takes the
 * form PaymentPage posts, records a transaction and answers a page whose script reports
 * Android.closeActivity(status, transactionID) to the app, status "0" meaning paid. It answers
 * unpaid: only a test may set {@link #decision} to pay.
 */
public final class PaymentGateway {

    public static final class Transaction {
        public final String id, userId;
        /** The amount of encryptedTotalAmount, NaN when it can't be read. */
        public final double amount;
        /** The posted form, values URL-decoded. */
        public final Map<String, String> form;
        boolean paid;
        double unbooked;

        Transaction(String id, String userId, double amount, Map<String, String> form) {
            this.id = id;
            this.userId = userId;
            this.amount = amount;
            this.form = form;
        }

        public synchronized boolean isPaid() {
            return paid;
        }
    }

    /** Whether the customer pays a transaction. Unpaid; tests alone may set it. */
    public static volatile Predicate<Transaction> decision = t -> false;

    private static final Pattern ORDER = Pattern.compile("[a-z0-9]{5}TRVL@(\\d+(\\.\\d+)?)");
    private static final Map<String, Transaction> TRANSACTIONS = new HashMap<>();
    private static int sequence = 1000000;

    private PaymentGateway() {
    }

    static void register() {
        StandIns.route("b2b/pg/paymentRedirection", r -> {
            Transaction t = pay(r.text(), r.accessToken());
            String status = t.isPaid() ? "0" : "1";
            String html = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>Payment</title></head><body><h3>Payment " + (t.isPaid() ? "successful" : "failed")
                    + "</h3><p>Transaction " + t.id + "</p><script>window.onload = function () {"
                    + " if (window.Android) Android.closeActivity(\"" + status + "\", \"" + t.id + "\"); };"
                    + "</script></body></html>";
            return new StandIns.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
    }

    /**
     * Records a transaction for the posted form (URL-encoded, as a gateway reads it) and lets the
     * decision pay it. An amount posted without encoding, its '+' decoded to ' ', is read too.
     */
    static Transaction pay(String body, String accessToken) {
        Map<String, String> form = new HashMap<>();
        for (String part : body.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) form.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String userId = Accounts.userIdForToken(accessToken != null ? accessToken : form.get("token"));
        String encrypted = form.get("encryptedTotalAmount");
        String order = Accounts.decrypt(Accounts.LOGIN_KEY, encrypted);
        if (order == null && encrypted != null)
            order = Accounts.decrypt(Accounts.LOGIN_KEY, encrypted.replace(' ', '+'));
        Matcher m = ORDER.matcher(order == null ? "" : order);
        double amount = m.matches() ? Double.parseDouble(m.group(1)) : Double.NaN;
        Transaction t;
        synchronized (TRANSACTIONS) {
            t = new Transaction("TXN" + (++sequence), userId, amount, form);
            TRANSACTIONS.put(t.id, t);
        }
        synchronized (t) {
            t.paid = userId != null && amount > 0 && decision.test(t);
            t.unbooked = t.paid ? amount : 0;
        }
        System.out.println("stand-ins: payment " + t.id + " of " + amount + " for " + userId + (t.paid ? ": paid" : ": unpaid"));
        return t;
    }

    /** The transaction of an id, or null. */
    public static Transaction transaction(String id) {
        synchronized (TRANSACTIONS) {
            return id == null ? null : TRANSACTIONS.get(id);
        }
    }

    /** Takes a booking's fare from a paid transaction of the user; false if it isn't paid, isn't theirs or doesn't cover it. */
    static boolean charge(String id, String userId, int fare) {
        Transaction t = transaction(id);
        if (t == null) return false;
        synchronized (t) {
            if (!t.paid || !t.userId.equals(userId) || t.unbooked + 0.5 < fare) return false;
            t.unbooked -= fare;
            return true;
        }
    }
}
