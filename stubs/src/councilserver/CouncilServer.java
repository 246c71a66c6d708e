// Stand-in for the council's REST server, run locally for the app and its tests.
// It serves the /api/ routes from the JSON files in stubs/data and keeps accounts in memory.
package councilserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Serves every path from one context. route picks the action from the method and the path parts,
 * and a handler answers an error by throwing a Reply carrying its status and JSON body. All state
 * lives in memory, loaded once from the data folder, and route runs under this instance's lock.
 */
public class CouncilServer implements HttpHandler {
    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_DATA_DIR = "stubs/data";

    private static final double EARTH_RADIUS_M = 6371000.0;
    private static final int MIN_PASSWORD = 6;
    /**
     * Built from MIN_PASSWORD, so the text reads "at least 6 characters" and follows any change to
     * the limit.
     */
    private static final String SHORT_PASSWORD = "Password must be at least " + MIN_PASSWORD + " characters";
    private static final String BAD_TOKEN = "Invalid or missing token";
    /**
     * Applied after trimming and upper-casing. The pattern is one or two letters, a digit, an
     * optional letter or digit, an optional single space, then a digit and two letters. So "sw1a
     * 1aa" passes, while "SW1A  1AA" with two spaces fails.
     */
    private static final Pattern POSTCODE = Pattern.compile("^[A-Z]{1,2}[0-9][A-Z0-9]? ?[0-9][A-Z]{2}$");
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    /**
     * With HTML escaping off, characters such as < and = in messages are written as they are
     * rather than as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Category titles in file order. settingsJson lists them in this order, and updateSettings
     * only honours titles found here.
     */
    private final List<String> categories = new ArrayList<>();
    /** Postcodes as written in postcodes.json, by their compact form; and their locations. */
    private final Map<String, String> postcodes = new HashMap<>();
    /**
     * Keyed by the postcode as written in the file, which is the value postcodes maps to, so the
     * result of checkProfile finds its location in applyProfile.
     */
    private final Map<String, JsonObject> locations = new HashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<Account> accounts = new ArrayList<>();
    /**
     * Holds only accounts with a live token. Logout removes the entry and nulls account.token, so
     * the two must change together.
     */
    private final Map<String, Account> accountsByToken = new HashMap<>();
    /**
     * Ids run 1, 2, 3 and so on in sign-up order and are never reused. They are only advanced
     * under the lock in handle.
     */
    private int nextId = 1;

    /** Binds 127.0.0.1:port with the data in stubs/data (relative to the working directory) and starts. */
    public static HttpServer start(int port) throws IOException {
        return start(port, new File(DEFAULT_DATA_DIR));
    }

    /** Binds 127.0.0.1:port (0 picks a free port) with the data in the given folder and starts. */
    public static HttpServer start(int port, File dataDir) throws IOException {
        // Binds to loopback, so only this machine can connect. A backlog of 0 lets the system
        // choose the queue length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new CouncilServer(dataDir));
        // Handler threads are daemons, so they do not by themselves keep the JVM alive after a
        // test run ends.
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "council-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    /** Arguments: [port [dataDir]]. */
    public static void main(String[] args) throws IOException {
        // With no arguments the port is 18080. Port 0 asks the system for a free one, and the
        // printed address then shows the port actually bound.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dataDir = new File(args.length > 1 ? args[1] : DEFAULT_DATA_DIR);
        HttpServer server = start(port, dataDir);
        System.out.println("Council server listening on http://127.0.0.1:" + server.getAddress().getPort()
                + "/api/ (data from " + dataDir.getPath() + ")");
    }

    /**
     * Reads the three files once. A missing file, malformed JSON or a missing field throws from
     * the constructor, so the server never starts with half its data.
     */
    public CouncilServer(File dataDir) throws IOException {
        for (JsonElement item : readJson(new File(dataDir, "categories.json")).getAsJsonArray()) {
            categories.add(item.getAsJsonObject().get("title").getAsString());
        }
        JsonObject table = readJson(new File(dataDir, "postcodes.json")).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : table.entrySet()) {
            // Two spellings that compact alike, such as "AB1 2CD" and "AB12CD", leave only the
            // later one in postcodes but both in locations.
            postcodes.put(compact(entry.getKey()), entry.getKey());
            locations.put(entry.getKey(), entry.getValue().getAsJsonObject());
        }
        for (JsonElement item : readJson(new File(dataDir, "notices.json")).getAsJsonArray()) {
            notices.add(new Notice(item.getAsJsonObject()));
        }
    }

    /** Always answers, with a JSON body, whatever happens while handling the request. */
    @Override
    public void handle(HttpExchange exchange) {
        Reply reply;
        try {
            String body = readBody(exchange.getRequestBody());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
            // "/api/users/3/" splits into "", "api", "users", "3". Dropping the empty pieces makes
            // "/api//users/3" give the same [api, users, 3].
            List<String> path = new ArrayList<>(Arrays.asList(exchange.getRequestURI().getPath().split("/")));
            path.removeIf(String::isEmpty);
            // The lock makes each route call atomic, because the lists, the maps and nextId are
            // plain collections shared by all handler threads.
            synchronized (this) {
                reply = route(exchange.getRequestMethod().toUpperCase(Locale.ROOT), path, auth, body, query);
            }
        } catch (Reply e) {
            reply = e;
        } catch (Throwable e) {
            reply = new Reply(500, message("Server error: " + e));
        }
        try {
            byte[] bytes = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            // The length is the UTF-8 byte count rather than the character count, so non-ASCII
            // text is sent in full.
            exchange.sendResponseHeaders(reply.status, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (IOException e) {
            // The client has gone away.
        } finally {
            exchange.close();
        }
    }

    /**
     * Matches on resource (the part after "api"), the part count n and the method, and anything
     * unmatched is a 404. For /api/users/7/settings, n is 4, resource is "users" and sub is
     * "settings". Every users route except sign-up checks that the token belongs to the id in the
     * path.
     */
    private Reply route(String method, List<String> path, String auth, String body, Map<String, List<String>> query)
            throws Reply {
        int n = path.size();
        String resource = n >= 2 && path.get(0).equals("api") ? path.get(1) : "";
        String sub = n == 4 ? path.get(3) : "";
        boolean get = method.equals("GET");
        boolean put = method.equals("PUT");
        if (resource.equals("users") && n == 2 && method.equals("POST")) {
            return signUp(parseObject(body));
        } else if (resource.equals("users") && n == 3 && get) {
            return new Reply(200, userJson(authorize(auth, path.get(2))));
        } else if (resource.equals("users") && n == 3 && put) {
            return updateUser(authorize(auth, path.get(2)), body);
        } else if (resource.equals("users") && sub.equals("password") && put) {
            return changePassword(authorize(auth, path.get(2)), body);
        } else if (resource.equals("users") && sub.equals("settings") && get) {
            return new Reply(200, settingsJson(authorize(auth, path.get(2))));
        } else if (resource.equals("users") && sub.equals("settings") && put) {
            return updateSettings(authorize(auth, path.get(2)), body);
        } else if (resource.equals("logout") && n == 2 && method.equals("POST")) {
            // Logout needs only the token, with no user id. A missing or unknown token gives 401.
            Account account = accountsByToken.remove(bearer(auth));
            if (account == null) {
                throw new Reply(401, message(BAD_TOKEN));
            }
            account.token = null;
            return new Reply(200, new JsonObject());
        } else if (resource.equals("notices") && n == 2 && get) {
            return new Reply(200, findNotices(query));
        } else if (resource.equals("notices") && n == 3 && get) {
            // Ids are compared as strings, so "07" does not find notice "7". An unknown id is a
            // 400 here, not a 404.
            Notice notice = notices.stream().filter(item -> item.id.equals(path.get(2))).findFirst().orElse(null);
            if (notice == null) {
                throw badRequest("Notice not found");
            }
            return new Reply(200, notice.json);
        }
        throw new Reply(404, message("Not found"));
    }

    /**
     * Collects every field error first and answers them together as a 400. The duplicate-email
     * check runs only after throwIfAny, which guarantees email is non-null when emailOwner trims
     * it.
     */
    private Reply signUp(JsonObject body) throws Reply {
        JsonObject errors = new JsonObject();
        String postCode = checkProfile(body, errors);
        String password = string(body, "password");
        if (password == null || password.length() < MIN_PASSWORD) {
            errors.add("password", list(SHORT_PASSWORD));
        }
        throwIfAny(errors);
        if (emailOwner(string(body, "email")) != null) {
            throw badRequest("This email is already registered");
        }
        Account account = new Account();
        account.id = String.valueOf(nextId++);
        // The new account is signed in at once: the 201 body includes its random UUID token.
        account.token = UUID.randomUUID().toString();
        // Stored as sent, untrimmed, so spaces count towards the six characters.
        account.password = password;
        applyProfile(account, body, postCode);
        accounts.add(account);
        accountsByToken.put(account.token, account);
        return new Reply(201, userJson(account));
    }

    /**
     * Needs the full profile every time: leaving out firstName, lastName, postCode or email is an
     * error, as in signUp. Keeping one's own email passes, because the owner is then this account.
     * The password is not touched here.
     */
    private Reply updateUser(Account account, String text) throws Reply {
        JsonObject body = parseObject(text);
        JsonObject errors = new JsonObject();
        String postCode = checkProfile(body, errors);
        throwIfAny(errors);
        Account owner = emailOwner(string(body, "email"));
        if (owner != null && owner != account) {
            throw badRequest("This email is already registered");
        }
        applyProfile(account, body, postCode);
        return new Reply(200, userJson(account));
    }

    private Reply changePassword(Account account, String text) throws Reply {
        JsonObject body = parseObject(text);
        String newPass = string(body, "newPass");
        // The old password is checked first, and a null oldPass also fails. This error's value is
        // a plain string, not a list like the other field errors.
        if (!account.password.equals(string(body, "oldPass"))) {
            JsonObject error = new JsonObject();
            error.addProperty("oldPass", "Current password is wrong");
            throw new Reply(400, error);
        }
        JsonObject errors = new JsonObject();
        if (newPass == null || newPass.length() < MIN_PASSWORD) {
            errors.add("newPass", list(SHORT_PASSWORD));
        }
        // A null newPass gets both errors. newPass "abc" with repeatPass "abc" gets only the
        // length error.
        if (newPass == null || !newPass.equals(string(body, "repeatPass"))) {
            errors.add("repeatPass", list("Passwords do not match"));
        }
        throwIfAny(errors);
        account.password = newPass;
        return new Reply(200, message("Password changed"));
    }

    /**
     * One item per known category, in file order. A category is enabled unless its lower-case
     * title is in disabled, so a new account has all categories enabled.
     */
    private JsonObject settingsJson(Account account) {
        JsonArray items = new JsonArray();
        for (String title : categories) {
            JsonObject category = new JsonObject();
            category.addProperty("title", title);
            JsonObject item = new JsonObject();
            item.add("category", category);
            item.addProperty("isEnabled", !account.disabled.contains(lower(title)));
            items.add(item);
        }
        JsonObject settings = new JsonObject();
        settings.add("pushNotifications", items);
        return settings;
    }

    /** Takes isEnabled for each item whose category title is known (ignoring case); skips the rest. */
    private Reply updateSettings(Account account, String text) throws Reply {
        Map<String, Boolean> changes = new HashMap<>();
        try {
            JsonElement items = parseObject(text).get("pushNotifications");
            // An absent or null pushNotifications means no changes. A non-array value or a
            // malformed item throws inside the try and becomes a 400.
            for (JsonElement item : items == null || items.isJsonNull() ? new JsonArray() : items.getAsJsonArray()) {
                String title = lower(item.getAsJsonObject().getAsJsonObject("category").get("title").getAsString());
                // Sent titles are lower-cased and trimmed, so " TRAFFIC " matches a category
                // titled "Traffic". If a title repeats, its last item wins.
                changes.put(title.trim(), item.getAsJsonObject().get("isEnabled").getAsBoolean());
            }
        } catch (RuntimeException e) {
            throw badRequest("Bad settings: each item needs a category with a title, and isEnabled");
        }
        // Changes are applied only after the whole list has parsed, so a bad item changes nothing.
        // Titles not in the file are ignored, and categories left out of the request keep their
        // state.
        for (String title : categories) {
            Boolean enabled = changes.get(lower(title));
            if (Boolean.TRUE.equals(enabled)) {
                account.disabled.remove(lower(title));
            } else if (Boolean.FALSE.equals(enabled)) {
                account.disabled.add(lower(title));
            }
        }
        return new Reply(200, new JsonObject());
    }

    /** Puts the field lists for firstName, lastName, postCode and email in errors; returns the known postcode. */
    private String checkProfile(JsonObject body, JsonObject errors) {
        if (isBlank(string(body, "firstName"))) {
            errors.add("firstName", list("First name is required"));
        }
        if (isBlank(string(body, "lastName"))) {
            errors.add("lastName", list("Last name is required"));
        }
        String code = string(body, "postCode");
        // Looked up before the checks below decide whether it counts. For "sw1a1aa" the key is
        // "SW1A1AA", and the result is the spelling from the file.
        String postcode = code == null ? null : postcodes.get(compact(code));
        if (isBlank(code)) {
            errors.add("postCode", list("Postcode is required"));
        } else if (!POSTCODE.matcher(code.trim().toUpperCase(Locale.UK)).matches()) {
            errors.add("postCode", list("Postcode is not valid"));
        } else if (postcode == null) {
            errors.add("postCode", list("Unknown postcode"));
        }
        String email = string(body, "email");
        if (isBlank(email)) {
            errors.add("email", list("Email is required"));
        } else if (!EMAIL.matcher(email.trim()).matches()) {
            errors.add("email", list("Email is not valid"));
        }
        // May be non-null even when other fields failed. Callers use it only after throwIfAny has
        // passed.
        return postcode;
    }

    /**
     * Precondition: checkProfile reported no errors, so all three strings are non-null. Names and
     * email are stored trimmed.
     */
    private void applyProfile(Account account, JsonObject body, String postCode) {
        account.firstName = string(body, "firstName").trim();
        account.lastName = string(body, "lastName").trim();
        account.email = string(body, "email").trim();
        account.postCode = postCode;
        account.location = locations.get(postCode);
    }

    private Account emailOwner(String email) {
        return accounts.stream().filter(account -> account.email.equalsIgnoreCase(email.trim()))
                .findFirst().orElse(null);
    }

    /**
     * A wrong token and a token for another user both give 401. The path id must equal the owner's
     * id exactly as a string.
     */
    private Account authorize(String auth, String id) throws Reply {
        Account account = accountsByToken.get(bearer(auth));
        if (account == null) {
            throw new Reply(401, message(BAD_TOKEN));
        } else if (!account.id.equals(id)) {
            throw new Reply(401, message("This token does not belong to user " + id));
        }
        return account;
    }

    private static String bearer(String auth) {
        // Matches the seven characters "Bearer ", including the space, ignoring case. Anything
        // else gives "", which finds no account, since tokens are UUID strings.
        boolean ok = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7);
        return ok ? auth.substring(7).trim() : "";
    }

    /** The account as the User model; Gson leaves out the transient fields and a null token. */
    private static JsonElement userJson(Account account) {
        return GSON.toJsonTree(account);
    }

    /**
     * lat, lon and radius are required. limit defaults to 20, offset to 0, and sort to distance
     * ascending. Without a councilID parameter, councilId is null and equals(null) is false, so no
     * notice matches.
     */
    private JsonArray findNotices(Map<String, List<String>> query) throws Reply {
        double lat = number(query, "lat");
        double lon = number(query, "lon");
        double radius = number(query, "radius");
        int limit = count(query, "limit", 20);
        int offset = count(query, "offset", 0);
        String sort = first(query, "sort", "distance");
        String order = first(query, "order", "asc");
        if (!sort.equalsIgnoreCase("distance") && !sort.equalsIgnoreCase("startDate")) {
            throw badRequest("Unknown sort");
        } else if (!order.equalsIgnoreCase("asc") && !order.equalsIgnoreCase("desc")) {
            throw badRequest("Unknown order");
        }
        Set<String> wanted = new HashSet<>();
        for (String value : query.getOrDefault("categories", Collections.<String>emptyList())) {
            // Categories may come as repeated parameters or as one comma list. "Traffic, Parking"
            // becomes traffic and parking, because spaces are removed and each value is
            // lower-cased.
            wanted.addAll(Arrays.asList(lower(value).replace(" ", "").split(",")));
        }
        // Drops the empty entry left by "categories=" or a stray comma, so an empty value means
        // every category.
        wanted.remove("");
        String councilId = first(query, "councilID", null);
        List<Notice> found = new ArrayList<>();
        for (Notice notice : notices) {
            if (notice.councilId.equals(councilId) && (wanted.isEmpty() || wanted.contains(lower(notice.category)))
                    && distance(lat, lon, notice.lat, notice.lon) <= radius) {
                found.add(notice);
            }
        }
        // startDate is compared as text, so this order is date order only for sortable forms such
        // as ISO dates.
        Comparator<Notice> comparator = sort.equalsIgnoreCase("distance")
                ? Comparator.comparingDouble((Notice notice) -> distance(lat, lon, notice.lat, notice.lon))
                : Comparator.comparing((Notice notice) -> notice.startDate);
        // List.sort is stable, so notices that tie keep file order in both directions.
        found.sort(order.equalsIgnoreCase("desc") ? comparator.reversed() : comparator);
        JsonArray page = new JsonArray();
        // The long sum keeps offset + limit from overflowing int when both are near 999999999.
        // Offset 20 with limit 20 gives items 20 to 39, and an offset past the end gives an empty
        // page.
        for (int i = offset; i < found.size() && i < (long) offset + limit; i++) {
            page.add(found.get(i).json);
        }
        return page;
    }

    /** Great-circle distance in metres (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Clamping at 1 stops rounding from pushing asin's argument above 1 near antipodal points,
        // which would give NaN. For example, (0,0) to (1,0) gives about 111195 m.
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    private static double number(Map<String, List<String>> query, String name) throws Reply {
        try {
            // An absent parameter parses "" and fails like any text.
            double number = Double.parseDouble(first(query, name, "").trim());
            // "NaN" and "Infinity" parse but are refused too, so they get the same 400.
            if (!Double.isNaN(number) && !Double.isInfinite(number)) {
                return number;
            }
        } catch (NumberFormatException e) {
            // Reported below.
        }
        throw badRequest(name + " must be a number");
    }

    private static int count(Map<String, List<String>> query, String name, int fallback) throws Reply {
        String value = first(query, name, String.valueOf(fallback)).trim();
        // One to nine digits keeps the value within int range and rules out signs and decimals:
        // "-1" and "1.5" fail, while "999999999" passes.
        if (!value.matches("[0-9]{1,9}")) {
            throw badRequest(name + " must be a whole number of 0 or more");
        }
        return Integer.parseInt(value);
    }

    private static String first(Map<String, List<String>> query, String name, String fallback) {
        List<String> values = query.get(name);
        // Only the first value of a repeated parameter is used.
        return values == null ? fallback : values.get(0);
    }

    private static Map<String, List<String>> parseQuery(String raw) throws Reply {
        Map<String, List<String>> query = new HashMap<>();
        try {
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                // Decoded as form data, so "+" becomes a space, and a bad escape such as "%zz"
                // becomes a 400. A name without "=" gets the value "".
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                // Skips the empty pairs left by "&&" or a trailing "&". Repeated names add to one
                // list.
                if (!pair.isEmpty()) {
                    query.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
                }
            }
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            throw badRequest("Bad query string: " + e.getMessage());
        }
        return query;
    }

    private static JsonObject parseObject(String text) throws Reply {
        try {
            // An empty body parses to JsonNull, and getAsJsonObject then throws
            // IllegalStateException. So an empty body, like a JSON array, gets 400 "Bad JSON".
            return new JsonParser().parse(text).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw badRequest("Bad JSON: " + e.getMessage());
        }
    }

    private static JsonElement readJson(File file) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader);
        } catch (JsonParseException e) {
            throw new IOException("Bad JSON in " + file + ": " + e.getMessage(), e);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads to the end of the stream and decodes only afterwards, so a UTF-8 character split
        // across two reads stays whole.
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            bytes.write(buffer, 0, read);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A field as a string, or null when it is absent, null, an object or a list. */
    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // A number or boolean comes back as its text, so a postCode sent as 12 is seen as "12".
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private static void throwIfAny(JsonObject errors) throws Reply {
        // Any field present makes a 400 whose body maps each field name to its messages.
        if (!errors.entrySet().isEmpty()) {
            throw new Reply(400, errors);
        }
    }

    private static Reply badRequest(String text) {
        return new Reply(400, message(text));
    }

    private static JsonObject message(String text) {
        JsonObject object = new JsonObject();
        object.addProperty("message", text);
        return object;
    }

    private static JsonArray list(String text) {
        JsonArray array = new JsonArray();
        array.add(new JsonPrimitive(text));
        return array;
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String lower(String text) {
        return text.toLowerCase(Locale.ROOT);
    }

    /** The postcode upper-cased without spaces: the key of the postcode table. */
    private static String compact(String code) {
        // \s removes every whitespace character, tabs included, not only spaces.
        return code.replaceAll("\\s", "").toUpperCase(Locale.UK);
    }

    /**
     * Reads its fields once from the file's object, which is also sent back unchanged. lat and lon
     * are parsed from their text, so they may be JSON strings or numbers.
     */
    private static class Notice {
        final JsonObject json;
        final String id;
        final String councilId;
        final String category;
        final String startDate;
        final double lat;
        final double lon;

        Notice(JsonObject json) {
            this.json = json;
            id = json.get("id").getAsString();
            councilId = json.get("councilID").getAsString();
            category = json.get("category").getAsString();
            startDate = json.get("startDate").getAsString();
            lat = Double.parseDouble(json.getAsJsonObject("location").get("lat").getAsString());
            lon = Double.parseDouble(json.getAsJsonObject("location").get("lon").getAsString());
        }
    }

    /**
     * Each non-transient field becomes part of every user reply, so a field added here without
     * transient is sent to clients.
     */
    private static class Account {
        String id, token, firstName, lastName, postCode, email;
        JsonObject location;
        transient String password;
        /** Lower-case titles of the categories whose push notifications are off. */
        final transient Set<String> disabled = new HashSet<>();
    }

    /** A status and JSON body to send; thrown to answer at once with an error. */
    private static class Reply extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            // No message, cause, suppression or stack trace: a Reply is a normal answer, and
            // skipping the stack trace keeps throwing it cheap.
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }
}
