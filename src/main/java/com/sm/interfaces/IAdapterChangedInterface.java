/*
 * Callbacks for removing an adapter item by position and for the adapter becoming empty.
 */
package com.sm.interfaces;

public interface IAdapterChangedInterface {

	void onItemRemove(int position);

	void onAdapterEmpty();
}
