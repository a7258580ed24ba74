/*
 * Drives the phone login screen in two steps: getVerificationCode checks the number and asks the
 * server to send an SMS code, then login posts the phone, the code and the device MAC to the
 * login-or-register endpoint. Both steps use OkHttpUtils posts whose callbacks report through
 * mvpView, the view inherited from BasePresenter, and tag each error with a type string. A
 * successful code request starts a 60-second button countdown. A successful login hands userId and
 * accessToken to the view's setSp.
 */
package com.lanbebex.bazhuazu.biz.presenter;

import android.os.CountDownTimer;

import com.lanbebex.bazhuazu.biz.BasePresenter;
import com.lanbebex.bazhuazu.biz.iview.IUserLoginView;
import com.lanbebex.bazhuazu.util.PhoneFormatCheckUtils;
import com.lanbebex.bazhuazu.util.PhoneMessageUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter  extends BasePresenter<IUserLoginView> {

    private com.lanbebex.bazhuazu.bridge.security.SecurityManager securityManager;


    /**
     * 获取手机验证码
     * @param phone
     */
    public void getVerificationCode(String phone){

        // A rejected number gets an error with an empty type, and no request is sent.
        if(!PhoneFormatCheckUtils.isPhoneLegal(phone)){
            mvpView.onError("手机号格式不正确" , "");
            return;
        }

        /* 开启网络请求手机验证码 */
        OkHttpUtils.post()
                .url("https://app.api.service.example/web.app/common/send.aj")
                .addParams("mobilePhone",phone)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Transport failures are logged and shown as a network error tagged with
                        // the verification-code type, and no countdown starts.
                        EBLog.i("获取验证码error"+e.getMessage());
                        mvpView.onError("网络异常" , "验证码");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("获取验证码onResponse="+response);
                        // A reply whose "success" is false shows its message and starts no
                        // countdown.
                        try {
                            JSONObject json = new JSONObject(response);
                            if (!json.getBoolean("success")) {
                                mvpView.onError(json.getString("message") , "验证码");
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Tells the view that the countdown begins before the first tick arrives.
                        mvpView.startButtonCountDown();
                        /* 按钮倒计时 60秒 */
                        new CountDownTimer(60 * 1000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                // The timer outlives the request by up to a minute, so each tick
                                // and the finish check that mvpView is still set.
                                if (mvpView != null) {
                                    mvpView.executeButtonCountDown(millisUntilFinished / 1000 + "s");
                                }
                            }

                            public void onFinish() {
                                if (mvpView != null) {
                                    mvpView.stopButtonCountDown();
                                }
                            }
                        }.start();
                    }
                });
    }

    /**
     * The SMS code typed by the user is sent as verificationCode.
     */
    public void login(String phone, String verificationCode, String mac) {


        mvpView.showLoading();

        // mobileSource and registerSource are sent as fixed values, and mobileType comes from
        // PhoneMessageUtil.getSystemModel().
        OkHttpUtils
                .post()
                .url("https://app.api.service.example/web.app/login/loginOrRegister.aj")
                .addParams("mobilePhone", phone)
                .addParams("mobileMac", mac)
                .addParams("verificationCode", verificationCode)
                .addParams("mobileSource", "20")
                .addParams("mobileType", PhoneMessageUtil.getSystemModel())
                .addParams("registerSource", "10")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EBLog.i("登录onError="+e.getMessage());
                        e.printStackTrace();
                        // Network failures reach the view tagged with the login type.
                        mvpView.onError("网络异常" , "登录");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // 响应中含有 accessToken，不写入日志
                        EBLog.i("测试极光登录");
                        JSONObject json;
                        try {
                            json = new JSONObject(response);
                            // When success is false, the server message is passed on with an empty
                            // type. When it is true, userId and accessToken are read from the
                            // nested value object and passed to setSp.
                            if (!json.getBoolean("success")) {
                                mvpView.onError(json.getString("message") , "");
                            } else {
                                mvpView.setSp(json.getJSONObject("value").getString("userId") , json.getJSONObject("value").getString("accessToken"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply, or a missing success, value, userId or
                            // accessToken field, ends here as a connection failure tagged with the
                            // login type.
                            mvpView.onError("连接服务器失败，请稍后再试" , "登录");
                        }
                    }
                });

    }
}
