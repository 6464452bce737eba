package com.sm.enums;

public enum ShopState {
	/** 未指定 */
	Unappropriated,
	/** 已下单 */
	HaveOrders,
	/** 未下单 */
	NoOrders
}
