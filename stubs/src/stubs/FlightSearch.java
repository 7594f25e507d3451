package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Backend stand-in, flights: b2c/flight/search over the weekly schedule of stubs/data/schedule
 * (direct flights and one-stop connections of one carrier via a hub), and fare-rule, baggage and
 * fare-change for a searchKey/index of an earlier search (fare-rule also for a fare family sent as
 * fareCode). Fares scale with the passengers, the class and how near the departure is; a search
 * stays bookable for 30 minutes.
 */
public final class FlightSearch {

    public static final String CURRENCY = "INR";
    static final long SEARCH_VALIDITY_MS = 30 * 60 * 1000;
    private static final String CLASSES = "YWCF";
    public static final DateTimeFormatter DATE = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("dd MMM, yyyy").toFormatter(Locale.ENGLISH);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    /** One row of the schedule. */
    static final class Flight {
        final String carrier, number, from, to, days, family;
        final LocalTime departure;
        final int minutes;
        final int[] fares = new int[4];
        final boolean refundable;

        Flight(String[] c) {
            carrier = c[0];
            number = c[1];
            from = c[2];
            to = c[3];
            days = c[4];
            departure = LocalTime.parse(c[5]);
            minutes = Integer.parseInt(c[6]);
            for (int i = 0; i < 4; i++) fares[i] = Integer.parseInt(c[7 + i]);
            refundable = Boolean.parseBoolean(c[11]);
            family = c[12];
        }

        boolean operatesOn(LocalDate d) {
            return days.indexOf((char) ('0' + d.getDayOfWeek().getValue())) >= 0;
        }
    }

    /** A flight on a date. */
    static final class Leg {
        final Flight flight;
        final ZonedDateTime dep, arr;

        Leg(Flight f, LocalDate date) {
            flight = f;
            dep = ZonedDateTime.of(date, f.departure, Airports.get(f.from).zone);
            arr = dep.plusMinutes(f.minutes).withZoneSameInstant(Airports.get(f.to).zone);
        }
    }

    /** One result: one segment (one way) or two (special return), each a list of legs. */
    static final class Option {
        final List<List<Leg>> segments = new ArrayList<>();
        int travelClass, adults, children, infants;
        String travelType;
        int totalFare, discountedFare;
        JsonObject json;

        Leg first() {
            return segments.get(0).get(0);
        }

        String carrier() {
            return first().flight.carrier;
        }
    }

    static final class Search {
        final String key = UUID.randomUUID().toString();
        final long created = System.currentTimeMillis();
        final List<Option> options = new ArrayList<>();
    }

    private static final List<Flight> SCHEDULE = new ArrayList<>();
    private static final Map<String, String[]> AIRLINES = new HashMap<>();
    private static final Map<String, Search> SEARCHES = new LinkedHashMap<String, Search>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Search> eldest) {
            return size() > 500;
        }
    };

    static {
        for (String[] c : StandIns.rows("schedule")) SCHEDULE.add(new Flight(c));
        for (String[] c : StandIns.rows("airlines")) AIRLINES.put(c[0], c);
    }

    private FlightSearch() {
    }

    static void register() {
        StandIns.post("b2c/flight/search", r -> {
            JsonObject b = r.json();
            return search(StandIns.str(b, "origin"), StandIns.str(b, "destination"), StandIns.str(b, "departOn"),
                    num(b, "adults", 1), num(b, "children", 0), num(b, "infants", 0), StandIns.str(b, "travelClass"),
                    StandIns.str(b, "tripType"), StandIns.str(b, "returnOn"));
        });
        StandIns.post("b2c/flight/fare-rule", r -> r.json().has("searchKeyIndexRef") ? fareRules(find(r.json()))
                : familyRules(StandIns.str(r.json(), "fareCode")));
        StandIns.post("b2c/flight/baggage", r -> baggage(find(r.json())));
        StandIns.post("b2c/flight/fare-change", r -> fareChange(find(r.json())));
    }

    private static int num(JsonObject b, String key, int dflt) {
        String s = StandIns.str(b, key);
        return s == null || s.isEmpty() ? dflt : (int) Double.parseDouble(s);
    }

    static String airlineName(String code) {
        String[] a = AIRLINES.get(code);
        return a == null ? code : a[1];
    }

    /** "dd MMM, yyyy" as the app sends it, or ISO yyyy-MM-dd; null if neither. */
    public static LocalDate parseDate(String s) {
        if (s == null) return null;
        for (DateTimeFormatter f : new DateTimeFormatter[]{DATE, DateTimeFormatter.ISO_LOCAL_DATE}) {
            try {
                return LocalDate.parse(s.trim(), f);
            } catch (RuntimeException e) {
                // try the next form
            }
        }
        return null;
    }

    public static String duration(ZonedDateTime from, ZonedDateTime to) {
        long m = Duration.between(from, to).toMinutes();
        return (m / 60) + "h " + (m % 60) + "m";
    }

    /**
     * Searches the schedule, keeps the results under a new searchKey and answers the reply of
     * b2c/flight/search: statusCode, searchKey, travelType ("Domestic"/"International"),
     * totalFlights and flights[] (each with searchKey and index), cheapest first. tripType "SR"
     * pairs an onward and a return flight of one carrier in one result; anything else is one way.
     * travelClass Y, W, C, F, or A/absent for economy. Dates as "dd MMM, yyyy" or yyyy-MM-dd.
     */
    public static JsonObject search(String origin, String destination, String date, int adults, int children,
                                    int infants, String travelClass, String tripType, String returnDate) {
        Airports.Airport from = Airports.get(origin), to = Airports.get(destination);
        LocalDate day = parseDate(date);
        boolean special = "SR".equalsIgnoreCase(tripType);
        LocalDate back = special ? parseDate(returnDate) : null;
        JsonObject reply = new JsonObject();
        reply.add("flights", new JsonArray());
        reply.addProperty("totalFlights", 0);
        if (from == null || to == null || from == to || day == null || adults < 1 || (special && (back == null || back.isBefore(day)))) {
            reply.addProperty("statusCode", 400);
            reply.addProperty("message", "Please check the airports, dates and passengers");
            return reply;
        }
        int cls = travelClass == null || CLASSES.indexOf(travelClass.toUpperCase(Locale.ROOT)) < 0 ? 0
                : CLASSES.indexOf(travelClass.toUpperCase(Locale.ROOT));
        String travelType = from.countryCode.equals(to.countryCode) ? "Domestic" : "International";
        Search search = new Search();
        List<List<Leg>> onward = routes(from.code, to.code, day);
        List<List<Leg>> returns = special ? routes(to.code, from.code, back) : null;
        for (List<Leg> out : onward) {
            if (!special) {
                add(search, cls, adults, children, infants, travelType, out, null);
                continue;
            }
            for (List<Leg> in : returns)
                if (in.get(0).flight.carrier.equals(out.get(0).flight.carrier)
                        && !in.get(0).dep.isBefore(out.get(out.size() - 1).arr.plusHours(2)))
                    add(search, cls, adults, children, infants, travelType, out, in);
        }
        search.options.sort(Comparator.comparingInt(o -> o.totalFare));
        while (search.options.size() > 40) search.options.remove(search.options.size() - 1);
        JsonArray flights = new JsonArray();
        for (int i = 0; i < search.options.size(); i++) {
            Option o = search.options.get(i);
            o.json = toJson(o, search.key, i);
            flights.add(o.json);
        }
        synchronized (SEARCHES) {
            SEARCHES.put(search.key, search);
        }
        reply.addProperty("statusCode", 200);
        reply.addProperty("searchKey", search.key);
        reply.addProperty("travelType", travelType);
        reply.addProperty("currencyCode", CURRENCY);
        reply.addProperty("totalFlights", flights.size());
        reply.add("flights", flights);
        return reply;
    }

    /** Direct flights and one-stop connections (one carrier, 45 min to 6 h at the hub) departing on the day, not yet gone. */
    static List<List<Leg>> routes(String from, String to, LocalDate day) {
        List<List<Leg>> routes = new ArrayList<>();
        ZonedDateTime now = ZonedDateTime.now();
        boolean domestic = country(from).equals(country(to));
        for (Flight f : SCHEDULE) {
            if (!f.from.equals(from) || !f.operatesOn(day)) continue;
            Leg first = new Leg(f, day);
            if (first.dep.isBefore(now)) continue;
            if (f.to.equals(to)) {
                routes.add(List.of(first));
                continue;
            }
            // A trip within one country connects within it.
            if (domestic && !country(f.to).equals(country(from))) continue;
            for (Flight g : SCHEDULE) {
                if (!g.from.equals(f.to) || !g.to.equals(to) || !g.carrier.equals(f.carrier)) continue;
                for (LocalDate d = first.arr.toLocalDate(); !d.isAfter(first.arr.toLocalDate().plusDays(1)); d = d.plusDays(1)) {
                    if (!g.operatesOn(d)) continue;
                    Leg second = new Leg(g, d);
                    long gap = Duration.between(first.arr, second.dep).toMinutes();
                    if (gap >= 45 && gap <= 360) routes.add(List.of(first, second));
                }
            }
        }
        return routes;
    }

    private static String country(String airport) {
        return Airports.get(airport).countryCode;
    }

    private static void add(Search s, int cls, int adults, int children, int infants, String travelType,
                            List<Leg> out, List<Leg> in) {
        Option o = new Option();
        o.segments.add(out);
        if (in != null) o.segments.add(in);
        o.travelClass = cls;
        o.adults = adults;
        o.children = children;
        o.infants = infants;
        o.travelType = travelType;
        int[] fare = fare(o);
        if (fare == null) return;
        o.totalFare = fare[0];
        o.discountedFare = fare[1];
        s.options.add(o);
    }

    /**
     * {totalFare, discountedTotalFare} as of now, or null when the class isn't sold on every leg:
     * per adult fares of the legs (special return 10% off), children 75%, infants 10%, 25% more
     * within 3 days of departure, 10% more within 14; the carrier's discount gives the discounted fare.
     */
    static int[] fare(Option o) {
        double base = 0;
        for (List<Leg> seg : o.segments)
            for (Leg l : seg) {
                if (l.flight.fares[o.travelClass] == 0) return null;
                base += l.flight.fares[o.travelClass];
            }
        if (o.segments.size() > 1) base *= 0.9;
        long days = ChronoUnit.DAYS.between(LocalDate.now(o.first().dep.getZone()), o.first().dep.toLocalDate());
        double demand = days <= 3 ? 1.25 : days <= 14 ? 1.1 : 1.0;
        int total = (int) Math.round(base * (o.adults + 0.75 * o.children + 0.1 * o.infants) * demand);
        String[] airline = AIRLINES.get(o.carrier());
        int discount = airline == null ? 0 : Integer.parseInt(airline[2]);
        return new int[]{total, (int) Math.round(total * (100 - discount) / 100.0)};
    }

    /** The fare the app charges: the lower of totalFare and discountedTotalFare. */
    static int charged(int[] fare) {
        return Math.min(fare[0], fare[1]);
    }

    private static JsonObject toJson(Option o, String key, int index) {
        JsonObject f = new JsonObject();
        f.addProperty("searchKey", key);
        f.addProperty("index", index);
        f.addProperty("currencyCode", CURRENCY);
        f.addProperty("totalFare", o.totalFare);
        f.addProperty("discountedTotalFare", o.discountedFare);
        f.addProperty("validatingCarrier", o.carrier());
        f.addProperty("validatingCarrierName", airlineName(o.carrier()));
        boolean refundable = true;
        JsonArray segments = new JsonArray();
        for (List<Leg> seg : o.segments) {
            JsonObject s = new JsonObject();
            s.addProperty("tripDuration", duration(seg.get(0).dep, seg.get(seg.size() - 1).arr));
            JsonArray its = new JsonArray();
            for (Leg l : seg) {
                refundable &= l.flight.refundable;
                Airports.Airport a = Airports.get(l.flight.from), b = Airports.get(l.flight.to);
                JsonObject it = new JsonObject();
                it.addProperty("airlineCode", l.flight.carrier);
                it.addProperty("airlineName", airlineName(l.flight.carrier));
                it.addProperty("flightNumber", l.flight.number);
                it.addProperty("departureAirportCode", a.code);
                it.addProperty("departureAirportCity", a.city);
                it.addProperty("arrivalAirportCode", b.code);
                it.addProperty("arrivalAirportCity", b.city);
                it.addProperty("departureDate", l.dep.format(DATE));
                it.addProperty("departureTime", l.dep.format(TIME));
                it.addProperty("arrivalDate", l.arr.format(DATE));
                it.addProperty("arrivalTime", l.arr.format(TIME));
                it.addProperty("duration", duration(l.dep, l.arr));
                its.add(it);
            }
            s.add("itineraries", its);
            segments.add(s);
        }
        f.addProperty("refundable", refundable);
        f.addProperty("fareFamily", o.first().flight.family);
        f.addProperty("travelClass", String.valueOf(CLASSES.charAt(o.travelClass)));
        f.addProperty("serviceProvider", "GDS");
        f.add("segments", segments);
        return f;
    }

    /** The search of a searchKey, or null when unknown. */
    static Search searchOf(String key) {
        synchronized (SEARCHES) {
            return key == null ? null : SEARCHES.get(key);
        }
    }

    /** The result at searchKey/index, or null. */
    static Option option(String key, int index) {
        Search s = searchOf(key);
        return s == null || index < 0 || index >= s.options.size() ? null : s.options.get(index);
    }

    /** The flights[] item of an earlier search, or null. */
    public static JsonObject flight(String searchKey, int index) {
        Option o = option(searchKey, index);
        return o == null ? null : o.json.deepCopy();
    }

    /** Whether the result can still be sold: its search is recent and the flight hasn't left. */
    static boolean bookable(String key, Option o) {
        Search s = searchOf(key);
        return s != null && System.currentTimeMillis() - s.created <= SEARCH_VALIDITY_MS
                && o.first().dep.isAfter(ZonedDateTime.now());
    }

    /** The option of the body's searchKeyIndexRef {searchKey, index}, or null. */
    private static Option find(JsonObject body) {
        if (!body.has("searchKeyIndexRef") || !body.get("searchKeyIndexRef").isJsonObject()) return null;
        JsonObject ref = body.getAsJsonObject("searchKeyIndexRef");
        String index = StandIns.str(ref, "index");
        try {
            return index == null ? null : option(StandIns.str(ref, "searchKey"), (int) Double.parseDouble(index));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject notFound() {
        return StandIns.status(404, "This fare is no longer available. Please search again.");
    }

    static JsonObject fareRules(Option o) {
        if (o == null) return notFound();
        return rules(o.first().flight.family + " (" + o.json.get("travelClass").getAsString() + " class)",
                o.json.get("refundable").getAsBoolean());
    }

    /** The rules of the fare family named by a fareCode alone (the FareRules screen's request), or 404. */
    static JsonObject familyRules(String fareCode) {
        for (Flight f : SCHEDULE)
            if (f.family.equalsIgnoreCase(String.valueOf(fareCode))) return rules(f.family, f.refundable);
        return notFound();
    }

    private static JsonObject rules(String family, boolean refundable) {
        JsonObject rules = new JsonObject();
        rules.addProperty("Fare family", family);
        rules.addProperty("Cancellation", refundable
                ? "Refundable. Cancellation fee INR 3000 per passenger per flight, up to 2 hours before departure."
                : "Non-refundable. Only airport taxes are refunded on cancellation.");
        rules.addProperty("Date change", refundable
                ? "Free up to 24 hours before departure; fare difference applies."
                : "INR 2500 per passenger per flight plus fare difference.");
        rules.addProperty("No show", "Fare forfeited; taxes refunded on request.");
        JsonObject r = StandIns.status(200, "Success");
        r.add("fareRules", rules);
        return r;
    }

    static JsonObject baggage(Option o) {
        if (o == null) return notFound();
        boolean international = "International".equals(o.travelType);
        int kg = new int[]{15, 20, 30, 40}[o.travelClass] + (international ? 15 : 0);
        JsonObject allowance = new JsonObject();
        String[] types = {"ADT", "CHD", "INF"};
        int[] counts = {o.adults, o.children, o.infants};
        for (int i = 0; i < 3; i++) {
            if (counts[i] == 0) continue;
            JsonObject checkIn = new JsonObject();
            checkIn.addProperty("checkIn", (i == 2 ? 10 : kg) + " Kg");
            allowance.add(types[i], checkIn);
        }
        JsonObject r = StandIns.status(200, "Success");
        r.add("baggageAllowance", allowance);
        return r;
    }

    /** Prices the result again now: isFareChange and the fare now, or backToSearch when it can't be sold. */
    static JsonObject fareChange(Option o) {
        JsonObject r = new JsonObject();
        if (o == null || !bookable(o.json.get("searchKey").getAsString(), o)) {
            r.addProperty("isFareChange", false);
            r.addProperty("backToSearch", true);
            r.addProperty("message", "This flight is no longer available. Please search again.");
            return r;
        }
        int[] now = fare(o);
        int searched = charged(new int[]{o.totalFare, o.discountedFare});
        r.addProperty("isFareChange", charged(now) != searched);
        r.addProperty("backToSearch", false);
        r.addProperty("totalFare", charged(now));
        return r;
    }
}
