/*
 * Alice opens the contacts screen while bob is connected to the hub, and the test reads each
 * contact's name and status from rows bound by hand. It then cycles the online filter and the
 * favourites filter, checks the count labels, and ends with a search that leaves only Bob. rows()
 * rebinds the whole adapter each time, so every check sees the list as it stands after the last
 * click.
 */
package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

/** Job 5: the contacts list with each contact's status, narrowed by the online and favourites filters and by search. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    final Host host = new Host();

    /** The rows the list holds (as it binds them while the user scrolls): contact name to row. */
    @SuppressWarnings("unchecked")
    static Map<String, View> rows(Host host, View screen) {
        // Running the pending main-thread work first makes the adapter reflect the last click or
        // query before it is read.
        host.runUntil(() -> false, 0);
        RecyclerView list = screen.findViewById(R.id.listContacts);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // A TreeMap keeps names sorted, so keySet().toString() gives a fixed string such as
        // "[Alice, Bob, Carol]".
        Map<String, View> rows = new TreeMap<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creating and binding a holder for each position covers every item, not only the rows
            // the RecyclerView has laid out.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.put(((TextView) row.itemView.findViewById(R.id.contactName)).getText().toString(), row.itemView);
        }
        return rows;
    }

    static String status(View row) {
        return ((TextView) row.findViewById(R.id.contactId)).getText().toString();
    }

    @Test
    public void contactsShowTheirStatusAndTheFiltersAndSearchNarrowTheList() throws Exception {
        // bob's hub client is opened before login, so Bob already shows as online; Carol is not
        // connected and shows a last-seen time.
        try (HubClient bob = new HubClient(2, 1002)) {
            MainActivity main = LoginTest.logInAsAlice(host);
            main.navigationView.getMenu().performIdentifierAction(R.id.nav_contacts, 0);
            host.runUntil(() -> false, 0);
            View screen = MainScreenTest.shown(main).getView();

            Map<String, View> rows = rows(host, screen);
            assertEquals("[Alice, Bob, Carol]", rows.keySet().toString());
            assertEquals(main.getString(R.string.online_f), status(rows.get("Bob")));
            // lastSeen formatted with an empty argument gives just its fixed prefix, which Carol's
            // status must start with.
            assertTrue(status(rows.get("Carol")).startsWith(main.getString(R.string.lastSeen, "")));

            // online only
            screen.findViewById(R.id.rlOnline).performClick();
            rows = rows(host, screen);
            assertTrue(rows.containsKey("Bob") && !rows.containsKey("Carol"));
            // The online counter must equal the number of rows the online filter leaves.
            assertEquals(String.valueOf(rows.size()), ((TextView) screen.findViewById(R.id.tvOnlineNumber)).getText().toString());
            // The filter cycles online, offline, all; after the third click its label reads "all".
            screen.findViewById(R.id.rlOnline).performClick(); // offline only
            screen.findViewById(R.id.rlOnline).performClick(); // all
            assertEquals(main.getString(R.string.all), ((TextView) screen.findViewById(R.id.tvOnlineBox)).getText().toString());

            // Carol made a favourite, then favourites only
            rows(host, screen).get("Carol").findViewById(R.id.favOption).performClick();
            screen.findViewById(R.id.rlFavorites).performClick();
            assertEquals("[Carol]", rows(host, screen).keySet().toString());
            assertEquals("1", ((TextView) screen.findViewById(R.id.tvFavNumber)).getText().toString());
            // Two more clicks cycle the favourites filter through "without favourites" back to
            // both, so the search below runs over the whole list.
            screen.findViewById(R.id.rlFavorites).performClick(); // without favourites
            screen.findViewById(R.id.rlFavorites).performClick(); // both

            MenuItem search = shadowOf(main).getOptionsMenu().findItem(R.id.action_search);
            assertNotNull(search);
            search.expandActionView();
            ((SearchView) search.getActionView()).setQuery("BO", false);
            assertEquals("[Bob]", rows(host, screen).keySet().toString());
        }
    }
}
