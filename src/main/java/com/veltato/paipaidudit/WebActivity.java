/*
 * Shows a web page in a ProgressWebView. The intent supplies the title, the URL and an optional
 * POST body. The back button and system back both step back through the page's history before
 * closing the activity.
 */
package com.veltato.paipaidudit;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veltato.utils.ActivityStack;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.ProgressWebView;

/**
 * 网页页面：标题取 web_title，加载 web_uri；带 postData 时以 POST 方式提交该文本
 */
public class WebActivity extends AppCompatActivity implements View.OnClickListener {

    private ProgressWebView webView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ActivityStack.getInstance().push(this);
        Button backButton = (Button) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("web_title"));

        webView = (ProgressWebView) findViewById(R.id.webview);
        // 进度条只有设置了 ProgressChromeClient 才会更新
        webView.setWebChromeClient(webView.new ProgressChromeClient());
        String url = getIntent().getStringExtra("web_uri");
        String postData = getIntent().getStringExtra("postData");
        // A present "postData" extra, even an empty one, switches the load to a POST; its bytes
        // use the platform default charset, which is UTF-8 on Android.
        if (postData != null) {
            webView.postUrl(url, postData.getBytes());
        } else {
            webView.loadUrl(url);
        }
    }

    // 先回退网页历史，没有历史时关闭页面
    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                goBack();
                break;
            default:
                break;
        }
    }
}
