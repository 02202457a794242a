/*
 * Maps each status number, 1 to 3, to a color resource and an icon drawable.
 */
package com.quabevel.models

import com.quabevel.linx.R

enum class ItemStatus(val status:Int, val color: Int, val statusImage : Int) {
    OK(1, R.color.pttInProgress, R.drawable.ok_icon),
    NOK(2, R.color.pttReceiving, R.drawable.nok_icon),
    OPEN(3, R.color.text_tab_unselected, R.drawable.open_icon);
}
