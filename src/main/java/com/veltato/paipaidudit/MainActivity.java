/*
 * Main screen with a three-tab bottom bar (home, messages, mine) kept in step with a ViewPager
 * that shows one fragment per tab. Tapping a tab moves the pager; a page change selects the tab,
 * updates the message badge and recolors the status bar. Both are built in onCreate, and tab order
 * must match fragment order because the two share position indices.
 */
package com.veltato.paipaidudit;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.ashokvarma.bottomnavigation.TextBadgeItem;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.StatusBarUtils;
import com.veltato.utils.locale.LocaleUtils;

import app.adapter.FragmentTabAdapter;
import app.home.HomeFragment;
import app.home.MineFragment;
import app.home.NewsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to both the bar and the pager, so either one can drive the other.
 */
public class MainActivity extends AppCompatActivity implements BottomNavigationBar.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    //底部导航栏对象
    private BottomNavigationBar bottomBar;

    //Fragment集合
    private List<Fragment> fragments;
    //底部导航栏各个按钮
    private BottomNavigationItem homeTab, messageTab, mineTab;
    //未读消息的小点对象
    private TextBadgeItem badgeItem;
    //窗口对象
    private Window window;
    //分页组件
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActivityStack.getInstance().push(this);


        setupBottomBar();
        setupPager();
        // 设置系统状态栏的颜色（全局）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);// 由窗口绘制系统栏背景
            window.setStatusBarColor(Color.parseColor("#007cec"));
        }
    }

    private void setupBottomBar() {
        bottomBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
        bottomBar.setTabSelectedListener(this);

        //未读消息的小点对象
        badgeItem = new TextBadgeItem()
                .show(false)
                .setAnimationDuration(0);

        bottomBar.setMode(BottomNavigationBar.MODE_FIXED);//设置模式

        bottomBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);//底部导航背景样式
        bottomBar.setBarBackgroundColor(android.R.color.white);//底部导航背景颜色
        bottomBar.setActiveColor(R.color.checktabcolor);//选中图标和文字颜色
        bottomBar.setInActiveColor(R.color.unchecktabcolor);

        //创建底部导航器对象
        homeTab = new BottomNavigationItem(R.drawable.ic_preferential, "首页").setInactiveIcon(ContextCompat.getDrawable(this, R.drawable.ic_launcher));
        messageTab = new BottomNavigationItem(R.drawable.ic_receivables, "消息").setInactiveIcon(ContextCompat.getDrawable(this, R.drawable.ic_launcher));
        mineTab = new BottomNavigationItem(R.drawable.ic_refund, "我的").setInactiveIcon(ContextCompat.getDrawable(this, R.drawable.ic_launcher));
        messageTab.setBadgeItem(badgeItem);

        // initialise must follow all addItem calls; first position 0 matches the pager's default
        // first page.
        bottomBar.addItem(homeTab).addItem(messageTab).addItem(mineTab).setFirstSelectedPosition(0).initialise();
    }


    private void setupPager() {
        fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new NewsFragment());
        fragments.add(new MineFragment());

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // A limit of 2 with three pages keeps every fragment alive once built, so switching tabs
        // does not recreate them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(this);
        FragmentTabAdapter fragmentTabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentTabAdapter);
    }

    @Override
    public void onTabSelected(int position) {
        // Tab positions 0 to 2 map directly onto the fragments list order.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onTabUnselected(int position) {
    }

    @Override
    public void onTabReselected(int position) {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        bottomBar.selectTab(position);
        // On the home page the badge text becomes "99+" and is shown; on other pages the text is
        // the position and the badge is hidden, e.g. page 2 sets "2" and hides it.
        if (position == 0) {
            badgeItem.setText("99+");
            badgeItem.show(false);
        } else {
            badgeItem.setText("" + position);
            badgeItem.hide(false);
        }
        // Home uses a blue bar with dark mode off, and other pages a white bar with dark mode on.
        // Below M the method returns here, after the tab and badge are updated.
        if (position == 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
            window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            StatusBarUtils.getInstance().setStatusBarDarkMode(window, false);
            window.setStatusBarColor(Color.parseColor("#007cec"));
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
            window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            StatusBarUtils.getInstance().setStatusBarDarkMode(window, true);
            window.setStatusBarColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
