/*
 * Shows the page from the "url" extra in a WebView under a title bar whose close button finishes
 * the activity; the layout is built in code, not from resources.
 */
package com.mitetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitetor.utils.ResourceUtil;

/**
 * Shows a web page (extra "url") under a title bar (extra "tittle") with a close button.
 */
public class WebviewActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("tittle"));
        // Width 0 with weight 1 lets the title take all the width the close button leaves.
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button close = new Button(this);
        close.setText(getString(ResourceUtil.getStringId("ulu_close")));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.addView(close);
        root.addView(bar);
        webView = new WebView(this);
        // With a WebViewClient set, followed links load in this WebView instead of an outside
        // browser.
        webView.setWebViewClient(new WebViewClient());
        // Height 0 with weight 1 gives the page all the height below the bar.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
