/*
 * Stand-in for the rewards scheme's backend that the app reaches through service/ApiService.
 * That server can't be had, so this small replacement on the JDK's com.sun.net.httpserver does the
 * work on its own data: stubs/backend/seed.json (users, promo and QR codes, reward items, gifts) is
 * loaded at each start and every change is kept in memory while it runs. JSON names are the ones the
 * app's models (com.elmelix.dolo650.models) read. Run it alone with
 * BackendServer [port] (default 8765).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {
    static final int PAGE_SIZE = 5;

    private final HttpServer server;
    private final JsonArray users, promoCodes, qrCodes, rewardItems, gifts;
    private final JsonArray feedback = new JsonArray();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Path uploads;
    private int nextId;

    private BackendServer(int port) throws IOException {
        JsonObject seed;
        try (InputStreamReader in = new InputStreamReader(
                Files.newInputStream(Paths.get("stubs", "backend", "seed.json")), StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(in).getAsJsonObject();
        }
        users = seed.getAsJsonArray("users");
        promoCodes = seed.getAsJsonArray("promo_codes");
        qrCodes = seed.getAsJsonArray("qr_codes");
        rewardItems = seed.getAsJsonArray("reward_items");
        gifts = seed.getAsJsonArray("gifts");
        for (JsonArray a : new JsonArray[]{users, gifts}) {
            for (JsonElement e : a) {
                nextId = Math.max(nextId, Integer.parseInt(str(e.getAsJsonObject(), "id")) + 1);
            }
        }
        uploads = Files.createTempDirectory("backend-uploads");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    /** Stops listening and deletes the uploaded files. */
    public void stop() {
        server.stop(0);
        File[] files = uploads.toFile().listFiles();
        for (File f : files == null ? new File[0] : files) {
            f.delete();
        }
        uploads.toFile().delete();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** A copy of the user with this mobile number as held now, or null. */
    public synchronized JsonObject user(String mobile) {
        JsonObject u = find(users, "mobilenumber", mobile);
        return u == null ? null : u.deepCopy();
    }

    /** Copies of the gifts redeemed by this user id, oldest first. */
    public synchronized JsonArray gifts(String userId) {
        return filter(gifts, "user_id", userId).deepCopy();
    }

    /** The stored upload behind a photo path this server handed out ("/uploads/..."). */
    public File file(String path) {
        return uploads.resolve(path.substring(path.lastIndexOf('/') + 1)).toFile();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("backend stand-in listening on http://127.0.0.1:" + backend.port() + "/");
    }

    /** An HTTP error with the reply's status code and message. */
    static class Reply extends Exception {
        final int code;

        Reply(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonObject out;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            boolean get = path.equals("v2/get_pharmacyDetail");
            if (!ex.getRequestMethod().equals(get ? "GET" : "POST")) {
                throw new Reply(405, "Method not allowed");
            }
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals("v1/signup")) {
                out = signup(json(body));
            } else {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                JsonObject me = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer", "").trim());
                if (me == null) {
                    throw new Reply(401, "Unauthorized");
                }
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (path.equals("v1/update_profile")) {
                    out = updateProfile(me, multipart(type, body));
                } else if (path.equals("v1/feedback")) {
                    out = feedback(me, multipart(type, body));
                } else if (get) {
                    out = pharmacyDetail(query(ex.getRequestURI().getRawQuery()).get("user_id"));
                } else {
                    out = call(path, me, json(body));
                }
            }
        } catch (Reply r) {
            code = r.code;
            out = reply(0, r.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = reply(0, String.valueOf(e));
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonObject call(String path, JsonObject me, JsonObject in) throws Reply {
        switch (path) {
            case "v2/update_location":
                me.addProperty("lat", str(in, "lat"));
                me.addProperty("lon", str(in, "lon"));
                me.addProperty("location_address", str(in, "address"));
                return balance(reply(1, "Location updated"), me);
            case "v1/add_coupon": {
                JsonObject promo = find(promoCodes, "code", str(in, "coupon_code").trim());
                if (promo == null || promo.has("used_by")) {
                    throw new Reply(403, "Coupon invalid");
                }
                return redeemCode(promo, me);
            }
            case "v2/validate_qrcode": {
                JsonObject qr = find(qrCodes, "code", str(in, "coupon_code"));
                if (qr == null || !str(qr, "batch").equals(str(in, "batch"))) {
                    return reply(0, "Invalid QR code or batch");
                }
                if (qr.has("used_by")) {
                    return reply(0, "This QR code has already been used");
                }
                qr.addProperty("lat", str(in, "lat"));
                qr.addProperty("lon", str(in, "lon"));
                return redeemCode(qr, me);
            }
            case "v1/reward_items":
                return list(reply(1, "Reward items"), rewardItems);
            case "v1/redeem_points": {
                JsonObject item = find(rewardItems, "id", str(in, "item_id"));
                if (item == null) {
                    throw new Reply(404, "No such reward item");
                }
                int cost = item.get("points").getAsInt();
                if (points(me) < cost) {
                    throw new Reply(403, "Not enough points");
                }
                me.addProperty("rewardpoints", points(me) - cost);
                JsonObject gift = new JsonObject();
                gift.addProperty("id", String.valueOf(nextId++));
                gift.addProperty("user_id", str(me, "id"));
                gift.addProperty("item_id", str(item, "id"));
                gift.addProperty("name", str(item, "name"));
                gift.addProperty("image", str(item, "image"));
                gift.addProperty("daterewarded", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                gift.addProperty("received", "0");
                gifts.add(gift);
                return withUser(reply(1, str(item, "name") + " redeemed"), me, null, 0);
            }
            case "v2/rewards_list":
                return list(reply(1, "Redeemed gifts"), filter(gifts, "user_id", str(me, "id")));
            case "v2/reward_received":
                for (JsonElement e : filter(gifts, "user_id", str(me, "id"))) {
                    JsonObject gift = e.getAsJsonObject();
                    boolean byId = in.has("id") && str(gift, "id").equals(str(in, "id"));
                    boolean byItem = !in.has("id") && str(gift, "item_id").equals(str(in, "item_id"))
                            && str(gift, "received").equals("0");
                    if (byId || byItem) {
                        if (str(gift, "received").equals("1")) {
                            return reply(0, "Gift already received");
                        }
                        gift.addProperty("received", "1");
                        return reply(1, "Gift marked as received");
                    }
                }
                return reply(0, "No such gift");
            case "v1/mr_info": {
                JsonObject rep = rep(str(in, "mrcode"));
                JsonObject out = reply(rep == null ? 0 : 1, rep == null ? "No medical rep found" : "Medical rep");
                out.add("data", rep);
                return out;
            }
            case "v1/pharmacy/list":
                return list(reply(1, "Pharmacies"), filter(filter(users, "usertype", "pharmacy"), "zipcode", str(in, "zipcode")));
            case "v2/update_pharmacyDetail": {
                JsonObject ph = pharmacy(str(in, "user_id"));
                if (ph == null) {
                    return reply(0, "No such pharmacy");
                }
                for (String key : new String[]{"name", "email", "address", "state", "city"}) {
                    if (in.has(key)) {
                        ph.addProperty(key, str(in, key));
                    }
                }
                return reply(1, "Pharmacy updated successfully");
            }
            case "v2/reportees/list":
                return reportees(str(in, "empcode"), str(in, "usertype"), in.has("page") ? in.get("page").getAsInt() : 1);
            default:
                throw new Reply(404, "Not found");
        }
    }

    private JsonObject signup(JsonObject in) throws Reply {
        String mobile = str(in, "mobilenumber"), type = str(in, "usertype"), mrcode = str(in, "mrcode");
        if (mobile.isEmpty() || type.isEmpty()) {
            throw new Reply(400, "mobilenumber and usertype are required");
        }
        if (in.has("mrcode") && (type.equals("pharmacy") || type.equals("mr")) && rep(mrcode) == null) {
            throw new Reply(401, "MR code does not exist");
        }
        JsonObject user = find(users, "mobilenumber", mobile);
        int newUser = 0;
        if (user == null) {
            // A new number: a pharmacy is created under the rep it named; reps and managers are
            // not, they only get a session for this answer.
            newUser = 1;
            user = new JsonObject();
            user.addProperty("id", String.valueOf(nextId++));
            user.addProperty("usertype", type);
            user.addProperty("name", "");
            user.addProperty("mobilenumber", mobile);
            user.addProperty("rewardpoints", 0);
            if (type.equals("pharmacy")) {
                user.addProperty("mrcode", mrcode);
                for (String key : new String[]{"email", "address", "state", "city", "zipcode"}) {
                    user.addProperty(key, "");
                }
                users.add(user);
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        String message = newUser == 0 ? "Login successful" : users.contains(user) ? "User created" : "Number not registered";
        return withUser(reply(1, message), user, token, newUser);
    }

    private JsonObject updateProfile(JsonObject me, Map<String, Object> parts) throws IOException {
        for (Map.Entry<String, Object> part : parts.entrySet()) {
            String key = part.getKey();
            if (part.getValue() instanceof String) {
                me.addProperty(key, (String) part.getValue());
            } else if (key.equals("profilephoto") || key.equals("shopphoto") || key.equals("licensephoto")) {
                String name = key + "_" + str(me, "id") + "_" + (nextId++) + ".img";
                Files.write(uploads.resolve(name), (byte[]) part.getValue());
                me.addProperty(key, "/uploads/" + name);
            }
        }
        return withUser(reply(1, "Profile updated successfully"), me, null, 0);
    }

    private JsonObject feedback(JsonObject me, Map<String, Object> parts) throws Reply {
        Object message = parts.get("message");
        if (!(message instanceof String) || ((String) message).trim().isEmpty()) {
            throw new Reply(400, "message is required");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("user_id", str(me, "id"));
        entry.addProperty("message", (String) message);
        feedback.add(entry);
        return reply(1, "Thanks for your feedback");
    }

    private JsonObject pharmacyDetail(String userId) {
        JsonObject ph = pharmacy(userId);
        JsonArray data = new JsonArray();
        if (ph != null) {
            JsonObject row = new JsonObject();
            row.addProperty("user_id", str(ph, "id"));
            for (String key : new String[]{"name", "email", "address", "state", "city"}) {
                row.addProperty(key, str(ph, key));
            }
            data.add(row);
        }
        return list(reply(ph == null ? 0 : 1, ph == null ? "No such pharmacy" : "Pharmacy"), data);
    }

    /** Page of the reps reporting to empcode ("mr") or of the pharmacies under the rep empcode. */
    private JsonObject reportees(String empcode, String usertype, int page) {
        JsonArray all = new JsonArray();
        if (usertype.equals("mr")) {
            for (JsonElement e : filter(users, "reports_to", empcode)) {
                JsonObject rep = e.getAsJsonObject(), row = new JsonObject();
                List<JsonObject> shops = shops(rep, new ArrayList<JsonObject>());
                int points = 0;
                for (JsonObject shop : shops) {
                    points += points(shop);
                }
                row.addProperty("empcode", str(rep, "empcode"));
                row.addProperty("name", str(rep, "name"));
                row.addProperty("state", str(rep, "state"));
                row.addProperty("mr_count", String.valueOf(filter(users, "reports_to", str(rep, "empcode")).size()));
                row.addProperty("pharmacy_count", String.valueOf(shops.size()));
                row.addProperty("pharmacy_points", String.valueOf(points));
                all.add(row);
            }
        } else {
            JsonObject rep = find(users, "empcode", empcode);
            if (rep != null && rep.has("mrcode")) {
                all = filter(filter(users, "usertype", "pharmacy"), "mrcode", str(rep, "mrcode"));
            }
        }
        JsonArray data = new JsonArray();
        for (int i = (Math.max(page, 1) - 1) * PAGE_SIZE; i < all.size() && data.size() < PAGE_SIZE; i++) {
            data.add(all.get(i));
        }
        return list(reply(1, "Reportees"), data);
    }

    /** The pharmacies of this rep and of every rep below it. */
    private List<JsonObject> shops(JsonObject rep, List<JsonObject> into) {
        for (JsonElement e : filter(filter(users, "usertype", "pharmacy"), "mrcode", str(rep, "mrcode"))) {
            into.add(e.getAsJsonObject());
        }
        for (JsonElement e : filter(users, "reports_to", str(rep, "empcode"))) {
            shops(e.getAsJsonObject(), into);
        }
        return into;
    }

    private JsonObject redeemCode(JsonObject code, JsonObject me) {
        code.addProperty("used_by", str(me, "id"));
        int added = code.get("points").getAsInt();
        me.addProperty("rewardpoints", points(me) + added);
        return balance(reply(1, added + " points added"), me);
    }

    private JsonObject rep(String mrcode) {
        JsonObject rep = find(users, "mrcode", mrcode);
        return rep != null && str(rep, "usertype").equals("mr") ? rep : null;
    }

    private JsonObject pharmacy(String id) {
        JsonObject ph = find(users, "id", id);
        return ph != null && str(ph, "usertype").equals("pharmacy") ? ph : null;
    }

    private static JsonObject reply(int status, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        out.addProperty("message", message);
        return out;
    }

    private static JsonObject balance(JsonObject out, JsonObject me) {
        JsonObject data = new JsonObject();
        data.addProperty("rewardpoints", String.valueOf(points(me)));
        out.add("data", data);
        return out;
    }

    private static JsonObject withUser(JsonObject out, JsonObject user, String token, int newUser) {
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("new_user", newUser);
        data.add("user", user);
        out.add("data", data);
        return out;
    }

    private static JsonObject list(JsonObject out, JsonArray data) {
        out.add("data", data);
        return out;
    }

    private static int points(JsonObject user) {
        return user.has("rewardpoints") ? user.get("rewardpoints").getAsInt() : 0;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        JsonArray found = filter(a, key, value);
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    private static JsonArray filter(JsonArray a, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : a) {
            if (e.getAsJsonObject().has(key) && str(e.getAsJsonObject(), key).equals(value)) {
                out.add(e);
            }
        }
        return out;
    }

    private static JsonObject json(byte[] body) throws Reply {
        try {
            JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new Reply(400, "Bad JSON");
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> out = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            out.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Parts of a multipart/form-data body by name: text parts as String, file parts (those with a
     * filename) as byte[].
     */
    static Map<String, Object> multipart(String contentType, byte[] body) throws Reply {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            throw new Reply(400, "Expected multipart/form-data");
        }
        String boundary = contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Object> parts = new HashMap<>();
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int next = indexOf(data, delimiter, start);
            if (next < 0 || data[start] == '-') {
                break;
            }
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(data, headersEnd + 4, next);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), headers.contains("filename=")
                        ? content : new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
