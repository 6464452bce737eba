/*
 * Drives a shelf-photo screen: it loads a list of photo categories into a shared static list, lets
 * the user take one camera picture per grid item, then queues the chosen pictures for upload and
 * reports the visit's start and end times. Work is sequenced through one main-thread Handler:
 * background threads post message codes, and each OK code triggers the next step, so submit leads
 * to the track-time request, whose success clears the paths and leaves the screen. The static list
 * and capture path outlive the instance, so saved state, onResume and onDestroy coordinate when
 * the list is reloaded or cleared.
 */
package com.sm.ssd.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.sm.adapter.PhotoSortAdapter;
import com.sm.api.APIAnalysis;
import com.sm.api.APIs;
import com.sm.bean.PhotoSort;
import com.sm.bean.TimeParts;
import com.sm.http.ApiMgr;
import com.sm.http.ApiUpdateService;
import com.sm.http.ICallBack;
import com.sm.interfaces.IBasicInterface;
import com.sm.open.InnerGridView;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;
import com.sm.util.ImageUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 拍陈列
 *
 */
public class PMPZActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The first constant is the request code matched in onActivityResult; the rest are Handler
	 * what-codes, and each must be distinct for the switch to route it.
	 */
	final int RCODE_ACTION_IMAGE_CAPTURE = 0x701;
	final int MSG_Open_Progress = 0x1181;
	final int MSG_Close_Progress = 0x119;
	final int MSG_DisplayMessage = 0x130;
	final int MSG_GET_PHOTO_PARTS = 0x131;
	final int MSG_GET_PHOTO_PARTS_OK = 0x132;
	final int MSG_SUBMIT_PHOTO_PARTS = 0x133;
	final int MSG_SUBMIT_PHOTO_PARTS_OK = 0x134;
	final int MSG_SUBMIT_TRACK_TIMES = 0x135;
	final int MSG_SUBMIT_TRACK_TIMES_OK = 0x136;
	final int MSG_GET_IMAGE_CAPTURE_OK = 0x137;

	private APIs mApi = null;
	Dialog dlgWaitting = null;

	PhotoSortAdapter photoAdapter = null;
	InnerGridView gvPhotoSort = null;

	/**
	 * Grid position of the item whose photo is being taken; -1 means none has been tapped, and the
	 * value is kept across recreation through the saved bundle.
	 */
	int mIndex = -1;
	/**
	 * When true, onResume schedules a fetch of the list; it becomes false after a load succeeds or
	 * when state is restored, and true again in resetViewValue.
	 */
	boolean needReload = true;
	String mUserId, mPasswrod;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_byrw_pmpz);
		mApi = new APIs();
		((TextView) findViewById(R.id.iv_common_title)).setText("拍陈列");
		gvPhotoSort = (InnerGridView) findViewById(R.id.gv_parts);
		// The adapter wraps the static list object itself, so any change made to
		// SSDApplication.mPhotoSorts appears once notifyDataSetChanged is called.
		photoAdapter = new PhotoSortAdapter(this, SSDApplication.mPhotoSorts);
		gvPhotoSort.setAdapter(photoAdapter);
		gvPhotoSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is stored before the camera starts so the result can be attached to
				// this item in onActivityResult or after recreation.
				mIndex = position;
				SSDApplication.captureFilePath = Vars.startCamera(PMPZActivity.this,
						RCODE_ACTION_IMAGE_CAPTURE);
				// With no capture path the camera result has nowhere to go, so the user is told to
				// insert a storage card.
				if (SSDApplication.captureFilePath == null) {
					handler.sendMessage(Vars.nMessage(MSG_DisplayMessage,
							"msg", "请先正确装入存储卡"));
				}
			}
		});
		// On recreation (for example after the camera app returns), the tapped index comes back
		// from the bundle. needReload is cleared so onResume does not refetch, because
		// GetPhotoParts clears the shared list and would drop the path attached here. With no
		// item tapped yet (-1) there is no path to attach, and the list loads as on a first start.
		if (savedInstanceState != null && savedInstanceState.getInt("mIndex") >= 0) {
			mIndex = savedInstanceState.getInt("mIndex");
			needReload = false;
			ImageUtil
					.getSmallBitmap(SSDApplication.captureFilePath);
			SSDApplication.mPhotoSorts.get(mIndex).setFilePath(
					SSDApplication.captureFilePath);
			photoAdapter.notifyDataSetChanged();
		}
		gvPhotoSort.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Picasso requests tagged with this activity keep loading while idle or under a
				// finger drag and are paused during a fling.
				Picasso picasso = Picasso.with(instance);
				if (scrollState == SCROLL_STATE_IDLE
						|| scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					picasso.resumeTag(instance);
				} else {
					picasso.pauseTag(instance);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the index lets a recreated instance know which item the pending capture belongs
		// to.
		outState.putInt("mIndex", mIndex);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture leaves the tapped item's path unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == RCODE_ACTION_IMAGE_CAPTURE) {
				// The path is attached off the main thread; only the adapter refresh in
				// onPostExecute touches the view.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						ImageUtil.getSmallBitmap(SSDApplication.captureFilePath);
						SSDApplication.mPhotoSorts.get(mIndex).setFilePath(
								SSDApplication.captureFilePath);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						photoAdapter.notifyDataSetChanged();
					}
				}.execute();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a failed load needReload stays true, so each later resume retries the fetch.
		if (needReload) {
			handler.sendEmptyMessageDelayed(MSG_GET_PHOTO_PARTS, 200);
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * Any item holding a non-empty path counts as unsent work, so leaving asks for confirmation;
	 * with no photo, or a null or empty list, the screen finishes at once.
	 */
	void back() {
		boolean isExists = false;
		if (SSDApplication.mPhotoSorts != null
				&& !SSDApplication.mPhotoSorts.isEmpty()) {
			for (PhotoSort photo : SSDApplication.mPhotoSorts) {
				if (!TextUtils.isEmpty(photo.getFilePath())) {
					isExists = true;
					break;
				}
			}
		}
		if (isExists) {
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage("您的照片还未提交?如果是否放弃本次操作?");
			builder.setTitle("返回");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			// The same scan as back(): submit needs at least one item with a photo path, otherwise
			// only a toast is shown.
			boolean isExists = false;
			if (SSDApplication.mPhotoSorts != null
					&& !SSDApplication.mPhotoSorts.isEmpty()) {
				for (PhotoSort photo : SSDApplication.mPhotoSorts) {
					if (!TextUtils.isEmpty(photo.getFilePath())) {
						isExists = true;
						break;
					}
				}
			}
			if (isExists) {
				handler.sendEmptyMessage(MSG_SUBMIT_PHOTO_PARTS);
			} else {
				handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg",
						"请至少拍摄一张照片，再进行提交!"));
			}
			break;
		case R.id.iv_common_back:
			back();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through the back action; other keys keep their
		// default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		onClick(findViewById(R.id.iv_common_back));
		return true;
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there;
	 * background threads use it to reach views and to chain the submit steps.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_Open_Progress:
				if (instance == null)
					break;
				// An earlier dialog is cancelled first so two opens in a row don't leave one
				// showing without a reference to close it.
				if (dlgWaitting != null)
					dlgWaitting.cancel();
				dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
				dlgWaitting.setContentView(R.layout.dlg_waitting);
				dlgWaitting.show();
				break;
			case MSG_Close_Progress:
				if (dlgWaitting == null || instance == null)
					break;
				dlgWaitting.cancel();
				break;
			case MSG_DisplayMessage:
				String text = msg.getData().getString("msg");
				SDToast.makeText(PMPZActivity.this, text,
						Toast.LENGTH_SHORT);
				break;
			case MSG_GET_PHOTO_PARTS:
				GetPhotoParts();
				break;
			case MSG_GET_PHOTO_PARTS_OK:
				photoAdapter.notifyDataSetChanged();
				needReload = false;
				break;
			case MSG_SUBMIT_PHOTO_PARTS:
				// submitPhotoParts builds the request and file parts on its own thread and posts
				// its OK code back here.
				new Thread(new Runnable() {
					public void run() {
						submitPhotoParts(SSDApplication.mUSER.getId(),
								Vars.mThisShop.getId(),
								SSDApplication.mPhotoSorts);
					}
				}).start();
				break;
			case MSG_SUBMIT_PHOTO_PARTS_OK:
				SDToast.makeText(instance, "提交成功",
						Toast.LENGTH_SHORT);
				handler.sendEmptyMessage(MSG_SUBMIT_TRACK_TIMES);
				break;
			case MSG_SUBMIT_TRACK_TIMES:
				// The visit's end time is stamped just before the track times are sent.
				Vars.mTrackTimes.setEndTime(System.currentTimeMillis());
				submitTrackTimes(SSDApplication.mUSER.getId(),
						Vars.mThisShop.getId(), Vars.mTrackTimes);
				break;
			case MSG_SUBMIT_TRACK_TIMES_OK:
				// Paths are blanked before the click, so back() then finds no photo and finishes
				// without the confirm dialog.
				Vars.mTasksate.setPhotoClear(true);
				resetViewValue();
				findViewById(R.id.iv_common_back).performClick();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取排面照片列表
	 */
	private void GetPhotoParts() {
		// The fetch starts on a new thread and talks to the UI only through handler messages;
		// onRequestFinally closes the dialog opened here.
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);
				mApi.getPhotoSort(new IBasicInterface() {
					@Override
					public void onRequestFinish(int nResultCode, Object oMessage) {
						if (nResultCode == APIAnalysis.RESULT_OK) {
							// The list is cleared and refilled in place because the adapter holds
							// this same list object.
							SSDApplication.mPhotoSorts.clear();
							SSDApplication.mPhotoSorts
									.addAll((ArrayList<PhotoSort>) oMessage);
							handler.sendEmptyMessage(MSG_GET_PHOTO_PARTS_OK);
						} else {
							handler.sendMessage(Vars.nMessage(MSG_DisplayMessage,
									"msg", "暂无排面信息!"));
						}
					}

					@Override
					public void onRequestException(Exception e) {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg",
								e.toString()));
					}

					public void onRequestFinally() {
						handler.sendEmptyMessage(MSG_Close_Progress);
					};
				});
			}
		}.start();
	}

	/*
	 * 提交陈列照片
	 */
	private void submitPhotoParts(String userid, String shopid,
			ArrayList<PhotoSort> photoSorts) {
		handler.sendEmptyMessage(MSG_Open_Progress);
		// Example: items with ids 3 and 7 holding paths give "3,7," and the trailing comma is
		// removed to "3,7"; their files go out as img[0] and img[1] in the same order, so each id
		// lines up with its image by position.
		StringBuilder sb = new StringBuilder();
		ArrayList<String> filePath = new ArrayList<String>(); // 存储照相片地址
		for (int i = 0; i < photoSorts.size(); i++) {
			PhotoSort ps = photoSorts.get(i);
			if (!TextUtils.isEmpty(ps.getFilePath())) {
				sb.append(ps.getId()).append(",");
				filePath.add(ps.getFilePath());
			}
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("user_id", userid);
		rp.addBodyParameter("shop_id", shopid);
		rp.addBodyParameter("carema_id", sb.toString());
		LogUtils.d("shopId->" + shopid + " carema_id->" + sb.toString());
		EditText pmpzinfo = (EditText) instance.findViewById(R.id.pmpz_info);
		rp.addBodyParameter("photo_con", pmpzinfo.getText().toString());
		for (int i = 0; i < filePath.size(); i++) {
			rp.addBodyParameter("img[" + i + "]", new File(filePath.get(i)));
		}
		// The request is handed to ApiUpdateService's queue and the service is started; the method
		// does not wait for the upload, so the close and OK messages follow right after queuing.
		ApiUpdateService.UpdateAction updateAction = new ApiUpdateService.UpdateAction(
				1, rp);
		ApiUpdateService.addUpdateAction(updateAction);
		ApiUpdateService.autoUpdateChecked = true;
		Intent startIntent = new Intent(
				"com.sm.http.ApiUpdateService");
		instance.startService(startIntent);
		handler.sendEmptyMessage(MSG_Close_Progress);
		handler.sendEmptyMessage(MSG_SUBMIT_PHOTO_PARTS_OK);
	}

	/*
	 * 拜访结束时，提交拜访足迹
	 */
	private void submitTrackTimes(String userid, String shopid,
			TimeParts timeParts) {
		handler.sendEmptyMessage(MSG_Open_Progress);
		// Both times are formatted to minute precision before being sent.
		String startDT = Vars.getCurrentDateTime(timeParts.getStartTime(),
				"yyyy-MM-dd HH:mm");
		String endDT = Vars.getCurrentDateTime(timeParts.getEndTime(),
				"yyyy-MM-dd HH:mm");
		ApiMgr.applyTrackTimes(userid, shopid, startDT, endDT, new ICallBack() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				LogUtils.d("足迹" + result);
				// Only success continues to the finishing step; on failure the paths are kept and
				// the screen stays open.
				handler.sendEmptyMessage(MSG_SUBMIT_TRACK_TIMES_OK);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "足迹提交失败"));
			}

			@Override
			public void onFinish() {
				handler.sendEmptyMessage(MSG_Close_Progress);
			}
		});
	}

	/**
	 * Blanking every path makes the back and submit checks see no photo, and needReload makes the
	 * next resume fetch the list again.
	 */
	public void resetViewValue() {
		for (int i = 0; i < SSDApplication.mPhotoSorts.size(); i++) {
			SSDApplication.mPhotoSorts.get(i).setFilePath("");
		}
		photoAdapter.notifyDataSetChanged();
		needReload = true;
	}

	@Override
	protected void onDestroy() {
		// The list and the capture path are static, so they are cleared here to give the next
		// instance an empty starting state; a screen only destroyed to be made anew (a rotation,
		// or the system while the camera runs) keeps them for the instance that restores it.
		if (isFinishing()) {
			SSDApplication.mPhotoSorts.clear();
			SSDApplication.captureFilePath = null;
		}
		super.onDestroy();
	}

}
