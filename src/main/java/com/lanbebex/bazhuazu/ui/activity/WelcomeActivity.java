/*
 * Startup screen that checks the server for a newer build before moving on. getVersion compares
 * the server's version number with the installed versionCode; when the server's is higher it shows
 * an update dialog whose confirm button downloads the APK, checks its signature against the
 * installed app and hands it to the system installer. Every other outcome, including network or
 * JSON errors, a declined optional update, a failed download or a signature mismatch, ends in
 * next_handle, which after one second opens the next screen and finishes this one.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.util.Constant;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.jaeger.library.StatusBarUtil;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatService;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Arrays;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎页
 */
public class WelcomeActivity extends Activity {
    private String apkDownload_url;
    /**
     * Hidden until download progress arrives, then shows percent complete.
     */
    private ProgressBar progressBar;
    Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_welcome);
        context = this;
        // Resets the global flag that marks the main screen as open.
        Constant.isMainOpen = false;
        progressBar = (ProgressBar) findViewById(R.id.pro);
        String appkey = "YOUR_MTA_APP_KEY";
        // A failure to start the statistics service is only logged, so startup continues.
        try {
            //初始化并启动MTA
            StatService.startStatService(this, appkey, "3.0.1");
            Log.d("MTA", "MTA初始化成功");
        } catch (MtaSDkException e) {
            //MTA初始化失败
            Log.d("MTA", "MTA初始化失败"+e);
        }
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c_title));
        getVersion();
        super.onCreate(savedInstanceState);
    }

    /**
     * Posts to a Handler on the main thread; after 1000 ms a stored "loginfirst" of "no" opens
     * CommercialActivity, while any other value, including the default "0" on a fresh install,
     * opens ViewpagerActivity.
     */
    public void next_handle() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SPUtils.getParam(WelcomeActivity.this, "loginfirst", "0").equals("no")) {
                    startActivity(new Intent(WelcomeActivity.this, CommercialActivity.class));
                } else {
                    startActivity(new Intent(WelcomeActivity.this, ViewpagerActivity.class));
                }
                // Finishing removes the welcome screen from the back stack.
                finish();
            }
        }, 1000);
    }

    public void getVersion() {
        EBLog.i("是否登录=" + (SPUtils.getUserId(this).length() > 0 ? "1" : "0"));
        // The request carries only type=2 and no login headers.
        OkHttpUtils.post()
                .url("https://app.api.shopmall.example/web.app/version/getNewVersion.aj")
                .addParams("type", "2")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure skips the update check and proceeds to the next
                        // screen.
                        EBLog.i("getVersion onError=" + e.getMessage());
                        next_handle();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("getVersion=" + response);
                        try {
                            JSONObject js = new JSONObject(response);
                            String version = js.getJSONObject("value").getString("versionNo");
                            // Both sides are compared as integers: a server versionNo of "15"
                            // against an installed versionCode of 14 gives 15 > 14 and shows the
                            // dialog, while 14 against 14 proceeds.
                            int xianshang = Integer.parseInt(version);
                            apkDownload_url = js.getJSONObject("value").getString("versionUrl");
                            String versionCode = getVersionCode(getApplicationContext());
                            int bendi = Integer.parseInt(versionCode);
                            if (xianshang > bendi) {
                                if (ContextCompat.checkSelfPermission(WelcomeActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {

                                    // The permission request is asynchronous; the dialog below is
                                    // shown without waiting for the user's answer.
                                    ActivityCompat.requestPermissions(WelcomeActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);

                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
                                builder.setMessage(js.getJSONObject("value").getString("versionMsg"));
                                builder.setTitle("温馨提示");

                                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Toast.makeText(getApplicationContext(), "正在下载，请稍候..", Toast.LENGTH_SHORT).show();
                                        downloadNewApk();
                                    }
                                });
                                // Only isForce "0" adds a cancel button; for any other value
                                // confirm is the only choice, and setCancelable(false) also blocks
                                // dismissing the dialog with back or an outside touch.
                                if (js.getJSONObject("value").getString("isForce").equals("0")) {
                                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            next_handle();
                                            dialog.dismiss();
                                        }
                                    });
                                }

                                builder.create();
                                builder.setCancelable(false);
                                builder.show();
                            } else {
                                next_handle();
                            }

                        } catch (JSONException e) {
                            next_handle();
                            e.printStackTrace();
                        }
                    }
                });

    }

    public String getVersionCode(Context ctx) {
        // Returns the installed versionCode as a decimal string, or an empty string when the
        // package info cannot be found.
        PackageManager packageManager = ctx.getPackageManager();
        PackageInfo packageInfo;
        String versionCode = "";
        try {
            packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = packageInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }
        return versionCode;
    }

    public void downloadNewApk() {
        // The APK is saved as bazhua.apk in the root of external storage, which relies on the
        // storage permission requested earlier.
        OkHttpUtils
                .get()
                .url("https://app.download.shopmall.example/bazhuazu.apk")

                .build()
                .execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), "bazhua.apk")
                {

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // On a download failure the user is told to grant storage permission and
                        // startup carries on.
                        Toast.makeText(getApplicationContext(), "获取文件失败，请在设置中打开应用的存储权限！", Toast.LENGTH_LONG).show();
                        next_handle();
                    }


                    @Override
                    public void inProgress(float progress, long total, int id) {
                        progressBar.setVisibility(View.VISIBLE);
                        // progress is a fraction from 0 to 1, so 0.37 sets the bar to 37.
                        progressBar.setProgress((int) (100 * progress));
                        super.inProgress(progress, total, id);

                    }

                    @Override
                    public void onResponse(File response, int id) {
                        // The file is deleted and never offered for install unless its signature
                        // check passes.
                        if (!hasSameSignature(response)) {
                            response.delete();
                            Toast.makeText(getApplicationContext(), "安装包校验失败，请稍后重试！", Toast.LENGTH_LONG).show();
                            next_handle();
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= 24) {
                            //版本在7.0以上是不能直接通过uri访问的
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(WelcomeActivity.this, "com.lanbebex.bazhuazu.fileprovider", response);
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        } else {
                            intent.setDataAndType(Uri.fromFile(response), "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        startActivity(intent);
                        // The welcome screen finishes once the installer is launched, so
                        // next_handle does not run on this path.
                        finish();
                    }
                });

    }

    /**
     * Returns true only when the file parses as a package with at least one signature, has this
     * app's package name, and its signature array equals the installed app's element by element in
     * the same order; any failure along the way returns false.
     */
    private boolean hasSameSignature(File apk) {
        if (apk == null || !apk.isFile()) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
