// Stand-in for the app's web API server (https://service.example/api/), for tests and local runs.
package be.selretix.urgent.stubserver;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson.JacksonFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Serves on a loopback port the requests the io/urls classes build, answering from api-data.json.
 * Registered uids, availability blocks and feedback answers live in the instance.
 */
@SuppressWarnings("unchecked")
public class ApiStubServer implements HttpHandler {

    private static final JsonFactory JSON = new JacksonFactory();
    private static final long HOUR = 3600000L;
    private static final int SEARCH_PAGE = 10;

    private final HttpServer mServer;
    private final GenericJson mData;
    private final Set<String> mUids = new HashSet<String>();
    private final List<Block> mBlocks = new ArrayList<Block>();
    private final List<String> mFeedback = new ArrayList<String>();
    private int mNextTimeId = 1;

    private static class Block {
        String timeId;
        long from, till, pauseFrom, pauseTill;
    }

    /**
     * Loads the data, adds a block around now and one tomorrow, and serves on a free port.
     */
    public static ApiStubServer start() {
        try {
            return new ApiStubServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ApiStubServer() throws IOException {
        mData = JSON.fromInputStream(ApiStubServer.class.getResourceAsStream("api-data.json"),
                StandardCharsets.UTF_8, GenericJson.class);
        long now = System.currentTimeMillis();
        // Always three hours left, past midnight late in the day, so the pause choices never depend on the hour.
        addBlock(Math.max(dayAt(0, 0), now - HOUR), now + 3 * HOUR);
        addBlock(dayAt(1, 8), dayAt(1, 18));
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/api/", this);
        mServer.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/api/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The feedback answers received, one "{param=value, ...}" line each. */
    public synchronized List<String> feedbackLog() {
        return new ArrayList<String>(mFeedback);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getRawPath().substring(5).split("/");
        Map<String, String> q = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        Object answer;
        int status = 200;
        try {
            answer = route(ex.getRequestMethod(), p, q);
            if (answer == null) status = 404;
        } catch (RuntimeException e) {
            answer = null;
            status = 400;
        }
        byte[] body = answer == null ? new byte[0] : JSON.toByteArray(answer);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Returns the answer, or null for an unknown path or id. */
    private Object route(String m, String[] p, Map<String, String> q) {
        String lang = String.valueOf(q.get("locale")).startsWith("nl") ? "nl" : "fr";
        String r = m + " " + p[0] + (p.length > 1 ? "/" + p[1] : "");
        int n = p.length;
        if (r.startsWith("GET configuration/") && n == 2) return configuration(q.get("uid"), lang);
        if (r.equals("GET search/category") && n == 3) return search(Integer.parseInt(p[2]), q, lang);
        if (r.equals("GET autosuggest/where") && n == 2) return suggest(q.get("text").toLowerCase(Locale.ROOT), lang);
        if (r.equals("GET reviews/customer") && n == 3) return reviews(p[2], q);
        if (r.equals("POST advertiser/register") && n == 2) return success(register(q));
        if (r.equals("POST advertiser/unregister") && n == 2) return success(mUids.remove(q.get("uid")));
        if (r.equals("POST advertiser/feedback") && n == 2) {
            mFeedback.add(new TreeMap<String, String>(q).toString());
            System.out.println("ApiStubServer feedback: " + q);
            return success(true);
        }
        if (!r.endsWith(" advertiser/blocks") || !mUids.contains(q.get("uid"))) return null;
        if (m.equals("GET") && n == 2) return blocks();
        if (m.equals("POST") && n == 2) {
            addBlock(time(q.get("from")), time(q.get("till")));
            return blocks();
        }
        Block b = null;
        for (Block x : mBlocks) if (n > 2 && x.timeId.equals(p[n - 1])) b = x;
        if (b == null) return null;
        if (m.equals("PUT") && n == 3) {
            b.from = time(q.get("from"));
            b.till = time(q.get("till"));
        } else if (m.equals("DELETE") && n == 3) {
            mBlocks.remove(b);
        } else if (m.equals("PUT") && n == 4 && p[2].equals("pause")) {
            b.pauseFrom = time(q.get("from"));
            b.pauseTill = time(q.get("till"));
            return success(true);
        } else if (m.equals("PUT") && n == 4 && p[2].equals("unpause")) {
            b.pauseTill = 0;
            return success(true);
        } else {
            return null;
        }
        return blocks();
    }

    private Object configuration(String uid, String lang) {
        Map<String, Object> res = new LinkedHashMap<String, Object>();
        res.put("sections", localize(mData.get("sections"), lang));
        if (mUids.contains(uid)) {
            Map<String, Object> adv = new LinkedHashMap<String, Object>();
            adv.put("emergencyProgramId", map(mData, "advertiser").get("emergencyProgramId"));
            long now = System.currentTimeMillis();
            for (Block b : mBlocks) if (b.from <= now && now < b.till) adv.put("blockId", b.timeId);
            res.put("advertiser", adv);
        }
        return res;
    }

    private Object search(int heading, Map<String, String> q, String lang) {
        String where = q.get("where");
        boolean near = "distance".equals(q.get("sort"));
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Object o : list(mData, "listings")) {
            Map<String, Object> l = (Map<String, Object>) o;
            Map<String, Object> loc = locality(l.get("zipCode").toString());
            boolean match = false;
            for (Object h : list(l, "headings")) match |= ((Number) h).intValue() == heading;
            if (!match || where != null && !matches(where, loc)) continue;
            Map<String, Object> out = (Map<String, Object>) localize(l, lang);
            out.remove("headings");
            List<?> reviews = list(out, "reviews");
            out.remove("reviews");
            float sum = 0;
            for (Object rv : reviews) sum += ((Number) map(rv).get("rating")).floatValue();
            out.put("averageRatingOwn", reviews.isEmpty() ? 0 : sum / reviews.size());
            out.put("totalReviews", reviews.size());
            out.put("city", loc.get(lang));
            if (near) {
                out.put("distance", metres(Double.parseDouble(q.get("latitude")),
                        Double.parseDouble(q.get("longitude")),
                        ((Number) l.get("latitude")).doubleValue(), ((Number) l.get("longitude")).doubleValue()));
            }
            found.add(out);
        }
        // Open businesses first (the app puts its guarantee row before the first closed one).
        found.sort(Comparator.comparing((Map<String, Object> l) -> !(Boolean) l.get("open"))
                .thenComparing(l -> (Float) l.getOrDefault("distance", 0f)));
        int from = Math.min(Integer.parseInt(q.get("offset")) - 1, found.size());
        Map<String, Object> res = new LinkedHashMap<String, Object>();
        res.put("listings", found.subList(from, Math.min(found.size(), from + SEARCH_PAGE)));
        res.put("hasMore", found.size() > from + SEARCH_PAGE);
        return res;
    }

    private boolean matches(String where, Map<String, Object> loc) {
        for (Object c : list(mData, "countries")) if (where.equalsIgnoreCase((String) c)) return true;
        return where.equals(loc.get("zip")) || where.equalsIgnoreCase((String) loc.get("nl"))
                || where.equalsIgnoreCase((String) loc.get("fr"));
    }

    private static float metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return (float) (6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    private Object suggest(String text, String lang) {
        Set<String> values = new TreeSet<String>();
        for (Object o : list(mData, "localities")) {
            Map<String, Object> loc = map(o);
            String name = (String) loc.get(lang), zip = (String) loc.get("zip");
            if (name.toLowerCase(Locale.ROOT).startsWith(text)) values.add(name);
            if (zip.startsWith(text)) values.add(zip);
        }
        List<Object> items = new ArrayList<Object>();
        for (String v : values) items.add(Collections.singletonMap("value", v));
        return Collections.singletonMap("item", items);
    }

    private Object reviews(String customerId, Map<String, String> q) {
        for (Object o : list(mData, "listings")) {
            if (!customerId.equals(map(o).get("customerId"))) continue;
            List<?> all = list(map(o), "reviews");
            int from = Math.min(Integer.parseInt(q.get("offset")) - 1, all.size());
            int till = Math.min(all.size(), from + Integer.parseInt(q.get("pagesize")));
            List<Object> page = new ArrayList<Object>();
            for (Object rv : all.subList(from, till)) {
                Map<String, Object> out = new LinkedHashMap<String, Object>(map(rv));
                long days = ((Number) out.remove("daysAgo")).longValue();
                out.put("timestamp", System.currentTimeMillis() - days * 24 * HOUR);
                page.add(out);
            }
            Map<String, Object> res = new LinkedHashMap<String, Object>();
            res.put("numReviews", all.size());
            res.put("review", page);
            return res;
        }
        return null;
    }

    private boolean register(Map<String, String> q) {
        Map<String, Object> adv = map(mData, "advertiser");
        boolean ok = q.get("phoneNumber").replace(" ", "").equals(((String) adv.get("phoneNumber")).replace(" ", ""))
                && adv.get("code").equals(q.get("code"));
        if (ok) mUids.add(q.get("uid"));
        return ok;
    }

    private void addBlock(long from, long till) {
        Block b = new Block();
        b.timeId = Integer.toString(mNextTimeId++);
        b.from = from;
        b.till = till;
        mBlocks.add(b);
    }

    private Object blocks() {
        mBlocks.sort(Comparator.comparingLong(b -> b.from));
        long now = System.currentTimeMillis();
        List<Object> out = new ArrayList<Object>();
        for (Block b : mBlocks) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("timeId", b.timeId);
            m.put("available", !(b.pauseFrom <= now && now < b.pauseTill));
            m.put("from", b.from);
            m.put("till", b.till);
            out.add(m);
        }
        return Collections.singletonMap("availabilityblock", out);
    }

    /** Parses the app's from/till format, yyyy-MM-dd'T'HH:mm:ss in CET. */
    private static long time(String s) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("CET"));
        try {
            return f.parse(s).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The time of the given hour, days from today, in the default zone (as the app's DateUtils.isToday). */
    private static long dayAt(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Copies the data, picking the language of every {"nl": .., "fr": ..} text. */
    private static Object localize(Object o, String lang) {
        if (o instanceof Map) {
            if (((Map<?, ?>) o).containsKey("nl")) return ((Map<?, ?>) o).get(lang);
            Map<String, Object> res = new LinkedHashMap<String, Object>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                res.put((String) e.getKey(), localize(e.getValue(), lang));
            }
            return res;
        }
        if (o instanceof List) {
            List<Object> res = new ArrayList<Object>();
            for (Object x : (List<?>) o) res.add(localize(x, lang));
            return res;
        }
        return o;
    }

    private Map<String, Object> locality(String zip) {
        for (Object o : list(mData, "localities")) if (zip.equals(map(o).get("zip"))) return map(o);
        throw new IllegalStateException("No locality " + zip);
    }

    private static Map<String, Object> success(boolean ok) {
        return Collections.singletonMap("success", ok);
    }

    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    private static Map<String, Object> map(Map<String, Object> m, String key) {
        return map(m.get(key));
    }

    private static List<?> list(Map<String, Object> m, String key) {
        Object l = m.get(key);
        return l == null ? Collections.emptyList() : (List<?>) l;
    }
}
