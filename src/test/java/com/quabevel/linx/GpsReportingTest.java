package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.quabevel.modules.SocketIoModule;
import com.quabevel.services.BackgroundService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.engineio.parser.Packet;

/** Job 15: the phone's position reaches the hub, where the other users of the same groups get it. */
@RunWith(RobolectricTestRunner.class)
public class GpsReportingTest {

    final Host host = new Host();
    Socket bob;

    /** Bob on the hub with a socket.io client of his own, identified as the app identifies itself. */
    static Socket hubPeer(long assetId, String event, BlockingQueue<JSONObject> received) throws Exception {
        Socket socket = IO.socket("http://" + Host.SERVER);
        socket.on(event, args -> received.add((JSONObject) args[0]));
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit("ars", "{\"asset_id\": " + assetId + ", \"ars\": true}"));
        socket.connect();
        return socket;
    }

    /** The app's own hub connection (SocketIoModule keeps it private). */
    static Socket appSocket() throws Exception {
        Field socket = SocketIoModule.class.getDeclaredField("mSocket");
        socket.setAccessible(true);
        return (Socket) socket.get(BackgroundService.getInstance().getSocketIoPModule());
    }

    /** Collects what the app sends on the hub under the given event, as it goes on the wire. */
    static void sentToHub(String event, BlockingQueue<JSONObject> sent) throws Exception {
        Field engine = Manager.class.getDeclaredField("engine");
        engine.setAccessible(true);
        ((io.socket.engineio.client.Socket) engine.get(appSocket().io())).on(
                io.socket.engineio.client.Socket.EVENT_PACKET_CREATE, args -> {
                    Object data = ((Packet<?>) args[0]).data;
                    // a socket.io event in an engine.io message: 2["event", "<the app's JSON text>"]
                    if (data instanceof String && ((String) data).startsWith("2[\"" + event + "\"")) {
                        try {
                            sent.add(new JSONObject(new JSONArray(((String) data).substring(1)).getString(1)));
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
    }

    @After
    public void leaveHub() {
        if (bob != null) {
            bob.close();
        }
    }

    @Test
    public void newPositionReachesTheOtherUsersOnTheHub() throws Exception {
        host.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BlockingQueue<JSONObject> gps = new LinkedBlockingQueue<>();
        bob = hubPeer(2, "gps", gps);
        LoginTest.logInAsAlice(host);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        host.runUntil(() -> bob.connected() && !shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(), 20000);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.3600);
        here.setLongitude(4.9000);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(here);

        JSONObject[] got = new JSONObject[1];
        host.runUntil(() -> (got[0] = gps.poll()) != null && got[0].optLong("asset_id") == 1, 30000);
        assertNotNull("bob got alice's position", got[0]);
        assertEquals(52.36, got[0].getDouble("lat"), 1e-6);
        assertEquals(4.90, got[0].getDouble("lng"), 1e-6);
    }
}
