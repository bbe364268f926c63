/*
 * Callback contract for an item released with its WBRes and for long-clicks by position.
 */
package com.pribelio.glitch.start.creator.widgets;

import nobo.svideop.lib.resource.WBRes;

public interface OnItemTouchListener {
    void itemUp(WBRes res);
    void itemLongClick(int position);
}
