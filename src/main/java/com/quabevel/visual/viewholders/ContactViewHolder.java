/*
 * Holds the widgets of one contact row in an expandable list: the constructor looks each one up
 * once from the inflated row and keeps it in a public field, so binding code can fill the row
 * without searching the view tree again.
 */
package com.quabevel.visual.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabevel.linx.R;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class ContactViewHolder extends ChildViewHolder {

    public TextView contactName;
    public TextView contactId;
    public ImageView contactIcon;
    public ImageView iconPTT;
    public ImageView iconMessage;
    public ImageView iconMap;
    public LinearLayout rlRow;

    /**
     * Each cast assumes the layout uses that widget type for that id, and a mismatch throws
     * ClassCastException; an id missing from the layout leaves its field null.
     */
    public ContactViewHolder(View itemView) {
        super(itemView);
        rlRow = (LinearLayout) itemView.findViewById(R.id.rlRow);
        contactName = (TextView) itemView.findViewById(R.id.contactName);
        contactId = (TextView) itemView.findViewById(R.id.contactId);
        contactIcon = (ImageView) itemView.findViewById(R.id.contactIcon);
        iconPTT = (ImageView) itemView.findViewById(R.id.ivPTT);
        iconMessage = (ImageView) itemView.findViewById(R.id.ivMsg);
        iconMap = (ImageView) itemView.findViewById(R.id.ivMap);
    }
}
