package com.albevo.xspeed.setting;

import com.albevo.xspeed.util.IntentUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.albevo.xspeed.R;
import com.albevo.xspeed.main.MainActivity;

import java.util.Calendar;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageButton backButton;
    public TextView serviceLink;
    public TextView privacyLink;
    public TextView websiteLink;

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(AboutActivity.this, MainActivity.class);
        // Back is fully replaced, since super is not called. With CLEAR_TOP, when MainActivity is
        // already in the task, every activity above it is finished, this one included, so back
        // does not pile up screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        serviceLink = findViewById(R.id.service_link);
        privacyLink = findViewById(R.id.privacy_link);
        TextView appVersionText = findViewById(R.id.app_version_text);
        TextView appCopyText = findViewById(R.id.app_copyright_text);
        websiteLink = findViewById(R.id.website_link);
        backButton = findViewById(R.id.setting_exit);
        // The version label is the resource prefix followed directly by whatever IntentUtils.getVersionName returns; no
        // separator is added here.
        String appVersionString = getResources().getString(R.string.connect_version_title) + IntentUtils.getVersionName(this);
        appVersionText.setText(appVersionString);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // The end year is computed each time the screen is created, so the range follows the
        // device clock and no resource needs editing.
        appCopyText.setText("Copyright\u00a9\ufe0f 2015-" + currentYear);
        serviceLink.setOnClickListener(this);
        privacyLink.setOnClickListener(this);
        websiteLink.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.service_link:
                    intent = new Intent(this, AffirmActivity.class);
                    intent.putExtra(AffirmActivity.TITLE, getResources().getString(R.string.item_title_service));
                    // URL holds a file name under the app's assets, not a full address;
                    // AffirmActivity prepends the asset prefix.
                    intent.putExtra(AffirmActivity.URL, "service.html");
                    break;
                case R.id.privacy_link:
                    intent = new Intent(this, AffirmActivity.class);
                    intent.putExtra(AffirmActivity.TITLE, getResources().getString(R.string.item_title_privacy));
                    intent.putExtra(AffirmActivity.URL, "privacy.html");
                    break;
                case R.id.website_link:
                    Uri uri = Uri.parse("http://www.vendor.example");
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    break;
                case R.id.setting_exit:
                    // No break is needed: this is the last case and intent stays null, so no
                    // activity is started.
                    finish();
            }
            if(intent != null) {
                startActivity(intent);
            }
    }
}
