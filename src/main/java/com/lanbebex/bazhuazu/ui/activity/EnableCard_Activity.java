/*
 * Shows a form for activating an equity card and, on start, asks the server how many cards the
 * user may activate. onCreate builds the views and listeners, then calls getBztList, whose reply
 * writes the count into bzt_no. The activate button checks the three text inputs in order and
 * passes them to submit only when all are filled. The spinner listener and submit share
 * identityType, so the code sent is the one for the document type last selected. A successful
 * activation sets a static flag in Constant and closes the screen; an unsuccessful one shows the
 * server's message.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.util.Constant;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.jaeger.library.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class EnableCard_Activity extends Activity {

    private List<String> data_list;
    private ArrayAdapter<String> arr_adapter;
    private Spinner spinner;
    private TextView type;
    private TextView bzt_no;

    private EditText cardNumberInput;
    private EditText nameInput;
    private EditText identityInput;
    private TextView button;
    /**
     * Starts at 10, the code for spinner position 0, so it matches the first list entry before any
     * selection event changes it.
     */
    private int identityType = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_enable_card);
        StatusBarUtil.setColor(this, this.getResources().getColor(R.color.c333));

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("激活权益");

        TextView title_right = (TextView) findViewById(R.id.tv_right);
        title_right.setText("去购卡");
        title_right.setVisibility(View.VISIBLE);
        title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EnableCard_Activity.this, CardListActivity.class));


            }
        });
        type = (TextView) findViewById(R.id.type);
        //数据
        spinner = (Spinner) findViewById(R.id.spinner);
        data_list = new ArrayList<String>();
        data_list.add("身份证");
        data_list.add("港澳台身份证");
        data_list.add("护照");

        //适配器
        arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list);
        //设置样式
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        spinner.setAdapter(arr_adapter);


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner position maps to a code: 0→10, 1→20, 2→30, in the same order as
                // data_list. A new list entry needs its own case here, or identityType keeps
                // whatever was selected before.
                switch (position){
                    case 0:
                        identityType=10;
                        break;
                    case 1:
                        identityType=20;
                        break;
                    case 2:
                        identityType=30;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // This only changes the label text. identityType keeps its previous value.
                type.setText("身份证");
            }
        });
        // bzt_no must be found before getBztList starts, because that request's reply writes the
        // card count into it.
        bzt_no = (TextView) findViewById(R.id.bzt_number);
        getBztList();


        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        RelativeLayout relativeLayout= (RelativeLayout) findViewById(R.id.enable_list);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(EnableCard_Activity.this, NewCardListActivity.class);
                i.putExtra("enable","y");
                startActivity(i);
            }
        });

        cardNumberInput = (EditText) findViewById(R.id.card_number1);
        nameInput = (EditText) findViewById(R.id.card_number2);
        identityInput = (EditText) findViewById(R.id.card_number3);
        button = (TextView) findViewById(R.id.enable_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in on-screen order (card number, name, identity number), and
                // only the first empty one gets a toast. For example, with name and identity both
                // empty, only the name message appears. TextUtils.isEmpty treats only zero-length
                // text as empty, so a field holding spaces passes.
                if (TextUtils.isEmpty(cardNumberInput.getText())) {
                    ToastUtil.makeText(EnableCard_Activity.this, "卡号不能为空");

                } else if (TextUtils.isEmpty(nameInput.getText())) {
                    ToastUtil.makeText(EnableCard_Activity.this, "姓名不能为空");
                } else if (TextUtils.isEmpty(identityInput.getText())) {
                    ToastUtil.makeText(EnableCard_Activity.this, "身份证号不能为空");
                } else {
                    // The inputs are handed over as raw strings with no trimming; identityType is
                    // read later, inside submit, not here.
                    submit(cardNumberInput.getText().toString(), nameInput.getText().toString(), identityInput.getText().toString());
                }
            }
        });
        // super.onCreate runs only after every view and listener is set up and after the count
        // request has been started.
        super.onCreate(savedInstanceState);
    }

    /**
     * userId goes out both as a header and as a form field. identityType is sent as decimal text,
     * e.g. identityType 20 becomes "20".
     */
    private void submit(String cardNumber, String userName, String identity) {
        // Token, userId and the stored userPhone are read from SPUtils at the moment of the call,
        // so they reflect the session saved at that time. tag(this) ties the request to this
        // activity for cancellation by tag.
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(EnableCard_Activity.this))
                .addHeader("userId", SPUtils.getUserId(EnableCard_Activity.this))
                .url("https://api.cardapp.example/web.app/card/cardActivatingIdentity.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(EnableCard_Activity.this))
                .addParams("equityCardNumber", cardNumber)
                .addParams("userName", userName)
                .addParams("identity", identity)
                .addParams("identityType", identityType+"")
                .addParams("mobilePhone", SPUtils.getParam(this, "userPhone", "").toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, final Exception e, int id) {
                        ToastUtil.makeText(EBApplication.ebApplication, "连接服务器失败，请稍后再试");
                        EBLog.i("轮播图onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("轮播图=" + response);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            // A reply without a boolean success field throws JSONException here,
                            // and the catch only prints it, so the user sees no toast for such a
                            // reply.
                            boolean success = jsonObject.getBoolean("success");
                            if (success){
                               // kkcg is a static flag, so it is still set after finish closes
                               // this screen.
                               Constant. kkcg = true;
                               finish();
                            }else {
                                // If the message field is missing, getString throws, and the catch
                                // below swallows the exception without a toast.
                                ToastUtil.makeText(EnableCard_Activity.this,jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * 获取用户可激活卡数量
     */
    public void getBztList() {
        // Apart from the token header, the request carries only userId, both as a header and as a
        // form field.
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://api.cardapp.example/web.app/card/selectUserActivatingCardCount.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        ToastUtil.makeText(getApplicationContext(), "连接服务器失败，请稍后再试");
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            // status is required: a reply without it throws before any branch
                            // below runs, so nothing is shown and the count label keeps its text.
                            int status = jsonObject.getInt("status");
                            // This check stands apart from the chain below. A status 0 reply
                            // therefore first toasts its message and then also falls into the
                            // final else, which clears isopenlogin and, when success is true,
                            // fills the count.
                            if (status == 0) {
                                String message = jsonObject.getString("message");
                                ToastUtil.makeText(getApplicationContext().getApplicationContext(), message);
                            }
                            // For status 999, an empty message is replaced with a default text.
                            // LoginActivity is started only while isopenlogin is false. Setting
                            // the flag to true afterwards stops later 999 replies from opening it
                            // again until some other reply clears the flag.
                            if (status == 999) {
                                String message = jsonObject.getString("message");
                                if (message.length() <= 0) {
                                    message = "用户失效请重新登陆";
                                }
                                ToastUtil.makeText(getApplicationContext().getApplicationContext(), message);

                                EBLog.i("启动登录=" + "nearby");
                                if (!EBApplication.isopenlogin) {
                                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                }
                                EBApplication.isopenlogin = true;

                            } else if (status == 998) {


                            } else {
                                // Any other status resets the shared flag, so a later 999 reply
                                // may open the login screen once more.
                                EBApplication.isopenlogin = false;
                                if (success) {
                                    // value is read as a string and parsed again as JSON. Its
                                    // cardCount is shown as text; for example, a value of
                                    // {"cardCount":3} puts 3 in the label.
                                    JSONObject valueJson = new JSONObject(jsonObject.getString("value"));
                                    bzt_no.setText(valueJson.getString("cardCount"));
                               }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
