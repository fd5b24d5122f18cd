/*
 * Sign-in screen that collects an account and password, requires the agreement box to be ticked,
 * and posts a login request carrying the push client id and a device description. onCreate wipes
 * the stored login preferences and the push SDK's cached id, turns push off, and wires the
 * listeners. The text watcher and the checkbox listener keep the login button enabled only while
 * both fields are filled and the box is ticked. A successful reply stores seven user fields, turns
 * push back on and opens a screen chosen by user type. The nested StatsClient signs parameter maps
 * with an MD5 digest and posts them as JSON on a background task.
 */
package com.veltato.paipaidudit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.veltato.bean.ResponseData;
import com.veltato.bean.Version;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.ClickThrottle;
import com.veltato.utils.Logger;
import com.veltato.utils.SystemUtils;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.ClearEditText;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import app.net.ApiClient;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.simple.JSONObject;

/**
 * Serves as the click listener for the login button and as the text watcher for both input fields,
 * so afterTextChanged runs on edits to either field.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {
    /**
     * 本地保存的信息
     */
    private SharedPreferences userPrefs;//记录登录信息
    /**
     * Holds one comma-separated string under "ethistory", newest account first; saveHistory writes
     * it and loadHistory reads it.
     */
    private SharedPreferences historyPrefs;//记录登录账号历史数据

    /**
     * Read from the push SDK at click time; when the SDK returns null or empty, it falls back to
     * the "clientid" entry of the "gtsp" preferences.
     */
    private String clientId;

    private Button loginButton;//登录按钮
    private String account;//用户名
    private String password;//密码
    private CheckBox agreementCheckBox;//同意隐私协议按钮
    private ClearEditText accountInput;//用户名输入框
    private ClearEditText passwordInput;//密码输入框
    private TextView pushWebLink;//用户隐私协议链接
    /**
     * Static, so the value is shared by every instance of this activity; it is set true only after
     * a successful login has stored the session.
     */
    static boolean loggedIn;//是否已登录过，true为登录过
    private static final int INIT_FLAG = 0;
    private ScrollView scrollView;//登录界面的滑动试图，用于进行页面滑动处理
    /**
     * Keyboard detection threshold in pixels; 0 means not yet measured, and the first layout pass
     * sets it once.
     */
    private int keyboardHeight = 0;

    /**
     * Also the tag handed to ApiClient.cancelAll in onDestroy and the prefix of the diagnostic log
     * lines.
     */
    private final String logTag = "LoginActivity   ";
    private ApiClient apiRequest;

    /**
     * 获取设备的相关信息，并转换成规定格式并返回
     */
    private String getDeviceInfo() {
        // Builds one line of labelled, comma-separated fields (model, SDK level, OS release, app
        // version name); onClick URL-encodes it into the info query parameter.
        return "手机型号:" + Build.MODEL +
                ",SDK版本:" + Build.VERSION.SDK +
                ",系统版本:" + Build.VERSION.RELEASE +
                ",软件版本:" + SystemUtils.getVersionName(LoginActivity.this);
    }

    // 从SharedPreference里读取历史
    private void loadHistory() {
        // Shows the saved accounts as drop-down suggestions on the account field; an empty or
        // missing history leaves the field without an adapter.
        String result = historyPrefs.getString("ethistory", "");
        if (!result.equals("")) {
            String[] histories = result.split(",");
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_dropdown_item_1line, histories);
            // Only the first 10 entries are kept, and because saveHistory prepends, these are the
            // 10 most recently added; with 12 stored names, entries 0 to 9 are copied. split drops
            // trailing empty strings, so "amy,bob," gives ["amy","bob"].
            if (histories.length > 10) {
                String[] newHistories = new String[10];
                System.arraycopy(histories, 0, newHistories, 0, 10);
                adapter = new ArrayAdapter<>(this, R.layout.simple_dropdown_item_1line, newHistories);
            }
            accountInput.setAdapter(adapter);
            // A threshold of 1 makes suggestions appear after a single typed character.
            accountInput.setThreshold(1);
        }
    }

    //将登陆历史保存到SharedPreference中
    private void saveHistory() {
        String name = accountInput.getText().toString();
        String oldHistory = historyPrefs.getString("ethistory", "");
        // The name is prepended with a trailing comma only when "name," is not already in the
        // string; e.g. history "bob," plus a login as "amy" becomes "amy,bob,".
        if (!oldHistory.contains(name + ","))
            historyPrefs.edit()
                    .putString("ethistory", new StringBuilder(oldHistory)
                            .insert(0, name + ",")
                            .toString()).commit();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // When the password field is emptied while it is typed as plain text, it is switched back
        // to masked password input.
        if (passwordInput.length() == 0) {
            if (passwordInput.getInputType() == InputType.TYPE_CLASS_TEXT) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
        // The button is enabled only when both fields are non-empty and the agreement box is
        // ticked; the checkbox listener in onCreate repeats this same check, so typing and ticking
        // both update it.
        if ((accountInput.length() > 0) && (passwordInput.length() > 0) && agreementCheckBox.isChecked()) {
            loginButton.setEnabled(true);
            loginButton.setTextColor(getResources().getColor(android.R.color.white));
            loginButton.setBackgroundResource(R.drawable.login_check_button_bg);

        } else {
            loginButton.setEnabled(false);
            loginButton.setTextColor(getResources().getColor(R.color.login_uncheck_textcolor));
            loginButton.setBackgroundResource(R.drawable.login_uncheck_button_bg);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleUtils so resources resolve in the locale it picks
        // before anything is inflated.
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back does not return to an earlier screen; ActivityStack exits the whole app.
        ActivityStack.getInstance().exitApp();
    }

    @Override
    public void onClick(View view) {
        // Taps inside the throttle window are dropped, and this also applies to clicks fired by
        // the Enter key handler through performClick.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.login) {
            // Both values are trimmed, so surrounding spaces are never sent and an entry of only
            // spaces counts as empty.
            account = accountInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
            clientId = PushManager.getInstance().getClientid(LoginActivity.this);
            if (null == clientId || clientId.equals("")) {
                clientId = getSharedPreferences("gtsp", MODE_PRIVATE).getString("clientid", "");
            }
            // Checks run in the order account, password, client id; only the first failure shows
            // its toast and shakes its field.
            boolean isErr = false;
            if (account.equals("")) {
                ToastUtils.show(LoginActivity.this, R.string.yhmbnwk, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                isErr = true;
                accountInput.shake();
            } else if (password.equals("")) {
                ToastUtils.show(LoginActivity.this, R.string.mmbnwk, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                isErr = true;
                passwordInput.shake();
            } else if (null == clientId || clientId.equals("")) {
                // SUPPORTED_ABIS exists from Lollipop on; older devices report the single CPU_ABI
                // value.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    Logger.logInfoDefault(logTag + "cpu arch = " + Build.CPU_ABI);
                } else {
                    Logger.logInfoDefault(logTag + "cpu arch = " + Build.SUPPORTED_ABIS[0]);
                }
                String getuiext3Path = getApplicationInfo().nativeLibraryDir + File.separator + "libgetuiext3.so";
                File file = new File(getuiext3Path);
                try {
                    String packageName = getApplicationContext().getPackageName();
                    ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    if (applicationInfo.metaData != null) {
                        String appId = "appid:" + applicationInfo.metaData.getString("PUSH_APPID");
                        String appKey = "    appkey:" + applicationInfo.metaData.getString("PUSH_APPKEY");
                        Logger.logInfoDefault(logTag + appId + appKey);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.logInfoDefault(logTag + "libgetuiext3.so exist = " + file.exists()
                        + "        Version:" + PushManager.getInstance().getVersion(LoginActivity.this)
                        + "            Pushstatus:" + PushManager.getInstance().isPushTurnedOn(LoginActivity.this)
                        + "           clientid:" + PushManager.getInstance().getClientid(LoginActivity.this));
                Logger.logInfoDefault(logTag + PushManager.getInstance().isPushTurnedOn(LoginActivity.this));
                isErr = true;
                ToastUtils.show(LoginActivity.this, R.string.dqwlbwdqshcs, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
            }

            if (isErr)
                return;
            // Logs the push app id and key from the manifest meta-data before the request is sent.
            try {
                String packageName = getApplicationContext().getPackageName();
                ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                String appId = applicationInfo.metaData.getString("PUSH_APPID");
                String appKey = applicationInfo.metaData.getString("PUSH_APPKEY");
                Logger.logError(appId + appKey);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            //登录，密码放在请求体中（ApiClient.post 的 getParams）
            Map<String, String> params = new HashMap<String, String>();
            // Only the password goes in the body map. Username, client id, OS, device info and
            // tv=2 go in the query string, and only the username and info are URL-encoded.
            params.put("password", password);
            apiRequest = new ApiClient();
            apiRequest.post(LoginActivity.this, Version.v18, "login?username=" + URLEncoder.encode(account)
                    + "&clientId=" + clientId + "&clientOS=ANDROID&info=" + URLEncoder.encode(getDeviceInfo()) + "&tv=2", params, new ApiClient.Callback() {
                // This callback does nothing on a request error, so no message is shown from here.
                @Override
                public void onError(VolleyError error) {

                }

                @Override
                public void onSuccess(String content) {
                    Gson gson = new Gson();
                    // The reply is parsed into ResponseData; code 200 means success, and any other
                    // code shows the server's message.
                    ResponseData responseData = gson.fromJson(content, ResponseData.class);
                    if (responseData.getCode() == 200) {
                        try {
                            saveHistory();
                            String token = responseData.getData().getToken();
                            String customerId = responseData.getData().getUserInfo().getCustomerId();
                            String treeId = responseData.getData().getUserInfo().getTreeId();
                            String customerName = responseData.getData().getUserInfo().getCustomerName();
                            String userId = responseData.getData().getUserInfo().getUserId();
                            String username = responseData.getData().getUserInfo().getUsername();
                            String userType = responseData.getData().getUserInfo().getUserType();
                            // Every field must be non-empty. An empty one throws here, and a null
                            // one throws when equals is called on it, so both cases end in the
                            // catch below with the account-error toast and no session stored.
                            if (token.equals("") || customerId.equals("") || treeId.equals("") || customerName.equals("") || userId.equals("") || username.equals("") || userType.equals("")) {
                                throw new NullPointerException();
                            }
                            // Each value is committed under its own key in the login preferences,
                            // which onCreate of this activity clears again.
                            userPrefs.edit().putString("token", token).commit();
                            userPrefs.edit().putString("customerId", customerId).commit();
                            userPrefs.edit().putString("treeId", treeId).commit();
                            userPrefs.edit().putString("customerName", customerName).commit();
                            userPrefs.edit().putString("userId", userId).commit();
                            userPrefs.edit().putString("username", username).commit();
                            userPrefs.edit().putString("usertype", userType).commit();

                            loggedIn = true;
                            // onCreate turned push off, so it is only switched back on here, once
                            // a session has been stored.
                            PushManager.getInstance().turnOnPush(LoginActivity.this);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            // "3" opens StoresActivity and "2" opens MerchantsActivity, each with
                            // NEW_TASK|CLEAR_TASK so the back stack is replaced; any other type
                            // starts nothing, yet the activity still finishes below.
                            if (userType.equals("3")) {
                                startActivity(new Intent(LoginActivity.this, StoresActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            } else if (userType.equals("2")) {
                                startActivity(new Intent(LoginActivity.this, MerchantsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                            MobclickAgent.onProfileSignIn(responseData.getData().getUserInfo().getUserId());
                            finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(LoginActivity.this, R.string.zhyc, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                        }
                    } else {
                        // Code 1001 shakes both fields and switches the password to visible text,
                        // so the user can see what was typed.
                        if (responseData.getCode() == 1001) {
                            accountInput.shake();
                            passwordInput.shake();
                            //密码显示
                            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        }
                        ToastUtils.show(LoginActivity.this, responseData.getMessage(), Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                    }
                }
            });
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActivityStack.getInstance().push(this);
        historyPrefs = getSharedPreferences("loginethint", Context.MODE_PRIVATE);
        userPrefs = getSharedPreferences("inspirytpaipaiduditlogin", Context.MODE_PRIVATE);
        //清空所有存储信息
        userPrefs.edit().clear().commit();

        // Records an analytics event each time the login page is created.
        MobclickAgent.onEvent(this, "startloginactivity", "登录页");

        accountInput = (ClearEditText) findViewById(R.id.name);
        pushWebLink = (TextView) findViewById(R.id.pushWeb2);
        passwordInput = (ClearEditText) findViewById(R.id.password);
        agreementCheckBox = (CheckBox) findViewById(R.id.agreement);
        // Ticking or unticking the box re-evaluates the same enable rule as afterTextChanged.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ((accountInput.length() > 0) && (passwordInput.length() > 0) && agreementCheckBox.isChecked()) {
                    loginButton.setEnabled(true);
                    loginButton.setTextColor(getResources().getColor(android.R.color.white));
                    loginButton.setBackgroundResource(R.drawable.login_check_button_bg);
                } else {
                    loginButton.setEnabled(false);
                    loginButton.setTextColor(getResources().getColor(R.color.login_uncheck_textcolor));
                    loginButton.setBackgroundResource(R.drawable.login_uncheck_button_bg);
                }
            }
        });
        // The privacy link opens WebActivity with the policy page address and a localized title
        // passed as extras.
        pushWebLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, WebActivity.class);
                i.putExtra("web_uri", "https://portal.example/app-web/html/privacy-cn.html");
                i.putExtra("web_title", getString(R.string.fwxy));
                startActivity(i);
            }
        });
        passwordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Enter key's down event triggers the login click path; key-up and other
                // keys return false so the field handles them normally.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    loginButton.performClick();
                    return true;
                } else {
                    return false;
                }
            }
        });

        scrollView = (ScrollView) findViewById(R.id.login_sl);
        accountInput.addTextChangedListener(this);
        loadHistory();
        passwordInput.addTextChangedListener(this);
        loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(this);
        // The button starts disabled until afterTextChanged or the checkbox listener finds both
        // fields filled and the box ticked.
        loginButton.setEnabled(false);
        loginButton.setTextColor(getResources().getColor(R.color.login_uncheck_textcolor));
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                scrollView.getWindowVisibleDisplayFrame(r);
                // Detects the soft keyboard on every layout by comparing the root view height with
                // the bottom of the visible window frame.
                int screenHeight = scrollView.getRootView()
                        .getHeight();
                int heightDifference = screenHeight - r.bottom;

                if (keyboardHeight == 0) {
                    // The first pass sets the gap plus 30 px as the threshold. E.g. root 1920,
                    // frame bottom 1920 gives a gap of 0 and a threshold of 30; when the keyboard
                    // moves the bottom to 1100, the gap of 820 reaches it and the view scrolls.
                    keyboardHeight = heightDifference + 30;
                }

                // 软键盘弹出时滚动到底部
                if (heightDifference >= keyboardHeight) {
                    // Posted 100 ms later so the resized layout settles first; a target past the
                    // end is clamped by ScrollView, so this reaches the bottom.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, scrollView.getHeight());
                        }
                    }, 100);

                }
            }
        });
        // 清除个推登录信息
        SharedPreferences sp = LoginActivity.this.getSharedPreferences("gtsp", MODE_PRIVATE);
        sp.edit().clear().commit();
        // 关闭个推推送
        PushManager.getInstance().turnOffPush(LoginActivity.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending ApiClient requests under logTag and drops the reference; the null check
        // covers a screen closed before any login attempt.
        if (null != apiRequest) {
            apiRequest.cancelAll(logTag);
            apiRequest = null;
        }
    }

    /**
     * Signs parameter maps and posts them as JSON to a fixed service URL, with 10-second connect
     * and read timeouts.
     */
    class StatsClient {

        private static final String SERVICE_URL = "http://sdk.open.api.igexin.com/service";
        private static final int CONNECT_TIMEOUT = 10000;
        private static final int READ_TIMEOUT = 10000;

        /**
         * Returns the lowercase 32-character hex MD5 of the string's bytes in the default charset,
         * or null when MD5 is unavailable.
         */
        private String md5Hex(String code) {
            byte[] data = code.getBytes();
            MessageDigest md5 = null;
            try {
                md5 = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if (md5 == null) {
                return null;
            }
            md5.update(data);
            byte[] md = md5.digest();

            char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                    '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            char str[] = new char[16 * 2];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = md[i];
                // Byte 0xA5 is -91 and is promoted to int 0xFFFFFFA5; >>> 4 then & 0xf gives 0xA,
                // written 'a', and & 0xf gives 5, written '5'. The mask removes the sign-extended
                // bits.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        }

        /**
         * The signature is the MD5 of the secret followed by key plus value for each String,
         * Integer or Long entry in ascending key order; other types, including null, are skipped.
         * E.g. secret "s" with {b=2, a="x", c=list} hashes "saxb2".
         */
        public String sign(String masterSecret, Map<String, Object> params) {
            if (masterSecret == null || params == null) {
                throw new IllegalArgumentException(
                        "masterSecret and params can not be null.");
            }

            Map<String, Object> sortedParams = params;
            // A map that is already a SortedMap keeps its own order; any other map is copied into
            // a TreeMap for natural key order.
            if (!(sortedParams instanceof SortedMap)) {
                sortedParams = new TreeMap<String, Object>(sortedParams);
            }

            StringBuilder sb = new StringBuilder(masterSecret);
            for (Map.Entry<String, Object> entry : sortedParams.entrySet()) {
                Object paramValue = entry.getValue();
                if (paramValue instanceof String || paramValue instanceof Integer
                        || paramValue instanceof Long) {
                    sb.append(entry.getKey()).append(entry.getValue());
                } else {
                    continue;
                }
            }

            return md5Hex(sb.toString());
        }

        public void post(final Map<String, Object> params) {
            // Runs on an AsyncTask and returns nothing to the caller. The body is the params as
            // json-simple JSON sent in UTF-8, response lines are joined without separators and
            // printed, and exceptions are printed and swallowed.
            new AsyncTask<Void, Integer, Void>() {

                @Override
                protected Void doInBackground(Void... ignored) {
                    String param = JSONObject.toJSONString(params);
                    if (param != null) {
                        DataOutputStream wr;
                        HttpURLConnection con = null;
                        BufferedReader reader = null;
                        String result = "";
                        try {
                            URL url = new URL(SERVICE_URL);
                            con = (HttpURLConnection) url.openConnection();
                            con.setDoInput(true);
                            con.setDoOutput(true);
                            con.setRequestMethod("POST");
                            con.setUseCaches(false);
                            con.setRequestProperty("Charset", "utf-8");
                            con.setConnectTimeout(CONNECT_TIMEOUT);
                            con.setReadTimeout(READ_TIMEOUT);
                            con.connect();
                            wr = new DataOutputStream(con.getOutputStream());
                            wr.write(param.getBytes("utf-8"));
                            wr.flush();
                            wr.close();
                            reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                            String line = "";
                            while ((line = reader.readLine()) != null) {
                                result += line;
                            }
                            System.out.println("result:" + result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The connection and reader are closed in finally, whether the request
                            // succeeded or not.
                            if (con != null) {
                                con.disconnect();
                            }
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        System.out.println("param is null");
                    }

                    return null;
                }
            }.execute();
        }
    }
}
