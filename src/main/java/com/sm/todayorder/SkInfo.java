package com.sm.todayorder;

/**
 * A row of the day's credit orders.
 */
public class SkInfo extends OrderInfo {
}
