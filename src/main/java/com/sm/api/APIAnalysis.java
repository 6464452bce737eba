/*
 * Turns JSON replies from the server into SvrMsg results for the app. Every parser first reads the
 * integer status under res through aResponseSimple; then, only when that status allows it, it
 * reads the payload object under the key held in Body and copies its fields onto a bean stored in
 * SvrMsg.SVRMsg. List replies carry their rows in an array under the key held in Array inside that
 * payload, and each row becomes one bean, added in array order. The two login parsers read the
 * payload only for status 2 or 3, the other body-reading parsers for any non-zero status, and
 * submit-style parsers read nothing beyond the status. Nothing is caught here: any missing key or
 * unparsable number is thrown to the caller.
 */
package com.sm.api;

import android.text.TextUtils;

import com.lidroid.xutils.util.LogUtils;
import com.sm.bean.Advertisement;
import com.sm.bean.BlackList;
import com.sm.bean.BossCountInfo;
import com.sm.bean.CarStockProduct;
import com.sm.bean.GatherProduct;
import com.sm.bean.HistoryShopPhoto;
import com.sm.bean.JPhistory;
import com.sm.bean.KeyValue;
import com.sm.bean.MaoLi;
import com.sm.bean.Order;
import com.sm.bean.Outstand;
import com.sm.bean.PhotoSort;
import com.sm.bean.Product;
import com.sm.bean.PromotionalProduct;
import com.sm.bean.ReturnShop;
import com.sm.bean.Shop;
import com.sm.bean.ShortMessage;
import com.sm.bean.SvrMsg;
import com.sm.bean.Task;
import com.sm.bean.TrackPoint;
import com.sm.bean.User;
import com.sm.enums.ShopState;
import com.sm.ssd.ui.Vars;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class APIAnalysis {
    /**
     * Key of the object that holds a reply's payload. The field is public, static and not final,
     * so code that reassigns it changes the lookup for every parser in this class at once.
     */
    public static String Body = "info";
    /**
     * Key of the row array inside the payload. Some parsers read it with getJSONArray, which
     * throws when the array is absent. Others use optJSONArray, which yields an empty list
     * instead, so check which one a method uses before changing the reply format.
     */
    public static String Array = "data";

    public static int RESULT_OK = 1;

    /**
     * Builds a fresh SvrMsg holding only the status, and every other parser starts from its
     * result. getInt throws a JSONException when res is absent or cannot be read as a number, so a
     * reply without a usable status never produces a SvrMsg.
     */
    public static SvrMsg aResponseSimple(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = new SvrMsg();
        svrMsg.Result = Objs.getInt("res");
        return svrMsg;
    }

    public static SvrMsg aLogin(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        // Only status 2 or 3 carries a user payload. For 1, 0 or any other value the result holds
        // just the status and SVRMsg is left unset, so callers must test Result before treating
        // SVRMsg as a User.
        if (svrMsg.Result == 2 || svrMsg.Result == 3) {
            // getJSONObject throws if the payload is missing under status 2 or 3, so the call
            // fails as a whole instead of returning a half-filled user.
            JSONObject result = Objs.getJSONObject(Body);

            User usrInfo = new User();
            usrInfo.setId(result.getString("id"));
            usrInfo.setUsername(result.getString("u_name"));
            usrInfo.setPassword(result.getString("u_password"));
            usrInfo.setTel(result.getString("u_tel"));
            usrInfo.setGroupid(result.getString("group_id"));
            // The display name comes from u_truename while the login name above comes from u_name;
            // the dynamic login reply below maps these keys differently.
            usrInfo.setName(result.getString("u_truename"));

            svrMsg.SVRMsg = usrInfo;
        }
        return svrMsg;
    }

    /**
     * Same 2-or-3 gate as aLogin, but for a differently shaped reply. The id comes from user_id
     * and the name from u_name, and no separate username is set. It also fills the domain from
     * yuming and the database id from database_id, which aLogin never sets.
     */
    public static SvrMsg aLoginDynamic(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result == 2 || svrMsg.Result == 3) {
            JSONObject result = Objs.getJSONObject(Body);

            User usrInfo = new User();
            usrInfo.setId(result.getString("user_id"));
            usrInfo.setPassword(result.getString("u_password"));
            usrInfo.setTel(result.getString("u_tel"));
            usrInfo.setGroupid(result.getString("group_id"));
            usrInfo.setName(result.getString("u_name"));
            usrInfo.setDomain(result.getString("yuming"));
            usrInfo.setDBid(result.getString("database_id"));
            svrMsg.SVRMsg = usrInfo;
        }
        return svrMsg;
    }

    public static SvrMsg aGetTask(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        // Any non-zero status, negative values included, is taken to carry a payload. The same
        // test gates every body-reading parser from here on, so a status of 0 always leaves SVRMsg
        // unset rather than empty.
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);

            Task task = new Task();
            task.setId(result.getString("task_id"));
            task.setTaskMoney(result.getString("task_money"));
            task.setCountMoney(result.getString("count_money"));
            // All task figures, bfb included, are copied as the strings received; no numeric
            // conversion happens here, so bad numbers only surface where they are later used.
            task.setBfb(result.getString("bfb"));
            task.setUserId(result.getString("user_id"));
            svrMsg.SVRMsg = task;
        }
        return svrMsg;
    }

    public static SvrMsg aGetUnreadMessages(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            // optJSONArray returns null when the key is absent or not an array, so a reply without
            // rows yields an empty list here instead of an exception.
            JSONArray arrays = result.optJSONArray(Array);
            ArrayList<ShortMessage> messages = new ArrayList<ShortMessage>();
            if (arrays != null) {
                for (int i = 0; i < arrays.length(); i++) {
                    JSONObject single = arrays.getJSONObject(i);

                    ShortMessage message = new ShortMessage();
                    message.setId(single.getString("id"));
                    message.setTitle(single.getString("m_title"));
                    message.setContent(single.getString("m_con"));
                    message.setUserId(single.getString("user_id"));
                    message.setDatetime(single.getString("publishedtime"));
                    // The read flag is true only when is_check is exactly the string 1; 0, an
                    // empty string or text such as 1.0 all map to false.
                    message.setReaded("1".equals(single.getString("is_check")));

                    messages.add(message);
                }
            }

            // The list is assigned only after every row has parsed, so a bad row throws out of the
            // method without leaving a partial list in SVRMsg.
            svrMsg.SVRMsg = messages;
        }
        return svrMsg;
    }

    /**
     * Same row mapping as aGetUnreadMessages, plus the sender name from send_name; keep the two
     * methods in step when field names change.
     */
    public static SvrMsg aGetAllMessages(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            JSONArray arrays = result.optJSONArray(Array);

            ArrayList<ShortMessage> messages = new ArrayList<ShortMessage>();
            if (arrays != null) {
                for (int i = 0; i < arrays.length(); i++) {
                    JSONObject single = arrays.getJSONObject(i);

                    ShortMessage message = new ShortMessage();
                    message.setId(single.getString("id"));
                    message.setTitle(single.getString("m_title"));
                    message.setContent(single.getString("m_con"));
                    message.setUserId(single.getString("user_id"));
                    message.setDatetime(single.getString("publishedtime"));
                    message.setReaded("1".equals(single.getString("is_check")));
                    message.setSender(single.getString("send_name"));

                    messages.add(message);
                }
            }

            svrMsg.SVRMsg = messages;
        }
        return svrMsg;
    }

    public static SvrMsg aGetMesageDetails(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            // A single message is read straight from the payload, not from a row array. Unlike the
            // list parsers it sets the user name from u_truename and never sets the read flag or
            // the user id.
            JSONObject result = Objs.getJSONObject(Body);
            ShortMessage message = new ShortMessage();
            message.setId(result.getString("id"));
            message.setTitle(result.getString("m_title"));
            message.setContent(result.getString("m_con"));
            message.setUserName(result.getString("u_truename"));
            message.setDatetime(result.getString("publishedtime"));
            svrMsg.SVRMsg = message;
        }
        return svrMsg;
    }

    public static SvrMsg aGetShops(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            // getJSONArray throws when the row array is missing, so a non-zero status without data
            // is an error here, unlike the message lists, which fall back to an empty list.
            JSONArray arrays = result.getJSONArray(Array);
            ArrayList<Shop> shops = new ArrayList<Shop>();
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject single = arrays.getJSONObject(i);

                Shop shop = new Shop();
                shop.setId(single.getString("id"));
                shop.setName(single.getString("s_name"));
                shop.setBossname(single.getString("s_admin"));
                shop.setTel(single.getString("s_tel"));
                shop.setArea(single.getString("s_area"));
                shop.setAddress(single.getString("s_address"));
                shop.setPhotoUrl(single.getString("s_photo"));
                shop.setUserid(single.getString("user_id"));
                shop.setProvince(single.getString("province"));
                shop.setCity(single.getString("city"));
                shop.setDistrict(single.getString("district"));
                // jingdu becomes X and weidu becomes Y. Both arrive as strings, and
                // Double.parseDouble throws NumberFormatException on empty or non-numeric text,
                // which aborts the whole list.
                shop.setX(Double.parseDouble(single.getString("jingdu")));
                shop.setY(Double.parseDouble(single.getString("weidu")));
                // Only s_status 1 gives HaveOrders; every other value, 0 and 2 included, collapses
                // to NoOrders. aGetShops_Boss tells 0 and 2 apart instead.
                shop.setState("1".equals(single.getString("s_status")) ? ShopState.HaveOrders : ShopState.NoOrders);

                shops.add(shop);
            }

            svrMsg.SVRMsg = shops;
        }
        return svrMsg;
    }

    public static SvrMsg aGetNewArrivals(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            JSONArray arrays = result.getJSONArray(Array);
            ArrayList<Product> products = new ArrayList<>();
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject single = arrays.getJSONObject(i);

                Product product = new Product();
                product.setId(single.getString("id"));
                product.setName(single.getString("pro_name"));
                product.setSpec(single.getString("pro_spec"));
                // pro_buys is stored through setInprice and pro_price through setPrice; both stay
                // strings exactly as sent.
                product.setInprice(single.getString("pro_buys"));
                product.setPrice(single.getString("pro_price"));
                product.setPhotoUrl(single.getString("pro_photo"));
                product.setProfile(single.getString("pro_profile"));
                product.setKind(single.getString("c_name"));

                products.add(product);
            }

            svrMsg.SVRMsg = products;
        }
        return svrMsg;
    }

    public static SvrMsg aGetAllProducts(JSONObject Objs, int stockType) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            JSONArray arrays = result.getJSONArray(Array);
            ArrayList<Product> products = new ArrayList<>();
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject single = arrays.getJSONObject(i);

                Product product = new Product();
                product.setId(single.getString("id"));
                product.setName(single.getString("pro_name"));
                product.setSpec(single.getString("pro_spec"));
                product.setInprice(single.getString("pro_buys"));
                product.setPrice(single.getString("pro_price"));
                product.setPhotoUrl(single.getString("pro_photo"));
                product.setProfile(single.getString("pro_profile"));
                product.setKind(single.getString("c_name"));

                // Besides the fields shared with aGetNewArrivals, each row must also carry
                // shop_id, num, b_name and is_pro_change. A missing key throws and discards the
                // whole list.
                product.setExBelongShop(single.getString("shop_id"));
                product.setExNumbers(single.getString("num"));
                product.setBrand(single.getString("b_name"));
                product.setIsCanChange(single.getString("is_pro_change"));
                products.add(product);
            }

            svrMsg.SVRMsg = products;
        }
        return svrMsg;
    }

    public static SvrMsg aGetRecommendProducts(JSONObject Objs, int stockType) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            JSONArray arrays = result.getJSONArray(Array);
            ArrayList<Product> products = new ArrayList<>();
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject single = arrays.getJSONObject(i);

                Product product = new Product();
                product.setId(single.getString("id"));
                product.setName(single.getString("pro_name"));
                product.setSpec(single.getString("pro_spec"));
                product.setInprice(single.getString("pro_buys"));
                product.setPrice(single.getString("pro_price"));
                product.setPhotoUrl(single.getString("pro_photo"));
                product.setProfile(single.getString("pro_profile"));
                product.setKind(single.getString("c_name"));

                product.setExBelongShop(single.getString("shop_id"));
                product.setExNumbers(single.getString("num"));
                // The brand is not read from the row: every product gets the fixed label 必推品, so
                // any b_name in this reply has no effect.
                product.setBrand("必推品");
                product.setIsCanChange(single.getString("is_pro_change"));
                products.add(product);
            }

            svrMsg.SVRMsg = products;
        }
        return svrMsg;
    }

    public static SvrMsg aGetHotsaleProducts(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            JSONArray arrays = result.getJSONArray(Array);
            ArrayList<PromotionalProduct> hotsales = new ArrayList<>();
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject single = arrays.getJSONObject(i);

                PromotionalProduct pProduct = new PromotionalProduct();
                pProduct.setId(single.getString("id"));
                // Hot-sale rows use p_-prefixed keys and fill only id, name and price of each
                // PromotionalProduct.
                pProduct.setName(single.getString("p_name"));
                pProduct.setPrice(single.getString("p_price"));
                hotsales.add(pProduct);
            }

            svrMsg.SVRMsg = hotsales;
        }
        return svrMsg;
    }

    public static SvrMsg aSubmitOrder(JSONObject Objs) throws Exception {
        // No payload is mapped for this reply, only the status. The same holds for the other
        // one-line parsers that just return aResponseSimple.
        return aResponseSimple(Objs);
    }

    public static SvrMsg aGetPhotoSort(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            JSONArray arrays = result.getJSONArray(Array);
            ArrayList<PhotoSort> photoSorts = new ArrayList<>();
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject single = arrays.getJSONObject(i);

                PhotoSort photoSort = new PhotoSort();
                photoSort.setId(single.getString("id"));
                // The sort value of each row becomes the title of its PhotoSort, paired with the
                // row id.
                photoSort.setTitle(single.getString("sort"));
                photoSorts.add(photoSort);
            }

            svrMsg.SVRMsg = photoSorts;
        }
        return svrMsg;
    }

    public static SvrMsg aSubmitPhotos(JSONObject Objs) throws Exception {
        return aResponseSimple(Objs);
    }

    public static SvrMsg aSubmitTrackTimes(JSONObject Objs) throws Exception {
        return aResponseSimple(Objs);
    }

    public static SvrMsg aGetSJproducts(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            JSONArray arrays = result.getJSONArray(Array);
            ArrayList<GatherProduct> products = new ArrayList<>();
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject single = arrays.getJSONObject(i);

                GatherProduct product = new GatherProduct();
                product.setId(single.getString("id"));
                product.setName(single.getString("pro_name"));
                // The spec comes from spec, not pro_spec as in the product lists, so these rows
                // need their own key names.
                product.setSpec(single.getString("spec"));
                products.add(product);
            }

            svrMsg.SVRMsg = products;
        }
        return svrMsg;
    }

    public static SvrMsg aSubmitSJProduct(JSONObject Objs) throws Exception {
        return aResponseSimple(Objs);
    }

    public static SvrMsg aCreateShop(JSONObject Objs) throws Exception {
        return aResponseSimple(Objs);
    }

    public static SvrMsg aGetCarStock(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            JSONArray arrays = result.getJSONArray(Array);
            ArrayList<Product> products = new ArrayList<Product>();
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject single = arrays.getJSONObject(i);

                // Car stock rows have no id. Each product holds only name, price, spec and a
                // quantity; p_num goes into ExBuyNumbers, the same field that order line items
                // use.
                Product product = new Product();
                product.setName(single.getString("p_name"));
                product.setPrice(single.getString("p_price"));
                product.setSpec(single.getString("p_spec"));
                product.setExBuyNumbers(single.getString("p_num"));
                products.add(product);
            }
            svrMsg.SVRMsg = products;
        }
        return svrMsg;
    }

    public static SvrMsg aGetSignInCount(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            // count arrives as a string and is parsed to an int, so SVRMsg holds a boxed Integer.
            // An empty value or text such as 3.0 throws NumberFormatException.
            svrMsg.SVRMsg = Integer.parseInt(result.getString("count"));
        }
        return svrMsg;
    }

    public static SvrMsg aSetSignIn(JSONObject Objs) throws Exception {
        return aResponseSimple(Objs);
    }

    //库存热销商品
    public static SvrMsg aGetCarStock_hotsale(JSONObject Objs) throws Exception {
        // Uses the same p_ keys as aGetCarStock, but each row becomes a CarStockProduct, and p_num
        // goes into its num field instead of ExBuyNumbers.
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            JSONArray arrays = result.getJSONArray(Array);
            ArrayList<CarStockProduct> products = new ArrayList<CarStockProduct>();
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject single = arrays.getJSONObject(i);

                CarStockProduct pp = new CarStockProduct();
                pp.setName(single.getString("p_name"));
                pp.setPrice(single.getString("p_price"));
                pp.setNum(single.getString("p_num"));
                products.add(pp);
            }
            svrMsg.SVRMsg = products;
        }
        return svrMsg;
    }

    //bOSS数据
    public static SvrMsg aGetCount_BOSS(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            // Reads one flat payload with no row array. Most figures are kept as strings.
            JSONObject result = Objs.getJSONObject(Body);

            BossCountInfo countInfo = new BossCountInfo();
            countInfo.setIncomeToday(result.getString("income_today"));
            countInfo.setIncomeMonth(result.getString("income_month"));
            countInfo.setIncomeRate(result.getString("income_rate"));
            countInfo.setSaleToday(result.getString("sale_today"));
            countInfo.setSaleMoth(result.getString("sale_month"));
            countInfo.setSaleRate(result.getString("sale_rate"));
            countInfo.setCreditYesterday(result.getString("credit_yesterday"));
            countInfo.setCreditDValue(result.getString("credit_chazhi"));
            countInfo.setReturnYesterday(result.getString("return_yesterday"));
            countInfo.setReturnMonth(result.getString("return_month"));
            countInfo.setReturnRate(result.getString("return_rate"));
            // is_k, zhoubao_is_k and jingpin are parsed to ints for the three new-report counters.
            // If any of them is empty or non-numeric, the whole dashboard parse fails.
            countInfo.setNewReports(Integer.parseInt(result.getString("is_k")));
            countInfo.setReportCreateDT(result.getString("createdt_yuebao"));
            countInfo.setNewReports_zb(Integer.parseInt(result.getString("zhoubao_is_k")));
            countInfo.setReportCreateDT_zb(result.getString("createdt_zhoubao"));
            countInfo.setNewReports_jp(Integer.parseInt(result.getString("jingpin")));
            countInfo.setJp_start(result.getString("jp_start"));
            countInfo.setJp_end(result.getString("jp_end"));
            countInfo.setJp_time(result.getString("jp_time"));
            countInfo.setXlsb(result.getString("sales_count"));// 销量上报

            svrMsg.SVRMsg = countInfo;
        }
        return svrMsg;
    }

    //boss黑名单
    public static SvrMsg aGetBlackList(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            JSONArray arrays = result.getJSONArray(Array);
            ArrayList<BlackList> blackLists = new ArrayList<BlackList>();
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject single = arrays.getJSONObject(i);
                BlackList blackList = new BlackList();

                // Each row brings together order, shop and salesperson data. publishedtime_format
                // is taken already formatted, and days stays text, so no date arithmetic happens
                // here.
                blackList.setShopid(single.getString("shop_id"));
                blackList.setOrderid(single.getString("order_id"));
                blackList.setMoney(single.getString("money"));
                blackList.setPublishDT(single.getString("publishedtime_format"));
                blackList.setShopname(single.getString("s_name"));
                blackList.setProvince(single.getString("province"));
                blackList.setCity(single.getString("city"));
                blackList.setDistrict(single.getString("district"));
                blackList.setAddress(single.getString("s_address"));
                blackList.setSaleman(single.getString("u_truename"));
                blackList.setDays(single.getString("days"));

                blackLists.add(blackList);
            }
            svrMsg.SVRMsg = blackLists;
        }
        return svrMsg;
    }

    //boss门店列表
    public static SvrMsg aGetShops_Boss(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            JSONArray arrays = result.getJSONArray(Array);
            ArrayList<Shop> shops = new ArrayList<Shop>();
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject single = arrays.getJSONObject(i);

                Shop shop = new Shop();
                shop.setId(single.getString("id"));
                shop.setName(single.getString("s_name"));
                // Writes each shop name to the xUtils debug log while parsing. It reads s_name a
                // second time and does not change the result.
                LogUtils.d(single.getString("s_name"));

                shop.setBossname(single.getString("s_admin"));
                shop.setTel(single.getString("s_tel"));
                shop.setArea(single.getString("s_area"));
                shop.setAddress(single.getString("s_address"));
                shop.setPhotoUrl(single.getString("s_photo"));
                shop.setUserid(single.getString("user_id"));

                shop.setProvince(single.getString("province"));
                // Ywy takes the name from u_truename; the plain shop lists never set it.
                shop.setYwy(single.getString("u_truename"));
                shop.setCity(single.getString("city"));
                shop.setDistrict(single.getString("district"));
                shop.setX(Double.parseDouble(single.getString("jingdu")));
                shop.setY(Double.parseDouble(single.getString("weidu")));
                // Each flag is true only for exactly 1. getString throws if either key is missing,
                // so this reply must always include is_accept and is_recommend.
                shop.setAccpeted(single.getString("is_accept").equals("1"));
                shop.setRecommended(single.getString("is_recommend").equals("1"));

                // parseInt throws on non-numeric status. 0, 1 and 2 map to Unappropriated,
                // HaveOrders and NoOrders. Any other number matches no case and leaves the shop's
                // state as Shop created it.
                int state = Integer.parseInt(single.getString("s_status"));
                switch (state) {
                    case 0:
                        shop.setState(ShopState.Unappropriated);
                        break;
                    case 1:
                        shop.setState(ShopState.HaveOrders);
                        break;
                    case 2:
                        shop.setState(ShopState.NoOrders);
                        break;
                }

                shops.add(shop);
            }

            svrMsg.SVRMsg = shops;
        }
        return svrMsg;
    }

    //boss推荐门店
    public static SvrMsg aGetRecommendProducts_Boss(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            JSONArray arrays = result.getJSONArray(Array);
            ArrayList<Shop> shops = new ArrayList<Shop>();
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject single = arrays.getJSONObject(i);

                // Rows map to Shop beans exactly as in aGetShops, including the rule that only 1
                // means HaveOrders. No Ywy, acceptance or recommendation values are read.
                Shop shop = new Shop();
                shop.setId(single.getString("id"));
                shop.setName(single.getString("s_name"));
                shop.setBossname(single.getString("s_admin"));
                shop.setTel(single.getString("s_tel"));
                shop.setArea(single.getString("s_area"));
                shop.setAddress(single.getString("s_address"));
                shop.setPhotoUrl(single.getString("s_photo"));
                shop.setUserid(single.getString("user_id"));

                shop.setProvince(single.getString("province"));
                shop.setCity(single.getString("city"));
                shop.setDistrict(single.getString("district"));
                shop.setX(Double.parseDouble(single.getString("jingdu")));
                shop.setY(Double.parseDouble(single.getString("weidu")));
                shop.setState("1".equals(single.getString("s_status")) ? ShopState.HaveOrders : ShopState.NoOrders);

                shops.add(shop);
            }

            svrMsg.SVRMsg = shops;
        }
        return svrMsg;
    }

    //boss下滑门店
    public static SvrMsg aGetSliderDownShops_Boss(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            JSONArray arrays = result.getJSONArray(Array);
            ArrayList<Shop> shops = new ArrayList<Shop>();
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject single = arrays.getJSONObject(i);

                // Only the name and address parts are filled; no id, phone, photo or coordinates
                // are read for these shops.
                Shop shop = new Shop();
                shop.setName(single.getString("s_name"));
                shop.setAddress(single.getString("s_address"));
                shop.setProvince(single.getString("province"));
                shop.setCity(single.getString("city"));
                shop.setDistrict(single.getString("district"));
                // The boss-name slot here receives u_truename rather than s_admin, so it holds a
                // different person's name than in the other shop lists.
                shop.setBossname(single.getString("u_truename"));

                shops.add(shop);
            }

            svrMsg.SVRMsg = shops;
        }
        return svrMsg;
    }

    //boss录入/获取业务员
    public static SvrMsg aGetSalesman_Boss(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            JSONArray arrays = result.getJSONArray(Array);
            ArrayList<KeyValue> keyvalues = new ArrayList<KeyValue>();
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject single = arrays.getJSONObject(i);

                KeyValue keyValue = new KeyValue();
                // The user id becomes the key and u_truename the value. The result is a list of
                // id-to-name pairs in server order.
                keyValue.setKey(single.getString("id"));
                keyValue.setValue(single.getString("u_truename"));

                keyvalues.add(keyValue);
            }

            svrMsg.SVRMsg = keyvalues;
        }
        return svrMsg;
    }

    //boss录入/分配门店
    public static SvrMsg aAllotShop_Boss(JSONObject Objs) throws Exception {
        return aResponseSimple(Objs);
    }

    //boss订单日志
    public static SvrMsg aGetOrderHistroy_BOSS(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            // Order header fields and the line-item array sit in the same payload object. The
            // header comes from order_id, publishedtime, totel_money, enter and left.
            JSONObject result = Objs.getJSONObject(Body);

            Order order = new Order();
            order.setOrderid(result.getString("order_id"));
            order.setCreatedt(result.getString("publishedtime"));
            order.setTotalprice(result.getString("totel_money"));
            order.setTimeEnter(result.getString("enter"));
            order.setTimeLeft(result.getString("left"));

            JSONArray arrays = result.getJSONArray(Array);
            ArrayList<Product> products = new ArrayList<Product>();
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject single = arrays.getJSONObject(i);

                Product product = new Product();
                // Each line item stores num as the bought quantity and o_money as its price.
                // Nothing is summed here, so the order total is whatever totel_money says.
                product.setExBuyNumbers(single.getString("num"));
                product.setPrice(single.getString("o_money"));
                product.setName(single.getString("pro_name"));
                product.setSpec(single.getString("pro_spec"));

                products.add(product);
            }

            // Items are attached only after all of them have parsed, and a bad item throws before
            // the order reaches SVRMsg.
            order.setProducts(products);
            svrMsg.SVRMsg = order;
        }
        return svrMsg;
    }

    //boss订单促销品记录
    public static SvrMsg aGetOrderFreeHistroy_BOSS(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            JSONArray arrays = result.getJSONArray(Array);
            ArrayList<PromotionalProduct> products = new ArrayList<PromotionalProduct>();
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject single = arrays.getJSONObject(i);

                PromotionalProduct p = new PromotionalProduct();
                // Promotion rows use cuxiao_ keys and fill only the name and count of each
                // PromotionalProduct.
                p.setName(single.getString("cuxiao_name"));
                p.setNum(single.getString("cuxiao_num"));
                products.add(p);
            }

            svrMsg.SVRMsg = products;
        }
        return svrMsg;
    }

    //boss录入/获取门店图片
    public static SvrMsg aGetShopPhotos_BOSS(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);

            HistoryShopPhoto historyShopPhoto = new HistoryShopPhoto();
            // A single photo record: one publish time plus a list of category-to-URL pairs built
            // from two comma-separated strings.
            historyShopPhoto.setPublishedDT(result.getString("publishedtime"));
            ArrayList<KeyValue> keyValues = new ArrayList<>();
            String sort_name = result.getString("sort_name");
            String p_url = result.getString("p_url");
            // An empty p_url sets Result to 0, but parsing goes on and SVRMsg is still filled.
            // Callers that test Result see failure even though a photo object is present.
            if (TextUtils.isEmpty(p_url)) {
                svrMsg.Result = 0;
            }
            // sort_name and p_url are parallel comma-separated lists matched by position. For
            // sort_name a,b and p_url x.jpg,y.jpg the pairs are (a, URL_PHOTO plus x.jpg) and (b,
            // URL_PHOTO plus y.jpg).
            String[] array = sort_name
                    .split(",");
            String[] arrayURL = result.getString("p_url")
                    .split(",");
            // The loop follows the URL count. If sort_name has fewer entries, array[i] throws
            // ArrayIndexOutOfBoundsException; extra names are ignored. split drops trailing empty
            // strings, so x.jpg, counts as one URL, while an empty p_url still yields one empty
            // entry and one pair.
            for (int i = 0; i < arrayURL.length; i++) {
                KeyValue photo = new KeyValue();
                photo.setKey(array[i]);
                // Each value is Vars.URL_PHOTO followed directly by the path text, with no
                // separator added. The stored paths must therefore already fit that prefix.
                photo.setValue(Vars.URL_PHOTO + arrayURL[i]);
                keyValues.add(photo);
            }

            historyShopPhoto.setPhotoInfos(keyValues);
            svrMsg.SVRMsg = historyShopPhoto;
        }
        return svrMsg;
    }

    //boss录入/获取报表记录
    public static SvrMsg aGetReportlist_BOSS(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            JSONArray arrays = result.getJSONArray(Array);
            ArrayList<KeyValue> keyvalues = new ArrayList<KeyValue>();
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject single = arrays.getJSONObject(i);

                KeyValue keyValue = new KeyValue();
                // The key holds is_k as text and the value holds the publish time. Unlike
                // aGetCount_BOSS, the flag is not parsed to an int here.
                keyValue.setKey(single.getString("is_k"));
                keyValue.setValue(single.getString("publishedtime"));

                keyvalues.add(keyValue);
            }

            svrMsg.SVRMsg = keyvalues;
        }
        return svrMsg;
    }

    //boss录入/获取精品历史
    public static SvrMsg aGetJPReportlist_BOSS(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            JSONArray arrays = result.getJSONArray(Array);
            ArrayList<JPhistory> jplist = new ArrayList<>();
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject single = arrays.getJSONObject(i);

                JPhistory jp = new JPhistory();
                // Each row keeps start_time and start, and end_time and end, as separate strings
                // exactly as sent; nothing is combined or reformatted.
                jp.setPublishedTime(single.getString("publishedtime"));
                jp.setStartTime(single.getString("start_time"));
                jp.setStart(single.getString("start"));
                jp.setEndTime(single.getString("end_time"));
                jp.setEnd(single.getString("end"));
                jplist.add(jp);
            }

            svrMsg.SVRMsg = jplist;
        }
        return svrMsg;
    }

    //boss录入/获取轨迹信息
    public static SvrMsg aGetTrackPoints_BOSS(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            JSONArray arrays = result.getJSONArray(Array);
            ArrayList<TrackPoint> trackPoints = new ArrayList<TrackPoint>();
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject single = arrays.getJSONObject(i);

                TrackPoint trackPt = new TrackPoint();
                // Track points reuse shop fields: the row id is stored as the shop id, along with
                // name, address, boss, phone, and start and end times as text.
                trackPt.setShopid(single.getString("id"));
                trackPt.setShopname(single.getString("s_name"));
                trackPt.setAddress(single.getString("s_address"));
                trackPt.setBoss(single.getString("s_admin"));
                trackPt.setTel(single.getString("s_tel"));
                trackPt.setStartTime(single.getString("start_time"));
                trackPt.setEndTime(single.getString("end_time"));
                // As with shops, jingdu feeds X and weidu Y, and one non-numeric coordinate aborts
                // the whole list.
                trackPt.setX(Double.parseDouble(single.getString("jingdu")));
                trackPt.setY(Double.parseDouble(single.getString("weidu")));

                trackPoints.add(trackPt);
            }

            svrMsg.SVRMsg = trackPoints;
        }
        return svrMsg;
    }

    //boss录入/获取呼叫中心电话
    public static SvrMsg aGetCallCenter_Boss(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            // The phone value is returned directly as a String in SVRMsg, with no bean around it.
            String callCenterNumber = result.getString("phone");
            svrMsg.SVRMsg = callCenterNumber;
        }
        return svrMsg;
    }

    //boss录入/获取欠款列表
    public static SvrMsg aGetOutstandings_Boss(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            JSONArray arrays = result.getJSONArray(Array);
            ArrayList<Outstand> outstands = new ArrayList<>();
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject single = arrays.getJSONObject(i);

                // Each outstanding entry keeps id, time, shop name, salesperson and amount as
                // strings; money is not parsed, so the format is up to the server.
                Outstand outstand = new Outstand();
                outstand.setId(single.getString("id"));
                outstand.setOutstandingDT(single.getString("publishedtime"));
                outstand.setShopname(single.getString("s_name"));
                outstand.setSaleman(single.getString("u_truename"));
                outstand.setMoney(single.getString("money"));
                outstands.add(outstand);
            }

            svrMsg.SVRMsg = outstands;
        }
        return svrMsg;
    }

    //boss录入/推送信息
    public static SvrMsg aPushMessage_Boss(JSONObject Objs) throws Exception {
        return aResponseSimple(Objs);
    }

    //boss录入/ 获取广告
    public static SvrMsg aGetAdvertisement_Boss(JSONObject Objs) throws Exception {
        // A single advertisement is read from the payload, and a status of 0 leaves SVRMsg unset.
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            Advertisement advertisement = new Advertisement();
            advertisement.setId(result.getString("id"));
            advertisement.setTitle(result.getString("title"));
            // img is stored as the ad image URL and website as the more-info URL. Both stay as
            // sent, without the Vars.URL_PHOTO prefix that shop photos get.
            advertisement.setAdUrl(result.getString("img"));
            advertisement.setCreateDT(result.getString("publishedtime"));
            advertisement.setMoreUrl(result.getString("website"));
            svrMsg.SVRMsg = advertisement;
        }
        return svrMsg;
    }

    //boss录入/获取毛利信息
    public static SvrMsg aGetMaoli_Boss(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            JSONArray arrays = result.getJSONArray(Array);
            ArrayList<MaoLi> maolis = new ArrayList<>();
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject single = arrays.getJSONObject(i);

                MaoLi maoli = new MaoLi();
                maoli.setId(single.getString("id"));
                maoli.setDatetime(single.getString("publishedtime"));
                maoli.setNumber(single.getString("num"));
                // o_money and o_buys are kept as separate price strings through setOriPrice and
                // setInPrice. No difference between them is computed here.
                maoli.setOriPrice(single.getString("o_money"));
                maoli.setInPrice(single.getString("o_buys"));
                maoli.setProductName(single.getString("pro_name"));
                maoli.setSpec(single.getString("pro_spec"));
                maoli.setShopname(single.getString("s_name"));
                maoli.setSaleman(single.getString("u_truename"));
                maolis.add(maoli);
            }

            svrMsg.SVRMsg = maolis;
        }
        return svrMsg;
    }

    //boss录入/获取退货门店列表
    public static SvrMsg aGetReturnShops_Boss(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            JSONArray arrays = result.getJSONArray(Array);
            ArrayList<ReturnShop> returnShops = new ArrayList<ReturnShop>();
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject single = arrays.getJSONObject(i);

                ReturnShop returnShop = new ReturnShop();
                returnShop.setId(single.getString("id"));
                returnShop.setCreateDT(single.getString("publishedtime"));
                // total_money is copied as text, and shop_id is kept next to the shop name for
                // each return record.
                returnShop.setTotal(single.getString("total_money"));
                returnShop.setShopid(single.getString("shop_id"));
                returnShop.setShopname(single.getString("s_name"));
                returnShop.setSaleman(single.getString("u_truename"));
                returnShops.add(returnShop);
            }

            svrMsg.SVRMsg = returnShops;
        }
        return svrMsg;
    }

    //boss录入/获取退货详细列表
    public static SvrMsg aGetReturnDetails_Boss(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            JSONArray arrays = result.getJSONArray(Array);
            ArrayList<Product> products = new ArrayList<Product>();
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject single = arrays.getJSONObject(i);

                Product product = new Product();
                product.setName(single.getString("pro_name"));
                product.setSpec(single.getString("pro_spec"));
                // The returned quantity pro_num goes into ExNumbers, the field the product lists
                // use for num, not into ExBuyNumbers.
                product.setExNumbers(single.getString("pro_num"));
                products.add(product);
            }

            svrMsg.SVRMsg = products;
        }
        return svrMsg;
    }

    //boss录入/接受推荐门店
    public static SvrMsg aAccpeteRecommandShops_Boss(JSONObject Objs) throws Exception {
        // Only the status of the accept call is returned; no shop data is read.
        return aResponseSimple(Objs);
    }

    //boss录入/获取所有消息
    public static SvrMsg aGetAllMessages_BOSS(JSONObject Objs) throws Exception {
        SvrMsg svrMsg = aResponseSimple(Objs);
        if (svrMsg.Result != 0) {
            JSONObject result = Objs.getJSONObject(Body);
            JSONArray arrays = result.optJSONArray(Array);

            ArrayList<ShortMessage> messages = new ArrayList<ShortMessage>();
            if (arrays != null) {
                for (int i = 0; i < arrays.length(); i++) {
                    JSONObject single = arrays.getJSONObject(i);

                    ShortMessage message = new ShortMessage();
                    // The id is filled from publishedtime and the datetime from date, so for these
                    // messages the id is a time string. The read flag and user id are never set.
                    message.setId(single.getString("publishedtime"));
                    message.setTitle(single.getString("m_title"));
                    message.setContent(single.getString("m_con"));
                    message.setDatetime(single.getString("date"));
                    message.setSender(single.getString("u_truename"));
                    messages.add(message);
                }
            }

            svrMsg.SVRMsg = messages;
        }
        return svrMsg;
    }

    //设置一键加秒
    public static SvrMsg aSetOneKeySec(JSONObject Objs) throws Exception {
        // Only the status is read from this reply.
        return aResponseSimple(Objs);
    }

    //一键发送
    public static SvrMsg aSetOneKeyMessage_Boss(JSONObject Objs) throws Exception {
        // Only the status is read here too; callers learn nothing about which messages went out.
        return aResponseSimple(Objs);
    }
}
