/*
 * Shows the current language choice as a radio selection. On confirm, it saves the choice to the
 * default preferences, reapplies the locale and restarts the app's screens. onCreate maps the
 * stored value to a radio button, and onClick maps the checked button back. It then closes every
 * stacked activity and opens a home screen chosen by the stored user type.
 */
package com.veltato.paipaidudit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.veltato.swipebackactivity.SwipeBackActivity;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.locale.LanguageConstants;
import com.veltato.utils.locale.LocaleUtils;

/**
 * 多语言设置：跟随系统 / 中文 / English，写入 LocaleUtils 读取的 app_language_pref_key
 */
public class MultilingualSettingActivity extends SwipeBackActivity implements View.OnClickListener {

    private SharedPreferences languagePrefs;
    private RadioGroup languageGroup;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multilingualsetting);
        ActivityStack.getInstance().push(this);
        Button backButton = (Button) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
        languageGroup = (RadioGroup) findViewById(R.id.rg);

        languagePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing or unrecognised values fall through to the follow-system button, which matches
        // the LANG_AUTO default.
        String language = languagePrefs.getString(getString(R.string.app_language_pref_key), LanguageConstants.LANG_AUTO);
        if (language.equals(LanguageConstants.LANG_ZH)) {
            languageGroup.check(R.id.language_zh);
        } else if (language.equals(LanguageConstants.LANG_EN)) {
            languageGroup.check(R.id.language_en);
        } else {
            languageGroup.check(R.id.language_auto);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.ok_btn:
                // Starts as follow-system, so any checked id other than the two language buttons
                // saves LANG_AUTO.
                String language = LanguageConstants.LANG_AUTO;
                if (languageGroup.getCheckedRadioButtonId() == R.id.language_zh) {
                    language = LanguageConstants.LANG_ZH;
                } else if (languageGroup.getCheckedRadioButtonId() == R.id.language_en) {
                    language = LanguageConstants.LANG_EN;
                }
                // commit writes synchronously, so the new value is already stored when the
                // restarted activities read it in attachBaseContext.
                languagePrefs.edit().putString(getString(R.string.app_language_pref_key), language).commit();
                // Applied to the application context as well, because finishing activities does
                // not recreate that context.
                LocaleUtils.applyLocale(getApplicationContext());
                // 关闭所有页面后重新打开首页，新页面在 attachBaseContext 中按新语言加载
                ActivityStack.getInstance().finishAll();
                SharedPreferences loginPrefs = getSharedPreferences("inspirytpaipaiduditlogin", MODE_PRIVATE);
                // User type "3" opens StoresActivity and "2" opens MerchantsActivity. Anything
                // else, including the "0" default for a missing key, goes to LoginActivity.
                String userType = loginPrefs.getString("usertype", "0");
                Intent homeIntent;
                if (userType.equals("3")) {
                    homeIntent = new Intent(this, StoresActivity.class);
                } else if (userType.equals("2")) {
                    homeIntent = new Intent(this, MerchantsActivity.class);
                } else {
                    homeIntent = new Intent(this, LoginActivity.class);
                }
                startActivity(homeIntent);
                break;
            default:
                break;
        }
    }
}
