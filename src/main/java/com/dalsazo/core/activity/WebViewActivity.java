/*
 * Shows a web page inside the app. actionStart puts the address into the "URL" extra, and initView
 * reads it back and loads it into the progress web view. A nested client keeps every followed link
 * inside that same view and puts each finished page's title in the center of the activity's own
 * action bar. The back key steps back through the web history and closes the activity only when
 * there is nothing left to go back to.
 */
package com.dalsazo.core.activity;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalsazo.core.R;
import com.dalsazo.core.base.BaseActivity;
import com.dalsazo.core.widget.ProgressWebView;

public class WebViewActivity extends BaseActivity {
    ProgressWebView mPwView;

    /**
     * The extra key "URL" must match the key that initView reads.
     */
    public static void actionStart(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("URL", url);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initView() {
        mPwView = findViewById(R.id.pw_view);
        mPwView.loadUrl(getIntent().getStringExtra("URL"));
        //设置Web视图
        mPwView.setWebViewClient(new MyWebClient());
    }
    @Override
    protected boolean useMyActionBar() {
        return true;
    }
    //设置回退
    //覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so the default finish does not run; every
        // other key goes to the base handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            goBackOrFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBackOrFinish() {
        if (mPwView.canGoBack()) {
            mPwView.goBack(); //返回webView的上一页面
        } else {
            finish();  //关闭页面
        }
    }

    private class MyWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true tells the WebView the navigation is handled,
            // so links open in this view and not in an outside browser.
            mPwView.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the page on any certificate error, and the user has no way to
            // continue.
            handler.cancel(); // 证书无效时停止加载
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            getMyActionBarInstance().setCenterText(view.getTitle());
        }
    }
}
