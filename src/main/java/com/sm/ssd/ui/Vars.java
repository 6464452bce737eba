/*
 * Holds process-wide static state shared between screens, plus a set of static Android helpers.
 * The static fields carry the current shop, messages, product lists, task state and server base
 * URLs from one activity to another; XLSBActivity, for instance, reads mThisShop and updates
 * mTasksate. The helpers cover several areas: string persistence in one private SharedPreferences
 * file, Intent, Bundle and Message building from parallel key/value arrays, broadcasts, resource
 * and layout loading, camera capture and a popup menu. Several helpers cast their Context to
 * Activity, so callers must pass an Activity to those.
 */
package com.sm.ssd.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sm.bean.BlackList;
import com.sm.bean.GatherProduct;
import com.sm.bean.KeyValue;
import com.sm.bean.Product;
import com.sm.bean.Shop;
import com.sm.bean.ShortMessage;
import com.sm.bean.Taskstate;
import com.sm.bean.TimeParts;
import com.sm.interfaces.IPopupMenuInterface;
import com.sm.ssd.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.NameValuePair;

public class Vars {

	/**
	 * These static fields are shared by every activity in the process and live only as long as the
	 * process. Nothing here persists them, so a value must be set on one screen before another
	 * screen reads it.
	 */
	public static String mBoosPsw = "";
	public static ArrayList<ShortMessage> mShortMessages = null;
	public static ArrayList<Product> mNewArrivals = null;

	public static int mNewArrivalIdx;

	public static ArrayList<NameValuePair> mSearchAllItems;
	public static ArrayList<KeyValue> mAreaList;

	public static Shop mThisShop = null;
	public static ShortMessage mShortMsg = null;
	public static ArrayList<Shop> mRecommendShops = null;
	public static ArrayList<Shop> mSliderShops = null;

	public static ArrayList<BlackList> mBlackList = null;

	public static ArrayList<Product> mConfirmProducts = null;

	public static ArrayList<Product> mFreeProduct = null;

	public static Taskstate mTasksate = null;

	public static GatherProduct mGatherProduct = null;

	/**
	 * Created eagerly, unlike the null-initialised fields around it, so callers can put entries
	 * without a null check.
	 */
	public static HashMap<String, String> mDdglToConfirmValue = new HashMap<String, String>();


	public static String mThisOrderId;
	public static String mThisOrderTotalPrice;
	public static TimeParts mTrackTimes;
	
	/**
	 * 获取SharedPreferences 持久化的值
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getLiteValue(Context context, String key) {

		// All three accessors use this same private preference file, so a key written by
		// setLiteValue is read back by either getLiteValue overload.
		String dbName = "zstb.db";

		SharedPreferences sharedata = context.getSharedPreferences(dbName, Context.MODE_PRIVATE);
		// Returns null when the key was never stored.
		return sharedata.getString(key, null);
	}
	
	/**
	 * 获取SharedPreferences 持久化的值,可设置默认值
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getLiteValue(Context context, String key, String defaultValue) {
		
		String dbName = "zstb.db";
		
		SharedPreferences sharedata = context.getSharedPreferences(dbName, Context.MODE_PRIVATE);
		return sharedata.getString(key, defaultValue);
	}

	/**
	 * 持久化字符串
	 * 
	 * @param context
	 * @param key
	 *            　标志符
	 * @param str
	 *            需要保存的字符串
	 */
	public static void setLiteValue(Context context, String key, String str) {

		String dbName = "zstb.db";

		SharedPreferences.Editor sharedata = context.getSharedPreferences(dbName, Context.MODE_PRIVATE).edit();
		sharedata.putString(key, str);
		// commit writes synchronously on the calling thread, and its boolean success result is
		// ignored.
		sharedata.commit();

	}

	/**
	 * 
	 * @param address
	 * @return 0 : 省市区 或 省市县 市区 , 1 : 市区 ,-1 : not
	 */
	public static int getAddressType(String address) {

		// Result 0 needs a 省, a 市 and one of 区/县/乡 anywhere in the string, so "广东省广州市天河区" gives 0.
		// Only when that fails is the four-municipality test applied: "北京市朝阳区" gives 1, and "北京市"
		// alone gives -1.
		boolean hasProvinceCityDistrict = address.contains("省") && address.contains("市") && (address.contains("区") || address.contains("县") || address.contains("乡"));
		boolean isMunicipality = address.contains("北京市") || address.contains("天津市") || address.contains("上海市") || address.contains("重庆市");
		boolean isMunicipalityDistrict = isMunicipality && address.contains("区");

		return hasProvinceCityDistrict ? 0 : isMunicipalityDistrict ? 1 : -1;

	}

	/**
	 * matchType 为0 时，匹配 省市区县； matchType 为1 时，匹配市区；
	 * 
	 * @param address
	 * @return
	 */
	public static String[] getAddressParts(String address, int matchType) {

		String[] strs = null;
		// Type 0 expects a string that getAddressType classified as 0. A comma goes after the
		// first 省 and the first 市, then after the first 区, 县 and 乡 when each is present. Each
		// indexOf runs on the already modified builder, so earlier commas are accounted for. For
		// example, "广东省广州市天河区某路" becomes "广东省,广州市,天河区,某路" and splits into four parts.
		if (matchType == 0) {
			StringBuilder addressBuilder = new StringBuilder(address);
			addressBuilder.insert(addressBuilder.indexOf("省") + 1, ",");
			addressBuilder.insert(addressBuilder.indexOf("市") + 1, ",");

			int q = addressBuilder.indexOf("区");
			// The q > 0 check skips the insert when the character is absent (indexOf gives -1), so
			// missing parts add no comma.
			if (q > 0) {
				addressBuilder.insert(q + 1, ",");
			}
			int x = addressBuilder.indexOf("县");
			if (x > 0) {
				addressBuilder.insert(x + 1, ",");
			}
			int xx = addressBuilder.indexOf("乡");
			if (xx > 0) {
				addressBuilder.insert(xx + 1, ",");
			}
			strs = addressBuilder.toString().split(",");

		} else if (matchType == 1) {
			StringBuilder addressBuilder = new StringBuilder(address);
			addressBuilder.insert(addressBuilder.indexOf("市") + 1, ",");
			addressBuilder.insert(addressBuilder.indexOf("区") + 1, ",");
			// The leading comma makes split produce an empty first element, so city and district
			// land at indexes 1 and 2 as they do in type 0. For example, "北京市朝阳区某路" yields ["",
			// "北京市", "朝阳区", "某路"].
			addressBuilder.insert(0, ",");
			strs = addressBuilder.toString().split(",");
		}

		// Null for any matchType other than 0 or 1.
		return strs;
	}

	public static void startActivity(Context context, Class<?> toActivity) {

		Intent intent = new Intent(context, toActivity);
		context.startActivity(intent);
	}

	/**
	 * intent 跳转额外参数封装
	 * 
	 * @param context
	 * @param toActivity
	 * @param keys
	 * @param values
	 */
	public static void startActivity(Context context, Class<?> toActivity, String[] keys, Object[] values) {

		Intent intent = new Intent(context, toActivity);

		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				// values must have at least keys.length entries. A value of any type other than
				// these four is skipped without error, and ArrayList elements are expected to be
				// Parcelable.
				if(values[i] instanceof String){
					intent.putExtra(keys[i], (String) values[i]);
				} else if (values[i] instanceof Integer) {
					intent.putExtra(keys[i], ((Integer) values[i]).intValue());
				} else if (values[i] instanceof Boolean) {
					intent.putExtra(keys[i], ((Boolean) values[i]).booleanValue());
				} else if (values[i] instanceof ArrayList) {
					intent.putParcelableArrayListExtra(keys[i], (ArrayList) values[i]);
				}

			}
		}
		context.startActivity(intent);
	}

	/**
	 * intent 跳转额外参数封装
	 * 
	 * @param context
	 * @param toActivity
	 * @param keys
	 * @param values
	 */
	public static void startActivity(Context context, Class<?> toActivity, String[] keys, String[] values, int in, int out) {

		Intent intent = new Intent(context, toActivity);

		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				intent.putExtra(keys[i], values[i]);
			}
		}
		// The transition override after this call applies to the launch just made, and it requires
		// context to be an Activity.
		context.startActivity(intent);
		//切换动画
		((Activity) context).overridePendingTransition(in, out);
	}

	
	/**
	 * intent Result跳转额外参数封装
	 * 
	 * @param context
	 * @param toActivity
	 * @param keys
	 * @param values
	 */
	public static void startActivityForResult(Context context, Class<?> toActivity, String[] keys, String[] values, int requestCode) {
		
		// requestCode comes back in the calling Activity's onActivityResult; context must be an
		// Activity for the cast below.
		Intent intent = new Intent(context, toActivity);
		
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				intent.putExtra(keys[i], values[i]);
			}
		}
		
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	/**
	 * 新建Message
	 * 
	 * @param what
	 * @return
	 */
	public static Message nMessage(int what) {

		// Creates a Message with new instead of taking one from the pool, so each call allocates a
		// new object.
		Message msg = new Message();
		msg.what = what;

		return msg;
	}

	/**
	 * 新建带字符串数据的Message
	 * 
	 * @param what
	 * @param key
	 * @param values
	 * @return
	 */
	public static Message nMessage(int what, String key, String values) {

		Message msg = new Message();
		msg.what = what;
		// Wraps the single pair in one-element arrays and reuses the String[] overload of nBundle.
		msg.setData(nBundle(new String[] { key }, new String[] { values }));

		return msg;
	}


	/**
	 * 新建带数据的Message（String、Integer、Boolean）
	 * 
	 * @param what
	 * @param key
	 * @param values
	 * @return
	 */
	public static Message nMessage(int what, String key, Object values) {

		Message msg = new Message();
		msg.what = what;
		// Resolves to the Object[] overload of nBundle, so only String, Integer and Boolean values
		// are stored; other types leave the bundle empty.
		msg.setData(nBundle(new String[] { key }, new Object[] { values }));

		return msg;
	}

	/**
	 * 新建带字符串数据的Message
	 * 
	 * @param what
	 * @param keys
	 * @param values
	 * @return
	 */
	public static Message nMessage(int what, String[] keys, String[] values) {

		Message msg = new Message();
		msg.what = what;
		msg.setData(nBundle(keys, values));

		return msg;
	}

	/**
	 * 
	 * @param what
	 * @param bundle
	 * @return
	 */
	public static Message nMessage(int what, Bundle bundle) {

		Message msg = new Message();
		msg.what = what;
		msg.setData(bundle);

		return msg;

	}

	/**
	 * 新建Bundle
	 * 
	 * @param keys
	 * @param values
	 * @return
	 */
	public static Bundle nBundle(String[] keys, String[] values) {

		// Returns null when keys is null; otherwise values must hold at least keys.length entries.
		Bundle bundle = null;
		if (keys != null) {
			bundle = new Bundle();
			for (int i = 0; i < keys.length; i++) {
				bundle.putString(keys[i], values[i]);
			}
		}
		return bundle;
	}

	/**
	 * 新建Bundle<br>
	 * 可保存String、Integer、Boolean数据
	 * 
	 * @param keys
	 * @param values
	 * @return
	 */
	public static Bundle nBundle(String[] keys, Object[] values) {

		Bundle bundle = null;

		if (keys != null) {
			bundle = new Bundle();
			for (int i = 0; i < keys.length; i++) {
				// Types other than String, Integer and Boolean are dropped silently.
				if (values[i] instanceof String) {
					bundle.putString(keys[i], (String) values[i]);
				} else if (values[i] instanceof Integer) {
					bundle.putInt(keys[i], ((Integer) values[i]).intValue());
				} else if (values[i] instanceof Boolean) {
					bundle.putBoolean(keys[i], ((Boolean) values[i]).booleanValue());
				}
			}
		}
		return bundle;
	}

	/**
	 * Intent
	 * 
	 * @param action
	 * @param keys
	 * @param values
	 * @return
	 */
	public static Intent nIntent(String action, String[] keys, String[] values) {
		Intent intent = null;

		// Returns null only when both action and keys are null. With keys null and an action set,
		// the intent carries just the action.
		if (action != null || keys != null) {
			intent = nIntent(keys, values);

			if (action != null) {
				intent.setAction(action);
			}
		}

		return intent;
	}

	/**
	 * nIntent
	 * 
	 * @param keys
	 * @param values
	 * @return
	 */
	public static Intent nIntent(String[] keys, String[] values) {

		Intent intent = new Intent();

		if (keys != null) {
			// A non-null keys array guarantees nBundle returns a bundle, so putExtras never
			// receives null here.
			intent.putExtras(nBundle(keys, values));
		}
		return intent;
	}

	/**
	 * nIntent
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public static Intent nIntent(String key, String value) {
		
		Intent intent = new Intent();
		
		if (key != null) {
			intent.putExtras(nBundle(new String[] { key }, new String[] { value }));
		}
		return intent;
	}
	
	/**
	 * 注册广播
	 * 
	 * @param context
	 * @param action
	 * @param receiver
	 */
	public static void registerReceiver(Context context, String action, BroadcastReceiver receiver) {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(action);
		// The receiver stays registered until the caller unregisters it with the same Context.
		context.registerReceiver(receiver, intentFilter);
	}

	/**
	 * 
	 * @param context
	 * @param action
	 */
	public static void sendBroadcast(Context context, String action, String key, String value) {

		// The single pair is wrapped in arrays, so nIntent always gets non-null keys and returns a
		// non-null intent.
		context.sendBroadcast(nIntent(action, new String[] { key }, new String[] { value }));
	}

	/**
	 * 
	 * @param context
	 * @param action
	 */
	public static void sendBroadcast(Context context, String action, String[] keys, String[] values) {
		context.sendBroadcast(nIntent(action, keys, values));
	}

	/**
	 * 
	 * @param currenttime
	 * @param formatType
	 * @return
	 */
	public static String getCurrentDateTime(long currenttime, String formatType) {

		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		// currenttime is in epoch milliseconds.
		SimpleDateFormat formatter = new SimpleDateFormat(formatType, Locale.CHINA);
		Date curDate = new Date(currenttime);
		return formatter.format(curDate);
	}

	/**
	 * 获取版本信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersion(Context context) {

		// Stays "0" if the package lookup throws.
		String localVersion = "0";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			localVersion = packInfo.versionName;
		} catch (Exception e) {
		}

		return localVersion;
	}

	/**
	 * 获取资源里的字符串
	 * 
	 * @param StringID
	 * @return
	 */
	public static String getAppStringById(Context context, int StringID) {

		return context.getResources().getString(StringID);
	}

	/**
	 * 获取Drawable资源文件
	 * 
	 * @param context
	 * @param R_drawable_id
	 * @return
	 */
	public static Drawable getAppDrawableById(Context context, int R_drawable_id) {
		return context.getResources().getDrawable(R_drawable_id);
	}

	/**
	 * 获取布局文件
	 * 
	 * @param context
	 * @param resId
	 * @return
	 */
	public static View getAPPLayout(Context context, int resId) {

		LayoutInflater inflator = LayoutInflater.from(context);
		return inflator.inflate(resId, null);
	}

	/**
	 * 获取sdcard里的图片
	 * 
	 * @param url
	 *            文件的路径
	 * @return
	 */
	public static Drawable getSDCardImage(String url) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A sample size of 2 decodes at half width and half height, a quarter of the pixels, to
		// limit memory use.
		opts.inSampleSize = 2;

		Bitmap bm = BitmapFactory.decodeFile(url, opts);
		return new BitmapDrawable(bm);
	}
	
	
	
	
	/**
	 * Any parse failure, including null or non-numeric input, yields 0.0 instead of an exception.
	 */
	public static Double getDoubleFromStr(String str) {
		Double result;
		try {
			result = Double.parseDouble(str);
		} catch (Exception e) {
			result = 0.0;
		}
		return result;
	}

	/**
	 * 获取新信息数目
	 * 
	 * @param mMessages
	 * @return
	 */
	public static int getNewMessageCount(ArrayList<ShortMessage> mMessages) {
		// A null list counts as zero unread messages.
		int mCount = 0;
		if (mMessages != null) {
			for (int i = 0; i < mMessages.size(); i++) {
				if (!mMessages.get(i).isReaded()) {
					mCount++;
				}
			}
		}

		return mCount;
	}


	public static String URL_GENERAL = "http://app.ordering.example/";

	
	public static String URL_BASE = null;
	public static String URL_PHOTO = null;
	
	/**
	 * URL_BASE must be non-null and contain "jiekou"; the result is everything before its first
	 * occurrence.
	 */
	public static String getBaseUrl(String url){
		return URL_BASE.substring(0, URL_BASE.indexOf("jiekou"));
	}


	/**
	 * Counts display width: each character in U+4E00–U+9FA5 counts 2 and every other char counts
	 * 1, so "ab中" gives 4. The loop tests one UTF-16 unit at a time.
	 */
	public static int String_length(String value) {

		int valueLength = 0;
		String chinese = "[\u4e00-\u9fa5]";
		// 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1
		for (int i = 0; i < value.length(); i++) {
			// 获取一个字符
			String temp = value.substring(i, i + 1);
			// 判断是否为中文字符
			if (temp.matches(chinese)) {
				// 中文字符长度
				valueLength += 2;
			} else {
				// 其他字符长度
				valueLength += 1;
			}

		}

		return valueLength;
	}



	public static String fitStr(String string, int len_limit) {

		String newString = null;

		String staticStr = " ";

		// Pads on the right up to len_limit width units. If the string is already that wide or
		// wider, blankSize is zero or negative and the string is returned unchanged. For example,
		// "ab中" (width 4) with a limit of 6 gains two spaces.
		int blankSize = len_limit - Vars.String_length(string);

		newString = string;

		for (int i = 0; i < blankSize; i++) {
			newString += staticStr;
		}

		return newString;

	}

	/**
	 * Always prefixes exactly len_limit spaces, whatever the string's width; a limit of zero or
	 * less adds none.
	 */
	public static String fitStr2(String string, int len_limit) {

		String newString = null;

		String staticStr = "";

		for (int i = 0; i < len_limit; i++) {
			staticStr += " ";
		}

		newString = staticStr + string;

		return newString;

	}

	/**
	 * Returns the target path before any photo exists; the caller reads it once the REQUEST_CAMERA
	 * result arrives. Returns null when external storage is not mounted or no camera app is found.
	 */
	public static String startCamera(Context context, int REQUEST_CAMERA) {

		String imageFilePath = null;
		// Proceeds only when external storage is mounted for read and write; otherwise null is
		// returned and no camera app is launched.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			try {
				// The millisecond timestamp gives each capture its own file under the ssd
				// directory of external storage.
				String localTempImgFileName = System.currentTimeMillis() + ".jpg";
				File dir = new File(Environment.getExternalStorageDirectory() + "/ssd/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(dir, localTempImgFileName);
				imageFilePath = f.getAbsolutePath();
				Uri u = Uri.fromFile(f);
				intent.putExtra("orientation", 1);
				// EXTRA_OUTPUT makes the camera app write the full image to this file instead of
				// returning a thumbnail in the result.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				((Activity) context).startActivityForResult(intent, REQUEST_CAMERA);
			} catch (ActivityNotFoundException e) {
				imageFilePath = null;
			} catch (Exception e) {
			}

		} 

		return imageFilePath;

	}
	
	
	
	/**
	 * 显示PopupMenu
	 * @param context （Activity）
	 * @param parent 基于某View显示
	 * @param x 坐标x
	 * @param y 坐标y
	 * @param adapter Adapter
	 * @param pm 点击菜单项接口回调
	 */
	public static void showPopupWindow(final Context context, View parent, int x, int y, ListAdapter adapter, final IPopupMenuInterface pm) {
		
		LinearLayout mPPLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pop_menu, null);
		ListView mMenuListView = (ListView) mPPLayout.findViewById(R.id.lv_menu);
		mMenuListView.setAdapter(adapter);
		final PopupWindow popupWindow = new PopupWindow(context);
		// An empty background drawable lets the focusable, outside-touchable popup close on a
		// touch outside it or on Back.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Width is half the display width; height follows the list content.
		popupWindow.setWidth(((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 2);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(mPPLayout);
		popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, x, y);
		mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is dismissed before the callback runs, and the callback receives the
				// tapped adapter position.
				popupWindow.dismiss();
				pm.onMenuClick(position);
				
			}
		});
		
	}
	
	
	public static void openUrl(Context context, String url){
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The text/html type and browsable category direct the view intent to a browser;
		// startActivity throws ActivityNotFoundException if nothing can handle it.
		intent.setDataAndType(uri , "text/html");
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		context.startActivity(intent);
	}
	
	public static String proJsonData;

}
