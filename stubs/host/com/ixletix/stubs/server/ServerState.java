/*
 * Stand-in for the app's server: the state and rules behind StubServer, all in memory. Accounts
 * log in with a 4-digit PIN printed on standard output (in place of the e-mail) or with a
 * Facebook/Google credential; news and daily readings come from stubs/data/server-content.json
 * (dates counted back from the start day); posts, prayers, prayer/reading sessions (with the
 * rosary statistics and progress derived from them), workouts and app events are what the app sent.
 * Errors answer a 4xx status with {"code", "message"}.
 */
package com.ixletix.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class ServerState {
    static final String UNAUTHORIZED = "201000", WRONG_PIN = "105002", EMAIL_USED = "23017", NOT_FOUND = "204001";
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final List<String> MYSTERIES = Arrays.asList("joyful", "luminous", "sorrowful", "glorious");
    private static final Map<String, String> MOMENT_TIME = map("morning", "06:00", "afternoon", "12:00", "night", "20:00");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int PER_PAGE = 20;

    private final String base, appVersion, firmwareVersion;
    private final byte[] firmwareZip;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> logins = new HashMap<>();   // "email:a@b.c", "google:<credential>" -> account id
    private final Map<String, String> tokens = new HashMap<>();   // auth token -> account id
    private final Map<String, Map<String, Object>> news = new LinkedHashMap<>();
    private final Map<String, String> moments = new HashMap<>(); // daily prayer id -> reading moment
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private int nextId = 1000;

    static class Account {
        String id, email, pin, deviceToken;
        boolean verified;
        final Map<String, Object> profile = new LinkedHashMap<>();
        int totalRosaries, completedRosaries;
        long prayedTime;
        final Map<String, Boolean> progress = new LinkedHashMap<>();
        final TreeMap<Long, Map<String, Object>> mindfulnesses = new TreeMap<>(), workouts = new TreeMap<>();
        final List<Map<String, Object>> events = new ArrayList<>();
        final Set<String> prayedNews = new LinkedHashSet<>(), prayedPosts = new LinkedHashSet<>();
    }

    static class Post {
        String id, authorId, title, content, createdAt, updatedAt;
        int prayingCount;
        final Set<String> reportedBy = new LinkedHashSet<>();
    }

    static class ApiError extends Exception {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object body) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }
    }

    ServerState(String base, String appVersion, String firmwareVersion) {
        this.base = base;
        this.appVersion = appVersion;
        this.firmwareVersion = firmwareVersion;
        this.firmwareZip = makeFirmware();
        loadContent();
    }

    synchronized Reply answer(StubServer.Call c) throws ApiError {
        if ("files".equals(c.seg(0))) {
            return file(c);
        }
        if (!"api".equals(c.seg(0)) || c.seg(1) == null) {
            throw new ApiError(404, "404000", "no such path");
        }
        Account a;
        switch (c.method + " " + c.seg(1)) {
            case "POST login": return login(c);
            case "POST pin-code": return resend(c);
            case "POST verify": return verify(c);
            case "GET me-info": return ok(profile(auth(c)));
            case "POST me-info": return updateProfile(c);
            case "POST update-token":
                auth(c).deviceToken = c.p("device_token");
                return ok();
            case "DELETE logout":
                auth(c);
                tokens.remove(c.p("auth_token"));
                return ok();
            case "DELETE delete-account": return deleteAccount(auth(c));
            case "POST mindfulnesses": return addMindfulness(c);
            case "GET mindfulnesses":
                return ok(page(auth(c).mindfulnesses.values(), num(c.p("pages"), 1), num(c.p("per_page"), PER_PAGE)));
            case "GET rosary-statistics":
                a = auth(c);
                return ok(map("total_rosaries", a.totalRosaries, "total_completed_rosaries", a.completedRosaries,
                        "data", List.of(map("interval", "all", "prayed_time", a.prayedTime))));
            case "GET rosary-progress":
                a = auth(c);
                Map<String, Object> progress = map();
                for (String m : MYSTERIES) progress.put(m, a.progress.getOrDefault(m, false));
                return ok(progress);
            case "POST wokout": return addWorkout(c);
            case "GET wokout":
                a = auth(c);
                long from = num(c.p("from"), Long.MIN_VALUE), to = num(c.p("to"), Long.MAX_VALUE);
                return ok(page(a.workouts.subMap(from, true, to, true).values(), num(c.p("pages"), 1), num(c.p("per_page"), PER_PAGE)));
            case "GET upgrade-version":
                return ok(map("version", firmwareVersion, "url", base + "/files/firmware-" + firmwareVersion + ".zip"));
            case "GET force-update": return ok(map("version", appVersion));
            case "GET daily-reading": return readings(c.p("date"), c.p("date"));
            case "GET daily-reading-between": return readings(c.p("from"), c.p("to"));
            case "GET news": return newsList(c);
            case "GET news-item": return ok(newsItem(c.seg(2)));
            case "GET news-me-prayed":
                a = auth(c);
                return ok(page(a.prayedNews.stream().map(news::get).filter(Objects::nonNull).collect(Collectors.toList()), num(c.seg(2), 1), PER_PAGE));
            case "POST news-send-prayed":
                a = auth(c);
                Map<String, Object> item = newsItem(c.p("news_id"));
                item.put("praying_count", (int) item.get("praying_count") + 1);
                a.prayedNews.add(c.p("news_id"));
                return ok();
            case "GET news-pray-count":
                return ok(map("id", c.seg(2), "praying_count", newsItem(c.seg(2)).get("praying_count")));
            case "GET posts": return ok(page(postsJson(posts.values()), num(c.seg(2), 1), PER_PAGE));
            case "GET posts-me-prayed":
                a = auth(c);
                return ok(page(postsJson(a.prayedPosts.stream().map(posts::get).filter(Objects::nonNull).collect(Collectors.toList())), num(c.seg(2), 1), PER_PAGE));
            case "POST posts-send-prayed":
                a = auth(c);
                post(c.p("post_id")).prayingCount++;
                a.prayedPosts.add(c.p("post_id"));
                return ok();
            case "POST posts-create": return savePost(auth(c), new Post(), c);
            case "POST posts-me-item": return savePost(auth(c), post(c.seg(2)), c);
            case "DELETE posts-me-item":
                ownPost(auth(c), post(c.seg(2)));
                posts.remove(c.seg(2));
                return ok();
            case "POST posts-report":
                post(c.seg(2)).reportedBy.add(auth(c).id);
                System.out.println("Post " + c.seg(2) + " reported");
                return ok();
            case "GET posts-item": return ok(postJson(post(c.seg(2))));
            case "POST app-events":
                auth(c).events.add(map("name", c.p("name"), "timestamp", c.p("timestamp"), "time_zone", c.p("time_zone")));
                return ok();
            case "POST user-endpoint":
                String country = c.header("x-log-country");
                return ok(map("country", country != null ? country : System.getProperty("ixletix.server.country", "US"), "endpoint", ""));
            default:
                throw new ApiError(404, "404000", "no such call: " + c.method + " " + c.seg(1));
        }
    }

    // ---- accounts

    private Reply login(StubServer.Call c) throws ApiError {
        String email = c.p("email");
        if (!"email".equals(c.p("source_from")) || email == null || email.isEmpty()) {
            throw new ApiError(400, "100000", "only e-mail login is served");
        }
        Account a = account("email:" + email.toLowerCase());
        if (a != null && a.verified) {
            throw new ApiError(400, EMAIL_USED, "e-mail already registered");
        }
        if (a == null) {
            a = newAccount("email:" + email.toLowerCase(), email);
        }
        return sendPin(a);
    }

    private Reply resend(StubServer.Call c) throws ApiError {
        String email = c.p("email");
        Account a = email == null ? null : account("email:" + email.toLowerCase());
        if (a == null) {
            throw new ApiError(404, NOT_FOUND, "no account for " + email);
        }
        return sendPin(a);
    }

    private Reply sendPin(Account a) {
        a.pin = String.format("%04d", random.nextInt(10000));
        System.out.println("PIN for " + a.email + ": " + a.pin);
        return ok(map("id", a.id, "sms", "false"));
    }

    private Reply verify(StubServer.Call c) throws ApiError {
        String type = String.valueOf(c.p("type"));
        Account a;
        if (type.equals("email")) {
            String email = String.valueOf(c.p("email")).toLowerCase();
            a = account("email:" + email);
            if (a == null || a.pin == null || !a.pin.equals(c.p("pin"))) {
                throw new ApiError(400, WRONG_PIN, "wrong PIN");
            }
            a.pin = null;
        } else if (type.equals("facebook") || type.equals("google")) {
            String credential = c.p(type.equals("facebook") ? "fuid" : "guid");
            if (credential == null || credential.isEmpty()) {
                throw new ApiError(400, WRONG_PIN, "no " + type + " credential");
            }
            a = account(type + ":" + credential);
            if (a == null) {
                a = newAccount(type + ":" + credential, c.p("email"));
            }
        } else {
            throw new ApiError(400, "100000", "unknown sign-in type " + type);
        }
        a.verified = true;
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.id);
        return ok(map("id", a.id, "auth_token", token));
    }

    private Account account(String login) {
        String id = logins.get(login);
        return id == null ? null : accounts.get(id);
    }

    private Account newAccount(String login, String email) {
        Account a = new Account();
        a.id = String.valueOf(nextId++);
        a.email = email;
        accounts.put(a.id, a);
        logins.put(login, a.id);
        return a;
    }

    private Account auth(StubServer.Call c) throws ApiError {
        String id = tokens.get(c.p("auth_token"));
        if (id == null) {
            throw new ApiError(401, UNAUTHORIZED, "unknown or ended auth_token");
        }
        return accounts.get(id);
    }

    private Map<String, Object> profile(Account a) {
        Map<String, Object> user = map("id", a.id);
        user.putAll(a.profile);
        return user;
    }

    private Reply updateProfile(StubServer.Call c) throws ApiError {
        Account a = auth(c);
        for (String key : new String[]{"name", "gender", "birthday", "bio"}) {
            if (c.p(key) != null) a.profile.put(key, c.p(key));
        }
        for (String key : new String[]{"height", "weight"}) {
            if (c.p(key) != null) a.profile.put(key, Float.parseFloat(c.p(key)));
        }
        byte[] avatar = c.files.get("avatar");
        if (avatar != null) {
            avatars.keySet().removeIf(k -> k.startsWith(a.id + "-"));
            String key = a.id + "-" + nextId++ + ".png";
            avatars.put(key, avatar);
            a.profile.put("avatar_url", base + "/files/avatar/" + key);
        }
        return ok(profile(a));
    }

    private Reply deleteAccount(Account a) {
        accounts.remove(a.id);
        tokens.values().removeIf(a.id::equals);
        logins.values().removeIf(a.id::equals);
        posts.values().removeIf(p -> p.authorId.equals(a.id));
        avatars.keySet().removeIf(k -> k.startsWith(a.id + "-"));
        return ok();
    }

    // ---- records

    private Reply addMindfulness(StubServer.Call c) throws ApiError {
        Account a = auth(c);
        long start = num(c.p("start_timestamp"), 0);
        Map<String, Object> m = a.mindfulnesses.get(start);
        boolean added = m == null;
        if (added) {
            m = map("id", String.valueOf(nextId++), "created_at", ISO.format(Instant.now()));
            a.mindfulnesses.put(start, m);
        }
        m.put("start_time", iso(start));
        m.put("end_time", iso(num(c.p("end_timestamp"), start)));
        m.put("updated_at", ISO.format(Instant.now()));
        long duration = num(c.p("duration"), 0);
        m.put("duration", duration);
        for (String key : new String[]{"mode", "lectionary", "scripture", "reading_date", "reading_moment", "source_device_type", "source_device_id"}) {
            m.put(key, c.p(key));
        }
        List<String> actions = Arrays.asList(String.valueOf(c.p("actions")).split(","));
        if (added && "pray".equals(c.p("mode"))) {
            if (actions.contains("count_rosary")) {
                a.totalRosaries++;
                a.prayedTime += duration;
            }
            String mystery = String.valueOf(c.p("scripture")).replace(" Mysteries", "").toLowerCase();
            if (actions.contains("rosary_progress") && MYSTERIES.contains(mystery)) {
                // the four mysteries make one completed rosary; the next prayer after that starts a new round
                if (a.progress.size() == MYSTERIES.size()) a.progress.clear();
                a.progress.put(mystery, true);
                if (a.progress.size() == MYSTERIES.size()) a.completedRosaries++;
            }
        }
        return ok(m);
    }

    private Reply addWorkout(StubServer.Call c) throws ApiError {
        Account a = auth(c);
        long start = num(c.p("start_timestamp"), 0);
        Map<String, Object> w = a.workouts.computeIfAbsent(start,
                k -> map("id", String.valueOf(nextId++), "created_at", ISO.format(Instant.now())));
        w.put("start_time", iso(start));
        w.put("end_time", iso(num(c.p("end_timestamp"), start)));
        w.put("updated_at", ISO.format(Instant.now()));
        for (String key : new String[]{"duration", "steps", "distance", "kilocalories", "activity_time"}) {
            w.put(key, num(c.p(key), 0));
        }
        w.put("mode", c.p("mode"));
        w.put("source_device_id", c.p("source_device_id"));
        return ok(w);
    }

    // ---- content

    private void loadContent() {
        JsonObject root;
        try {
            // found from where the start was run (ixletix.dir), or from the project's directory in the tests
            String path = System.getProperty("ixletix.server.data", "stubs/data/server-content.json");
            root = GSON.fromJson(new String(Files.readAllBytes(Paths.get(System.getProperty("ixletix.dir", "")).resolve(path)),
                    StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        LocalDate today = LocalDate.now();
        for (JsonElement e : root.getAsJsonArray("pope")) {
            JsonObject o = e.getAsJsonObject();
            addNews(o.get("id").getAsString(), "pray_with_pope", today.minusDays(o.get("days_ago").getAsInt()), "08:00", o);
        }
        for (int d = root.get("daily_days").getAsInt() - 1; d >= 0; d--) {
            LocalDate day = today.minusDays(d);
            for (JsonElement e : root.getAsJsonArray("daily")) {
                JsonObject o = e.getAsJsonObject();
                String moment = o.get("moment").getAsString(), id = "daily-" + day + "-" + moment;
                addNews(id, "daily_prayer", day, MOMENT_TIME.get(moment), o);
                moments.put(id, moment);
            }
        }
    }

    private void addNews(String id, String type, LocalDate day, String time, JsonObject o) {
        String picture = base + "/files/media/" + id + ".png";
        news.put(id, map("id", id, "title", o.get("title").getAsString(), "content", o.get("content").getAsString(),
                "lang", o.get("lang").getAsString(), "source_type", type, "source_date", day.toString(),
                "published_at", day + "T" + time + ":00.000Z", "source_url", base + "/files/news/" + id,
                "praying_count", 0, "images", List.of(map("image_url", picture)),
                "source_assets", List.of(map("url", picture, "type", "image"))));
    }

    private Map<String, Object> newsItem(String id) throws ApiError {
        Map<String, Object> item = id == null ? null : news.get(id);
        if (item == null) {
            throw new ApiError(404, "404000", "no news " + id);
        }
        return item;
    }

    private Reply newsList(StubServer.Call c) {
        String type = c.p("source_type"), lang = c.p("lang"), from = c.p("from"), to = c.p("to");
        List<Map<String, Object>> found = news.values().stream()
                .filter(n -> n.get("source_type").equals(type) && n.get("lang").equals(lang) && inRange((String) n.get("source_date"), from, to))
                .sorted(Comparator.comparing((Map<String, Object> n) -> (String) n.get("source_date")).reversed()
                        .thenComparing(n -> (String) n.get("published_at")))
                .collect(Collectors.toList());
        return ok(page(found, num(c.seg(2), 1), num(c.p("per_page"), PER_PAGE)));
    }

    private Reply readings(String from, String to) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map.Entry<String, String> e : moments.entrySet()) {
            Map<String, Object> n = news.get(e.getKey());
            if ("en".equals(n.get("lang")) && inRange((String) n.get("source_date"), from, to)) {
                found.add(map("reading_date", n.get("source_date"), "reading_moment", e.getValue(),
                        "content", ((String) n.get("content")).replaceAll("<[^>]*>", ""), "praying_count", n.get("praying_count")));
            }
        }
        found.sort(Comparator.comparing((Map<String, Object> r) -> (String) r.get("reading_date"))
                .thenComparing(r -> MOMENT_TIME.get((String) r.get("reading_moment"))));
        return ok(page(found, 1, Math.max(1, found.size())));
    }

    private static boolean inRange(String day, String from, String to) {
        return (from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0);
    }

    private Post post(String id) throws ApiError {
        Post p = id == null ? null : posts.get(id);
        if (p == null) {
            throw new ApiError(404, "404000", "no post " + id);
        }
        return p;
    }

    private void ownPost(Account a, Post p) throws ApiError {
        if (!p.authorId.equals(a.id)) {
            throw new ApiError(403, "403000", "not your post");
        }
    }

    private Reply savePost(Account a, Post p, StubServer.Call c) throws ApiError {
        String now = ISO.format(Instant.now());
        if (p.id == null) {
            p.id = String.valueOf(nextId++);
            p.authorId = a.id;
            p.createdAt = now;
            posts.put(p.id, p);
        }
        ownPost(a, p);
        p.title = c.p("title");
        p.content = c.p("content");
        p.updatedAt = now;
        return ok(postJson(p));
    }

    private Map<String, Object> postJson(Post p) {
        Account author = accounts.get(p.authorId);
        return map("id", p.id, "title", p.title, "content", p.content, "created_at", p.createdAt, "updated_at", p.updatedAt,
                "praying_count", p.prayingCount,
                "author", map("id", p.authorId, "name", author.profile.get("name"), "avatar_url", author.profile.get("avatar_url")));
    }

    private List<Map<String, Object>> postsJson(Collection<Post> list) {
        List<Map<String, Object>> out = list.stream().map(this::postJson).collect(Collectors.toList());
        out.sort(Comparator.comparing((Map<String, Object> p) -> (String) p.get("created_at")).reversed());
        return out;
    }

    // ---- files: avatars, news pictures and pages, firmware

    private Reply file(StubServer.Call c) throws ApiError {
        String kind = c.seg(1), name = c.seg(2);
        if ("avatar".equals(kind) && avatars.containsKey(name)) {
            return new Reply(200, "image/png", avatars.get(name));
        }
        if ("media".equals(kind) && name != null) {
            return new Reply(200, "image/png", picture(name));
        }
        if ("news".equals(kind) && news.containsKey(name)) {
            Map<String, Object> n = news.get(name);
            String html = "<html><body><h1>" + n.get("title") + "</h1>" + n.get("content") + "</body></html>";
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        if (("firmware-" + firmwareVersion + ".zip").equals(kind)) {
            return new Reply(200, "application/zip", firmwareZip);
        }
        throw new ApiError(404, "404000", "no file");
    }

    /** A plain picture in one colour taken from the name. */
    private static byte[] picture(String name) {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A DFU package layout: manifest.json naming the application image and its init packet. */
    private byte[] makeFirmware() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(("{\"manifest\":{\"application\":{\"bin_file\":\"app.bin\",\"dat_file\":\"app.dat\"}}}").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("app.bin"));
            // the firmware, 16 KiB (a DFU bootloader takes whole words); the init packet names its version and size
            int size = 16384;
            zip.write(Arrays.copyOf(("bead firmware " + firmwareVersion).getBytes(StandardCharsets.UTF_8), size));
            zip.putNextEntry(new ZipEntry("app.dat"));
            // Seven plain bytes with the version at index 2 and the size little-endian from index
            // 3, whereas a Nordic Secure DFU init packet is a protobuf-encoded command.
            zip.write(new byte[]{1, 0, (byte) Integer.parseInt(firmwareVersion), (byte) size, (byte) (size >> 8), 0, 0});
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- helpers

    private static Reply ok() {
        return ok(map("message", "ok"));
    }

    private static Reply ok(Object body) {
        return Reply.json(200, body);
    }

    private static Map<String, Object> page(Collection<?> all, long page, long perPage) {
        List<?> list = new ArrayList<>(all);
        int pages = (int) Math.max(1, (list.size() + perPage - 1) / perPage);
        int from = (int) Math.min(list.size(), Math.max(0, (page - 1) * perPage));
        return map("data", list.subList(from, (int) Math.min(list.size(), from + perPage)), "page", (int) page, "pages", pages);
    }

    private static long num(String s, long otherwise) {
        try {
            return s == null || s.isEmpty() ? otherwise : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return (long) Double.parseDouble(s);
        }
    }

    private static String iso(long epochSeconds) {
        return ISO.format(Instant.ofEpochSecond(epochSeconds));
    }

    @SuppressWarnings("unchecked")
    static <V> Map<String, V> map(Object... keysAndValues) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], (V) keysAndValues[i + 1]);
        return m;
    }
}
