/*
 * Shows the stores returned for the treeId saved in the login preferences, narrows the list as the
 * user types, and opens the month bill for a tapped store. loadStores fills allStores once. The
 * search box builds filteredStores from it and swaps in a new adapter on each change, and the tap
 * handler reads from whichever adapter is current. Until a non-empty reply arrives, typing has no
 * effect.
 */
package com.veltato.paipaidudit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.adapter.StoreAdapter;
import app.net.ApiClient;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.veltato.bean.DeviceList;
import com.veltato.bean.ResponseArray;
import com.veltato.bean.Version;
import com.veltato.swipebackactivity.SwipeBackActivity;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.ClickThrottle;
import com.veltato.utils.locale.LocaleUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StoreChoiceActivity extends SwipeBackActivity implements View.OnClickListener {
    private final String logTag = "StoreChoiceActivity   ";
    private ListView storeListView;
    private StoreAdapter storeAdapter;
    private SharedPreferences preferences;
    private ApiClient apiRequest;
    private EditText searchEditText;
    /**
     * Full server list; null until a successful non-empty reply, which the text watcher checks
     * before filtering.
     */
    private List<DeviceList> allStores;
    private List<DeviceList> filteredStores;
    private LinearLayout emptyContentView;
    /**
     * Only code 200 with at least one store shows the list; an empty list or any other code shows
     * the empty view, and a network error changes nothing.
     */
    private void loadStores(String treeId) {
        apiRequest = new ApiClient();
        apiRequest.get(this, Version.v16, "customer/list?treeId=" + treeId, new ApiClient.Callback() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                ResponseArray result = gson.fromJson(response, ResponseArray.class);
                if (result.getCode() == 200) {
                    if (result.getData().size() > 0) {
                        allStores = result.getData();
                        storeAdapter = new StoreAdapter(StoreChoiceActivity.this, allStores);
                        storeListView.setAdapter(storeAdapter);
                        emptyContentView.setVisibility(View.GONE);
                        storeListView.setVisibility(View.VISIBLE);
                    } else {
                        storeListView.setVisibility(View.GONE);
                        emptyContentView.setVisibility(View.VISIBLE);
                    }
                } else {
                    storeListView.setVisibility(View.GONE);
                    emptyContentView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, logTag);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleUtils.wrapContext(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storelist);
        ActivityStack.getInstance().push(this);

        preferences = getSharedPreferences("inspirytpaipaiduditlogin", Context.MODE_PRIVATE);

        // A missing treeId becomes an empty string and is still sent as the query value.
        String treeId = preferences.getString("treeId", "");

        findViewById(R.id.back_btn).setOnClickListener(this);
        searchEditText = findViewById(R.id.search_et);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is a case-sensitive substring test, so typing Mall keeps North Mall but
                // not mall corner; an empty box matches every name and restores the full list.
                if (allStores != null) {
                    filteredStores = new ArrayList<>();
                    for (int i = 0; i<allStores.size(); i++) {
                        if (allStores.get(i).getName().indexOf(s.toString()) != -1) {
                            filteredStores.add(allStores.get(i));
                        }
                    }

                    if (filteredStores.size() > 0) {
                        emptyContentView.setVisibility(View.GONE);
                        storeListView.setVisibility(View.VISIBLE);
                        // A new adapter per change keeps storeAdapter aligned with what the list
                        // shows, which the tap handler relies on.
                        storeAdapter = new StoreAdapter(StoreChoiceActivity.this, filteredStores);
                        storeListView.setAdapter(storeAdapter);
                    } else {
                        storeListView.setVisibility(View.GONE);
                        emptyContentView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        storeListView = findViewById(R.id.storelist_lv);
        storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position indexes the current adapter, so after filtering it points into
                // filteredStores, not allStores.
                DeviceList item = storeAdapter.getItem(position);
                long customerId = item.getId();

                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                // Calendar months start at zero, so one is added to pass e.g. 1 for the first
                // month.
                int month = c.get(Calendar.MONTH) +1;

                // customerId goes in boxed as a Long, which selects the Serializable overload of
                // putExtra rather than the primitive long one.
                startActivity(new Intent(StoreChoiceActivity.this, MonthBillActivity.class)
                        .putExtra("customerId", Long.valueOf(customerId))
                        .putExtra("year", year)
                        .putExtra("month", month));
            }
        });
        emptyContentView = findViewById(R.id.content);

        // Called after every view is found, because the reply's callback touches storeListView and
        // emptyContentView.
        loadStores(treeId);
    }

    @Override
    public void onClick(View view) {
        if (ClickThrottle.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests sent under logTag and drops the client when the screen goes away.
        if (apiRequest != null) {
            apiRequest.cancelAll(logTag);
            apiRequest = null;
        }
    }
}
