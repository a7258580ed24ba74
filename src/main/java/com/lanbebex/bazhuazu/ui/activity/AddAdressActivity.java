/*
 * Form for creating or editing a delivery address and posting it to the server as JSON. The
 * "title" extra chooses the mode: when it equals "编辑地址", the fields, district and default switch
 * are filled from intent extras and the address id is sent along. A spinner of fixed district
 * names writes its choice into the address text, and the switch keeps isDefault in step. The
 * submit button checks the fields before submitAdress sends them. The screen closes only after the
 * server answers with success set to true.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityAdress;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.jaeger.library.StatusBarUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class AddAdressActivity extends Activity implements View.OnClickListener {
    private Button button_submit;
    private Spinner spinner;
    private ArrayAdapter<String> arr_adapter;
    private List<String> data_list;
    private TextView address;
    private EditText name;
    private EditText phone;
    private EditText road;
    /**
     * Sent as the isDefault field; it holds "1" or "0" and is changed only by the switch listener.
     */
    private String isDefault = "0";
    private Switch aSwitch;

    /**
     * Lets the first spinner callback in edit mode restore the district from the intent instead of
     * the spinner's first entry.
     */
    private Boolean first = true;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_adress);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c333));
        TextView title = (TextView) findViewById(R.id.tv_title);
        // The "title" extra is compared with equals in several places below, so it must be
        // present.
        title.setText(getIntent().getStringExtra("title"));
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        address = (TextView) findViewById(R.id.address);
        spinner = (Spinner) findViewById(R.id.spinner);
        button_submit = (Button) findViewById(R.id.button_submit);
        button_submit.setOnClickListener(this);
        name = (EditText) findViewById(R.id.name);
        phone = (EditText) findViewById(R.id.phone);
        road = (EditText) findViewById(R.id.road);
        aSwitch = (Switch) findViewById(R.id.switch1);
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isDefault = "1";
                } else {
                    isDefault = "0";

                }
            }
        });
        // Fixed district choices; the selected string is copied into the address text and sent as
        // the district.
        data_list = new ArrayList<>();
        data_list.add("海淀区");
        data_list.add("东城区");
        data_list.add("西城区");
        data_list.add("朝阳区");
        data_list.add("丰台区");
        data_list.add("石景山区");
        data_list.add("顺义区");
        data_list.add("通州区");
        data_list.add("大兴区");
        data_list.add("房山区");
        data_list.add("门头沟区");
        data_list.add("昌平区");
        data_list.add("平谷区");
        data_list.add("密云区");
        data_list.add("怀柔区");
        data_list.add("延庆区");

        //适配器
        arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list);
        //设置样式
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        spinner.setAdapter(arr_adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                address.setText(data_list.get(position));
                // A spinner reports its initial selection once after layout, which would replace
                // the loaded district with the first list entry. In edit mode that first call
                // restores the intent's district instead, and later choices go through normally.
                if (first &&getIntent().getStringExtra("title").equals("编辑地址")) {
                    first = false;
                    address.setText(getIntent().getStringExtra("district"));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Shows a placeholder when the spinner reports that nothing is selected.
                address.setText("市/区");
            }
        });
        // In edit mode the extras "name", "phone", "district", "road" and "default" are read.
        // "default" must be present because equals is called on it.
        if (getIntent().getStringExtra("title").equals("编辑地址")) {
            name.setText(getIntent().getStringExtra("name"));
            phone.setText(getIntent().getStringExtra("phone"));
            address.setText(getIntent().getStringExtra("district"));
            road.setText(getIntent().getStringExtra("road"));
            // Turning the switch on here also sets isDefault to "1" through the listener above.
            if (getIntent().getStringExtra("default").equals("1")) {
                aSwitch.setChecked(true);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_submit:

                // Checks run in order and only the first missing field is reported. submitAdress
                // runs only when name, phone, district and street are all non-empty.
                if (TextUtils.isEmpty(name.getText())) {


                    ToastUtil.makeText(this, "请填写收件人姓名");
                } else if (TextUtils.isEmpty(phone.getText())) {

                    ToastUtil.makeText(this, "请填写收件人电话");
                } else if (TextUtils.isEmpty(address.getText()) | TextUtils.isEmpty(road.getText())) {

                    ToastUtil.makeText(this, "请补充收货人地址  ");
                } else {
                    submitAdress();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the address entity from the form and posts it asynchronously, so it returns before
     * the server answers; the outcome is handled in the callback.
     */
    public void submitAdress() {
        EntityAdress entityAddress = new EntityAdress();

        entityAddress.setUserId(SPUtils.getUserId(this));

        entityAddress.setMobilePhone(phone.getText().toString());
        entityAddress.setName(name.getText().toString());
        // Province and city are always sent as the fixed value "北京"; only the district and street
        // come from the form.
        entityAddress.setProvince("北京");
        entityAddress.setCityId("北京");
        entityAddress.setDistrict(address.getText().toString());
        entityAddress.setAdditionalAddress(road.getText().toString());
        // The address id is set only in edit mode; in add mode it keeps whatever EntityAdress
        // starts with.
        if (getIntent().getStringExtra("title").equals("编辑地址")) {
            entityAddress.setAddressId(getIntent().getStringExtra("addressid"));

        }
        entityAddress.setIsDefault(isDefault);
        // isDelete is always sent as "0" from this form.
        entityAddress.setIsDelete("0");
        OkHttpClient client = new OkHttpClient();
        final MediaType JSONtype
                = MediaType.parse("application/json; charset=utf-8");

        String json = JSON.toJSONString(entityAddress);
        EBLog.i("提交订单=" + json);
        RequestBody body = RequestBody.create(JSONtype, json);

        // The token and user id from SPUtils go in request headers, and the user id is also in the
        // JSON body set above.
        Request request = new Request.Builder()
                .url("https://app.api.service.example/web.app/uc/address/setAddress.aj")
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .post(body)
                .build();
        // OkHttp runs these callbacks on its own background thread, not on the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // A network failure leaves the form open so the user can submit again.
                ToastUtil.makeText(AddAdressActivity.this, "连接服务器失败，请稍后再试");
                EBLog.i("iiionFailure=" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                EBLog.i("iii=" + response.toString());
                String body;
                try {
                    body = response.body().string();
                    EBLog.i("餐卡支付返回=" + body);
                    JSONObject jsonObject = new JSONObject(body);
                    // getBoolean throws if "success" is missing or not a boolean, and a non-JSON
                    // body throws in the JSONObject constructor. Both land in the catch, which
                    // only prints the trace and leaves the screen open.
                    boolean success = jsonObject.getBoolean("success");
                    // A false success also leaves the screen open, with no message shown.
                    if (success) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });
    }
}
