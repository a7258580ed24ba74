/*
 * Runs the card recharge screen. When the system hands a tag to this activity, onNewIntent sends
 * one select command and passes the card to readHLHTcard if the reply ends in 9000, or to
 * readOrderList if it does not. Each reader checks the card, fills in the card number and balance,
 * and sets cardno only when every check passes. An accepted card shows the price buttons and
 * starts the server registration chain, go followed by go_. The user then picks an amount in
 * onClick, a payment way in showPayWayDialog and confirms in MaterialDialogDefault. The order
 * endpoint chosen by type returns an orderId, which zfbPay or wxPay turn into a payment request; a
 * successful payment opens NfcWriteActivity with the price and type, and card and device data are
 * also kept in the static ConstantNfc fields.
 */
package com.lanbebex.bazhuazu.nfc;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityOnlineCode;
import com.lanbebex.bazhuazu.bean.home.HlhtBean;
import com.lanbebex.bazhuazu.bean.home.YKTHlhtQsBean;
import com.lanbebex.bazhuazu.bean.home.YktYhxxBean;
import com.lanbebex.bazhuazu.ui.activity.LoginActivity;
import com.lanbebex.bazhuazu.ui.activity.WebVIewActivity;
import com.lanbebex.bazhuazu.util.Constant;
import com.lanbebex.bazhuazu.util.ConstantNfc;
import com.lanbebex.bazhuazu.util.DialogUtil;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.alipayD.AliPayReq;
import com.lanbebex.bazhuazu.util.alipayD.PayAPI;
import com.lanbebex.bazhuazu.util.alipayD.WechatPayReq;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.MaterialDialog;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the help links and the six price buttons in onClick; the back, submit and dialog buttons
 * have their own listeners.
 */
public class NfcMainActivity extends Activity implements View.OnClickListener {

    /**
     * Static reference set to the latest instance in onCreate and never cleared in the code shown.
     */
    public  static  NfcMainActivity instance;
    /**
     * Sends a tag back to this same activity. FLAG_ACTIVITY_SINGLE_TOP makes a tag that arrives
     * while the activity is on top reach onNewIntent instead of starting a new instance.
     */
    private PendingIntent pendingIntent;
    /**
     * Null when the device has no NFC. onPause, onResume and onCreate each check for null before
     * using it.
     */
    private NfcAdapter nfcAdapter;
    /**
     * Card connection opened in onNewIntent and shared by both readers and by hlht and hlht_.
     * onNewIntent closes it after a card is accepted, onStop closes it if it is still open, and
     * onRestart tries to reconnect it.
     */
    private IsoDep isodep;
    private TextView title_right;
    private LinearLayout wtk_l;
    private LinearLayout line_2;
    private ImageView submit;
    /**
     * The price TextView currently highlighted. It is null until a price is chosen, and the submit
     * button refuses to go on while it is null.
     */
    private TextView textCheck;
    private TextView balance_t;
    /**
     * Card balance: the raw value read from the card divided by 100, so a raw 0x3E8 (1000) becomes
     * 10.0.
     */
    private Double balance;
    /**
     * Overdraft amount, scaled the same way as balance. The price buttons only accept an amount
     * larger than this value.
     */
    private Double balance_tz;
    /**
     * Card number of the accepted card. onNewIntent clears it before each read, and go, hlht_ and
     * both order requests send it to the server.
     */
    private String cardno;
    private  Dialog dialog;
    /**
     * The chosen recharge amount, set to 10, 20, 50, 100, 200 or 500 by onClick. It is sent as
     * initialPrice and passed to NfcWriteActivity as a string such as "10.0".
     */
    private double price=0.00;
    private TextView cardno_t;
    private  LinearLayout add_line;

    private  TextView price10;
    private  TextView price20;
    private  TextView price50;
    private  TextView price100;
    private  TextView price200;
    private  TextView price500;

    private  TextView cjwt;
    private  TextView cjwt_;
    /**
     * "1" after readOrderList and "3" after readHLHTcard. MaterialDialogDefault uses it to pick
     * the order endpoint, and it is passed on to NfcWriteActivity. It is set at the start of each
     * read, whether or not the card is then accepted.
     */
    private String type;

    /**
     * hlhtBean, apduBeanList and hlht_apdu are rebuilt from scratch in each hlht and hlht_
     * response and hold the card's replies to the commands the server sent.
     */
    private  HlhtBean hlhtBean;
    private HlhtBean.apduBean apduBean;
    private List<HlhtBean.apduBean> apduBeanList;
    private  ArrayList<String> hlht_apdu;

    /**
     * Filled by go from the registration reply, but only when its status is 0; hlht and hlht_ send
     * it as customerId, and until then it is an empty string.
     */
    private String cstno="";//客户号

    public byte[] b1;
    public byte[] b2;
    public byte[] b3;
    public byte[] b4;
    public byte[] b5;
    public byte[] b6;
    public byte[] b7;
    public byte[] b8;
    public byte[] b9;
    /**
     * Raw reply of the latest transaction-record read in readOrderList; it is overwritten by each
     * of the ten reads.
     */
    public byte[] b_jyjl;
    /**
     * Raw reply of the latest command sent through readHLHTcard, hlht or hlht_; each command
     * overwrites it.
     */
    public byte[] b_hlht;
    private Resources res;
    private  String jyjl_1;
    private  String jyjl_2;
    private  String jyjl_3;
    private  String jyjl_4;
    private  String jyjl_5;
    private  String jyjl_6;
    private  String jyjl_7;
    private  String jyjl_8;
    private  String jyjl_9;
    private  String jyjl_10;
    /**
     * The ten raw transaction records in read order. The title-bar click listener passes it to
     * OrderListActivity as "list".
     */
    private  ArrayList<String>orderlist;
    /**
     * 0 selects Alipay and 1 selects WeChat; showPayWayDialog resets it to 0 each time the dialog opens.
     */
    private int  payWay;
    private ImageView zfb_img;
    private ImageView wx_img;
    /**
     * Set by creatOrder and creatOrder_hlht just before wxPay, so wxpay_success can pass the same order on.
     */
    private   String  wx_orderid;

    /**
     * Registration reply parsed in go; only its status and customer number are read.
     */
    private  YktYhxxBean yktYhxxBean;
    /**
     * Command batch parsed from the hlht and hlht_ responses; each response replaces the one
     * before.
     */
    private YKTHlhtQsBean yktHlhtQsBean;
    /**
     * Sets up the views, stores device model, OS version and device ID in ConstantNfc for the
     * later requests, and starts loading prices. It prompts for NFC if NFC is off, then calls
     * onNewIntent with the launching intent so that a card which started the activity is read at
     * once.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c333));
        setContentView(R.layout.activity_nfc_main);
        instance=this;
        // ConstantNfc.imei, sjxh and bbh are written here before any request that sends them as
        // imei, mobileType/mobiletype and systemver.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        ConstantNfc.imei = tm.getDeviceId();
        ConstantNfc.sjxh = android.os.Build.MODEL;
        ConstantNfc.bbh = android.os.Build.VERSION.RELEASE;
        ((TextView) findViewById(R.id.tv_title)).setText("选择充值金额");
        title_right = (TextView) findViewById(R.id.tv_right);
        title_right.setVisibility(View.INVISIBLE);
        title_right.setText("交易记录");
        add_line = findViewById(R.id.add_l);
        LinearLayout back= (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
            }
        });
        // Sent before the price views are looked up; the response arrives asynchronously, so the
        // views below are already set when it is handled.
        getPrice();
        line_2=findViewById(R.id.li_2);
        wtk_l=findViewById(R.id.wtk_l);
        //价格
        price10=findViewById(R.id.price_10);
        price10.setOnClickListener(this);
        price20=findViewById(R.id.price_20);
        price20.setOnClickListener(this);
        price50=findViewById(R.id.price_50);
        price50.setOnClickListener(this);
        price100=findViewById(R.id.price_100);
        price100.setOnClickListener(this);
        price200=findViewById(R.id.price_200);
        price200.setOnClickListener(this);
        price500=findViewById(R.id.price_500);
        price500.setOnClickListener(this);



        balance_t=findViewById(R.id.balance);
        cardno_t=findViewById(R.id.cardno);
        submit=findViewById(R.id.submit);
        cjwt=findViewById(R.id.cjwt);
        cjwt.setOnClickListener(this);
        cjwt_=findViewById(R.id.cjwt_);
        cjwt_.setOnClickListener(this);
        // Submit only opens the payment dialog once a price is highlighted. The button itself
        // stays hidden until a card is accepted.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textCheck==null){
                    ToastUtil.makeText(getApplicationContext(),"请选择充值金额");
                }else {
                    showPayWayDialog();
                }
            }
        });
        // Without an adapter the user only gets a toast, and onResume and onPause then skip
        // foreground dispatch. When an adapter exists but is off, NfcDialog offers to open the
        // system settings.
        nfcAdapter = NfcAdapter.getDefaultAdapter(NfcMainActivity.this);
        if (null == nfcAdapter) {
            ToastUtil.makeText(NfcMainActivity.this, "您的手机不支持NFC功能");
        } else if (!nfcAdapter.isEnabled()) {
            //未打开  
            NfcDialog();
        }
        //注册进pendingIntent  
        pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass())
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        //处理扫描到的Card  
        onNewIntent(getIntent());
    }

    /**
     * Entry point for every tag, both from onCreate's launching intent and from foreground
     * dispatch. An intent with no tag extra, or a tag without ISO-DEP, leaves the screen
     * unchanged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The tag is also stored in ConstantNfc.lastTag before the ISO-DEP check.
        Parcelable tagExtra = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tagExtra != null) {
            ConstantNfc.lastTag=tagExtra;
            Tag tag = (Tag) tagExtra;
            isodep = IsoDep.get(tag);// 获取ISODEP(IsoDep)实例对象 --判断是否支持ISODEP
            if (isodep!=null){
                try {
                    isodep.connect();
                    // Probe select that decides which reader runs. readHLHTcard sends this same
                    // command again as its first step.
                    b_hlht = isodep.transceive(Util.hexStrToByteArray("00A4040008A000000632010105"));
                    String hlht_= Util.toHexString(b_hlht, 0, b_hlht.length);
                    // The last four hex digits of a reply are the status word. Any other value,
                    // including a different error code, sends the card to readOrderList.
                    String ht_=hlht_.substring(hlht_.length()-4,hlht_.length());
                    // Cleared only once the probe has answered: the readers throw nothing, so a tag
                    // lost before this point leaves the last card's number and panel together.
                    cardno=null;
                    if (ht_.equals("9000")){
                        readHLHTcard();
                    }else {
                        readOrderList();
                    }
                    // cardno is cleared before the read and each reader sets it only for a card that
                    // passes every check, so the recharge panel and registration follow only an
                    // accepted card; a refused one hides the panel of the card before.
                    if (cardno!=null){
                        wtk_l.setVisibility(View.GONE);
                        line_2.setVisibility(View.VISIBLE);
                        submit.setVisibility(View.VISIBLE);
                        // The connection is closed before the registration requests start. Code
                        // that later sends commands through isodep depends on onRestart having
                        // reconnected it.
                        isodep.close();
                        go();
                    }else {
                        wtk_l.setVisibility(View.VISIBLE);
                        line_2.setVisibility(View.GONE);
                        submit.setVisibility(View.GONE);
                        title_right.setVisibility(View.INVISIBLE);
                    }
                }catch (IOException e) {
                    // An IOException from connect or from the probe skips the panel update, so the
                    // screen keeps what the previous card showed.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Converts hex text to an int by summing digit times 16 to the power of its position, starting
     * from the right. Text that is not hex returns 0. The sum uses int arithmetic and wraps, so
     * "FFFFFFFF" gives -1 and any eight-digit value whose top bit is set comes out negative, which
     * readOrderList relies on.
     */
    public static int HexToInt(String strHex) {
        int nResult = 0;
        if (!IsHex(strHex))
            return nResult;
        String strHex_Upper = strHex.toUpperCase();
        // A "0x" or "0X" prefix is only stripped when more characters follow it, matching the
        // check in IsHex.
        if (strHex.length() > 2) {
            if (strHex_Upper.charAt(0) == '0' && strHex_Upper.charAt(1) == 'X') {
                strHex_Upper = strHex_Upper.substring(2);
            }
        }
        int nLen = strHex_Upper.length();
        // i counts from the rightmost digit: for "1A", 'A' adds 10 times 1 and '1' adds 1 times
        // 16, giving 26.
        for (int i = 0; i < nLen; ++i) {
            char ch = strHex_Upper.charAt(nLen - i - 1);
            try {
                nResult += (GetHex(ch) * GetPower(16, i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return nResult;
    }

    /**
     * Value of one hex digit in either case. Any other character throws, but IsHex has already
     * ruled that out for the calls made by HexToInt.
     */
    public static int GetHex(char ch) throws Exception {
        if (ch >= '0' && ch <= '9')
            return ch - '0';
        if (ch >= 'a' && ch <= 'f')
            return ch - 'a' + 10;
        if (ch >= 'A' && ch <= 'F')
            return ch - 'A' + 10;
        throw new Exception("error param");
    }

    /**
     * Integer power by repeated multiplication. A count of 0 returns 1, a negative count throws,
     * and large results wrap in int, so GetPower(16, 8) is 0.
     */
    public static int GetPower(int nValue, int nCount) throws Exception {
        if (nCount < 0)
            throw new Exception("nCount can't small than 1!");
        if (nCount == 0)
            return 1;
        int nSum = 1;
        for (int i = 0; i < nCount; ++i) {
            nSum = nSum * nValue;
        }
        return nSum;
    }

    /**
     * True when every character after an optional 0x prefix is a hex digit in either case. An
     * empty string returns true, so HexToInt("") returns 0.
     */
    public static boolean IsHex(String strHex) {
        int i = 0;
        if (strHex.length() > 2) {
            if (strHex.charAt(0) == '0' && (strHex.charAt(1) == 'X' || strHex.charAt(1) == 'x')) {
                i = 2;
            }
        }
        for (; i < strHex.length(); ++i) {
            char ch = strHex.charAt(i);
            if ((ch >= '0' && ch <= '9')
                    || (ch >= 'A' && ch <= 'F')
                    || (ch >= 'a' && ch <= 'f'))
                continue;
            return false;
        }
        return true;
    }

    /**
     * Reconnects the card on returning to this screen. isodep is null before any tag has been
     * read, and that failure is caught and logged like any other.
     */
    @Override
    protected void onRestart() {
        try {
            isodep.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRestart();
    }

    /**
     * Reads a card that answered the probe: card state, card number, validity dates, balance and
     * overdraft, enable flag, and then three more commands. It shows the number and balance. Every
     * failed check, and any exception, sets cardno to null, so onNewIntent treats the card as
     * refused.
     */
    public void readHLHTcard(){
        try {
            // Set before any check, so a refused card still changes type.
            type="3";
            //选择应用
           b_hlht= isodep.transceive(Util.hexStrToByteArray("00A4040008A000000632010105"));
            String hlht_= Util.toHexString(b_hlht, 0, b_hlht.length);
            String ht_=hlht_.substring(hlht_.length()-4,hlht_.length());
            // The select is repeated here. If it fails, only a toast is shown and cardno keeps the
            // null that onNewIntent set.
            if (ht_.equals("9000")){
                //00B0950008 读卡状态
                b_hlht= isodep.transceive(Util.hexStrToByteArray("00B0950008"));
                String cardStatus_hlht= Util.toHexString(b_hlht, 0, b_hlht.length);
                String cardStatus_hlht_=cardStatus_hlht.substring(0,cardStatus_hlht.length()-4);
                // The reply minus its status word must match this whole value; any other state is
                // refused as an unsupported card.
                if (cardStatus_hlht_.equals("01011000FFFFFFFF")){
                    //卡号
                    b_hlht= isodep.transceive(Util.hexStrToByteArray("00B0950A0A"));
                    String cardNo_hlht= Util.toHexString(b_hlht, 0, b_hlht.length);
                    // Drops the first hex digit and the four-digit status word. ConstantNfc.cardno
                    // is written here, before the date and state checks, so it can keep this
                    // number even when the card is refused further down.
                    cardno=cardNo_hlht.substring(1,cardNo_hlht.length()-4);//卡号
                    ConstantNfc.cardno=cardno;
                    //有效期
                    b_hlht= isodep.transceive(Util.hexStrToByteArray("00B0951408"));
                    String cardDate_hlht= Util.toHexString(b_hlht, 0, b_hlht.length);
                    // The 8-byte reply is all decimal digits only if the status word is as well. A
                    // start date and an end date, each in yyyyMMdd form, are then taken from hex
                    // characters 0-8 and 8-16.
                    if (isNumeric(cardDate_hlht)){
                        if (validate(cardDate_hlht.substring(0,8))){
                            if (validate(cardDate_hlht.substring(8,16))){
                                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                                Date currentTime = new Date(System.currentTimeMillis());
                                String dateString_now = format.format(currentTime);
                                // Bitwise | evaluates both sides. The card is refused if today is
                                // before the start date or after the end date: with 20200101 to
                                // 20301231, the date 20250615 passes and 20310101 is refused.
                                if (Integer.parseInt(dateString_now) < Integer.parseInt(cardDate_hlht.substring(0,8))
                                        | Integer.parseInt(cardDate_hlht.substring(8,16)) < Integer.parseInt(dateString_now)) {
                                    cardno=null;
                                    ToastUtil.makeText(getApplicationContext(),"卡片日期错误，请联系客服处理");
                                }else {
                                    b_hlht= isodep.transceive(Util.hexStrToByteArray("805C050210"));//余额
                                    String balance_hlht= Util.toHexString(b_hlht, 0, b_hlht.length);
                                    // The first four bytes are the balance in hundredths.
                                    // Integer.valueOf throws for any value with the top bit set,
                                    // and the catch below then refuses the card.
                                    balance=Integer.valueOf(balance_hlht.substring(0,8),16)/100.00;//余额
                                    ConstantNfc.hlht_balance=""+balance;
                                    // Bytes 8 to 12 of the same reply hold the overdraft. Only
                                    // this reader fills in ConstantNfc.hlht_balance.
                                    balance_tz=Integer.valueOf(balance_hlht.substring(16,24),16)/100.00;//透支金额
                                    //卡状态
                                    b_hlht = isodep.transceive(Util.hexStrToByteArray("00B0950901"));
                                    String cardStatus = Util.toHexString(b_hlht, 0, b_hlht.length);//卡状态
                                    String cardstate_g=cardStatus.substring(0,2);
                                    // For this card type the state byte must be 01; readOrderList
                                    // requires 02 for its own cards.
                                    if (!cardstate_g.equals("01")){
                                        cardno=null;
                                        ToastUtil.makeText(getApplicationContext(),"非启用状态卡片");
                                    }else {
                                        b_hlht = isodep.transceive(Util.hexStrToByteArray("00A404001091560000144D4F542E424D4143303031"));
                                        b_hlht = isodep.transceive(Util.hexStrToByteArray("00B2011414"));
                                        b_hlht = isodep.transceive(Util.hexStrToByteArray("00B2011C32"));
                                        // Clears the transaction list of any card read before and
                                        // hides its title link, since this reader does not build a
                                        // list.
                                        add_line.removeAllViews();
                                        title_right.setVisibility(View.INVISIBLE);
                                        cardno_t.setText("卡号："+cardno);//卡号
                                        balance_t.setText("余额\n"+balance+"元");//余额
                                    }

                                }
                            }else {
                                cardno=null;
                                ToastUtil.makeText(getApplicationContext(),"卡片日期错误，请联系客服处理");
                            }
                        }else {
                            cardno=null;
                            ToastUtil.makeText(getApplicationContext(),"卡片日期错误，请联系客服处理");
                        }
                    }else {
                        cardno=null;
                        ToastUtil.makeText(getApplicationContext(),"卡片日期错误，请联系客服处理");
                    }

                }else {
                    cardno=null;
                    ToastUtil.makeText(getApplicationContext(),"非北京互通卡，暂不支持");
                }
            }else {
                ToastUtil.makeText(getApplicationContext(),"卡片为黑名单卡片，请联系客服处理");
            }
        }catch (Exception e) {
            // Covers a lost tag, a reply too short for a substring, and parse errors alike: the
            // card is refused and nothing else is shown.
            cardno=null;
            e.printStackTrace();
        }
    }

    /**
     * Reads a local card: card number, validity dates, overdraft, wallet balance, enable state,
     * blacklist flag, then the last ten transaction records. cardno and ConstantNfc.cardno are
     * written only at the end, after setList, so a failed check or an exception leaves cardno
     * as onNewIntent cleared it.
     */
    public void readOrderList() {
        try {
            // Set before any check, as in readHLHTcard.
            type="1";
            //选择目录  00A40000023F00 顶层目录
            b1 = isodep.transceive(Util.hexStrToByteArray("00A40000023F00"));
            //00B0840008  获取卡号
            b1 = isodep.transceive(Util.hexStrToByteArray("00B0840008"));
            String cardNo = Util.toHexString(b1, 0, b1.length);
            //00B0841808  获取卡有效开始结束日期
            b1 = isodep.transceive(Util.hexStrToByteArray("00B0841808"));
            String cardDate = Util.toHexString(b1, 0, b1.length);
            // The date reply is not checked to be numeric here. A non-digit makes Integer.valueOf
            // throw, and the catch below ends the read with cardno still null.
            if (validate(cardDate.substring(0,8))){
                if (validate(cardDate.substring(8,16))){
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                    Date currentTime = new Date(System.currentTimeMillis());
                    String dateString_now = format.format(currentTime);
                    // Same window test as in readHLHTcard: a refused date range gives a toast and
                    // the card is not accepted.
                    if (Integer.parseInt(dateString_now) < Integer.parseInt(cardDate.substring(0,8))
                            | Integer.parseInt(cardDate.substring(8,16)) < Integer.parseInt(dateString_now)) {
                        ToastUtil.makeText(getApplicationContext(),"卡片日期错误，请联系客服处理");
                    }else {
                        //00B0850504  透支金额
                        b1 = isodep.transceive(Util.hexStrToByteArray("00B0850504"));
                        String balance_tz_ = Util.toHexString(b1, 0, b1.length);
                        //获取卡余额
                        //选择钱包文件
                        b1 = isodep.transceive(Util.hexStrToByteArray("00A40000021001"));
                        //读取余额
                        b1 = isodep.transceive(Util.hexStrToByteArray("805C000204"));
                        String balance_ = Util.toHexString(b1, 0, b1.length);
                        //选择顶层目录  00A40000023F00
                        b1 = isodep.transceive(Util.hexStrToByteArray("00A40000023F00"));
                        //读取状态文件
                        b1= isodep.transceive(Util.hexStrToByteArray("00B0840901"));
                        String cardStatus=Util.toHexString(b1, 0, b1.length);
                        String cardstate_g=cardStatus.substring(0,2);
                        // Only state 02 is accepted for this card type.
                        if (!cardstate_g.equals("02")){
                            ToastUtil.makeText(getApplicationContext(),"非启用状态卡片");
                        }else {
                            //00B0850001  是否是灰名单及灰名单原因--结果前两位 A5是黑名单
                            b1 = isodep.transceive(Util.hexStrToByteArray("00B0850001"));
                            String blacklistReply=Util.toHexString(b1, 0, b1.length);
                            String blacklistFlag=blacklistReply.substring(0,2);
                            // Only the first byte of the reply is compared; any value other than
                            // A5 lets the read continue.
                            if (blacklistFlag.equals("A5")){
                                ToastUtil.makeText(getApplicationContext(),"卡片为黑名单卡片，请联系客服处理");
                            }else {
                                //00B0840801  交易信息文件
                                b1 = isodep.transceive(Util.hexStrToByteArray("00B0840801"));

                                // HexToInt wraps, so an overdraft whose top bit is set comes out
                                // negative. That is refused unless it is exactly FFFFFFFF, which
                                // is treated as no overdraft below. For example, 80000000 is
                                // refused and 00000500 passes.
                                if (HexToInt(balance_tz_.substring(0,balance_tz_.length()-4)) < 0 &&
                                        !balance_tz_.substring(0,balance_tz_.length()-4).equals("FFFFFFFF")) {
                                    ToastUtil.makeText(getApplicationContext(), "钱包格式错误，请联系客服处理");
                                }else {
                                    // Raw wallet value in hundredths. A wallet value with its top
                                    // bit set throws here and ends up in the catch.
                                    balance = Integer.valueOf(balance_.substring(0, balance_.length() - 4), 16) / 100.00;
                                    // FFFFFFFF is mapped to 0 before parsing. Integer.valueOf
                                    // would throw on it, because it does not fit in a signed int.
                                    if (balance_tz_.substring(0, balance_tz_.length() - 4).equals("FFFFFFFF")) {
                                        balance_tz=0.00;
                                    } else {
                                        balance_tz = Integer.valueOf(balance_tz_.substring(0, balance_tz_.length() - 4), 16) / 100.00;
                                    }
                                    // At most one of balance and overdraft may be non-zero. A card
                                    // carrying both is refused.
                                    if (balance != 0 && balance_tz != 0) {
                                        ToastUtil.makeText(getApplicationContext(), "钱包格式错误，请联系客服处理");
                                    }else {
                                        if (balance_tz<0){
                                            ToastUtil.makeText(getApplicationContext(), "钱包格式错误，请联系客服处理");
                                        }else {
                                            // With a zero balance the overdraft is shown as a
                                            // negative amount. For example, an overdraft of 5.0 is
                                            // displayed as -5.0.
                                            if (balance == 0) {
                                                if (balance_tz==0){
                                                    balance_t.setText("余额\n" + balance_tz + "元");//余额
                                                }else {
                                                    balance_t.setText("余额\n-" + balance_tz + "元");//余额
                                                }

                                            } else {
                                                balance_t.setText("余额\n" + balance + "元");//余额
                                            }
                                            //读取十条交易记录
                                            b_jyjl = isodep.transceive(Util.hexStrToByteArray("00A40000023F00"));
                                            b_jyjl = isodep.transceive(Util.hexStrToByteArray("00A40000021001"));
                                            b_jyjl = isodep.transceive(Util.hexStrToByteArray("00B201C417"));
                                            jyjl_1 = Util.toHexString(b_jyjl, 0, b_jyjl.length);
                                            b_jyjl = isodep.transceive(Util.hexStrToByteArray("00B202C417"));
                                            jyjl_2 = Util.toHexString(b_jyjl, 0, b_jyjl.length);
                                            b_jyjl = isodep.transceive(Util.hexStrToByteArray("00B203C417"));
                                            jyjl_3 = Util.toHexString(b_jyjl, 0, b_jyjl.length);
                                            b_jyjl = isodep.transceive(Util.hexStrToByteArray("00B204C417"));
                                            jyjl_4 = Util.toHexString(b_jyjl, 0, b_jyjl.length);
                                            b_jyjl = isodep.transceive(Util.hexStrToByteArray("00B205C417"));
                                            jyjl_5 = Util.toHexString(b_jyjl, 0, b_jyjl.length);
                                            b_jyjl = isodep.transceive(Util.hexStrToByteArray("00B206C417"));
                                            jyjl_6 = Util.toHexString(b_jyjl, 0, b_jyjl.length);
                                            b_jyjl = isodep.transceive(Util.hexStrToByteArray("00B207C417"));
                                            jyjl_7 = Util.toHexString(b_jyjl, 0, b_jyjl.length);
                                            b_jyjl = isodep.transceive(Util.hexStrToByteArray("00B208C417"));
                                            jyjl_8 = Util.toHexString(b_jyjl, 0, b_jyjl.length);
                                            b_jyjl = isodep.transceive(Util.hexStrToByteArray("00B209C417"));
                                            jyjl_9 = Util.toHexString(b_jyjl, 0, b_jyjl.length);
                                            b_jyjl = isodep.transceive(Util.hexStrToByteArray("00B20AC417"));
                                            jyjl_10 = Util.toHexString(b_jyjl, 0, b_jyjl.length);
                                            // Order is kept, so record 1 comes first in both
                                            // setList and OrderListActivity.
                                            orderlist = new ArrayList<>();
                                            orderlist.add(jyjl_1);
                                            orderlist.add(jyjl_2);
                                            orderlist.add(jyjl_3);
                                            orderlist.add(jyjl_4);
                                            orderlist.add(jyjl_5);
                                            orderlist.add(jyjl_6);
                                            orderlist.add(jyjl_7);
                                            orderlist.add(jyjl_8);
                                            orderlist.add(jyjl_9);
                                            orderlist.add(jyjl_10);
                                            // Always true at this point, so the title link is
                                            // shown and opens the list for this card.
                                            if (orderlist != null) {
                                                title_right.setVisibility(View.VISIBLE);
                                                title_right.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        Intent i = new Intent(NfcMainActivity.this, OrderListActivity.class);
                                                        i.putStringArrayListExtra("list", orderlist);
                                                        startActivity(i);
                                                    }
                                                });

                                            } else {
                                                title_right.setVisibility(View.INVISIBLE);
                                            }
                                            // setList runs before cardno is assigned. If a record
                                            // cannot be parsed, setList throws, the catch skips
                                            // the assignments below, and the card is refused.
                                            setList(orderlist);
                                            ConstantNfc.cardno = cardNo.substring(0, cardNo.length() - 4);
                                            cardno = cardNo.substring(0, cardNo.length() - 4);
                                            cardno_t.setText("卡号：" + cardNo.substring(0, cardNo.length() - 4));//卡号

                                        }
                                    }
                                }
                            }
                        }
                    }
                }else {
                    ToastUtil.makeText(getApplicationContext(),"卡片日期错误，请联系客服处理");
                }
            }else {
                ToastUtil.makeText(getApplicationContext(),"卡片日期错误，请联系客服处理");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list rows with one row per record, built from fixed positions in each hex
     * string. Characters 10-18 hold the amount in hundredths, 18-20 the record type, 20-25 the
     * line code, and 32-44 the time as yyyyMMddHHmm. A record shorter than 44 characters throws.
     */
    public void  setList(ArrayList<String> list){
        add_line.removeAllViews();
        for (int i=0;i<list.size();i++){
            View view= View.inflate(this, R.layout.item_ykt_ten_list,null);
            TextView line=view.findViewById(R.id.line);
            // These five characters are parsed as decimal. A code with a hex letter throws
            // NumberFormatException, which propagates to readOrderList's catch.
            switch (Integer.parseInt(list.get(i).substring(20,25))){
                case 30001:
                    line.setText("地铁一号线");
                    break;
                case 30002:
                    line.setText("地铁二号线");
                    break;
                case 30004:
                    line.setText("地铁四号线");
                    break;
                case 30005:
                    line.setText("地铁五号线");
                    break;
                case 30006:
                    line.setText("地铁六号线");
                    break;
                case 30007:
                    line.setText("地铁七号线");
                    break;
                case 30008:
                    line.setText("地铁八号线");
                    break;
                case 30009:
                    line.setText("地铁九号线");
                    break;
                case 30010:
                    line.setText("地铁十号线");
                    break;
                case 30011:
                    line.setText("地铁十一号线");
                    break;
                case 30013:
                    line.setText("地铁十三号线");
                    break;
                case 30014:
                    line.setText("地铁十四号线");
                    break;
                case 30015:
                    line.setText("地铁十五号线");
                    break;
                case 30016:
                    line.setText("地铁十六号线");
                    break;
                case 30062:
                    line.setText("地铁S2线");
                    break;
                case 30084:
                    line.setText("地铁怀柔-密云线");
                    break;
                case 30085:
                    line.setText("地铁城市副中心线");
                    break;
                case 30089:
                    line.setText("地铁西郊线");
                    break;
                case 30090:
                    line.setText("地铁十号线");
                    break;
                case 30091:
                    line.setText("地铁S1线");
                    break;
                case 30092:
                    line.setText("地铁燕房线");
                    break;
                case 30093:
                    line.setText("地铁大兴线");
                    break;
                case 30094:
                    line.setText("地铁昌平线");
                    break;
                case 30095:
                    line.setText("地铁房山线");
                    break;
                case 30096:
                    line.setText("地铁亦庄线");
                    break;
                case 30097:
                    line.setText("地铁八通线");
                    break;
                case 30098:
                    line.setText("地铁机场线");
                    break;
                default:
                    // An unlisted line code gets a bus label only when the type is 06; otherwise
                    // the line text is left as the layout set it.
                    if(list.get(i).substring(18,20).equals("06")){
                        line.setText("公交");
                    }
                    break;
            }
            TextView price=view.findViewById(R.id.price);
            TextView time=view.findViewById(R.id.time);
            ImageView imageView=view.findViewById(R.id.type);
            // Type 02 is shown as a recharge with a plus sign; every other type is shown as
            // spending with a minus sign.
            if(list.get(i).substring(18,20).equals("02")){
                imageView.setBackgroundResource(R.drawable.czty);
                // For example, an amount of 000003E8 is 1000, so the row shows +10.0 followed by
                // the currency unit.
                price.setText("+"+ Integer.valueOf(list.get(i).substring(10,18),16) /100.00+"元");
                // For example, time characters 202405011230 are shown as 2024-05-01 12:30.
                time.setText("充值记录 "+list.get(i).substring(32,36)+"-"+list.get(i).substring(36,38)+"-"+list.get(i).substring(38,40)+" "+list.get(i).substring(40,42)+":"+list.get(i).substring(42,44));
            }else {
                price.setText("-"+Integer.valueOf(list.get(i).substring(10,18),16) /100.00+"元");
                time.setText("消费记录 "+list.get(i).substring(32,36)+"-"+list.get(i).substring(36,38)+"-"+list.get(i).substring(38,40)+" "+list.get(i).substring(40,42)+":"+list.get(i).substring(42,44));
            }
            add_line.addView(view);
        }

    }

    /**
     * Registers the accepted card for this user and device. On a parsed status of 0 it stores the
     * customer number in cstno and ConstantNfc.cstno. It then always calls go_, so go_ runs after
     * any parsed reply but never after a network error.
     */
    public void go(){
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(NfcMainActivity.this))
                .addHeader("userId",SPUtils.getUserId(NfcMainActivity.this))
                .url("https://app.api.rechargeservice.example/web.app/currencycard/cstinfoRegistapp.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(NfcMainActivity.this))
                .addParams("cardNo", cardno)
                .addParams("opType", "0")
                .addParams("imei", ConstantNfc.imei)
                .addParams("mobileNo", (String) SPUtils.getParam(NfcMainActivity.this, "userPhone", ""))
                .addParams("isLogin", "1")
                .build()
                .connTimeOut(20000)
                .readTimeOut(20000)
                .writeTimeOut(20000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EBLog.i("iii=" + e.toString());

                    }
                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("iii=" + response);
                        yktYhxxBean=new Gson().fromJson(response,YktYhxxBean.class);
                        // A reply that Gson cannot parse throws inside this callback, and then go_
                        // is not called.
                        if(yktYhxxBean.getStatus()==0){
                            cstno=yktYhxxBean.getValue().getCstNo();
                            ConstantNfc.cstno=cstno;
                        }
                        // Called regardless of status, so device registration does not depend on
                        // the card registration succeeding.
                        go_();
                    }
                });
    }

    /**
     * Reports device model, OS version and device ID. The reply is only logged, and nothing in
     * this activity waits for it.
     */
    public void go_(){
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(NfcMainActivity.this))
                .addHeader("userId",SPUtils.getUserId(NfcMainActivity.this))
                .url("https://app.api.rechargeservice.example/web.app/currencycard/mobileInfoRegapp.aj")
                .tag(this)
                .addParams("mobiletype", ConstantNfc.sjxh)
                .addParams("systemver", ConstantNfc.bbh)
                .addParams("imei", ConstantNfc.imei)
                .addParams("imsi", "")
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

                    }
                });
    }

    /**
     * Fetches a command batch from the server with a fixed amt of 10. Each command is sent to the
     * card through isodep in order, and every reply is recorded with its number (starting at 1),
     * command, type, full reply and last four digits. The result is serialized with fastjson and
     * passed to hlht_. Any failure, such as a closed connection or a missing field, is logged and
     * the chain stops there.
     */
    public void hlht(){
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId",SPUtils.getUserId(this))
                .url("https://app.api.rechargeservice.example/web.app/interconnected/infoRegist.aj")
                .tag(this)
                .addParams("mobileType", ConstantNfc.sjxh)
                .addParams("customerId", cstno)
                .addParams("clientType", "1")
                .addParams("amt", "10")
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
                            JSONObject jsonObject=new JSONObject(response);
                            // The body's value field is itself a JSON string, so it is read as
                            // text first and then parsed by Gson.
                            String value=jsonObject.getString("value");
                            yktHlhtQsBean=new Gson().fromJson(value,YKTHlhtQsBean.class);
                            hlht_apdu=new ArrayList<>();
                            hlhtBean=new HlhtBean();
                            apduBeanList=new ArrayList<>();
                            // The count is recorded before the loop runs, so it matches the number
                            // of commands sent only when every command succeeds.
                            hlhtBean.setApduSum(""+yktHlhtQsBean.getData().getApduString().getApdu().size());
                            for (int i=0;i<yktHlhtQsBean.getData().getApduString().getApdu().size();i++){
                                // Commands are sent in the server's order, and each reply
                                // overwrites b_hlht, so they must run one after another against
                                // the same connected card.
                                b_hlht= isodep.transceive(Util.hexStrToByteArray(yktHlhtQsBean.getData().getApduString().getApdu().get(i).getApduData()));
                                String hlht_apdu_=Util.toHexString(b_hlht, 0, b_hlht.length);
                                hlht_apdu.add(hlht_apdu_);
                                apduBean=new HlhtBean.apduBean();
                                apduBean.setApduNo(""+(i+1));
                                apduBean.setApduData(yktHlhtQsBean.getData().getApduString().getApdu().get(i).getApduData());
                                apduBean.setRetData(hlht_apdu_);
                                apduBean.setApduType(yktHlhtQsBean.getData().getApduString().getApdu().get(i).getApduType());
                                // The status word is the last four hex digits of the card reply,
                                // the same slice used in onNewIntent.
                                apduBean.setApduSw(hlht_apdu_.substring(hlht_apdu_.length()-4,hlht_apdu_.length()));
                                apduBeanList.add(apduBean);
                            }
                            hlhtBean.setApdu(apduBeanList);
                            // The card's replies go back to the server as the cardRApdu parameter
                            // of hlht_.
                            String apduJson = JSON.toJSONString(hlhtBean);
                            hlht_(apduJson);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends the card replies from hlht together with the card number, ConstantNfc.orderId, balance
     * and customer number. The server's next batch of commands is then run on the card the same
     * way, and the replies are collected into hlhtBean. A failure part way through leaves hlhtBean
     * holding only the replies gathered before it.
     */
    public void hlht_(String apdu){
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId",SPUtils.getUserId(this))
                .url("https://app.api.rechargeservice.example/web.app/interconnected/rechargeFirst.aj")
                .tag(this)
                .addParams("cardNo",  cardno)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("orderId",ConstantNfc.orderId)
                .addParams("mobileNo", (String) SPUtils.getParam(this, "userPhone", ""))
                .addParams("amt", "10")
                .addParams("cardBalance", ""+balance)
                .addParams("cardCsn", "FFFFFFFF")
                .addParams("imei", ConstantNfc.imei)
                .addParams("mobileType", ConstantNfc.sjxh)
                .addParams("customerId", cstno)
                .addParams("clientType", "1")
                .addParams("cardRApdu", apdu)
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
                            // The reply is unwrapped the same way as in hlht: the value text is
                            // parsed as JSON a second time.
                            JSONObject jsonObject=new JSONObject(response);
                            String value=jsonObject.getString("value");
                            yktHlhtQsBean=new Gson().fromJson(value,YKTHlhtQsBean.class);
                            hlht_apdu=new ArrayList<>();
                            hlhtBean=new HlhtBean();
                            apduBeanList=new ArrayList<>();
                            hlhtBean.setApduSum(""+yktHlhtQsBean.getData().getApduString().getApdu().size());
                            // Every command in the batch is sent, even if an earlier one returned
                            // a non-9000 status word.
                            for (int i=0;i<yktHlhtQsBean.getData().getApduString().getApdu().size();i++){
                                b_hlht= isodep.transceive(Util.hexStrToByteArray(yktHlhtQsBean.getData().getApduString().getApdu().get(i).getApduData()));
                                String hlht_apdu_=Util.toHexString(b_hlht, 0, b_hlht.length);
                                hlht_apdu.add(hlht_apdu_);
                                apduBean=new HlhtBean.apduBean();
                                apduBean.setApduNo(""+(i+1));
                                apduBean.setApduData(yktHlhtQsBean.getData().getApduString().getApdu().get(i).getApduData());
                                apduBean.setRetData(hlht_apdu_);
                                apduBean.setApduType(yktHlhtQsBean.getData().getApduString().getApdu().get(i).getApduType());
                                apduBean.setApduSw(hlht_apdu_.substring(hlht_apdu_.length()-4,hlht_apdu_.length()));
                                apduBeanList.add(apduBean);
                            }
                            hlhtBean.setApdu(apduBeanList);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Creates an order for the accepted card and chosen price. On success, the returned orderId is
     * paid by Alipay when payWay is 0 and by WeChat otherwise. A false success only shows the
     * server message, and a network error shows a fixed toast.
     */
    public void  creatOrder(){
        String userid = (String)SPUtils.getUserId(this);
        String phone= (String) SPUtils.getParam(this, "userPhone", "");
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId",SPUtils.getUserId(this))
                .url("https://app.api.rechargeservice.example/web.app/finaceorder/createYktOrder.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("userMobile", (String) SPUtils.getParam(this, "userPhone", ""))
                .addParams("yktCardNumber",  cardno)
                .addParams("initialPrice", ""+price)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EBLog.i("iii=" + e.toString());
                        ToastUtil.makeText(getApplicationContext(),"连接服务器失败，请稍后再试");

                    }
                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("iii=" + response);
                        EBLog.i("我的订单列表=="+SPUtils.getUserId(NfcMainActivity.this)+response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            boolean success=jsonObject.getBoolean("success");
                            // A reply that lacks success or value.orderId throws, and the
                            // exception is logged with no message shown to the user.
                            if (success){
                                String orderId=jsonObject.getJSONObject("value").getString("orderId");
                                if (payWay==0){
                                    zfbPay(orderId);
                                }else{
                                    // Stored only on the WeChat path, because the WeChat result
                                    // comes back through wxpay_success rather than through a
                                    // listener here.
                                    wx_orderid=orderId;
                                    wxPay(orderId);
                                }
                            }else {
                                ToastUtil.makeText(NfcMainActivity.this,jsonObject.getString("message"));
                            }
                            int  status= jsonObject.getInt("status");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same as creatOrder against the interconnect endpoint.
     */
    public void  creatOrder_hlht(){
        String userid = (String)SPUtils.getUserId(this);
        String phone= (String) SPUtils.getParam(this, "userPhone", "");
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId",SPUtils.getUserId(this))
                .url("https://app.api.rechargeservice.example/web.app/finaceorder/createInterconnectedOrder.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("userMobile", (String) SPUtils.getParam(this, "userPhone", ""))
                .addParams("yktCardNumber",  cardno)
                .addParams("initialPrice", ""+price)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EBLog.i("iii=" + e.toString());
                        ToastUtil.makeText(getApplicationContext(),"连接服务器失败，请稍后再试");

                    }
                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("iii=" + response);
                        EBLog.i("我的订单列表=="+SPUtils.getUserId(NfcMainActivity.this)+response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            boolean success=jsonObject.getBoolean("success");
                            if (success){
                                String orderId=jsonObject.getJSONObject("value").getString("orderId");
                                if (payWay==0){
                                    zfbPay(orderId);
                                }else{
                                    wx_orderid=orderId;
                                    wxPay(orderId);
                                }
                            }else {
                                ToastUtil.makeText(NfcMainActivity.this,jsonObject.getString("message"));
                            }
                            int  status= jsonObject.getInt("status");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sent from onCreate. On status 0 it reads value.orderId and starts a payment with the current
     * payWay, which is still 0 at that point unless the dialog has changed it. Any other status
     * shows the server message.
     */
    public void getPrice(){
        String userid = (String)SPUtils.getUserId(this);
        String phone= (String) SPUtils.getParam(this, "userPhone", "");
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId",SPUtils.getUserId(this))
                .url("https://app.api.rechargeservice.example/web.app/recharge/selectRechargeMaintainList.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("isLogin", "1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EBLog.i("iii=" + e.toString());
                        ToastUtil.makeText(getApplicationContext(),"连接服务器失败，请稍后再试");

                    }
                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("iii=" + response);
                        EBLog.i("我的订单列表=="+SPUtils.getUserId(NfcMainActivity.this)+response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            int  status= jsonObject.getInt("status");
                            // A status-0 reply without value.orderId throws, and the exception is
                            // only logged.
                            if (status==0){
                                String orderId=jsonObject.getJSONObject("value").getString("orderId");
                                if (payWay==0){
                                    zfbPay(orderId);
                                }else{
                                    wxPay(orderId);
                                }
                            }else {
                                ToastUtil.makeText(NfcMainActivity.this,jsonObject.getString("message"));
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds the payment-way dialog. Alipay is selected by default each time it opens; the two
     * rows switch payWay and swap the check images. The go button closes it and asks for
     * confirmation.
     */
    public void showPayWayDialog()
    {
        payWay=0;
        View view = getLayoutInflater().inflate(R.layout.dialog_pay_way, null);
        zfb_img=view.findViewById(R.id.zfb_img);
        wx_img=view.findViewById(R.id.wx_img);
        // dialog is replaced each time the method runs, so the go listener always dismisses the
        // dialog it belongs to.
        dialog = DialogUtil.toShowSeclectPayWayDialog(NfcMainActivity.this, view);
        view.findViewById(R.id.zfb).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payWay=0;
                        zfb_img.setImageResource(R.drawable.right_pay_select);
                        wx_img.setImageResource(R.drawable.right_pay);
                    }
                });
        view.findViewById(R.id.wx).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payWay=1;
                        zfb_img.setImageResource(R.drawable.right_pay);
                        wx_img.setImageResource(R.drawable.right_pay_select);
                    }
                });
        // No order is created here. Ordering waits for the confirmation dialog.
        view.findViewById(R.id.go).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        MaterialDialogDefault();
                    }
                });

    }

    /**
     * Asks the user to confirm payment. Only the right-hand button goes on to create an order,
     * choosing creatOrder when type is "1" and creatOrder_hlht for any other value.
     */
    private void MaterialDialogDefault() {
        final MaterialDialog dialog = new MaterialDialog(NfcMainActivity.this);
        dialog.content("确认是否支付？").btnText("取消", "确定").show();

        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
            }

        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
                // type comes from the last card read, so the order goes to the endpoint that
                // matches the card type.
                if (type.equals("1")){
                    creatOrder();
                }else {
                    creatOrder_hlht();
                }
            }

        });
    }

    /**
     * Asks the server for Alipay order data for orderId and sends it to the pay SDK. On success,
     * orderId becomes ConstantNfc.orderId and NfcWriteActivity opens with the price and type.
     * Failure, pending and check results are only logged. A false success is ignored without any
     * message.
     */
    private void zfbPay(final String orderId) {
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(NfcMainActivity.this))
                .addHeader("userId",SPUtils.getUserId(NfcMainActivity.this))
                .url("https://app.api.rechargeservice.example/web.app/pay/payRechargeByAlipay.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(NfcMainActivity.this))
                .addParams("orderId", orderId)
                .addParams("isLogin", "1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(NfcMainActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("餐卡充值onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("餐卡充值=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            // success and status are both read before the branch, so a reply
                            // missing either one throws and is only logged.
                            if (success) {
                                EntityOnlineCode entityOnlineCode = JSON.parseObject(
                                        response, EntityOnlineCode.class);
                                // A non-empty server message is shown before payment starts.
                                if (entityOnlineCode.message.length() > 0) {
                                    ToastUtil.makeText(NfcMainActivity.this,
                                            entityOnlineCode.message);
                                }
                                // payCode is passed as the whole order string for the Alipay
                                // request.
                                String orderInfo = entityOnlineCode.value.payCode;
                                AliPayReq aliPayReq = new AliPayReq.Builder()
                                        .with(NfcMainActivity.this)
                                        .setOrderInfo(orderInfo).create()
                                        .setOnAliPayListener(new AliPayReq.OnAliPayListener() {
                                            @Override
                                            public void onPaySuccess(String resultInfo) {
                                                EBLog.i("支付宝onPaySuccess");
                                                // orderId is written to ConstantNfc only after
                                                // payment succeeds; hlht_ reads it as its orderId
                                                // parameter.
                                                ConstantNfc.orderId=orderId;
                                                Intent intent=new Intent(NfcMainActivity.this, NfcWriteActivity.class);
                                                intent.putExtra("price",price+"");
                                                intent.putExtra("type",type);
                                                startActivity(intent);
                                            }
                                            @Override
                                            public void onPayFailure(String resultInfo) {
                                                EBLog.i("支付宝resultInfo");
                                            }
                                            @Override
                                            public void onPayConfirmimg(String resultInfo) {
                                                EBLog.i("支付宝resultInfo");
                                            }
                                            @Override
                                            public void onPayCheck(String status) {
                                                EBLog.i("支付宝status");
                                            }
                                        });

                                PayAPI.getInstance().sendPayRequest(aliPayReq);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Asks the server for WeChat payment data for id. Status 999 means the login has expired and
     * leads to the login screen, and status 998 is ignored. Any other status with success sends a
     * pay request built from the returned prepay id, nonce, timestamp and signature.
     */
    private void wxPay(final String id) {
        // Reset before each WeChat request; this method never sets it to true.
        EBApplication.resBuyListPayed = false;
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(NfcMainActivity.this))
                .addHeader("userId",SPUtils.getUserId(NfcMainActivity.this))
                .url("https://app.api.rechargeservice.example/web.app/catering/payRechargeByWxpay.aj")
                .tag(this).addParams("userId", SPUtils.getUserId(NfcMainActivity.this))
                .addParams("orderId", id).addParams("isLogin", "1").build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(NfcMainActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("微信付款onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("微信付款=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            // The login screen opens only when EBApplication.isopenlogin is false,
                            // and the flag is then set so that repeated 999 replies do not stack
                            // login screens. An empty message falls back to the default text.
                            if (status == 999) {
                                String message = jsonObject.getString("message");
                                if (message.length() <= 0) {
                                    message = "用户失效请重新登陆";
                                }
                                ToastUtil.makeText(getApplicationContext(), message);
                                EBLog.i("启动登录=onlf1");
                                if (!EBApplication.isopenlogin) {
                                    startActivity(new Intent(NfcMainActivity.this,
                                            LoginActivity.class));
                                }
                                EBApplication.isopenlogin = true;
                            } else if (status != 998) {
                                EBApplication.isopenlogin = false;
                                if (success) {
                                    EntityOnlineCode entityOnlineCode = JSON.parseObject(
                                            response, EntityOnlineCode.class);
                                    if (entityOnlineCode.message.length() > 0) {
                                        ToastUtil.makeText(NfcMainActivity.this,
                                                entityOnlineCode.message);
                                    }
                                    // The package value is fixed, and the other signed fields come
                                    // straight from the server reply.
                                    WechatPayReq wechatPayReq = new WechatPayReq.Builder()
                                            .with(NfcMainActivity.this)
                                            .setAppId("YOUR_WECHAT_APP_ID")
                                            .setPartnerId("YOUR_WECHAT_PARTNER_ID")
                                            .setPrepayId(entityOnlineCode.value.payCode)
                                            .setPackageValue("Sign=WXPay")
                                            .setNonceStr(entityOnlineCode.value.noncestr)
                                            .setTimeStamp(entityOnlineCode.value.timestamp)
                                            .setSign(entityOnlineCode.value.sign)
                                            .create();
                                    // Set to 2 just before the request is sent, whatever value
                                    // Constant.order_way_wx held before.
                                    Constant.order_way_wx=2;
                                    PayAPI.getInstance().sendPayRequest(wechatPayReq);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Finishes a WeChat payment: wx_orderid becomes ConstantNfc.orderId and NfcWriteActivity
     * opens, as Alipay's onPaySuccess does. It needs creatOrder or creatOrder_hlht to have set
     * wx_orderid first.
     */
    public void wxpay_success(){
        ConstantNfc.orderId=wx_orderid;
        Intent intent=new Intent(NfcMainActivity.this, NfcWriteActivity.class);
        intent.putExtra("price",price+"");
        intent.putExtra("type",type);
        startActivity(intent);
    }

    /**
     * Lowercase hex of value, padded to two digits: 10 gives "0a" and 255 gives "ff". Values above
     * 255 come back longer, and negative values come back as eight digits.
     */
    private String sixteenjz(int value) {
        String results = Integer.toHexString(value);
        if (results.length() == 1) {
            results = '0' + results;
        }
        return results;
    }

    /**
     * One entry parsed by analyAPDU: the leading byte s, a type, a length in bytes, and the value
     * as hex text.
     */
    public class Stlv {
        private String s;
        private int type;
        private int length;
        private String value;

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

    /**
     * Splits hex text into entries, each made of a one-byte s, a one-byte type, a one-byte length,
     * and a value of length bytes. It returns null for empty input and whenever too little text
     * remains for the next part. For example, "010202ABCD" gives one entry: s "01", type 2, length
     * 2, value "ABCD".
     */
    public ArrayList<Stlv> analyAPDU(String apdu) {
        ArrayList<Stlv>arrayList=new ArrayList<>();
        int len = 0;
        if (apdu.length() > 0) {
            len =0;
            // len counts hex characters, two per byte, so every step moves it on by 2 or by twice
            // the length.
            while (len<apdu.length()){
                Stlv stlv= new Stlv();
                stlv.setS(apdu.substring(len,len+2));
                len+=2;
                // Input that ends right after an s byte returns null, not the entries parsed so
                // far.
                if (apdu.length()-len>0){
                    stlv.setType(Integer.valueOf(apdu.substring(len,len+2),16));
                }else {
                    return null;
                }
                len+=2;
                stlv.setLength(Integer.valueOf(apdu.substring(len,len+2),16));
                len+=2;
                // The value is taken only when more characters remain than the length byte's
                // value, and it then spans twice that many characters. A length larger than what
                // is left returns null.
                if (apdu.length()-stlv.getLength()-len>0){
                    stlv.setValue(apdu.substring(len,len+stlv.getLength()*2));
                }else {
                    return null;
                }
                len+=stlv.getLength()*2;
                arrayList.add(stlv);
            }
            return  arrayList;
        } else {
            return null;
        }
    }

    /**
     * Closes the card connection whenever the screen stops. The isConnected check avoids closing a
     * connection that is already closed, and a null isodep skips the close.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (isodep!=null&&isodep.isConnected()!= false){
                isodep.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Foreground dispatch is only allowed while the activity is in the foreground, so it is
     * switched off here and switched back on in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 一旦截获NFC消息,就会通过PendingIntent调用窗口  
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(this);
    }

    /**
     * Routes matching tags to pendingIntent, and so to onNewIntent, using the filters and tech
     * lists that CardManager holds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);
        }
    }

    /**
     * Both help links open the same page. Each price button is refused with a toast unless the
     * overdraft minus the amount is below 0; otherwise the previous choice goes back to the plain
     * style, the new button is highlighted, and price is set. For example, with an overdraft of
     * 15.0, 10 is refused and 20 is accepted.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cjwt:
            Intent intent=new Intent(this, WebVIewActivity.class);
            intent.putExtra("url","https://app.api.rechargehelp.example/shopList/#/commonProblems");
            intent.putExtra("title","常见问题");
            startActivity(intent);
            break;
            case R.id.cjwt_:
                Intent intent2=new Intent(this, WebVIewActivity.class);
                intent2.putExtra("url","https://app.api.rechargehelp.example/shopList/#/commonProblems");
                intent2.putExtra("title","常见问题");
                startActivity(intent2);
                break;
            case R.id.price_10:
                // The recharge must leave the card above zero: 10 is accepted only while the
                // overdraft is under 10.0.
                if (balance_tz-10.00>=0){
                    ToastUtil.makeText(getApplicationContext(),"充值后金额须大于0");
                }else {
                    if (textCheck!=null){
                        textCheck.setTextColor(getResources().getColor(R.color.c333));
                        textCheck.setBackgroundResource(R.drawable.shape_ykt_price);
                    }
                    textCheck=price10;
                    price10.setTextColor(getResources().getColor(R.color.yellow_));
                    price10.setBackgroundResource(R.drawable.shape_ykt_price_check);
                    price=10;
                }
                break;
            case R.id.price_20:
                if (balance_tz-20.00>=0){
                    ToastUtil.makeText(getApplicationContext(),"充值后金额须大于0");
                }else {
                    if (textCheck!=null){
                        textCheck.setTextColor(getResources().getColor(R.color.c333));
                        textCheck.setBackgroundResource(R.drawable.shape_ykt_price);
                    }
                    textCheck=price20;
                    price20.setBackgroundResource(R.drawable.shape_ykt_price_check);
                    price20.setTextColor(getResources().getColor(R.color.yellow_));
                    price=20;
                }
                break;
            case R.id.price_50:
                if (balance_tz-50.00>=0){
                    ToastUtil.makeText(getApplicationContext(),"充值后金额须大于0");
                }else {
                    if (textCheck!=null){
                        textCheck.setTextColor(getResources().getColor(R.color.c333));
                        textCheck.setBackgroundResource(R.drawable.shape_ykt_price);
                    }
                    textCheck=price50;
                    price50.setBackgroundResource(R.drawable.shape_ykt_price_check);
                    price50.setTextColor(getResources().getColor(R.color.yellow_));
                    price=50;
                }
                break;
            case R.id.price_100:
                if (balance_tz-100.00>=0){
                    ToastUtil.makeText(getApplicationContext(),"充值后金额须大于0");
                }else {
                    if (textCheck!=null){
                        textCheck.setTextColor(getResources().getColor(R.color.c333));
                        textCheck.setBackgroundResource(R.drawable.shape_ykt_price);
                    }
                    textCheck=price100;
                    price100.setBackgroundResource(R.drawable.shape_ykt_price_check);
                    price100.setTextColor(getResources().getColor(R.color.yellow_));
                    price=100;
                }
                break;
            case R.id.price_200:
                if (balance_tz-200.00>=0){
                    ToastUtil.makeText(getApplicationContext(),"充值后金额须大于0");
                }else {
                    if (textCheck!=null){
                        textCheck.setTextColor(getResources().getColor(R.color.c333));
                        textCheck.setBackgroundResource(R.drawable.shape_ykt_price);
                    }
                    textCheck=price200;
                    price200.setBackgroundResource(R.drawable.shape_ykt_price_check);
                    price200.setTextColor(getResources().getColor(R.color.yellow_));
                    price=200;
                }
                break;
            case R.id.price_500:
                if (balance_tz-500.00>=0){
                    ToastUtil.makeText(getApplicationContext(),"充值后金额须大于0");
                }else {
                    if (textCheck!=null){
                        textCheck.setTextColor(getResources().getColor(R.color.c333));
                        textCheck.setBackgroundResource(R.drawable.shape_ykt_price);
                    }
                    textCheck=price500;
                    price500.setBackgroundResource(R.drawable.shape_ykt_price_check);
                    price500.setTextColor(getResources().getColor(R.color.yellow_));
                    price=500;
                }

                break;
        }
    }

    /**
     * Checks that the first eight characters form a real yyyyMMdd date, allowing for leap years.
     * Non-digit text makes Integer.valueOf throw, which callers catch. For example, 20240229 is
     * valid and 20230229 is not.
     */
    public static  boolean validate(String s) {
        boolean  valid = true;
        int year = Integer.valueOf(s.substring(0,4));
        int month = Integer.valueOf(s.substring(4,6));
        int day = Integer.valueOf(s.substring(6,8));
        if (month < 1 || month > 12) {
            valid = false;
        } else {
            // Index 0 is padding so that month can index the table directly. February's -1 is
            // replaced before any lookup.
            int monthLengths[] = {0,31,-1,31,30,31,30,31,31,30,31,30,31};
            if (isLeapYear(year))
                monthLengths[2] = 29;
            else
                monthLengths[2] = 28;
            int monLen = monthLengths[month];
            if(day <1 || day >monLen )
                valid = false;
        }
        return  valid;
    }
    /**
     * True when every character is a digit, including for an empty string. Character.isDigit also
     * accepts digits from other scripts.
     */
    public static boolean isNumeric(String str){
        for (int i = str.length();--i>=0;){
            if (!Character.isDigit(str.charAt(i))){
                return false;
            }
        }
        return true;
    }
    /**
     * Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
     */
    private static boolean isLeapYear(int year){
        return ((year % 4 ==0 && (year % 100 != 0) || (year % 400 == 0) ));
    }

    /**
     * Offers to open the system NFC settings. Cancel only closes the dialog, and nothing re-checks
     * NFC when the user comes back.
     */
    private  void  NfcDialog(){
        final MaterialDialog dialog = new MaterialDialog(NfcMainActivity.this);
        dialog.content("您的NFC未开启，去设置开启？").btnText("取消", "确定").show();
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
                Intent intent=new Intent(Settings.ACTION_NFC_SETTINGS);
                startActivity(intent);
            }
        });
    }
}
