package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Backend stand-in, airports: the small airport list of stubs/data/airports and its search (GET b2c/airport). */
public final class Airports {

    public static final class Airport {
        public final String code, name, city, countryCode, countryName;
        public final ZoneId zone;

        Airport(String[] c) {
            code = c[0];
            name = c[1];
            city = c[2];
            countryCode = c[3];
            countryName = c[4];
            zone = ZoneId.of(c[5]);
        }

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("airportCode", code);
            o.addProperty("airportName", name);
            o.addProperty("cityName", city);
            o.addProperty("countryCode", countryCode);
            o.addProperty("countryName", countryName);
            return o;
        }
    }

    private static final Map<String, Airport> ALL = new LinkedHashMap<>();

    static {
        for (String[] c : StandIns.rows("airports")) ALL.put(c[0], new Airport(c));
    }

    private Airports() {
    }

    static void register() {
        StandIns.route("b2c/airport", r -> StandIns.json(search(r.query.get("searchString"))));
    }

    /** The airport of an IATA code, or null. */
    public static Airport get(String code) {
        return code == null ? null : ALL.get(code.trim().toUpperCase(Locale.ROOT));
    }

    /** Airports whose code, city or name contains the text (any case); statusCode 204 when none. */
    public static JsonObject search(String text) {
        String t = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        if (!t.isEmpty())
            for (Airport a : ALL.values())
                if (a.code.toLowerCase(Locale.ROOT).contains(t) || a.city.toLowerCase(Locale.ROOT).contains(t)
                        || a.name.toLowerCase(Locale.ROOT).contains(t))
                    list.add(a.json());
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", list.size() == 0 ? 204 : 200);
        o.add("airports", list);
        return o;
    }
}
