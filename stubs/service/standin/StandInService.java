/*
 * Stand-in for the Sabre (api.sabre.com), airport.api.aero and HotelsCombined web APIs used by the
 * app, because they cannot be reached from this machine. Every answer is computed from the request
 * and the small data set this file ships (airports, hotel providers and fictional hotels).
 *
 * The app reaches it through a URL rewrite: https://<host>/<path>?<query> becomes
 * http://127.0.0.1:<port>/<host>/<path>?<query>, so request paths start with the original host.
 * Start: java stubs/service/standin/StandInService.java <port>   (0 = any free port)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class StandInService {

    // ---------------------------------------------------------------- data set
    record Airport(String code, String name, String city, String country, String cc, String tz, double lat, double lng) {}
    record Room(String name, double nightly) {}
    record Hotel(String id, String city, String name, String address, double lat, double lng,
                 int stars, double rating, int reviews, List<Room> rooms) {}
    record Provider(String code, String name, double factor, boolean taxes, boolean payLater) {}
    record Rate(Hotel hotel, int room, int provider, double total) {}

    static final String US = "United States";

    /** code|name|city|country|country code|time zone|lat|lng */
    static final String[] AIRPORT_ROWS = {
        "LAX|Los Angeles International|Los Angeles|United States|US|America/Los_Angeles|33.9425|-118.408",
        "SFO|San Francisco International|San Francisco|United States|US|America/Los_Angeles|37.6189|-122.375",
        "SEA|Seattle-Tacoma International|Seattle|United States|US|America/Los_Angeles|47.4490|-122.309",
        "JFK|John F Kennedy International|New York|United States|US|America/New_York|40.6398|-73.7789",
        "LGA|LaGuardia|New York|United States|US|America/New_York|40.7772|-73.8726",
        "EWR|Newark Liberty International|Newark|United States|US|America/New_York|40.6925|-74.1687",
        "ORD|Chicago O'Hare International|Chicago|United States|US|America/Chicago|41.9786|-87.9048",
        "MDW|Chicago Midway International|Chicago|United States|US|America/Chicago|41.7868|-87.7522",
        "ATL|Hartsfield-Jackson Atlanta International|Atlanta|United States|US|America/New_York|33.6367|-84.4281",
        "DFW|Dallas Fort Worth International|Dallas|United States|US|America/Chicago|32.8968|-97.0380",
        "DEN|Denver International|Denver|United States|US|America/Denver|39.8617|-104.673",
        "BOS|General Edward Lawrence Logan International|Boston|United States|US|America/New_York|42.3643|-71.0052",
        "MIA|Miami International|Miami|United States|US|America/New_York|25.7932|-80.2906",
        "LAS|Harry Reid International|Las Vegas|United States|US|America/Los_Angeles|36.0801|-115.152",
        "PHX|Phoenix Sky Harbor International|Phoenix|United States|US|America/Phoenix|33.4343|-112.012",
        "IAH|George Bush Intercontinental|Houston|United States|US|America/Chicago|29.9844|-95.3414",
        "MSP|Minneapolis-St Paul International|Minneapolis|United States|US|America/Chicago|44.8820|-93.2218",
        "DTW|Detroit Metropolitan Wayne County|Detroit|United States|US|America/Detroit|42.2124|-83.3534",
        "PHL|Philadelphia International|Philadelphia|United States|US|America/New_York|39.8719|-75.2411",
        "SAN|San Diego International|San Diego|United States|US|America/Los_Angeles|32.7336|-117.190",
        "MCO|Orlando International|Orlando|United States|US|America/New_York|28.4294|-81.3090",
        "LHR|London Heathrow|London|United Kingdom|GB|Europe/London|51.4775|-0.4614",
        "LGW|London Gatwick|London|United Kingdom|GB|Europe/London|51.1481|-0.1903",
        "CDG|Charles de Gaulle|Paris|France|FR|Europe/Paris|49.0097|2.5479",
        "ORY|Paris Orly|Paris|France|FR|Europe/Paris|48.7233|2.3794",
        "FRA|Frankfurt am Main|Frankfurt|Germany|DE|Europe/Berlin|50.0333|8.5706",
        "NRT|Narita International|Tokyo|Japan|JP|Asia/Tokyo|35.7647|140.386",
        "YYZ|Toronto Pearson International|Toronto|Canada|CA|America/Toronto|43.6772|-79.6306",
        "MEX|Mexico City International|Mexico City|Mexico|MX|America/Mexico_City|19.4363|-99.0721",
        "SYD|Sydney Kingsford Smith|Sydney|Australia|AU|Australia/Sydney|-33.9461|151.177",
        "DXB|Dubai International|Dubai|United Arab Emirates|AE|Asia/Dubai|25.2528|55.3644",
    };

    /** city|name|address|lat|lng|stars|guest rating|reviews|room:nightly USD,... (fictional hotels) */
    static final String[] HOTEL_ROWS = {
        "New York|Hudson Lantern Hotel|212 W 46th St, New York, NY 10036|40.7593|-73.9870|4|8.6|1240|Standard Queen:189,Deluxe King:239,Corner Suite:349",
        "New York|Gramercy Row Inn|31 E 21st St, New York, NY 10010|40.7393|-73.9880|3|7.9|612|Double Room:149,Twin Room:159",
        "New York|Battery Tide Suites|8 Pearl Pier Pl, New York, NY 10004|40.7035|-74.0137|5|9.1|388|King Harbor View:429,One Bedroom Suite:569",
        "Los Angeles|Sunset Palm Hotel|8110 Sunset Blvd, Los Angeles, CA 90046|34.0983|-118.3617|4|8.3|954|Queen Room:199,Pool View King:259",
        "Los Angeles|Echo Court Motel|1460 Echo Park Ave, Los Angeles, CA 90026|34.0781|-118.2606|2|6.9|301|Standard Double:89,Family Room:119",
        "Los Angeles|Figueroa Gate Hotel|950 S Figueroa St, Los Angeles, CA 90015|34.0430|-118.2673|3|8.0|723|City Queen:149,City King:169,Junior Suite:229",
        "Chicago|Lakefront Loop Hotel|140 E Randolph Dr, Chicago, IL 60601|41.8837|-87.6246|4|8.7|1102|Deluxe Queen:179,Lake View King:249",
        "Chicago|Wicker Lane Inn|1520 N Damen Ave, Chicago, IL 60622|41.9088|-87.6776|3|8.2|415|Cozy Double:119,Loft Room:159",
        "Las Vegas|Desert Crown Resort|3600 Las Vegas Blvd S, Las Vegas, NV 89109|36.1147|-115.1728|5|8.8|2210|Resort King:219,Strip View Suite:389,Penthouse:749",
        "Las Vegas|Fremont Lucky Hotel|201 Fremont St, Las Vegas, NV 89101|36.1707|-115.1434|3|7.4|876|Standard Two Queens:69,Deluxe King:99",
        "London|Thames Quay Hotel|12 Bankside, London SE1 9JE|51.5076|-0.1000|4|8.9|1530|Classic Double:229,River View King:299",
        "London|Camden Lock Rooms|44 Chalk Farm Rd, London NW1 8AJ|51.5413|-0.1460|2|7.2|289|Single Room:79,Double Room:109",
        "London|Kensington Garden House|5 Palace Gate, London W8 5LS|51.4994|-0.1840|5|9.3|642|Superior King:389,Garden Suite:589",
        "Paris|Hotel Rive Claire|18 Quai de Montebello, 75005 Paris|48.8520|2.3480|4|8.8|904|Chambre Classique:209,Chambre Vue Seine:289",
        "Paris|Montmartre Petit Hotel|9 Rue Lepic, 75018 Paris|48.8850|2.3330|3|8.1|533|Petite Double:129,Twin Room:139,Attic Room:169",
        "Miami|Ocean Drive Breeze Hotel|1050 Ocean Dr, Miami Beach, FL 33139|25.7800|-80.1310|4|8.4|1377|Garden Queen:179,Ocean View King:269",
        "Miami|Little Havana Courtyard Inn|1600 SW 8th St, Miami, FL 33135|25.7654|-80.2195|3|8.0|346|Courtyard Double:109,Family Suite:169",
    };

    static final List<Provider> PROVIDERS = List.of(
        new Provider("HTL", "Hotel Direct", 1.00, true, true),
        new Provider("BKS", "BookSmart", 0.96, false, false),
        new Provider("TRV", "TravelNest", 1.03, true, false));

    static final Map<String, Airport> AIRPORTS = new LinkedHashMap<>();
    static final Map<String, Hotel> HOTELS = new LinkedHashMap<>();
    static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    static {
        for (String row : AIRPORT_ROWS) {
            String[] f = row.split("\\|");
            AIRPORTS.put(f[0], new Airport(f[0], f[1], f[2], f[3], f[4], f[5], Double.parseDouble(f[6]), Double.parseDouble(f[7])));
        }
        for (String row : HOTEL_ROWS) {
            String[] f = row.split("\\|");
            List<Room> rooms = new ArrayList<>();
            for (String r : f[8].split(",")) {
                String[] p = r.split(":");
                rooms.add(new Room(p[0], Double.parseDouble(p[1])));
            }
            String id = "hotel:" + f[1].replace(' ', '_');
            HOTELS.put(id, new Hotel(id, f[0], f[1], f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4]),
                    Integer.parseInt(f[5]), Double.parseDouble(f[6]), Integer.parseInt(f[7]), rooms));
        }
    }

    // ---------------------------------------------------------------- server and router
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    record Reply(int code, String type, byte[] body) {}

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", StandInService::handle);
        server.start();
        System.out.println("StandInService listening on http://127.0.0.1:" + server.getAddress().getPort());
        System.out.flush();
    }

    static void handle(HttpExchange ex) {
        Reply r;
        try {
            r = route(ex);
        } catch (Fail f) {
            r = json(f.code, obj("message", f.getMessage()));
        } catch (Exception e) {
            r = json(500, obj("message", "Internal error: " + e));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
            ex.getResponseBody().write(r.body);
        } catch (IOException ignored) {
            // client went away
        } finally {
            ex.close();
        }
    }

    static Reply route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) host = "127.0.0.1:" + ex.getLocalAddress().getPort();

        if (path.equals("/api.sabre.com/v2/auth/token")) {
            method(ex, "POST");
            return token(ex);
        }
        if (path.equals("/api.sabre.com/v1/forecast/flights/fares")) {
            method(ex, "GET");
            return forecast(ex, q);
        }
        if (path.equals("/api.sabre.com/v1/shop/flights")) {
            method(ex, "POST");
            return bargainFinder(ex);
        }
        if (path.startsWith("/airport.api.aero/airport/match")) {
            method(ex, "GET");
            return airportMatch(decode(path.substring("/airport.api.aero/airport/match".length()).replaceFirst("^/", "")));
        }
        for (String hc : new String[] {"/www.hotelscombined.com/", "/sandbox.hotelscombined.com/"}) {
            if (!path.startsWith(hc)) continue;
            method(ex, "GET");
            switch (path.substring(hc.length()).toLowerCase(Locale.ROOT)) {
                case "autouniversal.ashx": return places(q);
                case "api/2.0/hotels/basic": return hotels(q, host, true);
                case "api/2.0/hotels": return hotels(q, host, false);
                case "api/2.0/hotel": return hotel(q, host);
                default: throw new Fail(404, "Unknown HotelsCombined resource " + path);
            }
        }
        if (path.startsWith("/images/") && path.endsWith(".png")) {
            method(ex, "GET");
            return image(decode(path.substring(8, path.length() - 4)));
        }
        if (path.equals("/book")) {
            method(ex, "GET");
            return book(q);
        }
        throw new Fail(404, "No such resource: " + path);
    }

    static void method(HttpExchange ex, String m) {
        if (!ex.getRequestMethod().equalsIgnoreCase(m)) throw new Fail(404, "Method " + ex.getRequestMethod() + " not allowed, use " + m);
    }

    // ---------------------------------------------------------------- Sabre
    static Reply token(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) throw new Fail(401, "Basic credentials required");
        String[] parts;
        try {
            parts = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", -1);
        } catch (IllegalArgumentException e) {
            throw new Fail(401, "Credentials are not base64");
        }
        if (parts.length != 2 || !isBase64(parts[0]) || !isBase64(parts[1])) throw new Fail(401, "Credentials must be base64(clientId):base64(clientSecret)");
        Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim());
        if (!"client_credentials".equals(form.get("grant_type"))) throw new Fail(400, "grant_type must be client_credentials");
        String token = "T1RLAQ" + UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        // Tokens are kept in memory with no expiry, so one stays accepted until this process stops
        // despite the expires_in sent, whereas a real OAuth token lapses after that time; a
        // restart forgets them all, and calls still using an older token then get 401.
        TOKENS.add(token);
        return json(200, obj("access_token", token, "token_type", "bearer", "expires_in", 604800));
    }

    static boolean isBase64(String s) {
        if (s.isEmpty()) return false;
        try {
            return Base64.getDecoder().decode(s).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    static void bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7) || !TOKENS.contains(auth.substring(7).trim()))
            throw new Fail(401, "Missing or unknown access token");
    }

    /** Round-trip fare in USD: base plus per-mile rate, dearer the nearer departure is. */
    static double roundTripFare(double miles, long days) {
        // Fares here come from this formula, not from the market data the real forecast reports:
        // 1,000 miles flown 10 days out gives 220 × (1 + 0.8 × e^-1), about 284.75.
        return (80 + 0.14 * miles) * (1 + 0.8 * Math.exp(-days / 10.0));
    }

    static Reply forecast(HttpExchange ex, Map<String, String> q) {
        bearer(ex);
        String o = required(q, "origin").toUpperCase(Locale.ROOT), d = required(q, "destination").toUpperCase(Locale.ROOT);
        LocalDate dep = date(required(q, "departuredate"), "departuredate"), ret = date(required(q, "returndate"), "returndate");
        if (ret.isBefore(dep)) throw new Fail(400, "returndate is before departuredate");
        Airport a = AIRPORTS.get(o), b = AIRPORTS.get(d);
        // Only the airports in AIRPORT_ROWS exist here, so a US route through any other airport
        // also gets 404, where the real service knows far more airports.
        if (a == null || b == null || !US.equals(a.country) || !US.equals(b.country) || a == b)
            throw new Fail(404, "No forecast available for route " + o + "-" + d);
        long days = daysUntil(dep);
        double fare = money(roundTripFare(miles(a, b), days));
        // Far-out departures have more room to drop; near ones are likely to rise.
        double drop = 0.03 + 0.15 * Math.min(days, 120) / 120.0, rise = 0.05 + 0.30 * Math.exp(-days / 20.0);
        // The recommendation here follows only from these bounds, giving wait when the room to
        // drop exceeds the room to rise. At 100 days out, drop is 15.5% and rise about 5.2%, so
        // wait; at 0 days it is 3% against 35%, so buy.
        long low = (long) Math.floor(fare * (1 - drop)), high = (long) Math.ceil(fare * (1 + rise));
        return json(200, obj("OriginLocation", o, "DestinationLocation", d,
                "DepartureDateTime", dep + "T00:00:00", "ReturnDateTime", ret + "T00:00:00",
                "Recommendation", fare - low > high - fare ? "wait" : "buy",
                "LowestFare", fare, "CurrencyCode", "USD",
                "Forecast", obj("HighestPredictedFare", high, "LowestPredictedFare", low, "CurrencyCode", "USD")));
    }

    static Reply bargainFinder(HttpExchange ex) throws IOException {
        bearer(ex);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!body.contains("\"OTA_AirLowFareSearchRQ\"")) throw new Fail(400, "Body lacks OTA_AirLowFareSearchRQ");
        // The request is read with regular expressions rather than parsed as JSON, and only the
        // first origin and destination count. The answer always holds one priced itinerary,
        // whereas the real shopping call returns many options.
        List<String> origins = all(body, "\"OriginLocation\"\\s*:\\s*\\{\\s*\"LocationCode\"\\s*:\\s*\"([^\"]*)\"");
        List<String> dests = all(body, "\"DestinationLocation\"\\s*:\\s*\\{\\s*\"LocationCode\"\\s*:\\s*\"([^\"]*)\"");
        List<String> departures = all(body, "\"DepartureDateTime\"\\s*:\\s*\"([^\"]*)\"");
        if (origins.isEmpty() || dests.isEmpty() || origins.get(0).isBlank() || dests.get(0).isBlank())
            throw new Fail(400, "Missing LocationCode");
        if (departures.isEmpty()) throw new Fail(400, "Missing DepartureDateTime");
        LocalDate dep = dateTime(departures.get(0));
        LocalDate ret = departures.size() > 1 ? dateTime(departures.get(1)) : null;
        if (ret != null && ret.isBefore(dep)) throw new Fail(400, "Return is before departure");
        String o = origins.get(0).toUpperCase(Locale.ROOT), d = dests.get(0).toUpperCase(Locale.ROOT);
        Airport a = AIRPORTS.get(o), b = AIRPORTS.get(d);
        if (a == null || b == null) throw new Fail(404, "Unknown airport " + (a == null ? o : d));
        int passengers = 0;
        for (String n : all(body, "\"Quantity\"\\s*:\\s*(\\d+)")) passengers += Integer.parseInt(n);
        double fare = roundTripFare(miles(a, b), daysUntil(dep)) * (ret == null ? 0.6 : 1.0) * Math.max(1, passengers);
        Object price = obj("ItinTotalFare", obj("TotalFare", obj("Amount", money(fare), "CurrencyCode", "USD", "DecimalPlaces", 2)));
        Object itinerary = obj("SequenceNumber", 1, "AirItineraryPricingInfo", List.of(price));
        return json(200, obj("OTA_AirLowFareSearchRS", obj("PricedItineraries", obj("PricedItinerary", List.of(itinerary)))));
    }

    // ---------------------------------------------------------------- airport.api.aero
    static Reply airportMatch(String text) {
        long start = System.nanoTime();
        String t = text.trim().toLowerCase(Locale.ROOT);
        if (t.isEmpty()) throw new Fail(400, "Search text is empty");
        List<Object> list = new ArrayList<>();
        // Matches only the shipped airports, by code prefix or by text anywhere in the city or
        // airport name, where the real lookup searches a far larger list.
        for (Airport a : AIRPORTS.values()) {
            if (a.code.toLowerCase(Locale.ROOT).startsWith(t) || a.city.toLowerCase(Locale.ROOT).contains(t)
                    || a.name.toLowerCase(Locale.ROOT).contains(t)) {
                list.add(obj("code", a.code, "name", a.name, "city", a.city, "country", a.country,
                        "timezone", a.tz, "lat", a.lat, "lng", a.lng));
            }
        }
        return json(200, obj("processingDurationMillis", (System.nanoTime() - start) / 1_000_000,
                "success", true, "airports", list));
    }

    // ---------------------------------------------------------------- HotelsCombined
    static String cityKey(String city) { return "city:" + city.replace(' ', '_'); }

    static Airport cityAirport(String city) {
        return AIRPORTS.values().stream().filter(a -> a.city.equals(city)).findFirst().orElse(null);
    }

    static Reply places(Map<String, String> q) {
        String t = required(q, "search").trim().toLowerCase(Locale.ROOT);
        int limit = q.containsKey("limit") ? integer(q.get("limit"), "limit") : 10;
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Hotel h : HOTELS.values()) counts.merge(h.city, 1, Integer::sum);
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            Airport a = cityAirport(e.getKey());
            if (!e.getKey().toLowerCase(Locale.ROOT).contains(t) && !a.country.toLowerCase(Locale.ROOT).contains(t)) continue;
            if (list.size() >= limit) break;
            list.add(obj("k", cityKey(e.getKey()), "n", e.getKey(), "s", 1, "cc", a.cc, "hc", e.getValue(),
                    "t", "C", "tn", "City", "p", List.of(e.getKey(), a.country)));
        }
        return json(200, list);
    }

    record Stay(LocalDate in, LocalDate out, long nights, int rooms) {}

    static Stay stay(Map<String, String> q) {
        String ci = required(q, "checkin"), co = required(q, "checkout");
        LocalDate in = date(ci, "checkin"), out = date(co, "checkout");
        if (!out.isAfter(in)) throw new Fail(400, "checkout must be after checkin");
        int rooms = q.containsKey("rooms") ? Math.max(1, integer(q.get("rooms"), "rooms")) : 1;
        return new Stay(in, out, ChronoUnit.DAYS.between(in, out), rooms);
    }

    /** Every room and provider combination for the stay, cheapest first. */
    static List<Rate> rates(Hotel h, Stay s) {
        List<Rate> list = new ArrayList<>();
        for (int r = 0; r < h.rooms.size(); r++)
            for (int p = 0; p < PROVIDERS.size(); p++)
                list.add(new Rate(h, r, p, money(h.rooms.get(r).nightly * s.nights * s.rooms * PROVIDERS.get(p).factor)));
        list.sort(Comparator.comparingDouble(Rate::total));
        return list;
    }

    static Object room(Rate r, boolean cheapest, Stay s, String host) {
        Provider p = PROVIDERS.get(r.provider);
        // Availability here is a number from 1 to 6 taken from a hash of hotel, room, provider and
        // check-in date, not a count from any provider, so the same query always shows the same
        // figure.
        int available = 1 + Math.floorMod((r.hotel.id + r.room + p.code + s.in).hashCode(), 6);
        return obj("roomName", r.hotel.rooms.get(r.room).name, "totalRate", r.total, "isCheapestRate", cheapest,
                "availableRooms", available, "providerIndex", r.provider, "includesAllTaxes", p.taxes,
                "canPayLater", p.payLater, "bookUri", bookUri(host, r.hotel, r.room, p.code, s));
    }

    static String bookUri(String host, Hotel h, int room, String provider, Stay s) {
        return "http://" + host + "/book?hotel=" + h.id + "&room=" + room + "&provider=" + provider
                + "&checkin=" + s.in + "&checkout=" + s.out + "&rooms=" + s.rooms;
    }

    static List<Object> providers(String host) {
        List<Object> list = new ArrayList<>();
        for (Provider p : PROVIDERS)
            list.add(obj("code", p.code, "name", p.name, "logo", "http://" + host + "/images/provider:" + p.code + ".png",
                    "isOfficial", false, "isLanguageSupported", true));
        return list;
    }

    static String sentiment(double rating) {
        return rating >= 9 ? "Exceptional" : rating >= 8.5 ? "Excellent" : rating >= 8 ? "Very Good" : rating >= 7 ? "Good" : "Fair";
    }

    static String description(Hotel h) {
        Airport a = AIRPORTS.values().stream().filter(x -> x.city.equals(h.city))
                .min(Comparator.comparingDouble(x -> haversineKm(x.lat, x.lng, h.lat, h.lng))).orElse(cityAirport(h.city));
        return String.format(Locale.ROOT, "%d-star hotel in %s with %d room types, %.1f km from %s (%s).",
                h.stars, h.city, h.rooms.size(), haversineKm(a.lat, a.lng, h.lat, h.lng), a.name, a.code);
    }

    /** Fields shared by the search results and the single-hotel answer. */
    static Map<String, Object> hotelFields(Hotel h, List<Rate> rates) {
        return obj("id", h.id, "name", h.name, "address", h.address, "latitude", h.lat, "longitude", h.lng,
                "starRating", h.stars, "isSelfRated", false, "imageSprite", "", "numberOfReviews", h.reviews,
                "guestRatingSentiment", sentiment(h.rating), "lowestRate", rates.get(0).total, "description", description(h));
    }

    static Reply hotels(Map<String, String> q, String host, boolean basic) {
        String dest = required(q, "destination");
        Stay s = stay(q);
        List<Object> results = new ArrayList<>();
        double lowest = 0, highest = 0;
        for (Hotel h : HOTELS.values()) {
            if (!cityKey(h.city).equalsIgnoreCase(dest.trim())) continue;
            List<Rate> rates = rates(h, s);
            List<Object> top = new ArrayList<>();
            int shown = basic ? Math.min(2, rates.size()) : rates.size();
            for (int i = 0; i < shown; i++) top.add(room(rates.get(i), i == 0, s, host));
            double low = rates.get(0).total, nightlyLow = low / s.nights / s.rooms;
            Map<String, Object> m = hotelFields(h, rates);
            m.put("isWithinBoundary", true);
            m.put("isGreatValue", h.rating >= 8.0 && nightlyLow < 60 * h.stars);
            m.put("guestRating", h.rating);
            m.put("topRates", top);
            m.put("image", obj("large", "http://" + host + "/images/" + h.id + ".png"));
            results.add(m);
            lowest = results.size() == 1 ? low : Math.min(lowest, low);
            highest = Math.max(highest, low);
        }
        return json(200, obj("isComplete", true, "totalResults", results.size(), "totalAvailableResults", results.size(),
                "currencyCode", "USD", "languageCode", "EN", "lowestTotalRate", lowest, "highestTotalRate", highest,
                "providers", providers(host), "results", results));
    }

    static Reply hotel(Map<String, String> q, String host) {
        String id = required(q, "hotel");
        Stay s = stay(q);
        Hotel h = HOTELS.get(id.trim());
        if (h == null) throw new Fail(404, "Unknown hotel " + id);
        List<Rate> rates = rates(h, s);
        List<Object> rooms = new ArrayList<>();
        for (int i = 0; i < rates.size(); i++) rooms.add(room(rates.get(i), i == 0, s, host));
        List<Object> features = new ArrayList<>();
        features.add(obj("name", "Wi-Fi", "description", h.stars >= 4 ? "Free high-speed Wi-Fi in all rooms" : "Wi-Fi in public areas"));
        if (h.stars >= 3) features.add(obj("name", "Restaurant", "description", "On-site restaurant serving breakfast and dinner"));
        if (h.stars >= 4) features.add(obj("name", "Fitness Centre", "description", "Gym open 24 hours"));
        if (h.stars >= 5) features.add(obj("name", "Spa", "description", "Spa and indoor pool"));
        if (h.stars <= 3) features.add(obj("name", "Parking", "description", "Paid parking nearby"));
        Airport a = cityAirport(h.city);
        Map<String, Object> m = hotelFields(h, rates);
        m.putAll(obj("isComplete", true, "totalResults", rooms.size(), "totalAvailableResults", rooms.size(),
                "currencyCode", "USD", "languageCode", "EN",
                "bookPhoneNumber", String.format(Locale.ROOT, "+%s 555 %04d", a.cc.equals("US") ? "1" : a.cc.equals("GB") ? "44" : "33",
                        Math.floorMod(h.id.hashCode(), 10000)),
                "officialSite", bookUri(host, h, 0, PROVIDERS.get(0).code, s),
                "features", features, "providers", providers(host), "results", rooms,
                "place", obj("fullName", h.city + ", " + a.country)));
        return json(200, m);
    }

    static Reply image(String id) throws IOException {
        // Every image is a flat 64 by 48 tile whose hue comes from the id's hash, in place of a
        // hotel photo or provider logo.
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int h = id.hashCode();
        Color c = Color.getHSBColor(Math.floorMod(h, 360) / 360f, 0.45f, 0.80f);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    /**
     * The booking page only repeats the choice and its recomputed total; nothing is reserved,
     * unlike on a provider's booking site.
     */
    static Reply book(Map<String, String> q) {
        Hotel h = HOTELS.get(required(q, "hotel"));
        if (h == null) throw new Fail(404, "Unknown hotel " + q.get("hotel"));
        int room = integer(q.getOrDefault("room", "0"), "room");
        if (room < 0 || room >= h.rooms.size()) throw new Fail(404, "Unknown room " + room);
        Provider p = PROVIDERS.stream().filter(x -> x.code.equals(q.get("provider"))).findFirst()
                .orElseThrow(() -> new Fail(404, "Unknown provider " + q.get("provider")));
        Stay s = stay(q);
        double total = money(h.rooms.get(room).nightly * s.nights * s.rooms * p.factor);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Book " + html(h.name) + "</title></head><body>"
                + "<h1>Booking " + html(h.name) + "</h1><p>" + html(h.address) + "</p><ul>"
                + "<li>Room: " + html(h.rooms.get(room).name) + "</li><li>Provider: " + html(p.name) + " (" + p.code + ")</li>"
                + "<li>Check-in: " + s.in + "</li><li>Check-out: " + s.out + "</li><li>Nights: " + s.nights + "</li><li>Rooms: " + s.rooms + "</li>"
                + "<li>Total: USD " + String.format(Locale.ROOT, "%.2f", total) + "</li></ul></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers
    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = decode(eq < 0 ? part : part.substring(0, eq)), v = eq < 0 ? "" : decode(part.substring(eq + 1));
            if (!k.isEmpty()) m.put(k, v);
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "Bad URL encoding: " + s);
        }
    }

    static String required(Map<String, String> q, String name) {
        String v = q.get(name);
        if (v == null || v.isBlank()) throw new Fail(400, "Missing parameter " + name);
        return v;
    }

    static int integer(String v, String name) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, name + " must be a number");
        }
    }

    static LocalDate date(String v, String name) {
        if (!v.matches("\\d{4}-\\d{2}-\\d{2}")) throw new Fail(400, name + " must be yyyy-MM-dd");
        try {
            return LocalDate.parse(v);
        } catch (DateTimeParseException e) {
            throw new Fail(400, name + " is not a valid date");
        }
    }

    /** Reads the date part of an ISO date-time such as 2026-12-20T00:00:00. */
    static LocalDate dateTime(String v) {
        return date(v.length() >= 10 ? v.substring(0, 10) : v, "DepartureDateTime");
    }

    static long daysUntil(LocalDate d) { return Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), d)); }

    static double money(double v) { return Math.round(v * 100) / 100.0; }

    static double haversineKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double miles(Airport a, Airport b) { return haversineKm(a.lat, a.lng, b.lat, b.lng) / 1.609344; }

    static List<String> all(String text, String regex) {
        List<String> list = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) list.add(m.group(1));
        return list;
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Ordered JSON object from alternating keys and values. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Reply json(int code, Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return new Reply(code, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map<?, ?> m) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List<?> l) {
            sb.append('[');
            for (int i = 0; i < l.size(); i++) {
                if (i > 0) sb.append(',');
                write(sb, l.get(i));
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
