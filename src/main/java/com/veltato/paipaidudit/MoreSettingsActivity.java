/*
 * A settings screen that shows the signed-in user's name, store, cache size, app version and
 * unread notice count, refilled from the login SharedPreferences on every onResume. onClick sends
 * each tap to its job: logout, cache clearing, opening other screens, the feedback form or the
 * update check. The update path runs checkPermissionsAndCheckUpdate, then the version request,
 * showUpdateDialog, startDownload on a worker thread, downloadApk with its signature check,
 * checkInstallPermissionAndInstall and installApk. Permission and activity results come back into
 * that chain through request codes, and they use the apkFile field that the download thread set.
 */
package com.veltato.paipaidudit;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.veltato.bean.Data;
import com.veltato.bean.ResponseData;
import com.veltato.bean.Version;
import com.veltato.swipebackactivity.SwipeBackActivity;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.CacheUtils;
import com.veltato.utils.ClickThrottle;
import com.veltato.utils.Logger;
import com.veltato.utils.SystemUtils;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.ConfirmDialog;
import com.veltato.view.SwitchButton;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import app.net.ApiClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 更多设置页面
 */
public class MoreSettingsActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Tag given to every ApiClient request here, so onDestroy can cancel pending requests under it
     * through cancelAll.
     */
    private final String tag = "MoreSettingsActivity   ";
    private TextView userNameView,storeNameView,cacheSizeView, versionView, noticeCountView;
    private TextView exitButton,privacyPolicyView;
    private Context appContext;
    private LinearLayout cacheLayout,multilingualLayout, updateLayout, updatePasswordLayout, systemNoticeLayout, feedbackLayout;
    private SharedPreferences loginPrefs;
    private SwitchButton switchButton;
    private ApiClient requestHelper;

    /**
     * Request code for the install-permission request, matched in onRequestPermissionsResult,
     * which installs apkFile or opens the unknown-sources settings.
     */
    private final int requestInstallCode = 260;

    /**
     * Request code for the installer activity; when it returns, onActivityResult re-runs onResume
     * to refresh the views.
     */
    private final int installResultRequestCode = 0x106;

    /**
     * Request code for the unknown-sources settings screen; when it returns, onActivityResult
     * tries installApk(apkFile) again.
     */
    private final int unknownSourceResultCode = 0x107;

    /**
     * 存储权限
     */
    private final int storagePermissionCode = 240;

    /**
     * Written by the download thread and read later by the permission and activity callbacks to
     * retry the install; it stays null until a download returns a file.
     */
    private File apkFile;

/** 页面支持消息提示 */
    private final int messageToastWhat = 400;
    /**
     * Created on the main thread while the activity is built, so the no-argument Handler posts to
     * the main looper, which lets the download thread show toasts; messages with any other what
     * value are ignored.
     */
    private Handler messageHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what==messageToastWhat){
                String message = (String) msg.obj;
                ToastUtils.show(MoreSettingsActivity.this, message, Toast.LENGTH_SHORT, ToastStyle.orange);
            }
        }
    };

    

    // 拉取数据
    /**
     * 下载apk压缩包
     * @param data Data
     * @param progressDialog ProgressDialog
     * @return File
     * @throws IOException IOException
     */
    private File downloadApk(Data data, ProgressDialog progressDialog) throws IOException {

        // Stays null when external storage is not mounted or the server does not answer 200, and
        // startDownload treats that null as a failure.
        File files = null;
        // 第一阶段：从服务器下载新的客户端的APK包到手机存储
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            URL url = new URL(data.getDownloadUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only HTTP 200 goes on to download; any other status disconnects and returns null.
            if (conn.getResponseCode() == 200) {
                // The content length in bytes becomes the dialog maximum, so progress below is
                // counted in bytes as well.
                int maxProgress = conn.getContentLength();
                progressDialog.setMax(maxProgress);
                InputStream ins = conn.getInputStream();
                // Below Android 7 the installer reads the file itself, so it goes to external storage.
                File dir = new File("/" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getFilesDir() : getExternalFilesDir(null)).getPath() + "/" + getString(R.string.storage) + "/APK");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The file name joins the storage string, the server version and ".apk", so each
                // version has its own path and a second run for the same version finds the earlier
                // file.
                files = new File(dir + "/" + getString(R.string.storage) + data.getVersion() + ".apk");
                // An earlier file is returned without downloading only if it parses as a package,
                // its versionCode equals the server's, its package name matches and its signatures
                // match the installed app; otherwise it is overwritten below.
                if(files.exists()){
                    PackageManager pm = appContext.getPackageManager();
                    PackageInfo info = pm.getPackageArchiveInfo(files.getPath(), PackageManager.GET_ACTIVITIES);
                    if(info != null && info.versionCode == data.getVersionCode() && info.packageName.equals("com.veltato.paipaidudit") && isSignedLikeInstalledApp(files)) {
                        ins.close();
                        conn.disconnect();
                        return files;
                    }
                }

                // FileOutputStream truncates an existing file at this path, so a stale or partial
                // earlier download is replaced.
                FileOutputStream fos = new FileOutputStream(files);
                BufferedInputStream bis = new BufferedInputStream(ins);
                byte[] buffer = new byte[1024];
                int len;
                int total = 0;
                try {
                    // Reads in 1024-byte chunks and updates the dialog after each one; for
                    // example, 5242880 of 10485760 bytes shows "5.00M/10.00M".
                    while ((len = bis.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        total += len;
                        progressDialog.setProgress(total);
                        progressDialog.setProgressNumberFormat(String.format("%.2fM/%.2fM",
                                total * 1.0f / 1024 / 1024,
                                maxProgress * 1.0f / 1024 / 1024));
                    }
                } finally {
                    fos.close();
                    bis.close();
                    ins.close();
                    conn.disconnect();
                }
                // A new download whose package or signatures differ from the installed app is
                // deleted, and null makes the caller show the failure toast.
                if (!isSignedLikeInstalledApp(files)) {
                    files.delete();
                    return null;
                }
            } else {
                conn.disconnect();
            }
        }
        return files;
    }

    /**
     * 校验安装包的包名与签名是否与当前已安装应用一致
     * @param file 安装包
     * @return boolean
     */
    private boolean isSignedLikeInstalledApp(File file) {
        // Returns true only when the archive parses, both sides have at least one signature, the
        // archive's package name equals this app's, and the signature sets are equal; every other
        // case, including NameNotFoundException, returns false.
        PackageManager pm = getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            // The arrays become sets, so order does not matter and duplicates collapse, but every
            // signature on one side must also be on the other.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 开始下载更新包
     *
     *
     * @param data Data
     */
    private void startDownload(final Data data){

        // ProgressDialog
        ProgressDialog progressDialog = new ProgressDialog(this);
        // Cannot be cancelled, so the user cannot dismiss it mid-download; the worker thread
        // dismisses it on both the success path and the failure path.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(getString(R.string.zzxzgx));
        progressDialog.show();

        // Network and file I/O run off the main thread; any exception from downloadApk ends in the
        // same failure toast, sent through messageHandler.
        new Thread() {
            @Override
            public void run() {
                try {
                    apkFile = downloadApk(data, progressDialog);
                    if (apkFile == null) {

                        Message message = messageHandler.obtainMessage(messageToastWhat, getString(R.string.gxwjsb));
                        messageHandler.sendMessage(message);
                    } else {
                        // The install-permission check and installApk run from this worker thread.
                        checkInstallPermissionAndInstall(apkFile);
                    }
                    progressDialog.dismiss();
                } catch (Exception e) {
                    Message message = messageHandler.obtainMessage(messageToastWhat, getString(R.string.gxwjsb));
                    messageHandler.sendMessage(message);
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }.start();

    }
    
    private void showUpdateDialog(final Data data) {
        // The message holds the upgrade description, a blank line, the version line and the size
        // followed by the unit string.
        String message = data.getUpgradeDescription() + "\n\n " +
                getString(R.string.gxbb) + data.getVersion() + "\n " +
                getString(R.string.wjdx) + data.getAppSize() +
                getString(R.string.m);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.bbsj);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.qd, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Records an analytics event before the download starts.
                MobclickAgent.onEvent(MoreSettingsActivity.this, "moresettingsactivity_update", "更多设置应用升级");
                startDownload(data);
            }
        });
        // Only an isforce value of "0" offers the skip button; any other value leaves confirm as
        // the only button on a dialog that back cannot close.
        if (data.getIsforce().equals("0")) {
            builder.setNegativeButton(R.string.xczs, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MobclickAgent.onEvent(MoreSettingsActivity.this, "moresettingsactivity_skipupdate", "更多设置应用升级跳过");
                    dialog.dismiss();
                }
            });
        } else {
            builder.setCancelable(false);
        }
        builder.show();
    }

    /**
     * 判断是否有安装未知应用权限
     * @param file 安装包
     */
    private void checkInstallPermissionAndInstall(File file){
        //判断是否是8.0Android sdk

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later, the unknown-sources grant has to be present before the
            // installer is started.
            boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (!hasInstallPermission) {
                Logger.logDebug("手机未获取应用安装权限！");
                //请求安装未知应用来源的权限
                 ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, requestInstallCode);
                // The install waits here; onRequestPermissionsResult with requestInstallCode
                // resumes it using the apkFile field.
                return;
            }else{
                Logger.logDebug("手机已拥有应用安装权限！");
            }
        }
        // Reached below Android 8.0, or when the grant is already present.
        installApk(file);
    }


    /**
     * 请求获取存储权限
     */
    private void requestStoragePermissions(){
        // Both permissions go in one request, in this order, because onRequestPermissionsResult
        // checks grantResults[0] and grantResults[1] and needs exactly two results.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, storagePermissionCode);

    }

    /**
     * 检查存储权限并检查更新
     */
    private void checkPermissionsAndCheckUpdate() {
        PackageManager pm = this.getPackageManager();
        boolean storagePermission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this.getPackageName()));
        boolean phonePermission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(Manifest.permission.READ_PHONE_STATE, this.getPackageName()));
        // Missing storage permission triggers the request only on Android 6.0 and later, while
        // missing phone-state permission triggers it on any version.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !storagePermission) || !phonePermission) {
            requestStoragePermissions();
        } else {
            // A missing token is sent as an empty value in the query.
            String token = loginPrefs.getString("token", "");
            requestHelper = new ApiClient();// 创建接口请求类
            requestHelper.get(this, Version.v16, "version?token=" + token + "&appType=0", new ApiClient.Callback() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    ResponseData version = gson.fromJson(result, ResponseData.class);
                    // Success means code 200 in the parsed body; any other code shows the server's
                    // message.
                    if (version.getCode() == 200) {
                        if (version.getData() != null)
                            try {
                                // The dialog shows only when the server versionCode is strictly
                                // greater than the installed one; equal or lower, null data, or an
                                // exception all show the same toast.
                                if (version.getData().getVersionCode() > SystemUtils.getVersionCode(MoreSettingsActivity.this)) {
                                    showUpdateDialog(version.getData());
                                } else {
                                    ToastUtils.show(MoreSettingsActivity.this, R.string.dqbbbxygx, Toast.LENGTH_SHORT, ToastStyle.orange);
                                }
                            } catch (Exception e) {
                                ToastUtils.show(MoreSettingsActivity.this, R.string.dqbbbxygx, Toast.LENGTH_SHORT, ToastStyle.orange);
                            }
                        else {
                            ToastUtils.show(MoreSettingsActivity.this, R.string.dqbbbxygx, Toast.LENGTH_SHORT, ToastStyle.orange);
                        }
                    } else {
                        ToastUtils.show(MoreSettingsActivity.this, version.getMessage(), Toast.LENGTH_SHORT, ToastStyle.orange);
                    }
                }

                // Network errors are ignored, so a failed check shows nothing.
                @Override
                public void onError(VolleyError error) {

                }
            }, tag);
        }
    }


    /**
     * 安装apk
     */
    protected void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android 7.0, a content URI from FileProvider, with this package name as authority,
        // plus a read grant lets the installer open the file; downloadApk stores it under
        // getFilesDir on those versions.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
            //判读版本是否在7.0以上
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
            Uri uri = FileProvider.getUriForFile(this,"com.veltato.paipaidudit", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }else{
            //判读版本是否在7.0以下
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The request code lets onActivityResult refresh the screen after the installer closes.
        startActivityForResult(intent, installResultRequestCode);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so resources load in the locale chosen through LocaleUtils.
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == installResultRequestCode){
            // Calls onResume directly, so the labels reload from preferences after the installer
            // returns.
            onResume();
        }
        if(requestCode == unknownSourceResultCode){
            // Retries the install whatever the result code, using the apkFile left by the earlier
            // download.
            installApk(apkFile);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 按钮点击
    @Override
    public void onClick(View v) {
        // 防止快速连续点击
        if (ClickThrottle.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                return;
            case R.id.exit:
                // Token "0", which is also the default when the key is missing, means nobody is
                // signed in, so only a toast appears.
                if (loginPrefs.getString("token", "0").equals("0")) {
                    ToastUtils.show(this, R.string.wdl, Toast.LENGTH_SHORT, ToastStyle.orange);
                    return;
                } else {
                    ConfirmDialog.showDialog(this, getString(R.string.qdtcm), getString(R.string.tcdl), getString(R.string.qd), getString(R.string.qx),
                            new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface confirm, int i) {
                                    // Stored in the field so onDestroy can cancel the logout
                                    // request by tag.
                                    requestHelper = new ApiClient();// 创建接口请求类
                                    requestHelper.setShowDialog(true);
                                    requestHelper.get(MoreSettingsActivity.this, Version.v1, "logout?customerId=" + loginPrefs.getString("customerId", "") + "&userId=" + loginPrefs.getString("userId", ""),
                                            new ApiClient.Callback() {
                                            @Override
                                            public void onSuccess(String result) {
                                                // Success and error both open the login screen;
                                                // NEW_TASK plus CLEAR_TASK, which are distinct bits
                                                // so + acts like |, drops the existing task stack.
                                                Intent loginIntent = new Intent(MoreSettingsActivity.this, LoginActivity.class);
                                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(loginIntent);
                                            }

                                                @Override
                                                public void onError(VolleyError error) {
                                                    Intent loginIntent = new Intent(MoreSettingsActivity.this, LoginActivity.class);
                                                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(loginIntent);
                                                }
                                            }, tag);
                                    // The views refresh, then commit clears every login key at
                                    // once and the toast shows; these steps do not wait for the
                                    // logout callback.
                                    onResume();
                                    loginPrefs.edit().clear().commit(); // 清空登录数据
                                    ToastUtils.show(MoreSettingsActivity.this, R.string.ytc, Toast.LENGTH_SHORT, ToastStyle.orange);
                                }

                                @Override
                                public void onCancel(DialogInterface confirm, int which) {
                                    confirm.dismiss();
                                }

                            });
                }
                break;
            case R.id.cache_ll:
                // Only the exact text "0KB" counts as no cache; any other label clears the cache.
                if (cacheSizeView.getText().equals("0KB")) {
                    ToastUtils.show(appContext, R.string.whc, Toast.LENGTH_SHORT, ToastStyle.orange);
                } else {
                    CacheUtils.clearAllCache(appContext);
                    ToastUtils.show(appContext, R.string.hcycl, Toast.LENGTH_SHORT, ToastStyle.orange);
                    // After clearing, the label is recomputed so a later tap sees the new size.
                    cacheSizeView.setText(CacheUtils.getTotalCacheSize(appContext));
                }
                break;
            case R.id.update_ll:
                checkPermissionsAndCheckUpdate();
                break;
            case R.id.multilingual_setting:
                startActivity(new Intent(this, MultilingualSettingActivity.class));
                break;
            case R.id.update_password:
                startActivity(new Intent(this, UpdatePasswordActivity.class));
                break;
            case R.id.system_notice:
                startActivity(new Intent(this, SystemNoticeActivity.class));
                break;
            case R.id.feedback:
                MobclickAgent.onEvent(this,"moresettingsactivity_webactivity","更多设置跳转意见反馈页");
                // Builds the post data for the feedback page as key=value pairs joined with &.
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("nickname=");
                // The name comes from the view, which onResume filled from preferences or a
                // default string. When it passes isValidPhoneNumber, characters 3 to 6 become four
                // asterisks, so an 11-digit number keeps its first three and last four digits;
                // substring(7,11) needs at least 11 characters.
                String userName = userNameView.getText().toString();
                String newUserName;
                //判断是否为手机号码
                if(SystemUtils.isValidPhoneNumber(userName)){
                    //隐藏手机号
                    newUserName = userName.substring(0,3) + "****" + userName.substring(7,11);
                }else{
                    newUserName = userName;
                }
                stringBuffer.append(newUserName);
                stringBuffer.append("&avatar=");
                stringBuffer.append("https://assets.example/img/logo.png");
                stringBuffer.append("&openid=");
                // The openid field carries the stored userId, empty when absent.
                stringBuffer.append(loginPrefs.getString("userId",""));
                stringBuffer.append("&customInfo=");
                stringBuffer.append("地理位置：");
                // The location value from SplashActivity is appended as it stands.
                stringBuffer.append(SplashActivity.encryptedLocation);
                stringBuffer.append("设备制造商:");
                stringBuffer.append(Build.MANUFACTURER);
                stringBuffer.append("  \n");
                stringBuffer.append("设备品牌:");
                stringBuffer.append(Build.BRAND);
                stringBuffer.append("  \n");
                stringBuffer.append("设备型号:");
                stringBuffer.append(Build.MODEL);
                stringBuffer.append("  \n");
                stringBuffer.append("系统版本:");
                stringBuffer.append(Build.VERSION.RELEASE);
                stringBuffer.append("  \n");
                stringBuffer.append("软件版本:");
                stringBuffer.append(BuildConfig.VERSION_NAME);
                stringBuffer.append("  \n");
                stringBuffer.append("用户信息:");
                // usertype "3" picks the first label and any other value the second; this part
                // uses the unmasked userName from the view.
                stringBuffer.append((loginPrefs.getString("usertype","").equals("3")?"门店":"商户") + "_" + storeNameView.getText().toString() + "_(" +userName + ")");
                stringBuffer.append("  \n");
                stringBuffer.append("时间:");
                stringBuffer.append(SystemUtils.getCurrentDateTimeStamp());
                // The feedback page gets its title, address and the built string as the postData
                // extra.
                startActivity(new Intent(this, WebActivity.class).putExtra("web_title", getString(R.string.yjfk)).putExtra("web_uri","https://support.qq.com/product/YOUR_PRODUCT_ID").putExtra("postData",stringBuffer.toString()));
                // Clearing is safe because toString already copied the contents into the extra.
                stringBuffer.setLength(0);
                break;

            default:
                break;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moresettings);
        // Registers this activity with ActivityStack.
        ActivityStack.getInstance().push(this);
        appContext = this;
        // The login preferences file supplies token, ids, names, usertype and the push count read
        // across this screen.
        loginPrefs = getSharedPreferences("inspirytpaipaiduditlogin", MODE_PRIVATE);
        Button backbutton = (Button) findViewById(R.id.back_btn);
        cacheSizeView = (TextView) findViewById(R.id.cache_tv);
        versionView = (TextView) findViewById(R.id.code);
        noticeCountView = (TextView) findViewById(R.id.system_notice_num);
        switchButton = (SwitchButton) findViewById(R.id.switch_btn);
        userNameView = (TextView) findViewById(R.id.name);
        storeNameView = (TextView) findViewById(R.id.namestore);
        exitButton = (TextView) findViewById(R.id.exit);
        exitButton.setOnClickListener(this);
        backbutton.setOnClickListener(this);
        cacheLayout = (LinearLayout) findViewById(R.id.cache_ll);
        cacheLayout.setOnClickListener(this);
        multilingualLayout = (LinearLayout) findViewById(R.id.multilingual_setting);
        multilingualLayout.setOnClickListener(this);
        updateLayout = (LinearLayout) findViewById(R.id.update_ll);
        updateLayout.setOnClickListener(this);
        updatePasswordLayout = (LinearLayout) findViewById(R.id.update_password);
        updatePasswordLayout.setOnClickListener(this);
        systemNoticeLayout = (LinearLayout) findViewById(R.id.system_notice);
        systemNoticeLayout.setOnClickListener(this);
        feedbackLayout = (LinearLayout) findViewById(R.id.feedback);
        privacyPolicyView = (TextView) findViewById(R.id.pushWeb3);
        feedbackLayout.setOnClickListener(this);
        // The listener only mirrors the new state on the switch itself; nothing is saved.
        switchButton.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {

            @Override
            public void onSwitchOff(SwitchButton view) {
                view.setSwitchState(false);
            }

            @Override
            public void onSwitchOn(SwitchButton view) {
                view.setSwitchState(true);
            }
        });
        // Opens the web page with the agreement title and a fixed address.
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoreSettingsActivity.this, WebActivity.class);
                intent.putExtra("web_uri", "https://app-web.example/html/privacy-cn.html");
                intent.putExtra("web_title", getString(R.string.fwxy));
                startActivity(intent);
            }
        });
    }

    // 销毁
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests under tag through the most recently created ApiClient, then
        // drops the reference.
        if (requestHelper != null) {
            requestHelper.cancelAll(tag);
            requestHelper = null;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == storagePermissionCode) {
            // Proceeds only when exactly two results both granted; otherwise a dialog explains,
            // and its confirm button runs the check again, which requests the permissions again.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                checkPermissionsAndCheckUpdate();
            } else {
                MobclickAgent.onEvent(this,"moresettingsactivity_storage_location_permissions","存储权限位置权限未授权");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setTitle(R.string.sfsq);
                builder.setMessage(R.string.wsqjwfsj);
                builder.setPositiveButton(R.string.qd, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        checkPermissionsAndCheckUpdate();
                    }
                });
                builder.setNegativeButton(R.string.qx, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
        else if (requestCode == requestInstallCode) {                       //请求安装未知应用来源的权限
            // A grant installs apkFile at once; otherwise a toast appears and the unknown-sources
            // settings for this package open, with onActivityResult retrying the install on
            // return.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                installApk(apkFile);
            } else {
                ToastUtils.show(this, R.string.qyxwzyycxaz, Toast.LENGTH_SHORT, ToastStyle.orange);

                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, unknownSourceResultCode);
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        // Keys missing from the preferences fall back to string resources, so the labels show
        // placeholders after logout clears them.
        userNameView.setText(loginPrefs.getString("username", getString(R.string.yhm)));
        storeNameView.setText(loginPrefs.getString("customerName", getString(R.string.dpm)));
        cacheSizeView.setText(CacheUtils.getTotalCacheSize(appContext));
        versionView.setText("v" + SystemUtils.getVersionName(this));
        // The stored push count shows as a badge only when above zero; zero or a missing key hides
        // it.
        int pushLength = loginPrefs.getInt("push", 0);
        if (pushLength > 0) {
            noticeCountView.setText(pushLength+"");
            noticeCountView.setVisibility(View.VISIBLE);
        } else {
            noticeCountView.setVisibility(View.GONE);
        }
        super.onResume();
    }
}
