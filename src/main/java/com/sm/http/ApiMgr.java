/*
 * Static wrappers for the sales backend: each method builds an endpoint URL, puts its arguments
 * into RequestParams and hands both to ApiUtil.post together with the caller's ICallBack. Most
 * methods return the resulting HttpHandler<String>. Nearly all endpoints are Vars.URL_BASE plus a
 * script name; Register and getNews use a fixed full URL instead. A few calls read shared state,
 * SSDApplication.mUSER or Vars.mThisShop, which must already be set. sendPhotos adds files as body
 * parts, and creatShop sends through its own HttpUtils instead of ApiUtil.post.
 */
package com.sm.http;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.sm.ssd.SSDApplication;
import com.sm.ssd.ui.Vars;

import java.io.File;
import java.util.ArrayList;

public class ApiMgr {

	/**
	 * 注册
	 */
	public static void Register(String name, String tel, String address, String invite, final ICallBack callBack) {
		// This URL is a complete fixed address rather than Vars.URL_BASE plus a script, so
		// changing the base leaves registration and the news list where they are.
		String url = "http://cg.sales-app.example/jiekoureg.php";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("name", name);
		params.addQueryStringParameter("tel", tel);
		params.addQueryStringParameter("address", address);
		// A null invite code is sent as an empty string. The other arguments are passed through
		// exactly as given.
		params.addQueryStringParameter("invite", invite == null ? "" : invite);
		// The HttpHandler returned by ApiUtil.post is dropped, so unlike most methods here the
		// caller gets no handle on the request.
		ApiUtil.post(url, params, callBack);

	}

	/**
	 * 新闻列表
	 */
	public static void getNews(final ICallBack callBack) {
		// This request carries no parameters at all, so it uses the two-argument ApiUtil.post.
		String url = "http://cg.sales-app.example/mobile_jiekou/get_news_list.php";
		ApiUtil.post(url, callBack);

	}

	/**
	 * 今日订单
	 */
	public static HttpHandler<String> getTodayOrder(String userId, String date, final ICallBack callBack) {
		String url = Vars.URL_BASE + "today_order_tw.php";
		final RequestParams rep = new RequestParams();
		rep.addQueryStringParameter("user_id", userId);
		// The date argument goes out under the key time, next to user_id.
		rep.addQueryStringParameter("time", date);
		return ApiUtil.post(url, rep, callBack);
	}

	/**
	 * 今日订单详情
	 */
	public static HttpHandler<String> getTodayOrderDetail(String orderId, int type, final ICallBack callBack) {
		String url = Vars.URL_BASE;
		// type selects the server script: 1 gives today_order_info.php, 2 gives today_sk.php and 3
		// gives today_yd.php. Any other value appends nothing, so order_id is posted to
		// Vars.URL_BASE itself.
		switch (type) {
		case 1:
			url += "today_order_info.php";
			break;
		case 2:
			url += "today_sk.php";
			break;
		case 3:
			url += "today_yd.php";
			break;
		default:
			break;
		}
		final RequestParams rep = new RequestParams();
		rep.addQueryStringParameter("order_id", orderId);
		return ApiUtil.post(url, rep, callBack);
	}

	/**
	 * 车存申请列表
	 */
	public static HttpHandler<String> getApplyCarStockListData(final ICallBack callBack) {
		String url = Vars.URL_BASE + "apply_list.php";
		final RequestParams rep = new RequestParams();
		// The user comes from SSDApplication.mUSER, not from a parameter, so a user must be stored
		// there first. If mUSER is null, this line throws NullPointerException.
		rep.addQueryStringParameter("user_id", SSDApplication.mUSER.getId());
		return ApiUtil.post(url, rep, callBack);
	}

	/**
	 * 退货商品列表
	 */
	public static HttpHandler<String> getThListData(final ICallBack callBack) {
		String url = Vars.URL_BASE + "re_goods_list.php";
		// Sends no parameters, so nothing in the request identifies the user or the shop.
		return ApiUtil.post(url, callBack);
	}

	/**
	 * 地区
	 */
	public static HttpHandler<String> getAreaListData(final ICallBack callBack) {
		String url = Vars.URL_BASE + "area_list.php";
		return ApiUtil.post(url, callBack);
	}

	/**
	 * 车存申请
	 */
	public static HttpHandler<String> sendApplyCarStock(String userId, String proIds, String proNums, final ICallBack callBack) {
		String url = Vars.URL_BASE + "apply_add.php";
		final RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("user_id", userId);
		// proIds and proNums are sent unchanged as single strings under pro and pro_num. Any
		// packing of several products into one string happens before this call.
		rp.addQueryStringParameter("pro", proIds);
		rp.addQueryStringParameter("pro_num", proNums);
		return ApiUtil.post(url, rp, callBack);
	}

	/**
	 * 上传图片
	 */
	public static HttpHandler<String> sendPhotos(String userId, String shopId, String caremaId, String info, ArrayList<String> filePath, final ICallBack callBack) {
		String url = Vars.URL_BASE + "pub_camera.php";
		final RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("user_id", userId);
		rp.addQueryStringParameter("shop_id", shopId);
		// The query key is spelled carema_id, matching the parameter name. The free text info is
		// sent as photo_con.
		rp.addQueryStringParameter("carema_id", caremaId);
		rp.addQueryStringParameter("photo_con", info);
		// Each path becomes a multipart file part named by its list index, so two paths give
		// img[0] and img[1]. An empty list sends only the text fields. Paths are wrapped in File
		// without checking that the files exist.
		for (int i = 0; i < filePath.size(); i++) {
			rp.addBodyParameter("img[" + i + "]", new File(filePath.get(i)));
		}
		return ApiUtil.post(url, rp, callBack);
	}

	/**
	 * 申请退货
	 */
	public static HttpHandler<String> applyTh(String shopid, String goodsid, String num, String unit, String total_money, final ICallBack callBack) {
		String url = Vars.URL_BASE + "re_goods_add.php";
		final RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("shopid", shopid);
		rp.addQueryStringParameter("goodsid", goodsid);
		rp.addQueryStringParameter("num", num);
		rp.addQueryStringParameter("unit", unit);
		rp.addQueryStringParameter("total_money", total_money);
		// The user id is read from SSDApplication.mUSER instead of being taken as an argument, so
		// it must be set beforehand, as in getApplyCarStockListData.
		rp.addQueryStringParameter("user_id", SSDApplication.mUSER.getId());
		return ApiUtil.post(url, rp, callBack);
	}

	/**
	 * 提交订单
	 */
	public static HttpHandler<String> orderbill(final RequestParams rp, final ICallBack callBack) {
		final String url = Vars.URL_BASE + "submit_order.php";
		// The caller builds rp completely, and this method only chooses the endpoint. The query
		// parameters are logged before the request leaves.
		LogUtils.d("提交订单->" + rp.getQueryStringParams().toString());
		return ApiUtil.post(url, rp, callBack);
	}

	/**
	 * 所有商品
	 */
	public static HttpHandler<String> getAllProducts(String userId, String shopId, final ICallBack callBack) {
		// Unlike getBossAllProducts, which sends nothing, this request names both the salesperson
		// and the shop.
		String url = Vars.URL_BASE + "product_list_two.php";
		final RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("user_id", userId);
		rp.addQueryStringParameter("shop_id", shopId);
		return ApiUtil.post(url, rp, callBack);
	}

	/**
	 * boss端所有商品
	 */
	public static HttpHandler<String> getBossAllProducts(final ICallBack callBack) {
		final String url = Vars.URL_BASE + "product_list_boss.php";
		return ApiUtil.post(url, callBack);
	}

	/**
	 * boss端门店铺货信息
	 */
	public static HttpHandler<String> getBossShopStock(String proId, String time, String page, final ICallBack callBack) {
		final String url = Vars.URL_BASE + "bp_list_boss.php";
		final RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("pro_id", proId);
		rp.addQueryStringParameter("time", time);
		// time and page arrive as strings already formatted by the caller, and nothing here checks
		// them.
		rp.addQueryStringParameter("page", page);
		return ApiUtil.post(url, rp, callBack);

	}

	/**
	 * 某个业务代表的门店列表
	 */
	public static HttpHandler<String> getShops(String userid, final ICallBack callBack) {
		String url = Vars.URL_BASE + "shop_list.php";
		// Logs the bare endpoint URL before any parameters are added.
		LogUtils.d(url);
		final RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("user_id", userid);
		return ApiUtil.post(url, rp, callBack);
	}

	/**
	 * 申请门店余额货款
	 */
	public static HttpHandler<String> applyStockMoney(String shopId, String money, String orderId, final ICallBack callBack) {
		String url = Vars.URL_BASE + "shop_balance.php";
		final RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("shop_id", shopId);
		// The amount is sent as text, so any number formatting must be done before the call.
		rp.addQueryStringParameter("money", money);
		rp.addQueryStringParameter("order_id", orderId);
		return ApiUtil.post(url, rp, callBack);
	}

	/**
	 * 申请补录
	 */
	public static HttpHandler<String> applyTrackTimes(String userId, String shopId, String startTime, String endTime, final ICallBack callBack) {
		String url = Vars.URL_BASE + "user_route_add.php";
		final RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("user_id", userId);
		rp.addQueryStringParameter("shop_id", shopId);
		// The two times are sent unchanged as start and end, together with the user and the shop.
		rp.addQueryStringParameter("start", startTime);
		rp.addQueryStringParameter("end", endTime);
		return ApiUtil.post(url, rp, callBack);
	}

	/**
	 * boss端 业务员列表
	 */
	public static HttpHandler<String> getYwyList(final ICallBack callBack) {
		String url = Vars.URL_BASE + "ywy_list.php";
		return ApiUtil.post(url, callBack);
	}

	/**
	 * boss端 业务员职位列表
	 */
	public static HttpHandler<String> getYwyPosList(final ICallBack callBack) {
		String url = Vars.URL_BASE + "user_position_list.php";
		return ApiUtil.post(url, callBack);
	}

	/**
	 * boss端 销售额客户信息
	 */
	public static HttpHandler<String> getXSUser(String time, final ICallBack callBack) {
		String url = Vars.URL_BASE + "boss_today_user.php";
		final RequestParams rp = new RequestParams();
		// The boss-side reports send their date under publishedtime, while getTodayOrder and the
		// boss stock and sales lists use the key time.
		rp.addQueryStringParameter("publishedtime", time);
		return ApiUtil.post(url, rp, callBack);
	}

	/**
	 * boss端 销售额业务员某个门店列表
	 */
	public static HttpHandler<String> getXSYwyOrder(String userId, String time, final ICallBack callBack) {
		String url = Vars.URL_BASE + "boss_today_info.php";
		final RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("user_id", userId);
		rp.addQueryStringParameter("publishedtime", time);
		return ApiUtil.post(url, rp, callBack);
	}

	/**
	 * boss端 促销赠品情报
	 */
	public static HttpHandler<String> getXSFree(String time, final ICallBack callBack) {
		// This overload and the next post to the same boss_today_cxp.php script. The one-argument
		// form sends no user_id at all, while the two-argument form adds it.
		String url = Vars.URL_BASE + "boss_today_cxp.php";
		final RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("publishedtime", time);
		return ApiUtil.post(url, rp, callBack);
	}

	/**
	 * boss端 促销赠品情报之某个人
	 */
	public static HttpHandler<String> getXSFree(String userId, String time, final ICallBack callBack) {
		String url = Vars.URL_BASE + "boss_today_cxp.php";
		final RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("user_id", userId);
		rp.addQueryStringParameter("publishedtime", time);
		return ApiUtil.post(url, rp, callBack);
	}

	/**
	 * boss端 毛利额客户信息
	 */
	public static HttpHandler<String> getMLUser(String time, final ICallBack callBack) {
		String url = Vars.URL_BASE + "boss_gross_user.php";
		final RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("publishedtime", time);
		return ApiUtil.post(url, rp, callBack);
	}

	/**
	 * boss端 毛利额商品信息
	 */
	public static HttpHandler<String> getMLPro(String time, final ICallBack callBack) {
		String url = Vars.URL_BASE + "boss_gross_pro.php";
		final RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("publishedtime", time);
		return ApiUtil.post(url, rp, callBack);
	}

	/**
	 * boss端 某个商品的销售情况列表
	 */
	public static HttpHandler<String> getXSPro(String time, final ICallBack callBack) {
		// As with getXSFree, both getXSPro overloads share boss_today_pro.php and differ only in
		// whether user_id is present.
		String url = Vars.URL_BASE + "boss_today_pro.php";
		final RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("publishedtime", time);
		return ApiUtil.post(url, rp, callBack);
	}

	/**
	 * boss端 某个人某个商品的销售情况列表
	 */
	public static HttpHandler<String> getXSPro(String userId, String time, final ICallBack callBack) {
		String url = Vars.URL_BASE + "boss_today_pro.php";
		final RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("user_id", userId);
		rp.addQueryStringParameter("publishedtime", time);
		return ApiUtil.post(url, rp, callBack);
	}

	/**
	 * 创建门店
	 */
	public static HttpHandler<String> creatShop(RequestParams rp, final ICallBack callBack) {
		String url = Vars.URL_BASE + "add_shop.php";
		// Bypasses ApiUtil.post. It builds a fresh HttpUtils with a 60 * 1000 ms (60-second)
		// timeout and wraps the caller's ICallBack in ApiUtil.HttpCallBack itself. The caller
		// supplies all of rp.
		HttpUtils httpUtils = new HttpUtils(60 * 1000);
		return httpUtils.send(HttpRequest.HttpMethod.POST, url, rp, new ApiUtil.HttpCallBack(callBack));

	}

	/**
	 * 添加门店笔记
	 */
	public static HttpHandler<String> addShopNote(String userId, String shopID, String log, final ICallBack callBack) {
		String url = Vars.URL_BASE + "shop_log_add.php";
		final RequestParams params = new RequestParams();
		// A new note is keyed by user and shop, whereas editShopNote identifies an existing note
		// only by its id.
		params.addQueryStringParameter("user_id", userId);
		params.addQueryStringParameter("shop_id", shopID);
		params.addQueryStringParameter("log", log);
		return ApiUtil.post(url, params, callBack);
	}

	/**
	 * 修改门店笔记
	 */
	public static HttpHandler<String> editShopNote(String id, String log, final ICallBack callBack) {
		String url = Vars.URL_BASE + "shop_log_upd.php";
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("log", log);
		return ApiUtil.post(url, params, callBack);
	}

	/**
	 * 门店笔记
	 */
	public static HttpHandler<String> getShopNotes(String userId, String shopID, int page, final ICallBack callBack) {
		String url = Vars.URL_BASE + "shop_log_list.php";
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", userId);
		params.addQueryStringParameter("shop_id", shopID);
		// The int page is turned into text by concatenation, so page 2 is sent as "2".
		// getBossShopStock and getBossXLSB take the page already as a String.
		params.addQueryStringParameter("page", page + "");
		return ApiUtil.post(url, params, callBack);
	}

	/**
	 * 店员销量任务
	 */
	public static HttpHandler<String> getXLSBTask(final ICallBack callBack) {
		String url = Vars.URL_BASE + "sales_report_list.php";
		return ApiUtil.post(url, callBack);
	}

	/**
	 * 店员销量任务详情
	 */
	public static HttpHandler<String> getXLSBTaskDetail(String id, final ICallBack callBack) {
		String url = Vars.URL_BASE + "sales_report_pro.php";
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		return ApiUtil.post(url, params, callBack);
	}

	/**
	 * boss销量报表
	 */
	public static HttpHandler<String> getBossXLSB(String time, String page, final ICallBack callBack) {
		String url = Vars.URL_BASE + "sales_info_boss.php";
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("page", page);
		return ApiUtil.post(url, params, callBack);
	}

	/**
	 * 添加销量情况
	 */
	public static HttpHandler<String> submitXLSB(String shopId, String userId, String proId, String num, String num2, final ICallBack callBack) {
		String url = Vars.URL_BASE + "sales_info_add.php";
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("shop_id", shopId);
		params.addQueryStringParameter("user_id", userId);
		params.addQueryStringParameter("pro_id", proId);
		// The two counts num and num2 are sent under the same names, unchanged.
		params.addQueryStringParameter("num", num);
		params.addQueryStringParameter("num2", num2);
		LogUtils.d(params.getQueryStringParams().toString());
		return ApiUtil.post(url, params, callBack);
	}

	/**
	 * 店员铺货列表
	 */
	public static HttpHandler<String> getShopStock(final ICallBack callBack) {
		String url = Vars.URL_BASE + "bp_list.php";
		return ApiUtil.post(url, callBack);
	}

	/**
	 * 店员提交铺货情况
	 */
	public static HttpHandler<String> submitShopStock(String shopId, String userId, String id, String num1, String num2, final ICallBack callBack) {
		String url = Vars.URL_BASE + "bp_order.php";
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("shop_id", shopId);
		params.addQueryStringParameter("user_id", userId);
		// The argument names differ from the query keys: id becomes bp_id, num1 becomes stock and
		// num2 becomes stock2.
		params.addQueryStringParameter("bp_id", id);
		params.addQueryStringParameter("stock", num1);
		params.addQueryStringParameter("stock2", num2);
		LogUtils.d(params.getQueryStringParams().toString());
		return ApiUtil.post(url, params, callBack);
	}

	/**
	 * 陈列费用申请
	 */
	public static HttpHandler<String> submitCLFY(String shopId, String userId, String displayName, String applyType, String applyMoney, String proId,
			String proNum, String unit, final ICallBack callBack) {
		String url = Vars.URL_BASE + "apply_display.php";
		final RequestParams params = new RequestParams();
		// The eight fields are sent as snake_case keys in the same order as the method arguments.
		params.addQueryStringParameter("shop_id", shopId);
		params.addQueryStringParameter("user_id", userId);
		params.addQueryStringParameter("display_name", displayName);
		params.addQueryStringParameter("apply_type", applyType);
		params.addQueryStringParameter("apply_money", applyMoney);
		params.addQueryStringParameter("pro_id", proId);
		params.addQueryStringParameter("pro_num", proNum);
		params.addQueryStringParameter("unit", unit);
		LogUtils.d(params.getQueryStringParams().toString());
		return ApiUtil.post(url, params, callBack);
	}

	/**
	 * 获取陈列费用申请列表
	 */
	public static HttpHandler<String> getClfyList(String userId, final ICallBack callBack) {
		String url = Vars.URL_BASE + "display_apply.php";
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", userId);
		return ApiUtil.post(url, params, callBack);
	}

	/**
	 * boss获取陈列费用申请列表
	 */
	public static HttpHandler<String> getBossClfyList(String time, String page, final ICallBack callBack) {
		String url = Vars.URL_BASE + "display_list_boss.php";
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("page", page);
		return ApiUtil.post(url, params, callBack);
	}

	/**
	 * 获取欠销业务员列表
	 */
	public static HttpHandler<String> getOutstandingYwy(String userId, int page, final ICallBack callBack) {
		String url = Vars.URL_BASE + "user_credit.php";
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", userId);
		// As in getShopNotes, the int page is sent as its decimal text.
		params.addQueryStringParameter("page", page + "");
		LogUtils.d(params.getQueryStringParams().toString());
		return ApiUtil.post(url, params, callBack);
	}

	/**
	 * 每日查存提交
	 */
	public static HttpHandler<String> CheCunNote(String userId, final ICallBack callBack) {
		String url = Vars.URL_BASE + "addTodayCheData.php";
		final RequestParams params = new RequestParams();
		// Only the user id is sent, with no date or shop.
		params.addQueryStringParameter("user_id", userId);
		LogUtils.d(params.getQueryStringParams().toString());
		return ApiUtil.post(url, params, callBack);
	}

	/**
	 * 欠款单据列表
	 */
	public static HttpHandler<String> getQKList(String userId, final ICallBack callBack) {
		String url = Vars.URL_BASE + "sk_list.php";
		final RequestParams params = new RequestParams();
		// The user id goes out under staff_id rather than user_id. The shop comes from
		// Vars.mThisShop, which must hold the current shop, or getId throws NullPointerException.
		params.addQueryStringParameter("staff_id", userId);
		params.addQueryStringParameter("shop_id", Vars.mThisShop.getId());
		return ApiUtil.post(url, params, callBack);
	}

	/**
	 * 欠款单据详情
	 */
	public static HttpHandler<String> getQKDetailList(String id, final ICallBack callBack) {
		String url = Vars.URL_BASE + "sk_detail.php";
		final RequestParams params = new RequestParams();
		// The id argument is sent as credit_id, the same key that submitQQ uses.
		params.addQueryStringParameter("credit_id", id);
		return ApiUtil.post(url, params, callBack);
	}

	/**
	 * 提交欠款单据列表
	 */
	public static HttpHandler<String> submitQQ(String id, String order_id, String money, final ICallBack callBack) {
		String url = Vars.URL_BASE + "sk_handle.php";
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("credit_id", id);
		params.addQueryStringParameter("order_id", order_id);
		params.addQueryStringParameter("money", money);
		// Like getQKList, this reads the shop from Vars.mThisShop rather than taking it as a
		// parameter.
		params.addQueryStringParameter("shop_id", Vars.mThisShop.getId());
		return ApiUtil.post(url, params, callBack);
	}

}
