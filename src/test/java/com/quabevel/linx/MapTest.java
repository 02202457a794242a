package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quabevel.enums.RegistrationStatus;
import com.quabevel.libs.AppParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 8: a double tap on a contact in Contacts opens the OSM map centred on the contact's last
 * position; the map shows the assets of the groups the user chooses to display.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.AndroidTabHost.class, Host.AndroidTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the asset labels are drawn into bitmaps sized by the text
public class MapTest {

    // Each test gets its own Host, so time and queued work from one test never carry into another.
    final Host host = new Host();

    // Keeps only Marker overlays, in overlay order. Other overlays the map holds are skipped, so
    // the count covers asset markers alone.
    static List<String> markerTitles(MapView map) {
        List<String> titles = new ArrayList<>();
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) {
                titles.add(((Marker) overlay).getTitle());
            }
        }
        return titles;
    }

    @Test
    public void displayedGroupShowsItsAssetsAsMarkers() {
        MainActivity main = LoginTest.logInAsAlice(host);
        assertTrue(host.runUntil(() -> AppParams.hubRegistrationStatus == RegistrationStatus.REGISTRATION_SUCCESSFUL, 20000));
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_contacts, 0);
        View carol = ContactsTest.rows(host, MainScreenTest.shown(main).getView()).get("Carol").findViewById(R.id.swipe);
        long now = SystemClock.uptimeMillis();
        // DOWN, UP, DOWN, UP at 50 ms steps make one double tap. The first argument reads `now`
        // before `+= 50`, so each event's down time is the previous event's time.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            carol.dispatchTouchEvent(MotionEvent.obtain(now, now += 50, action, 1, 1, 0));
        }
        assertTrue(host.runUntil(() -> MainScreenTest.shown(main) instanceof MapFragment, 5000));
        host.passTime(2000); // the map pans there
        MapView map = main.findViewById(R.id.map);
        // within a pixel (0.18 degrees) of the world map it opens at (zoom 3)
        assertEquals(52.3665, map.getMapCenter().getLatitude(), 0.2);
        assertEquals(4.9041, map.getMapCenter().getLongitude(), 0.2);
        // Until a group is picked for display, the map has no markers.
        assertTrue(markerTitles(map).isEmpty());

        // the displayed group is picked in the group dialog: Maintenance, monitored by Carol
        main.findViewById(R.id.rlDisplayedGroup).performClick();
        // Runs the queued work so the dialog fragment exists before it is looked up by its tag.
        host.runUntil(() -> false, 0);
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tag");
        RecyclerView groups = picker.getDialog().findViewById(R.id.rvGroup);
        PttCallTest.row(groups, "Maintenance").findViewById(R.id.checkBox).performClick();
        picker.getDialog().onBackPressed();
        host.runUntil(() -> false, 0);

        List<String> titles = markerTitles(map);
        // The titles go in as the message, so a failure shows which markers were drawn.
        assertTrue(titles.toString(), titles.contains("3"));
        assertEquals(2, titles.size());
        assertEquals(main.getString(R.string.displayingLive, "Maintenance"),
                ((TextView) main.findViewById(R.id.tvGroupName)).getText().toString());
        // the map type picker belongs to Google maps: OSM has one tile source
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.action_map).isVisible());
    }
}
