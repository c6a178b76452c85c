// Stand-in for the app's backend server: a small HTTP server (the JDK's) that answers the app's
// API from the seed data in stubs/server/seed and keeps what the app sends. Not the real backend.
package me.welretor.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class StubServer {

    private static final Path SEED = Paths.get("stubs/server/seed");

    private final HttpServer mServer;
    private final JsonObject mSeed;
    private final JsonObject mDumps;
    private final Map<String, JsonObject> mGuests = new HashMap<>();
    /** Event users by "globalUserId/eventId". */
    private final Map<String, JsonObject> mLinks = new HashMap<>();
    private final Map<String, JsonElement> mSettings = new HashMap<>();
    private final List<String> mResetRequests = new ArrayList<>();
    private final JsonArray mMetrics = new JsonArray();

    public StubServer(int port) throws IOException {
        mSeed = read("seed.json");
        mDumps = read("dumps.json");
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
    }

    private static JsonObject read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(SEED.resolve(name)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public StubServer start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** The seed data the answers are computed from; a test may change it before the app asks. */
    public JsonObject getSeed() {
        return mSeed;
    }

    public synchronized JsonArray getMetrics() {
        return mMetrics.deepCopy();
    }

    public synchronized Map<String, JsonObject> getLinks() {
        return new HashMap<>(mLinks);
    }

    public synchronized List<String> getResetRequests() {
        return new ArrayList<>(mResetRequests);
    }

    /** An error answer the app reads as a ResponseException with this code. */
    private static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/icons/")) {
                sendIcon(exchange, path);
                return;
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement body = text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
            JsonObject answer = new JsonObject();
            synchronized (this) {
                answer.add("value", route(exchange.getRequestMethod(), path.replaceFirst("^/api/v2/", ""), query, body));
            }
            send(exchange, 200, answer);
        } catch (ApiError e) {
            JsonObject answer = new JsonObject();
            answer.addProperty("message", e.getMessage());
            answer.addProperty("errorCode", e.code);
            send(exchange, 400, answer);
        } catch (RuntimeException e) {
            JsonObject answer = new JsonObject();
            answer.addProperty("message", String.valueOf(e));
            answer.addProperty("errorCode", 500);
            send(exchange, 500, answer);
        }
    }

    private JsonElement route(String method, String path, Map<String, String> query, JsonElement body) throws ApiError {
        String[] parts = path.split("/");
        if (path.equals("authenticate/guest")) {
            return guest(body.getAsJsonObject().get("installId").getAsString());
        } else if (path.equals("authenticate")) {
            return authenticate(body.getAsJsonObject());
        } else if (path.equals("resetpassword")) {
            String email = body.getAsJsonObject().get("email").getAsString();
            findUser(email, 1106);
            mResetRequests.add(email);
            return JsonParser.parseString("true");
        } else if (path.equals("metrics")) {
            mMetrics.addAll(body.getAsJsonArray());
            return JsonParser.parseString("true");
        }
        JsonObject user = globalUser(query.get("gid"));
        if (path.equals("applications")) {
            return events(user);
        }
        if (parts.length < 3 || !parts[0].equals("applications")) {
            throw new ApiError(404, "Unknown call " + path);
        }
        String eventId = parts[1];
        JsonObject event = event(user, eventId);
        String key = user.get("id").getAsString() + "/" + eventId;
        switch (parts[2]) {
            case "link":
                return link(user, event, key);
            case "settings":
                if (method.equals("PUT")) {
                    mSettings.put(key, body);
                    return JsonParser.parseString("true");
                }
                return mSettings.getOrDefault(key, mSeed.get("settings"));
            case "config":
                return event.get("config");
            case "dump":
                return mDumps.has(eventId) ? mDumps.get(eventId) : new JsonObject();
            case "userdump":
                linkedUser(key);
                JsonObject dump = new JsonObject();
                JsonObject favorites = user.has("favorites") ? user.getAsJsonObject("favorites") : new JsonObject();
                dump.add("favorites", favorites.has(eventId) ? favorites.get(eventId) : new JsonArray());
                return dump;
            case "bookmarks":
                return bookmark(user, eventId, parts.length > 3 ? parts[3] : "", method.equals("POST"));
            case "users":
                linkedUser(key);
                JsonArray users = new JsonArray();
                for (Map.Entry<String, JsonObject> link : mLinks.entrySet()) {
                    if (link.getKey().endsWith("/" + eventId)) {
                        users.add(link.getValue().get("id"));
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("users", users);
                return answer;
            default:
                throw new ApiError(404, "Unknown call " + path);
        }
    }

    /** Adds or removes an item of the event's dump in the user's favorites of that event. */
    private JsonElement bookmark(JsonObject user, String eventId, String itemId, boolean add) throws ApiError {
        boolean known = false;
        JsonObject dump = mDumps.has(eventId) ? mDumps.getAsJsonObject(eventId) : new JsonObject();
        for (JsonElement item : dump.has("items") ? dump.getAsJsonArray("items") : new JsonArray()) {
            known |= item.getAsJsonObject().get("id").getAsString().equals(itemId);
        }
        if (!known) {
            throw new ApiError(404, "Unknown item " + itemId);
        }
        if (!user.has("favorites")) {
            user.add("favorites", new JsonObject());
        }
        JsonObject favorites = user.getAsJsonObject("favorites");
        JsonArray ids = favorites.has(eventId) ? favorites.getAsJsonArray(eventId) : new JsonArray();
        ids.remove(new Gson().toJsonTree(itemId));
        if (add) {
            ids.add(itemId);
        }
        favorites.add(eventId, ids);
        return JsonParser.parseString("true");
    }

    private JsonObject findUser(String email, int errorCode) throws ApiError {
        for (JsonElement user : mSeed.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) {
                return user.getAsJsonObject();
            }
        }
        throw new ApiError(errorCode, "No account for " + email);
    }

    private JsonArray authenticate(JsonObject request) throws ApiError {
        JsonObject user = findUser(request.get("email").getAsString(), 1405);
        JsonElement given = request.get("password");
        if (given == null || given.isJsonNull()) {
            throw new ApiError(1404, "Password required");
        }
        JsonElement password = user.get("password");
        if (password.isJsonNull() || !password.getAsString().equals(given.getAsString())) {
            throw new ApiError(1401, "Incorrect password");
        }
        return globalUserAnswer(user);
    }

    private JsonArray guest(String installId) {
        JsonObject guest = mGuests.get(installId);
        if (guest == null) {
            guest = new JsonObject();
            guest.addProperty("id", "guest-" + (mGuests.size() + 1));
            guest.addProperty("email", installId);
            guest.addProperty("firstName", "Guest");
            guest.addProperty("guest", true);
            mGuests.put(installId, guest);
        }
        return globalUserAnswer(guest);
    }

    private static JsonArray globalUserAnswer(JsonObject user) {
        JsonObject globalUser = new JsonObject();
        globalUser.add("id", user.get("id"));
        globalUser.add("userName", user.get("email"));
        globalUser.addProperty("guest", user.has("guest"));
        JsonArray answer = new JsonArray();
        answer.add(globalUser);
        return answer;
    }

    private JsonObject globalUser(String id) throws ApiError {
        for (JsonObject guest : mGuests.values()) {
            if (guest.get("id").getAsString().equals(id)) {
                return guest;
            }
        }
        for (JsonElement user : mSeed.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("id").getAsString().equals(id)) {
                return user.getAsJsonObject();
            }
        }
        throw new ApiError(1403, "Not signed in");
    }

    private JsonArray events(JsonObject user) {
        JsonArray events = new JsonArray();
        for (JsonElement event : mSeed.getAsJsonArray("events")) {
            String id = event.getAsJsonObject().get("id").getAsString();
            if (user.has("guest") || user.getAsJsonArray("events").contains(new Gson().toJsonTree(id))) {
                JsonObject copy = event.getAsJsonObject().deepCopy();
                copy.remove("config");
                copy.addProperty("icon", getBaseUrl() + "icons/" + id + ".png");
                events.add(copy);
            }
        }
        return events;
    }

    private JsonObject event(JsonObject user, String eventId) throws ApiError {
        for (JsonElement event : events(user)) {
            if (event.getAsJsonObject().get("id").getAsString().equals(eventId)) {
                for (JsonElement seeded : mSeed.getAsJsonArray("events")) {
                    if (seeded.getAsJsonObject().get("id").getAsString().equals(eventId)) {
                        return seeded.getAsJsonObject();
                    }
                }
            }
        }
        throw new ApiError(1407, "No access to event " + eventId);
    }

    private JsonArray link(JsonObject user, JsonObject event, String key) {
        JsonObject eventUser = mLinks.get(key);
        if (eventUser == null) {
            eventUser = new JsonObject();
            eventUser.addProperty("id", String.valueOf(mLinks.size() + 1));
            eventUser.add("userId", user.get("id"));
            eventUser.add("firstName", user.get("firstName"));
            eventUser.add("lastName", user.get("lastName"));
            eventUser.addProperty("passwordToken", UUID.randomUUID().toString());
            mLinks.put(key, eventUser);
        }
        JsonArray answer = new JsonArray();
        answer.add(eventUser);
        return answer;
    }

    private void linkedUser(String key) throws ApiError {
        if (!mLinks.containsKey(key)) {
            throw new ApiError(1408, "Not linked to this event");
        }
    }

    private void sendIcon(HttpExchange exchange, String path) throws IOException {
        String id = path.substring("/icons/".length()).replace(".png", "");
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Color color = Color.GRAY;
        for (JsonElement event : mSeed.getAsJsonArray("events")) {
            if (event.getAsJsonObject().get("id").getAsString().equals(id)) {
                color = Color.decode(event.getAsJsonObject().get("primaryColor").getAsString());
            }
        }
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
