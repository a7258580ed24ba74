/*
 * Runs a card top-up over NFC. After a card is tapped, it reads the card number over IsoDep, then
 * follows a server-led exchange: the server returns batches of card commands, the activity sends
 * each command to the card, and it uploads the joined replies. The launching intent's type picks
 * one of two flows. One is a four-stage write, go1 through go5, with the step tracked in go_int.
 * The other is a pending-transaction flow, bczqs followed by repeated bczhx calls, counted by
 * bcz_time. Both flows share the card link, the parsed command list stlvs and the reply buffer
 * apdu_fh_all, and each network callback starts the next stage, so the callbacks alone fix the
 * order. A lost card during the write can divert to a restart or to the pending flow, and the
 * pending flow can in turn start a fresh write.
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
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.Nfc1Bean;
import com.lanbebex.bazhuazu.bean.home.NfcBczBean;
import com.lanbebex.bazhuazu.bean.home.NfcBczBeanErro;
import com.lanbebex.bazhuazu.util.ConstantNfc;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * Expects the extras type, price and orderId in the intent that launches it. orderId only seeds
 * orderId_now, while the first request of each flow sends ConstantNfc.orderId instead.
 */
public class NfcWriteFromOrderActivity extends Activity {
    /**
     * Holds the raw reply of the latest command sent in onNewIntent, which is the card-number read
     * including its two trailing status bytes.
     */
    public byte[] cardReply = null;
    private Tag tag;
    /**
     * The last tag seen, kept across onNewIntent calls so that an intent without a tag still
     * reuses it.
     */
    private Parcelable tagParcel;
    private NfcAdapter mAdapter;
    private PendingIntent pendingIntent;
    /**
     * The single card connection shared by every stage. It is opened in onNewIntent and closed on
     * success, on back, on a refusal in go2 or when the screen is destroyed.
     */
    private IsoDep isodep;
    /**
     * Scratch space for the reply to the command being sent; each pass of every send loop
     * overwrites it.
     */
    private byte[] lastResponse = null;
    private ProgressBar progressBar;
    private NfcBczBean nfcBczBean;
    private NfcBczBeanErro nfcBczBeanErro;
    /**
     * The latest parsed server reply of the write flow. trans reads the next request's fields from
     * it, so it must be set before trans runs.
     */
    private Nfc1Bean nfc1Bean;
    /**
     * nfc1Bean_4, stlvs_4 and apdu_fh_all_4 are snapshots taken when the card is lost during the
     * fourth batch; they are only written.
     */
    private Nfc1Bean nfc1Bean_4;
    /**
     * The commands of the current batch as parsed by analyAPDU, replaced by each server reply that
     * carries an apduseq.
     */
    private ArrayList<Stlv> stlvs;
    private ArrayList<Stlv> stlvs_4;
    /**
     * Hex of all replies to the current batch, each stored as a one-byte length followed by the
     * reply bytes, and rebuilt from empty before each batch.
     */
    private String apdu_fh_all;
    private String apdu_fh_all_4;
    private String cardno;
    private TextView pro_t;
    private LinearLayout pro_l;
    /**
     * Stage of the write flow: 0 when idle, 1 to 4 for the batch now in stlvs. trans uses it to
     * pick the next upload and to decide how to react to a lost card.
     */
    private int go_int = 0;
    private String price;
    private String orderId_now;
    /**
     * The first eight characters of the pending transaction's sysdatetime, sent by every bczhx
     * request as origtxndate.
     */
    private String yqcrq;
    /**
     * Sent by every bczhx request as origtxnseqno.
     */
    private String ylsh;
    private int bcz_time;
    /**
     * When true, trans starts bczqs instead of sending commands. It is set by type 8010 and by a
     * lost card in stage 4, and cleared by error code 0180 in bczhx.
     */
    private Boolean topUpPending = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(NfcWriteFromOrderActivity.this, getResources().getColor(R.color.c333));
        setContentView(R.layout.activity_nfc_write);
        // The device id, model and OS release go into static ConstantNfc fields. go1 and bczqs
        // send the imei, and go1 sends the model as mobiletype.
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        ConstantNfc.imei = tm.getDeviceId();
        ConstantNfc.sjxh = android.os.Build.MODEL;
        ConstantNfc.bbh = android.os.Build.VERSION.RELEASE;

        TextView tv_t = (TextView) this.findViewById(R.id.tv_title);
        tv_t.setText("一卡通充值");
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NfcWriteFromOrderActivity.this.finish();
            }
        });

        pro_t = (TextView) findViewById(R.id.pro_t);
        pro_l = (LinearLayout) findViewById(R.id.pro_l);

        // Sent as txnamt by go2 to go5 and as origtxnamt by bczhx.
        price = getIntent().getStringExtra("price");

        mAdapter = NfcAdapter.getDefaultAdapter(this);
        orderId_now = getIntent().getStringExtra("orderId");
        // Relaunches this same activity with SINGLE_TOP, so while foreground dispatch is on, a
        // tapped tag reaches onNewIntent of the running instance.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // 初始化NFC方式
        onNewIntent(getIntent());
    }

    /**
     * Runs on creation and on each tag dispatch. Every pass that gets through reads the card
     * number again and restarts a flow from its first request.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A tapped tag replaces the one held before, so a card laid on again gets a new IsoDep.
        // With no tag in the intent, a tag kept in ConstantNfc.lastTag is taken until a tag is held.
        if (intent.getParcelableExtra(NfcAdapter.EXTRA_TAG) != null) {
            tagParcel = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        }
        if (ConstantNfc.lastTag != null && tagParcel == null) {
            tagParcel = ConstantNfc.lastTag;
        }
        if (tagParcel == null) {
            return;
        }
        // The tags are compared by reference, so the IsoDep is recreated only for a different Tag
        // object; the same object keeps its open connection.
        if (tag != tagParcel) {
            tag = (Tag) tagParcel;
            isodep = IsoDep.get(tag);
        }

        if (isodep == null) {
            return;
        }
        try {
            // Connecting only when not yet connected lets this method run again on a link that is
            // already open.
            if (!isodep.isConnected())
                isodep.connect();

            // The reply to this first command is not inspected, because the next transceive
            // overwrites cardReply.
            byte[] aidBuffer = Util.hexStrToByteArray("00A40000023F00");
            cardReply = isodep.transceive(aidBuffer);

            aidBuffer = Util.hexStrToByteArray("00B0840008");//获取卡号
            cardReply = isodep.transceive(aidBuffer);
            // The reply in hex, minus its last four characters (the two-byte status word that ends
            // an ISO 7816 response), becomes the card number that every request sends. For
            // example, a 10-byte reply gives 20 hex characters and a 16-character number.
            String res = Util.toHexString(cardReply, 0, cardReply.length);
            ConstantNfc.cardno = res.substring(0, res.length() - 4);
            // The type comes from getIntent(), the intent that started the screen, not the intent
            // passed in. Any other value starts nothing, and a missing extra throws into the catch
            // below.
            if (getIntent().getStringExtra("type").equals("8005")) {
                go1();
            } else if (getIntent().getStringExtra("type").equals("8010")) {
                topUpPending = true;
                bczqs(ConstantNfc.orderId);
            }
        } catch (Exception e) {
            // Any failure here, such as a lost tag, asks for the card again; no flow starts.
            ToastUtil.makeText(getApplicationContext(),"检测不到卡片，请贴近手机nfc！");
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // However the screen is left, its requests are cancelled and the card link is closed.
        OkHttpUtils.getInstance().cancelTag(this);
        // isodep is null when no tag was ever seen; this catch also absorbs that case.
        try {
            isodep.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stage zero of the write: asks the server to start the charge for ConstantNfc.orderId. On a
     * success status it parses the first batch and hands it to trans with go_int set to 1.
     */
    public void go1() {
        pro_l.setVisibility(View.VISIBLE);
        OkHttpUtils.post().
                addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this)).url("https://app.api.cardservice.example/web.app/currencycard/sendChargeResultInfapp.aj").tag(this).addParams("cardNo", ConstantNfc.cardno).addParams("protocolverno", "1")
                .addParams("mobileNo", (String) SPUtils.getParam(this, "userPhone", "")).addParams("txntype", "00")
                .addParams("cardcsn", "FFFFFFFF").addParams("mobiletype", ConstantNfc.sjxh)
                .addParams("imei", ConstantNfc.imei).addParams("dealType", "0")
                .addParams("userId", SPUtils.getUserId(this)).addParams("orderId", ConstantNfc.orderId).addParams("isLogin", "1").build().connTimeOut(20000l).readTimeOut(20000l).writeTimeOut(20000l).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Resetting go_int leaves the flow idle; a new tap with type 8005 starts again at
                // go1.
                go_int = 0;
                EBLog.i("iii=" + e.toString());
                ToastUtil.makeText(getApplicationContext(),"连接服务器失败，请稍后再试");
                pro_l.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response, int id) {
                pro_t.setText("正在写卡  20%......");
                nfc1Bean = new Gson().fromJson(response, Nfc1Bean.class);
                // Only status 1 counts as a refusal. Any other value is taken as success, and its
                // value must then carry an apduseq.
                if (nfc1Bean.getStatus() == 1) {
                    ToastUtil.makeText(getApplicationContext(),"充值失败，请联系客服处理");
                    pro_l.setVisibility(View.GONE);
                } else {
                    String apduSeq = nfc1Bean.getValue().getApduseq();
                    stlvs = analyAPDU(apduSeq);
                    go_int = 1;
                    trans();
                }

            }
        });
    }

    /**
     * Uploads the replies to the first batch as package 1 and, on success, runs the second batch
     * with go_int 2. apduordernum is the command count and apdupaclen is the byte length of
     * apduseq. For example, replies of 2 and 4 bytes give 16 hex characters, so apdupaclen is 8
     * and apduordernum is 2.
     */
    public void go2(String sysdatetime, String hostFlowNo, String apdupacno, String apduordernum, String apdupaclen, String apduseq, String thirdplatSeqno, String orderId) {

        OkHttpUtils.post().addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this)).url("https://app.api.cardservice.example/web.app/currencycard/sendAPDUInfapp.aj").tag(this).addParams("cardNo", ConstantNfc.cardno).addParams("protocolverno", "1").addParams("txntype", "00").addParams("txnamt", price).addParams("cardcsn", "FFFFFFFF")
                .addParams("hostFlowNo", hostFlowNo).addParams("mobileNo", (String) SPUtils.getParam(this, "userPhone", ""))
                .addParams("sysdatetime", sysdatetime).addParams("apdupacno", apdupacno).addParams("apduordernum", apduordernum)
                .addParams("apdupaclen", apdupaclen).addParams("apduseq", apduseq).addParams("orderId", orderId).addParams("transactionId", thirdplatSeqno).addParams("currpacno", "1").addParams("isLogin", "1").build().connTimeOut(20000l).readTimeOut(20000l).writeTimeOut(20000l).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                go_int = 0;
                EBLog.i("iii=" + e.toString());
                pro_l.setVisibility(View.GONE);
                ToastUtil.makeText(getApplicationContext(),"连接服务器失败，请稍后再试");
            }

            @Override
            public void onResponse(String response, int id) {
                pro_t.setText("正在写卡  40%......");
                nfc1Bean = new Gson().fromJson(response, Nfc1Bean.class);
                // Unlike the other stages, a refusal here closes the card link and leaves the
                // screen.
                if (nfc1Bean.getStatus() == 1) {
                    ToastUtil.makeText(getApplicationContext(),"充值失败，请联系客服处理");
                    try {
                        isodep.close();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                    finish();
                } else {
                    String apduSeq = nfc1Bean.getValue().getApduseq();
                    stlvs = analyAPDU(apduSeq);
                    go_int = 2;
                    trans();
                }
            }
        });
    }

    /**
     * Sends the same upload as go2 for package 2; success moves the flow to go_int 3.
     */
    public void go3(String sysdatetime, String hostFlowNo, String apdupacno, String apduordernum, String apdupaclen, String apduseq, String thirdplatSeqno, String orderId) {
        OkHttpUtils.post().addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this)).url("https://app.api.cardservice.example/web.app/currencycard/sendAPDUInfapp.aj").tag(this).addParams("cardNo", ConstantNfc.cardno).addParams("protocolverno", "1").addParams("txntype", "00").addParams("txnamt", price).addParams("cardcsn", "FFFFFFFF")
                .addParams("hostFlowNo", hostFlowNo).addParams("mobileNo", (String) SPUtils.getParam(this, "userPhone", ""))
                .addParams("sysdatetime", sysdatetime).addParams("apdupacno", apdupacno).addParams("apduordernum", apduordernum)
                .addParams("apdupaclen", apdupaclen).addParams("apduseq", apduseq).addParams("orderId", orderId).addParams("transactionId", thirdplatSeqno).addParams("currpacno", "2").addParams("isLogin", "1").build().connTimeOut(20000l).readTimeOut(20000l).writeTimeOut(20000l).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                go_int = 0;
                EBLog.i("iii=" + e.toString());
                pro_l.setVisibility(View.GONE);
                ToastUtil.makeText(getApplicationContext(),"连接服务器失败，请稍后再试");
            }

            @Override
            public void onResponse(String response, int id) {
                pro_t.setText("正在写卡  60%......");
                nfc1Bean = new Gson().fromJson(response, Nfc1Bean.class);
                if (nfc1Bean.getStatus() == 1) {
                    ToastUtil.makeText(getApplicationContext(),"充值失败，请联系客服处理");
                    pro_l.setVisibility(View.GONE);
                } else {
                    String apduSeq = nfc1Bean.getValue().getApduseq();
                    stlvs = analyAPDU(apduSeq);
                    go_int = 3;
                    trans();
                }
            }
        });
    }

    /**
     * Sends the same upload for package 3; success moves the flow to go_int 4, after which trans
     * ends in go5 unless a lost card diverts to the pending flow.
     */
    public void go4(String sysdatetime, String hostFlowNo, String apdupacno, String apduordernum, String apdupaclen, String apduseq, String thirdplatSeqno, String orderId) {
        OkHttpUtils.post().addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this)).url("https://app.api.cardservice.example/web.app/currencycard/sendAPDUInfapp.aj").tag(this).addParams("cardNo", ConstantNfc.cardno).addParams("protocolverno", "1").addParams("txntype", "00").addParams("txnamt", price).addParams("cardcsn", "FFFFFFFF")
                .addParams("hostFlowNo", hostFlowNo).addParams("mobileNo", (String) SPUtils.getParam(this, "userPhone", ""))
                .addParams("sysdatetime", sysdatetime).addParams("apdupacno", apdupacno).addParams("apduordernum", apduordernum)
                .addParams("apdupaclen", apdupaclen).addParams("apduseq", apduseq).addParams("orderId", orderId).addParams("transactionId", thirdplatSeqno).addParams("currpacno", "3").addParams("isLogin", "1").build().connTimeOut(20000l).readTimeOut(20000l).writeTimeOut(20000l).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                EBLog.i("iii=" + e.toString());
                pro_l.setVisibility(View.GONE);
                ToastUtil.makeText(getApplicationContext(),"连接服务器失败，请稍后再试");
            }

            @Override
            public void onResponse(String response, int id) {
                pro_t.setText("正在写卡  80%......");
                // trans sends orderId_now to bczqs whenever topUpPending routes it there.
                orderId_now = orderId;
                nfc1Bean = new Gson().fromJson(response, Nfc1Bean.class);
                if (nfc1Bean.getStatus() == 1) {
                    ToastUtil.makeText(getApplicationContext(),"充值失败，请联系客服处理");
                    pro_l.setVisibility(View.GONE);
                } else {
                    String apduSeq = nfc1Bean.getValue().getApduseq();
                    stlvs = analyAPDU(apduSeq);
                    go_int = 4;
                    trans();
                }
            }
        });
    }

    /**
     * Final upload, with isSuccessFlag set to 0. A refusal (status 1) shows the failure message;
     * any other response shows the success message, closes the card connection and finishes the
     * screen.
     */
    public void go5(String sysdatetime, String hostFlowNo, String apdupacno, String apduordernum, String apdupaclen, String apduseq, String thirdplatSeqno, String orderId) {
        OkHttpUtils.post().addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this)).url("https://app.api.cardservice.example/web.app/currencycard/sendLastApduInfapp.aj").tag(this).addParams("cardNo", ConstantNfc.cardno).addParams("protocolverno", "1").addParams("txntype", "00").addParams("txnamt", price).addParams("cardcsn", "FFFFFFFF")
                .addParams("hostFlowNo", hostFlowNo).addParams("mobileNo", (String) SPUtils.getParam(this, "userPhone", ""))
                .addParams("transactionId", thirdplatSeqno).addParams("sysdatetime", sysdatetime).addParams("apdupacno", apdupacno).addParams("apduordernum", apduordernum)
                .addParams("apdupaclen", apdupaclen).addParams("apduseq", apduseq).addParams("isLogin", "1").addParams("orderId", orderId).addParams("isSuccessFlag", "0").build().connTimeOut(20000l).readTimeOut(20000l).writeTimeOut(20000l).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure here only shows a toast. trans has already set go_int back to
                // 0, and the progress panel stays as it was.
                EBLog.i("iii=" + e.toString());
                ToastUtil.makeText(getApplicationContext(),"连接服务器失败，请稍后再试");
            }

            @Override
            public void onResponse(String response, int id) {
                // The progress panel is hidden before the status check, so it disappears on a
                // refusal as well as on success.
                pro_t.setText("正在写卡  100%......");
                pro_l.setVisibility(View.GONE);

                EBLog.i("iii=" + response);
                if (new Gson().fromJson(response, Nfc1Bean.class).getStatus() == 1) {
                    ToastUtil.makeText(getApplicationContext(),"充值失败，请联系客服处理");
                    return;
                }
                Toast.makeText(NfcWriteFromOrderActivity.this, "写卡成功", Toast.LENGTH_LONG).show();
                try {
                    isodep.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }

    /**
     * Closes the card link before the default back action finishes the screen; a null isodep lands
     * in the catch.
     */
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
     * Starts the pending-transaction flow: asks the server about a pending operation for the
     * order, runs the returned batch on the card, and passes the replies to bczhx with the
     * original date and sequence number.
     */
    public void bczqs(String orderId) {
        pro_l.setVisibility(View.VISIBLE);
        OkHttpUtils.post().addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this)).url("https://app.api.cardservice.example/web.app/currencycard/auditStatFirstStepInfapp.aj").tag(this).addParams("cardNo", ConstantNfc.cardno).addParams("mobileNo", (String) SPUtils.getParam(this, "userPhone", "")).addParams("protocolverno", "1").addParams("imei", ConstantNfc.imei).addParams("orderId", orderId).addParams("isLogin", "1").build().connTimeOut(20000l).readTimeOut(20000l).writeTimeOut(20000l).execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                EBLog.i("iii=" + e.toString());
                pro_l.setVisibility(View.GONE);
                ToastUtil.makeText(getApplicationContext(),"连接服务器失败，请稍后再试");
            }

            @Override
            public void onResponse(String response, int id) {
                // The same response is parsed twice. Nfc1Bean supplies the status plus the orderId
                // and thirdplatSeqno later passed to bczhx; NfcBczBean supplies the batch and its
                // counters.
                nfc1Bean = new Gson().fromJson(response, Nfc1Bean.class);
                // This toast shows on every response, whether refused or not.
                ToastUtil.makeText(getApplicationContext(),"联机查询中，请稍等...");
                if (nfc1Bean.getStatus() == 1) {
                    ToastUtil.makeText(getApplicationContext(),"" + nfc1Bean.getMessage());
                    pro_l.setVisibility(View.GONE);
                } else {
                    nfcBczBean = new Gson().fromJson(response, NfcBczBean.class);
                    String apduSeq = nfcBczBean.getValue().getApduseq();
                    Log.e("xiafa", nfcBczBean.getValue().getApduseq());
                    stlvs = analyAPDU(apduSeq);
                    // totalpacnum is read as hex, and one is added because bczhx decrements before
                    // it sends. "02" gives 3, so two auditStatAPDU requests go out and the second
                    // reply ends the sequence. "00" gives 1, so no request is sent. A value that
                    // is not hex throws NumberFormatException inside this callback.
                    bcz_time = (Integer.valueOf(nfcBczBean.getValue().getTotalpacnum(), 16)) + 1;
                    apdu_fh_all = "";
                    // The same send-and-collect loop as in trans. A lost card hides the progress
                    // panel and stops the flow with no upload.
                    for (int i = 0; i < stlvs.size(); i++) {
                        try {
                            lastResponse = isodep.transceive(Util.hexStrToByteArray(stlvs.get(i).getValue()));
                        } catch (Exception e) {
                            pro_l.setVisibility(View.GONE);
                            ToastUtil.makeText(getApplicationContext(),"检测不到卡片，请贴近手机nfc！");
                            e.printStackTrace();
                            return;
                        }
                        String apdu_fh = Util.toHexString(lastResponse, 0, lastResponse.length);
                        String apdu_fhl = sixteenjz(apdu_fh.length() / 2);
                        if (stlvs.get(i).getS().equals("00")) {
                            apdu_fh_all = apdu_fh_all + "029000";
                        } else {
                            apdu_fh_all = apdu_fh_all + apdu_fhl + apdu_fh;
                        }
                    }

                    Log.e("xiafa_shangchuan", apdu_fh_all);
                    String apduordernum = stlvs.size() + "";
                    // Both values are kept in fields because every later bczhx request sends them,
                    // while its other fields come from each new reply.
                    yqcrq = nfcBczBean.getValue().getSysdatetime().substring(0, 8);
                    ylsh = "" + nfcBczBean.getValue().getOrigtxnseqno();
                    // bczhx takes orderId before thirdplatSeqno, the reverse of the order used by
                    // go2 to go5.
                    bczhx(nfcBczBean.getValue().getSysdatetime(), nfcBczBean.getValue().getHostFlowNo(), nfcBczBean.getValue().getApdupacno(), apduordernum, apdu_fh_all.length() / 2 + "", apdu_fh_all, nfc1Bean.getValue().getOrderId(), nfc1Bean.getValue().getThirdplatSeqno());
                }
            }
        });
    }

    /**
     * Uploads the replies to one pending packet and runs the next. The reply to the last packet
     * (bcz_time 1) shows success and finishes the screen.
     */
    public void bczhx(String sysdatetime, String hostFlowNo, String apdupacno, String apduordernum, String apdupaclen, String apduseq, String orderId, String thirdplatSeqno) {
        pro_l.setVisibility(View.VISIBLE);
        // Once the count reaches 0 nothing further happens, and the progress panel shown just
        // above stays visible.
        bcz_time--;
        if (bcz_time != 0) {
            OkHttpUtils.post().addHeader("token", SPUtils.getToken(this))
                    .addHeader("userId", SPUtils.getUserId(this)).url("https://app.api.cardservice.example/web.app/currencycard/auditStatAPDUInfapp.aj").tag(this).

                    addParams("cardNo", ConstantNfc.cardno).addParams("hostFlowNo", hostFlowNo).addParams("protocolverno", "1").addParams("origtxndate", yqcrq)
                    .addParams("origtxnseqno", ylsh).addParams("origtxntype", "00").addParams("origtxnamt", price).addParams("apdupacno", apdupacno).addParams("apduordernum", apduordernum)
                    .addParams("apdupaclen", apdupaclen).addParams("apduseq", apduseq).addParams("sysdatetime", sysdatetime).addParams("orderId", orderId).addParams("isLogin", "1")
                    .addParams("transactionId", thirdplatSeqno).build().connTimeOut(20000l).readTimeOut(20000l).writeTimeOut(20000l).execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    EBLog.i("iii=" + e.toString());
                    ToastUtil.makeText(getApplicationContext(),"连接服务器失败，请稍后再试");
                    pro_l.setVisibility(View.GONE);
                }

                @Override
                public void onResponse(String response, int id) {
                    nfcBczBean = new Gson().fromJson(response, NfcBczBean.class);
                    if (nfcBczBean.getStatus() == 1) {
                        nfcBczBeanErro = new Gson().fromJson(response, NfcBczBeanErro.class);
                        // Error code 0180 switches to a fresh write: the pending flag is cleared
                        // and go1 starts the four-stage flow for ConstantNfc.orderId on the same
                        // card link.
                        if (nfcBczBeanErro.getValue().getErrCode().equals("0180")) {
                            topUpPending = false;
                            go_int = 0;
                            go1();

                        } else {
                            ToastUtil.makeText(getApplicationContext(),"充值失败，请联系客服处理");
                            pro_l.setVisibility(View.GONE);
                        }
                    } else {

                        nfcBczBean = new Gson().fromJson(response, NfcBczBean.class);
                        String apduSeq = nfcBczBean.getValue().getApduseq();
                        // A reply without an apduseq keeps the previous stlvs, so the last batch
                        // is sent to the card again.
                        if (apduSeq != null) {
                            stlvs = analyAPDU(apduSeq);
                        }

                        apdu_fh_all = "";
                        for (int i = 0; i < stlvs.size(); i++) {
                            try {
                                lastResponse = isodep.transceive(Util.hexStrToByteArray(stlvs.get(i).getValue()));
                            } catch (Exception e) {
                                pro_l.setVisibility(View.GONE);
                                ToastUtil.makeText(getApplicationContext(),"检测不到卡片，请贴近手机nfc！");
                                e.printStackTrace();
                                return;
                            }
                            String apdu_fh = Util.toHexString(lastResponse, 0, lastResponse.length);
                            String apdu_fhl = sixteenjz(apdu_fh.length() / 2);
                            if (stlvs.get(i).getS().equals("00")) {
                                apdu_fh_all = apdu_fh_all + "029000";
                            } else {
                                apdu_fh_all = apdu_fh_all + apdu_fhl + apdu_fh;
                            }
                        }
                        Log.e("xiafa_shangchuan", apdu_fh_all);
                        // When bcz_time is 1, this reply was the last one expected. Its batch has
                        // still been sent to the card above, but those replies are not uploaded
                        // before success is shown.
                        if (bcz_time != 1) {
                            // Exceptions thrown while starting the next request are caught and
                            // ignored.
                            try {
                                bczhx(nfcBczBean.getValue().getSysdatetime(), nfcBczBean.getValue().getHostFlowNo(), nfcBczBean.getValue().getApdupacno(), stlvs.size() + "", apdu_fh_all.length() / 2 + "", apdu_fh_all, nfc1Bean.getValue().getOrderId(), nfc1Bean.getValue().getThirdplatSeqno());
                            } catch (Exception e) {

                            }

                        } else {
                            ToastUtil.makeText(getApplicationContext(),"充值成功");
                            finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts a query for the card over a fixed date range, without the token headers the other
     * requests send. The reply body is not read; only a failure is reported.
     */
    public void bczcx() {
        OkHttpUtils.post().url("https://app.api.cardservice.example/web.app/auditStatQueryInfapp.aj").tag(this).addParams("cardNo", ConstantNfc.cardno).addParams("begindate", "20180405").addParams("enddate", "20180412").build().connTimeOut(20000l).readTimeOut(20000l).writeTimeOut(20000l).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                EBLog.i("iii=" + e.toString());
                ToastUtil.makeText(getApplicationContext(),"连接服务器失败，请稍后再试");
            }

            @Override
            public void onResponse(String response, int id) {
            }
        });
    }

    /**
     * Central step of the write flow: sends each command in stlvs to the card in order, gathers
     * the replies into apdu_fh_all, then uploads them through the go method chosen by go_int. With
     * topUpPending set it does none of this and starts bczqs for orderId_now.
     */
    public void trans() {
        if (topUpPending) {
            bczqs(orderId_now);
        } else {
            pro_l.setVisibility(View.VISIBLE);
            apdu_fh_all = "";
            for (int i = 0; i < stlvs.size(); i++) {
                try {
                    lastResponse = isodep.transceive(Util.hexStrToByteArray(stlvs.get(i).getValue()));
                } catch (Exception e) {
                    pro_l.setVisibility(View.GONE);
                    // A lost card in stages 0 to 2 only asks for the card again. In stage 3 the
                    // whole write restarts from go1. In stage 4 the batch state is saved and the
                    // pending flow takes over for this order.
                    if (go_int < 3) {
                        ToastUtil.makeText(getApplicationContext(),"检测不到卡片，请贴近手机nfc！");
                    } else if (go_int == 3) {
                        go_int = 0;
                        go1();
                    } else if (go_int == 4) {
                        topUpPending = true;

                        nfc1Bean_4 = nfc1Bean;
                        orderId_now = nfc1Bean_4.getValue().getOrderId();
                        stlvs_4 = stlvs;
                        apdu_fh_all_4 = apdu_fh_all;
                        bczqs(nfc1Bean.getValue().getOrderId());
                    }
                    e.printStackTrace();
                    return;
                }
                String apdu_fh = Util.toHexString(lastResponse, 0, lastResponse.length);
                // Gives the reply's byte count as at least two hex digits; for example, a 3-byte
                // reply is stored as 03 followed by its six hex characters.
                String apdu_fhl = sixteenjz(apdu_fh.length() / 2);
                if (stlvs.get(i).getS().equals("00")) {
                    apdu_fh_all = apdu_fh_all + "029000";
                } else {
                    apdu_fh_all = apdu_fh_all + apdu_fhl + apdu_fh;
                }
            }
            switch (go_int) {
                case 1:
                    go2(nfc1Bean.getValue().getSysdatetime(), nfc1Bean.getValue().getHostFlowNo(), nfc1Bean.getValue().getApdupacno(), stlvs.size() + "", apdu_fh_all.length() / 2 + "", apdu_fh_all, nfc1Bean.getValue().getThirdplatSeqno() + "", nfc1Bean.getValue().getOrderId());
                    break;
                case 2:
                    go3(nfc1Bean.getValue().getSysdatetime(), nfc1Bean.getValue().getHostFlowNo(), nfc1Bean.getValue().getApdupacno(), stlvs.size() + "", apdu_fh_all.length() / 2 + "", apdu_fh_all, nfc1Bean.getValue().getThirdplatSeqno() + "", nfc1Bean.getValue().getOrderId());
                    break;
                case 3:
                    go4(nfc1Bean.getValue().getSysdatetime(), nfc1Bean.getValue().getHostFlowNo(), nfc1Bean.getValue().getApdupacno(), stlvs.size() + "", apdu_fh_all.length() / 2 + "", apdu_fh_all, nfc1Bean.getValue().getThirdplatSeqno() + "", nfc1Bean.getValue().getOrderId());
                    break;
                case 4:
                    // Reset before go5, so the stage counter is back at 0 whatever go5's reply is.
                    go_int = 0;
                    // In this branch topUpPending is false, since trans checked it at entry and
                    // only the catch above sets it, so go5 always runs here.
                    if (!topUpPending)
                        go5(nfc1Bean.getValue().getSysdatetime(), nfc1Bean.getValue().getHostFlowNo(), nfc1Bean.getValue().getApdupacno(), stlvs.size() + "", apdu_fh_all.length() / 2 + "", apdu_fh_all, nfc1Bean.getValue().getThirdplatSeqno() + "", nfc1Bean.getValue().getOrderId());
                    break;
            }
        }
    }

    /**
     * Hex of len with one leading zero added to single digits: 5 gives 05, 26 gives 1a, 255 gives
     * ff, and 256 gives the three characters 100.
     */
    private String sixteenjz(int len) {
        String res = Integer.toHexString(len);
        if (res.length() == 1)
            return "0" + res;

        return res;
    }

    /**
     * One record parsed from a server apduseq string: a two-character flag s, a type byte, a
     * length byte and the command hex in value. The flows read only s and value.
     */
    public class Stlv {
        private String s;// "00": the card's reply is reported as a fixed 9000 status
        /**
         * Parsed from two hex characters, so it lies between 0 and 255.
         */
        private int type;
        /**
         * Byte count of value, between 0 and 255; value holds twice as many hex characters.
         */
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
     * Splits a hex string into Stlv records laid out as flag, type, length and then length bytes
     * of value, at two hex characters a byte. For example, 000102ABCD yields one record with s 00,
     * type 1, length 2 and value ABCD. An empty string returns null.
     */
    public ArrayList<Stlv> analyAPDU(String hex) {
        ArrayList<Stlv> ret_apdu = new ArrayList<>();
        int z = 0;
        if (hex.length() > 0) {
            while (z < hex.length()) {
                Stlv st = new Stlv();

                st.setS(hex.substring(z, z + 2));
                z += 2;

                // Input that ends right after a flag returns null instead of a partial record.
                if (hex.length() - z <= 0) {

                    return null;
                }

                st.setType(Integer
                        .valueOf(hex.substring(z, z + 2), 16));
                if (hex.length() - z <= 0) {

                    return null;
                }
                z += 2;
                st.setLength(Integer
                        .valueOf(hex.substring(z, z + 2), 16));
                z += 2;

                // The value takes two hex characters a byte, so a record longer than what is left
                // returns null, while a final record that ends exactly at the end passes.
                if (hex.length() - st.getLength() * 2 - z < 0) {
                    return null;
                }

                st.setValue(hex.substring(z, z + st.getLength() * 2));

                z += st.getLength() * 2;

                ret_apdu.add(st);
            }
        } else {
            return null;
        }
        return ret_apdu;
    }

    /**
     * Foreground dispatch is switched off here while the screen is not in front and switched back
     * on in onResume. With no NFC adapter, neither call is made.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mAdapter != null)
            mAdapter.disableForegroundDispatch(this);
    }

    /**
     * While the screen is in front, tags matching the CardManager filters and tech lists are
     * delivered to this activity through pendingIntent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAdapter != null)
            mAdapter.enableForegroundDispatch(this, pendingIntent,
                    CardManager.FILTERS, CardManager.TECHLISTS);
    }
}
