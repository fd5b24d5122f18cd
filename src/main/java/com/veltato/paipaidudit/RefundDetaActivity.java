/*
 * Shows one refund, read-only. The refund object from the launching intent fills the fee, time,
 * refund order number and transaction id. Two plain string extras fill the original order number
 * and the device serial number. The back button closes the page, and so does a swipe from the left
 * edge through the parent class.
 */
package com.veltato.paipaidudit;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veltato.bean.RefundOrder;
import com.veltato.swipebackactivity.SwipeBackActivity;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.SystemUtils;
import com.veltato.utils.locale.LocaleUtils;

/**
 * 退款详情：显示交易详情页传来的一条退款（data）及其原订单号（orderno）和设备号（deviceserialnum）
 */
public class RefundDetaActivity extends SwipeBackActivity implements View.OnClickListener {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every layout and string this page loads resolves through the context returned by
        // LocaleUtils.wrapContext.
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refunddeta);
        ActivityStack.getInstance().push(this);
        Button backButton = (Button) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        // The caller must put a RefundOrder under "data", since its getters are called at once;
        // for example, a fee of 12.5 shows as "-12.50".
        RefundOrder refund = (RefundOrder) getIntent().getSerializableExtra("data");
        // 退款金额与退款列表一致：元，前面加 "-"；退款时间按原样显示
        ((TextView) findViewById(R.id.refundfee)).setText("-" + SystemUtils.formatYuan(refund.getRefundFee()));
        ((TextView) findViewById(R.id.refundtime)).setText(refund.getRefundTime());
        ((TextView) findViewById(R.id.orderno)).setText(refund.getOrderNo());
        ((TextView) findViewById(R.id.transactionid)).setText(refund.getTransactionId());
        ((TextView) findViewById(R.id.ordernumber1)).setText(getIntent().getStringExtra("orderno"));
        ((TextView) findViewById(R.id.devicenumber)).setText(getIntent().getStringExtra("deviceserialnum"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
