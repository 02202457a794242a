package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.quabevel.libs.AppParams;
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

import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.engineio.parser.Packet;

/** Job 15: the phone's position reaches the hub, where the other users of the same groups get it. */
@RunWith(RobolectricTestRunner.class)
public class GpsReportingTest {

    final Host host = new Host();
    HubClient bob;

    /** The app's own hub connection (SocketIoModule keeps it private). */
    static Socket appSocket() throws Exception {
        // Found by field name, so renaming mSocket in SocketIoModule breaks every test that uses
        // this.
        Field socket = SocketIoModule.class.getDeclaredField("mSocket");
        socket.setAccessible(true);
        return (Socket) socket.get(BackgroundService.getInstance().getSocketIoPModule());
    }

    /** Collects what the app sends on the hub under the given event, as it goes on the wire. */
    static void sentToHub(String event, BlockingQueue<JSONObject> sent) throws Exception {
        // engine is a private field of the socket.io client's Manager. The listener goes on the
        // engine.io socket it holds.
        Field engine = Manager.class.getDeclaredField("engine");
        engine.setAccessible(true);
        ((io.socket.engineio.client.Socket) engine.get(appSocket().io())).on(
                io.socket.engineio.client.Socket.EVENT_PACKET_CREATE, args -> {
                    Object data = ((Packet<?>) args[0]).data;
                    // a socket.io event in an engine.io message: 2["event", "<the app's JSON text>"]
                    if (data instanceof String && ((String) data).startsWith("2[\"" + event + "\"")) {
                        try {
                            // substring(1) drops the leading 2. Element 1 is the app's JSON as
                            // text and is parsed again, e.g. 2["asset_status","{\"asset_id\":1}"]
                            // gives {"asset_id":1}.
                            sent.add(new JSONObject(new JSONArray(((String) data).substring(1)).getString(1)));
                        } catch (JSONException e) {
                            // Rethrown unchecked, because the listener cannot throw JSONException.
                            throw new IllegalStateException(e);
                        }
                    }
                });
    }

    /** How often the app's own code sent a fix of this latitude for the hub (BackgroundService sends on these broadcasts). */
    static long sent(double latitude) {
        // Counts both broadcasts, each holding its Location under its own action name. Exact == on
        // latitude works because the value set on the fix comes back unchanged.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "LOCATION_CHANGED".equals(i.getAction()) || "INTERMEDIAR_POSITION".equals(i.getAction()))
                .filter(i -> ((Location) i.getParcelableExtra(i.getAction())).getLatitude() == latitude).count();
    }

    @After
    public void leaveHub() {
        // bob stays null if the test failed before it joined the hub.
        if (bob != null) {
            bob.close();
        }
    }

    @Test
    public void newPositionReachesTheOtherUsersOnTheHub() throws Exception {
        host.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        bob = new HubClient(2, 1002).listen("gps");
        LoginTest.logInAsAlice(host);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // bob is on the hub (alice's app sees him online) and the app asks for fixes
        assertTrue(host.runUntil(() -> AppParams.FindAssetFromAssetId(2).lastStatus.isOn
                && !shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(), 20000));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.3600);
        here.setLongitude(4.9000);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        // Realtime stamps let the app order the fixes. The next fix is 60 s later, i.e.
        // 60_000_000_000 ns.
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(here);

        assertTrue("bob got alice's position", host.runUntil(() -> bob.find("gps", "asset_id", 1) != null, 30000));
        JSONObject got = bob.find("gps", "asset_id", 1);
        // A tolerance of 1e-6 degrees, about 0.1 m of latitude.
        assertEquals(52.36, got.getDouble("lat"), 1e-6);
        assertEquals(4.90, got.getDouble("lng"), 1e-6);

        // a fix 20 m on, a minute later, comes after every copy of the first that the app sent: the hub got each once
        Location next = new Location(here);
        next.setLatitude(52.3602);
        next.setTime(System.currentTimeMillis());
        next.setElapsedRealtimeNanos(here.getElapsedRealtimeNanos() + 60_000_000_000L);
        shadowOf(locations).simulateLocation(next);
        assertTrue(host.runUntil(() -> bob.find("gps", "lat", 52.3602) != null, 30000));
        // Equal counts mean no copy of the first fix was lost or duplicated on its way to bob.
        assertEquals("the fix at the hub as often as the app sent it", sent(52.36), bob.events.stream().filter(e -> e.optDouble("lat") == 52.36).count());
    }
}
