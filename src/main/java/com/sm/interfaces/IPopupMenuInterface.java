/*
 * Single callback that receives the id of a clicked popup menu entry.
 */
package com.sm.interfaces;

public interface IPopupMenuInterface {

	void onMenuClick(int id);
}
