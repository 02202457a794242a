/* Stand-in for com.thoughtbot.expandablerecyclerview.models.ExpandableGroup (expandable RecyclerView adapter library; the served 1.0 is built on the old support library and lacks members the app uses): a titled group of
 * child items with an id, the app's row flags, and counts of the items that are online. The items
 * are the app's rows, which this library cannot name: an item counts as online when its public
 * isOn() (isVoiceOn() for voice) returns true. */
package com.thoughtbot.expandablerecyclerview.models;

import android.os.Parcelable;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Unlike the library's ExpandableGroup, this one is not Parcelable and its constructor also takes
 * an id.
 */
public class ExpandableGroup<T extends Parcelable> {
    private final String title;
    private final long id;
    private final List<T> items;

    public boolean isSelected, isChecked, isExpanded, isVoice, isMessage, isAdHoc, isCategory, isInEmergency, hasCheckBox;

    public ExpandableGroup(String title, Long id, List<T> items) {
        this.title = title;
        this.id = id;
        this.items = items;
    }

    public String getTitle() { return title; }

    public long getId() { return id; }

    public List<T> getItems() { return items; }

    public int getItemCount() { return items == null ? 0 : items.size(); }

    public int getOnlineCount() { return countTrue("isOn"); }

    public int getVoiceOnlineCount() { return countTrue("isVoiceOn"); }

    private int countTrue(String method) {
        int n = 0;
        if (items != null) {
            for (T item : items) {
                try {
                    Method m = item.getClass().getMethod(method);
                    if (Boolean.TRUE.equals(m.invoke(item))) n++;
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // an item without that state is not online
                }
            }
        }
        return n;
    }
}
