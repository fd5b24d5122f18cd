/*
 * Takes an amount on the shared keypad, scans the customer's code with ScanActivity, and sends the
 * code and the amount in fen to order/pay for the device named in the intent. The scan button
 * checks the amount and camera permission first. The scan result then arrives in onActivityResult,
 * and pay sends the request and shows the outcome in resultText. The amount string is cleared only
 * on success.
 */
package com.veltato.paipaidudit;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.adapter.KeypadAdapter;
import app.net.ApiClient;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.veltato.bean.ResponseData;
import com.veltato.bean.Version;
import com.veltato.swipebackactivity.SwipeBackActivity;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;

/**
 * 收款（被扫）：输入金额，用 ScanActivity 扫顾客的付款码，再向服务器发起扣款，成为该设备的一笔订单。
 */
public class PayActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Serves as both the ScanActivity request code and the permission request code, so both
     * callbacks match on the same value.
     */
    private static final int REQUEST_SCAN = 1;
    private final String tag = "PayActivity   ";

    private TextView amountText, resultText;
    private ApiClient httpRequest;
    private String amount = "";
    private String deviceNo;
    private int payType;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        ActivityStack.getInstance().push(this);

        // Pay type defaults to 1 when the caller passes none, and it is sent unchanged with each
        // payment.
        payType = getIntent().getIntExtra("pay_type", 1);
        deviceNo = getIntent().getStringExtra("device_no");
        ((TextView) findViewById(R.id.pay_device_tv)).setText(getString(R.string.pay_device_no, deviceNo));
        amountText = (TextView) findViewById(R.id.pay_amount_tv);
        resultText = (TextView) findViewById(R.id.pay_result_tv);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.pay_scan_btn).setOnClickListener(this);

        GridView keypad = (GridView) findViewById(R.id.keypad_gv);
        keypad.setAdapter(new KeypadAdapter(this));
        keypad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same editing rules as the cloud keyboard, without sound or vibration.
                amount = CloudKeyBoardActivity.inputKey(amount, view);
                amountText.setText(amount);
            }
        });
    }

    private void startScan() {
        startActivityForResult(new Intent(this, ScanActivity.class), REQUEST_SCAN);
    }

    private void pay(String authCode) {
        httpRequest = new ApiClient();
        // The scanned code is URL-encoded because it comes straight from the scanner and could
        // hold characters that break the query. The amount goes out in fen, so "8.8" is sent as
        // 880.
        httpRequest.get(this, Version.v1, "order/pay?serialNum=" + deviceNo + "&customerId="
                + getSharedPreferences("inspirytpaipaiduditlogin", MODE_PRIVATE).getString("customerId", "")
                + "&payType=" + payType + "&amount=" + CloudKeyBoardActivity.toFen(amount)
                + "&authCode=" + Uri.encode(authCode), new ApiClient.Callback() {

            @Override
            public void onSuccess(String result) {
                ResponseData res = new Gson().fromJson(result, ResponseData.class);
                resultText.setVisibility(View.VISIBLE);
                if (res.getCode() == 200) {
                    // The success text is built before amount is cleared, so it shows the paid
                    // amount, such as "¥8.8".
                    resultText.setText(getString(R.string.jycg) + "  ¥" + amount);
                    amount = "";
                    amountText.setText(amount);
                } else {
                    resultText.setText(getString(R.string.pay_failed, res.getMessage()));
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        }, tag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK) {
            // Only a RESULT_OK scan triggers payment; cancelling the scanner leaves the amount in
            // place.
            pay(data.getStringExtra("result"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 拒绝时扫码页自己显示授权提示
        if (requestCode == REQUEST_SCAN) {
            startScan();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.pay_scan_btn:
                // A zero amount is rejected before the camera is requested, so no scan starts for
                // an empty or "0." entry.
                if (CloudKeyBoardActivity.toFen(amount) <= 0) {
                    ToastUtils.show(this, R.string.pay_input_amount, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                } else {
                    // The grant or denial comes back through onRequestPermissionsResult under the
                    // same code.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_SCAN);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests made under this activity's tag and drops the client reference.
        if (httpRequest != null) {
            httpRequest.cancelAll(tag);
            httpRequest = null;
        }
    }
}
