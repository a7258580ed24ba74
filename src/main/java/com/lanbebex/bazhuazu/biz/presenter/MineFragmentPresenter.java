/*
 * Loads and updates the user's profile for the mine screen through three authenticated OkHttpUtils
 * posts. Each post sends the stored token and userId as headers and userId as a form field.
 * getMineMessage fills the name, avatar and customer service and caches them in SPUtils.
 * getMineMessage_m fills the currency, coupon and terminal counts and caches the integral.
 * update_image sends a new avatar URL. All three share one status handling: 999 shows a toast and
 * opens LoginActivity unless the static EBApplication.isopenlogin flag is already set; 998 ends
 * the reply with no view call; any other status clears that flag before success is read. Callbacks
 * go to the view given to the constructor, not to the inherited mvpView.
 */
package com.lanbebex.bazhuazu.biz.presenter;

import android.content.Context;
import android.content.Intent;

import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.biz.BasePresenter;
import com.lanbebex.bazhuazu.biz.iview.IMineFragmentView;
import com.lanbebex.bazhuazu.ui.activity.LoginActivity;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragmentPresenter extends BasePresenter<IMineFragmentView> {


    /**
     * Every callback in this class reports to this view, which the constructor sets.
     */
    private IMineFragmentView iMineFragmentView;
    /**
     * Used for SPUtils reads and writes, for toasts and for starting LoginActivity when a reply
     * arrives.
     */
    private Context context;

    public MineFragmentPresenter(IMineFragmentView iMineFragmentView, Context context){
        this.iMineFragmentView = iMineFragmentView;
        this.context = context;
    }

    /**
     * Fetches the profile by userId. The result arrives asynchronously through setMessage, onError
     * and onSuccess.
     */
    public void getMineMessage(){

        iMineFragmentView.showLoading();

        // The token and userId headers come from SPUtils helpers, while the userId form field is
        // read from the "userId" preference with an empty default.
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(context))  /* 获取「token」 */
                .addHeader("userId", SPUtils.getUserId(context))  /* 获取「userId」 */
                .url("https://app.api.service.example/web.app/userInfo/queryUserInfoById.aj")
                .addParams("userId", (String) SPUtils.getParam(context, "userId", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure hides the loading and reports an error with an empty
                        // type. onSuccess is not called on this path.
                        iMineFragmentView.hideLoading();
                        iMineFragmentView.onError("网络异常", "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject js = new JSONObject(response);
                            int status = js.getInt("status");
                            // Status 999 shows the server message, or a fixed fallback when that
                            // message is empty. It opens LoginActivity only if isopenlogin is
                            // still false, then sets the flag to true, so repeated 999 replies
                            // open only one login screen.
                            if (status == 999) {
                                String message = js.getString("message");
                                if (message.length() <= 0) {
                                    message = "用户失效请重新登陆";
                                }
                                ToastUtil.makeText(context.getApplicationContext(), message);
                                EBLog.i("启动登录=minef1");
                                if (!EBApplication.isopenlogin) {
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                }
                                EBApplication.isopenlogin = true;
                                return;
                            }
                            // Status 998 returns without calling the view at all and leaves the
                            // loading state as it is.
                            if (status == 998) {
                                return;
                            }
                            // Any other status resets the flag, so a later 999 reply opens
                            // LoginActivity again.
                            EBApplication.isopenlogin = false;
                            if (js.getBoolean("success")) {
                                String username;
                                // An empty nickName falls back to the saved userPhone masked by
                                // the regex, so 12345678901 becomes 123****8901. The default of
                                // eleven asterisks has no digits and stays unchanged. The same
                                // value is cached as myName.
                                if (js.getJSONObject("value").getString("nickName").equals("")) {
                                    username = SPUtils.getParam(context, "userPhone", "***********")
                                            .toString().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                                    SPUtils.setParam(context, "myName", SPUtils.getParam(context, "userPhone", "***********")
                                            .toString().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                                } else {
                                    username = js.getJSONObject("value").getString("nickName");
                                    SPUtils.setParam(context, "myName", js.getJSONObject("value").getString("nickName"));
                                }

                                // imgUrl and identity are cached before the view is updated. A
                                // missing field throws and skips setMessage.
                                SPUtils.setParam(context, "myImg", js.getJSONObject("value").getString("imgUrl"));
                                SPUtils.setParam(context, "myIdentity", js.getJSONObject("value").getString("identity"));

                                // 回调
                                iMineFragmentView.setMessage(
                                        js.getJSONObject("value").getString("imgUrl"),
                                        username,
                                        js.getJSONObject("value").getString("customerService"));
                            } else {

                                iMineFragmentView.onError(js.getString("message"), "");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            iMineFragmentView.onError("连接服务器失败，请稍后再试", "");
                        }
                        // Runs after every branch that does not return early, including after
                        // onError, so only the 999 and 998 paths skip onSuccess.
                        iMineFragmentView.onSuccess();
                    }
                });
    }


    /**
     * Fetches account figures with the same headers and status handling as getMineMessage, and
     * reports through setMessage_m.
     */
    public void getMineMessage_m(){

        iMineFragmentView.showLoading();

        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(context))
                .addHeader("userId", SPUtils.getUserId(context))
                .url("https://app.api.service.example/web.app/userInfo/queryUserAccountInfo.aj")
                .addParams("userId", (String) SPUtils.getParam(context, "userId", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        iMineFragmentView.hideLoading();
                        iMineFragmentView.onError("网络异常", "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject js = new JSONObject(response);
                            int status = js.getInt("status");
                            // Same 999 handling as getMineMessage, with its own log tag.
                            if (status == 999) {
                                String message = js.getString("message");
                                if (message.length() <= 0) {
                                    message = "用户失效请重新登陆";
                                }
                                ToastUtil.makeText(context.getApplicationContext(), message);
                                EBLog.i("启动登录=minef2");
                                if (!EBApplication.isopenlogin) {
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                }
                                EBApplication.isopenlogin = true;
                                return;
                            }
                            // Status 998 again returns with no view call and no onSuccess.
                            if (status == 998) {
                                return;
                            }

                            EBApplication.isopenlogin = false;
                            if (js.getBoolean("success")) {
                                // integral is only cached and is not passed to the view.
                                // transitCurrency, cardCoupons and cardCount go to setMessage_m as
                                // strings, so a missing one throws JSONException and reaches the
                                // catch.
                                SPUtils.setParam(context, "myIntegral", js.getJSONObject("value").getString("integral"));

                                // 回调
                                iMineFragmentView.setMessage_m(js.getJSONObject("value").getString("transitCurrency"),
                                        js.getJSONObject("value").getString("cardCoupons"),
                                        js.getJSONObject("value").getString("cardCount"));


                            } else {
                                iMineFragmentView.onError(js.getString("message"), "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            iMineFragmentView.onError("连接服务器失败，请稍后再试", "");
                        }
                        // As in getMineMessage, onSuccess also follows onError on the failure and
                        // parse-error paths.
                        iMineFragmentView.onSuccess();
                    }

                });

    }

    /**
     * Saves a new avatar URL for the stored userId. Unlike the two fetches, this method calls
     * onSuccess only when success is true.
     */
    public void update_image(String imgurl){

        iMineFragmentView.showLoading();

        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(context))
                .addHeader("userId", SPUtils.getUserId(context))
                .url("https://app.api.service.example/web.app/userInfo/updateImgUrl.aj")
                .addParams("userId", (String) SPUtils.getParam(context, "userId", ""))
                .addParams("imgUrl",imgurl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        iMineFragmentView.hideLoading();
                        iMineFragmentView.onError("网络异常", "");
                    }

                    // Ends the loading, then reports "success" to onSuccess or "message" to onError.
                    @Override
                    public void onResponse(String response, int id) {
                        iMineFragmentView.hideLoading();
                        try {
                            JSONObject js = new JSONObject(response);
                            int status = js.getInt("status");
                            // 999 handling matches the fetches. The loading was already hidden
                            // above, so this path only shows a toast and possibly opens login.
                            if (status == 999) {
                                String message = js.getString("message");
                                if (message.length() <= 0) {
                                    message = "用户失效请重新登陆";
                                }
                                ToastUtil.makeText(context.getApplicationContext(), message);
                                EBLog.i("启动登录=minef3");
                                if (!EBApplication.isopenlogin) {
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                }
                                EBApplication.isopenlogin = true;
                                return;
                            }
                            // Status 998 falls through the empty branch with no callback, while
                            // every other status resets isopenlogin before success is checked.
                            if (status == 998) {

                            }
                            else{
                                EBApplication.isopenlogin = false;
                                if (js.getBoolean("success")) {
                                    iMineFragmentView.onSuccess();
                                } else {
                                    iMineFragmentView.onError(js.getString("message"), "");
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure reports a connection error, and this method's catch
                            // never sends onSuccess.
                            iMineFragmentView.onError("连接服务器失败，请稍后再试", "");
                        }
                    }

                });

    }
}
