/*
 * Callback through which a tapped WBRes item is passed to its listener.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import nobo.svideop.lib.resource.WBRes;

public interface OnClickResListener {
	void onClick(WBRes r);
}
