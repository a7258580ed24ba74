/*
 * Drives login-related screens under Robolectric, with the backend from Driver.backend set up once
 * for the whole class. The tests then check what the UI, the last toast and SPUtils storage hold
 * afterwards. Each test opens its screens through Driver helpers and reads results either at once
 * or through until, which takes a label and a condition. The wrong-code test reads the code
 * BackendProcess last recorded for a phone so that it can type one that cannot match. The expiry
 * test seeds a userId and token in SPUtils before MainActivity starts.
 */
package com.lanbebex.bazhuazu;

import static com.lanbebex.bazhuazu.Driver.next;
import static com.lanbebex.bazhuazu.Driver.run;
import static com.lanbebex.bazhuazu.Driver.start;
import static com.lanbebex.bazhuazu.Driver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.ui.activity.LoginActivity;
import com.lanbebex.bazhuazu.ui.activity.WebVIewActivity;
import com.lanbebex.bazhuazu.util.SPUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendProcess;

/** Login by SMS code from the mine page, its checks, the agreement link, and session expiry. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void backend() {
        Driver.backend();
    }

    @Test
    public void loginWithTheSentCodeShowsTheUserOnTheMinePage() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_mine).performClick();
        TextView name = main.findViewById(R.id.mine_name);
        // Before any login the mine tab shows the logged-out label.
        assertEquals("点击登录", name.getText().toString());
        name.performClick();
        // The LoginActivity opened by the tap is finished at once, because Driver.login carries
        // out the login by itself and back then returns to main.
        next(LoginActivity.class).finish();
        Driver.login("13900000301");
        Driver.back(main);
        TextView cards = main.findViewById(R.id.mine_cards);
        // The phone is shown masked: 13900000301 keeps its first three and last four digits,
        // giving 139****0301. A new user has a card count of 0.
        until("the user and the card count on the mine page",
                () -> name.getText().toString().equals("139****0301") && cards.getText().toString().equals("0"));
        assertTrue(Driver.text(main).contains("客服电话"));
    }

    @Test
    public void avatarChangeHandsThePickedPictureToTheServer() {
        Driver.login("13900000303");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_mine).performClick();
        main.findViewById(R.id.mine_avatar).performClick();
        Intent pick = Driver.nextIntent();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker request is answered by hand with RESULT_OK and a content URI. settle then
        // lets the resulting work run before main is brought back.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picked/7")));
        Driver.settle();
        Driver.back(main);
        // The picked URI is what ends up stored under the myImg key.
        until("the stored picture", () -> "content://media/picked/7".equals(SPUtils.getParam(main, "myImg", "")));
    }

    @Test
    public void badPhoneSendsNothingAndWrongCodeIsRefused() {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText("1390000030");
        login.findViewById(R.id.text_getmessage).performClick();
        run(500);
        assertEquals("手机号格式不正确", Driver.toast());
        assertNull(BackendProcess.lastSmsCode("1390000030"));

        ((EditText) login.findViewById(R.id.username)).setText("13900000302");
        login.findViewById(R.id.text_getmessage).performClick();
        // the send's reply, and its toast, come before the login is tapped
        Driver.settle();
        String code = BackendProcess.lastSmsCode("13900000302");
        ((EditText) login.findViewById(R.id.password)).setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.login).performClick();
        until("the refusal", () -> "验证码错误".equals(Driver.toast()));
        // A refused login stores no user id and leaves the login screen open.
        assertEquals("", SPUtils.getUserId(login));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void agreementLinkOpensTheAgreementPage() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.textview_notice).performClick();
        // The notice link opens WebVIewActivity with the agreement address in its url extra and
        // the agreement title shown.
        WebVIewActivity page = next(WebVIewActivity.class);
        assertEquals("https://app.api.service.example/Html5APP/registrationAgreement.html", page.getIntent().getStringExtra("url"));
        assertEquals("用户注册协议", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void expiredSessionOpensLoginOnce() {
        // A stored user id paired with a stale token is what leads MainActivity to open
        // LoginActivity on start.
        SPUtils.setParam(RuntimeEnvironment.getApplication(), "userId", "10001");
        SPUtils.setParam(RuntimeEnvironment.getApplication(), "token", "stale");
        start(MainActivity.class);
        next(LoginActivity.class);
        Driver.settle();
        assertEquals("用户失效请重新登陆", Driver.toast());
        // After that one login screen nothing else has been started, and the isopenlogin flag is
        // left set.
        assertNull(Driver.started());
        assertTrue(EBApplication.isopenlogin);
    }
}
