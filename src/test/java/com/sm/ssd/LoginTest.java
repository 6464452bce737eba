/*
 * Runs the account screens through Robolectric: login for each role, refused logins with their
 * toasts, the remembered password and name history, registration handing its data back, the news
 * link, the update prompt and the scan page. Each test builds a fresh Login with open() and enters
 * credentials through type(), which also presses the login button. The test server answers the
 * network calls. Values set on server.data before open() change what the next Login receives, as
 * the update test shows.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sm.ssd.ui.BossMainActivity;
import com.sm.ssd.ui.ShareWeiXinActivity;
import com.sm.ssd.ui.ZRQY2Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, each through Login as a user does them. */
public class LoginTest extends AppTest {

    private Login open() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        waitFor(() -> true);
        return login;
    }

    /**
     * Fills both fields and presses login; an empty string leaves a field blank, which the
     * refused-login test relies on.
     */
    private static void type(Login login, String user, String password) {
        ((EditText) login.findViewById(R.id.ed_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.ed_user_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Account 1 lands on the salesman home and fills SSDApplication.mUSER; account 2 lands on the
     * boss home and fills mBOSS; the salesman login also sets Vars.URL_BASE.
     */
    @Test
    public void salesmanAndBossLandOnTheirHomes() throws Exception {
        Login login = open();
        type(login, "13000000001", "123456");
        ZRQY2Activity home = next(login, ZRQY2Activity.class);
        assertEquals("1", SSDApplication.mUSER.getId());
        assertEquals("http://ssd.example/jiekou/", com.sm.ssd.ui.Vars.URL_BASE);
        assertNotNull(home);

        login = open();
        type(login, "13000000002", "123456");
        next(login, BossMainActivity.class);
        assertEquals("2", SSDApplication.mBOSS.getId());
    }

    /**
     * The empty password is refused first; then the wrong-password, unknown-number and blocked
     * cases each show their own toast.
     */
    @Test
    public void refusedLoginsShowTheirMessages() throws Exception {
        Login login = open();
        type(login, "13000000001", "");
        waitFor(() -> toast() != null);
        assertEquals("用户名与密码都不能为空", toast());
        String[][] cases = {{"13000000001", "wrong", "密码错误"}, {"13999999999", "123456", "该用户不存在"},
                {"13000000003", "123456", "禁止登陆"}};
        for (String[] c : cases) {
            // Clears the earlier toast so that waitFor waits for this case's toast rather than
            // returning on the previous one.
            ShadowToast.reset();
            type(login, c[0], c[1]);
            waitFor(() -> toast() != null);
            assertEquals(c[2], toast());
        }
        // None of the refused logins started an activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Ticking remember before a boss login makes the next Login fill in both the name and the
     * password; the history popup then holds two numbers, and picking position 0 fills the name
     * field with that number.
     */
    @Test
    public void remembersPasswordAndHistory() throws Exception {
        Login login = open();
        login.findViewById(R.id.chk_remeber_password).performClick();
        type(login, "13000000002", "123456");
        next(login, BossMainActivity.class);

        login = open();
        assertEquals("13000000002", ((EditText) login.findViewById(R.id.ed_user_name)).getText().toString());
        assertEquals("123456", ((EditText) login.findViewById(R.id.ed_user_password)).getText().toString());
        login.findViewById(R.id.btn_history).performClick();
        // The activity's popupWindow field is read directly to reach the history list.
        PopupWindow pop = login.popupWindow;
        ListView list = (ListView) pop.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertEquals("13000000001", ((EditText) login.findViewById(R.id.ed_user_name)).getText().toString());
    }

    /**
     * Unticking remember on a Login that restored the password sets the stored pwd value to an
     * empty string.
     */
    @Test
    public void untickingRememberForgetsTheStoredPassword() throws Exception {
        Login login = open();
        login.findViewById(R.id.chk_remeber_password).performClick();
        type(login, "13000000002", "123456");
        next(login, BossMainActivity.class);

        login = open();
        login.findViewById(R.id.chk_remeber_password).performClick();
        assertEquals("", com.sm.ssd.ui.Vars.getLiteValue(login, "pwd"));
    }

    /**
     * Register is started for a result and built from that same intent. After its submit stores
     * the user, its result code and intent are handed back to Login, which fills in the phone and
     * the stored password. Logging in with those values then puts the new number first in the
     * history.
     */
    @Test
    public void registerHandsPhoneAndPasswordBackToLogin() throws Exception {
        Login login = open();
        login.findViewById(R.id.btn_rigister).performClick();
        ShadowActivity.IntentForResult req = shadowOf(login).getNextStartedActivityForResult();
        // The same start also sits in the plain started-activity list; popping it keeps it from
        // turning up in a later next() call.
        shadowOf(login).getNextStartedActivity();
        Register reg = Robolectric.buildActivity(Register.class, req.intent).setup().get();
        ((EditText) reg.findViewById(R.id.ed_name)).setText("赵新");
        ((EditText) reg.findViewById(R.id.ed_tel)).setText("13900000009");
        ((EditText) reg.findViewById(R.id.ed_address)).setText("郑州市");
        reg.findViewById(R.id.btn_submit).performClick();
        waitFor(reg::isFinishing);
        JsonObject stored = server.find("users", "u_tel", "13900000009");
        assertEquals("赵新", stored.get("u_truename").getAsString());

        shadowOf(login).receiveResult(req.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        assertEquals("13900000009", ((EditText) login.findViewById(R.id.ed_user_name)).getText().toString());
        // The password field is compared with the value the server stored, not with a fixed
        // string.
        assertEquals(stored.get("u_password").getAsString(),
                ((EditText) login.findViewById(R.id.ed_user_password)).getText().toString());
        login.findViewById(R.id.btn_login).performClick();
        next(login, ZRQY2Activity.class);
        assertTrue(com.sm.ssd.ui.Vars.getLiteValue(login, "history").startsWith("[\"13900000009\""));
    }

    /**
     * The first news title shows in web2 while web3 stays gone; clicking it opens
     * CommonWebActivity, whose WebView loads that item's page.
     */
    @Test
    public void newsOpensInTheWebPage() throws Exception {
        Login login = open();
        waitFor(() -> login.findViewById(R.id.web2).getVisibility() == View.VISIBLE);
        assertEquals("公司年度销售表彰大会", ((TextView) login.findViewById(R.id.web2)).getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.web3).getVisibility());
        login.findViewById(R.id.web2).performClick();
        CommonWebActivity web = next(login, CommonWebActivity.class);
        assertEquals("http://cg.sales-app.example/news/2.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * With the default version the first open shows no dialog. Raising the server version to 1.1
     * makes the next open show a dialog with the content text. Its positive button leads to an
     * ACTION_VIEW install intent for a file as long as the server's apk.
     */
    @Test
    public void updateOnlyForANewerVersionDownloadsAndInstalls() throws Exception {
        open();
        assertNull(ShadowDialog.getLatestDialog());

        server.data.getAsJsonObject("version").addProperty("version", "1.1");
        server.data.getAsJsonObject("version").addProperty("content", "修复问题");
        Login login = open();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(d).getMessage().toString().contains("修复问题"));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda keep the intent it polled, since a local variable
        // used in a lambda must be effectively final.
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(login).getNextStartedActivity()) != null);
        Intent install = i[0];
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(server.apk.length(), new java.io.File(install.getData().getPath()).length());
    }

    @Test
    public void scanPageOpens() throws Exception {
        Login login = open();
        login.findViewById(R.id.btn_weixin).performClick();
        ShareWeiXinActivity page = next(login, ShareWeiXinActivity.class);
        assertFalse(page.isFinishing());
        // The page stays open, and its content texts match the two expected strings joined by a
        // bar.
        assertEquals("扫一扫|微信扫一扫，下载本应用", texts(page.findViewById(android.R.id.content)));
    }
}
