/*
 * Stand-in for the app's backend server (REST + socket.io hub), written from the app's callers.
 *
 * Rest: the REST routes (JDK com.sun.net.httpserver) that RESTService, LoginTask, ReloadTask,
 * LastStatusTask, FileTransferModule, RecordingsPlayerModule and the Kotlin ApiService call.
 * Paths are those the app builds from "host:port": http://host:port/secure/... and
 * http://host:port/... (ApiService relative to its base URL); a leading /api is accepted too
 * (FileTransferModule builds https://server/api/). Secure routes need the token from the login
 * reply, as "Authorization: Bearer <token>" or "?auth=<token>".
 */
package com.quabevel.stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class Rest implements HttpHandler {

    /** One request as the handlers see it. */
    static final class Req {
        String method, path, host;
        Map<String, String> query = new HashMap<>();
        HttpExchange ex;
        byte[] body;
        JSONObject token;
        Matcher m;

        long id(int group) {
            return Long.parseLong(m.group(group));
        }

        JSONObject json() {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            return s.isEmpty() ? new JSONObject() : new JSONObject(s);
        }
    }

    /** A reply: status, content type and bytes. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object o) {
            return new Reply(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply ok(Object data) {
            return json(200, new JSONObject().put("success", true).put("data", data));
        }

        static Reply fail(int status, String error, String code) {
            return json(status, new JSONObject().put("success", false).put("error", error).put("code", code));
        }
    }

    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean secure;
        final Handler handler;

        Route(String method, String regex, boolean secure, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.secure = secure;
            this.handler = handler;
        }
    }

    private static final String IDS = "\\[([0-9, ]*)\\]";
    /** A recording's name as RESTService.GetCallHistory builds it: account_asset_start[_private]_destination.mp3. */
    private static final String RECORD = "/secure/records/(\\d+)_(\\d+)_(\\d+)_(private_)?(\\d+)\\.mp3";
    private final Store store;
    private final Hub hub;
    private final int publicPort;
    private final List<Route> routes = new ArrayList<>();

    public Rest(Store store, Hub hub, int publicPort) {
        this.store = store;
        this.hub = hub;
        this.publicPort = publicPort;

        // RESTService.getVersion / getLoginBanner / getCompany (LoginActivity, LoginTask)
        add("GET", "/dispatcher/resources/config.json", false, r -> Reply.json(200, new JSONObject()
                .put("version", store.data().optString("version", "1.0.0"))
                .put("loginBanner", store.data().has("login_banner") ? store.data().get("login_banner") : JSONObject.NULL)));
        add("GET", "/dispatcher/resources/companies.json", false, r -> Reply.json(200, new JSONObject()
                .put("data", store.data().optJSONArray("companies", new JSONArray()))));
        // Any .png name under /dispatcher/ matches, but logo() ignores the captured name, so every
        // request gets the same drawn 96 px image, where the real server returns the company's own
        // logo file named in companies.json.
        add("GET", "/dispatcher/(.+\\.png)", false, r -> logo());

        // login (USE_NEW_LOGIN_ROUTE: POST secure/login/ with {login, password[, imei]}) and token upkeep
        add("POST", "/secure/login/?", false, this::login);
        add("GET", "/secure/regenerate-token", true, r -> Reply.json(200, new JSONObject().put("success", true)
                .put("data", store.issueToken(store.user(r.token.getLong("user_id"))))));

        // features, groups, assets, statuses
        add("GET", "/secure/user/(\\d+)", true, this::userFeatures);
        add("PUT", "/secure/user/(\\d+)/settings/(.+)", true, r -> {
            JSONObject settings = new JSONObject(r.m.group(2));
            if (settings.has("is_mph")) store.setMph(r.id(1), settings.getBoolean("is_mph"));
            return Reply.ok(new JSONObject().put("id", r.id(1)).put("settings", settings));
        });
        add("GET", "/secure/asset/(\\d+)/all-groups", true, r -> {
            JSONArray a = new JSONArray();
            for (JSONObject g : store.groupsOf(r.id(1))) a.put(store.groupJson(g));
            return Reply.ok(a);
        });
        add("GET", "/secure/groups/" + IDS, true, r -> {
            JSONArray a = new JSONArray();
            for (long id : ids(r.m.group(1))) if (store.group(id) != null) a.put(store.groupJson(store.group(id)));
            return Reply.ok(a);
        });
        add("GET", "/secure/asset/group/(\\d+)/include-bridge", true, r -> {
            JSONArray a = new JSONArray();
            for (long id : store.members(r.id(1))) if (store.asset(id) != null) a.put(store.assetJson(store.asset(id)));
            return Reply.ok(new JSONObject().put("assets", a));
        });
        add("GET", "/secure/assets/" + IDS, true, r -> {
            JSONArray a = new JSONArray();
            for (long id : ids(r.m.group(1))) if (store.asset(id) != null) a.put(store.assetJson(store.asset(id)));
            return Reply.ok(a);
        });
        add("GET", "/secure/asset/" + IDS + "/feature", true, r -> {
            JSONArray a = new JSONArray();
            for (long id : ids(r.m.group(1)))
                if (store.asset(id) != null)
                    a.put(new JSONObject().put("id", id).put("features", store.asset(id).optJSONArray("features", new JSONArray())));
            return Reply.ok(a);
        });
        add("GET", "/secure/v2/assets/" + IDS + "(/mobile)?/last-status", true, r -> {
            JSONArray a = new JSONArray();
            for (long id : ids(r.m.group(1))) if (store.asset(id) != null) a.put(store.lastStatusJson(id));
            return Reply.ok(a);
        });

        // messages (sent on the hub, read here)
        add("GET", "/secure/asset/(\\d+)/last-messages", true, r -> Reply.ok(store.lastMessages(r.id(1))));
        add("GET", "/secure/asset/(\\d+)/id/(\\d+)/(group|private)/(\\d+)/(\\d+)", true, r -> Reply.ok(store.conversation(
                r.id(1), r.id(2), r.m.group(3).equals("group"), Integer.parseInt(r.m.group(4)), Integer.parseInt(r.m.group(5)))));

        // alerts, calls, beacons
        add("GET", "/secure/v2/asset/(\\d+)/alert/definitions", true, r -> Reply.ok(new JSONArray(store.alertDefinitionsFor(r.id(1)))));
        add("GET", "/secure/asset/(\\d+)/alert-events/max/(\\d+)", true, r -> Reply.ok(store.alertHistory(r.id(1), (int) r.id(2))));
        add("GET", "/secure/asset/(\\d+)/call-history/([^/]+)/(\\d+)", true, r -> Reply.ok(store.callHistory(r.id(1), (int) r.id(3))));
        add("GET", RECORD, true, this::recording);
        add("HEAD", RECORD, true, this::recording);
        add("GET", "/secure/v2/beacons/(\\d+)", true, r -> Reply.ok(store.beaconsJson()));

        // voice registration (BackgroundService.reIdentifyLinxOnHub, onDefaultGroupChangeRequestHandler, logout)
        add("POST", "/secure/audio/register/(\\d+)", true, r -> {
            if (store.asset(r.id(1)) == null) return audioFail("Asset is not valid", "not-found");
            store.setAudioRegistered(r.id(1), true);
            return Reply.ok(new JSONObject().put("asset_id", r.id(1)).put("alias", r.json().optString("alias")));
        });
        add("POST", "/secure/audio/un-register/(\\d+)", true, r -> {
            store.setAudioRegistered(r.id(1), false);
            return Reply.ok(new JSONObject().put("asset_id", r.id(1)));
        });
        add("POST", "/secure/audio/enter-group/(\\d+)/(\\d+)", true, r -> {
            long asset = r.id(1), group = r.id(2);
            if (store.asset(asset) == null) return audioFail("Asset is not valid", "not-found");
            if (store.group(group) == null || !store.members(group).contains(asset)) return audioFail("Asset is not in this group", "not-member");
            synchronized (store) {
                store.status(asset).monitoredGroup = group;
            }
            return Reply.ok(new JSONObject().put("asset_id", asset).put("group_id", group));
        });

        // files: FileTransferModule upload (no token sent) and downloads (file_server_path, ?auth=)
        add("POST", "(/secure)?/upload", false, this::upload);
        add("GET", "(/secure)?/files/(.+)", false, r -> file(r.m.group(2), true));
        add("HEAD", "(/secure)?/files/(.+)", false, r -> file(r.m.group(2), false));

        // Kotlin ApiService (paths relative to RetrofitBuilder.baseUrl), token in the Authorization header
        add("GET", "/tasks/assigned-user/(\\d+)", true, r -> json(true, store.tasksFor(r.id(1), r.query)));
        add("GET", "/items/taskId/(\\d+)", true, r -> json(true, store.taskItems(r.id(1))));
        add("PUT", "/item/status", true, this::updateItems);
        add("PUT", "/task/(\\d+)", true, r -> {
            List<Store.Out> events = store.updateTask(r.id(1), r.json());
            if (events == null) return Reply.fail(404, "Task not found", "not-found");
            hub.emit(events);
            return json(true, store.taskJson(store.task(r.id(1))));
        });
        add("GET", "/task/(\\d+)/comments", true, r -> json(true, store.commentsOf(r.id(1))));
        add("POST", "/comment", true, r -> {
            JSONObject c = store.addComment(r.json());
            return json(true, new JSONObject().put("id", c.getLong("id")).put("comment_id", c.getLong("id"))
                    .put("user_id", c.getLong("user_id")).put("text", c.getString("text")).put("task_id", c.getLong("task_id"))
                    .put("is_incident", c.getBoolean("is_incident")).put("date_created", c.getLong("date_created"))
                    .put("media_path", c.get("media_path")).put("media_id", c.isNull("media_path") ? JSONObject.NULL : c.getLong("id")));
        });
        add("POST", "/secure/upload2", true, this::upload2);
        add("GET", "/settings-constants", true, r -> json(true, new JSONObject().put("taskCategory", store.taskCategories())));
    }

    private void add(String method, String regex, boolean secure, Handler h) {
        routes.add(new Route(method, regex, secure, h));
    }

    private static Reply json(boolean success, Object data) {
        return Reply.json(200, new JSONObject().put("success", success).put("data", data));
    }

    /** audio/* failures: error and code are plain strings, as the real server sends them (RESTService's comments). */
    private static Reply audioFail(String error, String code) {
        return Reply.json(200, new JSONObject().put("success", false).put("error", error).put("code", code));
    }

    static List<Long> ids(String list) {
        List<Long> r = new ArrayList<>();
        for (String s : list.split(",")) if (!s.isBlank()) r.add(Long.parseLong(s.trim()));
        return r;
    }

    // ---------------------------------------------------------------------------------------------
    // Dispatch
    // ---------------------------------------------------------------------------------------------

    @Override
    public void handle(HttpExchange ex) throws IOException {
        long t0 = System.nanoTime();
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        r.path = ex.getRequestURI().getPath();
        if (r.path.startsWith("/api/")) r.path = r.path.substring(4);
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host == null || host.isBlank() ? "127.0.0.1:" + publicPort : host.trim();
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null)
            for (String kv : rawQuery.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.query.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        Reply reply;
        try (InputStream in = ex.getRequestBody()) {
            r.body = in.readAllBytes();
            reply = route(r);
        } catch (Exception e) {
            reply = Reply.fail(500, e.toString(), "server-error");
        }
        boolean head = r.method.equals("HEAD");
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply.body);
            }
        }
        ex.close();
        String shown = ex.getRequestURI().getPath() + (rawQuery == null ? "" : "?" + rawQuery.replaceAll("(^|&)auth=[^&]*", "$1auth=***"));
        StandInServer.log("REST " + r.method + " " + shown + " -> " + reply.status + " (" + (System.nanoTime() - t0) / 1_000_000 + " ms"
                + (r.token != null ? ", user " + r.token.getLong("user_id") : "") + ")");
    }

    private Reply route(Req r) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            r.m = m;
            if (route.secure || r.path.startsWith("/secure/files/")) {
                String auth = r.ex.getRequestHeaders().getFirst("Authorization");
                String key = auth != null ? auth.replaceFirst("(?i)^Bearer\\s+", "") : r.query.get("auth");
                try {
                    r.token = store.verifyToken(key);
                } catch (IllegalStateException e) {
                    return Reply.fail(401, e.getMessage(), "key-validation-error");
                }
            }
            return route.handler.handle(r);
        }
        return pathKnown ? Reply.fail(405, "Method not allowed", "method-not-allowed") : Reply.fail(404, "No such route", "not-found");
    }

    // ---------------------------------------------------------------------------------------------
    // Login and features
    // ---------------------------------------------------------------------------------------------

    private Reply login(Req r) {
        JSONObject b = r.json();
        String login = b.optString("login", ""), password = b.optString("password", ""), imei = b.optString("imei", "");
        JSONObject user;
        if (password.isEmpty() && !imei.isEmpty()) {
            JSONObject a = store.assetByImei(imei);
            user = a == null ? null : store.userByAsset(a.getLong("id"));
            if (user == null) return Reply.fail(404, "No account for this device", "not-found");
        } else {
            user = store.userByLogin(login);
            if (user == null) return Reply.fail(404, "Account not found", "not-found");
            if (!user.optString("password").equals(password)) return Reply.fail(401, "Invalid login or password", "validation-error");
        }
        JSONObject asset = store.asset(user.optLong("asset_id"));
        if (asset == null) return Reply.fail(404, "The account has no asset", "not-found");
        if (user.optBoolean("is_deactivated", false) || asset.optBoolean("is_deactivated", false))
            return Reply.fail(403, "The account is deactivated", "deactivated-error");
        Store.Status st = store.status(asset.getLong("id"));
        if (st.isStolen) return Reply.fail(403, "The device is reported stolen", "stolen-error");
        if (!st.isEnabled) return Reply.fail(403, "The device is disabled", "disabled-error");
        return Reply.ok(store.loginData(user, store.issueToken(user), r.host));
    }

    /** user/{id}: the newer reply shape (account.configuration + asset.features) of parseUserFeaturesJson. */
    private Reply userFeatures(Req r) {
        JSONObject user = store.user(r.id(1));
        if (user == null) return Reply.fail(404, "User not found", "not-found");
        JSONObject asset = store.asset(user.optLong("asset_id"));
        return Reply.ok(new JSONObject().put("id", user.getLong("id"))
                .put("account", store.accountJson(r.host))
                .put("asset", new JSONObject().put("id", asset.getLong("id")).put("features", asset.optJSONArray("features", new JSONArray()))));
    }

    // ---------------------------------------------------------------------------------------------
    // Tasks
    // ---------------------------------------------------------------------------------------------

    /** PUT item/status: items[] with id, item_status_id and optional text or media_path (kept as comments). */
    private Reply updateItems(Req r) {
        JSONObject b = r.json();
        long taskId = b.optLong("task_id"), updater = b.optLong("updater_user_id", r.token.getLong("user_id"));
        JSONArray items = b.optJSONArray("items", new JSONArray()), done = new JSONArray();
        long now = System.currentTimeMillis();
        for (int i = 0; i < items.length(); i++) {
            JSONObject in = items.getJSONObject(i);
            JSONObject item = store.findItem(in.getLong("id"));
            if (item == null) continue;
            synchronized (store) {
                item.put("item_status_id", in.optInt("item_status_id", item.optInt("item_status_id", 3)));
            }
            if (in.has("text") || in.has("media_path")) {
                JSONObject c = new JSONObject().put("user_id", updater).put("task_id", item.getLong("task_id")).put("item_id", item.getLong("id"))
                        .put("is_incident", in.optInt("item_status_id") == 2).put("date_created", now)
                        .put("text", in.optString("text", ""));
                if (in.has("media_path")) c.put("media_path", in.getString("media_path"));
                store.addComment(c);
            }
            done.put(new JSONObject().put("id", item.getLong("id")).put("item_status_id", item.getInt("item_status_id"))
                    .put("task_id", item.getLong("task_id")).put("updater_user_id", updater).put("date_updated", now));
        }
        return json(true, new JSONObject().put("items", done).put("updated", done.length() > 0)
                .put("message", done.length() + " item(s) of task " + taskId + " updated"));
    }

    // ---------------------------------------------------------------------------------------------
    // Files
    // ---------------------------------------------------------------------------------------------

    /** Reads the first file part of a multipart/form-data body: {filename, bytes}. */
    private static Object[] filePart(Req r) {
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return null;
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = body.indexOf(delim);
        while (pos >= 0) {
            int headStart = pos + delim.length() + 2, headEnd = body.indexOf("\r\n\r\n", headStart);
            if (headEnd < 0) return null;
            String headers = body.substring(headStart, headEnd);
            int next = body.indexOf("\r\n" + delim, headEnd + 4);
            if (next < 0) return null;
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (fn.find()) {
                byte[] data = body.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                String name = URLDecoder.decode(new String(fn.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
                return new Object[]{name, data};
            }
            pos = next + 2;
        }
        return null;
    }

    private static String[] baseAndExt(String name) {
        String clean = name.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "-");
        int dot = clean.lastIndexOf('.');
        return dot > 0 ? new String[]{clean.substring(0, dot), clean.substring(dot + 1).toLowerCase(Locale.ROOT)} : new String[]{clean.isEmpty() ? "file" : clean, "bin"};
    }

    private void keep(String name, byte[] data) {
        store.files.put(name, data);
        store.files.put("thumbnails/thumb_" + name, thumbnail(data));
    }

    /**
     * FileTransferModule upload: it cuts the path out of the raw body after "\"file\":\"" up to
     * "\",", so the reply is written by hand with "file" first. The name keeps the
     * name_account_time.ext form the app strips back to the name.
     */
    private Reply upload(Req r) {
        Object[] part = filePart(r);
        if (part == null) return Reply.fail(400, "No file part", "validation-error");
        String[] be = baseAndExt((String) part[0]);
        String name = be[0] + "_" + store.account().optLong("id", 1) + "_" + System.currentTimeMillis() + "." + be[1];
        keep(name, (byte[]) part[1]);
        String body = "{\"file\":\"files/" + name + "\",\"thumb\":\"files/thumbnails/thumb_" + name + "\",\"name\":\"" + name
                + "\",\"size\":" + ((byte[]) part[1]).length + ",\"success\":true}";
        return new Reply(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** secure/upload2 (CommentsRepository.postMedia): the app keeps data.name + "." + the thumb's extension. */
    private Reply upload2(Req r) {
        Object[] part = filePart(r);
        if (part == null) return Reply.fail(400, "No file part", "validation-error");
        String[] be = baseAndExt((String) part[0]);
        String name = be[0] + "_" + System.currentTimeMillis();
        keep(name + "." + be[1], (byte[]) part[1]);
        return json(true, new JSONObject().put("file", name + "." + be[1]).put("thumb", "thumbnails/thumb_" + name + "." + be[1]).put("name", name));
    }

    private Reply file(String name, boolean withBody) {
        byte[] data = store.files.get(name);
        if (data == null) return Reply.fail(404, "No such file", "not-found");
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = switch (ext) {
            case "jpg", "jpeg" -> "image/jpeg";
            case "png" -> "image/png";
            case "gif" -> "image/gif";
            case "mp3" -> "audio/mpeg";
            case "mp4" -> "video/mp4";
            case "pdf" -> "application/pdf";
            case "txt" -> "text/plain";
            default -> "application/octet-stream";
        };
        return new Reply(200, type, data);
    }

    /** The recording of a listed call: no audio goes through the stand-in, so one second of silence as WAV. */
    private Reply recording(Req r) {
        if (!store.hasCall(r.id(2), r.id(3), r.m.group(4) == null, r.id(5))) return Reply.fail(404, "No recording", "not-found");
        // The body is fixed for every matching call: a 44-byte header (8000 Hz, one channel,
        // 16-bit, so 16000 bytes of zeros) sent as audio/wav under a path that ends in .mp3, where
        // the real server returns that call's recorded MP3.
        ByteBuffer wav = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 16000).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(16000);
        return new Reply(200, "audio/wav", wav.array());
    }

    /** A 200 px JPEG of an image, or the bytes as they are for anything else. */
    private static byte[] thumbnail(byte[] data) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
            if (src == null) return data;
            double k = Math.min(1.0, 200.0 / Math.max(src.getWidth(), src.getHeight()));
            int w = Math.max(1, (int) (src.getWidth() * k)), h = Math.max(1, (int) (src.getHeight() * k));
            BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = dst.createGraphics();
            g.drawImage(src.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(dst, "jpg", out);
            return out.toByteArray();
        } catch (Exception e) {
            return data;
        }
    }

    /** Company logo for getCompany (companies.json "logo"): a plain square in the account's colour. */
    private Reply logo() throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x1f, 0x6f, 0xb2));
        g.fillRoundRect(0, 0, 96, 96, 24, 24);
        g.setColor(Color.WHITE);
        g.fillOval(28, 28, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }
}
