/*
 * Lets the user type an amount on a grid keypad and push it, in fen, to a chosen device through
 * the device/pushAmount request. inputKey edits the keypad string and toFen converts it; both are
 * static and shared with PayActivity and QRCodePaymentActivity. The target serial starts as the
 * first device passed in the intent and can be replaced by DevicesListActivity's result. Key sound
 * and vibration follow two login preferences.
 */
package com.veltato.paipaidudit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.KeypadAdapter;
import app.net.ApiClient;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.veltato.bean.DeviceList;
import com.veltato.bean.ResponseData;
import com.veltato.bean.Version;
import com.veltato.swipebackactivity.SwipeBackActivity;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;

import java.util.List;

/**
 * 云键盘：在键盘上输入金额，发送到选中的设备上收款。PayActivity、QRCodePaymentActivity 也用这里的键盘输入。
 */
public class CloudKeyBoardActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult uses to match DevicesListActivity's result.
     */
    private static final int REQUEST_DEVICE = 1;
    private final String tag = "CloudKeyBoardActivity   ";

    private TextView amountText, deviceText, statusText;
    private SharedPreferences loginPrefs;
    private ApiClient httpRequest;
    private SoundPool soundPool;
    private int beepId;
    /**
     * Keypad text in yuan as typed, such as "12.5". Empty means nothing has been entered.
     */
    private String amount = "";
    /**
     * Serial of the device that receives the amount. It stays null until a device is shown, and
     * sendAmount refuses to send while it is null.
     */
    private String serialNum;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloudkeyboard);
        ActivityStack.getInstance().push(this);

        loginPrefs = getSharedPreferences("inspirytpaipaiduditlogin", MODE_PRIVATE);
        amountText = (TextView) findViewById(R.id.pay_amount_tv);
        deviceText = (TextView) findViewById(R.id.device_tv);
        statusText = (TextView) findViewById(R.id.device_status_tv);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.keyboard_setting_btn).setOnClickListener(this);
        findViewById(R.id.device_ll).setOnClickListener(this);
        findViewById(R.id.send_btn).setOnClickListener(this);

        // One stream is enough for a short key beep. The pool is released in onDestroy.
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        beepId = soundPool.load(this, R.raw.beep, 1);

        GridView keypad = (GridView) findViewById(R.id.keypad_gv);
        keypad.setAdapter(new KeypadAdapter(this));
        keypad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 按键音、振动按 KeyBoardTicklingActivity 的设置，没设置过算开
                if (loginPrefs.getInt("keyboard_sound", 1) != 0) {
                    soundPool.play(beepId, 1, 1, 0, 0, 1);
                }
                if (loginPrefs.getInt("keyboard_shake", 1) != 0) {
                    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(30);
                }
                amount = inputKey(amount, view);
                amountText.setText(amount);
            }
        });

        // 默认选中门店页传来的第一台设备
        List<DeviceList> deviceList = (List<DeviceList>) getIntent().getSerializableExtra("deviceList");
        // Without a non-empty list no device is preselected, so the user must pick one before
        // sending.
        if (deviceList != null && deviceList.size() > 0) {
            showDevice(deviceList.get(0).getSerialNum(), deviceList.get(0).isConnected());
        }
    }

    /**
     * 键盘按键（KeypadAdapter 把 num/point/back 放在 GridTextView 的 tag 上）作用到金额上：
     * 最多两位小数、整数最多 7 位。
     */
    static String inputKey(String amount, View key) {
        // The key's label supplies the digit text and its tag supplies the key type. Any tag other
        // than back or point is treated as a digit.
        TextView label = (TextView) key.findViewById(R.id.GridTextView);
        String type = (String) label.getTag();
        int point = amount.indexOf('.');
        if (type.equals("back")) {
            // Backspace drops the last character and leaves an empty string unchanged, so pressing
            // it on empty input does nothing.
            return amount.length() > 0 ? amount.substring(0, amount.length() - 1) : amount;
        } else if (type.equals("point")) {
            // A second point is ignored. A point on empty input becomes "0.", so the text always
            // starts with a digit.
            return point >= 0 ? amount : (amount.length() == 0 ? "0." : amount + ".");
        } else if (point >= 0 ? amount.length() - point > 2 : amount.length() >= 7) {
            return amount;
        }
        // A lone "0" is replaced rather than extended, so typing 0 then 5 gives "5", not "05".
        return amount.equals("0") ? label.getText().toString() : amount + label.getText();
    }

    /** 元（键盘输入的文字）转分 */
    static long toFen(String amount) {
        // Math.round absorbs binary rounding: "0.29" times 100 is 28.999999999999996, which rounds
        // to 29 fen. Empty text gives 0, and a trailing point such as "12." parses as 12.0, giving
        // 1200.
        return amount.length() == 0 ? 0 : Math.round(Double.parseDouble(amount) * 100);
    }

    private void showDevice(String serial, boolean connected) {
        serialNum = serial;
        deviceText.setText(serial);
        // Only the labels change here: zx is shown for a connected device and lx otherwise.
        statusText.setText(connected ? R.string.zx : R.string.lx);
        statusText.setVisibility(View.VISIBLE);
    }

    private void sendAmount() {
        // The amount is checked before the device, so when both are missing the user is asked for
        // an amount first.
        long fen = toFen(amount);
        if (fen <= 0) {
            ToastUtils.show(this, R.string.pay_input_amount, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
            return;
        }
        if (serialNum == null) {
            ToastUtils.show(this, R.string.pay_choose_device, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
            return;
        }
        httpRequest = new ApiClient();
        // customerId falls back to an empty string when the login preferences lack it. The amount
        // is sent in fen, so "12.5" goes out as 1250.
        httpRequest.get(this, Version.v1, "device/pushAmount?customerId=" + loginPrefs.getString("customerId", "")
                + "&serialNum=" + serialNum + "&amount=" + fen, new ApiClient.Callback() {

            @Override
            public void onSuccess(String result) {
                ResponseData res = new Gson().fromJson(result, ResponseData.class);
                if (res.getCode() == 200) {
                    ToastUtils.show(CloudKeyBoardActivity.this, R.string.pay_send_success, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                    // Input is cleared only after a 200 response, so a failed send keeps the
                    // amount for another try.
                    amount = "";
                    amountText.setText(amount);
                } else {
                    ToastUtils.show(CloudKeyBoardActivity.this, res.getMessage(), Toast.LENGTH_SHORT, ToastStyle.ERROR);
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
        // Results other than RESULT_OK, such as backing out of the list, keep the current device.
        if (requestCode == REQUEST_DEVICE && resultCode == RESULT_OK) {
            showDevice(data.getStringExtra("device"), data.getBooleanExtra("connected", false));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.keyboard_setting_btn:
                startActivity(new Intent(this, KeyBoardTicklingActivity.class));
                break;
            case R.id.device_ll:
                startActivityForResult(new Intent(this, DevicesListActivity.class), REQUEST_DEVICE);
                break;
            case R.id.send_btn:
                sendAmount();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the sound pool, then cancels requests made under this tag and drops the client
        // reference.
        soundPool.release();
        if (httpRequest != null) {
            httpRequest.cancelAll(tag);
            httpRequest = null;
        }
    }
}
