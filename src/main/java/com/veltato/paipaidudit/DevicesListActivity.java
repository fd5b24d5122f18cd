/*
 * Lets the user pick one of the logged-in customer's devices and hands the choice back to the
 * caller as an activity result. loadDevices asks the device/getList endpoint for up to 99 devices
 * in a single page. A reply with code 200 fills a DeviceStatusAdapter, or shows the no-device text
 * when the list is empty. Tapping a row puts its serial number and connection flag into the intent
 * and finishes with RESULT_OK.
 */
package com.veltato.paipaidudit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.DeviceStatusAdapter;
import app.net.ApiClient;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.veltato.bean.DeviceList;
import com.veltato.bean.ResponseArray;
import com.veltato.bean.Version;
import com.veltato.swipebackactivity.SwipeBackActivity;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.locale.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

public class DevicesListActivity extends SwipeBackActivity implements
        View.OnClickListener {

    private Button backButton;
    private ApiClient httpRequest;
    private final String tag = "DevicesListActivity   ";
    private SharedPreferences loginPrefs;
    private String customerId;
    private ListView listView;
    /**
     * Kept so the anonymous request callback can build the adapter with this activity as its
     * context.
     */
    private Context context;
    private DeviceStatusAdapter deviceAdapter;
    private List<DeviceList> devices;
    private TextView emptyText;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deviceslist);
        ActivityStack.getInstance().push(this);

        context = this;

        loginPrefs = getSharedPreferences("inspirytpaipaiduditlogin",
                Context.MODE_PRIVATE);

        customerId = loginPrefs.getString("customerId", "");

        backButton = (Button) findViewById(R.id.back_btn);

        listView = (ListView) findViewById(R.id.devices_lv);

        emptyText = (TextView) findViewById(R.id.nodevice_tv);

        backButton.setOnClickListener(this);

        loadDevices();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The launching intent is reused as the result, so any extras it arrived with go
                // back to the caller alongside "device" and "connected".
                Intent intent = getIntent();
                intent.putExtra("device",
                        deviceAdapter.getItem(position).getSerialNum());
                intent.putExtra("connected",
                        deviceAdapter.getItem(position).isConnected());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void loadDevices() {
        httpRequest = new ApiClient();
        // A single page of up to 99 devices is treated as the whole list; no further pages are
        // requested.
        httpRequest.get(this, Version.v1, "device/getList?customerId="
                + customerId + "&pageIndex=1&pageSize=99",
                new ApiClient.Callback() {

                    @Override
                    public void onSuccess(String result) {
                        ResponseArray array = new Gson().fromJson(result,
                                ResponseArray.class);
                        if (array.getCode() == 200) {
                            // Each successful reply builds a new list rather than adding to an
                            // earlier one.
                            devices = new ArrayList<DeviceList>();
                            for (int i = 0; i < array.getData().size(); i++) {
                                devices.add(array.getData().get(i));
                            }
                            // A non-empty list gets an adapter and becomes visible. A reply whose
                            // code is not 200 changes nothing on screen and leaves the adapter
                            // unset.
                            if (devices.size() > 0) {
                                deviceAdapter = new DeviceStatusAdapter(
                                        context, devices);
                                listView.setAdapter(deviceAdapter);
                                listView.setVisibility(View.VISIBLE);
                            } else {
                                emptyText.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }
                }, tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any device request still pending under this activity's tag.
        if (httpRequest != null) {
            httpRequest.cancelAll(tag);
            httpRequest = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
