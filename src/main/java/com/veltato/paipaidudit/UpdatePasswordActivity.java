/*
 * Changes the signed-in user's password. On the OK button, updatePassword checks the three fields
 * locally and only then posts the old and new password to user/updatePassword. The customer and
 * user ids from the "inspirytpaipaiduditlogin" preferences go in the query string. A reply with
 * code 200 shows a success toast and closes the page; any other code shows the server's message
 * and leaves the page open. The ApiClient is kept in a field so that onDestroy can cancel its
 * pending requests.
 */
package com.veltato.paipaidudit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.veltato.bean.ResponseData;
import com.veltato.bean.Version;
import com.veltato.swipebackactivity.SwipeBackActivity;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.ClickThrottle;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import app.net.ApiClient;

/**
 * 修改密码：旧密码、新密码、确认新密码，通过 POST 提交
 */
public class UpdatePasswordActivity extends SwipeBackActivity implements View.OnClickListener {

    private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    /**
     * Read for customerId and userId when the request URL is built; a missing key becomes an empty
     * string in the query.
     */
    private SharedPreferences loginPrefs;
    private ApiClient apiClient;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatepassword);
        ActivityStack.getInstance().push(this);
        loginPrefs = getSharedPreferences("inspirytpaipaiduditlogin", MODE_PRIVATE);
        Button backButton = (Button) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
        oldPasswordInput = (EditText) findViewById(R.id.old_password);
        newPasswordInput = (EditText) findViewById(R.id.new_password);
        confirmPasswordInput = (EditText) findViewById(R.id.confirm_password);
    }

    /**
     * Checks run in order: an empty field first, then a new/confirm mismatch, each with its own
     * toast and no request sent. Values are trimmed, so a field of only spaces counts as empty,
     * and leading or trailing spaces never become part of the password; for example, " abc " and
     * "abc" match.
     */
    private void updatePassword() {
        String oldPassword = oldPasswordInput.getText().toString().trim();
        String newPassword = newPasswordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();
        if (oldPassword.equals("") || newPassword.equals("") || confirmPassword.equals("")) {
            ToastUtils.show(this, R.string.mmbnwk, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
            return;
        }
        if (!newPassword.equals(confirmPassword)) {
            ToastUtils.show(this, R.string.lcmmbyz, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
            return;
        }
        // 密码放在请求体中（ApiClient.post 的 getParams）
        Map<String, String> params = new HashMap<String, String>();
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        // A new client is made on each submission, and the field keeps only the latest one for
        // onDestroy.
        apiClient = new ApiClient();
        apiClient.post(this, Version.v1, "user/updatePassword?customerId=" + loginPrefs.getString("customerId", "")
                + "&userId=" + loginPrefs.getString("userId", ""), params, new ApiClient.Callback() {
            @Override
            public void onSuccess(String result) {
                ResponseData response = new Gson().fromJson(result, ResponseData.class);
                // Success is read from the code field in the response body; on success the page
                // finishes right after the toast.
                if (response.getCode() == 200) {
                    ToastUtils.show(UpdatePasswordActivity.this, R.string.mmxgcg, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                    finish();
                } else {
                    ToastUtils.show(UpdatePasswordActivity.this, response.getMessage(), Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps for which ClickThrottle.isFastClick returns true are dropped before any branch
        // runs.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.ok_btn:
                updatePassword();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // post 请求的标签固定为 "tag"
        if (apiClient != null) {
            apiClient.cancelAll("tag");
            apiClient = null;
        }
    }
}
