/*
 * Displays one web page inside the app with a back control. BaseActivity's onCreate runs setView,
 * setDate, init and setOperation in that order. So the url and title extras are read before init
 * puts them on screen, and the back click is wired last. No requests are made, so handleMsg is
 * empty.
 */
package com.solvenex.worker.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseActivity;

/**
 * Shows the page of extra "url" under the title of extra "title".
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_web_back, tv_web_title;
    private WebView web_view;
    private String url, title;

    @Override
    public void handleMsg(Message msg) {
        // This screen sends no requests.
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_web_view);
    }

    @Override
    protected void setDate() {
        // Either extra may be missing, giving null; the title then shows empty and no page loads.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        tv_web_back = (TextView) findViewById(R.id.tv_web_back);
        tv_web_title = (TextView) findViewById(R.id.tv_web_title);
        web_view = (WebView) findViewById(R.id.web_view);
        tv_web_title.setText(title);
        // Links open inside this view, not in a browser.
        web_view.setWebViewClient(new WebViewClient());
        if (url != null) {
            web_view.loadUrl(url);
        }
    }

    @Override
    protected void setOperation() {
        tv_web_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_web_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity itself is torn down.
        web_view.destroy();
        super.onDestroy();
    }
}
