/*
 * Shows an introduction screen ahead of the cloud keyboard, with an image chosen by the app
 * language. Pressing the go button records in the "cloudkeyboard" preferences that the splash has
 * been passed. It then opens CloudKeyBoardActivity with the same device list this screen received
 * and finishes, so going back from there skips this screen.
 */
package com.veltato.paipaidudit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.veltato.bean.DeviceList;
import com.veltato.swipebackactivity.SwipeBackActivity;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.locale.LocaleUtils;

import java.io.Serializable;
import java.util.List;

public class CloudKeyBoardSplashActivity extends SwipeBackActivity implements View.OnClickListener {

    private Button backButton;
    private Button goButton;
    private SharedPreferences prefs;
    private ImageView splashImage;
    private List<DeviceList> deviceList;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloudkeyboardsplash);
        ActivityStack.getInstance().push(this);

        prefs = getSharedPreferences("cloudkeyboard", MODE_PRIVATE);

        backButton = (Button) findViewById(R.id.back_btn);

        splashImage = (ImageView) findViewById(R.id.keyboardsplash_iv);

        backButton.setOnClickListener(this);

        // The device list arrives as a serializable extra and is only forwarded unchanged.
        deviceList = (List<DeviceList>) getIntent().getSerializableExtra("deviceList");

        goButton = (Button) findViewById(R.id.gocloudkeyboard_btn);

        goButton.setOnClickListener(this);

        // Only the language code "zh" selects the Chinese image; every other language gets the
        // English one.
        if (LocaleUtils.getAppLanguage(this).equals("zh")) {
            splashImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_keyboardsplash_cn));
        } else {
            splashImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_keyboardsplash_en));
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.gocloudkeyboard_btn:
                // commit writes synchronously, so the flag is stored before the next activity
                // starts.
                prefs.edit().putBoolean("splashcloudkeyboard", false).commit();
                startActivity(new Intent(this, CloudKeyBoardActivity.class).putExtra("deviceList", (Serializable) deviceList));
                finish();
                break;
        }
    }
}
