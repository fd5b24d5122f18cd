/*
 * Turns a keyed amount into a payment QR code. The create button converts the amount to fen,
 * loadCode asks order/qrcode for a link and an order number for the device in the intent, and
 * createCode draws the link as a bitmap. Any keypad press hides the current code and order number,
 * so an old code is not left beside a changed amount. Requests carry a tag so onDestroy can cancel
 * them.
 */
package com.veltato.paipaidudit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.KeypadAdapter;
import app.net.ApiClient;

import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veltato.bean.Version;
import com.veltato.swipebackactivity.SwipeBackActivity;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

/**
 * 收款码（主扫）：输入金额，向服务器要这笔金额的收款链接，画成二维码给顾客扫。
 */
public class QRCodePaymentActivity extends SwipeBackActivity implements View.OnClickListener {

    private final String tag = "QRCodePaymentActivity   ";

    private TextView amountText, orderText;
    private ImageView codeImage;
    private ApiClient httpRequest;
    private String amount = "";
    private String deviceNo;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcodepayment);
        ActivityStack.getInstance().push(this);

        deviceNo = getIntent().getStringExtra("device_no");
        ((TextView) findViewById(R.id.pay_device_tv)).setText(getString(R.string.pay_device_no, deviceNo));
        amountText = (TextView) findViewById(R.id.pay_amount_tv);
        orderText = (TextView) findViewById(R.id.qr_orderno_tv);
        codeImage = (ImageView) findViewById(R.id.qr_code_iv);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.qr_create_btn).setOnClickListener(this);

        GridView keypad = (GridView) findViewById(R.id.keypad_gv);
        keypad.setAdapter(new KeypadAdapter(this));
        keypad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                amount = CloudKeyBoardActivity.inputKey(amount, view);
                amountText.setText(amount);
                // 金额改了，旧的收款码作废
                codeImage.setVisibility(View.INVISIBLE);
                orderText.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * onClick has already checked that fen is positive. customerId falls back to an empty string.
     */
    private void loadCode(long fen) {
        httpRequest = new ApiClient();
        httpRequest.get(this, Version.v1, "order/qrcode?serialNum=" + deviceNo + "&customerId="
                + getSharedPreferences("inspirytpaipaiduditlogin", MODE_PRIVATE).getString("customerId", "")
                + "&amount=" + fen, new ApiClient.Callback() {

            @Override
            public void onSuccess(String result) {
                try {
                    // Parsed with JSONObject rather than a bean, so missing keys or a non-JSON
                    // body throw and end up in the catch below.
                    JSONObject res = new JSONObject(result);
                    if (res.getInt("code") == 200) {
                        JSONObject data = res.getJSONObject("data");
                        // The side length is two thirds of the screen width, for example 720 px on
                        // a screen 1080 px wide.
                        codeImage.setImageBitmap(createCode(data.getString("codeUrl"),
                                getResources().getDisplayMetrics().widthPixels * 2 / 3));
                        codeImage.setVisibility(View.VISIBLE);
                        orderText.setText(getString(R.string.pay_order_no, data.getString("orderNo")));
                        orderText.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.show(QRCodePaymentActivity.this, res.getString("message"), Toast.LENGTH_SHORT, ToastStyle.ERROR);
                    }
                } catch (Exception e) {
                    // Catches both JSON errors and the WriterException from createCode, and shows
                    // the same parse-error toast for both.
                    ToastUtils.show(QRCodePaymentActivity.this, R.string.net_sjjxyc, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        }, tag);
    }

    private Bitmap createCode(String text, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // UTF-8 lets non-ASCII characters in the link encode correctly, and a margin of one module
        // leaves a thin quiet border.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        // One int per pixel, filled row by row from the matrix for every position in the size by
        // size square.
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Row-major index: pixel (x, y) goes to y * size + x, so with size 720 the pixel
                // at x 5, y 2 lands at index 1445.
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The stride equals size because each row in pixels is exactly size entries long.
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.qr_create_btn:
                // Same zero check as the other payment screens: "0." or empty input gives 0 and
                // shows the enter-amount toast.
                long fen = CloudKeyBoardActivity.toFen(amount);
                if (fen <= 0) {
                    ToastUtils.show(this, R.string.pay_input_amount, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                } else {
                    loadCode(fen);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (httpRequest != null) {
            httpRequest.cancelAll(tag);
            httpRequest = null;
        }
    }
}
