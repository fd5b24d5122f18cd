/*
 * Shows a notice whose title and body come from the "title" and "details" extras, and shows new
 * text when a new intent reaches the running instance. The back key and the back button both go
 * through returnToHome. It checks the ActivityStack count that onCreate adds to and, when this is
 * the only activity left, restarts the task at a home screen chosen by the saved user type.
 */
package com.veltato.paipaidudit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veltato.utils.ActivityStack;
import com.veltato.utils.locale.LocaleUtils;

public class SystemNoticeDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private Button backButton;
    private TextView titleView;
    private TextView detailsView;

    // When this is the only activity left, open the home screen for the user type instead of just closing
    private void returnToHome() {
        // A size of 1 means only this activity is on the stack, so finishing would leave nothing
        // behind it.
        if (ActivityStack.getInstance().size() == 1) {
            SharedPreferences sharedPreferences = getSharedPreferences("inspirytpaipaiduditlogin", Context.MODE_PRIVATE);
            String userType = sharedPreferences.getString("usertype", "0");
            Intent homeIntent;

            // NEW_TASK together with CLEAR_TASK removes every activity in the task, this one
            // included, so no finish call is needed after it. Any other user type, including the
            // "0" default when none is saved, just finishes.
            if (userType.equals("3")) {
                homeIntent = new Intent(this, StoresActivity.class);
                startActivity(homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else if (userType.equals("2")) {
                homeIntent = new Intent(this, MerchantsActivity.class);
                startActivity(homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    @Override
    public void onBackPressed() {
        returnToHome();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                returnToHome();
                break;
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_systemnoticedetails);
        // Registers this activity so that the size check in returnToHome counts it.
        ActivityStack.getInstance().push(this);

        backButton = (Button) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        detailsView = (TextView) findViewById(R.id.messagedetails_tv);

        titleView.setText(getIntent().getStringExtra("title"));
        detailsView.setText(getIntent().getStringExtra("details"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent; without it the two lines
        // below would read the old extras again.
        setIntent(intent);
        titleView.setText(getIntent().getStringExtra("title"));
        detailsView.setText(getIntent().getStringExtra("details"));
    }
}
