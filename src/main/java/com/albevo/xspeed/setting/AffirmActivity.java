/*
 * Displays a titled page that loads a file from the app's assets, named by the TITLE and URL
 * extras of its starting intent. If the layout cannot be inflated, it shows an error dialog
 * instead, and closing that dialog ends the activity.
 */
package com.albevo.xspeed.setting;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.InflateException;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.albevo.xspeed.R;

/**
 * Affirm Activity.
 */
public class AffirmActivity extends AppCompatActivity {

    public static final String TITLE = "title";
    public static final String URL = "url";
    public TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_affirm);
        } catch (Resources.NotFoundException | InflateException error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AffirmActivity.this);
            builder.setTitle(R.string.st_affirm_error);
            builder.setMessage(R.string.st_affirm_error_msg);
            builder.setPositiveButton(R.string.st_ok_button, (dialog, which) -> dialog.dismiss());
            // Whether the dialog is closed by OK, by back or by tapping outside, dismissal
            // finishes the activity, so no empty screen is left.
            builder.setOnDismissListener(dialog -> finish());
            builder.create().show();
            // Returning skips the view lookups, which would find nothing without a layout.
            return;
        }
        titleView = findViewById(R.id.affirm_title);
        ImageButton backButton = findViewById(R.id.affirm_exit);
        backButton.setOnClickListener(v -> finish());
        Intent intent = getIntent();
        String titleStr = intent.getStringExtra(TITLE);
        String urlStr = intent.getStringExtra(URL);
        titleView.setText(titleStr);
        WebView webView = findViewById(R.id.myWeb);
        // A missing URL extra is concatenated as the text null, giving an asset path of that name.
        webView.loadUrl("file:///android_asset/"+ urlStr);
    }
}
