/*
 * Shows a settings screen with four rows: rate, share, feedback and about. A tap on a row goes
 * either to an IntentUtils helper or to AboutActivity. The host activity, captured in onAttach,
 * supplies the context for every action and is also where the row views are found. Those lookups
 * happen in onStart, once the fragment's layout is part of the activity's view hierarchy.
 */
package com.albevo.xspeed.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.albevo.xspeed.R;
import com.albevo.xspeed.util.IntentUtils;

public class SettingFragment extends Fragment implements View.OnClickListener {

    private LinearLayout rateUs;
    private LinearLayout share;
    private LinearLayout feedback;
    private LinearLayout aboutUs;

    protected Activity mActivity;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is an Activity, otherwise the cast throws. initViews and every onClick
        // branch rely on mActivity.
        mActivity =(Activity) context;
    }

    @Override
    public void onStart() {
        super.onStart();

        // By onStart the layout from onCreateView is attached, so the activity can find the rows
        // by id. Each restart repeats the lookups and registers this fragment as listener again,
        // which replaces the previous listener on each row.
        initViews();

        rateUs.setOnClickListener(this);
        share.setOnClickListener(this);
        feedback.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.setting_rate_us:
                IntentUtils.sendRate(mActivity, "com.albevo.xspeed");
                break;
            case R.id.setting_share:
                IntentUtils.shareXSpeed(mActivity);
                break;
            case R.id.setting_feedback:
                // After blank lines, the email body adds the app version, device model, SDK level
                // and release name, so each message carries the sender's device details.
                IntentUtils.sendEmail(mActivity, new String[]{"support@feedback.example"},
                        getResources().getString(R.string.send_email_subject),
                        getResources().getString(R.string.send_email_text) + "\n\n\n\n" +
                                "Version: " + IntentUtils.getVersionName(mActivity.getApplicationContext())
                                + "\nModel: " + IntentUtils.getDeviceName()
                                + "\nAndroid SDK: " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")");
                break;
            case R.id.setting_about_us:
                Intent intent = new Intent(mActivity, AboutActivity.class);
                mActivity.startActivity(intent);
                break;
        }
    }

    /**
     * RateUs  ---> Rate this app.
     * Share   ---> Share this app.
     * FeedBack  ---> Send us a feedback via email.
     * AboutUs  ---> Open the about screen.
     * */
    private void initViews(){
        rateUs = mActivity.findViewById(R.id.setting_rate_us);
        share = mActivity.findViewById(R.id.setting_share);
        feedback = mActivity.findViewById(R.id.setting_feedback);
        aboutUs = mActivity.findViewById(R.id.setting_about_us);
    }
}
