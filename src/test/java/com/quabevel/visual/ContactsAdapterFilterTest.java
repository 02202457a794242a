/*
 * Builds a ContactsAdapter_RecyclerView over three contacts and reads its mDataset after each
 * filter call, so each check runs on the filtered list itself. Each filter keeps its value until
 * it is set again. The test resets earlier filters to 1 or to empty text before moving on to the
 * next.
 */
package com.quabevel.visual;

import static org.junit.Assert.assertEquals;

import com.quabevel.classes.Asset;
import com.quabevel.classes.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The contacts list's filters (job 5): text, online, favourites and map states narrow it together. */
@RunWith(RobolectricTestRunner.class)
public class ContactsAdapterFilterTest {

    static Asset contact(String name, boolean online, boolean favourite, boolean onMap) {
        Asset asset = new Asset();
        asset.name = name;
        asset.lastStatus.isOn = online;
        asset.isFavorite = favourite;
        asset.onMap = onMap;
        return asset;
    }

    static String shown(ContactsAdapter_RecyclerView adapter) {
        List<String> names = new ArrayList<>();
        for (Asset asset : adapter.mDataset) {
            names.add(asset.name);
        }
        return names.toString();
    }

    @Test
    public void theFiltersNarrowTogetherAndTheThirdStateExcludes() {
        ArrayList<Asset> contacts = new ArrayList<>(List.of(contact("Bob", true, true, true),
                contact("Carol", false, true, false), contact("Dave", true, false, false)));
        ContactsAdapter_RecyclerView adapter = new ContactsAdapter_RecyclerView(
                RuntimeEnvironment.getApplication(), null, new User(), contacts);

        // Only Carol contains "ar" in any case, so the text match ignores case.
        adapter.setFilterText("aR");
        assertEquals("[Carol]", shown(adapter));
        adapter.setFilterText("");
        assertEquals("[Bob, Carol, Dave]", shown(adapter));

        // Read from the results, for each of the three filters: 2 keeps contacts whose flag is
        // set, 3 keeps those whose flag is clear, and 1 keeps all of them.
        adapter.setOnlineFilter(3);
        assertEquals("[Carol]", shown(adapter));
        adapter.setOnlineFilter(2);
        adapter.setFavoritesFilter(2);
        assertEquals("[Bob]", shown(adapter));
        adapter.setFavoritesFilter(3);
        assertEquals("[Dave]", shown(adapter));

        adapter.setOnlineFilter(1);
        adapter.setFavoritesFilter(1);
        adapter.setDisplayedFilter(2);
        assertEquals("[Bob]", shown(adapter));
        adapter.setDisplayedFilter(3);
        assertEquals("[Carol, Dave]", shown(adapter));
    }
}
