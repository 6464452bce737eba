/*
 * Request listener for a typed result, a final step and exceptions.
 */
package com.sm.interfaces;

public interface IBasicInterface {

	void onRequestFinish(int type, Object object);

	void onRequestFinally();

	void onRequestException(Exception e);

}
