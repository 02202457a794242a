/* Stand-in for com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter (expandable
 * RecyclerView adapter library; the served 1.0 is built on the old support library and lacks members
 * the app uses): shows each group row followed, while the group is expanded, by its child rows.
 * It reads the caller's group list live, so the caller may change it and call notifyDataSetChanged.
 * Which groups are expanded is the adapter's own state; a group it has not seen before starts as its
 * isExpanded field says. The field itself is left to the app. */
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int GROUP = 2, CHILD = 1;

    private final List<? extends ExpandableGroup> groups;
    /**
     * Expansion state follows the group object, unlike the library, which keeps one flag per group
     * index, sized when the adapter is built.
     */
    private final Map<ExpandableGroup, Boolean> expanded = new WeakHashMap<>();
    private GroupExpandCollapseListener expandCollapseListener;

    /** When true a click on a group row (onGroupClick) expands or collapses it; when false only toggleGroup does. */
    public boolean fullRowCollapse = true;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public List<? extends ExpandableGroup> getGroups() { return groups; }

    public void setOnGroupExpandCollapseListener(GroupExpandCollapseListener listener) {
        expandCollapseListener = listener;
    }

    private boolean isExpanded(ExpandableGroup group) {
        Boolean e = expanded.get(group);
        if (e == null) {
            e = group.isExpanded;
            expanded.put(group, e);
        }
        return e;
    }

    private int rowCount(ExpandableGroup group) {
        return 1 + (isExpanded(group) ? group.getItemCount() : 0);
    }

    /** The flat position of the group's row, or -1 if the group is not in the list. */
    private int flatPositionOf(ExpandableGroup group) {
        int pos = 0;
        for (ExpandableGroup g : groups) {
            if (g == group) return pos;
            pos += rowCount(g);
        }
        return -1;
    }

    /** {group index, child index (-1 for the group row itself)} at a flat position. */
    private int[] unflatten(int flatPosition) {
        int pos = flatPosition;
        for (int i = 0; i < groups.size(); i++) {
            int rows = rowCount(groups.get(i));
            if (pos < rows) return new int[] {i, pos - 1};
            pos -= rows;
        }
        throw new IndexOutOfBoundsException("flat position " + flatPosition + " of " + getItemCount());
    }

    @Override
    public int getItemCount() {
        int n = 0;
        for (ExpandableGroup g : groups) n += rowCount(g);
        return n;
    }

    @Override
    public int getItemViewType(int position) {
        return unflatten(position)[1] < 0 ? GROUP : CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Group holders get no click listener here, while the library wires each one to
        // onGroupClick.
        return viewType == GROUP ? onCreateGroupViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = unflatten(position);
        ExpandableGroup group = groups.get(at[0]);
        if (at[1] < 0) onBindGroupViewHolder((GVH) holder, position, group);
        else onBindChildViewHolder((CVH) holder, position, group, at[1]);
    }

    /** A click on the group row at this flat position: toggles it when fullRowCollapse is on. */
    public void onGroupClick(int flatPosition) {
        if (fullRowCollapse) toggleGroup(groups.get(unflatten(flatPosition)[0]));
    }

    /** Expands a collapsed group or collapses an expanded one, then tells the listener. */
    public void toggleGroup(ExpandableGroup group) {
        int pos = flatPositionOf(group);
        if (pos < 0) return;
        boolean expand = !isExpanded(group);
        expanded.put(group, expand);
        int children = group.getItemCount();
        notifyItemChanged(pos);
        if (expand) {
            if (children > 0) notifyItemRangeInserted(pos + 1, children);
            if (expandCollapseListener != null) expandCollapseListener.onGroupExpanded(group);
        } else {
            if (children > 0) notifyItemRangeRemoved(pos + 1, children);
            if (expandCollapseListener != null) expandCollapseListener.onGroupCollapsed(group);
        }
    }
}
