/*
 * Runs the login screen as the view side of LoginPresenter. Taps call the presenter's
 * getVerificationCode or login, and the presenter calls back into this class for the code-button
 * countdown, errors, success and saving the session. The presenter is attached in onCreate after
 * the base setup and detached in onDestroy. setSp and onSuccess finish the screen, opening
 * MainActivity only when Constant.isMainOpen is false (setSp also requires a changed user id);
 * destroying the activity clears EBApplication.isopenlogin so another screen can start login
 * again.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.biz.iview.IUserLoginView;
import com.lanbebex.bazhuazu.biz.presenter.LoginPresenter;
import com.lanbebex.bazhuazu.constant.Event;
import com.lanbebex.bazhuazu.jpush.SetAlias;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.util.Constant;
import com.lanbebex.bazhuazu.util.PhoneMessageUtil;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.log.EBLog;

/**
 * 用户登录
 */

public class LoginActivity extends BaseActivity implements IUserLoginView {
    private final static int MSG_SET_ALIAS = 1001;

    private EditText userName;
    private EditText password;
    private Button login;
    private Button btVerifyCode;
    private TextView getMessage;
    private LoginPresenter mUserLoginPresenter;
    private TextView textview_notice;
    String ss = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);
        // presenter is the base class's field; keeping the same object in mUserLoginPresenter
        // gives typed access to the login methods.
        presenter = mUserLoginPresenter = new LoginPresenter();
        // Attached before onCreate returns, so the presenter has its view before any tap can reach
        // onClick.
        mUserLoginPresenter.attachView(this);
    }

    @Override
    public void initViews() {
        EBLog.i("登录的init");


        userName = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        login = (Button) findViewById(R.id.login);
        getMessage = (TextView) findViewById(R.id.text_getmessage);
        textview_notice = (TextView) findViewById(R.id.textview_notice);
        // The notice link gets its click listener here, while the login and code buttons get
        // theirs in initListeners; all three are handled by onClick.
        textview_notice.setOnClickListener(this);
    }

    @Override
    public void initListeners() {
        login.setOnClickListener(this);
        getMessage.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets HomeOrderActivity start LoginActivity again the next time the
        // server answers with status 999.
        EBApplication.isopenlogin = false;
        mUserLoginPresenter.detachView(this);
    }

    @Override
    public void setHeader() {
        super.setHeader();
        title.setText("登录");
        // The back control is made invisible rather than gone, so it keeps its place in the
        // header.
        back.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);
        switch (event) {
            // This event empties both input fields; every event, this one included, has already
            // gone to the base class handler.
            case IMAGE_LOADER_SUCCESS:
                clearEditContent();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_getmessage:
                // Registers the typed phone number through SetAlias before asking the presenter to
                // send a code.
                SetAlias s = new SetAlias(this, userName.getText().toString());
                s.setAlias_();
                mUserLoginPresenter.getVerificationCode(userName.getText().toString());
                break;
            case R.id.textview_notice:
                Intent i = new Intent(LoginActivity.this, WebVIewActivity.class);
                i.putExtra("title", "用户注册协议");
                i.putExtra("url", "https://app.api.service.example/Html5APP/registrationAgreement.html");
                startActivity(i);
                break;
            case R.id.login:
                // Login sends the typed user name, the password field's text, and a MAC address
                // read through PhoneMessageUtil.
                mUserLoginPresenter.login(userName.getText().toString(), password.getText().toString(), PhoneMessageUtil.getLocalMacAddressFromIp(this));
                break;
        }
        // Runs after the switch, so the base class also receives every click, including ones the
        // switch ignores.
        super.onClick(v);
    }

    @Override
    public void clearEditContent() {
        userName.setText("");
        password.setText("");
    }

    @Override
    public void onError(String errorMsg, String code) {
        SetAlias s = new SetAlias(this, "");
        s.setAlias_();
        showToast(errorMsg);
    }

    @Override
    public void onSuccess() {
        SPUtils.setParam(this, "userPhone", "");
        // When the flag says a main screen is open, only finish is called; otherwise MainActivity
        // is started first.
        if (!Constant.isMainOpen) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void startButtonCountDown() {
        // The control stays unclickable until stopButtonCountDown, so another code cannot be
        // requested during the countdown; executeButtonCountDown rewrites its text in the
        // meantime.
        getMessage.setClickable(false);
        showToast(getString(R.string.sent_verification_code));
    }

    @Override
    public void executeButtonCountDown(String downTime) {
        getMessage.setText(downTime);
    }

    @Override
    public void stopButtonCountDown() {
        getMessage.setClickable(true);
        getMessage.setText("重新获取验证码");
    }

    @Override
    public void setSp(String userId, String token) {
        EBLog.i("保存的id=" + userId);
        // The previous id is read before the new values overwrite it, so the comparison below can
        // tell a user switch from a repeat login.
        String oldUserId = SPUtils.getUserId(this);


        SPUtils.setParam(this, "userId", userId);
        SPUtils.setParam(this, "userPhone", userName.getText().toString());
        SPUtils.setParam(this, "token", token);


        // Example: the same user logging in again just finishes this screen, and so does any user
        // while the main screen is open; a new user id with no main screen open starts
        // MainActivity first.
        if (!userId.equals(oldUserId) && !Constant.isMainOpen) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
