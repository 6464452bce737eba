/*
 * Wraps each server endpoint used by the app in a method that posts form fields, hands the JSON
 * reply to a matching APIAnalysis parser, and reports the parsed SvrMsg to the caller's
 * IBasicInterface. Every method except submitPhotos runs its POST through HttpActions on the
 * calling thread. It then calls onRequestFinish with the result and server message, or
 * onRequestException if the post, the parse or onRequestFinish itself throws, and onRequestFinally
 * afterwards in either case. Most endpoint paths are appended to the static baseUrl, which the
 * constructor fills from Vars.URL_BASE and which all instances share; a few methods use
 * Vars.URL_GENERAL or a fixed host instead. submitPhotos takes the separate asynchronous path
 * driven by ApiMgr callbacks.
 */
package com.sm.api;

import com.lidroid.xutils.exception.HttpException;
import com.sm.bean.Shop;
import com.sm.bean.SvrMsg;
import com.sm.http.ApiMgr;
import com.sm.http.ICallBack;
import com.sm.interfaces.IBasicInterface;
import com.sm.net.HttpActions;
import com.sm.ssd.ui.Vars;

import java.util.ArrayList;

import org.json.JSONObject;

public class APIs {

	/**
	 * Shared by every instance and read by most request methods. It stays null until the first
	 * APIs object is built, and Java string concatenation would then produce an address starting
	 * with the text "null", so construct an instance before calling any method that uses baseUrl.
	 */
	public static String baseUrl = null;

	/**
	 * Each construction overwrites the shared baseUrl. A new instance therefore picks up the
	 * current Vars.URL_BASE for all existing instances too.
	 */
	public APIs() {
		baseUrl = Vars.URL_BASE + "";
	}

	/**
	 * Posts the parallel key and value arrays to a full URL and reduces the reply with the generic
	 * aResponseSimple parser. Unlike the public methods it throws instead of reporting through a
	 * callback, so its caller must handle failures.
	 */
	private SvrMsg responseSimple(String url, String[] keys, String[] values)
			throws Exception {
		JSONObject json = HttpActions.httpPOST(url, keys, values);
		return APIAnalysis.aResponseSimple(json);
	}

	/**
	 * Logs in against Vars.URL_GENERAL rather than baseUrl, so this request does not depend on an
	 * instance having set baseUrl. Phone, password and registractionID go out under exactly those
	 * field names, and the reply is read by aLoginDynamic.
	 */
	public void loginDynamic(String u_tel, String u_password, String registractionID,
			final IBasicInterface IBasic) {

		final String subUrl = "jiekoulogin.php";

		try {
			JSONObject json = HttpActions.httpPOST(Vars.URL_GENERAL + subUrl,
					new String[] {"u_tel", "u_password", "registractionID"},
					new String[] {u_tel, u_password, registractionID});
			SvrMsg msg = APIAnalysis.aLoginDynamic(json);
			// onRequestFinish runs inside the try block. An exception thrown by the listener
			// itself is therefore also caught and passed to onRequestException before
			// onRequestFinally runs.
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Sends only the user id. The reply is reduced by aGetTask and delivered through the standard
	 * finish, exception and finally sequence.
	 */
	public void getTask(String user_id, final IBasicInterface IBasic) {

		final String subUrl = "task.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "user_id" }, new String[] { user_id });
			SvrMsg msg = APIAnalysis.aGetTask(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Same single-field request shape as getTask, with the reply read by aGetUnreadMessages.
	 */
	public void getUnreadMessages(String user_id, final IBasicInterface IBasic) {

		final String subUrl = "unread_mes_list.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "user_id" }, new String[] { user_id });
			SvrMsg msg = APIAnalysis.aGetUnreadMessages(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}
	
	/**
	 * page is forwarded as text without any check, so paging is decided by the caller and the
	 * server. Unlike its siblings, this method also prints the stack trace before reporting the
	 * exception to the listener.
	 */
	public void getAllMessages(String user_id, String page, final IBasicInterface IBasic) {

		final String subUrl = "message_list.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "user_id", "page"}, new String[] { user_id, page });
			SvrMsg msg = APIAnalysis.aGetAllMessages(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			e.printStackTrace();
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}
	
	
	/**
	 * Sends the user id and message id as a pair. Both names and values must stay in matching
	 * positions in the two arrays.
	 */
	public void getMesageDetails(String user_id, String mes_id, final IBasicInterface IBasic) {

		final String subUrl = "read_mes.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "user_id","mes_id"}, new String[] { user_id, mes_id });
			SvrMsg msg = APIAnalysis.aGetMesageDetails(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Lists the shops for one user id; aGetShops builds the result passed to onRequestFinish.
	 */
	public void getShops(String user_id, final IBasicInterface IBasic) {

		final String subUrl = "shop_list.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "user_id" }, new String[] { user_id });
			SvrMsg msg = APIAnalysis.aGetShops(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Supplies no form fields of its own, passing null for both key and value arrays, so the
	 * request is the same whichever user is signed in.
	 */
	public void getNewArrivals(final IBasicInterface IBasic) {

		final String subUrl = "news_product_list.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl, null, null);
			SvrMsg msg = APIAnalysis.aGetNewArrivals(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * froceType is not sent to the server. It is only handed to aGetRecommendProducts together
	 * with the reply, so it affects how the response is read, not what is requested.
	 */
	public void getRecommendProducts(String user_id, String shop_id, int froceType,
			final IBasicInterface IBasic) {

		final String subUrl = "recommend_product_list.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "user_id", "shop_id" }, new String[] { user_id, shop_id });
			SvrMsg msg = APIAnalysis.aGetRecommendProducts(json, froceType);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Same request fields as getRecommendProducts but a different endpoint. froceType again goes
	 * only to the parser, aGetAllProducts.
	 */
	public void getAllProducts(String user_id, String shop_id, int froceType, final IBasicInterface IBasic) {

		final String subUrl = "all_product_list.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "user_id", "shop_id" }, new String[] { user_id, shop_id });
			SvrMsg msg = APIAnalysis.aGetAllProducts(json, froceType);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Posts to the same endpoint as getCarStock_hotsale but reads the reply with
	 * aGetHotsaleProducts instead of aGetCarStock_hotsale. The two callers therefore get the same
	 * response processed by different parsers.
	 */
	public void getPromotionProducts(String user_id, final IBasicInterface IBasic) {

		final String subUrl = "checun_cxp_list.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "user_id" }, new String[] { user_id });
			SvrMsg msg = APIAnalysis.aGetHotsaleProducts(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Sends the eight given values plus six derived ones. The last five are read by key from the
	 * shared Vars.mDdglToConfirmValue, so that map must hold the current order's values before
	 * this is called.
	 */
	public void submitOrder(String orderid, String createdt, String user_id,String shop_id, String pro_id,
			String num, String cuxiao_id, String cuxiao_num,
			final IBasicInterface IBasic) {

		final String subUrl = "submit_order.php";

		// Example for the promotion flag: a cuxiao_id of "" sends "0" and an id such as "12" sends
		// "1". A null cuxiao_id makes equals throw, which the catch reports through
		// onRequestException. The fourteen field names and fourteen values are matched by
		// position, so any added field needs an entry at the same index in both arrays.
		try {
			// isset_cx is "1" when a promotion item is attached to the order
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "orderid", "createdt", "user_id", "shop_id", "pro_id", "num", "cuxiao_id", "cuxiao_num", "isset_cx",
							"o_status", "pro_price", "sk_money", "yd_sort", "yd_money" }, 
							new String[] { orderid, createdt, user_id, shop_id, pro_id, num, cuxiao_id, cuxiao_num, 
									cuxiao_id.equals("")?"0":"1",
											Vars.mDdglToConfirmValue.get("o_status"),
											Vars.mDdglToConfirmValue.get("pro_price"),
											Vars.mDdglToConfirmValue.get("sk_money"),
											Vars.mDdglToConfirmValue.get("yd_sort"),
											Vars.mDdglToConfirmValue.get("yd_money")});
			SvrMsg msg = APIAnalysis.aSubmitOrder(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Takes no input and sends null for both arrays. The reply is reduced by aGetPhotoSort.
	 */
	public void getPhotoSort(final IBasicInterface IBasic) {

		final String subUrl = "get_camera_sort.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl, null, null);
			SvrMsg msg = APIAnalysis.aGetPhotoSort(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Results reach IBasic only through the ICallBack given to ApiMgr.sendPhotos, not from this
	 * method's own body. This method has no try block, so it does not catch anything thrown by
	 * sendPhotos itself.
	 */
	public void submitPhotos(String user_id, String shop_id, String camera_mes_id, String shopname,
			ArrayList<String> filePath, final IBasicInterface IBasic) {

		ApiMgr.sendPhotos(user_id, shop_id, camera_mes_id, shopname, filePath, new ICallBack() {
			@Override
			public void onSuccess(String result) {
				// msg stays null when the reply is not valid JSON or the parser throws. That error
				// is only printed, so in that case the caller gets neither onRequestFinish nor
				// onRequestException, only onRequestFinally.
				SvrMsg msg = null;
				try {
					JSONObject json = new JSONObject(result);
					msg = APIAnalysis.aSubmitPhotos(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (msg != null) {
					IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
				}
				// onSuccess calls onFinish itself, which guarantees the caller's onRequestFinally
				// runs after a successful reply whether or not parsing worked.
				onFinish();
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				// Forwards the end of the upload to the listener's onRequestFinally.
				IBasic.onRequestFinally();
			}

			@Override
			public void onFailure(HttpException exception, String strMsg) {
				// Passes on only the HttpException; strMsg is not forwarded. This handler does not
				// call onRequestFinally itself.
				IBasic.onRequestException(exception);
			}
		});
	}

	/**
	 * start and end are sent exactly as given, with no check on their format or order.
	 */
	public void submitTrackTimes(String user_id, String shop_id, String start,
			String end, final IBasicInterface IBasic) {

		final String subUrl = "user_route_add.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "user_id", "shop_id", "start", "end" }, new String[] { user_id, shop_id, start, end });
			SvrMsg msg = APIAnalysis.aSubmitTrackTimes(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Takes no input and posts null arrays. The reply goes to aGetSJproducts.
	 */
	public void getSJproducts(final IBasicInterface IBasic) {

		final String subUrl = "get_info.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl, null, null);
			SvrMsg msg = APIAnalysis.aGetSJproducts(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * All nine values are sent unchecked as strings. Numeric fields such as pro_price, today_sales
	 * and stock must already be formatted by the caller, in the same order as their names.
	 */
	public void submitSJProduct(String user_id, String shop_id, String xinxi_id,
			String pro_buys, String pro_price, String today_sales,
			String stock, String hjq, String active,
			final IBasicInterface IBasic) {

		final String subUrl = "submit_info.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] {"user_id", "shop_id", "xinxi_id", "pro_buys", "pro_price", "today_sales", "stock", "hjq", "active"}, 
					new String[] { user_id, shop_id, xinxi_id, pro_buys, pro_price, today_sales, stock, hjq, active});
			SvrMsg msg = APIAnalysis.aSubmitSJProduct(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Posts through httpCreatShop rather than httpPOST. It passes the shop's fields, the joined
	 * community address, the area id and the photo path. The coordinates are turned into text with
	 * Double.toString, so an x of 116.4 is sent as "116.4".
	 */
	public void createShop(Shop shop, String[] community, String areaId,
			final IBasicInterface IBasic) {

		final String subUrl = "add_shop.php";

		try {
			// join the address parts with commas
			StringBuilder address = new StringBuilder();
			// Example: {"A", "B", "C"} builds "A,B,C," and the next step drops the final comma to
			// give "A,B,C".
			for(int i=0; i<community.length; i++) {
				address.append(community[i] + ",");
			}
			// With an empty community array the builder is empty, and deleting index -1 throws
			// StringIndexOutOfBoundsException. The catch below then reports it through
			// onRequestException, and a null array fails the same way one step earlier.
			address.deleteCharAt(address.length()-1);
		
			JSONObject json = HttpActions.httpCreatShop(baseUrl + subUrl,
					shop.getUserid(), shop.getName(), shop.getBossname(),
					shop.getTel(), shop.getArea(), address.toString(),
					Double.toString(shop.getX()), Double.toString(shop.getY()),
					areaId, shop.getPhotopath());
			SvrMsg msg = APIAnalysis.aCreateShop(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Single user id request; aGetCarStock reads the reply.
	 */
	public void getCarStock(String user_id, final IBasicInterface IBasic) {

		final String subUrl = "checun_pro_list.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "user_id" }, new String[] { user_id });
			SvrMsg msg = APIAnalysis.aGetCarStock(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Single user id request; aGetSignInCount reads the reply.
	 */
	public void getSignInCount(String user_id, final IBasicInterface IBasic) {

		final String subUrl = "user_check_count.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "user_id" }, new String[] { user_id });
			SvrMsg msg = APIAnalysis.aGetSignInCount(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Uses the dedicated httpSignIn helper instead of the generic POST. How the four values,
	 * including check_img, are encoded is left to that helper.
	 */
	public void setSignIn(String user_id, String check_address, String check_img,
			String checktime, final IBasicInterface IBasic) {

		final String subUrl = "user_check_add.php";

		try {
			JSONObject json = HttpActions.httpSignIn(baseUrl + subUrl, user_id, check_address, check_img, checktime);
			SvrMsg msg = APIAnalysis.aSetSignIn(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Shares its endpoint with getPromotionProducts but uses the aGetCarStock_hotsale parser.
	 */
	public void getCarStock_hotsale(String user_id, final IBasicInterface IBasic) {

		final String subUrl = "checun_cxp_list.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "user_id" }, new String[] { user_id });
			SvrMsg msg = APIAnalysis.aGetCarStock_hotsale(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Identifies the user by u_name instead of a user id.
	 */
	public void getCount_BOSS(String u_name, final IBasicInterface IBasic) {

		final String subUrl = "get_count.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "u_name" }, new String[] { u_name });
			SvrMsg msg = APIAnalysis.aGetCount_BOSS(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Single user id request; aGetBlackList reads the reply.
	 */
	public void getBlackList(String user_id, final IBasicInterface IBasic) {

		final String subUrl = "blacklist.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "user_id" }, new String[] { user_id });
			SvrMsg msg = APIAnalysis.aGetBlackList(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Same request shape as getShops but a different endpoint and parser.
	 */
	public void getShops_Boss(String user_id, final IBasicInterface IBasic) {

		final String subUrl = "all_shop_list.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "user_id" }, new String[] { user_id });
			SvrMsg msg = APIAnalysis.aGetShops_Boss(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Unlike getRecommendProducts, this sends only the user id and passes no type value to its
	 * parser.
	 */
	public void getRecommendProducts_Boss(String user_id, final IBasicInterface IBasic) {

		final String subUrl = "recommend_shop_list.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "user_id" }, new String[] { user_id });
			SvrMsg msg = APIAnalysis.aGetRecommendProducts_Boss(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Single user id request; aGetSliderDownShops_Boss reads the reply.
	 */
	public void getSliderDownShops_Boss(String user_id, final IBasicInterface IBasic) {

		final String subUrl = "business_slide_shop_list.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "user_id" }, new String[] { user_id });
			SvrMsg msg = APIAnalysis.aGetSliderDownShops_Boss(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Takes no input and posts null arrays.
	 */
	public void getSalesman_Boss(final IBasicInterface IBasic) {

		final String subUrl = "ywy_list.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl, null, null);
			SvrMsg msg = APIAnalysis.aGetSalesman_Boss(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * userid and shopid travel as user_id and shop_id, in that order.
	 */
	public void allotShop_Boss(String userid, String shopid, final IBasicInterface IBasic) {

		final String subUrl = "distribute_shop.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl, new String[] {
					"user_id", "shop_id" }, new String[] { userid, shopid });
			SvrMsg msg = APIAnalysis.aAllotShop_Boss(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * The shop id is the only field sent.
	 */
	public void getOrderHistroy_BOSS(String shopid, final IBasicInterface IBasic) {

		final String subUrl = "pre_order.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "shop_id" }, new String[] { shopid });
			SvrMsg msg = APIAnalysis.aGetOrderHistroy_BOSS(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Same single shop_id request as getOrderHistroy_BOSS, but a different endpoint and parser.
	 */
	public void getOrderFreeHistroy_BOSS(String shopid, final IBasicInterface IBasic) {

		final String subUrl = "pre_order_cxp.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "shop_id" }, new String[] { shopid });
			SvrMsg msg = APIAnalysis.aGetOrderFreeHistroy_BOSS(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * The shop id is the only field sent; aGetShopPhotos_BOSS reads the reply.
	 */
	public void getShopPhotos_BOSS(String shopid, final IBasicInterface IBasic) {

		final String subUrl = "pre_camera.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "shop_id" }, new String[] { shopid });
			SvrMsg msg = APIAnalysis.aGetShopPhotos_BOSS(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Takes no input and posts null arrays.
	 */
	public void getReportlist_BOSS(final IBasicInterface IBasic) {

		final String subUrl = "yuebao_list.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl, null, null);
			SvrMsg msg = APIAnalysis.aGetReportlist_BOSS(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Reuses the aGetReportlist_BOSS parser from getReportlist_BOSS. The two replies must have the
	 * layout that parser reads.
	 */
	public void getZhouReportlist_BOSS(final IBasicInterface IBasic) {

		final String subUrl = "zhoubao_list.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl, null, null);
			SvrMsg msg = APIAnalysis.aGetReportlist_BOSS(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Takes no input; the reply goes to aGetJPReportlist_BOSS.
	 */
	public void getJpReportlist_BOSS(final IBasicInterface IBasic) {

		final String subUrl = "jpsj_time.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl, null, null);
			SvrMsg msg = APIAnalysis.aGetJPReportlist_BOSS(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * date is sent as the given string with no parsing, so its format must match what the server
	 * accepts.
	 */
	public void getTrackPoints_BOSS(String userid, String date,
			final IBasicInterface IBasic) {

		final String subUrl = "user_route_list.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl, new String[] {
					"user_id", "date" }, new String[] { userid, date });
			SvrMsg msg = APIAnalysis.aGetTrackPoints_BOSS(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Takes no input and posts null arrays.
	 */
	public void getCallCenter_Boss(final IBasicInterface IBasic) {

		final String subUrl = "service_phone.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl, null, null);
			SvrMsg msg = APIAnalysis.aGetCallCenter_Boss(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * createId is sent under the field name credit_id.
	 */
	public void getOutstandings_Boss(String createId,
			final IBasicInterface IBasic) {

		final String subUrl = "credit.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "credit_id" }, new String[] { createId });
			SvrMsg msg = APIAnalysis.aGetOutstandings_Boss(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Field names differ from parameter names: userid goes out as send_id and selectedIds as
	 * user_id. selectedIds is sent as one string as given. The path includes a subdirectory under
	 * baseUrl.
	 */
	public void pushMessage_Boss(String userid, String selectedIds,
			String title, String content, final IBasicInterface IBasic) {

		final String subUrl = "jpush/send_message.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl, new String[] {
					"send_id", "user_id", "m_title", "m_con" }, new String[] {
					userid, selectedIds, title, content });
			SvrMsg msg = APIAnalysis.aPushMessage_Boss(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Ignores baseUrl and posts to the fixed host held in mBaseUrl. Changing Vars.URL_BASE
	 * therefore does not redirect this call.
	 */
	public void getAdvertisement_Boss(String databaseId, final IBasicInterface IBasic) {

		final String subUrl = "get_ad.php";

		try {
			final String mBaseUrl = "http://service.example/";
			JSONObject json = HttpActions.httpPOST(mBaseUrl + subUrl,
					new String[] { "database_id" }, new String[] { databaseId });
			SvrMsg msg = APIAnalysis.aGetAdvertisement_Boss(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * page is the only field and is forwarded as text.
	 */
	public void getMaoli_Boss(String page, final IBasicInterface IBasic) {

		final String subUrl = "gross_profit.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "page" }, new String[] { page });
			SvrMsg msg = APIAnalysis.aGetMaoli_Boss(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * orderId is sent under the field name return_id.
	 */
	public void getReturnShops_Boss(String orderId,
			final IBasicInterface IBasic) {

		final String subUrl = "return_goods.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "return_id" }, new String[] { orderId });
			SvrMsg msg = APIAnalysis.aGetReturnShops_Boss(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Uses the same return_id field as getReturnShops_Boss but a different endpoint and parser.
	 */
	public void getReturnDetails_Boss(String orderId,
			final IBasicInterface IBasic) {

		final String subUrl = "return_goods_detail.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "return_id" }, new String[] { orderId });
			SvrMsg msg = APIAnalysis.aGetReturnDetails_Boss(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * shopIds is sent as a single shop_id value. Any list of several ids must already be combined
	 * into that one string by the caller.
	 */
	public void accpeteRecommandShops_Boss(String shopIds,
			final IBasicInterface IBasic) {

		final String subUrl = "accept_shop.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl,
					new String[] { "shop_id" }, new String[] { shopIds });
			SvrMsg msg = APIAnalysis.aAccpeteRecommandShops_Boss(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Sends send_id and publishedtime as given; aGetAllMessages_BOSS reads the reply.
	 */
	public void getAllMessages_BOSS(String send_id,
			String publishedtime, final IBasicInterface IBasic) {

		final String subUrl = "boss_message_list.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl, new String[] {
					"send_id", "publishedtime" }, new String[] { send_id,
					publishedtime });
			SvrMsg msg = APIAnalysis.aGetAllMessages_BOSS(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * Takes no input and posts null arrays.
	 */
	public void setOneKeySec(final IBasicInterface IBasic) {

		final String subUrl = "key_save.php";

		try {
			JSONObject json = HttpActions.httpPOST(baseUrl + subUrl, null, null);
			SvrMsg msg = APIAnalysis.aSetOneKeySec(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

	/**
	 * subUrl already holds a complete address on a fixed host and is posted to as is, with no
	 * baseUrl prefix.
	 */
	public void setOneKeyMessage_Boss(String user_id, String database_id,
			String title, String con, final IBasicInterface IBasic) {

		final String subUrl = "http://service.example/submit_message.php";

		try {
			JSONObject json = HttpActions.httpPOST(subUrl, new String[] {
					"user_id", "database_id", "title", "con" }, new String[] {
					user_id, database_id, title, con });
			SvrMsg msg = APIAnalysis.aSetOneKeyMessage_Boss(json);
			IBasic.onRequestFinish(msg.getResult(), msg.getSVRMsg());
		} catch (Exception e) {
			IBasic.onRequestException(e);
		} finally {
			IBasic.onRequestFinally();
		}
	}

}
