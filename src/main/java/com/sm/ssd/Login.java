/*
 * Runs the login screen. On create it restores the saved username, the remember-password flag and
 * the password, queues an update check, and loads up to five news links. Pressing login sends the
 * request from a background thread. Results, progress and toasts come back as messages to the
 * handler, and the UI changes there. Result code 2 stores the account as SSDApplication.mBOSS and
 * opens the boss screen; code 3 stores SSDApplication.mUSER and opens the trade screen. Both paths
 * save the username, the history and, optionally, the password, then finish. A popup lists earlier
 * usernames, each one deletable, and the list is kept as JSON under "history".
 */
package com.sm.ssd;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.sm.api.APIAnalysis;
import com.sm.api.APIs;
import com.sm.bean.User;
import com.sm.http.ApiMgr;
import com.sm.http.ICallBack;
import com.sm.interfaces.IBasicInterface;
import com.sm.open.DialogHelper;
import com.sm.open.SDToast;
import com.sm.open.UpdateManager;
import com.sm.ssd.ui.BossMainActivity;
import com.sm.ssd.ui.ShareWeiXinActivity;
import com.sm.ssd.ui.Vars;
import com.sm.ssd.ui.ZRQY2Activity;
import com.sm.util.JsonUtil;

import java.util.ArrayList;
import java.util.Set;

public class Login extends BaseActivity implements View.OnClickListener {
    //region Variables
    final int MSG_USR_LOGIN_OK = 2;
    /**
     * Handler message codes. They only need to differ from one another within handleMessage's
     * switch.
     */
    final int MSG_Open_Progress = 0x1181;
    final int MSG_Close_Progress = 0x0119;
    final int MSG_DisplayMessage = 0x130;//弹出一个Toast消息
    final int MSG_GET_NEW_MESSAGES = 0x131;
    final int MSG_GET_NEW_MESSAGES_OK = 0x132;
    final int MSG_BOSS_LOGIN_OK = 0x133;

    final int MSG_CHECK_UPDATE = 0x134;
    final int MSG_CHECK_UPDATE_OK = 0x135;

    /**
     * Replaced with a fresh instance on each successful login, once Vars.URL_BASE has been set
     * from the account's domain.
     */
    private APIs mApi = null;
    /**
     * Taken from the text fields when login is pressed, and read again by the handler when it
     * saves credentials after success.
     */
    String mUserId, mPasswrod;
    /**
     * Created on MSG_Open_Progress and cancelled on MSG_Close_Progress. Each open replaces the
     * reference.
     */
    Dialog dlgWaitting = null;
    final int INTENT_REQUEST_CODE_REGISTER = 0x0;

/**
 * Built while the activity is constructed, so it is bound to that thread's looper. Background
 * threads and callbacks reach the views only by posting here.
 */
private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            //关闭等待对话框
            case MSG_Close_Progress:
                // Cancels only when both the dialog and instance are set.
                if (dlgWaitting != null && instance != null) {
                    dlgWaitting.cancel();
                }
                break;
            case MSG_DisplayMessage: {
                // The text is read from the "msg" key of the data bundle; every sender here builds
                // it with Vars.nMessage and that key.
                String toastStr = msg.getData().getString("msg");
                SDToast.makeText(Login.this, toastStr, Toast.LENGTH_SHORT);
                break;
            }
            case MSG_USR_LOGIN_OK:
                Vars.URL_BASE = SSDApplication.mUSER.getDomain();
                // The domain must contain "jiekou": indexOf returns -1 otherwise, and substring(0,
                // -1) throws. Example: "x/app/jiekou/api" gives URL_PHOTO "x/app/".
                Vars.URL_PHOTO = Vars.URL_BASE.substring(0, Vars.URL_BASE.indexOf("jiekou"));
                mApi = new APIs();
                Vars.setLiteValue(Login.this, "username", mUserId);
                Vars.setLiteValue(Login.this, "baseurl", Vars.URL_BASE);
                // A new username goes to the front of the list, and the list is then saved as
                // JSON, so the most recent login is shown first. A name already in the list keeps
                // its position.
                if(!history.contains(mUserId))
                {history.add(0,mUserId);Vars.setLiteValue(Login.this, "history", JsonUtil.toJson(history));}
                // The password is saved only while remembering is on. Turning it off already
                // blanked the stored value in onClick.
                if (remeberPassword)
                    Vars.setLiteValue(Login.this, "pwd", mPasswrod);
                //启动商贸主界面
                Vars.startActivity(Login.this, ZRQY2Activity.class);
                // Finishing removes the login screen from the back stack behind the new screen.
                finish();

                break;
            case MSG_GET_NEW_MESSAGES:
                GetMessages(SSDApplication.mUSER.getId());
                break;
            case MSG_BOSS_LOGIN_OK:
                // Saves the same values as the user path except "baseurl". It also keeps the
                // password in Vars.mBoosPsw.
                Vars.URL_BASE = SSDApplication.mBOSS.getDomain();
                Vars.URL_PHOTO = Vars.URL_BASE.substring(0, Vars.URL_BASE.indexOf("jiekou"));
                mApi = new APIs();
                Vars.setLiteValue(Login.this, "username", mUserId);
                if(!history.contains(mUserId))
                {history.add(0,mUserId);Vars.setLiteValue(Login.this, "history", JsonUtil.toJson(history));}
                if (remeberPassword)
                    Vars.setLiteValue(Login.this, "pwd", mPasswrod);
                Vars.startActivity(Login.this, BossMainActivity.class);
                Vars.mBoosPsw = mPasswrod;
                finish();
                break;
            case MSG_Open_Progress:
                if (instance != null) {
                    // The dialog is attached to instance, and the check above skips it when that
                    // is null.
                    dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
                    dlgWaitting.setContentView(R.layout.dlg_waitting);
                    dlgWaitting.show();
                }
                break;
            case MSG_CHECK_UPDATE:
                checkUpdate();
                break;
            case MSG_CHECK_UPDATE_OK:
                // This is the only place the flag is set.
                newVersionCheckOver = true;
                break;
        }
    }
};

    /**
     * newVersionCheckOver becomes true once the update check reports back. remeberPassword mirrors
     * the checkbox and the stored "rpwd" value.
     */
    boolean newVersionCheckOver, remeberPassword;
    LinearLayout ll_username;
    LinearLayout ll_bottom;
    RelativeLayout rl_root;
    EditText ed_user_name;
    EditText ed_user_password;
    PopupWindow popupWindow;
    /**
     * Usernames shown in the popup, newest first. The list is shared by PopAdapter and the
     * handler, and is written back as JSON under "history" after each change.
     */
    ArrayList<String> history;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ed_user_name = (EditText) findViewById(R.id.ed_user_name);
        ed_user_password = (EditText) findViewById(R.id.ed_user_password);
        ll_username = (LinearLayout) findViewById(R.id.ll_username);
        mApi = new APIs();
        ((TextView) findViewById(R.id.btn_weixin)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        ((TextView) findViewById(R.id.btn_rigister)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // When this is null, the branch below leaves the name field empty and focus where the
        // layout puts it.
        mUserId = Vars.getLiteValue(this, "username");
        initUsername();
        // "rpwd" is stored as the text "true" or "false". The "false" default keeps the box
        // unchecked on first run.
        remeberPassword = Boolean.parseBoolean(Vars.getLiteValue(this, "rpwd", "false"));
        if (mUserId != null) {
            ed_user_name.setText(mUserId);
            ed_user_password.requestFocus();
        }
        CheckBox checkBox = (CheckBox) findViewById(R.id.chk_remeber_password);
        checkBox.setChecked(remeberPassword);
        if (remeberPassword) {
            String pwd = Vars.getLiteValue(this, "pwd", "");
            ((EditText) findViewById(R.id.ed_user_password)).setText(pwd);
        }
        // Posted rather than called, so checkUpdate runs only after onCreate has returned and the
        // layout is in place.
        handler.sendEmptyMessage(MSG_CHECK_UPDATE);
        web1=(TextView)findViewById(R.id.web1);
        web2=(TextView)findViewById(R.id.web2);
        web3=(TextView)findViewById(R.id.web3);
        web4=(TextView)findViewById(R.id.web4);
        web5=(TextView)findViewById(R.id.web5);
        // News loads asynchronously. Each of the first five items makes one TextView visible,
        // shows its title, and keeps its URL as the view's tag for onClick. Items past the fifth
        // are ignored.
        ApiMgr.getNews(new ICallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                // A null or empty list leaves all five views as they were.
                ArrayList<News> newses=JsonUtil.fromJson(result, new TypeToken<ArrayList<News>>() {});
                if(newses!=null && newses.size()>0)
                {
                    for (int i=0;i<newses.size();i++) {
                        if(i==0)
                        {web1.setVisibility(View.VISIBLE);web1.setText(newses.get(i).getTitle());web1.setTag(newses.get(i).getUrl());}
                        else if(i==1)
                        {web2.setVisibility(View.VISIBLE);web2.setText(newses.get(i).getTitle());web2.setTag(newses.get(i).getUrl());}
                        else if(i==2)
                        {web3.setVisibility(View.VISIBLE);web3.setText(newses.get(i).getTitle());web3.setTag(newses.get(i).getUrl());}
                        else if(i==3)
                        {web4.setVisibility(View.VISIBLE);web4.setText(newses.get(i).getTitle());web4.setTag(newses.get(i).getUrl());}
                        else if(i==4)
                        {web5.setVisibility(View.VISIBLE);web5.setText(newses.get(i).getTitle());web5.setTag(newses.get(i).getUrl());}
                    }
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                LogUtils.e(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    public void initUsername() {
        // The history is stored as a JSON array of strings.
        String data = Vars.getLiteValue(this, "history");
        // When nothing is stored, two preset entries fill the list. They are saved only once a
        // login or a delete writes the list.
        if (TextUtils.isEmpty(data)) {
            history = new ArrayList<String>();
            history.add("13000000001");
            history.add("13000000002");
        } else {
            history = JsonUtil.fromJson(data, new TypeToken<ArrayList<String>>() {
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_history:
                showHistoryPopWindow();
                break;
            case R.id.btn_login:
                // Both fields are trimmed, so input made only of spaces counts as empty and shows
                // the toast instead of logging in.
                mUserId = ed_user_name.getText().toString().trim();
                mPasswrod = ed_user_password.getText().toString().trim();
                if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mPasswrod))
                    handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "用户名与密码都不能为空"));
                else {
                    //【推送】登陆时提交本机的推送注册ID
                    String alias = JPushInterface.getRegistrationID(this);
                    doLogin(mUserId, mPasswrod, alias);
                }
                break;
            case R.id.chk_remeber_password:
                // Toggling writes the flag at once. Turning it off also blanks the stored
                // password.
                remeberPassword = ((CheckBox) findViewById(R.id.chk_remeber_password)).isChecked();
                Vars.setLiteValue(this, "rpwd", Boolean.toString(remeberPassword));
                if (!remeberPassword)
                    Vars.setLiteValue(this, "pwd", "");
                break;
            case R.id.btn_rigister:
                Intent intent = new Intent(this, Register.class);
                // onActivityResult fills both fields from the "tel" and "psw" extras when
                // registration returns RESULT_OK.
                startActivityForResult(intent, INTENT_REQUEST_CODE_REGISTER);
                break;
            case R.id.web1:
            case R.id.web2:
            case R.id.web3:
            case R.id.web4:
            case R.id.web5:
                Intent intent2=new Intent(this,CommonWebActivity.class);
                // The URL is the tag that the news callback stored on the clicked view.
                intent2.putExtra("url",(String)v.getTag());
                startActivity(intent2);
                break;
            case R.id.btn_weixin:
                Vars.startActivity(this,ShareWeiXinActivity.class);
                break;
        }
    }

    /**
     * Sends the request from a new thread. Every callback only posts to the handler, so the UI
     * changes on the handler's thread. The progress dialog opens first, and onRequestFinally
     * closes it.
     */
    private void doLogin(final String userid, final String password, final String jpushId) {
        new Thread() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_Open_Progress);
                mApi.loginDynamic(userid, password, jpushId, new IBasicInterface() {
                    @Override
                    public void onRequestFinish(final int nResultCode, final Object svrMsg) {
                        //JPush
                        JPushInterface.setAliasAndTags(instance, userid, null, new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String s, Set<String> set) {
                            }
                        });

                        // Only 2 and 3 count as success. Every other code indexes errorInfo: 0
                        // shows the wrong-password text, 1 user-not-found, and 4 login-forbidden.
                        switch (nResultCode) {
                            case 2:
                                // The account is stored before the message is posted, so the
                                // handler can read it on its own thread.
                                SSDApplication.mBOSS = (User) svrMsg;
                                handler.sendEmptyMessage(MSG_BOSS_LOGIN_OK);
                                break;
                            case 3:
                                SSDApplication.mUSER = (User) svrMsg;
                                handler.sendEmptyMessage(MSG_USR_LOGIN_OK);
                                break;
                            default: {
                                String[] errorInfo = {"密码错误", "该用户不存在", "", "", "禁止登陆"};
                                handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", errorInfo[nResultCode]));
                            }
                        }
                    }

                    @Override
                    public void onRequestException(Exception e) {
                        handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", e.toString()));
                    }

                    @Override
                    public void onRequestFinally() {
                        handler.sendEmptyMessage(MSG_Close_Progress);
                    }
                });
            }
        }.start();
    }

    /**
     * Fetches unread messages on a background thread. Vars.mShortMessages is replaced only when
     * the result is RESULT_OK, but MSG_GET_NEW_MESSAGES_OK is posted in every case.
     */
    private void GetMessages(final String userid) {
        new Thread() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_Open_Progress);
                mApi.getUnreadMessages(userid, new IBasicInterface() {
                    @Override
                    public void onRequestFinish(final int nResultCode, Object svrMsg) {
                        if (nResultCode == APIAnalysis.RESULT_OK)
                            Vars.mShortMessages = (ArrayList) svrMsg;
                        handler.sendEmptyMessage(MSG_GET_NEW_MESSAGES_OK);
                    }

                    @Override
                    public void onRequestException(Exception e) {
                        handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", e.toString()));
                    }

                    @Override
                    public void onRequestFinally() {
                        handler.sendEmptyMessage(MSG_Close_Progress);
                    }
                });
            }
        }.start();
    }

    //region 版本检测与更新
    private ProgressDialog updateProgressDialog;
    /**
     * Kept as a field so the callbacks below can start downloads and installs on the same manager.
     */
    private UpdateManager updateMan;

    /**
     * 检测新版本
     */
    private void checkUpdate() {
        // A new manager is built for each check, and appUpdateCb receives all of its results.
        updateMan = new UpdateManager(this, appUpdateCb);
        updateMan.checkUpdate();
    }

    /**
     * 更新程序回调
     */
    UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {

        @Override
        public void downloadProgressChanged(int progress) {
            // Progress is applied only while the dialog created on the update confirmation is
            // showing. Its maximum is set to 100.
            if (updateProgressDialog != null && updateProgressDialog.isShowing())
                updateProgressDialog.setProgress(progress);
        }

        @Override
        public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
            if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
                updateProgressDialog.dismiss();
            }
            // On success the downloaded package goes to updateMan.update(). On failure a dialog
            // offers to download again or skip.
            if (sucess) {
                updateMan.update();
            } else {
                DialogHelper.Confirm(Login.this, R.string.dialog_error_title,
                        R.string.dialog_downfailed_msg,
                        R.string.dialog_downfailed_btndown, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateMan.downloadPackage();
                            }
                        }, R.string.dialog_downfailed_btnnext, null);
            }
        }

        @Override
        public void downloadCanceled() {

        }

        @Override
        public void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo) {
            // The check is marked done before any prompt, whether or not an update exists.
            handler.sendEmptyMessage(MSG_CHECK_UPDATE_OK);
            if (hasUpdate) {
                // The message joins dialog_update_msg, the update info and dialog_update_msg2.
                DialogHelper.Confirm(Login.this, getText(R.string.dialog_update_title), getText(R.string.dialog_update_msg).toString()
                                + updateInfo + getText(R.string.dialog_update_msg2).toString(),
                        getText(R.string.dialog_update_btnupdate),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This is the dialog that downloadProgressChanged and
                                // downloadCompleted look for, so it is shown before
                                // downloadPackage starts reporting.
                                updateProgressDialog = new ProgressDialog(Login.this);
                                updateProgressDialog.setMessage(getText(R.string.dialog_downloading_msg));
                                updateProgressDialog.setIndeterminate(false);
                                updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                updateProgressDialog.setMax(100);
                                updateProgressDialog.setProgress(0);
                                updateProgressDialog.show();
                                updateMan.downloadPackage();
                            }
                        }, getText(R.string.dialog_update_btnnext), null);
            }
        }
    }

    ;

    //endregion
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case INTENT_REQUEST_CODE_REGISTER:
                // data is read only on RESULT_OK.
                if (resultCode == RESULT_OK) {
                    ed_user_name.setText(data.getStringExtra("tel"));
                    ed_user_password.setText(data.getStringExtra("psw"));
                }
                break;
        }
    }

    protected void showHistoryPopWindow() {
        //就是监听登入之前登入过的用户
        if (popupWindow == null) {
            ListView popList = (ListView) LayoutInflater.from(instance).inflate(R.layout.login_pop, null);
            PopAdapter adapter = new PopAdapter();
            popList.setAdapter(adapter);
            popList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes history directly because the adapter reads the same list.
                    ed_user_name.setText(history.get(position));
                    popupWindow.dismiss();
                }
            });

            popupWindow = new PopupWindow(popList, ll_username.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            // Focusable, with outside touches enabled, so touching outside the popup dismisses it.
            popupWindow.setFocusable(true);//重点语句
            popupWindow.update();
            //页面出现时以编辑框进行对齐
            popupWindow.showAsDropDown(ll_username);
        } else {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAsDropDown(ll_username);
            }
        }
    }

    /**
     * Reads history directly, so a removal followed by notifyDataSetChanged redraws the popup
     * without rebuilding it.
     */
    class PopAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return history.size();
        }

        @Override
        public Object getItem(int i) {
            return history.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // name is captured for each bind, so the delete button removes the entry this row
            // shows. A reused row gets a new listener every time.
            final String name = history.get(i);
            if (convertView == null) {
                convertView = LayoutInflater.from(instance).inflate(R.layout.login_pop_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_login_name = (TextView) convertView.findViewById(R.id.tv_login_name);
                viewHolder.ib_login_del = (ImageButton) convertView.findViewById(R.id.ib_login_del);
                convertView.setTag(viewHolder);//设置容器
            } else {
                viewHolder = (ViewHolder) convertView.getTag();//取出容器
            }
            viewHolder.tv_login_name.setText(name);
            viewHolder.ib_login_del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // remove(Object) drops the first equal string. The shorter list is then saved
                    // and the popup refreshed.
                    history.remove(name);
                    Vars.setLiteValue(Login.this, "history", JsonUtil.toJson(history));
                    PopAdapter.this.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView tv_login_name;
            ImageButton ib_login_del;
        }

    }

    TextView web1,web2,web3,web4,web5;
    /**
     * Gson target for one news item. The fields title and url must match the JSON keys.
     */
    static class News{
        String title,url;

        public String getTitle() {return title;}
        public void setTitle(String title) {this.title = title;}
        public String getUrl() {return url;}
        public void setUrl(String url) {this.url = url;}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // A HOME key event that reaches this screen finishes it and is reported as handled. All
        // other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_HOME) { // 如果是“HOME”键，关闭当前界面
            finish();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
