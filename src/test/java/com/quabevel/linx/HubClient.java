package com.quabevel.linx;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * Another user's client on the hub of the server stand-in: a plain socket.io socket that
 * identifies as an asset with "ars" (as the app does on connect) and sends and acknowledges
 * text messages in the app's shapes; other events can be sent and listened to.
 */
class HubClient implements AutoCloseable {

    final long assetId;
    final Socket socket;
    /** "sms" and "sms-ack" events received, in order. */
    final List<JSONObject> sms = new CopyOnWriteArrayList<>();
    final List<JSONObject> acks = new CopyOnWriteArrayList<>();
    /** The events asked for with listen, in order, each with its name added as "event". */
    final BlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();

    HubClient(long assetId, long sipId) throws Exception {
        this.assetId = assetId;
        IO.Options options = new IO.Options();
        // forceNew gives each client its own connection instead of a manager shared with other
        // clients. Without reconnection, a lost hub is not quietly retried.
        options.forceNew = true;
        options.reconnection = false;
        socket = IO.socket("http://" + Host.SERVER, options);
        CountDownLatch connected = new CountDownLatch(1);
        socket.on(Socket.EVENT_CONNECT, args -> {
            // Sent inside the connect handler, so "ars" is the first event on the socket; the
            // latch opens only after it is emitted.
            socket.emit("ars", json("ars", true, "asset_id", assetId, "asset_sip_id", sipId, "fake", false).toString());
            connected.countDown();
        });
        socket.on("sms", args -> sms.add((JSONObject) args[0]));
        socket.on("sms-ack", args -> acks.add((JSONObject) args[0]));
        socket.connect();
        if (!connected.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("hub not reached at " + Host.SERVER);
        }
        Thread.sleep(300); // the hub binds the socket to the asset when it handles "ars"
    }

    /** Keeps the given events as they arrive. */
    HubClient listen(String... names) {
        for (String name : names) {
            socket.on(name, args -> {
                try {
                    // Data may come as a JSONObject or as JSON text; text is parsed.
                    JSONObject data = args[0] instanceof JSONObject ? (JSONObject) args[0]
                            : new JSONObject(String.valueOf(args[0]));
                    // The name is written into the data object itself and overwrites any "event"
                    // field it had.
                    events.add(data.put("event", name));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            });
        }
        return this;
    }

    /** The first kept event of that kind whose field has the value, or null; it stays kept. */
    JSONObject find(String event, String field, Object value) {
        for (JSONObject e : events) {
            // Compared as text, so the value 3 matches a field holding 3 or "3".
            if (event.equals(e.optString("event")) && String.valueOf(value).equals(e.optString(field))) {
                return e;
            }
        }
        return null;
    }

    /** The next event kept, within the timeout (the app's main looper runs meanwhile), or null. */
    JSONObject next(Host host, long timeoutMs) {
        JSONObject[] next = new JSONObject[1];
        // Each check takes one event off the queue, so the wait stops at the first one that
        // arrives.
        host.runUntil(() -> (next[0] = events.poll()) != null, timeoutMs);
        return next[0];
    }

    /** Sends an event, as the app does (its data as JSON text). */
    void emit(String event, JSONObject data) {
        socket.emit(event, data.toString());
    }

    /** A private text message to another asset. */
    void sendSms(long toAssetId, String text) {
        send(false, toAssetId, text);
    }

    /** A text message to a group. */
    void sendGroupSms(long groupId, String text) {
        send(true, groupId, text);
    }

    private void send(boolean isGroup, long to, String text) {
        long now = System.currentTimeMillis();
        // The send time in milliseconds doubles as the sequence id, as text. The id that does not
        // apply is the string "null".
        socket.emit("sms", json("message_text", text, "sequenceId", String.valueOf(now), "message_time", now,
                "is_group", isGroup, "group_id", isGroup ? String.valueOf(to) : "null", "sender_asset_id", assetId,
                "target_asset_id", isGroup ? "null" : to, "latitude", 0, "longitude", 0, "is_alert", false,
                "is_ack_required", false).toString());
    }

    /** Tells the hub that a received message arrived here (status "received" or "seen"). */
    void ack(JSONObject received, String status) throws JSONException {
        JSONArray unread = new JSONArray().put(json("seq_id", received.getString("sequenceId"),
                "msg_id", received.getLong("messageId")));
        socket.emit("sms-ack", json("ack_by_id", assetId, "unread_messages", unread,
                "sender_asset_id", received.getLong("sender_asset_id"), "status", status,
                "time", System.currentTimeMillis()).toString());
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            // Arguments go in key, value pairs. An odd count overruns the array, and a key that is
            // not a String fails the cast.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    @Override
    public void close() {
        // Disconnected before close so the hub sees the client leave.
        socket.disconnect();
        socket.close();
    }
}
