/*
 * Shows a device's transactions in three pages (all, failed and refunded) behind a radio tab bar
 * that is kept in step with a ViewPager both ways. The search button opens
 * TransaRecordSearchActivity and passes on this page's "serialNum" extra. When that page returns a
 * Search, onActivityResult hands the same object to the three SearchListener slots, which are
 * filled through the three setters. All three slots must be set before a search result arrives,
 * which is why every page is created up front.
 */
package com.veltato.paipaidudit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.veltato.bean.Search;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.ClickThrottle;
import com.veltato.utils.locale.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

import app.adapter.FragmentTabAdapter;

/**
 * 设备交易记录：全部 / 失败 / 退款三个分页，筛选结果交给三个分页
 */
public class TransactionRecordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * 筛选条件变化时通知分页
     */
    public interface SearchListener {
        /**
         * Receives the Search that the search page returned; the same instance goes to all three
         * slots.
         */
        void onSearchChanged(Search search);
    }

    /**
     * Request code for the search page; onActivityResult checks the result code 3, not this value.
     */
    private final int searchRequestCode = 3;
    /**
     * One slot per page, in page order, filled through the matching setter and read only in
     * onActivityResult, where each one is called without a null check.
     */
    private SearchListener firstListener, secondListener, thirdListener;
    private ViewPager viewPager;
    private RadioGroup tabGroup;

    public void setFirstListener(SearchListener listener) {
        firstListener = listener;
    }

    public void setSecondListener(SearchListener listener) {
        secondListener = listener;
    }

    public void setThirdListener(SearchListener listener) {
        thirdListener = listener;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactionrecord);
        ActivityStack.getInstance().push(this);
        Button backButton = (Button) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new TransactionDetailFragment());
        fragments.add(new FailTransactionFragment());
        fragments.add(new RefundTransactionFragment());
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // 三个分页都先创建，筛选结果才能交给每一个
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments));

        tabGroup = (RadioGroup) findViewById(R.id.rg);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps tab to page: radio buttons 1, 2 and 3 select pages 0, 1 and 2; any other id
                // leaves the page unchanged.
                switch (checkedId) {
                    case R.id.radioButton1:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.radioButton2:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.radioButton3:
                        viewPager.setCurrentItem(2);
                        break;
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps page to tab: the array index is the page position, so its order must match
                // the fragment list above.
                int[] tabs = {R.id.radioButton1, R.id.radioButton2, R.id.radioButton3};
                tabGroup.check(tabs[position]);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 筛选页以结果码 3 返回 "screen"
        if (data != null && resultCode == 3) {
            Search search = (Search) data.getSerializableExtra("screen");
            firstListener.onSearchChanged(search);
            secondListener.onSearchChanged(search);
            thirdListener.onSearchChanged(search);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Taps for which ClickThrottle.isFastClick returns true are ignored before any branch
        // runs, back included.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.search_btn:
                // The search page receives the same serial number this page was opened with.
                startActivityForResult(new Intent(this, TransaRecordSearchActivity.class)
                        .putExtra("serialNum", getIntent().getStringExtra("serialNum")), searchRequestCode);
                break;
            default:
                break;
        }
    }
}
