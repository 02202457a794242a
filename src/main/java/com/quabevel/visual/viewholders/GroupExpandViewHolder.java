/*
 * Holds the widgets of one group header in an expandable list: the constructor looks each one up
 * once and keeps it in a public field, so binding code can fill the header directly.
 */
package com.quabevel.visual.viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quabevel.linx.R;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class GroupExpandViewHolder extends GroupViewHolder {

    public TextView groupName;
    public TextView groupCount;
    public TextView groupAddHoc;
    public ConstraintLayout rlContainer;
    public ImageView expandIcon;
    public ImageView ivAlertTriangle;
    public CheckBox checkBox;

    /**
     * This is a boxed Boolean that starts false, and this class never changes it, so it tracks
     * expansion only if callers update it.
     */
    public Boolean expanded = false;


    /**
     * As with the row holder, each cast must match the widget type in the layout, and any id that
     * is absent leaves its field null.
     */
    public GroupExpandViewHolder(View itemView) {
        super(itemView);
        rlContainer = (ConstraintLayout) itemView.findViewById(R.id.rlContainer);
        groupName = (TextView) itemView.findViewById(R.id.groupName);
        groupCount = (TextView) itemView.findViewById(R.id.groupCount);
        groupAddHoc = (TextView) itemView.findViewById(R.id.groupAddHoc);
        expandIcon = (ImageView) itemView.findViewById(R.id.expandIcon);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        ivAlertTriangle = (ImageView) itemView.findViewById(R.id.ivAlertTriangle);
    }



}
