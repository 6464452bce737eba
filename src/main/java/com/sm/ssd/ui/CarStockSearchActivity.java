/*
 * Lets the user filter a shared list of name/value pairs by typing, and returns the chosen entry
 * to the calling screen. Each search request, whether it comes from typing or from the search
 * button, is posted to the Handler as MSG_SEARCH. That step does a substring match over mAllItems
 * into mSearchedItems and then posts MSG_SEARCH_OK, which rebuilds the list adapter. Tapping a row
 * posts MSG_KEY_SELECTED, which puts the row's tag and text into a result Intent, sets RESULT_OK
 * and closes the screen. mSearchedItems is shared between the search step and the render step, and
 * the single message queue keeps those two steps in order.
 */
package com.sm.ssd.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.adapter.SearchAdapter;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.util.AndroidUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class CarStockSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Worked value: 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int.
     */
    final int            MILLIS_OF_A_DAY       = (24 * 60 * 60 * 1000);

    /**
     * These are the codes that handleMessage switches on, so each one must be distinct.
     */
    final int            MSG_Open_Progress     = 0x1181, // 打开等待状态框
            MSG_Close_Progress = 0x119, //关闭等待状态框
            MSG_DisplayMessage = 0x130, // 显示提示文字
            MSG_SEARCH = 0x131, // 搜索
            MSG_SEARCH_OK = 0x132, // 搜索完毕 
            MSG_KEY_SELECTED = 0x133; // 已经选择了某一项

    /**
     * Stays null until MSG_Open_Progress creates the dialog; MSG_Close_Progress cancels it only if
     * it exists.
     */
    Dialog               dlgWaitting           = null;

    ListView             lvSearch              = null;
    EditText             editsearch            = null;
    /**
     * Holds a reference to the list set in onCreate, not a copy of it.
     */
    ArrayList<NameValuePair> mAllItems;
    /**
     * Written by MSG_SEARCH and read by MSG_SEARCH_OK when that step builds the adapter.
     */
    ArrayList<NameValuePair> mSearchedItems;
    SearchAdapter        mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        lvSearch = (ListView) findViewById(R.id.lv_search_results);
        editsearch = (EditText) findViewById(R.id.ed_search);

        // Each non-empty edit posts a search, so the results follow the typing.
        editsearch.addTextChangedListener(new MyTextWatcher());

        // If this is null or empty, MSG_SEARCH does nothing and the list stays blank.
        mAllItems = Vars.mSearchAllItems;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_search:
            // The button takes the same queued path as typing.
            handler.sendEmptyMessage(MSG_SEARCH);
            break;
        case R.id.iv_common_back:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void finish() {
        // Because finish is overridden, every way of closing, including picking a row, hides the
        // keyboard first.
        AndroidUtil.hideSoftInput(editsearch);
        super.finish();
    }

    /**
     * Does a linear, case-sensitive substring match on each name and keeps the original order. For
     * example, key "an" matches "Nanjing" (indexOf gives 1) but not "Anhui". An empty key matches
     * every item, because indexOf("") is 0.
     */
    private ArrayList<NameValuePair> search(String key, ArrayList<NameValuePair> allItems) {
        ArrayList<NameValuePair> results = new ArrayList<NameValuePair>();
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).getName().indexOf(key) >= 0) {
                results.add(allItems.get(i));
            }
        }

        return results;
    }

    class MyTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // When the box is cleared, nothing is posted, so the previous results stay on screen.
            if (s == null || "".equals(s.toString())) {
                return;
            }
            // Posting the search instead of calling it directly lets the search run after this
            // callback has returned.
            handler.sendEmptyMessage(MSG_SEARCH);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, so
     * every case here runs on that thread.
     */
    private Handler        handler               = new Handler() {

                                                     public void handleMessage(Message msg) {
                                                         switch (msg.what) {
                                                         case MSG_Open_Progress: // 打开进度
                                                             // The dialog is only built when instance is
                                                             // non-null.
                                                             if (instance != null) {
                                                                 dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
                                                                 dlgWaitting.setContentView(R.layout.dlg_waitting);
                                                                 dlgWaitting.show();
                                                             }

                                                             break;

                                                         case MSG_Close_Progress: // 关闭进度
                                                             if (dlgWaitting != null && instance != null) {
                                                                 dlgWaitting.cancel();
                                                             }
                                                             break;

                                                         case MSG_DisplayMessage: // 显示提示文字
                                                             String toastStr = msg.getData().getString("msg");
                                                             SDToast.makeText(CarStockSearchActivity.this, toastStr, Toast.LENGTH_SHORT);

                                                             break;

                                                         case MSG_SEARCH:
                                                             // The text is read when the message runs, not when
                                                             // it was posted, so a search always uses the latest
                                                             // contents of the box.
                                                             String key = ((EditText) findViewById(R.id.ed_search)).getText().toString();
                                                             if (mAllItems != null && !mAllItems.isEmpty()) {
                                                                 mSearchedItems = search(key, mAllItems);
                                                                 // Drawing the results is queued as its own step
                                                                 // after this search has finished.
                                                                 handler.sendEmptyMessage(MSG_SEARCH_OK);
                                                             }
                                                             break;

                                                         case MSG_SEARCH_OK:
                                                             // A new adapter is built for each search, and the
                                                             // click listener is attached again each time.
                                                             mAdapter = new SearchAdapter(CarStockSearchActivity.this, mSearchedItems);
                                                             lvSearch.setAdapter(mAdapter);
                                                             lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                                                 @Override
                                                                 public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                                                     // Each row layout must contain a tv_value TextView;
                                                                     // its tag becomes the key and its text becomes the
                                                                     // value.
                                                                     TextView textView = (TextView) arg1.findViewById(R.id.tv_value);
                                                                     String key = (String) textView.getTag();
                                                                     String val = textView.getText().toString();
                                                                     // The handler's data bundle must hold "key" and
                                                                     // "val", because MSG_KEY_SELECTED reads them back.
                                                                     handler.sendMessage(Vars.nMessage(MSG_KEY_SELECTED, new String[] { "key", "val" }, new String[] { key, val }));
                                                                 }
                                                             });

                                                             break;

                                                         case MSG_KEY_SELECTED:
                                                             String keySelected = msg.getData().getString("key");
                                                             String val = msg.getData().getString("val");
                                                             // The caller receives the row's tag under "idx" and
                                                             // its text under "val".
                                                             Intent mIntent = Vars.nIntent(new String[] { "idx", "val" }, new String[] { keySelected, val });
                                                             setResult(Activity.RESULT_OK, mIntent);
                                                             // This goes through the overridden finish, which
                                                             // hides the keyboard.
                                                             finish();
                                                             break;

                                                         default:
                                                             break;
                                                         }
                                                     }
                                                 };

}
