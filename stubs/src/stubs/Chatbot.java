/*
 * Serves one HTTP port. POSTs to the webhook path are parsed as JSON and passed to answer. Any
 * other path is read as a ticket PDF request and gets a 404 when Bookings has no PDF for it, and
 * any exception becomes a 500 whose body is the exception text. answer picks exactly one branch by
 * testing the lowercased message in a fixed order, so a message containing both "booking" and
 * "flight" goes to bookings, and a request whose metadata carries both searchKey and index skips
 * text matching entirely. A flight list runs FlightSearch.search first and records the passengers
 * and travel type under the returned searchKey in SEARCHES. That map keeps at most 500 keys and is
 * read and written only under its own lock. A later choice reads that entry back, and it also
 * needs FlightSearch to still hold the same search and accept it as bookable. Every message in the
 * reply is stamped with the sender's userid as recipient_id.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the chatbot, a REST-channel chatbot webhook (the real bot can't be had here):
 * POST http://localhost:5005/webhooks/rest/webhook takes what ChatbotVoice posts, {message,
 * sender:{userid}, metadata:{access_token[, searchKey, index]}}, and answers a JSON array of
 * messages ({text[, buttons:[{title, payload}]]} or {attachment}) by plain rules, no language model.
 * The app's forms travel as JSON inside text: flightslist (searched with {@link FlightSearch}),
 * payment_info for a chosen flight, mybookings (the sender's {@link Bookings}), goto and
 * flight_details_goto. A PNR of the sender's is answered with its ticket, served at /tickets/PNR.pdf.
 */
public final class Chatbot {

    public static final int PORT = 5005;
    public static final String URL = "http://localhost:" + PORT + "/webhooks/rest/webhook";
    static final String TICKETS = "http://localhost:" + PORT + "/tickets/";
    private static final int SHOWN = 5;
    private static final String[] MENU = {"Book a flight", "Search flights", "My trips", "Login", "Show Bookings"};
    private static final Pattern ROUTE = Pattern.compile("\\bfrom\\s+([a-z][a-z .]*?)\\s+to\\s+([a-z][a-z .]*?)"
            + "(?=\\s+(?:on|for|in|returning|return|departing|with|and)\\b|[,.]|$)|\\b([a-z]+)\\s+to\\s+([a-z]+)\\b");
    private static final Pattern DATE = Pattern.compile("(\\d{1,2})(?:st|nd|rd|th)?\\s+([a-z]{3})[a-z]*\\.?,?\\s+(\\d{4})|(\\d{4}-\\d{2}-\\d{2})");
    private static final Pattern PNR = Pattern.compile("[A-Z2-9]{6}");
    private static final String MONTHS = "janfebmaraprmayjunjulaugsepoctnovdec";

    /** Passengers, trip type and travel type of each search this bot made, by searchKey: the payment_info a choice gets. */
    private static final Map<String, JsonObject> SEARCHES = new LinkedHashMap<String, JsonObject>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, JsonObject> eldest) {
            return size() > 500;
        }
    };

    private Chatbot() {
    }

    static void start() {
        StandIns.listen(PORT, Chatbot::handle);
        System.out.println("stand-ins: chatbot at " + URL);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        StandIns.Reply reply;
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            if (path.equals("/webhooks/rest/webhook") && "POST".equals(ex.getRequestMethod())) {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                reply = StandIns.json(answer(e.isJsonObject() ? e.getAsJsonObject() : new JsonObject()));
            } else {
                byte[] pdf = path.matches("/tickets/\\w+\\.pdf") ? Bookings.ticketPdf(path.substring(9, path.length() - 4)) : null;
                reply = pdf == null ? new StandIns.Reply(404, "text/plain", new byte[0]) : new StandIns.Reply(200, "application/pdf", pdf);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new StandIns.Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("stand-ins: chatbot " + ex.getRequestMethod() + " " + path + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** The bot's messages for one request. */
    static JsonArray answer(JsonObject request) {
        String message = String.valueOf(StandIns.str(request, "message")).trim();
        String m = message.toLowerCase(Locale.ROOT);
        JsonObject meta = request.has("metadata") && request.get("metadata").isJsonObject() ? request.getAsJsonObject("metadata") : new JsonObject();
        String token = StandIns.str(meta, "access_token");
        JsonArray out = new JsonArray();
        if (StandIns.str(meta, "searchKey") != null && StandIns.str(meta, "index") != null) {
            chosen(out, StandIns.str(meta, "searchKey"), StandIns.str(meta, "index"));
        } else if (m.matches("/init|help|hi|hello|hey|menu|start")) {
            text(out, (m.equals("help") ? "Welcome back! " : "Hi! I am your travel assistant. ")
                    + "I can find and book flights, fill in the flight search, show your bookings and tickets, and open your trips.", MENU);
        } else if (m.contains("booking")) {
            bookings(out, token);
        } else if (m.contains("flight") || m.startsWith("search") || m.matches(".*\\bfrom .* to .*")) {
            flights(out, m, m.startsWith("search"));
        } else if (m.matches("(?s).*\\btrips\\b.*")) {
            if (Accounts.userIdForToken(token) == null) text(out, "Please log in to see your trips.", "Login");
            else form(out, "goto", "my trips");
        } else if (m.matches("log ?in|sign ?in")) {
            if (Accounts.userIdForToken(token) != null) text(out, "You are already logged in.");
            else form(out, "goto", "login");
        } else if (!ticket(out, message.toUpperCase(Locale.ROOT), token)) {
            text(out, "Sorry, I didn't get that. Try \"" + example(false) + "\", \"my bookings\", \"my trips\" or \"help\".");
        }
        JsonElement sender = request.get("sender");
        for (JsonElement e : out)
            e.getAsJsonObject().addProperty("recipient_id", sender != null && sender.isJsonObject() ? StandIns.str(sender.getAsJsonObject(), "userid") : null);
        return out;
    }

    private static void text(JsonArray out, String text, String... buttons) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        if (buttons.length > 0) {
            JsonArray list = new JsonArray();
            for (String b : buttons) {
                JsonObject button = new JsonObject();
                button.addProperty("title", b);
                button.addProperty("payload", "/" + b.toLowerCase(Locale.ROOT).replace(' ', '_'));
                list.add(button);
            }
            o.add("buttons", list);
        }
        out.add(o);
    }

    /** A form of the app: a JSON object under one key, sent as the message's text. */
    private static void form(JsonArray out, String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        text(out, o.toString());
    }

    private static void form(JsonArray out, String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        text(out, o.toString());
    }

    private static String example(boolean search) {
        return (search ? "search flights" : "flights") + " from BLR to DEL on " + LocalDate.now().plusDays(14).format(FlightSearch.DATE).replace(",", "")
                + (search ? "" : " for 2 adults");
    }

    /** A flight request: the flightslist form of a search, or (search) the flight_details_goto form that fills in the app's search. */
    private static void flights(JsonArray out, String m, boolean search) {
        Matcher route = ROUTE.matcher(m);
        if (!route.find()) {
            text(out, search ? "Tell me the route and date to fill in the flight search, e.g. \"" + example(true) + "\"."
                    : "Tell me your trip, e.g. \"" + example(false) + "\". Add \"returning on "
                    + LocalDate.now().plusDays(21).format(FlightSearch.DATE).replace(",", "") + "\" for a return trip.");
            return;
        }
        String origin = route.group(1) != null ? route.group(1) : route.group(3), destination = route.group(1) != null ? route.group(2) : route.group(4);
        Airports.Airport from = airport(origin), to = airport(destination);
        Matcher d = DATE.matcher(m);
        LocalDate day = d.find() ? date(d) : null, back = d.find() ? date(d) : null;
        boolean twoWay = m.contains("return") || m.contains("round");
        if (from == null || to == null) {
            text(out, "I can't find an airport for \"" + (from == null ? origin : destination).trim()
                    + "\". Please use a city or airport code such as Bengaluru (BLR), Mumbai (BOM) or Dubai (DXB).");
        } else if (from == to) {
            text(out, "The origin and the destination must differ.");
        } else if (day == null || (twoWay && back == null)) {
            text(out, "On which date" + (day == null ? "" : " do you return") + "? Please give it like \"" + LocalDate.now().plusDays(14).format(FlightSearch.DATE).replace(",", "") + "\".");
        } else if (day.isBefore(LocalDate.now()) || (back != null && twoWay && back.isBefore(day))) {
            text(out, "Please choose a departure from today on, and a return after the departure.");
        } else {
            int adults = count(m, "adults?", 1), children = count(m, "child(?:ren)?|kids?", 0), infants = count(m, "infants?", 0);
            String cls = m.contains("premium") ? "W" : m.contains("business") ? "C" : m.contains("first class") ? "F" : "Y";
            if (search) {
                goToSearch(out, from, to, day, twoWay ? back : null, adults, children, infants, cls);
            } else {
                list(out, from, to, day, twoWay ? back : null, adults, children, infants, cls);
            }
        }
    }

    private static void goToSearch(JsonArray out, Airports.Airport from, Airports.Airport to, LocalDate day, LocalDate back,
                                   int adults, int children, int infants, String cls) {
        JsonObject f = new JsonObject();
        f.addProperty("adults", adults);
        f.addProperty("children", children);
        f.addProperty("infants", infants);
        f.addProperty("origin", from.code);
        f.addProperty("origin_city_name", from.city);
        f.addProperty("destination", to.code);
        f.addProperty("destination_city_name", to.city);
        f.addProperty("departOn", day.format(FlightSearch.DATE));
        f.addProperty("depart_date", day.format(DateTimeFormatter.ofPattern("EEE", Locale.ENGLISH)));
        f.addProperty("travelClass", cls);
        // The app searches a round trip within one country as two one-way trips (RT), else as a special return (SR).
        f.addProperty("tripType", back == null ? "OW" : from.countryCode.equals(to.countryCode) ? "RT" : "SR");
        if (back != null) {
            f.addProperty("returnOn", back.format(FlightSearch.DATE));
            f.addProperty("return_date", back.format(DateTimeFormatter.ofPattern("EEE", Locale.ENGLISH)));
        }
        form(out, "flight_details_goto", f);
    }

    /** Searches one way, or special return when a return date is given, and lists the cheapest results. */
    private static void list(JsonArray out, Airports.Airport from, Airports.Airport to, LocalDate day, LocalDate back,
                             int adults, int children, int infants, String cls) {
        JsonObject reply = FlightSearch.search(from.code, to.code, day.format(FlightSearch.DATE), adults, children, infants, cls,
                back == null ? "OW" : "SR", back == null ? null : back.format(FlightSearch.DATE));
        JsonArray flights = reply.getAsJsonArray("flights");
        String trip = from.city + " to " + to.city + " on " + day.format(FlightSearch.DATE) + (back == null ? "" : ", returning " + back.format(FlightSearch.DATE));
        if (flights.size() == 0) {
            text(out, "Sorry, there are no flights from " + trip + ". Please try another date.");
            return;
        }
        String key = StandIns.str(reply, "searchKey");
        JsonObject info = new JsonObject();
        info.addProperty("trip_type", back == null ? "OW" : "SR");
        info.addProperty("Adults", adults);
        info.addProperty("Child", children);
        info.addProperty("infants", infants);
        info.addProperty("travel_type", StandIns.str(reply, "travelType"));
        synchronized (SEARCHES) {
            SEARCHES.put(key, info);
        }
        JsonArray records = new JsonArray();
        for (int i = 0; i < Math.min(SHOWN, flights.size()); i++) {
            JsonObject f = flights.get(i).getAsJsonObject();
            JsonArray segments = f.getAsJsonArray("segments");
            JsonObject r = new JsonObject(), onward = leg(segments.get(0));
            r.addProperty("validatingCarrierImage", StandIns.BASE_URL + "assets/airlineImages/" + StandIns.str(f, "validatingCarrier") + ".png");
            r.addProperty("searchKey", key);
            r.addProperty("index", f.get("index").getAsInt());
            r.addProperty("totalFare", fare(f));
            r.addProperty("msg", "I choose " + StandIns.str(onward, "airlineCode") + StandIns.str(onward, "flightNumber") + " at "
                    + StandIns.str(onward, "departureTime") + " on " + StandIns.str(onward, "departureDate"));
            if (back == null) {
                r.add("tripDuration", onward.get("tripDuration"));
                r.add("viaStops", onward.get("viaStops"));
                r.add("flight_info", onward);
            } else {
                r.add("departure_flight_info", onward);
                r.add("return_flight_info", leg(segments.get(1)));
            }
            records.add(r);
        }
        String who = adults + (adults == 1 ? " adult" : " adults") + (children > 0 ? ", " + children + " child(ren)" : "")
                + (infants > 0 ? ", " + infants + (infants == 1 ? " infant" : " infants") : "");
        text(out, "I found " + flights.size() + (flights.size() == 1 ? " flight" : " flights") + " from " + trip + " for " + who + ". "
                + (flights.size() > SHOWN ? "Here are the " + SHOWN + " cheapest. " : "") + "Tap one to book it.");
        JsonObject form = new JsonObject();
        if (back != null) form.addProperty("travtype", "SR");
        form.add("flightslist", records);
        text(out, form.toString());
    }

    /** The fare the traveller pays for a result (the lower of its total and discounted fares). */
    private static int fare(JsonObject flight) {
        return Math.min(flight.get("totalFare").getAsInt(), flight.get("discountedTotalFare").getAsInt());
    }

    /** A segment of a result: first flight, times and places of its first and last legs, duration, stops. */
    private static JsonObject leg(JsonElement segment) {
        JsonArray its = segment.getAsJsonObject().getAsJsonArray("itineraries");
        JsonObject first = its.get(0).getAsJsonObject(), last = its.get(its.size() - 1).getAsJsonObject(), l = new JsonObject();
        for (String k : new String[]{"airlineCode", "flightNumber", "departureAirportCode", "departureDate", "departureTime"}) l.add(k, first.get(k));
        for (String k : new String[]{"arrivalAirportCode", "arrivalDate", "arrivalTime"}) l.add(k, last.get(k));
        l.add("tripDuration", segment.getAsJsonObject().get("tripDuration"));
        l.addProperty("viaStops", its.size() - 1);
        return l;
    }

    /** A result chosen from a list: the payment_info form that leads to the passengers. */
    private static void chosen(JsonArray out, String key, String index) {
        JsonObject info;
        synchronized (SEARCHES) {
            info = SEARCHES.get(key);
        }
        FlightSearch.Option option = info == null || !index.matches("\\d+") ? null : FlightSearch.option(key, Integer.parseInt(index));
        JsonObject flight = option == null || !FlightSearch.bookable(key, option) ? null : FlightSearch.flight(key, Integer.parseInt(index));
        if (flight == null) {
            text(out, "Sorry, this fare is no longer available. Please search again.");
            return;
        }
        JsonObject p = info.deepCopy();
        p.remove("travel_type");
        p.addProperty("totalFare", fare(flight));
        JsonArray segments = flight.getAsJsonArray("segments");
        String[] parts = {"departure_flight_info", "return_flight_info"};
        for (int i = 0; i < segments.size(); i++) {
            JsonObject part = new JsonObject();
            part.add("flight_info", leg(segments.get(i)));
            part.addProperty("searchKey", key);
            part.addProperty("index", Integer.parseInt(index));
            part.add("travel_type", info.get("travel_type"));
            p.add(parts[i], part);
        }
        text(out, "Good choice: " + StandIns.str(flight, "validatingCarrierName") + ", total fare " + FlightSearch.CURRENCY + " " + fare(flight)
                + ". Next, the passengers' details.");
        form(out, "payment_info", p);
    }

    /** The sender's bookings as the mybookings form; each row's button sends its PNR. */
    private static void bookings(JsonArray out, String token) {
        JsonArray bookings = Bookings.forToken(token);
        if (bookings == null) {
            text(out, "Please log in to see your bookings.", "Login");
            return;
        }
        if (bookings.size() == 0) {
            text(out, "You have no bookings yet.", "Book a flight");
            return;
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : bookings) {
            JsonObject b = e.getAsJsonObject(), first = first(b), row = new JsonObject();
            row.addProperty("pnr", StandIns.str(b, "pnr"));
            row.addProperty("dept_dest_cities", StandIns.str(first, "departureAirportCity") + " - " + Airports.get(StandIns.str(b, "destination")).city);
            row.addProperty("dep date", StandIns.str(first, "departureDate") + " " + StandIns.str(first, "departureTime"));
            row.addProperty("btn", "Ticket " + StandIns.str(b, "pnr"));
            row.addProperty("airline_image", StandIns.BASE_URL + "assets/airlineImages/" + StandIns.str(b, "validatingCarrier") + ".png");
            rows.add(row);
        }
        text(out, "You have " + bookings.size() + (bookings.size() == 1 ? " booking" : " bookings") + ". Tap a ticket to download it.");
        form(out, "mybookings", rows);
    }

    private static JsonObject first(JsonObject booking) {
        return booking.getAsJsonObject("segment").getAsJsonArray("itineraries").get(0).getAsJsonObject();
    }

    /** A PNR of the sender's bookings: its ticket as an attachment. False when the message isn't one. */
    private static boolean ticket(JsonArray out, String message, String token) {
        if (!PNR.matcher(message).matches()) return false;
        JsonArray bookings = Bookings.forToken(token);
        for (JsonElement e : bookings == null ? new JsonArray() : bookings) {
            JsonObject b = e.getAsJsonObject();
            if (!message.equals(StandIns.str(b, "pnr"))) continue;
            text(out, "Here is the e-ticket of PNR " + message + " (" + StandIns.str(first(b), "departureAirportCity") + " - "
                    + Airports.get(StandIns.str(b, "destination")).city + ", " + StandIns.str(first(b), "departureDate") + "), saved in your Downloads.");
            JsonObject attachment = new JsonObject();
            attachment.addProperty("attachment", TICKETS + message + ".pdf");
            out.add(attachment);
            return true;
        }
        if (!message.matches(".*\\d.*")) return false;
        text(out, bookings == null ? "Please log in to get your tickets." : "I can't find a booking with PNR " + message + ".",
                bookings == null ? new String[]{"Login"} : new String[0]);
        return true;
    }

    private static Airports.Airport airport(String text) {
        String t = text.trim();
        Airports.Airport a = Airports.get(t);
        if (a != null) return a;
        JsonArray found = Airports.search(t).getAsJsonArray("airports");
        return found.size() == 0 ? null : Airports.get(StandIns.str(found.get(0).getAsJsonObject(), "airportCode"));
    }

    private static LocalDate date(Matcher d) {
        try {
            if (d.group(4) != null) return LocalDate.parse(d.group(4));
            int month = MONTHS.indexOf(d.group(2));
            return month < 0 || month % 3 != 0 ? null : LocalDate.of(Integer.parseInt(d.group(3)), month / 3 + 1, Integer.parseInt(d.group(1)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int count(String m, String word, int dflt) {
        Matcher c = Pattern.compile("(\\d+)\\s+(?:" + word + ")\\b").matcher(m);
        return c.find() ? Integer.parseInt(c.group(1)) : dflt;
    }
}
