/*
 * Collects a card number, holder name and bank branch, asks the user to confirm them in a dialog,
 * then posts them as a JSON account record to the server. onCreate wires the views. When the title
 * extra equals the literal 编辑银行卡 (edit mode), it also prefills the fields and the default switch
 * from intent extras. The submit button checks the fields, showNormalDialog confirms them, and its
 * positive button calls submit. goDJ and getBztList are separate form posts that share the static
 * EBApplication.isopenlogin flag with other screens, so that status 999 opens the login screen
 * only once.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityBank;
import com.lanbebex.bazhuazu.bean.home.IntergralBean;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.jaeger.library.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankCardActivity extends Activity {
    private ArrayList<String> mDatas;
    private RecyclerView listView;
    private TextView jifen;
    private IntergralBean intergralBean;
    private Button button;
    private EditText cardNumberEdit,nameEdit,bankEdit;
    private Switch aSwitch;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_addbank);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.c333));
        TextView title = (TextView) findViewById(R.id.tv_title);
        // This one extra decides both the visible title and the mode. submit compares it again to
        // decide whether to send an accountId.
        String titleText = getIntent().getStringExtra("title");
        title.setText(titleText);
        aSwitch = (Switch) findViewById(R.id.switch_b);
        LinearLayout back= (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cardNumberEdit= (EditText) findViewById(R.id.card_number1);
        nameEdit= (EditText) findViewById(R.id.card_number2);
        bankEdit= (EditText) findViewById(R.id.card_number3);
        // In edit mode the default switch is on only when the "default" extra is exactly "1". Any
        // other value, such as "0", leaves it off.
        if (titleText.equals("编辑银行卡")){
            cardNumberEdit.setText(getIntent().getStringExtra("card"));
            nameEdit.setText(getIntent().getStringExtra("name"));
            bankEdit.setText(getIntent().getStringExtra("bank"));
            if (getIntent().getStringExtra("default").equals("1")){
                aSwitch.setChecked(true);
            }else {
                aSwitch.setChecked(false);
            }
        }
        button= (Button) findViewById(R.id.enable_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are checked in order: card, name, bank. Only the first empty one is
                // reported. TextUtils.isEmpty checks length only, so a field holding just spaces
                // passes.
                if (TextUtils.isEmpty(cardNumberEdit.getText())){
                    ToastUtil.makeText(AddBankCardActivity.this,"卡号不能为空");
                }else if (TextUtils.isEmpty(nameEdit.getText())){
                    ToastUtil.makeText(AddBankCardActivity.this,"姓名不能为空");
                }else if (TextUtils.isEmpty(bankEdit.getText())){
                    ToastUtil.makeText(AddBankCardActivity.this,"开户行不能为空");
                }else {
                   // The dialog is reached only when all three fields are non-empty.
                   showNormalDialog(cardNumberEdit.getText().toString(),nameEdit.getText().toString(),bankEdit.getText().toString());
                }
            }
        });
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds an EntityBank from the arguments, the stored login data and the switch, then posts it
     * asynchronously. The screen closes only on a true success flag.
     */
    private void submit(String cardNumber,String name,String bank) {
        // The switch is read at submit time, so toggling it while the dialog is open still counts.
        String isDefault = "0";
        if (aSwitch .isChecked()){
            isDefault = "1";
        }

        EntityBank entityBank = new EntityBank();
        entityBank.setUserId(SPUtils.getUserId(this));
        entityBank.setUserName(name);
        entityBank.setBankAccount(cardNumber);
        // Only edit mode sets an accountId. fastjson leaves null fields out of the JSON by
        // default, so a new card's body has no accountId key.
        if (getIntent().getStringExtra("title").equals("编辑银行卡")) {
            entityBank.setAccountId(getIntent().getStringExtra("accountId"));
        }
        entityBank.setBankAddress(bank);
        entityBank.setIsDefault(isDefault);
        // isDelete is always sent as "0" from this screen.
        entityBank.setIsDelete("0");
        // The phone comes from the preference key userPhone, with an empty string as the fallback.
        entityBank.setMobilePhone(SPUtils.getParam(this,"userPhone","").toString());
        // A new OkHttpClient is built for each submit, so no connection pool is shared with the
        // OkHttpUtils calls below.
        OkHttpClient client = new OkHttpClient();
        MediaType JSONtype = MediaType.parse("application/json; charset=utf-8");
        // fastjson turns the bean's getters into the JSON body. The same text is logged and then
        // sent.
        String json = JSON.toJSONString(entityBank);
        EBLog.i("提交订单="+json);
        RequestBody body = RequestBody.create(JSONtype,json);
        // The token and userId go in headers. The userId is also inside the JSON body through
        // setUserId.
        Request request=new Request.Builder().url("https://api.cardpay.example/web.app/uc/bankaccount/setBandAccount.aj").addHeader("token", SPUtils.getToken(this)).addHeader("userId",SPUtils.getUserId(this)).post(body).build();
        // enqueue returns at once. OkHttp runs these callbacks on its own background thread, not
        // the main thread.
        client.newCall(request).enqueue(new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.makeText(AddBankCardActivity.this,"连接服务器失败，请稍后再试");
                EBLog.i("iiionFailure="+e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
               EBLog.i("iii="+response.toString());
               try {
                   // The response body can be read only once. A malformed body or a missing
                   // success key throws, and the catch below only prints the error.
                   String body = response.body().string();
                   EBLog.i("餐卡支付返回="+body);
                   JSONObject jsonObject = new JSONObject(body);
                   boolean success = jsonObject.getBoolean("success");
                   // A false success keeps the form open and shows no message, so the user can
                   // edit the fields and submit again.
                   if (success){
                       finish();
                   }

               } catch (Exception e) {
                   e.printStackTrace();
               }
            }
        });
    }
    /**
     * Posts userId, the orderId extra and the given accountId as form parameters, then reacts to
     * the response's status and success fields.
     */
    public void goDJ(String accountId){
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://api.cardpay.example/web.app/lotteryorder/udpateLotteryOrderBank.aj")
                .tag(this)
                .addParams("userId",  SPUtils.getUserId(this))
                .addParams("orderId",  getIntent().getStringExtra("orderId"))
                .addParams("accountId", accountId)
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        EBLog.i("iii="+e.toString());
                        ToastUtil.makeText(getApplicationContext(),"连接服务器失败，请稍后再试");
                    }
                    @Override
                    public void onResponse(String response, int id)
                    {
                        EBLog.i("iii="+response);
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            // status selects the branch: 999 forces a login, 998 does nothing, and
                            // every other value shows the message.
                            int status = jsonObject.getInt("status");
                            // Status 0 also falls through to the final else below, which toasts
                            // the message again.
                            if (status==0){
                                String message=jsonObject.getString("message");
                                ToastUtil.makeText(getApplicationContext().getApplicationContext(),message);
                            }
                            if (status==999)
                            {
                                String message=jsonObject.getString("message");
                                // An empty server message is replaced by a fixed fallback text, so
                                // the toast is never blank.
                                if (message.length()<=0)
                                {
                                    message="用户失效请重新登陆";
                                }
                                ToastUtil.makeText(getApplicationContext().getApplicationContext(),message);
                                EBLog.i("启动登录="+"nearby");
                                // The shared flag lets only the first 999 open LoginActivity. For
                                // example, with the flag false, a first 999 opens login and sets
                                // it true, and a second 999 only shows a toast.
                                if (!EBApplication.isopenlogin)
                                {


                                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                }
                                EBApplication.isopenlogin = true;
                            }
                            else if (status==998){

                            }
                            else {
                                // Reached for any status except 999 and 998. Resetting the flag
                                // here lets a later 999 open the login screen again.
                                EBApplication.isopenlogin = false;
                                String msg=jsonObject.getString("message");
                                // Both outcomes toast the server message, but only a true success
                                // closes this screen.
                                if (success)
                                {
                                    ToastUtil.makeText(getApplicationContext().getApplicationContext(),msg);
                                    finish();
                                }else {
                                    ToastUtil.makeText(getApplicationContext().getApplicationContext(),msg);
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Posts only the userId. The response drives only toasts and the shared login flag; no count
     * from it is stored or shown.
     */
    public void getBztList(){
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://api.cardpay.example/web.app/card/selectUserActivatingCardCount.aj")
                .tag(this)
                .addParams("userId",  SPUtils.getUserId(this))
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {

                        ToastUtil.makeText(getApplicationContext(),"连接服务器失败，请稍后再试");
                    }
                    @Override
                    public void onResponse(String response, int id)
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            // Although success is not used afterwards, getBoolean throws when the
                            // key is missing, and that skips all handling below.
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            if (status==0){
                                String message=jsonObject.getString("message");
                                ToastUtil.makeText(getApplicationContext().getApplicationContext(),message);
                            }
                            if (status==999)
                            {
                                String message=jsonObject.getString("message");
                                if (message.length()<=0)
                                {
                                    message="用户失效请重新登陆";
                                }
                                ToastUtil.makeText(getApplicationContext().getApplicationContext(),message);
                                EBLog.i("启动登录="+"nearby");
                                if (!EBApplication.isopenlogin)
                                {
                                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                }
                                EBApplication.isopenlogin = true;
                            }
                            else if (status==998){

                            }
                            else {
                                // Any status other than 999 and 998 clears the login flag, as in
                                // goDJ.
                                EBApplication.isopenlogin = false;
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

    }
    /**
     * Shows the name, card number and bank on separate lines so the user can check them before
     * anything is sent.
     */
    private void showNormalDialog(String cardNumber,String name,String bank){
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(AddBankCardActivity.this);
        normalDialog.setTitle("请确认您填写的银行卡信息:");
        normalDialog.setMessage("姓名 :"+name+"\n"+"卡号 :"+cardNumber+"\n"+"开户行 :"+bank);
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The fields are read again when the button is clicked, not taken from
                        // this method's arguments. Submit runs with whatever the fields hold at
                        // that moment.
                        submit(cardNumberEdit.getText().toString(),
                                nameEdit.getText().toString(),
                                bankEdit.getText().toString());
                    }
                });
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog closes itself after a button click, so cancelling just
                        // dismisses it and leaves the form as it was.
                        return;
                    }
                });
        // 显示
        normalDialog.show();
    }

}
