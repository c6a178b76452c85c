// Stand-in for the app's backend server: a small HTTP server (the JDK's) that answers the app's
// API from the seed data in stubs/server/seed and keeps what the app sends. Not the real backend.
package me.welretor.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Answers each exchange in handle: icon and tile paths get a generated one-color 32-pixel PNG, GET
 * oauth paths an HTML page whose link carries a fresh token, and all else goes to route, which
 * dispatches on the path after any api/v2 prefix. JSON answers hold the result as value beside an
 * optional confirmation; ApiError gives status 400, other runtime failures 500. State sits in
 * memory maps, and seed and dump objects are changed in place, under the server's lock. Calls
 * other than authentication, password reset and metrics need a gid query naming a guest or seeded
 * user.
 */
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
    /** Leads by "globalUserId/eventId", in the order they first came. */
    private final Map<String, JsonArray> mLeads = new HashMap<>();
    /** Posts (checkins) in the order made, and the photo bytes uploaded for each post id. */
    private final List<JsonObject> mCheckins = new ArrayList<>();
    private final Map<String, byte[]> mPhotos = new HashMap<>();
    /** OAuth tokens the authorization page issued, each for "globalUserId/eventId/partner". */
    private final Map<String, String> mOAuthTokens = new HashMap<>();
    /** The confirmation the current call answers with, beside its value. */
    private JsonObject mConfirmation;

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

    /** The events' data dumps, by event id; a test may change them before the app asks. */
    public JsonObject getDumps() {
        return mDumps;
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

    /** The leads the user sent for the event (key "globalUserId/eventId"). */
    public synchronized JsonArray getLeads(String key) {
        return mLeads.getOrDefault(key, new JsonArray()).deepCopy();
    }

    public synchronized List<JsonObject> getCheckins() {
        return new ArrayList<>(mCheckins);
    }

    public synchronized byte[] getPhoto(String checkinId) {
        return mPhotos.get(checkinId);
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
            // Floor-plan tiles are plain squares like the icons.
            if (path.startsWith("/icons/") || path.startsWith("/tiles/")) {
                sendIcon(exchange, path);
                return;
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.contains("/oauth/") && exchange.getRequestMethod().equals("GET")) {
                sendOAuthPage(exchange, path.replaceFirst("^/api/v2/", ""), query);
                return;
            }
            byte[] raw = exchange.getRequestBody().readAllBytes();
            String text = new String(raw, StandardCharsets.UTF_8);
            JsonElement body = path.endsWith("/photo") ? new JsonPrimitive(Base64.getEncoder().encodeToString(raw))
                    : text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
            JsonObject answer = new JsonObject();
            synchronized (this) {
                mConfirmation = null;
                answer.add("value", route(exchange.getRequestMethod(), path.replaceFirst("^/api/v2/", ""), query, body));
                answer.add("confirmation", mConfirmation);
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
            case "user":
                return parts.length > 3 ? updateUserField(eventUser(key), parts[3], body) : updateUser(eventUser(key), body);
            case "oauth":
                if (method.equals("DELETE")) {
                    return deleteToken(eventUser(key), parts[3]);
                }
                return oauthToken(key, parts[3], body.getAsJsonObject().get("token").getAsString());
            case "config":
                return event.get("config");
            case "leads":
                return syncLeads(key, eventId, body.getAsJsonArray());
            case "booths":
                return booths(eventId);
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
            case "profile":
                return profile(eventId, parts.length > 3 ? parts[3] : "");
            case "notifications":
                return notifications(key, eventId, parts);
            case "checkins":
                linkedUser(key);
                return parts.length == 5 && parts[4].equals("photo") ? checkinPhoto(key, parts[3], body.getAsString()) : checkin(key, eventId, body.getAsJsonObject());
            default:
                throw new ApiError(404, "Unknown call " + path);
        }
    }

    /**
     * A user's public profile: the event user, their groups, unlocked and locked badges, social ids.
     * The id is the event user's, or the global id of someone in the event who has not opened it yet.
     */
    private JsonObject profile(String eventId, String userId) throws ApiError {
        JsonObject user = null;
        JsonObject seeded = null;
        for (Map.Entry<String, JsonObject> link : mLinks.entrySet()) {
            if (link.getKey().endsWith("/" + eventId) && link.getValue().get("id").getAsString().equals(userId)) {
                seeded = globalUser(link.getValue().get("userId").getAsString());
                user = link.getValue().deepCopy();
                user.remove("passwordToken");
            }
        }
        for (JsonElement each : mSeed.getAsJsonArray("users")) {
            JsonObject candidate = each.getAsJsonObject();
            if (user == null && candidate.get("id").getAsString().equals(userId) && inEvent(candidate, eventId)) {
                seeded = candidate;
                user = new JsonObject();
                for (String field : new String[]{"id", "firstName", "lastName", "title", "company"}) {
                    if (candidate.has(field)) {
                        user.add(field, candidate.get(field));
                    }
                }
            }
        }
        if (user == null) {
            throw new ApiError(1409, "No user " + userId + " in event " + eventId);
        }
        for (String social : new String[]{"facebookUserId", "twitterUserName", "linkedInUserId"}) {
            if (seeded.has(social)) {
                user.add(social, seeded.get(social));
            }
        }
        JsonArray unlocked = new JsonArray();
        JsonArray locked = new JsonArray();
        JsonArray owned = seeded.has("badges") ? seeded.getAsJsonArray("badges") : new JsonArray();
        for (JsonElement badge : mSeed.getAsJsonArray("badges")) {
            JsonObject copy = badge.getAsJsonObject().deepCopy();
            String id = copy.get("id").getAsString();
            copy.addProperty("imageUrl", getBaseUrl() + "icons/" + id + ".png");
            copy.addProperty("disabledImageUrl", getBaseUrl() + "icons/" + id + "-off.png");
            (owned.contains(copy.get("id")) ? unlocked : locked).add(copy);
        }
        JsonObject answer = new JsonObject();
        answer.add("user", user);
        answer.add("groups", seeded.has("groups") ? seeded.get("groups") : new JsonArray());
        answer.add("unlockedBadges", unlocked);
        answer.add("lockedBadges", locked);
        return answer;
    }

    private static boolean inEvent(JsonObject seededUser, String eventId) {
        return seededUser.has("events") && seededUser.getAsJsonArray("events").contains(new JsonPrimitive(eventId));
    }

    /**
     * The user's unread notifications in the event (seed "notifications" by "globalUserId/eventId",
     * their times given as minutes before now), or marks one ("notifications/{id}/read") or all read.
     */
    private JsonElement notifications(String key, String eventId, String[] parts) throws ApiError {
        JsonObject seeded = mSeed.has("notifications") ? mSeed.getAsJsonObject("notifications") : new JsonObject();
        JsonArray list = seeded.has(key) ? seeded.getAsJsonArray(key) : new JsonArray();
        if (parts.length > 3) {
            boolean found = false;
            for (JsonElement notification : list) {
                if (parts.length == 4 || notification.getAsJsonObject().get("id").getAsString().equals(parts[3])) {
                    notification.getAsJsonObject().addProperty("read", true);
                    found = true;
                }
            }
            if (!found && parts.length > 4) {
                throw new ApiError(404, "No notification " + parts[3]);
            }
            return JsonParser.parseString("true");
        }
        JsonArray answer = new JsonArray();
        for (JsonElement seed : list) {
            if (seed.getAsJsonObject().has("read")) {
                continue; // read ones are no longer new
            }
            JsonObject notification = seed.getAsJsonObject().deepCopy();
            long time = System.currentTimeMillis() - notification.remove("minutesAgo").getAsLong() * 60000;
            String iso = java.time.Instant.ofEpochMilli(time).toString();
            notification.addProperty("created", iso);
            notification.addProperty("updated", iso);
            if (notification.has("postImageUrl")) {
                notification.addProperty("postImageUrl", getBaseUrl() + notification.get("postImageUrl").getAsString());
            }
            if (notification.has("source")) {
                JsonObject source = new JsonObject();
                String globalId = notification.remove("source").getAsString();
                source.addProperty("id", eventUserId(globalId, eventId));
                JsonObject user = globalUser(globalId);
                source.add("firstName", user.get("firstName"));
                source.add("lastName", user.get("lastName"));
                notification.add("source", source);
                if ("user".equals(notification.get("targetType").getAsString())) {
                    notification.addProperty("targetId", eventUserId(notification.get("targetId").getAsString(), eventId));
                }
            }
            answer.add(notification);
        }
        return answer;
    }

    /** A user's id in the event once linked to it, else the global id. */
    private String eventUserId(String globalId, String eventId) {
        JsonObject eventUser = mLinks.get(globalId + "/" + eventId);
        return eventUser == null ? globalId : eventUser.get("id").getAsString();
    }

    /** Keeps a post and answers its feed item, with a confirmation of what it was shared with. */
    private JsonObject checkin(String key, String eventId, JsonObject post) throws ApiError {
        String notes = post.has("notes") ? post.get("notes").getAsString().trim() : "";
        int images = post.has("expectedImageCount") ? post.get("expectedImageCount").getAsInt() : 0;
        if (notes.isEmpty() && images == 0) {
            throw new ApiError(1501, "Nothing to post");
        }
        String about = "";
        if (post.has("target")) {
            String targetId = post.getAsJsonObject("target").get("id").getAsString();
            JsonObject item = null;
            for (JsonElement candidate : mDumps.getAsJsonObject(eventId).getAsJsonArray("items")) {
                if (candidate.getAsJsonObject().get("id").getAsString().equals(targetId)) {
                    item = candidate.getAsJsonObject();
                }
            }
            if (item == null) {
                throw new ApiError(1502, "No item " + targetId + " in this event");
            }
            about = " about " + item.get("name").getAsString();
        }
        JsonObject kept = post.deepCopy();
        kept.addProperty("id", "p" + (mCheckins.size() + 1));
        kept.add("userId", mLinks.get(key).get("id"));
        mCheckins.add(kept);

        List<String> shared = new ArrayList<>();
        for (String network : new String[]{"Facebook", "Twitter", "LinkedIn"}) {
            JsonElement flag = post.get("postTo" + network);
            if (flag != null && flag.getAsBoolean()) {
                shared.add(network);
            }
        }
        mConfirmation = new JsonObject();
        mConfirmation.addProperty("title", "Update posted");
        mConfirmation.addProperty("message", "Your update" + about + " is in the activity feed"
                + (shared.isEmpty() ? "." : " and goes to " + String.join(", ", shared) + "."));
        JsonObject feedItem = new JsonObject();
        feedItem.add("id", kept.get("id"));
        feedItem.add("notes", kept.get("notes"));
        return feedItem;
    }

    /** Keeps the photo a post said it would have. */
    private JsonElement checkinPhoto(String key, String checkinId, String base64) throws ApiError {
        for (JsonObject post : mCheckins) {
            if (post.get("id").getAsString().equals(checkinId) && post.get("userId").equals(mLinks.get(key).get("id"))) {
                if (post.get("expectedImageCount").getAsInt() <= (mPhotos.containsKey(checkinId) ? 1 : 0)) {
                    throw new ApiError(1503, "No photo expected for " + checkinId);
                }
                mPhotos.put(checkinId, Base64.getDecoder().decode(base64));
                return JsonParser.parseString("true");
            }
        }
        throw new ApiError(1504, "No post " + checkinId);
    }

    /** The partner's authorization page: its link goes to the app's callback URL with a new token. */
    private void sendOAuthPage(HttpExchange exchange, String path, Map<String, String> query) throws IOException, ApiError {
        String[] parts = path.split("/");
        if (!parts[3].matches("twitter|linkedin")) {
            throw new ApiError(404, "Unknown partner " + parts[3]);
        }
        String token;
        synchronized (this) {
            JsonObject user = globalUser(query.get("gid"));
            event(user, parts[1]);
            token = UUID.randomUUID().toString();
            mOAuthTokens.put(token, user.get("id").getAsString() + "/" + parts[1] + "/" + parts[3]);
        }
        String page = "<html><body><p>Let Welretor post to your " + parts[3] + " account?</p><a id=\"allow\" href=\""
                + query.get("callback") + "?oauth_token=" + token + "\">Allow</a></body></html>";
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Stores a token the page issued to this user on the event user, who is now connected. */
    private JsonObject oauthToken(String key, String partner, String token) throws ApiError {
        if (!(key + "/" + partner).equals(mOAuthTokens.remove(token))) {
            throw new ApiError(1601, "Unknown " + partner + " token");
        }
        linkedUser(key);
        JsonObject eventUser = mLinks.get(key);
        eventUser.addProperty(partner + "Token", token);
        eventUser.addProperty(partner.equals("twitter") ? "oAuthConnectedToTwitter" : "oAuthConnectedToLinkedIn", true);
        return eventUser;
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
            eventUser.addProperty("exhibitor", user.has("exhibitorIn") && user.getAsJsonArray("exhibitorIn").contains(event.get("id")));
            mLinks.put(key, eventUser);
        }
        JsonArray answer = new JsonArray();
        answer.add(eventUser);
        return answer;
    }

    /** The event's map booths (their levels come with the event). */
    private JsonArray booths(String eventId) {
        JsonObject booths = mSeed.getAsJsonObject("booths");
        return booths.has(eventId) ? booths.getAsJsonArray(eventId).deepCopy() : new JsonArray();
    }

    private void linkedUser(String key) throws ApiError {
        if (!mLinks.containsKey(key)) {
            throw new ApiError(1408, "Not linked to this event");
        }
    }

    private JsonObject eventUser(String key) throws ApiError {
        linkedUser(key);
        return mLinks.get(key);
    }

    private static final String[] EDITABLE_USER_FIELDS = {"firstName", "lastName", "title", "company", "city", "phone", "twitterUserName", "allowMessaging"};

    /** Keeps the editable profile fields the app sends; the rest (id, OAuth links) stays the server's. */
    private JsonObject updateUser(JsonObject eventUser, JsonElement body) {
        for (String field : EDITABLE_USER_FIELDS) {
            if (body.getAsJsonObject().has(field)) {
                eventUser.add(field, body.getAsJsonObject().get(field));
            }
        }
        return eventUser;
    }

    /**
     * Sets one field, kept under the model's name (the URL's "FacebookUserId" as "facebookUserId");
     * a Facebook user id links Facebook, an empty one unlinks it.
     */
    private JsonObject updateUserField(JsonObject eventUser, String urlField, JsonElement body) {
        String field = Character.toLowerCase(urlField.charAt(0)) + urlField.substring(1);
        JsonElement value = body.isJsonObject() ? body.getAsJsonObject().get("value") : null;
        boolean empty = value == null || value.isJsonNull() || value.getAsString().isEmpty();
        if (empty) {
            eventUser.remove(field);
        } else {
            eventUser.add(field, value);
        }
        if (field.equals("facebookUserId")) {
            eventUser.addProperty("oAuthConnectedToFacebook", !empty);
        }
        return eventUser;
    }

    /** Drops the user's OAuth token for a partner (FACEBOOK, TWITTER, LINKEDIN). */
    private JsonObject deleteToken(JsonObject eventUser, String partner) throws ApiError {
        String name = partner.equals("FACEBOOK") ? "Facebook" : partner.equals("TWITTER") ? "Twitter" : partner.equals("LINKEDIN") ? "LinkedIn" : null;
        if (name == null) {
            throw new ApiError(404, "Unknown partner " + partner);
        }
        eventUser.addProperty("oAuthConnectedTo" + name, false);
        eventUser.remove(partner.toLowerCase(Locale.ROOT) + "Token");
        if (name.equals("Facebook")) {
            eventUser.remove("facebookUserId");
        }
        return eventUser;
    }

    /** The user's leads in the event, once the new ones (no id yet) are added and the known ones take the sent notes. */
    private JsonArray syncLeads(String key, String eventId, JsonArray sent) throws ApiError {
        linkedUser(key);
        JsonArray leads = mLeads.computeIfAbsent(key, k -> new JsonArray());
        for (JsonElement element : sent) {
            JsonObject lead = element.getAsJsonObject();
            JsonObject known = null;
            for (JsonElement kept : leads) {
                String field = lead.has("id") ? "id" : "tempId";
                if (lead.has(field) && lead.get(field).equals(kept.getAsJsonObject().get(field))) {
                    known = kept.getAsJsonObject();
                }
            }
            if (known != null) {
                known.add("notes", lead.get("notes"));
                continue;
            }
            int count = 0;
            for (JsonArray each : mLeads.values()) {
                count += each.size();
            }
            lead.addProperty("id", "lead-" + (count + 1));
            lead.add("capturerId", mLinks.get(key).get("id"));
            JsonObject leadUser = lead.has("leadUser") ? lead.getAsJsonObject("leadUser") : new JsonObject();
            for (JsonElement seeded : mSeed.getAsJsonArray("users")) {
                JsonObject user = seeded.getAsJsonObject();
                if (!inEvent(user, eventId)) {
                    continue;
                }
                if (user.get("id").equals(leadUser.get("identifier")) || (leadUser.has("emailAddress")
                        && user.get("email").getAsString().equalsIgnoreCase(leadUser.get("emailAddress").getAsString()))) {
                    JsonObject link = mLinks.get(user.get("id").getAsString() + "/" + eventId);
                    leadUser.add("id", link != null ? link.get("id") : user.get("id"));
                    leadUser.add("firstName", user.get("firstName"));
                    leadUser.add("lastName", user.get("lastName"));
                    leadUser.add("emailAddress", user.get("email"));
                }
            }
            lead.add("leadUser", leadUser);
            leads.add(lead);
        }
        return leads.deepCopy();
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
