/*
 * Shows one order's payment details, loaded by the id of the DeviceList item passed as the "data"
 * extra. onCreate finds the views and starts loadOrderInfo. Its reply selects either a success
 * layout, which also starts a second request for the refund list, or a failure layout with the
 * fail reason. Both requests share one tag, and onDestroy cancels by that tag through whichever
 * client was created last. A missing extra, a non-200 reply or a network error closes the screen.
 */
package com.veltato.paipaidudit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.RefundAdapter;
import app.net.ApiClient;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.veltato.bean.DeviceList;
import com.veltato.bean.ResponseOrderInfo;
import com.veltato.bean.TransactionData;
import com.veltato.bean.Version;
import com.veltato.swipebackactivity.SwipeBackActivity;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.ClickThrottle;
import com.veltato.utils.SystemUtils;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.CustomeListView;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class TransactionDetailActivity extends SwipeBackActivity implements View.OnClickListener {

    private final String tag = "TransactionDetailActivity   ";
    private TextView moneyView;
    private TextView totalFeeView;
    private TextView refundFeeView;
    private TextView preferentialView;
    private TextView statusView;
    private TextView failReasonView;
    private TextView paymentMethodView;
    private TextView payTimeView;
    private TextView transactionIdView;
    private SharedPreferences prefs;
    private RefundAdapter refundAdapter;
    private CustomeListView refundList;
    private TextView orderNoView;
    private TextView deviceNumberView;
    /**
     * Reassigned when the refund request starts, so it refers to the latest client.
     */
    private ApiClient request;
    /**
     * Row holding the fail reason, shown only for orders whose payStatus is not 2.
     */
    private LinearLayout refundReasonLayout;
    /**
     * Refund amount row, hidden when the refund formats to "0.00".
     */
    private LinearLayout refundFeeLayout;

    /**
     * Sends orderId in the query along with tv=2. Only a 200 code with non-null data fills the
     * views.
     */
    private void loadOrderInfo(String orderId) {
        request = new ApiClient();
        request.get(this, Version.v18, "order/info?orderId=" + orderId + "&tv=2", new ApiClient.Callback() {
            @Override
            public void onSuccess(String response) {
                ResponseOrderInfo responseOrderInfo = new Gson().fromJson(response, ResponseOrderInfo.class);
                if (responseOrderInfo.getData() != null && responseOrderInfo.getCode() == 200) {
                    final ResponseOrderInfo.DataBean item = responseOrderInfo.getData();
                    // payStatus 2 selects the success layout; every other value, unknown ones
                    // included, gets the failure layout.
                    if (item.getPayStatus() == 2) {
                        statusView.setTextColor(Color.parseColor("#4283EB"));
                        statusView.setText(R.string.jycg);
                        moneyView.setText("+" + SystemUtils.formatFenToYuan(item.getPayFee()));
                        totalFeeView.setText(SystemUtils.formatFenToYuan(item.getTotalFee()) + "元");
                        // The discount is the difference in fen before formatting: a total of 1000
                        // and a payment of 800 pass 200 to formatFenToYuan.
                        preferentialView.setText(SystemUtils.formatFenToYuan(item.getTotalFee() - item.getPayFee()) + "元");

                        String refundAmount = SystemUtils.formatFenToYuan(item.getRefundFee());
                        // The check compares the formatted text, so it depends on formatFenToYuan
                        // giving "0.00" for a zero refund.
                        if (refundAmount.equals("0.00")) {
                            refundFeeLayout.setVisibility(View.GONE);
                            refundList.setVisibility(View.GONE);
                        } else {
                            refundFeeLayout.setVisibility(View.VISIBLE);
                            refundList.setVisibility(View.VISIBLE);
                        }
                        refundFeeView.setTextColor(Color.parseColor("#FA696A"));
                        // The refund text is set even when its row is hidden.
                        refundFeeView.setText("-" + refundAmount);

                        // Refunds are fetched only for successful payments. Reusing the request
                        // field means onDestroy cancels through this newer client.
                        request = new ApiClient();
                        request.get(TransactionDetailActivity.this, Version.v11, "order/refund?orderId=" + item.getId(), new ApiClient.Callback() {
                            @Override
                            public void onSuccess(String refundResponse) {
                                // Malformed refund JSON hides the list and shows the parse-error toast.
                                try {
                                    TransactionData refundData = new Gson().fromJson(refundResponse, TransactionData.class);
                                    if (refundData.getCode() == 200) {
                                        // A 200 reply with null data hides the list; any other
                                        // code leaves the list as the amount check set it.
                                        if (refundData.getData() != null) {
                                            refundAdapter = new RefundAdapter(TransactionDetailActivity.this, refundData.getData());
                                            refundList.setAdapter(refundAdapter);
                                            refundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    // Each tap opens the refund detail with the tapped
                                                    // refund item, plus the device serial and order
                                                    // number of the outer order item. Adding an empty
                                                    // string turns the order number into a String extra.
                                                    startActivity(new Intent(TransactionDetailActivity.this, RefundDetaActivity.class)
                                                            .putExtra("data", refundAdapter.getItem(position))
                                                            .putExtra("deviceserialnum", item.getDeviceSerialNum())
                                                            .putExtra("orderno", item.getUOrderNo() + ""));
                                                }
                                            });
                                            refundList.setVisibility(View.VISIBLE);
                                        } else {
                                            refundList.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (Exception e) {
                                    // The catch also covers building the adapter, not only the
                                    // parsing.
                                    refundList.setVisibility(View.GONE);
                                    ToastUtils.show(TransactionDetailActivity.this, R.string.net_sjjxyc, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {

                            }
                        }, tag);
                    } else {
                        statusView.setTextColor(Color.parseColor("#FA696A"));
                        statusView.setText(R.string.jysb);
                        // A failed payment shows its amount with a leading space instead of a plus
                        // sign.
                        moneyView.setText(" " + SystemUtils.formatFenToYuan(item.getPayFee()));
                        refundReasonLayout.setVisibility(View.VISIBLE);
                        failReasonView.setText(item.getPayFailedReason());
                    }
                    // Pay type codes 1, 2, 3, 4, 5, 10, 12 and 13 each map to their own label
                    // string; any other code, such as 6, falls to the qt label.
                    if (item.getPayType() == 1) {
                        paymentMethodView.setText(R.string.wxzf);
                    } else if (item.getPayType() == 2) {
                        paymentMethodView.setText(R.string.zfbzf);
                    } else if (item.getPayType() == 3) {
                        paymentMethodView.setText(R.string.pfzf);
                    } else if (item.getPayType() == 4) {
                        paymentMethodView.setText(R.string.bdzf);
                    } else if (item.getPayType() == 5) {
                        paymentMethodView.setText(R.string.hb);
                    } else if (item.getPayType() == 10) {
                        paymentMethodView.setText(R.string.qqqbzf);
                    } else if (item.getPayType() == 12) {
                        paymentMethodView.setText(R.string.ylzf);
                    } else if (item.getPayType() == 13) {
                        paymentMethodView.setText(R.string.xyyh);
                    } else {
                        paymentMethodView.setText(R.string.qt);
                    }
                    payTimeView.setText(SystemUtils.formatTimestamp(item.getPayTime()));
                    // Row ll3 is shown only when the transaction id is non-null; its text is set
                    // either way.
                    if (item.getTransactionId() != null) {
                        findViewById(R.id.ll3).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.ll3).setVisibility(View.GONE);
                    }
                    transactionIdView.setText(item.getTransactionId());
                    orderNoView.setText(item.getUOrderNo());
                    deviceNumberView.setText(item.getDeviceSerialNum());
                } else {
                    // A non-200 code or missing data shows the server's message and closes the
                    // screen before any field is filled.
                    ToastUtils.show(TransactionDetailActivity.this, responseOrderInfo.getMessage(), Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                    finish();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // ApiClient has shown the network error; the screen closes as on a failed reply.
                finish();
            }
        }, tag);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    @Override
    public void onClick(View v) {
        if (ClickThrottle.isFastClick()) {
            // Taps that ClickThrottle reports as too fast are ignored; only the back button has an
            // action.
            return;
        }
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactiondetail);
        ActivityStack.getInstance().push(this);
        // Records an analytics event through MobclickAgent each time the screen is created.
        MobclickAgent.onEvent(this, "starttransactiondetailactivity", "交易详情页");

        prefs = getSharedPreferences("inspirytpaipaiduditlogin", Context.MODE_PRIVATE);
        Button backButton = (Button) findViewById(R.id.back_btn);
        moneyView = (TextView) findViewById(R.id.money);
        refundList = (CustomeListView) findViewById(R.id.refund_list);
        totalFeeView = (TextView) findViewById(R.id.totalfee_tv);
        preferentialView = (TextView) findViewById(R.id.preferential_tv);
        refundFeeView = (TextView) findViewById(R.id.refundfee);
        statusView = (TextView) findViewById(R.id.transacstatus);
        failReasonView = (TextView) findViewById(R.id.reason_tv);
        paymentMethodView = (TextView) findViewById(R.id.paymentmethod);
        payTimeView = (TextView) findViewById(R.id.paytime);
        transactionIdView = (TextView) findViewById(R.id.ordernumber);
        orderNoView = (TextView) findViewById(R.id.ordernumber1);
        deviceNumberView = (TextView) findViewById(R.id.devicenumber);
        refundReasonLayout = (LinearLayout) findViewById(R.id.refundreason);
        refundFeeLayout = (LinearLayout) findViewById(R.id.refundfee_view);
        backButton.setOnClickListener(this);

        // The extra is cast to DeviceList, so the caller must pass that type. Its id is unboxed
        // and turned into the query string.
        DeviceList deviceItem = (DeviceList) getIntent().getSerializableExtra("data");
        if (deviceItem != null) {
            loadOrderInfo("" + deviceItem.getId().longValue());
        } else {
            ToastUtils.show(TransactionDetailActivity.this, R.string.xqjzyc, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels by tag through the last client, then drops the reference.
        if (request != null) {
            request.cancelAll(tag);
            request = null;
        }
    }
}
