/*
 * Stand-in for the app's backend server (REST + socket.io hub), written from the app's callers.
 *
 * Hub: the socket.io side (netty-socketio, Engine.IO 3 like the app's socket.io-client 1.0.2).
 * It takes the events SocketIoModule sends (a JSON string each), stores what they carry and
 * relays them to the other connected clients in the shapes SocketIoModule's listeners parse.
 * A socket belongs to the asset named in its "ars" event (sent by reIdentifyLinxOnHub on connect).
 * The /video namespace stands in for the video (mediasoup) server's signalling that VideoCallFragment uses.
 */
package com.quabevel.stubs.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;

public class Hub {

    /** Events the app emits (SocketIoModule.send and the video-call senders). */
    static final String[] EVENTS = {"ars", "asset_status", "gps", "poll-response", "dnd", "emergency", "emergency-ack",
            "sms", "sms-ack", "sms-bulk-ack", "ptt-press", "ptt-release", "PTT-established", "group-monitoring",
            "alert-event", "beacon", "video"};

    /** Delay before ptt-accept/deny: PTTModule starts waiting for them only after sending the press. */
    static final long FLOOR_REPLY_DELAY_MS = 150;
    /** A floor not released after this long is taken as lost. */
    static final long FLOOR_MAX_MS = 120_000;

    static final class Floor {
        final long asset, callId, since;
        final JSONObject press;

        Floor(long asset, long callId, JSONObject press) {
            this.asset = asset;
            this.callId = callId;
            this.press = press;
            this.since = System.currentTimeMillis();
        }
    }

    private final Store store;
    private final SocketIOServer server;
    private final Map<UUID, Long> socketAsset = new ConcurrentHashMap<>();
    private final Map<String, Floor> floors = new HashMap<>();
    /** The call of each /video socket (from its createRoom), for the log. */
    private final Map<UUID, String> videoCalls = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "hub-timer");
        t.setDaemon(true);
        return t;
    });

    public Hub(Store store, int port) {
        this.store = store;
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(port);
        c.setContext("/socket.io");
        // long-polling only, no upgrade offered: this library answers the client's WebSocket probe
        // with one no-op poll, and a client that polls again before the probe's reply waits for
        // another until the upgrade times out (10 s), holding back every event it sends meanwhile
        c.setTransports(Transport.POLLING);
        SocketConfig sc = new SocketConfig();
        sc.setReuseAddress(true);
        c.setSocketConfig(sc);
        server = new SocketIOServer(c);
        server.addConnectListener(client -> StandInServer.log("HUB connect " + client.getSessionId()
                + " " + client.getHandshakeData().getUrl().replaceAll("([?&]auth=)[^&]*", "$1***")));
        server.addDisconnectListener(this::onDisconnect);
        for (String ev : EVENTS)
            server.addEventListener(ev, Object.class, (client, data, ack) -> onEvent(ev, client, data));
        // VideoCallFragment connects to account.video_configuration.video_server = <host>/video
        SocketIONamespace video = server.addNamespace("/video");
        video.addConnectListener(client -> StandInServer.log("HUB connect /video " + client.getSessionId()));
        video.addDisconnectListener(client -> StandInServer.log("HUB disconnect /video " + client.getSessionId()
                + " (call " + videoCalls.remove(client.getSessionId()) + ")"));
        for (String ev : VIDEO_EVENTS)
            video.addEventListener(ev, Object.class, (client, data, ack) -> onVideoEvent(ev, client, data, ack));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        timer.shutdownNow();
        server.stop();
    }

    // ---------------------------------------------------------------------------------------------
    // Sending
    // ---------------------------------------------------------------------------------------------

    private static String s(long v) {
        return String.valueOf(v);
    }

    /** Sends to every socket of the given assets (null = every socket), except one. Returns the count. */
    private int send(Collection<Long> assets, String event, JSONObject payload, UUID except) {
        int n = 0;
        Map<String, Object> body = payload.toMap();
        for (SocketIOClient c : server.getAllClients()) {
            Long a = socketAsset.get(c.getSessionId());
            if (c.getSessionId().equals(except)) continue;
            if (assets != null && (a == null || !assets.contains(a))) continue;
            if (assets == null && a == null) continue;
            c.sendEvent(event, body);
            n++;
        }
        return n;
    }

    /** Sends server-originated events (data file changes, task changes) and logs one line each. */
    public void emit(List<Store.Out> outs) {
        for (Store.Out o : outs) {
            int n = send(o.to, o.event, o.payload, null);
            StandInServer.log("HUB -> " + o.event + " " + o.payload + " to " + n + " socket(s)");
        }
    }

    private Set<Long> socketsAssets() {
        return new LinkedHashSet<>(socketAsset.values());
    }

    // ---------------------------------------------------------------------------------------------
    // Receiving
    // ---------------------------------------------------------------------------------------------

    private static JSONObject toJson(Object data) {
        if (data == null) return new JSONObject();
        if (data instanceof Map) return new JSONObject((Map<?, ?>) data);
        String t = data.toString().trim();
        return t.startsWith("{") ? new JSONObject(t) : new JSONObject().put("value", t);
    }

    private void onEvent(String event, SocketIOClient client, Object data) {
        UUID sid = client.getSessionId();
        String what;
        try {
            JSONObject j = toJson(data);
            Long bound = socketAsset.get(sid);
            long from = j.optLong("asset_id", bound == null ? 0 : bound);
            what = handle(event, client, sid, from, j);
        } catch (Exception e) {
            what = "error " + e;
        }
        Long a = socketAsset.get(sid);
        StandInServer.log("HUB <- " + event + " from " + (a == null ? "unidentified " + sid : "asset " + a) + ": " + what);
    }

    /** Handles one event; returns a short account of what was relayed, for the log line. */
    private String handle(String event, SocketIOClient client, UUID sid, long from, JSONObject j) {
        switch (event) {
            case "ars": {
                if (from <= 0 || store.asset(from) == null) return "unknown asset, ignored";
                boolean on = j.optBoolean("ars", true);
                socketAsset.put(sid, from);
                Store.Status st = store.status(from);
                synchronized (store) {
                    st.isOn = on;
                    st.arsTime = System.currentTimeMillis();
                }
                int n = send(store.peers(from), "ars", new JSONObject().put("asset_id", s(from)).put("asset_sip_id", s(store.sipId(from)))
                        .put("ars", on).put("fake", j.optBoolean("fake", false)), sid);
                String r = "identified, is_on=" + on + ", ars -> " + n;
                if (on) {
                    JSONArray gs = groupsStatus(from);
                    if (gs.length() > 0) {
                        client.sendEvent("ptt-groups-status", new JSONObject().put("groups_status", gs).toMap());
                        r += ", ptt-groups-status (" + gs.length() + ") -> 1";
                    }
                }
                return r;
            }
            case "asset_status": {
                synchronized (store) {
                    for (String k : j.keySet()) store.status(from).device.put(k, j.get(k));
                }
                return "stored " + j.keySet();
            }
            case "gps":
            case "poll-response": {
                if (from <= 0) return "no asset_id, ignored";
                Store.Status st = store.status(from);
                synchronized (store) {
                    st.latitude = j.optDouble("lat", st.latitude);
                    st.longitude = j.optDouble("lng", st.longitude);
                    st.speed = j.optDouble("speed_kmh", 0);
                    st.positionTime = j.isNull("unix_time") ? System.currentTimeMillis() : j.getLong("unix_time");
                }
                JSONObject g = new JSONObject().put("asset_id", from).put("asset_sip_id", store.sipId(from))
                        .put("unix_time", st.positionTime).put("speed_kmh", st.speed).put("lat", st.latitude).put("lng", st.longitude);
                return "position stored, gps -> " + send(store.peers(from), "gps", g, sid);
            }
            case "dnd": {
                boolean dnd = j.optBoolean("dnd", false);
                synchronized (store) {
                    store.status(from).isDnd = dnd;
                }
                JSONObject d = new JSONObject().put("asset_id", from).put("asset_sip_id", store.sipId(from))
                        .put("asset_alias", j.optString("asset_alias", store.assetName(from))).put("dnd", dnd);
                return "dnd=" + dnd + " -> " + send(store.peers(from), "dnd", d, sid);
            }
            case "emergency": {
                boolean on = "ON".equalsIgnoreCase(j.optString("status", "ON")) && !"NO_EMERGENCY".equals(j.optString("type"));
                synchronized (store) {
                    Store.Status st = store.status(from);
                    st.isEmergency = on;
                    // 0,0 is the app's "no fix" (sendEmergencyToHub): the last position stays
                    if (j.optDouble("lat", 0) != 0 || j.optDouble("lng", 0) != 0) {
                        st.latitude = j.optDouble("lat");
                        st.longitude = j.optDouble("lng");
                        st.positionTime = System.currentTimeMillis();
                    }
                }
                JSONObject e = new JSONObject().put("asset_id", from).put("asset_sip_id", store.sipId(from))
                        .put("alias", j.optString("alias", store.assetName(from))).put("type", j.optString("type", "REGULAR"))
                        .put("status", on ? "ON" : "OFF").put("lat", j.optDouble("lat", 0)).put("lng", j.optDouble("lng", 0))
                        .put("speed_kmh", j.optDouble("speed", 0)).put("seq_id", s(store.nextId()));
                // the sender too: the app takes an emergency of its own asset as raised (EmergencyModule)
                Set<Long> to = store.peers(from);
                to.add(from);
                return "emergency " + (on ? "ON" : "OFF") + " -> " + send(to, "emergency", e, null);
            }
            case "emergency-ack": {
                long target = j.optLong("to_asset_id", from);
                synchronized (store) {
                    store.status(target).isEmergency = false;
                }
                Set<Long> to = store.peers(target);
                to.add(target);
                JSONObject a = new JSONObject().put("to_asset_id", target).put("to_asset_sip_id", store.sipId(target))
                        .put("who_ack_id", j.optLong("who_ack_id", from)).put("who_ack_sip_id", j.optLong("who_ack_sip_id", store.sipId(from)))
                        .put("who_ack_name", j.optString("who_ack_name", store.assetName(from)));
                // the acknowledging socket too: the app waits for the ack of its own emergency
                return "emergency of asset " + target + " cleared -> " + send(to, "emergency-ack", a, null);
            }
            case "sms":
                return onSms(client, j);
            case "sms-ack":
                return onSmsAck(j, sid);
            case "sms-bulk-ack":
                return onSmsBulkAck(j, sid);
            case "ptt-press":
                return onPttPress(client, from, j);
            case "ptt-release":
                return onPttRelease(from, j, sid);
            case "group-monitoring": {
                long gid = j.optLong("group_id");
                synchronized (store) {
                    store.status(from).monitoredGroup = gid;
                }
                JSONObject m = new JSONObject().put("asset_id", from).put("asset_sip_id", store.sipId(from))
                        .put("asset_alias", j.optString("asset_alias", store.assetName(from))).put("group_id", gid)
                        .put("group_sip_id", j.optLong("group_sip_id")).put("group_name", j.optString("group_name"));
                return "monitors group " + gid + " -> " + send(store.peers(from), "group-monitoring", m, sid);
            }
            case "alert-event": {
                long id = store.addAlertEvent(j);
                JSONObject a = new JSONObject().put("alert_event_id", id).put("alert_definition_id", j.optLong("alert_definition_id"))
                        .put("asset_id", from);
                // the sender too: it learns the event id and takes its own emergency as raised
                Set<Long> to = store.peers(from);
                to.add(from);
                return "alert event " + id + " (" + j.optString("details") + ") stored -> " + send(to, "alert-event", a, null);
            }
            case "beacon": {
                JSONArray b = j.optJSONArray("beacons", new JSONArray());
                boolean attached = !j.isNull("alert_event_id") && store.addBeaconsToAlertEvent(j.optLong("alert_event_id"), b);
                return b.length() + " beacon(s)" + (attached ? " attached to alert event " + j.optLong("alert_event_id") : " noted");
            }
            case "PTT-established":
                return "noted (group " + j.optLong("group_id") + ", caller " + j.optLong("caller_asset_id") + ")";
            case "video": {
                long dest = j.optLong("dest_asset_id");
                return j.optString("type") + " -> asset " + dest + ": " + send(List.of(dest), "video", j, sid);
            }
            default:
                return "ignored";
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Text messages
    // ---------------------------------------------------------------------------------------------

    private String onSms(SocketIOClient client, JSONObject j) {
        long sender = Store.parseLong(j.opt("sender_asset_id"));
        Long bound = socketAsset.get(client.getSessionId());
        if (bound != null && bound != sender) return "sender " + sender + " is not this socket's asset, refused";
        Store.Message m = store.addMessage(sender, j);
        if (m == null) return "unknown target (or sender not in the group), dropped";
        // onTextMessage reads these ids with getString(...), so they go as strings
        JSONObject out = new JSONObject().put("messageId", m.id).put("sequenceId", m.seq).put("message_text", m.text)
                .put("message_time", m.time).put("sender_asset_id", s(m.sender)).put("alias", store.assetName(m.sender))
                .put("is_group", m.groupId > 0).put("group_id", m.groupId > 0 ? s(m.groupId) : "null")
                .put("target_asset_id", m.groupId > 0 ? "null" : s(m.targetAsset))
                .put("latitude", m.latitude).put("longitude", m.longitude)
                .put("is_alert", m.isAlert).put("is_ack_required", m.ackRequired);
        int n = send(store.recipients(m), "sms", out, client.getSessionId());
        // the sender learns the message id (sms-ack with status "sent")
        JSONObject ack = new JSONObject().put("ack_by_id", 0).put("sender_asset_id", m.sender).put("status", "sent")
                .put("unread_messages", new JSONArray().put(new JSONObject().put("seq_id", m.seq).put("msg_id", m.id)))
                .put("time", System.currentTimeMillis());
        client.sendEvent("sms-ack", ack.toMap());
        return "message " + m.id + " stored, sms -> " + n + ", sms-ack sent -> 1";
    }

    private String onSmsAck(JSONObject j, UUID sid) {
        long by = j.optLong("ack_by_id", socketAsset.getOrDefault(sid, 0L));
        String status = j.optString("status", "received");
        JSONArray list = j.optJSONArray("unread_messages", new JSONArray());
        Set<Long> senders = new LinkedHashSet<>();
        for (int i = 0; i < list.length(); i++) {
            Store.Message m = store.ackMessage(list.getJSONObject(i).optLong("msg_id"), by, status);
            if (m != null) senders.add(m.sender);
        }
        if (j.has("sender_asset_id")) senders.add(j.getLong("sender_asset_id"));
        JSONObject out = new JSONObject().put("ack_by_id", by).put("status", status).put("unread_messages", list)
                .put("time", j.optLong("time", System.currentTimeMillis()));
        return list.length() + " message(s) " + status + " by " + by + ", sms-ack -> " + send(senders, "sms-ack", out, sid);
    }

    /** sms-bulk-ack: the status travels per sender entry on the way out (onBulkACKTextMessage reads it there). */
    private String onSmsBulkAck(JSONObject j, UUID sid) {
        long by = j.optLong("ack_by_id", socketAsset.getOrDefault(sid, 0L));
        String status = j.optString("status", "received");
        JSONArray entries = j.optJSONArray("sender_asset_ids", new JSONArray());
        int count = 0, sent = 0;
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            long sender = e.optLong("sender_id");
            JSONArray msgs = e.optJSONArray("msgs", new JSONArray());
            for (int k = 0; k < msgs.length(); k++) {
                store.ackMessage(msgs.getJSONObject(k).optLong("msg_id"), by, status);
                count++;
            }
            JSONObject out = new JSONObject().put("ack_by_id", by).put("status", status).put("time", j.optLong("time", System.currentTimeMillis()))
                    .put("sender_asset_ids", new JSONArray().put(new JSONObject().put("sender_id", sender).put("msgs", msgs).put("status", status)));
            sent += send(List.of(sender), "sms-bulk-ack", out, sid);
        }
        return count + " message(s) " + status + " by " + by + ", sms-bulk-ack -> " + sent;
    }

    // ---------------------------------------------------------------------------------------------
    // PTT floor: one talker per group (or per pair for a private call)
    // ---------------------------------------------------------------------------------------------

    private static String floorKey(long asset, long group, long dest) {
        return group > 0 ? "g" + group : "p" + Math.min(asset, dest) + "-" + Math.max(asset, dest);
    }

    private Set<Long> callAudience(long asset, long group, long dest) {
        Set<Long> to = group > 0 ? store.members(group) : new LinkedHashSet<>(List.of(dest));
        to.add(asset);
        return to;
    }

    private JSONObject signalling(long asset, long group, long dest, JSONObject j) {
        // onPttPress/onPttRelease read every id with getString(...) and parse it
        return new JSONObject().put("asset_id", s(asset)).put("asset_sip_id", s(store.sipId(asset)))
                .put("destination_group_id", s(group)).put("destination_group_sip_id", s(group > 0 ? groupSip(group) : 0))
                .put("destination_asset_id", s(dest)).put("destination_asset_sip_id", s(dest > 0 ? store.sipId(dest) : 0))
                .put("asset_alias", j.optString("asset_alias", store.assetName(asset))).put("priority", j.optInt("priority", 10))
                .put("current_time", System.currentTimeMillis());
    }

    private long groupSip(long group) {
        JSONObject g = store.group(group);
        return g == null ? 0 : g.optLong("sip_id");
    }

    private JSONObject callStatus(long asset, long group, long dest, String state) {
        return new JSONObject().put("user_id", s(asset)).put("sip_id", s(store.sipId(asset)))
                .put("to_user_id", s(dest)).put("to_sip_id", s(dest > 0 ? store.sipId(dest) : 0))
                .put("to_group_id", s(group)).put("to_group_sip_id", s(group > 0 ? groupSip(group) : 0))
                .put("call_status", state).put("is_ptt", true);
    }

    private String onPttPress(SocketIOClient client, long asset, JSONObject j) {
        long group = j.optLong("destination_group_id"), dest = j.optLong("destination_asset_id");
        if (dest > 0) group = 0;
        if (asset <= 0 || (group <= 0 && dest <= 0)) return "no caller or destination, ignored";
        if (group > 0 && store.group(group) == null) return "unknown group " + group + ", ignored";
        String key = floorKey(asset, group, dest);
        Floor f;
        boolean granted;
        synchronized (floors) {
            f = floors.get(key);
            granted = f == null || f.asset == asset || System.currentTimeMillis() - f.since > FLOOR_MAX_MS
                    || !socketsAssets().contains(f.asset);
            if (granted && (f == null || f.asset != asset)) {
                if (f != null) store.endCall(f.callId);
                f = new Floor(asset, store.startCall(asset, group, dest).id, j);
                floors.put(key, f);
            }
        }
        String reply = granted ? "ptt-accept" : "ptt-deny";
        JSONObject answer = new JSONObject().put("asset_id", s(asset));
        timer.schedule(() -> client.sendEvent(reply, answer.toMap()), FLOOR_REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
        if (!granted) return "floor " + key + " held by asset " + f.asset + ", ptt-deny -> 1";
        // everyone in the call hears the press, the talker too (PTT_PRESS_CONFIRMED)
        int n = send(callAudience(asset, group, dest), "ptt-press", signalling(asset, group, dest, j), null);
        int c = send(store.peers(asset), "call-status", callStatus(asset, group, dest, "IN_PROGRESS"), client.getSessionId());
        return "floor " + key + " granted, ptt-press -> " + n + ", call-status -> " + c + ", ptt-accept -> 1";
    }

    private String onPttRelease(long asset, JSONObject j, UUID sid) {
        long group = j.optLong("destination_group_id"), dest = j.optLong("destination_asset_id");
        if (dest > 0) group = 0;
        String key = floorKey(asset, group, dest);
        synchronized (floors) {
            Floor f = floors.get(key);
            if (f == null || f.asset != asset) return "asset does not hold floor " + key + ", ignored";
            floors.remove(key);
            store.endCall(f.callId);
        }
        Set<Long> to = callAudience(asset, group, dest);
        to.remove(asset);
        int n = send(to, "ptt-release", signalling(asset, group, dest, j), sid);
        int c = send(store.peers(asset), "call-status", callStatus(asset, group, dest, "IDLE"), sid);
        return "floor " + key + " released, ptt-release -> " + n + ", call-status -> " + c;
    }

    /** ptt-groups-status for a newly identified asset: the groups of it that have a talker now. */
    private JSONArray groupsStatus(long asset) {
        JSONArray r = new JSONArray();
        synchronized (floors) {
            for (JSONObject g : store.groupsOf(asset)) {
                Floor f = floors.get("g" + g.getLong("id"));
                if (f == null) continue;
                r.put(new JSONObject().put("group_id", g.getLong("id")).put("asset", new JSONObject().put("asset_id", f.asset)
                        .put("asset_sip_id", store.sipId(f.asset)).put("asset_alias", store.assetName(f.asset))
                        .put("portable_asset_id", JSONObject.NULL).put("priority", f.press.optInt("priority", 10))));
            }
        }
        return r;
    }

    // ---------------------------------------------------------------------------------------------
    // Video signalling on /video: a stand-in for the mediasoup server's signalling. No media server
    // runs here, so the router capabilities and the transport parameters are made up for each call,
    // no ICE candidate is offered, and what the client sends for its transport is logged.
    // ---------------------------------------------------------------------------------------------

    /** Events VideoCallFragment emits on /video. */
    static final String[] VIDEO_EVENTS = {"createRoom", "createWebRtcTransport", "transport-connect", "transport-produce"};

    private void onVideoEvent(String event, SocketIOClient client, Object data, AckRequest ack) {
        JSONObject j = toJson(data);
        String what = "logged " + j;
        if (event.equals("createRoom")) {
            videoCalls.put(client.getSessionId(), j.optString("callId"));
            // opus and VP8, with payload types picked for this room
            int pt = 96 + random.nextInt(30);
            JSONObject caps = new JSONObject().put("headerExtensions", new JSONArray()).put("codecs", new JSONArray()
                    .put(new JSONObject().put("kind", "audio").put("mimeType", "audio/opus").put("clockRate", 48000).put("channels", 2).put("preferredPayloadType", pt))
                    .put(new JSONObject().put("kind", "video").put("mimeType", "video/VP8").put("clockRate", 90000).put("preferredPayloadType", pt + 1)));
            ack.sendAckData(new JSONObject().put("rtpCapabilities", caps).toMap());
            what = "room for call " + j.optString("callId") + ", rtpCapabilities acked";
        } else if (event.equals("createWebRtcTransport")) {
            JSONObject params = new JSONObject().put("id", UUID.randomUUID().toString())
                    .put("iceParameters", new JSONObject().put("usernameFragment", hex(8, "")).put("password", hex(16, "")).put("iceLite", true))
                    .put("iceCandidates", new JSONArray())
                    .put("dtlsParameters", new JSONObject().put("role", "auto").put("fingerprints", new JSONArray()
                            .put(new JSONObject().put("algorithm", "sha-256").put("value", hex(32, ":").toUpperCase()))));
            ack.sendAckData(new JSONObject().put("params", params).toMap());
            what = (j.optBoolean("sender") ? "send" : "receive") + " transport " + params.getString("id") + " for call "
                    + j.optString("callId") + " acked";
        }
        StandInServer.log("HUB <- /video " + event + " from " + client.getSessionId() + ": " + what);
    }

    private String hex(int bytes, String delimiter) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.ofDelimiter(delimiter).formatHex(b);
    }

    // ---------------------------------------------------------------------------------------------
    // Disconnect: the asset goes offline once its last socket is gone; its floors are released
    // ---------------------------------------------------------------------------------------------

    private void onDisconnect(SocketIOClient client) {
        Long asset = socketAsset.remove(client.getSessionId());
        if (asset == null) {
            StandInServer.log("HUB disconnect " + client.getSessionId());
            return;
        }
        if (socketsAssets().contains(asset)) {
            StandInServer.log("HUB disconnect " + client.getSessionId() + " (asset " + asset + " still has a socket)");
            return;
        }
        synchronized (store) {
            store.status(asset).isOn = false;
            store.status(asset).monitoredGroup = 0;
        }
        int n = send(store.peers(asset), "ars", new JSONObject().put("asset_id", s(asset)).put("asset_sip_id", s(store.sipId(asset)))
                .put("ars", false).put("fake", false), null);
        List<String> released = new ArrayList<>();
        synchronized (floors) {
            floors.entrySet().removeIf(e -> {
                if (e.getValue().asset != asset) return false;
                store.endCall(e.getValue().callId);
                JSONObject p = e.getValue().press;
                long group = p.optLong("destination_group_id"), dest = p.optLong("destination_asset_id");
                if (dest > 0) group = 0;
                Set<Long> to = callAudience(asset, group, dest);
                to.remove(asset);
                send(to, "ptt-release", signalling(asset, group, dest, p), null);
                released.add(e.getKey());
                return true;
            });
        }
        StandInServer.log("HUB disconnect " + client.getSessionId() + " (asset " + asset + " offline, ars -> " + n
                + (released.isEmpty() ? "" : ", released floors " + released) + ")");
    }
}
