/* Stand-in for com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener (expandable RecyclerView adapter library; the served 1.0 is built on the old support library and lacks members the app uses). */
package com.thoughtbot.expandablerecyclerview.listeners;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

public interface GroupExpandCollapseListener {
    void onGroupExpanded(ExpandableGroup group);

    void onGroupCollapsed(ExpandableGroup group);
}
