/*
 * Wraps a titled list of Asset items as an expandable group, handing the id to its superclass as a
 * boxed Long.
 */
package com.quabevel.visual;

import com.quabevel.classes.Asset;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class GroupExpand extends ExpandableGroup<Asset> {

    public GroupExpand(String title, long id, List<Asset> items) {
        super(title, Long.valueOf(id), items);
    }
}
