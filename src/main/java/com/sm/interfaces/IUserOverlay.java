/*
 * Callbacks for a tab index and for a map tab's width and height.
 */
package com.sm.interfaces;

public interface IUserOverlay {
	void onTab(int index);
	void onMapTab(int width,int height);
}
