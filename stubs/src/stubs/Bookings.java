package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in, bookings: book-ticket (only against a transaction the payment gateway
 * stand-in recorded as paid by the same user), the ticket as a PDF (downloadTicket), and the
 * user's bookings and upcoming trips.
 */
public final class Bookings {

    static final class Booking {
        final String pnr, userId;
        final ZonedDateTime departure;
        final JsonObject json;

        Booking(String pnr, String userId, ZonedDateTime departure, JsonObject json) {
            this.pnr = pnr;
            this.userId = userId;
            this.departure = departure;
            this.json = json;
        }
    }

    private static final Map<String, Booking> BOOKINGS = new LinkedHashMap<>();
    private static final String PNR_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private Bookings() {
    }

    static void register() {
        StandIns.post("b2c/authUser/flight/book-ticket", r -> book(r.accessToken(), r.json()));
        StandIns.route("b2c/authUser/flight/downloadTicket", r -> {
            String userId = Accounts.userIdForToken(r.accessToken());
            if (userId == null) return StandIns.json(Accounts.tokenError(r.accessToken()));
            Booking b = get(Accounts.decrypt(Accounts.LOGIN_KEY, StandIns.str(r.json(), "pnrNumber")));
            if (b == null || !b.userId.equals(userId))
                return new StandIns.Reply(404, "application/json", StandIns.status(404, "Invalid PNR").toString().getBytes(StandardCharsets.UTF_8));
            return new StandIns.Reply(200, "application/pdf", pdf(b));
        });
        StandIns.post("b2c/authUser/flight/myBookings", r -> list(r.accessToken(), false, true));
        StandIns.post("b2c/authUser/flight/upcomingTrips", r -> list(r.accessToken(), true, true));
        StandIns.post("wsUser/myBookings", r -> list(StandIns.str(r.json(), "token"), false, false));
    }

    /** The bookings of a token's user, newest first; null for an unknown or signed-out token. */
    public static JsonArray forToken(String token) {
        return array(token, false);
    }

    /** The token's bookings not yet flown, soonest first; null for an unknown or signed-out token. */
    public static JsonArray upcomingForToken(String token) {
        return array(token, true);
    }

    /** The ticket PDF of a PNR, or null when there is no such booking. */
    public static byte[] ticketPdf(String pnr) throws IOException {
        Booking b = get(pnr);
        return b == null ? null : pdf(b);
    }

    private static JsonArray array(String token, boolean upcoming) {
        String userId = Accounts.userIdForToken(token);
        if (userId == null) return null;
        JsonArray a = new JsonArray();
        for (JsonObject b : ofUser(userId, upcoming)) a.add(b);
        return a;
    }

    static synchronized Booking get(String pnr) {
        return pnr == null ? null : BOOKINGS.get(pnr.trim().toUpperCase());
    }

    static synchronized List<JsonObject> ofUser(String userId, boolean upcoming) {
        List<Booking> list = new ArrayList<>();
        ZonedDateTime now = ZonedDateTime.now();
        for (Booking b : BOOKINGS.values())
            if (b.userId.equals(userId) && (!upcoming || b.departure.isAfter(now))) list.add(b);
        if (upcoming) list.sort(Comparator.comparing(b -> b.departure.toInstant()));
        else java.util.Collections.reverse(list);
        List<JsonObject> out = new ArrayList<>();
        for (Booking b : list) out.add(b.json.deepCopy());
        return out;
    }

    /** token in the query (access_token, OAuth-style errors) or in the body (legacy wsUser, statusCode errors). */
    static JsonObject list(String token, boolean upcoming, boolean oauth) {
        JsonArray bookings = array(token, upcoming);
        if (bookings == null)
            return oauth ? Accounts.tokenError(token) : StandIns.status(401, "Session expired. Please login again");
        if (bookings.size() == 0) return StandIns.status(204, "No bookings found");
        JsonObject o = StandIns.status(200, "Success");
        o.add("bookings", bookings);
        return o;
    }

    static JsonObject book(String token, JsonObject body) {
        String userId = Accounts.userIdForToken(token);
        if (userId == null) return Accounts.tokenError(token);
        JsonObject ref = body.has("searchKeyIndexRefs") && body.get("searchKeyIndexRefs").isJsonObject()
                ? body.getAsJsonObject("searchKeyIndexRefs") : new JsonObject();
        String key = StandIns.str(ref, "searchKey");
        String index = StandIns.str(ref, "index");
        FlightSearch.Option o = index == null || !index.matches("\\d+") ? null : FlightSearch.option(key, Integer.parseInt(index));
        if (o == null || !FlightSearch.bookable(key, o))
            return StandIns.status(410, "This flight is no longer available. Please search again.");
        JsonArray passengers = body.has("passengerInfo") && body.get("passengerInfo").isJsonArray()
                ? body.getAsJsonArray("passengerInfo") : new JsonArray();
        if (passengers.size() == 0) return StandIns.status(400, "Passenger details are required");
        int[] fareNow = FlightSearch.fare(o);
        int fare = FlightSearch.charged(fareNow);
        // The purchase check: the payment must be one the gateway recorded as paid by this user.
        if (!PaymentGateway.charge(StandIns.str(body, "paymentId"), userId, fare))
            return StandIns.status(402, "Payment not received for this booking");

        JsonObject flight = o.json;
        JsonArray segments = flight.getAsJsonArray("segments");
        JsonArray itineraries = new JsonArray();
        for (JsonElement s : segments) itineraries.addAll(s.getAsJsonObject().getAsJsonArray("itineraries"));
        JsonArray onward = segments.get(0).getAsJsonObject().getAsJsonArray("itineraries");
        JsonObject b = new JsonObject();
        b.addProperty("bookingDate", LocalDate.now().format(FlightSearch.DATE));
        b.addProperty("bookingStatus", "CONFIRMED");
        b.addProperty("source", StandIns.str(onward.get(0).getAsJsonObject(), "departureAirportCode"));
        b.addProperty("destination", StandIns.str(onward.get(onward.size() - 1).getAsJsonObject(), "arrivalAirportCode"));
        b.addProperty("tripType", segments.size() > 1 ? "Roundtrip" : "Oneway");
        b.addProperty("travelType", o.travelType);
        b.addProperty("totalFare", fare);
        b.addProperty("currencyCode", FlightSearch.CURRENCY);
        b.addProperty("validatingCarrier", StandIns.str(flight, "validatingCarrier"));
        b.addProperty("validatingCarrierName", StandIns.str(flight, "validatingCarrierName"));
        b.addProperty("paymentId", StandIns.str(body, "paymentId"));
        b.add("passengerInfo", passengers.deepCopy());
        if (body.has("contactPerson")) b.add("contactPerson", body.get("contactPerson").deepCopy());
        JsonObject segment = new JsonObject();
        segment.add("itineraries", itineraries.deepCopy());
        b.add("segment", segment);
        String pnr;
        synchronized (Bookings.class) {
            do {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 6; i++) sb.append(PNR_CHARS.charAt(RANDOM.nextInt(PNR_CHARS.length())));
                pnr = sb.toString();
            } while (BOOKINGS.containsKey(pnr));
            b.addProperty("pnr", pnr);
            BOOKINGS.put(pnr, new Booking(pnr, userId, o.first().dep, b));
        }
        JsonObject reply = StandIns.status(200, "Booking confirmed");
        reply.addProperty("pnr", pnr);
        reply.addProperty("bookingStatus", "CONFIRMED");
        reply.addProperty("totalFare", fare);
        return reply;
    }

    /** The e-ticket: PNR, status, passengers, flights and fare. */
    static byte[] pdf(Booking booking) throws IOException {
        JsonObject b = booking.json;
        List<Object[]> lines = new ArrayList<>();
        PDFont bold = PDType1Font.HELVETICA_BOLD, plain = PDType1Font.HELVETICA;
        lines.add(new Object[]{bold, 18f, "E-Ticket"});
        lines.add(new Object[]{plain, 11f, "PNR: " + booking.pnr + "    Status: " + StandIns.str(b, "bookingStatus")
                + "    Booked on: " + StandIns.str(b, "bookingDate")});
        lines.add(new Object[]{bold, 13f, "Passengers"});
        int n = 1;
        for (JsonElement e : b.getAsJsonArray("passengerInfo")) {
            JsonObject p = e.getAsJsonObject();
            lines.add(new Object[]{plain, 11f, (n++) + ". " + StandIns.str(p, "passengerTitle") + " " + StandIns.str(p, "firstName")
                    + " " + StandIns.str(p, "lastName") + " (" + StandIns.str(p, "passengerType") + ")"});
        }
        lines.add(new Object[]{bold, 13f, "Flights (" + StandIns.str(b, "tripType") + ", " + StandIns.str(b, "travelType") + ")"});
        for (JsonElement e : b.getAsJsonObject("segment").getAsJsonArray("itineraries")) {
            JsonObject i = e.getAsJsonObject();
            lines.add(new Object[]{plain, 11f, StandIns.str(i, "airlineName") + " " + StandIns.str(i, "airlineCode") + "-"
                    + StandIns.str(i, "flightNumber") + "    " + StandIns.str(i, "duration")});
            lines.add(new Object[]{plain, 11f, "    " + StandIns.str(i, "departureAirportCity") + " (" + StandIns.str(i, "departureAirportCode")
                    + ") " + StandIns.str(i, "departureDate") + " " + StandIns.str(i, "departureTime") + "  ->  "
                    + StandIns.str(i, "arrivalAirportCity") + " (" + StandIns.str(i, "arrivalAirportCode") + ") "
                    + StandIns.str(i, "arrivalDate") + " " + StandIns.str(i, "arrivalTime")});
        }
        lines.add(new Object[]{bold, 13f, "Fare"});
        lines.add(new Object[]{plain, 11f, "Total fare: " + StandIns.str(b, "currencyCode") + " " + StandIns.str(b, "totalFare")
                + "    Payment: " + StandIns.str(b, "paymentId")});
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                float y = 790;
                for (Object[] l : lines) {
                    float size = (Float) l[1];
                    y -= size * 1.7f;
                    cs.beginText();
                    cs.setFont((PDFont) l[0], size);
                    cs.newLineAtOffset(50, y);
                    // The standard fonts carry Latin-1 glyphs only.
                    cs.showText(((String) l[2]).replaceAll("[^\\x20-\\x7E]", "?"));
                    cs.endText();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }
}
