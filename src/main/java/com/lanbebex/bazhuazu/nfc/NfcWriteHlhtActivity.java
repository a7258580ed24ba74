/*
 * Drives a card top-up screen that links a server with an ISO-DEP card. onCreate builds the views
 * and a pending intent that routes NFC taps back into this instance, then passes its launch intent
 * to onNewIntent, while onResume and onPause switch foreground dispatch on and off. onNewIntent
 * opens the shared isodep link and calls hlht, whose server reply supplies the command list; the
 * card's replies are gathered in hlhtBean. analyAPDU splits a hex string into Stlv records, trans
 * sends the stlvs list to the card and joins the replies into apdu_fh_all, and isodep is closed in
 * onBackPressed and onDestroy.
 */
package com.lanbebex.bazhuazu.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.HlhtBean;
import com.lanbebex.bazhuazu.bean.home.Nfc1Bean;
import com.lanbebex.bazhuazu.bean.home.NfcBczBean;
import com.lanbebex.bazhuazu.bean.home.NfcBczBeanErro;
import com.lanbebex.bazhuazu.bean.home.YKTHlhtQsBean;
import com.lanbebex.bazhuazu.bean.home.YktYhxxBean;
import com.lanbebex.bazhuazu.util.ConstantNfc;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Relays server-supplied APDU commands to an ISO-DEP card held in isodep and collects the card's
 * answers. The tag comes from ConstantNfc.lastTag or from an NFC intent.
 */
public class NfcWriteHlhtActivity extends Activity {


    /**
     * Shared card link: onNewIntent creates and connects it, hlht, hlht_ and trans send commands
     * over it, and onBackPressed and onDestroy close it; it stays null until a tag that supports
     * ISO-DEP has been seen.
     */
    private IsoDep isodep; //IsoDep对象
    private android.nfc.NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    /**
     * Command batch parsed from the latest server reply in hlht or hlht_; each reply replaces it.
     */
    private YKTHlhtQsBean yktHlhtQsBean;
    /**
     * Record of the current batch: command count plus, once every command has answered, the list
     * of sent commands and card replies; a fresh object is made per server reply.
     */
    private HlhtBean hlhtBean;

    private List<HlhtBean.apduBean> apduBeanList;
    private HlhtBean.apduBean apduBean;
    private ArrayList<String> hlht_apdu;
    public byte[] b_hlht;
    public byte[] b1;
    /**
     * Set from an intent's tag extra, or from ConstantNfc.lastTag only while still null; an intent
     * without a tag leaves it unchanged.
     */
    private Parcelable tagParcelable;
    /**
     * The Tag isodep was built from; compared by reference with tagParcelable so an already known
     * tag keeps its IsoDep.
     */
    private Tag tag;
    private YktYhxxBean yktYhxxBean;
    private NfcBczBeanErro nfcBczBeanErro;

    private int bcz_time;
    private ArrayList<String> orderlist;
    private String ylsh;
    private String yqcrq;
    private String price;

    private byte[] lastResponse;
    /**
     * Records that trans sends to the card in list order; each value is the hex text of one
     * command.
     */
    private ArrayList<Stlv> stlvs;
    private ArrayList<Stlv> stlvs_4;
    /**
     * Result of trans: per record, either the fixed text 029000 or the reply's byte count as two
     * hex digits followed by the reply in hex.
     */
    private String apdu_fh_all;
    private String apdu_fh_all_4;

    private Nfc1Bean nfc1Bean;
    private Nfc1Bean nfc1Bean_4;
    private NfcBczBean nfcBczBean;
    private NfcBczBeanErro nfcbeanErro;
    private TextView pro_t;
    private LinearLayout pro_l;
    private ProgressBar progressBar; //加载中状态
    private String orderId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c333));
        setContentView(R.layout.activity_nfc_write);
        TextView title = (TextView) this.findViewById(R.id.tv_title);
        title.setText("一卡通充值");
        LinearLayout back = (LinearLayout) this.findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pro_t = (TextView) this.findViewById(R.id.pro_t);
        pro_l = (LinearLayout) this.findViewById(R.id.pro_l);

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // FLAG_ACTIVITY_SINGLE_TOP sends a tag tapped while this screen is on top to this same
        // instance through onNewIntent instead of stacking a new copy of the activity.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // Handles a tag that is already present at launch, either in ConstantNfc.lastTag or in the
        // starting intent.
        onNewIntent(getIntent());

    }


    private int go_int = 0;
    private Boolean bcz = false;

    /**
     * Requests a command batch from infoRegist, then sends every APDU to the card in list order.
     * Any failure, from JSON parsing to card I/O, ends in the catch, which drops the rest of the
     * batch and asks for the card again.
     */
    public void hlht() {
        // The amount goes out as the fixed string 10, clientType and isLogin as 1; phone model and
        // customer id are read from ConstantNfc when the request is built, and the token and
        // userId headers from SPUtils.
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/web.app/interconnected/infoRegist.aj")
                .tag(this)
                .addParams("mobileType", ConstantNfc.sjxh)
                .addParams("customerId", ConstantNfc.cstno)
                .addParams("clientType", "1")
                .addParams("amt", "10")
                .addParams("isLogin", "1")
                .build()
                .execute(new StringCallback() {
                    // Network failures are only logged: no command reaches the card and the user
                    // sees no message.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EBLog.i("iii=" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("iii=" + response);
                        try {

                            // value is read as text (getString turns a nested object into its JSON
                            // text), and Gson parses that text into the batch, so the reply is
                            // parsed twice.
                            JSONObject jsonObj = new JSONObject(response);
                            String value = jsonObj.getString("value");

                            yktHlhtQsBean = new Gson().fromJson(value, YKTHlhtQsBean.class);//签授去获取数据包

                            hlht_apdu = new ArrayList<>();
                            hlhtBean = new HlhtBean();
                            apduBeanList = new ArrayList<>();
                            // The count is the number of commands received, as a decimal string,
                            // e.g. 3 commands give 3, whether or not they all succeed on the card.
                            hlhtBean.setApduSum(yktHlhtQsBean.getData().getApduString().getApdu().size() + "");
                            for (int i = 0; i < yktHlhtQsBean.getData().getApduString().getApdu().size(); i++) {
                                // Needs isodep connected by onNewIntent. A removed card throws
                                // here; the remaining commands are skipped and the user is told.
                                b_hlht = isodep.transceive(Util.hexStrToByteArray(yktHlhtQsBean.getData().getApduString().getApdu().get(i).getApduData()));        //向IC卡发送APDU指令
                                String apdu_fh = Util.toHexString(b_hlht, 0, b_hlht.length);
                                hlht_apdu.add(apdu_fh);

                                apduBean = new HlhtBean.apduBean();
                                apduBean.setApduNo((i + 1) + "");
                                apduBean.setApduData(yktHlhtQsBean.getData().getApduString().getApdu().get(i).getApduData());
                                apduBean.setRetData(apdu_fh);
                                apduBean.setApduType(yktHlhtQsBean.getData().getApduString().getApdu().get(i).getApduType());
                                // The last 4 hex characters are the reply's final two bytes, the
                                // ISO 7816 status word: reply 0102A1B2 gives A1B2. A reply under
                                // two bytes makes substring throw, which ends in the catch.
                                apduBean.setApduSw(apdu_fh.substring(apdu_fh.length() - 4, apdu_fh.length()));
                                apduBeanList.add(apduBean);
                            }
                            // Reached only when every command answered; if the loop throws, the
                            // new hlhtBean keeps its count but gets no command list.
                            hlhtBean.setApdu(apduBeanList);


                        } catch (Exception e) {
                            ToastUtil.makeText(getApplicationContext(), "检测不到卡片，请贴近手机nfc！");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same request, parse and relay flow as hlht, sent to a second endpoint with the card number,
     * order id, stored phone number and IMEI; cardBalance, cardCsn and cardRApdu go as fixed
     * strings.
     */
    public void hlht_() {
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/web.app/interconnected/rechargeFirst.aj")
                .tag(this)
                .addParams("cardNo", ConstantNfc.cardno)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("orderId", ConstantNfc.orderId)
                .addParams("mobileNo", (String) SPUtils.getParam(this, "userPhone", ""))
                .addParams("amt", "10")
                .addParams("cardBalance", "0")
                .addParams("cardCsn", "0")
                .addParams("imei", ConstantNfc.imei)
                .addParams("mobileType", ConstantNfc.sjxh)
                .addParams("customerId", ConstantNfc.cstno)
                .addParams("clientType", "1")
                .addParams("cardRApdu", "1")
                .addParams("isLogin", "1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EBLog.i("iii=" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("iii=" + response);
                        try {

                            JSONObject jsonObj = new JSONObject(response);
                            String value = jsonObj.getString("value");

                            yktHlhtQsBean = new Gson().fromJson(value, YKTHlhtQsBean.class);//签授去获取数据包


                            hlht_apdu = new ArrayList<>();
                            hlhtBean = new HlhtBean();
                            apduBeanList = new ArrayList<>();
                            hlhtBean.setApduSum(yktHlhtQsBean.getData().getApduString().getApdu().size() + "");
                            // Commands go out strictly in list order, one blocking transceive
                            // each; if command k fails, apduBeanList keeps the replies of the k-1
                            // commands before it.
                            for (int i = 0; i < yktHlhtQsBean.getData().getApduString().getApdu().size(); i++) {
                                b_hlht = isodep.transceive(Util.hexStrToByteArray(yktHlhtQsBean.getData().getApduString().getApdu().get(i).getApduData()));        //向IC卡发送APDU指令
                                String apdu_fh = Util.toHexString(b_hlht, 0, b_hlht.length);
                                hlht_apdu.add(apdu_fh);

                                apduBean = new HlhtBean.apduBean();
                                apduBean.setApduNo((i + 1) + "");
                                apduBean.setApduData(yktHlhtQsBean.getData().getApduString().getApdu().get(i).getApduData());
                                apduBean.setRetData(apdu_fh);
                                apduBean.setApduType(yktHlhtQsBean.getData().getApduString().getApdu().get(i).getApduType());
                                apduBean.setApduSw(apdu_fh.substring(apdu_fh.length() - 4, apdu_fh.length()));
                                apduBeanList.add(apduBean);
                            }
                            hlhtBean.setApdu(apduBeanList);


                        } catch (Exception e) {
                            ToastUtil.makeText(getApplicationContext(), "检测不到卡片，请贴近手机nfc！");
                            e.printStackTrace();
                        }
                    }
                });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A tapped tag replaces the one held before, so a new card gets its own IsoDep. With no
        // tag in the intent, ConstantNfc.lastTag is taken while no tag is held.
        if (intent.getParcelableExtra(NfcAdapter.EXTRA_TAG) != null) {
            tagParcelable = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);//获取新的 意图的
        }
        if (ConstantNfc.lastTag != null && tagParcelable == null) {
            tagParcelable = ConstantNfc.lastTag;
        }
        if (tagParcelable != null) {
            if (tag != tagParcelable) {
                tag = (Tag) tagParcelable;
                // IsoDep.get returns null for a tag without ISO-DEP support, and the check below
                // then skips it.
                isodep = IsoDep.get(tag);
            }
            if (isodep != null) {

                try {
                    // Connecting only when closed lets a repeat intent for the same card reuse the
                    // open link; every intent that gets this far starts a fresh hlht request.
                    if (!isodep.isConnected()) {
                        isodep.connect();
                    }

                    hlht();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // However the screen is left, the card link is closed.
        try {
            // When no ISO-DEP tag was ever seen isodep is null, and the resulting exception is
            // caught here like an I/O error.
            isodep.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            isodep.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onBackPressed();
    }


    /**
     * Shows the progress row pro_l, then sends each stlvs record to the card; a failing transceive
     * prints the error and returns at once, leaving apdu_fh_all with only the earlier replies.
     */
    public void trans() {
        pro_l.setVisibility(View.VISIBLE);
        apdu_fh_all = "";
        for (int i = 0; i < stlvs.size(); i++) {
            try {
                lastResponse = isodep.transceive(Util.hexStrToByteArray(stlvs.get(i).getValue()));        //向IC卡发送APDU指令
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            String apdu_fh = Util.toHexString(lastResponse, 0, lastResponse.length);
            // Reply size in bytes as two hex digits: a 10-character hex reply is 5 bytes and gives
            // 05.
            String apdu_fhl = sixteenjz(apdu_fh.length() / 2);
            // Records whose S field is 00 still send their command, but add the fixed text 029000
            // in place of the card's reply.
            if (stlvs.get(i).getS().equals("00")) {
                apdu_fh_all = apdu_fh_all + "029000";
            } else {
                apdu_fh_all = apdu_fh_all + apdu_fhl + apdu_fh;
            }
        }

    }


    /**
     * Formats a count as lowercase hex padded to at least two digits: 5 gives 05, 26 gives 1a, 300
     * gives 12c with no truncation.
     */
    private String sixteenjz(int length) {
        String hex = Integer.toHexString(length);
        if (hex.length() == 1) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * 解析APDU 返回T L V
     *
     * @param apdu
     * @return
     */
    public ArrayList<Stlv> analyAPDU(String apdu) {
        //格式  S_Tag_Val S_Tag_Val
        int i = 0;
        ArrayList<Stlv> stlvArrayList = new ArrayList<>();
        // Empty input returns null rather than an empty list.
        if (apdu.length() > 0) {
            // Each record is S (2 hex characters), type (2), length in bytes (2) and value (length
            // times 2); e.g. 01A102ABCD gives S 01, type 161, length 2, value ABCD, leaving i at
            // 10, the end.
            while (i < apdu.length()) {
                Stlv stlv = new Stlv();
                // Every field read needs two characters left; with an odd-length input the last
                // read runs past the end and substring throws instead of returning null.
                stlv.setS(apdu.substring(i, i + 2));
                i += 2;

                // If nothing follows S, the whole result is null and earlier records are dropped.
                if (apdu.length() - i > 0) {
                    stlv.setType(Integer.valueOf(apdu.substring(i, i + 2), 16));
                } else {
                    return null;
                }
                i += 2;

                stlv.setLength(Integer.valueOf(apdu.substring(i, i + 2), 16));
                i += 2;

                if (apdu.length() - stlv.getLength() * 2 - i >= 0) {
                    // When the value runs past the end, the whole result is null and entries
                    // already parsed are dropped.
                    stlv.setValue(apdu.substring(i, i + stlv.getLength() * 2));
                } else {
                    return null;
                }
                i += stlv.getLength() * 2;

                stlvArrayList.add(stlv);
            }
        } else {
            return null;
        }
        return stlvArrayList;
    }

    /**
     * One parsed record: s and value stay as hex text, type and length hold the decoded ints.
     */
    public class Stlv {
        private String s;
        private int type;
        private int length;
        private String value;

        public Stlv() {
        }

        public String getS() {
            return s;
        }

        public void setS(String s) {
            this.s = s;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public void go_all() {
        switch (go_int) {
            case 0:

                break;
            case 1:

                break;
            case 2:

                break;
            case 3:

                break;
            case 4:

                break;
            default:
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch is only allowed while the activity is resumed, so it is switched off
        // here and back on in onResume. nfcAdapter is null on devices without NFC.
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CardManager.FILTERS and TECHLISTS decide which tags are routed here while resumed; a
        // matching tag arrives through pendingIntent in onNewIntent.
        if (nfcAdapter != null)
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);
    }
}
