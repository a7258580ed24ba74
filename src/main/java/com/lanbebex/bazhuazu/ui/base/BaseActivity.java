/*
 * Base for the app's activities: onCreate colors the status bar and then runs the setup hooks, and
 * the class carries helpers that pages and presenters call through IMvpView and
 * PresentationLayerFunc. setHeader fills the header fields that onClick reads. The show and hide
 * calls share one lazily built progress dialog. isError works with the application-wide
 * isopenlogin flag so that a burst of expired-login replies opens the login page only once.
 */
package com.lanbebex.bazhuazu.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.biz.BasePresenter;
import com.lanbebex.bazhuazu.biz.IMvpView;
import com.lanbebex.bazhuazu.constant.Event;
import com.lanbebex.bazhuazu.ui.activity.LoginActivity;
import com.lanbebex.bazhuazu.ui.custom.stutasbar.Eyes;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;

/**
 * Activity基类。子类在 super.onCreate 之前 setContentView，
 * onCreate 设置状态栏颜色后依次调用 setHeader、initViews、initListeners、initData。
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, CreateInit,
        IMvpView, PresentationLayerFunc, PublishActivityCallBack {

    /** 标题栏标题（R.id.tv_title），布局中没有时为 null */
    protected TextView title;

    /** 标题栏返回（R.id.back_l），点击关闭页面，布局中没有时为 null */
    protected View back;

    protected BasePresenter<?> presenter;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Eyes.setStatusBarColor(this, ContextCompat.getColor(this, R.color.c333));
        // The hooks run in this order on every creation. setHeader comes first so title and back
        // are already set when the subclass hooks run.
        setHeader();
        initViews();
        initListeners();
        initData();
    }

    @Override
    public void setHeader() {
        // findViewById returns null when the layout has no such id, so pages without a header
        // simply get null fields.
        title = (TextView) findViewById(R.id.tv_title);
        back = findViewById(R.id.back_l);
        if (back != null) {
            back.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // A subclass that overrides onClick for its own views has to call super.onClick to keep
        // the back behavior, because only this branch finishes the page.
        if (back != null && v == back) {
            finish();
        }
    }

    /**
     * 处理服务器回复的 status：
     * 999 登录失效，提示 message（为空时提示“用户失效请重新登陆”），未打开过登录页时打开登录页；
     * 998 不处理；其他 status 清除登录失效标记。
     */
    public void isError(int status, String message) {
        if (status == 999) {
            String shownMessage = message;
            if (TextUtils.isEmpty(shownMessage)) {
                shownMessage = "用户失效请重新登陆";
            }
            ToastUtil.makeText(getApplicationContext(), shownMessage);
            EBLog.i("启动登录=" + getClass().getSimpleName());
            // Example: two replies both carry 999. Each one shows a toast, but only the first
            // opens LoginActivity, because the flag is true by the time the second arrives. A
            // later reply with any status other than 998 or 999 clears the flag.
            if (!EBApplication.isopenlogin) {
                startActivity(new Intent(this, LoginActivity.class));
            }
            EBApplication.isopenlogin = true;
        } else if (status == 998) {
            // 998：不处理
        } else {
            EBApplication.isopenlogin = false;
        }
    }

    /**
     * 事件回调，子类按需处理
     */
    public void onEventMainThread(Event event) {
    }

    public View getViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void showSoftKeyboard(View view) {
        // Focus is requested first because the input method attaches to the focused view.
        // SHOW_IMPLICIT marks the request as not coming directly from the user.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void showProgressDialog() {
        // One dialog per activity is created on first use and reused. The isShowing check keeps
        // repeated calls from showing it again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在加载");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void hideProgressDialog() {
        // 未显示过也可以调用
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showToast(String message) {
        ToastUtil.makeText(this, message);
    }

    @Override
    public void openActivityForResult(Class<?> openClass, int requestCode, Bundle bundle) {
        // bundle 为 null 时不带参数
        Intent intent = new Intent(this, openClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Class<?> openClass, Bundle bundle) {
        Intent intent = new Intent(this, openClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    public void setResultOk(Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The data Intent is attached even without a bundle. setResult only records it, and it is
        // delivered when this activity finishes.
        setResult(RESULT_OK, intent);
    }
}
