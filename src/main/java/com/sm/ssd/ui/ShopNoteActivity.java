/*
 * Shows a paged list of log notes for the current shop and lets the user add a note or edit one
 * through the server API. Pull-down loads page 1 and pull-up loads the next page; both go through
 * getShopNotes, which fills mListData, the list NoteAdapter draws. A successful add reloads the
 * list from page 1, while a successful edit changes the Note object in place. httpHandler holds
 * the latest request: each onFinish clears it and onDestroy stops it.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sm.adapter.BaseListAdapter;
import com.sm.adapter.BaseModel;
import com.sm.http.ApiMgr;
import com.sm.http.ICallBack;
import com.sm.http.response.BaseResp;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;
import com.sm.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopNoteActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.iv_common_title)
	TextView mIvCommonTitle;

	@ViewInject(R.id.noteList)
	PullToRefreshListView mNoteList;

	/**
	 * Built over mListData, so clearing or appending that list and then calling
	 * notifyDataSetChanged keeps the rows in step with it.
	 */
	NoteAdapter mListAdapter;
	ArrayList<Note> mListData;

	/**
	 * The last page requested; pull-down resets it to 1 and pull-up raises it by one.
	 */
	int page = 1;

	/**
	 * Holds only the most recent request: starting another request overwrites it.
	 */
	HttpHandler<String> httpHandler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_note);
		ViewUtils.inject(this);

		mIvCommonTitle.setText("店铺日志");

		mListData = new ArrayList<>();
		// Placeholder with id "-1" so the list has an entry before the first load; NoteAdapter
		// hides it, and a page-1 response clears it away.
		Note temp = new Note();
		temp.setId("-1");
		mListData.add(temp);
		mListAdapter = new NoteAdapter(instance, mListData);
		// BOTH turns on pull-down (first page) and pull-up (next page).
		mNoteList.setMode(PullToRefreshBase.Mode.BOTH);
		mNoteList.setAdapter(mListAdapter);

		mNoteList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getShopNotes(SSDApplication.mUSER.getId(), Vars.mThisShop.getId(), page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page is advanced before the request; a failed request moves it back, so the
				// same page is asked again on the next pull-up.
				page++;
				getShopNotes(SSDApplication.mUSER.getId(), Vars.mThisShop.getId(), page);

			}
		});

		mNoteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions count the header views in front of the data, so they are
				// subtracted: with one header, position 1 is mListData index 0.
				Note note = mListData.get(position - mNoteList.getRefreshableView().getHeaderViewsCount());
				showEditNoteDialog(note);
			}
		});

		// Starts a refresh when the screen opens, which loads the first page through the refresh
		// listener.
		mNoteList.setRefreshing();

	}

	@Override
	public void onClick(View v) {
		// Back closes the screen and tv_add opens the add dialog; other ids are ignored.
		switch (v.getId()) {
		case R.id.iv_common_back:
			finish();
			break;
		case R.id.tv_add:
			showAddNoteDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Prefills the shared note layout with the note's current text. Empty input shows a toast and
	 * keeps the dialog open; otherwise the edit is sent and the dialog closes without waiting for
	 * the reply.
	 */
	private void showEditNoteDialog(final Note note) {
		final Dialog dialog = new Dialog(instance, R.style.dialog_2);
		dialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams lay = dialog.getWindow().getAttributes();
		// Sizes the dialog window before content is set; see setParams.
		setParams(lay);

		View view = LayoutInflater.from(instance).inflate(R.layout.dialog_add_shopnote, null);
		final EditText ed_shop_note = (EditText) view.findViewById(R.id.ed_shop_note);
		ed_shop_note.setText(note.getLog());
		TextView btn_ok = (TextView) view.findViewById(R.id.btn_ok);
		TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String log = ed_shop_note.getText().toString();
				if (TextUtils.isEmpty(log)) {
					SDToast.makeText(instance, "内容不能为空", Toast.LENGTH_SHORT);
				} else {
					editShopNote(note, log);
					dialog.dismiss();
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Same dialog layout as editing, but starts empty and sends a new note for the current user
	 * and shop.
	 */
	private void showAddNoteDialog() {
		final Dialog dialog = new Dialog(instance, R.style.dialog_2);
		dialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams lay = dialog.getWindow().getAttributes();
		setParams(lay);

		View view = LayoutInflater.from(instance).inflate(R.layout.dialog_add_shopnote, null);
		final EditText ed_shop_note = (EditText) view.findViewById(R.id.ed_shop_note);
		TextView btn_ok = (TextView) view.findViewById(R.id.btn_ok);
		TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId = SSDApplication.mUSER.getId();
				String shopId = Vars.mThisShop.getId();
				String note = ed_shop_note.getText().toString();
				if (TextUtils.isEmpty(note)) {
					SDToast.makeText(instance, "内容不能为空", Toast.LENGTH_SHORT);
				} else {
					submitShopNote(userId, shopId, note);
					dialog.dismiss();
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * The page parameter shadows the field and is final, so the callback sees the page this
	 * request asked for even if the field changes meanwhile. Page 1 replaces the data and later
	 * pages append. A response whose res is not 1 leaves the list untouched. A failure sets the
	 * field back to the page before this one. onFinish always ends the refresh animation.
	 */
	private void getShopNotes(String userId, String shopId, final int page) {
		httpHandler = ApiMgr.getShopNotes(userId, shopId, page, new ICallBack() {
			
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String result) {
				// Parsed first as BaseResp only to read the res code; the full NoteResp is parsed
				// only when res is 1.
				BaseResp base = JsonUtil.fromJson(result, BaseResp.class);
				if (base.getRes() == 1) {
					NoteResp resp = JsonUtil.fromJson(result, NoteResp.class);
					if (page == 1) {
						mListData.clear();
					}
					mListData.addAll(resp.getData());
					mListAdapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				// Example: a failed request for page 1 sets the field to 0, so the next pull-up
				// asks for page 1 again.
				ShopNoteActivity.this.page = page - 1;
			}

			@Override
			public void onFinish() {
				httpHandler = null;
				// Runs after both success and failure, so the refresh indicator always stops.
				mNoteList.onRefreshComplete();
			}
		});

	}

	/**
	 * Shared by the add and edit requests: each onStart makes a new waiting dialog and each
	 * onFinish dismisses the one held here.
	 */
	Dialog dlgWaitting = null;

	/**
	 * On res 1 the list is reloaded from page 1 through setRefreshing rather than having the new
	 * note inserted locally, so rows appear as the server returns them.
	 */
	private void submitShopNote(String userId, String shopId, String log) {
		httpHandler = ApiMgr.addShopNote(userId, shopId, log, new ICallBack() {
			
			@Override
			public void onStart() {
				dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
				dlgWaitting.setContentView(R.layout.dlg_waitting);
				dlgWaitting.setCanceledOnTouchOutside(false);
				dlgWaitting.show();
			}

			@Override
			public void onSuccess(String result) {
				BaseResp base = JsonUtil.fromJson(result, BaseResp.class);
				if (base.getRes() == 1) {
					mNoteList.setRefreshing();
					SDToast.makeText(instance, "添加成功", Toast.LENGTH_SHORT);
				}

			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				SDToast.makeText(instance, "添加失败，请重试", Toast.LENGTH_SHORT);
			}

			@Override
			public void onFinish() {
				httpHandler = null;
				if (dlgWaitting != null) {
					dlgWaitting.dismiss();
				}
			}
		});
	}

	/**
	 * The Note passed in is an element of mListData, so setting its log after res 1 and notifying
	 * the adapter redraws that row without reloading.
	 */
	private void editShopNote(final Note note, final String log) {
		httpHandler = ApiMgr.editShopNote(note.getId(), log, new ICallBack() {
			
			@Override
			public void onStart() {
				dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
				dlgWaitting.setContentView(R.layout.dlg_waitting);
				dlgWaitting.setCanceledOnTouchOutside(false);
				dlgWaitting.show();
			}

			@Override
			public void onSuccess(String result) {
				BaseResp base = JsonUtil.fromJson(result, BaseResp.class);
				if (base.getRes() == 1) {
					SDToast.makeText(instance, "修改成功", Toast.LENGTH_SHORT);
					note.setLog(log);
					mListAdapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				SDToast.makeText(instance, "修改失败，请重试", Toast.LENGTH_SHORT);
			}

			@Override
			public void onFinish() {
				httpHandler = null;
				if (dlgWaitting != null) {
					dlgWaitting.dismiss();
				}
			}
		});
	}

	/**
	 * Height is the display height minus the top of the visible frame, which excludes the area
	 * above the window content. Example: a display 1920 px tall with rect.top 75 gives 1845. Width
	 * is the full display width.
	 */
	private void setParams(android.view.WindowManager.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		lay.height = dm.heightPixels - rect.top;
		lay.width = dm.widthPixels ;
	}

	/**
	 * One log entry read from JSON; time and time2 are shown on two lines of its row.
	 */
	class Note extends BaseModel {
		String id;
		String log;
		String time;
		String time2;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getLog() {
			return log;
		}

		public void setLog(String log) {
			this.log = log;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getTime2() {
			return time2;
		}

		public void setTime2(String time2) {
			this.time2 = time2;
		}
	}

	/**
	 * The same JSON as BaseResp, plus the data array of notes for one page.
	 */
	class NoteResp extends BaseResp {
		ArrayList<Note> data;

		public ArrayList<Note> getData() {
			return data;
		}

		public void setData(ArrayList<Note> data) {
			this.data = data;
		}
	}

	class NoteAdapter extends BaseListAdapter {

		public NoteAdapter(Context context, List<? extends BaseModel> datas) {
			super(context, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The adapter is built over mListData, so each entry can be cast to Note.
			Note note = (Note) mDatas.get(position);
			ViewHolder holder;
			// Inflates and injects a row only when no view is recycled; the holder is stored in
			// the tag so reused rows just rebind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_shop_note, null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Visibility is set in both branches: a recycled view hidden for the placeholder would
			// otherwise stay hidden when it is reused for a real note.
			if (!note.getId().equals("-1")) {
				holder.timeView.setText(note.getTime() + "\n" + note.getTime2());
				holder.logView.setText(note.getLog());
				convertView.setVisibility(View.VISIBLE);
			} else {
				convertView.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			@ViewInject(R.id.tv_time)
			TextView timeView;
			@ViewInject(R.id.tv_content)
			TextView logView;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops any request still held before the activity is torn down.
		if (httpHandler != null) {
			httpHandler.stop();
			httpHandler = null;
		}
		super.onDestroy();
	}
}
