/*
 * Payload class with no fields; deserializing into it keeps no JSON values.
 */
package com.sm.http.response.data;

public class ThListData {

}
