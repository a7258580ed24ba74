/*
 * Runs a card recharge over NFC. The activity reads a tapped IsoDep card, then passes command
 * batches back and forth between a recharge server and the card until the server accepts the last
 * batch. The launch extra type picks the path. Type "1" runs the staged chain go1, trans, go2,
 * go3, go4, go5, and go_int records which stage's commands are held in stlvs. Type "2" resumes an
 * order through bczqs and the recursive bczhx, counted down by bcz_time. Types "3" and "4" read
 * the card in getPhoneSet and, when its first reply ends in 9000, go through go and hlht to hlht_
 * and hlht_qr, or to hlht_ycqr. Card number, device details, order and customer number pass
 * between steps in static ConstantNfc fields, while the current batch, the card's joined answers
 * and the parsed replies live in instance fields that each callback overwrites.
 */
package com.lanbebex.bazhuazu.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.Hlht2Bean;
import com.lanbebex.bazhuazu.bean.home.HlhtBean;
import com.lanbebex.bazhuazu.bean.home.HlhtCzBean;
import com.lanbebex.bazhuazu.bean.home.Nfc1Bean;
import com.lanbebex.bazhuazu.bean.home.NfcBczBean;
import com.lanbebex.bazhuazu.bean.home.NfcBczBeanErro;
import com.lanbebex.bazhuazu.bean.home.YKTHlhtQsBean;
import com.lanbebex.bazhuazu.bean.home.YktYhxxBean;
import com.lanbebex.bazhuazu.util.ConstantNfc;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.MaterialDialog;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class NfcWriteActivity extends Activity {

    /**
     * Holds the raw reply to the last command sent on the non-9000 branch of getPhoneSet; the card
     * number is cut from it.
     */
    public byte[] cardReply;
    private Tag tag;
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    /**
     * Amount text from the launch intent. It is sent unchanged as txnamt, origtxnamt or amt in
     * every recharge request, and no check is made on it here.
     */
    private String price;

    /**
     * Stage of the staged recharge: 0 before go1 answers, and 1 to 4 once go1 to go4 have each
     * returned a new batch. trans uses it to pick the next request and to decide what a lost card
     * means. A type "1" tap starts at go1 only when it is 0 and otherwise resends stlvs.
     */
    private int go_int = 0;
    /**
     * nfc1Bean is the latest parsed server reply; its value supplies sysdatetime, hostFlowNo,
     * apdupacno, thirdplatSeqno and orderId for the next request. nfc1Bean_4 keeps the copy taken
     * when the card is lost at stage 4.
     */
    private Nfc1Bean nfc1Bean, nfc1Bean_4;
    /**
     * stlvs is the batch of card commands currently in use, as split by analyAPDU. stlvs_4 keeps
     * the stage-4 batch saved together with nfc1Bean_4.
     */
    private ArrayList<Stlv> stlvs, stlvs_4;
    /**
     * Connection to the tapped card. onNewIntent creates it when a different Tag arrives, and it
     * is closed on the finishing paths, on back press and in onDestroy.
     */
    private IsoDep isodep;
    /**
     * The tag last taken from an intent or from ConstantNfc.lastTag; it is kept across taps that
     * carry no tag.
     */
    private Parcelable parcelableTag;
    /**
     * The card's answers to the current batch, joined in upload form. Each command adds either a
     * one-byte hex length followed by its reply, or a fixed 029000. Half its length is sent as the
     * byte count.
     */
    private String apdu_fh_all, apdu_fh_all_4;
    private byte[] lastResponse;
    /**
     * Path selector read from the starting intent on each onNewIntent call; hlht_ycqr switches it
     * to "3" before running hlht again.
     */
    private String type;
    /**
     * Reply to the latest command in getPhoneSet and the hlht paths; hlht_write keeps using it
     * when a command throws.
     */
    public byte[] b_hlht;
    private String hlht1apdu;
    private HlhtBean.apduBean apduBean;
    private List<HlhtBean.apduBean> apduBeanList;

    /**
     * hlht2Bean and yktHlhtQsBean are parsed from the same JSON text. The first gives flow number,
     * sysDateTime and transDate; the second gives the command list.
     */
    private Hlht2Bean hlht2Bean;
    private String hlht_flowno;
    private YKTHlhtQsBean yktHlhtQsBean;
    /**
     * Parsed reply of hlht_. Its transationId and info are read again by hlht_write.
     */
    private HlhtCzBean hlhtCzBean;
    /**
     * Reply hex of each command in the latest hlht exchange, kept in send order.
     */
    private ArrayList<String> hlht_apdu;
    private String hlht_xkapdu;
    /**
     * Built fresh for each exchange: the command count plus one apduBean per command, then
     * serialized for upload.
     */
    private HlhtBean hlhtBean;
    private YktYhxxBean yktYhxxBean;
    private LinearLayout pro_l;
    private TextView pro_t;
    /**
     * nfcBczBean is the latest resume reply, parsed for apduseq, totalpacnum, sysdatetime,
     * hostFlowNo and apdupacno. The two error beans hold the same text parsed for an error code.
     */
    private NfcBczBean nfcBczBean;
    private NfcBczBeanErro nfcBczBeanErro, nfcbeanErro;
    /**
     * True while a stage-4 card loss is being resumed. trans then skips the card loop and calls
     * bczqs, and its stage-4 case skips go5. bczhx clears it on error 0180.
     */
    private Boolean bcz = false;
    /**
     * Rounds left in the resume, set in bczqs and lowered in bczhx before each post.
     */
    private int bcz_time;
    /**
     * Order number copied from nfc1Bean when the card is lost at stage 4, then passed to bczqs by
     * trans.
     */
    private String orderId;
    /**
     * Set in bczqs from the first resume reply: yqcrq is the first eight characters of sysdatetime
     * and ylsh is origtxnseqno as text. bczhx sends both on every round as origtxndate and
     * origtxnseqno.
     */
    private String yqcrq, ylsh;
    private ProgressBar progressBar;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar color must be set before the content view so the window is themed when
        // the layout appears.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c333));
        setContentView(R.layout.activity_nfc_write);
        TextView textView = (TextView) findViewById(R.id.tv_title);
        // The title reads as card recharge.
        textView.setText("一卡通充值");
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the title bar skips onBackPressed; onDestroy still closes the
                // card link.
                finish();
            }
        });
        // pro_l is the progress overlay and pro_t its text; each stage shows or hides them.
        pro_t = (TextView) findViewById(R.id.pro_t);
        pro_l = (LinearLayout) findViewById(R.id.pro_l);
        Intent intent = getIntent();
        price = intent.getStringExtra("price");

        // A missing adapter only shows a toast. The activity stays open with nfcAdapter null, so
        // onResume and onPause skip foreground dispatch. A disabled adapter offers the settings
        // dialog instead.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            ToastUtil.makeText(this, "您的手机不支持NFC功能");
        } else if (!nfcAdapter.isEnabled()) {
            NfcDialog();
        }
        // FLAG_ACTIVITY_SINGLE_TOP makes foreground dispatch deliver later taps to this same
        // instance through onNewIntent rather than starting a new activity.
        pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // Handles a tag that came with the launch intent or is already held in ConstantNfc.lastTag, so
        // the flow can start without a second tap.
        onNewIntent(getIntent());
    }

    /**
     * Records device details in ConstantNfc, then identifies the card from its replies. If the
     * first command's reply ends in 9000, it sets the card number and balance and calls go.
     * Otherwise it sends two other commands and sets only the card number. It needs isodep
     * connected. Only IOException is caught here, so other exceptions go back to the caller.
     */
    public void getPhoneSet() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission. Its value is later sent as imei, and
        // onNewIntent checks it for "" to decide whether this method has run yet.
        ConstantNfc.imei = tm.getDeviceId();
        ConstantNfc.sjxh = android.os.Build.MODEL;
        ConstantNfc.bbh = android.os.Build.VERSION.RELEASE;
        try {
            b_hlht = isodep.transceive(Util.hexStrToByteArray("00A4040008A000000632010105"));
            String selectReply = Util.toHexString(b_hlht, 0, b_hlht.length);
            // The last four hex characters are the reply's two status bytes.
            if (selectReply.substring(selectReply.length() - 4, selectReply.length()).equals("9000")) {
                b_hlht = isodep.transceive(Util.hexStrToByteArray("00B0950A0A"));
                String ecn = Util.toHexString(b_hlht, 0, b_hlht.length);
                // The cut drops the first hex digit and the status bytes. For example, a 12-byte
                // reply gives 24 characters and a 19-character card number.
                ConstantNfc.cardno = ecn.substring(1, ecn.length() - 4);
                b_hlht = isodep.transceive(Util.hexStrToByteArray("805C050210"));
                String hlht_balance = Util.toHexString(b_hlht, 0, b_hlht.length);
                // The first eight hex characters are read as cents and turned into decimal text.
                // For example, 000003E8 is 1000, which gives "10.0". Values above 7FFFFFFF make
                // Integer.valueOf throw NumberFormatException, which this method does not catch.
                ConstantNfc.hlht_balance = Integer.valueOf(hlht_balance.substring(0, 8), 16) / 100.0+"";
                // Only this branch calls go, so types "3" and "4" reach hlht only for cards that
                // answer the first command with 9000.
                go();
            } else {
                // Both commands are sent, but only the second reply is kept. The card number is
                // its hex minus the trailing status bytes.
                cardReply = isodep.transceive(Util.hexStrToByteArray("00A40000023F00"));
                cardReply = isodep.transceive(Util.hexStrToByteArray("00B0840008"));
                String ecn = Util.toHexString(cardReply, 0, cardReply.length);
                ConstantNfc.cardno = ecn.substring(0, ecn.length() - 4);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is never called, so getIntent stays the starting intent. type and the orderId
        // extra therefore always come from the launch, not from the tap.
        Intent launchIntent = getIntent();
        type = launchIntent.getStringExtra("type");

        // A tapped tag replaces the one held before, so a card laid on again gets a new IsoDep.
        // With no tag in the intent, ConstantNfc.lastTag is taken until a tag is held.
        if (intent.getParcelableExtra(NfcAdapter.EXTRA_TAG) != null) {
            parcelableTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        }
        if (ConstantNfc.lastTag != null && parcelableTag == null) {
            parcelableTag = ConstantNfc.lastTag;
        }
        if (parcelableTag == null) {
            return;
        }
        // Tags are compared by reference. A newly delivered Tag object gets a new IsoDep, while
        // the same object keeps the current connection.
        if (tag != parcelableTag) {
            tag = (Tag) parcelableTag;
            isodep = IsoDep.get(tag);
        }
        if (isodep != null) {
            try {
                // A link left open from an earlier tap is reused without reconnecting.
                if (!isodep.isConnected()) {
                    isodep.connect();
                }
                // Types "3" and "4" only read the card here. What follows depends on getPhoneSet
                // reaching go.
                if (type.equals("3")) {
                    getPhoneSet();
                }

                if (type.equals("4")) {
                    getPhoneSet();
                } else if (type.equals("1")) {
                    // getPhoneSet sets the card number that go1 and bczqs send. Once imei is
                    // filled it is skipped, so ConstantNfc.cardno from an earlier read is used as
                    // it stands.
                    if (ConstantNfc.imei.equals("")) {
                        getPhoneSet();
                    }
                    // A nonzero go_int means a batch was already fetched, so this tap resends
                    // stlvs through trans instead of opening a new recharge.
                    if (go_int == 0) {
                        go1();
                    } else {
                        trans();
                    }
                } else if (type.equals("2")) {
                    if (ConstantNfc.imei.equals("")) {
                        getPhoneSet();
                    }
                    // Stored in ConstantNfc as well, where go1, hlht_, hlht_qr and hlht_ycqr read
                    // it.
                    ConstantNfc.orderId = launchIntent.getStringExtra("orderId");
                    bczqs(launchIntent.getStringExtra("orderId"));
                }
            } catch (Exception e) {
                // Any exception from the card, from getPhoneSet or from a missing type extra ends
                // here with only a stack trace; no message is shown.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // However the screen is left, its requests are cancelled and the card link is closed.
        OkHttpUtils.getInstance().cancelTag(this);
        try {
            // The catch also covers an isodep that was never created because no tag arrived.
            isodep.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the staged recharge by posting card, device and order details with dealType 0. A good
     * reply gives the first batch: it is split into stlvs, go_int becomes 1 and trans sends it. It
     * needs ConstantNfc.cardno, imei, sjxh and orderId already set.
     */
    public void go1() {
        pro_l.setVisibility(View.VISIBLE);

        // tag(this) links the request to cancelTag in onDestroy; every request in this activity is
        // tagged the same way.
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/web.app/currencycard/sendChargeResultInfapp.aj")
                .tag(this)
                .addParams("cardNo", ConstantNfc.cardno)
                .addParams("protocolverno", "1")
                .addParams("mobileNo", (String) SPUtils.getParam(this, "userPhone", ""))
                .addParams("txntype", "00")
                .addParams("cardcsn", "FFFFFFFF")
                .addParams("mobiletype", ConstantNfc.sjxh)
                .addParams("imei", ConstantNfc.imei)
                .addParams("dealType", "0")
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("orderId", ConstantNfc.orderId)
                .addParams("isLogin", "1")

                .build()
                .connTimeOut(20000L)
                .readTimeOut(20000L)
                .writeTimeOut(20000L)

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Resetting go_int to 0 makes the next type "1" tap start over at go1.
                        go_int = 0;
                        EBLog.i("iii=" + e.toString());
                        ToastUtil.makeText(getApplicationContext(), "连接服务器失败，请稍后再试");
                        pro_l.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The progress text goes through 20, 40, 60, 80 and 100 percent as go1 to
                        // go5 reply.
                        pro_t.setText("正在写卡  20%......");
                        Gson gson = new Gson();
                        nfc1Bean = gson.fromJson(response, Nfc1Bean.class);
                        // Status 1 is a refusal. go_int is left unchanged, so it stays 0 here.
                        if (nfc1Bean.getStatus() == 1) {
                            ToastUtil.makeText(getApplicationContext(), "充值失败，请联系客服处理");
                            pro_l.setVisibility(View.GONE);
                        } else {
                            // apduseq is the server's hex command string, which analyAPDU splits
                            // into the records trans sends one by one.
                            String ud = nfc1Bean.getValue().getApduseq();
                            stlvs = analyAPDU(ud);
                            go_int = 1;
                            trans();
                        }
                    }
                });

    }

    /**
     * Uploads the card's answers to the first batch as package 1 (currpacno "1"). On success it
     * stores the second batch, sets go_int to 2 and calls trans. trans passes the command count as
     * apdunum, the byte length as apdupalen and the joined answers as apduseq.
     */
    public void go2(String systime, String hostno, String apduno, String apdunum, String apdupalen, String apduseq, String thirdplatSeqno, String orderId) {

        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/web.app/currencycard/sendAPDUInfapp.aj")
                .tag(this)
                .addParams("cardNo", ConstantNfc.cardno)
                .addParams("protocolverno", "1")
                .addParams("txntype", "00")
                .addParams("txnamt", price)
                .addParams("cardcsn", "FFFFFFFF")
                .addParams("hostFlowNo", hostno)
                .addParams("mobileNo", (String) SPUtils.getParam(this, "userPhone", ""))
                .addParams("sysdatetime", systime)
                .addParams("apdupacno", apduno)
                .addParams("apduordernum", apdunum)
                .addParams("apdupaclen", apdupalen)
                .addParams("apduseq", apduseq)
                .addParams("orderId", orderId)
                .addParams("transactionId", thirdplatSeqno)
                .addParams("currpacno", "1")
                .addParams("isLogin", "1")


                .build()
                .connTimeOut(20000L)
                .readTimeOut(20000L)
                .writeTimeOut(20000L)

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Resetting go_int to 0 means the next tap starts a new go1 rather than
                        // resending this batch.
                        go_int = 0;
                        EBLog.i("iii=" + e.toString());
                        pro_l.setVisibility(View.GONE);
                        ToastUtil.makeText(getApplicationContext(), "连接服务器失败，请稍后再试");


                    }

                    @Override
                    public void onResponse(String response, int id) {
                        pro_t.setText("正在写卡  40%......");
                        Gson gson = new Gson();
                        nfc1Bean = gson.fromJson(response, Nfc1Bean.class);
                        // Unlike go1, go3 and go4, a refusal here shows the error code in the
                        // toast and then closes the card and the screen. For example, code 12
                        // shows as 02-12.
                        if (nfc1Bean.getStatus() == 1) {
                            nfcbeanErro = gson.fromJson(response, NfcBczBeanErro.class);
                            ToastUtil.makeText(getApplicationContext(), "充值失败(02-" + nfcbeanErro.getValue().getErrCode() + ")，请联系客服处理");
                            try {
                                isodep.close();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            finish();
                        } else {
                            // The reply replaces nfc1Bean, so its value fields feed the next
                            // request that trans builds.
                            String ud = nfc1Bean.getValue().getApduseq();
                            stlvs = analyAPDU(ud);
                            go_int = 2;
                            trans();
                        }
                    }
                });

    }

    /**
     * The same exchange as go2, for package 2. Success sets go_int to 3, the stage at which a lost
     * card in trans restarts the whole recharge at go1.
     */
    public void go3(String systime, String hostno, String apduno, String apdunum, String apdupalen, String apduseq, String thirdplatSeqno, String orderId) {

        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/web.app/currencycard/sendAPDUInfapp.aj")
                .tag(this)
                .addParams("cardNo", ConstantNfc.cardno)
                .addParams("protocolverno", "1")
                .addParams("txntype", "00")
                .addParams("txnamt", price)
                .addParams("cardcsn", "FFFFFFFF")
                .addParams("hostFlowNo", hostno)
                .addParams("mobileNo", (String) SPUtils.getParam(this, "userPhone", ""))
                .addParams("sysdatetime", systime)
                .addParams("apdupacno", apduno)
                .addParams("apduordernum", apdunum)
                .addParams("apdupaclen", apdupalen)
                .addParams("apduseq", apduseq)
                .addParams("orderId", orderId)
                .addParams("transactionId", thirdplatSeqno)
                .addParams("currpacno", "2")
                .addParams("isLogin", "1")


                .build()
                .connTimeOut(20000L)
                .readTimeOut(20000L)
                .writeTimeOut(20000L)

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Back to 0, so the next type "1" tap starts again at go1.
                        go_int = 0;
                        EBLog.i("iii=" + e.toString());
                        pro_l.setVisibility(View.GONE);
                        ToastUtil.makeText(getApplicationContext(), "连接服务器失败，请稍后再试");


                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A refusal here only hides the progress view, and go_int stays 2.
                        pro_t.setText("正在写卡  60%......");
                        Gson gson = new Gson();
                        nfc1Bean = gson.fromJson(response, Nfc1Bean.class);
                        if (nfc1Bean.getStatus() == 1) {
                            ToastUtil.makeText(getApplicationContext(), "充值失败，请联系客服处理");
                            pro_l.setVisibility(View.GONE);

                        } else {
                            String ud = nfc1Bean.getValue().getApduseq();
                            stlvs = analyAPDU(ud);
                            go_int = 3;
                            trans();
                        }
                    }
                });

    }

    /**
     * The same exchange for package 3. Success sets go_int to 4, the stage at which a lost card in
     * trans switches to the bczqs resume path.
     */
    public void go4(String systime, String hostno, String apduno, String apdunum, String apdupalen, String apduseq, String thirdplatSeqno, String orderId) {

        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/web.app/currencycard/sendAPDUInfapp.aj")
                .tag(this)
                .addParams("cardNo", ConstantNfc.cardno)
                .addParams("protocolverno", "1")
                .addParams("txntype", "00")
                .addParams("txnamt", price)
                .addParams("cardcsn", "FFFFFFFF")
                .addParams("hostFlowNo", hostno)
                .addParams("mobileNo", (String) SPUtils.getParam(this, "userPhone", ""))
                .addParams("sysdatetime", systime)
                .addParams("apdupacno", apduno)
                .addParams("apduordernum", apdunum)
                .addParams("apdupaclen", apdupalen)
                .addParams("apduseq", apduseq)
                .addParams("orderId", orderId)
                .addParams("transactionId", thirdplatSeqno)
                .addParams("currpacno", "3")
                .addParams("isLogin", "1")


                .build()
                .connTimeOut(20000L)
                .readTimeOut(20000L)
                .writeTimeOut(20000L)

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // go_int is left at 3 here, so the next type "1" tap resends the third
                        // batch through trans and posts go4 again.
                        EBLog.i("iii=" + e.toString());
                        pro_l.setVisibility(View.GONE);
                        ToastUtil.makeText(getApplicationContext(), "连接服务器失败，请稍后再试");


                    }

                    @Override
                    public void onResponse(String response, int id) {
                        pro_t.setText("正在写卡  80%......");
                        Gson gson = new Gson();
                        // As in go3, status 1 only hides the progress view and keeps the stage.
                        nfc1Bean = gson.fromJson(response, Nfc1Bean.class);
                        if (nfc1Bean.getStatus() == 1) {
                            ToastUtil.makeText(getApplicationContext(), "充值失败，请联系客服处理");
                            pro_l.setVisibility(View.GONE);

                        } else {
                            String ud = nfc1Bean.getValue().getApduseq();
                            stlvs = analyAPDU(ud);
                            go_int = 4;
                            trans();
                        }
                    }
                });

    }

    /**
     * Sends the answers to the fourth batch to the final endpoint with isSuccessFlag "0" and no
     * currpacno. trans has already set go_int to 0 before calling it.
     */
    public void go5(String systime, String hostno, String apduno, String apdunum, String apdupalen, String apduseq, String thirdplatSeqno, String orderId) {

        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/web.app/currencycard/sendLastApduInfapp.aj")
                .tag(this)
                .addParams("cardNo", ConstantNfc.cardno)
                .addParams("protocolverno", "1")
                .addParams("txntype", "00")
                .addParams("txnamt", price)
                .addParams("cardcsn", "FFFFFFFF")
                .addParams("hostFlowNo", hostno)
                .addParams("mobileNo", (String) SPUtils.getParam(this, "userPhone", ""))
                .addParams("transactionId", thirdplatSeqno)
                .addParams("sysdatetime", systime)
                .addParams("apdupacno", apduno)
                .addParams("apduordernum", apdunum)
                .addParams("apdupaclen", apdupalen)
                .addParams("apduseq", apduseq)
                .addParams("isLogin", "1")
                .addParams("orderId", orderId)
                .addParams("isSuccessFlag", "0")

                .build()
                .connTimeOut(20000L)
                .readTimeOut(20000L)
                .writeTimeOut(20000L)

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // go_int is already 0 and the progress view is left as it was.
                        EBLog.i("iii=" + e.toString());
                        ToastUtil.makeText(getApplicationContext(), "连接服务器失败，请稍后再试");

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A refusal (status 1) ends with a failure toast, like the earlier stages.
                        // A transport error goes to onError; both leave the screen showing.
                        pro_t.setText("正在写卡  100%......");
                        // The view is hidden before the status is checked, so both outcomes end
                        // with it gone.
                        pro_l.setVisibility(View.GONE);
                        EBLog.i("iii=" + response);
                        if (new Gson().fromJson(response, Nfc1Bean.class).getStatus() == 1) {
                            ToastUtil.makeText(getApplicationContext(), "充值失败，请联系客服处理");
                            return;
                        }
                        //************************最后一条命令下发完成*******************
                        Toast.makeText(NfcWriteActivity.this, "写卡成功", Toast.LENGTH_LONG).show();
                        try {
                            isodep.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                });

    }


    @Override
    public void onBackPressed() {
        // Closes the card link before the default back handling finishes the activity.
        try {
            isodep.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * Starts a resumed recharge for order oid. The first reply carries a command batch, which is
     * sent to the card at once. bcz_time is set from totalpacnum, and the answers go to bczhx. It
     * is called from onNewIntent for type "2" and from trans once bcz is set.
     */
    public void bczqs(String oid) {
        pro_l.setVisibility(View.VISIBLE);
        //*************提交审核状态查询命令
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/web.app/currencycard/auditStatFirstStepInfapp.aj")
                .tag(this)
                .addParams("cardNo", ConstantNfc.cardno)
                .addParams("mobileNo", (String) SPUtils.getParam(this, "userPhone", ""))
                .addParams("protocolverno", "1")
                .addParams("imei", ConstantNfc.imei)
                .addParams("orderId", oid)
                .addParams("isLogin", "1")


                .build()
                .connTimeOut(20000L)
                .readTimeOut(20000L)
                .writeTimeOut(20000L)

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EBLog.i("iii=" + e.toString());
                        pro_l.setVisibility(View.GONE);
                        ToastUtil.makeText(getApplicationContext(), "连接服务器失败，请稍后再试");


                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The waiting toast appears for every reply, before the status is read.
                        ToastUtil.makeText(getApplicationContext(), "联机查询中，请稍等...");
                        Gson gson = new Gson();
                        // The same text is parsed twice: as Nfc1Bean for status, orderId and
                        // thirdplatSeqno, and below as NfcBczBean for the command fields.
                        nfc1Bean = gson.fromJson(response, Nfc1Bean.class);
                        if (nfc1Bean.getStatus() == 1) {
                            // The server's own message is shown, and nothing is sent to the card.
                            ToastUtil.makeText(getApplicationContext(), "" + nfc1Bean.getMessage());
                            pro_l.setVisibility(View.GONE);

                        } else {
                            //*******将指令下发
                            nfcBczBean = gson.fromJson(response, NfcBczBean.class);
                            String apduseq = nfcBczBean.getValue().getApduseq();
                            Log.e("xiafa", nfcBczBean.getValue().getApduseq());
                            stlvs = analyAPDU(apduseq);
                            // totalpacnum is read as hex, plus one. For example, "03" gives 4, and
                            // bczhx then lowers it to 3, 2 and 1, posting once for each; the reply
                            // to the round at 1 ends the sequence. That makes three requests.
                            bcz_time = Integer.valueOf(nfcBczBean.getValue().getTotalpacnum(), 16) + 1;
                            apdu_fh_all = "";
                            // A lost card stops the round before anything is uploaded. A later
                            // bczqs call sets bcz_time again.
                            for (int i = 0; i < stlvs.size(); i++) {
                                try {
                                    lastResponse = isodep.transceive(Util.hexStrToByteArray(stlvs.get(i).getValue()));
                                } catch (Exception e) {
                                    pro_l.setVisibility(View.GONE);
                                    ToastUtil.makeText(getApplicationContext(), "检测不到卡片，请贴近手机nfc！");
                                    e.printStackTrace();
                                    return;
                                }
                                String apdu_fh = Util.toHexString(lastResponse, 0, lastResponse.length);
                                String apdu_fhl = sixteenjz(apdu_fh.length() / 2);
                                // Records flagged "00" upload a fixed 029000 whatever the card
                                // answered; the others upload a length byte and the reply. For
                                // example, a 10-byte reply becomes 0A followed by its 20 hex
                                // characters.
                                if (stlvs.get(i).getS().equals("00")) {
                                    apdu_fh_all += "029000";
                                } else {
                                    apdu_fh_all += apdu_fhl + apdu_fh;
                                }
                            }
                            Log.e("xiafa_shangchuan", apdu_fh_all);
                            // The first eight characters of sysdatetime become origtxndate for
                            // every later round. The text is expected to be at least that long.
                            yqcrq = nfcBczBean.getValue().getSysdatetime().substring(0, 8);
                            ylsh = nfcBczBean.getValue().getOrigtxnseqno() + "";
                            // Sends the command count as apduordernum and half of apdu_fh_all's
                            // length as apdupaclen. orderId and transactionId come from this
                            // reply's Nfc1Bean parse.
                            bczhx(nfcBczBean.getValue().getSysdatetime(), nfcBczBean.getValue().getHostFlowNo(), nfcBczBean.getValue().getApdupacno(), stlvs.size() + "", apdu_fh_all.length() / 2 + "", apdu_fh_all, nfc1Bean.getValue().getOrderId(), nfc1Bean.getValue().getThirdplatSeqno());

                        }
                    }
                });
    }

    /**
     * One round of the resumed recharge: uploads the card answers and, on success, sends the
     * reply's commands and recurses, or after the last round shows success and finishes. When
     * bcz_time reaches 0 here no request is posted and the progress view stays visible.
     */
    public void bczhx(String sysdatetime, String hostno, String apdupacno, String size, String l, String apduseq, String orderId, String thirdplatSeqno) {
        // The overlay is shown again on each round, since bczqs or an earlier round may have left
        // it in either state.
        pro_l.setVisibility(View.VISIBLE);
        //*******************向下发送指令
        bcz_time = bcz_time - 1;
        if(bcz_time!=0){
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/web.app/currencycard/auditStatAPDUInfapp.aj")
                .tag(this)
                .addParams("cardNo", ConstantNfc.cardno)
                .addParams("hostFlowNo", hostno)
                .addParams("protocolverno", "1")
                .addParams("origtxndate", yqcrq)
                .addParams("origtxnseqno", ylsh)
                .addParams("origtxntype", "00")
                .addParams("origtxnamt", price)
                .addParams("apdupacno", apdupacno)
                .addParams("apduordernum", size)
                .addParams("apdupaclen", l)
                .addParams("apduseq", apduseq)
                .addParams("sysdatetime", sysdatetime)
                .addParams("orderId", orderId)
                .addParams("isLogin", "1")
                .addParams("transactionId", thirdplatSeqno)

                .build()
                .connTimeOut(20000L)
                .readTimeOut(20000L)
                .writeTimeOut(20000L)

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EBLog.i("iii=" + e.toString());
                        ToastUtil.makeText(getApplicationContext(), "连接服务器失败，请稍后再试");
                        pro_l.setVisibility(View.GONE);

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        nfcBczBean = gson.fromJson(response, NfcBczBean.class);
                        if (nfcBczBean.getStatus() == 1) {
                            nfcBczBeanErro = gson.fromJson(response, NfcBczBeanErro.class);
                            // Error code 0180 abandons the resume. bcz and go_int are cleared, and
                            // the staged flow starts over at go1 with the current ConstantNfc
                            // details. Any other code ends in a failure toast.
                            if (nfcBczBeanErro.getValue().getErrCode().equals("0180")) {
                                bcz = false;
                                go_int=0;
                               go1();

                            } else {
                                ToastUtil.makeText(getApplicationContext(), "充值失败，请联系客服处理");
                                pro_l.setVisibility(View.GONE);
                            }
                        } else {
                            nfcBczBean = gson.fromJson(response, NfcBczBean.class);
                            String apduseq = nfcBczBean.getValue().getApduseq();
                            // A reply without apduseq leaves stlvs holding the previous round's
                            // batch, and those commands are sent to the card again.
                            if (apduseq != null) {
                                stlvs = analyAPDU(apduseq);
                            }

                            apdu_fh_all = "";
                            // The same send-and-join loop as in bczqs. A lost card ends the round
                            // with a toast, and bcz_time keeps its lowered value.
                            for (int i = 0; i < stlvs.size(); i++) {
                                try {
                                    lastResponse = isodep.transceive(Util.hexStrToByteArray(stlvs.get(i).getValue()));

                                } catch (Exception e) {
                                    pro_l.setVisibility(View.GONE);
                                    ToastUtil.makeText(getApplicationContext(), "检测不到卡片，请贴近手机nfc！");
                                    e.printStackTrace();
                                    return;
                                }
                                String apdu_fh = Util.toHexString(lastResponse, 0, lastResponse.length);
                                String apdu_fhl = sixteenjz(apdu_fh.length() / 2);
                                if (stlvs.get(i).getS().equals("00")) {
                                    apdu_fh_all += "029000";

                                } else {
                                    apdu_fh_all += apdu_fhl + apdu_fh;
                                }
                            }
                            Log.e("xiafa_shangchuan", apdu_fh_all);
                            // bcz_time was lowered before this round was posted, so 1 means it
                            // was the last round.
                            if(bcz_time!=1){
                            try {
                                // Each round keeps nfc1Bean from bczqs for orderId and
                                // transactionId, because this reply is parsed only as NfcBczBean.
                                // An exception while building the call is caught without any
                                // message.
                                bczhx(nfcBczBean.getValue().getSysdatetime(), nfcBczBean.getValue().getHostFlowNo(), nfcBczBean.getValue().getApdupacno(), stlvs.size() + "", apdu_fh_all.length() / 2 + "", apdu_fh_all, nfc1Bean.getValue().getOrderId(), nfc1Bean.getValue().getThirdplatSeqno());
                            } catch (Exception e) {

                            }}else{
                                // The card link is left for onDestroy to close.
                                ToastUtil.makeText(getApplicationContext(), "充值成功");
                                finish();
                            }

                        }

                    }
                });
    }}

    /**
     * Posts the card number with a fixed date range and no auth headers. The reply body is not
     * read, and a transport error only shows the connection toast.
     */
    public void bczcx() {
        OkHttpUtils
                .post()

                .url("https://app.api.example/web.app/auditStatQueryInfapp.aj")
                .tag(this)
                .addParams("cardNo", ConstantNfc.cardno)
                .addParams("begindate", "20180405")
                .addParams("enddate", "20180412")

                .build()
                .connTimeOut(20000L)
                .readTimeOut(20000L)
                .writeTimeOut(20000L)

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EBLog.i("iii=" + e.toString());
                        ToastUtil.makeText(getApplicationContext(), "连接服务器失败，请稍后再试");

                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }
                });
    }

    /**
     * Posts the user id and card number with an empty orderId and no auth headers; the reply body
     * is not read.
     */
    public void getLiushui() {
        OkHttpUtils
                .post()

                .url("https://app.api.example/web.app/shop-web-allincard/yktordertransaction/createOrderTransaction.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("orderId", "")
                .addParams("yktCardNumber", ConstantNfc.cardno)

                .build()
                .connTimeOut(20000L)
                .readTimeOut(20000L)
                .writeTimeOut(20000L)

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EBLog.i("iii=" + e.toString());
                        ToastUtil.makeText(getApplicationContext(), "连接服务器失败，请稍后再试");

                    }

                    @Override
                    public void onResponse(String response, int id) {
                    }
                });
    }

    /**
     * Posts the user id and card number, with transactionId, hostFlowNo, sysdatetime and txndate
     * all empty; the reply body is not read.
     */
    public void wsyktMessage() {
        OkHttpUtils
                .post()

                .url("https://app.api.example/web.app/shop-web-allincard/yktordertransaction/maintainOrderTransaction.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("transactionId", "")
                .addParams("yktCardNumber", ConstantNfc.cardno)
                .addParams("hostFlowNo", "")
                .addParams("sysdatetime", "")
                .addParams("txndate", "")

                .build()
                .connTimeOut(20000L)
                .readTimeOut(20000L)
                .writeTimeOut(20000L)

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EBLog.i("iii=" + e.toString());
                        ToastUtil.makeText(getApplicationContext(), "连接服务器失败，请稍后再试");

                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }
                });
    }

    /**
     * Posts the user id and card number with empty businessStatus and transactionId; the reply
     * body is not read.
     */
    public void changecCongzhiResult() {
        OkHttpUtils
                .post()

                .url("https://app.api.example/web.app/shop-web-allincard/yktordertransaction/modifyOrderTransaction.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("businessStatus", "")
                .addParams("yktCardNumber", ConstantNfc.cardno)
                .addParams("transactionId", "")

                .build()
                .connTimeOut(20000L)
                .readTimeOut(20000L)
                .writeTimeOut(20000L)

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EBLog.i("iii=" + e.toString());
                        ToastUtil.makeText(getApplicationContext(), "连接服务器失败，请稍后再试");

                    }

                    @Override
                    public void onResponse(String response, int id) {
                    }
                });
    }

    /**
     * Sends the batch in stlvs to the card and, depending on go_int, posts the answers to the next
     * request: 1 to go2, 2 to go3, 3 to go4 and 4 to go5. It needs stlvs parsed and nfc1Bean
     * holding the reply that carried them. With bcz set it sends nothing and restarts the resume
     * through bczqs.
     */
    public void trans() {
        if (bcz) {
            bczqs(orderId);
        } else {
            pro_l.setVisibility(View.VISIBLE);
            // Cleared on each call, so a repeat pass after a lost card uploads only the answers
            // gathered in this pass.
            apdu_fh_all = "";
            for (int i = 0; i < stlvs.size(); i++) {
                try {
                    lastResponse = isodep.transceive(Util.hexStrToByteArray(stlvs.get(i).getValue()));
                } catch (Exception e) {
                    pro_l.setVisibility(View.GONE);
                    // A lost card means different things by stage. Below stage 3 the user is asked
                    // to hold the card again and go_int is kept, so the next tap resends this
                    // batch. At stage 3 the recharge restarts at go1. At stage 4 the state is
                    // saved and the resume path takes over.
                    if (go_int < 3) {
                        ToastUtil.makeText(getApplicationContext(), "检测不到卡片，请贴近手机nfc！");
                    } else if (go_int == 3) {
                        go_int = 0;
                        go1();
                    } else if (go_int == 4) {
                        // Setting bcz makes later trans calls, and the stage-4 case below, defer
                        // to bczqs. orderId is taken from the stage-4 reply.
                        bcz = true;
                        nfc1Bean_4 = nfc1Bean;
                        orderId = nfc1Bean.getValue().getOrderId();
                        stlvs_4 = stlvs;
                        apdu_fh_all_4 = apdu_fh_all;
                        bczqs(orderId);
                    }

                    e.printStackTrace();
                    return;
                }
                // The same joining rule as in bczqs. The field holds only this pass's answers when
                // the switch reads it.
                String apdu_fh = Util.toHexString(lastResponse, 0, lastResponse.length);
                String apdu_fhl = sixteenjz(apdu_fh.length() / 2);
                if (stlvs.get(i).getS().equals("00")) {
                    apdu_fh_all += "029000";

                } else {
                    apdu_fh_all += apdu_fhl + apdu_fh;
                }
            }

            switch (go_int) {
                case 1:
                    // The pass arguments are read from nfc1Bean, so it must be the reply that
                    // supplied this batch. thirdplatSeqno is turned into text with +"".
                    go2(nfc1Bean.getValue().getSysdatetime(), nfc1Bean.getValue().getHostFlowNo(), nfc1Bean.getValue().getApdupacno(), stlvs.size() + "", apdu_fh_all.length() / 2 + "", apdu_fh_all, nfc1Bean.getValue().getThirdplatSeqno() + "", nfc1Bean.getValue().getOrderId());
                    break;
                case 2:
                    go3(nfc1Bean.getValue().getSysdatetime(), nfc1Bean.getValue().getHostFlowNo(), nfc1Bean.getValue().getApdupacno(), stlvs.size() + "", apdu_fh_all.length() / 2 + "", apdu_fh_all, nfc1Bean.getValue().getThirdplatSeqno() + "", nfc1Bean.getValue().getOrderId());
                    break;
                case 3:
                    go4(nfc1Bean.getValue().getSysdatetime(), nfc1Bean.getValue().getHostFlowNo(), nfc1Bean.getValue().getApdupacno(), stlvs.size() + "", apdu_fh_all.length() / 2 + "", apdu_fh_all, nfc1Bean.getValue().getThirdplatSeqno() + "", nfc1Bean.getValue().getOrderId());
                    break;
                case 4:
                    // Zeroing go_int before go5 means any tap after this point starts a new go1.
                    go_int = 0;

                    if (!bcz) {
                        go5(nfc1Bean.getValue().getSysdatetime(), nfc1Bean.getValue().getHostFlowNo(), nfc1Bean.getValue().getApdupacno(), stlvs.size() + "", apdu_fh_all.length() / 2 + "", apdu_fh_all, nfc1Bean.getValue().getThirdplatSeqno() + "", nfc1Bean.getValue().getOrderId());
                    }
                    break;
            }
        }
    }

    /**
     * 开始互联互通充值
     */
    public void hlht() {
        // Asks for the first command list for the customer in ConstantNfc.cstno, which go sets
        // before calling here. Each command is sent to the card and recorded in an HlhtBean,
        // serialized to JSON and passed to hlht_ycqr for type "4" or hlht_ for type "3". Any other
        // type stops after the card exchange.
        pro_l.setVisibility(View.VISIBLE);
        pro_t.setText("正在写卡  50%......");
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/web.app/interconnected/infoRegist.aj")
                .tag(this)
                .addParams("mobileType", ConstantNfc.sjxh)
                .addParams("customerId", ConstantNfc.cstno)
                .addParams("clientType", "android")
                .addParams("amt", price)
                .addParams("isLogin", "1")

                .build()
                .connTimeOut(20000L)
                .readTimeOut(20000L)
                .writeTimeOut(20000L)

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EBLog.i("iii=" + e.toString());
                        Toast.makeText(NfcWriteActivity.this, "网络异常，请稍后重试！", Toast.LENGTH_LONG).show();
                        pro_l.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("iii=" + response);
                        JSONObject jsonObject;
                        Gson gson = new Gson();
                        try {
                            jsonObject = new JSONObject(response);
                            // value is itself a JSON string, parsed twice with Gson into the two
                            // bean shapes.
                            String value = jsonObject.getString("value");
                            hlht2Bean = gson.fromJson(value, Hlht2Bean.class);
                            yktHlhtQsBean = gson.fromJson(value, YKTHlhtQsBean.class);


                            hlht_apdu = new ArrayList<String>();
                            hlhtBean = new HlhtBean();
                            apduBeanList = new ArrayList<HlhtBean.apduBean>();
                            // apduSum is the command count as text; for example, five commands
                            // give "5".
                            hlhtBean.setApduSum("" + yktHlhtQsBean.getData().getApduString().getApdu().size());
                            for (int i = 0; i < yktHlhtQsBean.getData().getApduString().getApdu().size(); i++) {

                                b_hlht = isodep.transceive(Util.hexStrToByteArray(yktHlhtQsBean.getData().getApduString().getApdu().get(i).getApduData()));
                                String apdu_fh = Util.toHexString(b_hlht, 0, b_hlht.length);
                                hlht_apdu.add(apdu_fh);
                                apduBean = new HlhtBean.apduBean();
                                // Numbering starts at 1, so the third command gets apduNo "3".
                                apduBean.setApduNo("" + (i + 1));
                                apduBean.setApduData(yktHlhtQsBean.getData().getApduString().getApdu().get(i).getApduData());
                                apduBean.setRetData(apdu_fh);
                                apduBean.setApduType(yktHlhtQsBean.getData().getApduString().getApdu().get(i).getApduType());
                                // apduSw is the last four hex characters of the reply. A reply
                                // shorter than two bytes makes substring throw, which the catch
                                // below reports as a missing card.
                                apduBean.setApduSw(apdu_fh.substring(apdu_fh.length() - 4, apdu_fh.length()));
                                apduBeanList.add(apduBean);
                            }
                            hlhtBean.setApdu(apduBeanList);
                            //转换为字符串
                            String apduJson = JSON.toJSONString(hlhtBean);
                            hlht1apdu = apduJson;
                            if (type.equals("4")) {
                                hlht_ycqr(apduJson);
                            } else if (type.equals("3")) {
                                hlht_(apduJson);
                            }
                        } catch (Exception e) {
                            // Any failure, whether parsing or card I/O, gets the same missing-card
                            // toast and hides the overlay.
                            pro_l.setVisibility(View.GONE);
                            ToastUtil.makeText(getApplicationContext(), "检测不到卡片，请贴近手机nfc！");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts the recharge request with the card balance and the JSON of the first card answers. It
     * then runs the commands the server returns and passes their answers, with the flow number,
     * dates and transaction id, to hlht_qr.
     */
    public void hlht_(String apdu) {
        pro_l.setVisibility(View.VISIBLE);
        pro_t.setText("正在写卡  100%......");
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
                .addParams("amt", price)
                .addParams("cardBalance", ConstantNfc.hlht_balance)
                .addParams("cardCsn", "FFFFFFFF")
                .addParams("imei", ConstantNfc.imei)
                .addParams("mobileType", ConstantNfc.sjxh)
                .addParams("customerId", ConstantNfc.cstno)
                .addParams("clientType", "android")
                .addParams("cardRApdu", apdu)
                .addParams("isLogin", "1")


                .build()
                .connTimeOut(20000L)
                .readTimeOut(20000L)
                .writeTimeOut(20000L)

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EBLog.i("iii=" + e.toString());
                        Toast.makeText(NfcWriteActivity.this, "检测不到卡片，请贴近手机nfc！", Toast.LENGTH_LONG).show();
                        pro_l.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("iii=" + response);
                        Gson gson = new Gson();
                        try {
                            hlhtCzBean = gson.fromJson(response, HlhtCzBean.class);
                            // Status 1 ends the screen at once and points the user to the order.
                            if (hlhtCzBean.getStatus() == 1) {
                                Toast.makeText(NfcWriteActivity.this, "充值异常，请到我的订单查看详情!", Toast.LENGTH_LONG).show();
                                try {
                                    isodep.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                finish();
                                return;
                            }

                            // info is a JSON string inside the reply, parsed into both bean shapes
                            // the same way hlht parses value.
                            yktHlhtQsBean = gson.fromJson(hlhtCzBean.getValue().getInfo(), YKTHlhtQsBean.class);
                            hlht2Bean = gson.fromJson(hlhtCzBean.getValue().getInfo(), Hlht2Bean.class);
                            hlht_flowno = hlht2Bean.getData().getFlowNo();

                            hlht_apdu = new ArrayList<String>();
                            hlhtBean = new HlhtBean();
                            apduBeanList = new ArrayList<HlhtBean.apduBean>();
                            hlhtBean.setApduSum("" + yktHlhtQsBean.getData().getApduString().getApdu().size());
                            for (int i = 0; i < yktHlhtQsBean.getData().getApduString().getApdu().size(); i++) {

                                // The second command list is sent the same way as in hlht; any
                                // card error jumps to the catch below.
                                b_hlht = isodep.transceive(Util.hexStrToByteArray(yktHlhtQsBean.getData().getApduString().getApdu().get(i).getApduData()));
                                String apdu_fh = Util.toHexString(b_hlht, 0, b_hlht.length);
                                hlht_apdu.add(apdu_fh);
                                apduBean = new HlhtBean.apduBean();
                                apduBean.setApduNo("" + (i + 1));
                                apduBean.setApduData(yktHlhtQsBean.getData().getApduString().getApdu().get(i).getApduData());
                                apduBean.setRetData(apdu_fh);
                                apduBean.setApduType(yktHlhtQsBean.getData().getApduString().getApdu().get(i).getApduType());
                                apduBean.setApduSw(apdu_fh.substring(apdu_fh.length() - 4, apdu_fh.length()));
                                apduBeanList.add(apduBean);
                            }
                            hlhtBean.setApdu(apduBeanList);
                            //转换为字符串
                            String apduJson = JSON.toJSONString(hlhtBean);

                            // sysDateTime, flowNo and transDate come from the Hlht2Bean parse of
                            // info, and transationId from the outer reply.
                            hlht_qr(apduJson, hlht2Bean.getData().getSysDateTime(), hlht2Bean.getData().getFlowNo(), hlht2Bean.getData().getTransDate(), hlhtCzBean.getValue().getTransationId());
                        } catch (Exception e) {
                            // The fallback reads status from info for the toast. If info is
                            // missing or not JSON, the code is empty and the toast reads 02-.
                            String status = "";
                            try {
                                status = new JSONObject(hlhtCzBean.getValue().getInfo()).getString("status");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            Toast.makeText(NfcWriteActivity.this, "充值失败(02-" + status + ")，请联系客服处理", Toast.LENGTH_LONG).show();
                            try {
                                isodep.close();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            finish();
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Repeats the second command exchange of hlht_ from the beans hlht_ stored, so it can run only
     * after hlht_ has parsed a reply. A command that throws is only printed, and its entry takes
     * the reply still held in b_hlht.
     */
    public void hlht_write() {
        hlht_apdu = new ArrayList<String>();
        hlhtBean = new HlhtBean();
        apduBeanList = new ArrayList<HlhtBean.apduBean>();
        for (int i = 0; i < yktHlhtQsBean.getData().getApduString().getApdu().size(); i++) {

            try {
                b_hlht = isodep.transceive(Util.hexStrToByteArray(yktHlhtQsBean.getData().getApduString().getApdu().get(i).getApduData()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            String apdu_fh = Util.toHexString(b_hlht, 0, b_hlht.length);
            hlht_apdu.add(apdu_fh);
            apduBean = new HlhtBean.apduBean();
            apduBean.setApduNo("" + (i + 1));
            apduBean.setApduData(yktHlhtQsBean.getData().getApduString().getApdu().get(i).getApduData());
            apduBean.setRetData(apdu_fh);
            apduBean.setApduType(yktHlhtQsBean.getData().getApduString().getApdu().get(i).getApduType());
            apduBean.setApduSw(apdu_fh.substring(apdu_fh.length() - 4, apdu_fh.length()));
            apduBeanList.add(apduBean);
        }
        // apduSum is not set here, unlike in hlht and hlht_.
        hlhtBean.setApdu(apduBeanList);
        //转换为字符串
        String apduJson = JSON.toJSONString(hlhtBean);
        hlht_qr(apduJson, hlht2Bean.getData().getSysDateTime(), hlht2Bean.getData().getFlowNo(), hlht2Bean.getData().getTransDate(), hlhtCzBean.getValue().getTransationId());
    }

    /**
     * Confirms the recharge with the answers to the second command list. A transport error closes
     * the card and finishes the screen with a message pointing to the order.
     */
    public void hlht_qr(String apdu, String sysDateTime, String flowNo, String transDate, String transactionId) {
        //***********确认互联互通充值
        pro_l.setVisibility(View.VISIBLE);
        pro_t.setText("正在写卡  100%......");
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/web.app/interconnected/rechargeConfirm.aj")
                .tag(this)
                .addParams("cardNo", ConstantNfc.cardno)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("transactionId", transactionId)
                .addParams("orderId", ConstantNfc.orderId)
                .addParams("mobileNo", (String) SPUtils.getParam(this, "userPhone", ""))
                .addParams("amt", price)
                .addParams("flowNo", flowNo)
                .addParams("sysDateTime", sysDateTime)
                .addParams("cardCsn", "FFFFFFFF")
                .addParams("imei", ConstantNfc.imei)
                .addParams("mobileType", ConstantNfc.sjxh)
                .addParams("customerId", ConstantNfc.cstno)
                .addParams("clientType", "android")
                .addParams("txnDate", transDate)
                .addParams("cardRApdu", apdu)
                .addParams("isLogin", "1")


                .build()
                .connTimeOut(20000L)
                .readTimeOut(20000L)
                .writeTimeOut(20000L)

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EBLog.i("iii=" + e.toString());
                        // The outcome is unknown at this point, so the message sends the user to
                        // the order instead of reporting failure.
                        Toast.makeText(NfcWriteActivity.this, "充值异常，请到我的订单查看详情!", Toast.LENGTH_LONG).show();
                        try {
                            isodep.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        finish();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("iii=" + response);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            // Only status 200 closes the card and ends the screen. Any other
                            // status, or a reply that is not JSON, hides the progress view and
                            // sends the user to the order.
                            if (jsonObject.getInt("status") == 200) {
                                Toast.makeText(NfcWriteActivity.this, "写卡成功!", Toast.LENGTH_LONG).show();
                                try {
                                    isodep.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                finish();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        pro_l.setVisibility(View.GONE);
                        Toast.makeText(NfcWriteActivity.this, "充值异常，请到我的订单查看详情!", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Sends the first card answers, with the balance read in getPhoneSet, to the exception-confirm
     * endpoint; no timeouts are set, so the library defaults apply. Only status 200 with opType
     * "1" continues: type becomes "3" and hlht runs again, so its reply now goes to hlht_. Any
     * other reply, or a parse error, changes nothing and leaves the overlay showing.
     */
    public void hlht_ycqr(String apdu) {
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/web.app/interconnected/exceptionRechargeConfirm.aj")
                .tag(this)
                .addParams("cardNo", ConstantNfc.cardno)
                .addParams("orderId", ConstantNfc.orderId)
                .addParams("mobileNo", (String) SPUtils.getParam(this, "userPhone", ""))
                .addParams("amt", price)
                .addParams("cardBalance", ConstantNfc.hlht_balance)
                .addParams("cardCsn", "FFFFFFFF")
                .addParams("imei", ConstantNfc.imei)
                .addParams("customerId", ConstantNfc.cstno)
                .addParams("mobileType", ConstantNfc.sjxh)
                .addParams("clientType", "1")
                .addParams("initRapdu", apdu)
                .addParams("isLogin", "1")

                .build()

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EBLog.i("iii=" + e.toString());
                        pro_l.setVisibility(View.GONE);
                        Toast.makeText(NfcWriteActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("iii=" + response);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("status") == 200) {
                                // value is a nested JSON string, so it is parsed a second time
                                // before opType is read.
                                JSONObject value = new JSONObject(jsonObject.getString("value"));
                                if (value.getString("opType").equals("1")) {
                                    type = "3";
                                    hlht();
                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 长度转为两位十六进制字符串
    private String sixteenjz(int length) {
        // For example, 18 gives "12" and 5 gives "05". A value of 256 or more gives three or more
        // characters, which are used as they are.
        String s = Integer.toHexString(length);
        if (s.length() == 1) {
            s = "0" + s;
        }
        return s;
    }

    // 按 标志(1字节)+类型(1字节)+长度(1字节)+值 依次解析APDU序列，格式不对时返回null
    public ArrayList<Stlv> analyAPDU(String apduStr) {

        // Example trace: "000103AABBCC" gives flag "00", type 1 and length 3. The value is
        // "AABBCC", and pos reaches 12, the string's length, so the loop ends with one record.
        ArrayList<Stlv> stlvs = new ArrayList<Stlv>();
        Stlv stlv;
        int pos = 0;

        // An empty string gives null, not an empty list.
        if (apduStr.length() > 0) {
            while (true) {
                if (pos < apduStr.length()) {

                    stlv = new Stlv();
                    stlv.setS(apduStr.substring(pos, pos + 2));
                    pos = pos + 2;
                    // A flag with nothing after it, such as "00" alone, makes the whole parse
                    // return null.
                    if (apduStr.length() - pos <= 0) {
                        return null;
                    } else {
                        stlv.setType(Integer.valueOf(apduStr.substring(pos, pos + 2), 16));
                    }
                    // This is checked at the same pos as the test above, so it passes whenever the
                    // type was read.
                    if (apduStr.length() - pos <= 0) {
                        return null;
                    } else {
                        pos = pos + 2;
                        stlv.setLength(Integer.valueOf(apduStr.substring(pos, pos + 2), 16));
                        pos = pos + 2;
                    }
                    // The value takes two hex characters a byte. A record longer than what is left
                    // makes the whole parse return null; one ending exactly at the end passes.
                    if (apduStr.length() - stlv.getLength() * 2 - pos < 0) {
                        return null;
                    } else {
                        stlv.setValue(apduStr.substring(pos, pos + stlv.getLength() * 2));
                        pos = pos + stlv.getLength() * 2;
                    }
                    stlvs.add(stlv);
                } else {
                    break;
                }
            }
        } else {
            return null;
        }

        return stlvs;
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
                break;
        }
    }

    /**
     * One record from analyAPDU. value holds the hex command sent to the card, and a flag of "00"
     * makes trans, bczqs and bczhx upload 029000 in place of the card's reply.
     */
    public class Stlv {
        private String flag; //卡片指令标志
        private int type;
        private int length; //指令长度
        private String value; //指令值

        /**
         * Returns the flag field, which analyAPDU fills from the record's first byte.
         */
        public String getS() {
            return flag;
        }

        public void setS(String flag) {
            this.flag = flag;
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

    /**
     * Registers the card and user with opType 0. A status-0 reply stores the customer number in
     * ConstantNfc.cstno and starts hlht, which sends it as customerId. Any other status or error
     * is only logged, and nothing is shown to the user.
     */
    public void go() {
        OkHttpUtils
                .post()

                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/web.app/currencycard/cstinfoRegistapp.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("cardNo", ConstantNfc.cardno)
                .addParams("opType", "0")
                .addParams("imei", ConstantNfc.imei)
                .addParams("mobileNo", (String) SPUtils.getParam(this, "userPhone", ""))
                .addParams("isLogin", "1")

                .build()
                .connTimeOut(20000L)
                .readTimeOut(20000L)
                .writeTimeOut(20000L)

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EBLog.i("iii=" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("iii=" + response);
                        Gson gson = new Gson();
                        yktYhxxBean = gson.fromJson(response, YktYhxxBean.class);
                        if (yktYhxxBean.getStatus() == 0) {
                            ConstantNfc.cstno = yktYhxxBean.getValue().getCstNo();
                            hlht();
                        }

                    }
                });
    }

    /**
     * NFC未开启时提示去设置开启
     */
    private void NfcDialog() {
        // Cancel only closes the dialog, and confirm opens the system NFC settings. Either way the
        // activity stays open, and a tap made after NFC is enabled reaches onNewIntent once
        // onResume has turned on dispatch again.
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.content("您的NFC未开启，去设置开启？")
                .btnText("取消", "确定").show();
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();// 取消
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();// 确定
                Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);// 跳转至NFC设置页面
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (nfcAdapter != null) {
            // Foreground dispatch applies only to the resumed activity, so it is turned off while
            // paused and back on in onResume.
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (nfcAdapter != null) {
            // Taps that match CardManager.FILTERS and CardManager.TECHLISTS come back through
            // pendingIntent into onNewIntent.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);
        }
    }


}
