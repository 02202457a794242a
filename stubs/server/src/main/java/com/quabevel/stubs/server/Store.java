/*
 * Stand-in for the app's backend server (REST + socket.io hub), written from the app's callers.
 *
 * Store: what the data file defines (account, users, assets, groups, features, alert definitions,
 * beacons, tasks) and what clients send at run time (statuses and positions, text messages and
 * their acks, PTT calls, alert events, task changes, comments, uploaded files), kept in memory.
 * The JSON it builds follows the shapes the app's parse methods read (RESTService.*, LoginTask,
 * LinxConfiguration, Asset, Features, AlertDefinition, BeaconInfo and the Kotlin task models).
 */
package com.quabevel.stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {

    /** A hub event to send: to == null means every connected client. */
    public static final class Out {
        public final String event;
        public final Collection<Long> to;
        public final JSONObject payload;

        public Out(String event, Collection<Long> to, JSONObject payload) {
            this.event = event;
            this.to = to;
            this.payload = payload;
        }
    }

    /** Live status of an asset, as last-status and the login reply report it. */
    static final class Status {
        boolean isOn, isDnd, isEmergency, isEnabled = true, isStolen;
        double latitude, longitude, speed;
        Long positionTime, arsTime;
        long monitoredGroup;
        JSONObject device = new JSONObject();
    }

    static final class Message {
        long id, sender, targetAsset, groupId, time;
        String seq, text;
        double latitude, longitude;
        boolean isAlert, ackRequired;
        Long timeAck;
        /** Per recipient: unreceived, received or seen. */
        final Map<Long, String> status = new HashMap<>();
    }

    static final class CallRecord {
        long id, caller, groupId, destAsset, start, end;
        boolean emergency;
    }

    /** Alert type ids; LANDMARK must be 2, the id RESTService.7 reads a landmark zone by. */
    static final Map<String, Integer> ALERT_TYPE_IDS = Map.of("EMERGENCY", 1, "LANDMARK", 2, "GEOFENCE", 3,
            "SPEEDING", 4, "LONE-WORKER", 5, "MAN-DOWN", 6, "PHONE-DROPPED", 7);

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    final Path dataFile;
    final long startMs = System.currentTimeMillis();
    private final AtomicLong ids = new AtomicLong(1000);
    private byte[] secret;
    private boolean loaded;

    private JSONObject data = new JSONObject();
    private final Map<Long, JSONObject> users = new LinkedHashMap<>();
    private final Map<Long, JSONObject> assets = new LinkedHashMap<>();
    private final Map<Long, JSONObject> groups = new LinkedHashMap<>();
    private final Map<Long, JSONObject> tasks = new LinkedHashMap<>();

    private final Map<Long, Status> statuses = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<CallRecord> calls = new ArrayList<>();
    private final List<JSONObject> alertEvents = new ArrayList<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final Map<Long, Boolean> audioRegistered = new HashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public Store(Path dataFile) throws IOException {
        this.dataFile = dataFile;
        reload();
    }

    public static String iso(long ms) {
        return ISO.format(Instant.ofEpochMilli(ms));
    }

    long nextId() {
        return ids.incrementAndGet();
    }

    // ---------------------------------------------------------------------------------------------
    // Data file
    // ---------------------------------------------------------------------------------------------

    /**
     * (Re)reads the data file. Run-time state (messages, positions, calls) is kept; tasks are taken
     * again from the file. Returns the hub events that tell clients about the change.
     */
    public synchronized List<Out> reload() throws IOException {
        JSONObject d = new JSONObject(Files.readString(dataFile, StandardCharsets.UTF_8));
        boolean first = !loaded;
        loaded = true;
        Map<Long, Long> oldTaskAssignee = new HashMap<>();
        Map<Long, String> oldTaskNames = new HashMap<>();
        for (JSONObject t : tasks.values()) {
            oldTaskAssignee.put(t.getLong("id"), t.optLong("assigned_user_id"));
            oldTaskNames.put(t.getLong("id"), t.optString("name"));
        }
        Map<Long, JSONObject> oldUsers = new HashMap<>(users);

        data = d;
        String s = d.optString("token_secret", "");
        if (secret == null || !s.isEmpty())
            secret = s.isEmpty() ? randomSecret() : s.getBytes(StandardCharsets.UTF_8);
        users.clear();
        assets.clear();
        groups.clear();
        for (JSONObject u : list(d, "users")) users.put(u.getLong("id"), u);
        for (JSONObject a : list(d, "assets")) assets.put(a.getLong("id"), a);
        for (JSONObject g : list(d, "groups")) groups.put(g.getLong("id"), g);

        List<Out> out = new ArrayList<>();
        for (JSONObject a : assets.values()) {
            long id = a.getLong("id");
            JSONObject ls = a.optJSONObject("last_status", new JSONObject());
            Status st = statuses.get(id);
            boolean enabled = ls.optBoolean("is_enabled", true), stolen = ls.optBoolean("is_stolen", false);
            if (st == null) {
                st = new Status();
                st.latitude = ls.optDouble("latitude", 0);
                st.longitude = ls.optDouble("longitude", 0);
                st.speed = ls.optDouble("speed", 0);
                st.isDnd = ls.optBoolean("is_dnd", false);
                st.positionTime = st.latitude != 0 || st.longitude != 0 ? startMs : null;
                statuses.put(id, st);
            } else if (!first) {
                if (st.isEnabled != enabled)
                    out.add(new Out("asset-enabled", null, new JSONObject().put("asset_id", id).put("is_enabled", enabled)));
                if (st.isStolen != stolen)
                    out.add(new Out("asset-stolen", null, new JSONObject().put("asset_id", id).put("is_stolen", stolen)));
            }
            st.isEnabled = enabled;
            st.isStolen = stolen;
        }

        tasks.clear();
        for (JSONObject t : list(d, "tasks")) {
            JSONObject task = new JSONObject(t.toString());
            long created = startMs - 3_600_000L;
            task.put("date_created_ms", created);
            task.put("date_scheduled_ms", t.has("date_scheduled_ms") ? t.getLong("date_scheduled_ms")
                    : startMs + (long) (t.optDouble("scheduled_in_hours", 1) * 3_600_000L));
            for (JSONObject item : list(task, "items")) {
                item.put("task_id", task.getLong("id"));
                if (!item.has("item_status_id")) item.put("item_status_id", 3);
                item.put("date_created_ms", created);
            }
            tasks.put(task.getLong("id"), task);
        }
        if (!first) {
            // Task events go to the asset of the user a task was (un)assigned to (TaskEventModel)
            for (JSONObject t : tasks.values()) {
                long id = t.getLong("id"), now = t.optLong("assigned_user_id"), before = oldTaskAssignee.getOrDefault(id, 0L);
                if (now != before) {
                    if (before > 0) out.add(taskEvent("task-unassigned", t.getLong("id"), t.optString("name"), before, oldUsers));
                    if (now > 0) out.add(taskEvent("task-assigned", t.getLong("id"), t.optString("name"), now, users));
                }
            }
            for (Map.Entry<Long, Long> e : oldTaskAssignee.entrySet())
                if (!tasks.containsKey(e.getKey()) && e.getValue() > 0)
                    out.add(taskEvent("task-deleted", e.getKey(), oldTaskNames.get(e.getKey()), e.getValue(), oldUsers));
            out.add(new Out("reload", null, new JSONObject().put("reason", "data-changed").put("time", System.currentTimeMillis())));
        }
        return out;
    }

    private Out taskEvent(String event, long taskId, String name, long userId, Map<Long, JSONObject> userMap) {
        JSONObject u = userMap.get(userId);
        long assetId = u == null ? 0 : u.optLong("asset_id");
        return new Out(event, List.of(assetId), new JSONObject().put("id", taskId).put("name", name).put("asset_id", assetId));
    }

    private static byte[] randomSecret() {
        byte[] b = new byte[32];
        new SecureRandom().nextBytes(b);
        return b;
    }

    static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> r = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        if (a != null)
            for (int i = 0; i < a.length(); i++) r.add(a.getJSONObject(i));
        return r;
    }

    static List<Long> longs(JSONObject o, String key) {
        List<Long> r = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        if (a != null)
            for (int i = 0; i < a.length(); i++) r.add(a.getLong(i));
        return r;
    }

    public synchronized JSONObject data() {
        return data;
    }

    public synchronized JSONObject account() {
        return data.optJSONObject("account", new JSONObject());
    }

    public synchronized JSONObject user(long id) {
        return users.get(id);
    }

    public synchronized JSONObject userByLogin(String login) {
        for (JSONObject u : users.values())
            if (u.optString("login").equalsIgnoreCase(login.trim())) return u;
        return null;
    }

    public synchronized JSONObject userByAsset(long assetId) {
        for (JSONObject u : users.values())
            if (u.optLong("asset_id") == assetId) return u;
        return null;
    }

    public synchronized JSONObject assetByImei(String imei) {
        for (JSONObject a : assets.values())
            if (String.valueOf(a.optLong("imei")).equals(imei.trim())) return a;
        return null;
    }

    public synchronized JSONObject asset(long id) {
        return assets.get(id);
    }

    public synchronized JSONObject group(long id) {
        return groups.get(id);
    }

    public synchronized Status status(long assetId) {
        return statuses.computeIfAbsent(assetId, k -> new Status());
    }

    public synchronized String assetName(long assetId) {
        JSONObject a = assets.get(assetId);
        return a == null ? "" : a.optString("name");
    }

    public synchronized long sipId(long assetId) {
        JSONObject a = assets.get(assetId);
        return a == null ? 0 : a.optLong("sip_id");
    }

    /** Assets of a group: members, monitors, scan list and whoever has it as monitored group now. */
    public synchronized Set<Long> members(long groupId) {
        Set<Long> r = new LinkedHashSet<>();
        JSONObject g = groups.get(groupId);
        if (g == null) return r;
        r.addAll(longs(g, "assets"));
        r.addAll(longs(g, "monitoring"));
        r.addAll(longs(g, "scan_list"));
        for (Map.Entry<Long, Status> e : statuses.entrySet())
            if (e.getValue().monitoredGroup == groupId) r.add(e.getKey());
        return r;
    }

    public synchronized List<JSONObject> groupsOf(long assetId) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject g : groups.values())
            if (members(g.getLong("id")).contains(assetId)) r.add(g);
        return r;
    }

    /** The assets that see this one: everyone sharing a group with it. */
    public synchronized Set<Long> peers(long assetId) {
        Set<Long> r = new LinkedHashSet<>();
        for (JSONObject g : groupsOf(assetId)) r.addAll(members(g.getLong("id")));
        r.remove(assetId);
        return r;
    }

    // ---------------------------------------------------------------------------------------------
    // Token (JWT form that classes/Token.java decodes: exp and regenerate_exp in seconds)
    // ---------------------------------------------------------------------------------------------

    public synchronized String issueToken(JSONObject user) {
        long now = System.currentTimeMillis() / 1000;
        long exp = now + data.optLong("token_ttl_minutes", 480) * 60;
        JSONObject payload = new JSONObject().put("user_id", user.getLong("id")).put("asset_id", user.optLong("asset_id"))
                .put("account_id", account().optLong("id", 1)).put("login", user.optString("login"))
                .put("iat", now).put("exp", exp).put("regenerate_exp", exp);
        String head = b64(new JSONObject().put("alg", "HS256").put("typ", "JWT").toString().getBytes(StandardCharsets.UTF_8));
        String body = b64(payload.toString().getBytes(StandardCharsets.UTF_8));
        return head + "." + body + "." + b64(hmac(head + "." + body));
    }

    /** Returns the payload of a valid token; throws IllegalStateException with the reason otherwise. */
    public synchronized JSONObject verifyToken(String token) {
        if (token == null || token.isBlank()) throw new IllegalStateException("No key given");
        String[] p = token.trim().split("\\.");
        if (p.length != 3 || !java.security.MessageDigest.isEqual(b64(hmac(p[0] + "." + p[1])).getBytes(StandardCharsets.US_ASCII),
                p[2].getBytes(StandardCharsets.US_ASCII)))
            throw new IllegalStateException("The key is not valid");
        JSONObject payload = new JSONObject(new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8));
        if (payload.getLong("exp") * 1000 < System.currentTimeMillis()) throw new IllegalStateException("The key is expired");
        if (!users.containsKey(payload.getLong("user_id"))) throw new IllegalStateException("The key is not valid");
        return payload;
    }

    private byte[] hmac(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return mac.doFinal(s.getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    // ---------------------------------------------------------------------------------------------
    // JSON for REST replies
    // ---------------------------------------------------------------------------------------------

    static String features(JSONObject asset) {
        return asset.optJSONArray("features", new JSONArray()).toString().toLowerCase();
    }

    /** Asset as Asset(JSONObject) and parseGroupWithBridgesResponseJson read it. */
    public synchronized JSONObject assetJson(JSONObject a) {
        return new JSONObject().put("id", a.getLong("id")).put("name", a.optString("name"))
                .put("sip_id", a.optLong("sip_id")).put("imei", a.optLong("imei"))
                .put("email_address", a.has("email_address") ? a.get("email_address") : JSONObject.NULL)
                .put("icon_id", a.optInt("icon_id", 0)).put("is_deactivated", a.optBoolean("is_deactivated", false))
                .put("is_deleted", a.optBoolean("is_deleted", false)).put("call_priority", a.optInt("priority", 10))
                .put("priority", a.optInt("priority", 10)).put("asset_type_id", a.optInt("asset_type_id", 1))
                .put("asset_profile", new JSONObject().put("reporting_sec", a.optInt("reporting_sec", 30))
                        .put("has_emergency", features(a).contains("\"emrg\"")));
    }

    /** Group as parseGroupsJson reads it (member ids, not objects). */
    public synchronized JSONObject groupJson(JSONObject g) {
        return new JSONObject().put("id", g.getLong("id")).put("name", g.optString("name"))
                .put("sip_id", g.has("sip_id") ? g.get("sip_id") : JSONObject.NULL)
                .put("is_talk_group", g.optBoolean("is_talk_group", true)).put("is_ad_hoc", g.optBoolean("is_ad_hoc", false))
                .put("is_message", g.optBoolean("is_message", true)).put("is_category", g.optBoolean("is_category", false))
                .put("call_priority", g.optInt("call_priority", 10))
                .put("assets", new JSONArray(longs(g, "assets"))).put("monitoring", new JSONArray(longs(g, "monitoring")))
                .put("scan_list", new JSONArray(longs(g, "scan_list"))).put("portables", JSONObject.NULL);
    }

    /** Last status as parseLastStatusesJson reads it. */
    public synchronized JSONObject lastStatusJson(long assetId) {
        Status s = status(assetId);
        return new JSONObject().put("asset_id", assetId).put("is_on", s.isOn).put("is_dnd", s.isDnd)
                .put("is_stolen", s.isStolen).put("is_enabled", s.isEnabled).put("is_emergency", s.isEmergency)
                .put("speed", s.speed).put("latitude", s.positionTime == null ? JSONObject.NULL : s.latitude)
                .put("longitude", s.positionTime == null ? JSONObject.NULL : s.longitude)
                .put("position_time", s.positionTime == null ? JSONObject.NULL : iso(s.positionTime))
                .put("ars_time", s.arsTime == null ? JSONObject.NULL : iso(s.arsTime))
                .put("no_gps_fix_time", JSONObject.NULL);
    }

    /**
     * account.configuration as LinxConfiguration.fromJson reads it. Every address points back at
     * the host the client used ("host:port"), so hub, voice and files are reached the same way.
     */
    public synchronized JSONObject configurationJson(String hostPort) {
        JSONObject acc = account();
        String hostOnly = hostPort.startsWith("[") ? hostPort.substring(0, hostPort.indexOf(']') + 1)
                : hostPort.contains(":") ? hostPort.substring(0, hostPort.lastIndexOf(':')) : hostPort;
        int port = hostPort.contains(":") && !hostPort.endsWith("]") ? Integer.parseInt(hostPort.substring(hostPort.lastIndexOf(':') + 1)) : 80;
        long rtp = acc.optLong("voice_rtp_port", 64738);
        return new JSONObject()
                .put("api_address", "http://" + hostPort + "/")
                .put("hub_address", "http://" + hostPort)
                .put("hub_port", port)
                .put("is_mumble", acc.optBoolean("is_mumble", true))
                .put("mumble_address", "http://" + hostOnly + ":" + rtp)
                .put("voice_rtp_port", rtp)
                .put("mumble_password", acc.optString("mumble_password", ""))
                .put("sip_id_prefix", acc.optLong("sip_id_prefix", 1001))
                .put("hangtime_ms", acc.optLong("hangtime_ms", 1500))
                .put("disconnect_timeout_ms", acc.optLong("disconnect_timeout_ms", 1000))
                .put("max_file_size_mb", acc.optLong("max_file_size_mb", 25))
                .put("map_address", acc.optString("map_address", ""));
    }

    public synchronized JSONObject accountJson(String hostPort) {
        JSONObject acc = account();
        return new JSONObject().put("id", acc.optLong("id", 1)).put("name", acc.optString("name", "Fleet"))
                .put("is_deactivated", acc.optBoolean("is_deactivated", false))
                .put("video_configuration", new JSONObject().put("video_server", "http://" + hostPort + "/video"))
                .put("configuration", configurationJson(hostPort));
    }

    /** data of the login reply, as RESTService.parseLoginUserJson reads it. */
    public synchronized JSONObject loginData(JSONObject user, String token, String hostPort) {
        JSONObject a = assets.get(user.optLong("asset_id"));
        Status s = status(a.getLong("id"));
        JSONObject asset = assetJson(a);
        JSONObject lastStatus = new JSONObject().put("is_on", s.isOn).put("is_dnd", s.isDnd).put("is_stolen", s.isStolen)
                .put("is_enabled", s.isEnabled).put("is_emergency", s.isEmergency).put("speed", s.speed)
                .put("latitude", s.positionTime == null ? JSONObject.NULL : s.latitude)
                .put("longitude", s.positionTime == null ? JSONObject.NULL : s.longitude);
        return new JSONObject().put("token", token).put("id", user.getLong("id"))
                .put("account_id", account().optLong("id", 1)).put("asset_id", a.getLong("id"))
                .put("is_admin", user.optBoolean("is_admin", false)).put("is_deactivated", user.optBoolean("is_deactivated", false))
                .put("is_deleted", false).put("login", user.optString("login"))
                .put("user_setting", new JSONObject().put("id", user.getLong("id")).put("is_military_time", user.optBoolean("is_military_time", true))
                        .put("is_mph", user.optBoolean("is_mph", false)).put("language_id", user.optInt("language_id", 1))
                        .put("last_tab", user.optString("last_tab", "calls")))
                .put("user_role", new JSONObject().put("id", 5).put("name", user.optString("role", "linx")))
                .put("account", accountJson(hostPort))
                .put("asset", asset)
                .put("last_status", lastStatus);
    }

    public synchronized void setMph(long userId, boolean mph) {
        JSONObject u = users.get(userId);
        if (u != null) u.put("is_mph", mph);
    }

    public synchronized JSONArray beaconsJson() {
        return data.optJSONArray("beacons", new JSONArray());
    }

    // ---------------------------------------------------------------------------------------------
    // Alert definitions and alert events
    // ---------------------------------------------------------------------------------------------

    public synchronized JSONObject alertDefinition(long id) {
        for (JSONObject d : list(data, "alert_definitions"))
            if (d.getLong("id") == id) return d;
        return null;
    }

    /** Definitions for an asset: those without asset_ids apply to every asset. */
    public synchronized List<JSONObject> alertDefinitionsFor(long assetId) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject d : list(data, "alert_definitions"))
            if (!d.has("asset_ids") || longs(d, "asset_ids").contains(assetId)) r.add(alertDefinitionJson(d));
        return r;
    }

    /** One definition as parseAlertsDefinitionsJson reads it (zone form for geofences and landmarks). */
    public synchronized JSONObject alertDefinitionJson(JSONObject d) {
        String type = d.optString("type", "EMERGENCY").toUpperCase();
        JSONObject zone = d.optJSONObject("zone");
        long ownerId = d.optLong("owner_user_id", 0);
        JSONObject owner = users.get(ownerId);
        JSONObject o = new JSONObject().put("id", d.getLong("id")).put("version", d.optLong("version", 1))
                .put("last_updated", iso(startMs)).put("name", d.optString("name", type))
                .put("is_running_on_device", d.optBoolean("is_running_on_device", true))
                .put("is_deactivated", d.optBoolean("is_deactivated", false))
                .put("is_moving_in", d.optBoolean("moving_in", false)).put("is_moving_out", d.optBoolean("moving_out", false))
                .put("geofence_id", zone != null && type.equals("GEOFENCE") ? zone.getLong("id") : JSONObject.NULL)
                .put("landmark_id", zone != null && type.equals("LANDMARK") ? zone.getLong("id") : JSONObject.NULL)
                // the app looks the owner up as an asset (AlertDefinitionsAdapter_RecyclerView)
                .put("owner", new JSONObject().put("id", owner == null ? ownerId : owner.optLong("asset_id"))
                        .put("name", owner == null ? account().optString("name", "") : assetName(owner.optLong("asset_id"))))
                .put("alert_type", new JSONObject().put("id", ALERT_TYPE_IDS.getOrDefault(type, 99)).put("name", type)
                        .put("description", d.optString("description", type.toLowerCase()))
                        .put("is_emergency", List.of("EMERGENCY", "LONE-WORKER", "MAN-DOWN", "PHONE-DROPPED").contains(type))
                        .put("has_alert_action", d.optBoolean("has_alert_action", false)))
                .put("landmark", JSONObject.NULL).put("geofence", JSONObject.NULL);
        for (String k : new String[]{"range_in_miles_landmark", "max_speed_in_miles", "lone_worker_interval_sec",
                "lone_worker_alert_interval_sec", "man_down_angle_degrees", "man_down_interval_sec", "man_down_alert_interval_sec"})
            o.put(k, d.has(k) ? d.get(k) : JSONObject.NULL);
        if (zone == null) {
            o.put("zone", JSONObject.NULL);
        } else {
            JSONArray pts = new JSONArray();
            JSONArray src = zone.optJSONArray("points", new JSONArray());
            for (int i = 0; i < src.length(); i++)
                pts.put(new JSONObject().put("lat_lng_point", new JSONObject().put("latitude", src.getJSONArray(i).getDouble(0))
                        .put("longitude", src.getJSONArray(i).getDouble(1))));
            o.put("zone", new JSONObject().put("id", zone.getLong("id")).put("name", zone.optString("name"))
                    .put("fill_color", zone.optString("fill_color", "3388ff")).put("edge_color", zone.optString("edge_color", "3388ff"))
                    .put("opacity", zone.optDouble("opacity", 50)).put("is_shared_with_account", true)
                    .put("zone_lat_lng_points", pts));
        }
        return o;
    }

    /** Stores an alert event sent on the hub; returns its id. */
    public synchronized long addAlertEvent(JSONObject ev) {
        long id = nextId();
        alertEvents.add(new JSONObject().put("id", id)
                .put("date_created_ms", ev.optLong("date_created", System.currentTimeMillis()))
                .put("alert_definition_id", ev.optLong("alert_definition_id")).put("asset_id", ev.optLong("asset_id"))
                .put("latitude", ev.optDouble("lat", 0)).put("longitude", ev.optDouble("lng", 0))
                .put("speed", ev.optInt("speed_kph", 0)).put("details", ev.optString("details", ""))
                .put("beacons", ev.optJSONArray("beacons", new JSONArray())));
        return id;
    }

    public synchronized boolean addBeaconsToAlertEvent(long alertEventId, JSONArray beacons) {
        for (JSONObject e : alertEvents)
            if (e.getLong("id") == alertEventId) {
                e.put("beacons", beacons);
                return true;
            }
        return false;
    }

    /** Alert history of an asset and the assets it sees, newest first, as parseAlertsEventsJson reads it. */
    public synchronized JSONArray alertHistory(long assetId, int max) {
        Set<Long> seen = peers(assetId);
        seen.add(assetId);
        JSONArray r = new JSONArray();
        for (int i = alertEvents.size() - 1; i >= 0 && r.length() < max; i--) {
            JSONObject e = alertEvents.get(i);
            JSONObject def = alertDefinition(e.getLong("alert_definition_id"));
            // the app drops the whole list if an embedded definition is not active on the device
            if (!seen.contains(e.getLong("asset_id")) || def == null || !def.optBoolean("is_running_on_device", true)
                    || def.optBoolean("is_deactivated", false)) continue;
            r.put(new JSONObject().put("id", e.getLong("id")).put("date_created", iso(e.getLong("date_created_ms")))
                    .put("alert_definition_id", e.getLong("alert_definition_id")).put("asset_id", e.getLong("asset_id"))
                    .put("latitude", e.getDouble("latitude")).put("longitude", e.getDouble("longitude"))
                    // AlertEvent reads the history's speed in mph; the hub's event gives km/h
                    .put("speed", Math.round(e.getInt("speed") / 1.609344)).put("details", e.getString("details")).put("address", "")
                    .put("alert_definition", alertDefinitionJson(def)));
        }
        return r;
    }

    // ---------------------------------------------------------------------------------------------
    // Text messages
    // ---------------------------------------------------------------------------------------------

    /** Stores a message sent on the hub ("sms"). Returns null for an unknown target or a group the sender is not in. */
    public synchronized Message addMessage(long sender, JSONObject j) {
        Message m = new Message();
        m.id = nextId();
        m.sender = sender;
        m.seq = j.optString("sequenceId", String.valueOf(m.id));
        m.text = j.optString("message_text", "");
        m.time = System.currentTimeMillis();
        m.latitude = j.optDouble("latitude", 0);
        m.longitude = j.optDouble("longitude", 0);
        m.isAlert = j.optBoolean("is_alert", false);
        m.ackRequired = j.optBoolean("is_ack_required", false);
        if (j.optBoolean("is_group", false)) {
            m.groupId = parseLong(j.opt("group_id"));
            if (!groups.containsKey(m.groupId) || !members(m.groupId).contains(sender)) return null;
        } else {
            m.targetAsset = parseLong(j.opt("target_asset_id"));
            if (!assets.containsKey(m.targetAsset)) return null;
        }
        for (long r : recipients(m)) m.status.put(r, "unreceived");
        messages.add(m);
        return m;
    }

    static long parseLong(Object o) {
        try {
            return o == null ? 0 : Long.parseLong(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public synchronized Set<Long> recipients(Message m) {
        Set<Long> r = new LinkedHashSet<>();
        if (m.groupId > 0) r.addAll(members(m.groupId));
        else r.add(m.targetAsset);
        r.remove(m.sender);
        return r;
    }

    public synchronized Message message(long id) {
        for (Message m : messages)
            if (m.id == id) return m;
        return null;
    }

    /** Records a delivery or read ack; never moves a message back from seen to received. */
    public synchronized Message ackMessage(long msgId, long byAsset, String status) {
        Message m = message(msgId);
        if (m == null || !m.status.containsKey(byAsset)) return m;
        String s = status == null ? "" : status.toLowerCase();
        if (s.equals("seen") || s.equals("read")) m.status.put(byAsset, "seen");
        else if (s.equals("received") && !"seen".equals(m.status.get(byAsset))) m.status.put(byAsset, "received");
        if (m.ackRequired && m.timeAck == null && s.equals("seen")) m.timeAck = System.currentTimeMillis();
        return m;
    }

    private boolean concerns(Message m, long me) {
        return m.sender == me || (m.groupId > 0 ? members(m.groupId).contains(me) : m.targetAsset == me);
    }

    private String conversationKey(Message m, long me) {
        return m.groupId > 0 ? "g" + m.groupId : "p" + (m.sender == me ? m.targetAsset : m.sender);
    }

    /**
     * One entry per message in the shape both parsers read (last-messages and a conversation).
     * Ids the app reads with getString(...).equals("null") are sent as strings, which both
     * org.json flavours (Android's and the reference one) read back the same way.
     */
    private JSONObject messageJson(Message m, long me) {
        JSONObject tm = new JSONObject().put("id", m.id).put("message", m.text).put("seq_id", m.seq)
                .put("destination_group_id", m.groupId > 0 ? String.valueOf(m.groupId) : "null")
                .put("scheduled_date", JSONObject.NULL)
                .put("latitude", String.valueOf(m.latitude)).put("longitude", String.valueOf(m.longitude))
                .put("is_alert", m.isAlert).put("is_ack_required", m.ackRequired);
        String mine = m.sender == me ? "sent" : m.status.getOrDefault(me, "unreceived");
        JSONObject o = new JSONObject().put("text_message", tm).put("time_sent_or_received", iso(m.time))
                .put("asset_sender", m.sender).put("asset_receiver", m.groupId > 0 ? me : m.targetAsset)
                .put("is_sent", m.sender == me).put("is_read", mine.equals("seen")).put("status", mine);
        if (m.timeAck != null) o.put("time_ack", iso(m.timeAck));
        return o;
    }

    /** asset/{id}/last-messages: the newest message of each conversation with unread counters. */
    public synchronized JSONArray lastMessages(long me) {
        Map<String, JSONObject> last = new LinkedHashMap<>();
        Map<String, Integer> unread = new HashMap<>(), unacked = new HashMap<>();
        Map<String, JSONArray> unreadIds = new HashMap<>();
        for (Message m : messages) {
            if (!concerns(m, me)) continue;
            String k = conversationKey(m, me);
            last.put(k, messageJson(m, me));
            unreadIds.computeIfAbsent(k, x -> new JSONArray());
            if (m.sender != me && !"seen".equals(m.status.get(me))) {
                unread.merge(k, 1, Integer::sum);
                unreadIds.get(k).put(new JSONObject().put("msg_id", m.id).put("seq_id", m.seq));
            }
            if (m.sender != me && m.isAlert && m.ackRequired && m.timeAck == null) unacked.merge(k, 1, Integer::sum);
        }
        JSONArray r = new JSONArray();
        for (Map.Entry<String, JSONObject> e : last.entrySet())
            r.put(e.getValue().put("unread_count", unread.getOrDefault(e.getKey(), 0))
                    .put("unack_alert_messages_count", unacked.getOrDefault(e.getKey(), 0))
                    .put("unread_messages_id", unreadIds.get(e.getKey())));
        return r;
    }

    /** asset/{me}/id/{peer}/{group|private}/{limit}/{offset}: newest first page, oldest first in it. */
    public synchronized JSONArray conversation(long me, long peer, boolean group, int limit, int offset) {
        List<Message> sel = new ArrayList<>();
        for (Message m : messages) {
            boolean in = group ? m.groupId == peer && concerns(m, me)
                    : m.groupId == 0 && ((m.sender == me && m.targetAsset == peer) || (m.sender == peer && m.targetAsset == me));
            if (in) sel.add(m);
        }
        sel.sort(Comparator.comparingLong((Message m) -> m.time).reversed());
        List<Message> page = sel.subList(Math.min(offset, sel.size()), Math.min(offset + limit, sel.size()));
        List<Message> asc = new ArrayList<>(page);
        Collections.reverse(asc);
        JSONArray r = new JSONArray();
        for (Message m : asc) r.put(messageJson(m, me));
        return r;
    }

    // ---------------------------------------------------------------------------------------------
    // Calls (from PTT press and release on the hub)
    // ---------------------------------------------------------------------------------------------

    public synchronized CallRecord startCall(long caller, long groupId, long destAsset) {
        CallRecord c = new CallRecord();
        c.id = nextId();
        c.caller = caller;
        c.groupId = groupId;
        c.destAsset = destAsset;
        c.start = System.currentTimeMillis();
        c.emergency = status(caller).isEmergency;
        calls.add(c);
        return c;
    }

    public synchronized void endCall(long callId) {
        for (CallRecord c : calls)
            if (c.id == callId && c.end == 0) c.end = System.currentTimeMillis();
    }

    /** Call history of an asset, newest first, as RESTService.GetCallHistory reads it. */
    public synchronized JSONArray callHistory(long me, int max) {
        JSONArray r = new JSONArray();
        for (int i = calls.size() - 1; i >= 0 && r.length() < max; i--) {
            CallRecord c = calls.get(i);
            boolean mine = c.caller == me || (c.groupId > 0 ? members(c.groupId).contains(me) : c.destAsset == me);
            if (!mine) continue;
            long end = c.end == 0 ? System.currentTimeMillis() : c.end;
            JSONObject o = new JSONObject().put("id", c.id).put("asset_id", c.caller).put("is_emergency", c.emergency)
                    .put("is_group_call", c.groupId > 0).put("sourceAsset", assetName(c.caller))
                    .put("is_initiator", c.caller == me).put("call_status", c.caller == me ? "MADE_ANSWERED" : "RECEIVED_ANSWERED")
                    .put("duration", Math.max(1, (end - c.start) / 1000) + "s").put("date_created", iso(c.start))
                    // Rest serves each call's recording (silence)
                    .put("has_recording_file", true);
            if (c.groupId > 0) {
                JSONObject g = groups.get(c.groupId);
                o.put("destination_group_id", c.groupId).put("groupName", g == null ? "" : g.optString("name"));
            } else {
                o.put("destination_asset_id", c.destAsset).put("destinationAsset", assetName(c.destAsset));
            }
            r.put(o);
        }
        return r;
    }

    /** Whether a call of the caller started at that time to that group (or asset) was made. */
    public synchronized boolean hasCall(long caller, long start, boolean group, long destination) {
        for (CallRecord c : calls)
            if (c.caller == caller && c.start == start && (group ? c.groupId : c.destAsset) == destination) return true;
        return false;
    }

    public synchronized void setAudioRegistered(long assetId, boolean on) {
        audioRegistered.put(assetId, on);
    }

    // ---------------------------------------------------------------------------------------------
    // Tasks, items and comments (Kotlin ApiService)
    // ---------------------------------------------------------------------------------------------

    public synchronized JSONObject task(long id) {
        return tasks.get(id);
    }

    public synchronized JSONArray taskCategories() {
        return data.optJSONArray("task_categories", new JSONArray());
    }

    /** Task as models/Task.kt reads it (Gson; dates as ISO strings). */
    public synchronized JSONObject taskJson(JSONObject t) {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (JSONObject item : list(t, "items")) counts.merge(item.optInt("item_status_id", 3), 1, Integer::sum);
        JSONArray itemsCount = new JSONArray();
        counts.forEach((k, v) -> itemsCount.put(new JSONObject().put("item_status_id", k).put("count", v)));
        JSONObject owner = users.get(t.optLong("owner_id"));
        return new JSONObject().put("id", t.getLong("id")).put("task_category_id", t.optLong("task_category_id"))
                .put("priority", t.optInt("priority", 2)).put("name", t.optString("name")).put("description", t.optString("description"))
                .put("latitude", t.optDouble("latitude", 0)).put("longitude", t.optDouble("longitude", 0))
                .put("assigned_user_id", t.optLong("assigned_user_id")).put("owner_id", t.optLong("owner_id"))
                .put("date_scheduled", iso(t.getLong("date_scheduled_ms"))).put("date_created", iso(t.getLong("date_created_ms")))
                .put("task_status_id", t.optInt("task_status_id", 1))
                .put("owner_asset_name", t.optString("owner_asset_name", owner == null ? "" : assetName(owner.optLong("asset_id"))))
                .put("items_count", itemsCount);
    }

    /** tasks/assigned-user/{userId} with the query filters of ApiService.getTasks. */
    public synchronized JSONArray tasksFor(long userId, Map<String, String> q) {
        long from = parseLong(q.get("dateStart")), to = parseLong(q.get("dateEnd"));
        boolean unassigned = Boolean.parseBoolean(q.getOrDefault("returnUnassigned", "false"));
        List<JSONObject> sel = new ArrayList<>();
        for (JSONObject t : tasks.values()) {
            long assignee = t.optLong("assigned_user_id");
            if (assignee != userId && !(unassigned && assignee == 0)) continue;
            long when = t.getLong("date_scheduled_ms");
            if (from > 0 && when < from) continue;
            if (to > 0 && when > to) continue;
            if (q.containsKey("priority") && t.optInt("priority") != (int) parseLong(q.get("priority"))) continue;
            if (q.containsKey("task_category_id") && t.optLong("task_category_id") != parseLong(q.get("task_category_id"))) continue;
            sel.add(t);
        }
        // the app swaps the two names: one parameter carries ASC/DESC, the other the field
        String a = q.getOrDefault("sortBy", ""), b = q.getOrDefault("orderBy", "");
        boolean aIsDir = a.equalsIgnoreCase("ASC") || a.equalsIgnoreCase("DESC");
        String field = aIsDir ? b : a, dir = aIsDir ? a : b;
        Comparator<JSONObject> cmp = field.equals("name") ? Comparator.comparing(t -> t.optString("name").toLowerCase())
                : field.equals("priority") ? Comparator.comparingInt(t -> t.optInt("priority"))
                : Comparator.comparingLong(t -> t.getLong(field.equals("date_scheduled") ? "date_scheduled_ms" : "date_created_ms"));
        if (dir.equalsIgnoreCase("DESC")) cmp = cmp.reversed();
        sel.sort(cmp.thenComparingLong(t -> t.getLong("id")));
        JSONArray r = new JSONArray();
        for (JSONObject t : sel) r.put(taskJson(t));
        return r;
    }

    public synchronized JSONArray taskItems(long taskId) {
        JSONArray r = new JSONArray();
        JSONObject t = tasks.get(taskId);
        if (t == null) return r;
        for (JSONObject item : list(t, "items"))
            r.put(new JSONObject().put("id", item.getLong("id")).put("task_id", taskId)
                    .put("date_created", iso(item.getLong("date_created_ms"))).put("name", item.optString("name"))
                    .put("details", item.optString("details")).put("is_audit", String.valueOf(item.opt("is_audit")))
                    .put("item_status_id", item.optInt("item_status_id", 3))
                    .put("qr_code", item.has("qr_code") ? item.get("qr_code") : JSONObject.NULL));
        return r;
    }

    public synchronized JSONObject findItem(long itemId) {
        for (JSONObject t : tasks.values())
            for (JSONObject item : list(t, "items"))
                if (item.getLong("id") == itemId) return item;
        return null;
    }

    /** PUT task/{id}: returns the events for the asset that lost the task, or null if unknown. */
    public synchronized List<Out> updateTask(long taskId, JSONObject body) {
        JSONObject t = tasks.get(taskId);
        if (t == null) return null;
        List<Out> out = new ArrayList<>();
        if (body.has("task_status_id")) t.put("task_status_id", body.getInt("task_status_id"));
        if (body.has("assigned_user_id")) {
            long before = t.optLong("assigned_user_id"), now = body.optLong("assigned_user_id");
            t.put("assigned_user_id", now);
            if (before != now && before > 0) out.add(taskEvent("task-unassigned", taskId, t.optString("name"), before, users));
            if (t.optInt("task_status_id", 1) == 1 && now > 0) t.put("task_status_id", 2);
        }
        return out;
    }

    public synchronized JSONObject addComment(JSONObject body) {
        JSONObject c = new JSONObject().put("id", nextId()).put("task_id", body.optLong("task_id"))
                .put("item_id", body.has("item_id") && !body.isNull("item_id") ? body.get("item_id") : JSONObject.NULL)
                .put("user_id", body.optLong("user_id")).put("text", body.optString("text", ""))
                .put("is_incident", body.optBoolean("is_incident", false))
                .put("date_created", body.optLong("date_created", System.currentTimeMillis()))
                .put("media_path", body.has("media_path") ? body.getString("media_path") : JSONObject.NULL);
        comments.add(c);
        return c;
    }

    /** task/{id}/comments as models/CommentModel.kt reads it. */
    public synchronized JSONArray commentsOf(long taskId) {
        JSONArray r = new JSONArray();
        for (JSONObject c : comments) {
            if (c.getLong("task_id") != taskId) continue;
            JSONObject u = users.get(c.getLong("user_id"));
            JSONObject a = u == null ? null : assets.get(u.optLong("asset_id"));
            JSONArray media = new JSONArray();
            if (!c.isNull("media_path"))
                media.put(new JSONObject().put("path", c.getString("media_path"))
                        .put("date_created", iso(c.getLong("date_created"))).put("comment_id", c.getLong("id")));
            r.put(new JSONObject().put("text", c.getString("text")).put("user_id", c.getLong("user_id"))
                    .put("date_created", iso(c.getLong("date_created"))).put("item_id", c.get("item_id"))
                    .put("is_incident", String.valueOf(c.getBoolean("is_incident"))).put("media", media)
                    .put("asset_name", a == null ? (u == null ? "" : u.optString("login")) : a.optString("name"))
                    .put("asset_icon", a == null ? "0" : String.valueOf(a.optInt("icon_id"))));
        }
        return r;
    }
}
