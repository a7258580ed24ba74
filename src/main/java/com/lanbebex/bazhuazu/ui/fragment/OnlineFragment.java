/*
 * Lets a user type an amount, pick Alipay or WeChat in a dialog, confirm, and then pay it as a
 * direct-pay order. A click on the submit button parses the amount into endprice and shows the
 * pay-way chooser. Its "go" button opens a confirm dialog, and confirming shows a progress dialog
 * and calls createOrder. On success, createOrder stores orderId and dispatches on payWay to zfbPay
 * or wxPay. Those methods fetch payment parameters with that orderId and hand a request to PayAPI.
 * Because endprice, payWay, orderId and uuid are read by the later requests, the order must be
 * created before either pay call runs. The isFirst and isZfbPay fields, together with onResume,
 * close the host activity when the user comes back from the WeChat path.
 */
package com.lanbebex.bazhuazu.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityOnlineCode;
import com.lanbebex.bazhuazu.ui.activity.LoginActivity;
import com.lanbebex.bazhuazu.ui.activity.ResBuyOrderActivity;
import com.lanbebex.bazhuazu.ui.activity.RestaurantPayBuildCodeActivity;
import com.lanbebex.bazhuazu.ui.custom.NoDoubleClickListener;
import com.lanbebex.bazhuazu.util.CashierInputFilter;
import com.lanbebex.bazhuazu.util.DBundle;
import com.lanbebex.bazhuazu.util.DialogUtil;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.alipayD.AliPayReq;
import com.lanbebex.bazhuazu.util.alipayD.PayAPI;
import com.lanbebex.bazhuazu.util.alipayD.WechatPayReq;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.lanbebex.bazhuazu.util.security.Utils;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.MaterialDialog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineFragment extends Fragment {

    /**
     * Amount input whose text decides the submit button's fill color; the click handler reads and
     * parses it.
     */
    private EditText edit_pauNumber;
    private Button submitButton;
    /**
     * The submit button's own background, so recoloring this object recolors the button directly.
     */
    private GradientDrawable drawable;
    /**
     * Set from the input on each submit and sent as totalAmount through "" + endprice, so Double's
     * toString applies: 12.5 is sent as "12.5", and 12 is sent as "12.0".
     */
    private Double endprice;//消费面额
    /**
     * Created lazily on first show and then reused for every later payment attempt.
     */
    private ProgressDialog progressDialog;

    /**
     * Reassigned each time the chooser layout is inflated, so these always point at the latest
     * dialog's icons.
     */
    private ImageView zfb_img;
    private ImageView wx_img;
    /**
     * Reset to 0 on every submit; it only becomes 1 when the WeChat row is tapped and WeChat is
     * installed.
     */
    private int payWay;//0支付宝 1微信
    //微信检查是否已安装
    private boolean sIsWXAppInstalledAndSupported;

    /**
     * Empty until a createOrder response carries a non-null orderId; otherwise it keeps its
     * previous value, which both pay requests then send.
     */
    private String orderId = "";//订单id
    /**
     * Read once in initviews and sent as randomKey, a header on order creation and a form
     * parameter on the WeChat pay request.
     */
    private String uuid = "";
    /**
     * Makes the first onResume after creation skip the finish check.
     */
    private boolean isFirst = true;
    /**
     * Set false only when the WeChat path starts; onResume then finishes the host on the next
     * resume. The 998 and failure branches in wxPay set it back to true, so returning after those
     * leaves the screen open.
     */
    private boolean isZfbPay = true;


    /**
     * Inflates the layout and wires every listener before returning the view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online, container, false);
        initviews(view);
        return view;

    }

    /**
     * Also sets two application-wide flags on EBApplication that other screens read. Everything
     * else here is local wiring of the input, the button and the pay-way dialog.
     */
    private void initviews(View view) {
        //检查微信是否已经安装
        IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), null);
        sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled();
        EBLog.i("微信是否可用=" + sIsWXAppInstalledAndSupported);
        EBApplication.isorderList = false;
        EBApplication.isResBuy = true;
        uuid = Utils.getMyUUID();
        edit_pauNumber = (EditText) view.findViewById(R.id.pay_number);
        // setFilters replaces the whole filter array, so any filter declared on this field in the
        // layout no longer applies.
        InputFilter[] filters = new InputFilter[]{new CashierInputFilter()};
        edit_pauNumber.setFilters(filters);
        submitButton = (Button) view.findViewById(R.id.submit_button);
        // The cast requires the button's background to be a shape drawable; any other drawable
        // type throws ClassCastException here.
        drawable = (GradientDrawable) submitButton.getBackground();
        drawable.setStroke(2, getResources().getColor(R.color.translucent));
        edit_pauNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only changes color: gray when empty, yellow otherwise. The button stays
                // clickable either way, and the click handler itself ignores empty text.
                if (edit_pauNumber.getText().toString().equals("")) {
                    drawable.setColor(getResources().getColor(R.color.gray_9));

                } else {
                    drawable.setColor(getResources().getColor(R.color.yellow_));
                }
            }
        });

        // Each accepted click with non-empty text builds a new chooser dialog and new row
        // listeners.
        submitButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String s = edit_pauNumber.getText().toString();
                if (s.length() > 0) {
                    // Assumes the filtered text parses as a number; parseDouble throws
                    // NumberFormatException on anything it cannot read.
                    endprice = Double.parseDouble(s);
                    // Alipay becomes the default for every fresh chooser, whatever was picked last
                    // time.
                    payWay = 0;
                    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_pay_way, null);
                    zfb_img = (ImageView) view.findViewById(R.id.zfb_img);
                    wx_img = (ImageView) view.findViewById(R.id.wx_img);
                    // Kept final so the "go" handler below can dismiss this same dialog.
                    final Dialog dialog = DialogUtil.toShowSeclectPayWayDialog(getActivity(), view);
                    view.findViewById(R.id.zfb).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            payWay = 0;
                            zfb_img.setImageResource(R.drawable.right_pay_select);
                            wx_img.setImageResource(R.drawable.right_pay);
                        }
                    });
                    view.findViewById(R.id.wx).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without WeChat installed the tap only shows a toast, and payWay and
                            // both icons stay unchanged.
                            if (sIsWXAppInstalledAndSupported) {
                                payWay = 1;
                                zfb_img.setImageResource(R.drawable.right_pay);
                                wx_img.setImageResource(R.drawable.right_pay_select);
                            } else {
                                ToastUtil.makeText(getActivity(), "您还没有安装微信");
                            }
                        }
                    });
                    view.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The chosen payWay and endprice survive in fields, so the confirm
                            // dialog and the requests after it still see them once the chooser is
                            // gone.
                            OnlineFragment.this.MaterialDialogDefault();
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }


    /**
     * The left button leaves the whole screen by finishing the host activity. The right button
     * starts the chain of requests, and its progress dialog stays up across the order request and
     * the pay request; each terminal branch hides it.
     */
    private void MaterialDialogDefault() {
        final MaterialDialog dialog = new MaterialDialog(getActivity());
        dialog.content("确认是否支付？")
                .btnText("取消", "确定")
                .show();

        dialog.setOnBtnClickL(new OnBtnClickL() {
                                  @Override
                                  public void onBtnClick() {
                                      // Finishing the activity on cancel means no order is created
                                      // and the amount entry is abandoned.
                                      getActivity().finish();
                                      dialog.dismiss();
                                  }
                              },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        // Shown before the request so the user cannot act again while the order is
                        // being created.
                        showProgressDialog();
                        createOrder();
                        dialog.dismiss();
                    }
                }
        );

    }

    /**
     * 微信支付
     */
    private void wxPay() {
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(getActivity()))
                .addHeader("userId", SPUtils.getUserId(getActivity()))
                .url("https://app.api.payshop.example/web.app/pay/payOrderForDirectByWxpay.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(getActivity()))
                .addParams("orderId", orderId)
                .addParams("randomKey", uuid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(getActivity(), "连接服务器失败，请稍后再试");
                        EBLog.i("微信付款onError=" + e.getMessage());
                        hideProgressDialog();
                        openActivityForResult(ResBuyOrderActivity.class, 0,
                                new DBundle().putInt("orderType", 10).
                                        putInt("status", 1000).
                                        putString("orderId", orderId).
                                        get());
                        getActivity().finish();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("微信付款=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            // On 999 the server message is shown, or a fallback when it is empty.
                            // Login opens only if isopenlogin is not already set, and the flag is
                            // then set, so several such responses open at most one login screen
                            // until a normal response clears it at the else branch.
                            if (status == 999) {//错误
                                String message = jsonObject.getString("message");
                                message = message.length() > 0 ? message : "用户失效请重新登陆";
                                hideProgressDialog();
                                ToastUtil.makeText(getActivity().getApplicationContext(), message);
                                EBLog.i("启动登录=onlf1");
                                if (!EBApplication.isopenlogin) {
                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                }
                                EBApplication.isopenlogin = true;

                            } else if (status == 998) {
                                hideProgressDialog();
                                isZfbPay = true;
                            } else {
                                EBApplication.isopenlogin = false;
                                // success is only consulted when status is neither 999 nor 998.
                                if (success) {
                                    EntityOnlineCode enti = JSON.parseObject(response, EntityOnlineCode.class);
                                    if (enti.message.length() > 0) {
                                        ToastUtil.makeText(getActivity(), enti.message);
                                    }

                                    // Prepay id, nonce, timestamp and sign come from the server
                                    // response, while the package value is the fixed "Sign=WXPay".
                                    WechatPayReq wechatPayReq = new WechatPayReq.Builder()
                                            .with(getActivity())
                                            .setAppId("YOUR_WECHAT_APP_ID")
                                            .setPartnerId("YOUR_WECHAT_PARTNER_ID")
                                            .setPrepayId(enti.value.payCode)
                                            .setPackageValue("Sign=WXPay")
                                            .setNonceStr(enti.value.noncestr)
                                            .setTimeStamp(enti.value.timestamp)
                                            .setSign(enti.value.sign)
                                            .create();
                                    PayAPI.getInstance().sendPayRequest(wechatPayReq);
                                } else {//其他错误
                                    hideProgressDialog();
                                    isZfbPay = true;
                                }
                            }
                        } catch (JSONException e) {
                            hideProgressDialog();
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 支付宝支付
     */
    private void zfbPay() {
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(getActivity()))
                .addHeader("userId", SPUtils.getUserId(getActivity()))
                .url("https://app.api.payshop.example/web.app/pay/payOrderForDirectByAlipay.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(getActivity()))
                .addParams("orderId", orderId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(getActivity(), "连接服务器失败，请稍后再试");
                        hideProgressDialog();
                        openActivityForResult(ResBuyOrderActivity.class, 0,
                                new DBundle().putInt("orderType", 10).
                                        putInt("status", 1000).
                                        putString("orderId", orderId).
                                        get());
                        getActivity().finish();
                        EBLog.i("付款onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("付款=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            if (status == 999) {//错误
                                String message = jsonObject.getString("message");
                                message = message.length() > 0 ? message : "用户失效请重新登陆";
                                hideProgressDialog();
                                ToastUtil.makeText(getActivity().getApplicationContext(), message);
                                EBLog.i("启动登录=onlf1");
                                if (!EBApplication.isopenlogin) {
                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                }
                                EBApplication.isopenlogin = true;

                            } else if (status == 998) {
                                hideProgressDialog();
                            } else {
                                EBApplication.isopenlogin = false;
                                if (success) {
                                    EntityOnlineCode enti = JSON.parseObject(response, EntityOnlineCode.class);
                                    if (enti.message.length() > 0) {
                                        ToastUtil.makeText(getActivity(), enti.message);
                                    }
                                    String orderInfo = enti.value.payCode;

                                    AliPayReq aliPayReq = new AliPayReq.Builder()
                                            .with(getActivity())
                                            .setOrderInfo(orderInfo)
                                            .create()
                                            .setOnAliPayListener(new AliPayReq.OnAliPayListener() {

                                                @Override
                                                public void onPaySuccess(String resultInfo) {
                                                    EBLog.i("支付宝onPaySuccess的订单号=" + orderId);
                                                    hideProgressDialog();
                                                    Intent intent = new Intent(getActivity(), RestaurantPayBuildCodeActivity.class);
                                                    intent.putExtra("price", endprice);
                                                    if (payWay == 1) {
                                                        intent.putExtra("payway", "微信支付");
                                                    } else {
                                                        intent.putExtra("payway", "支付宝支付");
                                                    }
                                                    intent.putExtra("orderId", orderId);
                                                    if (getActivity().getIntent().getIntExtra("haveMerId", 0) == 1) {
                                                        intent.putExtra("haveMerId", 1);
                                                        intent.putExtra("merName", getActivity().getIntent().getStringExtra("merName"));
                                                    }
                                                    startActivity(intent);
                                                    getActivity().finish();
                                                }

                                                @Override
                                                public void onPayFailure(String resultInfo) {
                                                    EBLog.i("支付宝resultInfo");
                                                    hideProgressDialog();
                                                    openActivityForResult(ResBuyOrderActivity.class, 0,
                                                            new DBundle().putInt("orderType", 10).
                                                                    putInt("status", 1000).
                                                                    putString("orderId", orderId).
                                                                    get());
                                                    getActivity().finish();
                                                }

                                                @Override
                                                public void onPayConfirmimg(String resultInfo) {
                                                    EBLog.i("支付宝resultInfo");
                                                    hideProgressDialog();
                                                }

                                                @Override
                                                public void onPayCheck(String status) {
                                                    EBLog.i("支付宝status");
                                                    hideProgressDialog();
                                                }
                                            });
                                    PayAPI.getInstance().sendPayRequest(aliPayReq);

                                } else {//其他错误
                                    hideProgressDialog();
                                }
                            }
                        } catch (JSONException e) {
                            hideProgressDialog();
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Creates the order for endprice, then stores the returned orderId and starts the pay request
     * for payWay. Neither pay method runs unless this response takes the success branch.
     */
    private void createOrder() {

        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(getActivity()))
                .addHeader("userId", SPUtils.getUserId(getActivity()))
                .addHeader("randomKey", uuid)
                .url("https://app.api.payshop.example/web.app/pay/createAppDirectPayOrder.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(getActivity()))
                .addParams("totalAmount", "" + endprice)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(getActivity(), "连接服务器失败，请稍后再试");
                        hideProgressDialog();
                        EBLog.i("创建订单onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("创建订单=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");

                            if (status == 999) {//错误
                                hideProgressDialog();
                                String message = jsonObject.getString("message");
                                message = message.length() > 0 ? message : "用户失效请重新登陆";
                                ToastUtil.makeText(getActivity().getApplicationContext(), message);
                                EBLog.i("启动登录=onlf2");
                                if (!EBApplication.isopenlogin) {
                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                }
                                EBApplication.isopenlogin = true;
                            } else if (status == 998) {
                                hideProgressDialog();
                            } else {
                                EBApplication.isopenlogin = false;
                                if (success) {
                                    EntityOnlineCode enti = JSON.parseObject(response, EntityOnlineCode.class);
                                    if (enti.message.length() > 0) {
                                        ToastUtil.makeText(getActivity(), enti.message);
                                    }
                                    // A null orderId leaves the field as it was; otherwise the id
                                    // is also published to EBApplication.ORDERId for other
                                    // screens.
                                    if (enti.value.orderId != null) {
                                        orderId = enti.value.orderId;
                                        EBApplication.ORDERId = orderId;
                                    }
                                    switch (payWay) {
                                        case 0://支付宝
                                            // isZfbPay is set before the request so that the
                                            // resume following the WeChat app finishes the host.
                                            isZfbPay = true;
                                            zfbPay();
                                            break;
                                        case 1://微信
                                            isZfbPay = false;
                                            wxPay();
                                            break;
                                    }

                                } else {//其他错误
                                    hideProgressDialog();
                                }
                            }
                        } catch (JSONException e) {
                            hideProgressDialog();
                            e.printStackTrace();
                        }

                    }
                });

    }

    @Override
    public void onDestroy() {
        hideProgressDialog();
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();

    }

    /**
     * The bundle is optional. Every caller finishes the host right after this call, so this
     * fragment never receives the result.
     */
    private void openActivityForResult(Class<?> openClass, int requestCode, Bundle bundle) {
        Intent intent = new Intent(getActivity(), openClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onResume() {
        if (!isFirst && !isZfbPay) {
            EBLog.i("走online的onResume");
            getActivity().finish();
        }
        isFirst = false;
        isZfbPay = true;
        super.onResume();
    }

    /**
     * 显示数据加载对话框
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("正在支付");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so any branch can call
     * it without checking.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();

        }
    }

}
