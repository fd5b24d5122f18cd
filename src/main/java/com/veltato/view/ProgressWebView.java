/*
 * A WebView that overlays a thin horizontal ProgressBar as a child view and keeps it pinned to the
 * visible top edge while the page scrolls. Link clicks matching http or https load in this view.
 * Other schemes and downloads are handed to other apps through ACTION_VIEW intents. The bar moves
 * only through the inner ProgressChromeClient, which shows it while a page loads and hides it at
 * 100 percent.
 */
package com.veltato.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.veltato.paipaidudit.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Function: 带有进度条的WebView
 */
public class ProgressWebView extends WebView {

    public ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        // Full width, 10 px high, placed at content position (0, 0).
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 10, 0, 0);
        progressBar.setLayoutParams(lp);
        Drawable drawable = context.getResources().getDrawable(R.drawable.progress_bar_states);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);


        WebSettings webSetting = this.getSettings();
        // JavaScript is on, while file-scheme pages are kept from reading other file URLs or other
        // origins.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setBlockNetworkImage(false);//显示网络图片
        webSetting.setDomStorageEnabled(true);//启用DOM Storage
        webSetting.setAppCacheEnabled(false);//屏蔽webview缓存
        webSetting.setAllowFileAccess(true);//设置可以访问文件
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);

        this.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // The whole URL must match: http or https, then "://", then word characters or
                    // dots, then any non-space text. A tel: or mailto: link fails the match and
                    // goes to the else branch.
                    Pattern pattern = Pattern.compile("(http|https):\\/\\/([\\w.]+\\/?)\\S*");
                    Matcher matcher = pattern.matcher(url);
                    if (matcher.matches()) {
                        loadUrl(url);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                    }
                    // Returning true tells the WebView the navigation is already handled, so it
                    // does not load the URL itself.
                    return true;
                } catch (Exception e) {
                    // If parsing or startActivity throws, for instance when no app handles the
                    // scheme, the WebView gets the URL back to load itself.
                    return false;
                }
            }
        });
        //下载交给外部应用处理，然后退出进程
        this.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // The process exits right after startActivity returns, leaving the download to the
                // app that receives the intent.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                System.exit(0);
            }
        });

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // LayoutParams here is AbsoluteLayout.LayoutParams, since WebView extends AbsoluteLayout.
        // Children scroll with the content, so setting x and y to the scroll offset keeps the bar
        // at the visible top.
        LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // Any value below 100 shows the bar again, so a new load after a finished one brings
            // it back.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE)
                    progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

}
