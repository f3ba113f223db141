/*
 * Builds its views in code in onCreate: one image and title per BannerItem in a scrolling vertical
 * list, then a close button. Each image downloads on its own thread and is set on the UI thread
 * when it arrives. Every dismissal, by the button or otherwise, finishes the host activity through
 * the dismiss listener.
 */
package com.mitetor.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mitetor.Bean.BannerItem;
import com.mitetor.ui.WebviewActivity;
import com.mitetor.utils.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the notice banners: each one's image (httpUrl + bgUrl) and title; tapping a banner with
 * targetJump opens its targetUrl. Closing the dialog finishes the host activity.
 */
public class BannerDialog extends Dialog {

    private final Activity activity;
    /**
     * Empty by default, so a dialog shown without setItems has only the close button; items must
     * be set before the first show, because onCreate reads them then.
     */
    private List<BannerItem> items = new ArrayList<>();

    public BannerDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                activity.finish();
            }
        });
    }

    public void setItems(List<BannerItem> items) {
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // item is final so the click listener keeps this banner's values.
        for (final BannerItem item : items) {
            final ImageView image = new ImageView(activity);
            image.setAdjustViewBounds(true);
            TextView title = new TextView(activity);
            title.setText(item.getTitle());
            if (item.isTargetJump()) {
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, WebviewActivity.class);
                        intent.putExtra("url", item.getTargetUrl());
                        // The key is spelled "tittle" to match what WebviewActivity reads.
                        intent.putExtra("tittle", item.getTitle());
                        activity.startActivity(intent);
                    }
                });
            }
            layout.addView(image);
            layout.addView(title);
            // The two parts are joined with nothing between them, e.g. httpUrl "h/" and bgUrl
            // "a.png" give "h/a.png"; the image fills in after the dialog is already showing.
            loadImage(item.getHttpUrl() + item.getBgUrl(), image);
        }
        Button close = new Button(activity);
        close.setText(activity.getString(ResourceUtil.getStringId("ulu_close")));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(close);
        // A ScrollView takes a single child, so the whole list goes in as one layout, and a long
        // list scrolls.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(layout);
        setContentView(scroll);
    }

    private void loadImage(final String url, final ImageView image) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    // decodeStream gives null for data it cannot decode, which leaves the image
                    // empty.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // Views may be changed only on the UI thread, so the bitmap is handed back
                    // there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            image.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    // A failed download leaves only that banner's image empty; its title and the
                    // other banners still show.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
